/*
 * A wrong password is refused with a dialog, empties the field and loads no accounts. The right
 * password loads accounts 1001 and 2002 into the menu, selects the first as the active account and
 * fills the tree with the employees.
 */
package de.garritix.ElpaView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garritix.ElpaView.config.Application;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioMenuItem;

import org.junit.jupiter.api.Test;

class LoginTest extends ElpaViewTestBase {

	@Test
	void wrongPasswordIsRefusedAndTheRightOneOpensTheArchive() throws Exception {
		startProgram(DOCUMENTS);

		type("ELPAview", "#passwordField", "falsch1");
		clickOn("#okButton");
		assertTrue(answerDialog(ButtonType.OK).contains("Falsches Passwort"));
		assertEquals("", lookup("#passwordField").queryAs(PasswordField.class).getText());
		assertTrue(accountsMenu().isEmpty());

		type("ELPAview", "#passwordField", PASSWORD);
		clickOn("#okButton");
		waitForTasks();

		assertEquals(List.of("1001", "2002"), accountsMenu());
		// The first radio item of the accounts menu must be selected and must match Application's
		// active account, 1001.
		assertTrue(((RadioMenuItem) app.getMainWindowController().getAccountsMenu().getItems().get(0)).isSelected());
		assertEquals("1001", Application.getActiveAccount().getZugangsnr());
		assertEquals(List.of("Becker, Carla", "Meier, Bernd", "Müller, Anna"), names(tree().getRoot()));
	}
}
