/*
 * Recovers the user password through "Passwort vergessen?" by entering a Zugangskennwort. The
 * unknown "kenn9999" is refused, while "kenn2002" makes the dialog show PASSWORD. The program then
 * ends up as after a normal login, with both accounts in the menu and the employees in the tree.
 */
package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garritix.ElpaView.config.Application;

import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

class ForgotPasswordTest extends ElpaViewTestBase {

	@Test
	void zugangskennwortRecoversThePassword() throws Exception {
		startProgram(DOCUMENTS);
		clickOn("Passwort vergessen?");

		type("Passwort vergessen", "#passwordField", "kenn9999");
		clickOn("#okPWRecovery");
		assertTrue(answerDialog(ButtonType.OK).contains("Bitte überprüfen Sie das Zugangskennwort"));

		type("Passwort vergessen", "#passwordField", "kenn2002");
		clickOn("#okPWRecovery");
		assertTrue(answerDialog(ButtonType.OK).contains("Ihr Passwort lautet: " + PASSWORD));
		waitForTasks();

		assertEquals(PASSWORD, Application.getUserPassword());
		assertEquals(List.of("1001", "2002"), accountsMenu());
		// The expected names are in alphabetical order, as the tree must list them.
		assertEquals(List.of("Becker, Carla", "Meier, Bernd", "Müller, Anna"), names(tree().getRoot()));
	}
}
