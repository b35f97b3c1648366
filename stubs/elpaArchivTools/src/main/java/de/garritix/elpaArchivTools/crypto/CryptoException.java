/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.crypto;

public class CryptoException extends Exception {

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
