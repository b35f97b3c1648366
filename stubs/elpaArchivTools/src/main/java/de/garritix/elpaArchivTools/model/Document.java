/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

import java.io.File;

/**
 * A document stored encrypted in its folder under the name it was delivered with.
 */
public class Document implements TreeDisplayable {
	final File file;

	Document(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public String getExtension() {
		int dot = getName().lastIndexOf('.');
		return dot < 0 ? "" : getName().substring(dot + 1).toLowerCase();
	}

	@Override
	public String toString() {
		return getName();
	}
}
