/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.exceptions;

public class WrongChecksumException extends Exception {

	public WrongChecksumException(String message) {
		super(message);
	}
}
