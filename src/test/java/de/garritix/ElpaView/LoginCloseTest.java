package de.garritix.ElpaView;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class LoginCloseTest extends ElpaViewTestBase {

	@Test
	void closeButtonOfTheLoginEndsTheProgram() throws Exception {
		startProgram(DOCUMENTS);

		Button close = lookup("Beenden").queryButton();
		// the FX thread ends with the program: nothing may wait for it
		Platform.runLater(close::fire);

		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Window.getWindows().isEmpty());
	}
}
