/*
 * Started with an empty list, any Zugangskennwort entered for password recovery gets the message
 * that nothing has been imported into the archive yet.
 */
package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

class ForgotPasswordBeforeImportTest extends ElpaViewTestBase {

	@Test
	void nothingImportedYetIsReported() throws Exception {
		startProgram(List.of());
		clickOn("Passwort vergessen?");

		type("Passwort vergessen", "#passwordField", "kenn1001");
		clickOn("#okPWRecovery");

		assertTrue(answerDialog(ButtonType.OK).contains("da noch keine Daten ins Archiv importiert wurden"));
	}
}
