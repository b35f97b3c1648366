package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The order is fixed so the exit caught in the first test is cleared before the second test starts
 * the program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginCloseTest extends ElpaViewTestBase {

	@Test
	@Order(1)
	void closingTheMainWindowAfterAFailedLoginExits() throws Exception {
		startProgram(DOCUMENTS);
		type("ELPAview", "#passwordField", "falsch1");
		clickOn("#okButton");
		// The error message is closed so that no dialog is open when the close request arrives.
		answerDialog(ButtonType.OK);

		// the close request that Beenden sends, as the system's quit command sends it to every window
		assertEquals(0, exitStatusOf(() -> {
			Platform.runLater(() -> app.getMainWindowController().closeApplication(null));
			WaitForAsyncUtils.waitForFxEvents();
		}));
		// the exit that was caught on the FX thread is no failure of the next test
		WaitForAsyncUtils.clearExceptions();
	}

	@Test
	@Order(2)
	void closeButtonOfTheLoginEndsTheProgram() throws Exception {
		startProgram(DOCUMENTS);

		Button close = lookup("Beenden").queryButton();
		// the FX thread ends with the program: nothing may wait for it
		Platform.runLater(close::fire);

		// Every window must close within ten seconds; otherwise waitFor fails with a timeout.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Window.getWindows().isEmpty());
	}
}
