/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

public class TreeRootNode implements TreeDisplayable {

	@Override
	public String toString() {
		return "Mitarbeiter";
	}
}
