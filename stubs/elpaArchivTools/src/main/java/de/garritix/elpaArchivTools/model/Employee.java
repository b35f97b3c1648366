/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

import java.io.File;
import java.util.List;

public class Employee implements TreeDisplayable {
	private final File directory;

	Employee(File directory) {
		this.directory = directory;
	}

	public String getName() {
		return directory.getName();
	}

	public List<Folder> getRootFolder() {
		return Folder.folders(directory);
	}

	@Override
	public String toString() {
		return getName();
	}
}
