package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

class UnreadableSettingsTest extends ElpaViewTestBase {

	@Test
	void settingsThatCannotBeReadAreReportedAndTheProgramEnds() throws Exception {
		// user.home is set before the program starts, so the program looks for its settings in
		// this temporary folder.
		home = Files.createTempDirectory("home");
		System.setProperty("user.home", home.toString());
		// a folder where the settings file belongs: it exists, but cannot be loaded
		Files.createDirectories(home.resolve("elpaview/elpaView.properties"));
		FxToolkit.registerPrimaryStage();
		// start waits until the error dialog is closed
		CompletableFuture.runAsync(() -> {
			try {
				FxToolkit.setupApplication(ElpaView.class);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// Waits up to ten seconds for the error dialog, since the program is started on another
		// thread.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, this::dialogShown);
		DialogPane pane = lookup(".dialog-pane").query();
		// The header tells apart a settings error from other messages.
		assertEquals("Fehler beim Laden der Konfiguration:", pane.getHeaderText());
		// the FX thread ends with the program: nothing may wait for it
		Platform.runLater(((Button) pane.lookupButton(ButtonType.OK))::fire);
		// Closing the message ends the program: every window must be gone within ten seconds.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Window.getWindows().isEmpty());
	}
}
