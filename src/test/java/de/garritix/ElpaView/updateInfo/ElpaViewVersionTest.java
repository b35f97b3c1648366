/*
 * Pins how ElpaViewVersion parses and orders versions: exactly three numeric parts, surrounding
 * spaces ignored and parts compared as numbers from left to right. Every other string throws
 * InvalidVersionStringException.
 */
package de.garritix.ElpaView.updateInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ElpaViewVersionTest {

	@Test
	void versionsCompareAsNumbersPartByPart() throws Exception {
		ElpaViewVersion current = new ElpaViewVersion(1, 0, 2);
		// Compared as text, "1.10.0" would sort before "1.9.5"; compared as numbers, 10 > 9 in the
		// second part puts it after.
		assertTrue(new ElpaViewVersion("1.10.0").compareTo(new ElpaViewVersion("1.9.5")) > 0);
		assertTrue(new ElpaViewVersion("2.0.0").compareTo(current) > 0);
		assertTrue(new ElpaViewVersion("1.0.10").compareTo(current) > 0);
		assertTrue(new ElpaViewVersion("1.0.1").compareTo(current) < 0);
		assertEquals(0, new ElpaViewVersion(" 1.0.2 ").compareTo(current));
	}

	@Test
	void onlyThreeNumericPartsAreAVersion() {
		for (String invalid : new String[] { null, "1.0", "1.0.2.3", "1.0.2-beta", "1..2", "-1.0.2", "a.b.c", "" }) {
			// String.valueOf makes the assertion message name each input, with null shown as
			// "null".
			assertThrows(InvalidVersionStringException.class, () -> new ElpaViewVersion(invalid), String.valueOf(invalid));
		}
	}
}
