/*
 * Drives the first start, where no archive exists yet, through the password form. A too-short
 * password and then a mismatched confirmation each raise a message dialog, and neither attempt may
 * write defaultArchivePath to the settings. Matching passwords must create an empty archive under
 * elpaViewData in the home folder, store that path, keep the password in Application and leave the
 * main window open with no dialog.
 */
package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garritix.ElpaView.config.Application;
import de.garritix.elpaArchivTools.model.Archive;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

class FirstStartTest extends ElpaViewTestBase {

	@Test
	void newPasswordCreatesTheArchiveAndSavesItsPath() throws Exception {
		startProgram(null);
		String archivePath = home.resolve("elpaViewData").toString();

		type("ELPAview", "#passwordField", "abc");
		type("ELPAview", "#passwordConfirmField", "abc");
		clickOn("#okButton");
		assertTrue(answerDialog(ButtonType.OK).contains("zu kurz"));

		type("ELPAview", "#passwordField", PASSWORD);
		type("ELPAview", "#passwordConfirmField", "geheim2");
		clickOn("#okButton");
		assertTrue(answerDialog(ButtonType.OK).contains("stimmen nicht überein"));
		assertFalse(settings().contains("defaultArchivePath"));

		// Only the confirmation is typed again here, because the password field still holds
		// PASSWORD from the failed attempt, as the check of getUserPassword shows.
		type("ELPAview", "#passwordConfirmField", PASSWORD);
		clickOn("#okButton");
		waitForTasks();

		assertTrue(settings().contains("defaultArchivePath = " + archivePath));
		// The archive opens with PASSWORD, so it was encrypted with it, and it holds no accounts
		// yet.
		assertTrue(Archive.openArchive(archivePath, PASSWORD).getAccounts().isEmpty());
		assertEquals(PASSWORD, Application.getUserPassword());
		assertTrue(app.getPrimaryStage().isShowing());
		assertFalse(dialogShown());
	}
}
