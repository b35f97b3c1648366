/*
 * validate returns null for an accepted password and otherwise a German message. Length is checked
 * first, and the limits are 101 characters as too long and 100 as accepted. Only letters, digits
 * and the symbols + * # ! $ % & = are allowed.
 */
package de.garritix.ElpaView.utils;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordValidatorTest {

	@Test
	void lengthIsCheckedBeforeTheCharacters() {
		assertTrue(PasswordValidator.validate(null).startsWith("Das Passwort ist zu kurz"));
		// "a b" contains a space but reports that it is too short, which shows that length is
		// checked before the characters.
		assertTrue(PasswordValidator.validate("a b").startsWith("Das Passwort ist zu kurz"));
		assertTrue(PasswordValidator.validate("x".repeat(101)).startsWith("Das Passwort ist zu lang"));
		assertNull(PasswordValidator.validate("x".repeat(100)));
	}

	@Test
	void onlyLettersDigitsAndSomeSymbolsAreAllowed() {
		assertNull(PasswordValidator.validate("Ab1+*#!$%&="));
		assertTrue(PasswordValidator.validate("geheim 1").startsWith("Das Passwort enthält nicht erlaubte Zeichen"));
		// "Größe1" has six characters, so it is rejected for the umlaut and ß, not for its length.
		assertTrue(PasswordValidator.validate("Größe1").startsWith("Das Passwort enthält nicht erlaubte Zeichen"));
	}
}
