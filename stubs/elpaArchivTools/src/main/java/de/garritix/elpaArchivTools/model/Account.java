/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An account ("Zugang") of the archive: its folder holds its Zugangskennwort and one folder for each
 * employee. The employees are read from the folder each time they are asked.
 */
public class Account {
	final File directory;
	/** The Zugangskennwort in plain text; the documents of this account are encrypted with it. */
	final String key;

	Account(File directory, String key) {
		this.directory = directory;
		this.key = key;
	}

	public String getZugangsnr() {
		return directory.getName();
	}

	public Collection<Employee> getEmployees() {
		List<Employee> employees = new ArrayList<>();
		for (File employeeDirectory : Folder.list(directory, File::isDirectory)) {
			employees.add(new Employee(employeeDirectory));
		}
		return employees;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Account && getZugangsnr().equals(((Account) o).getZugangsnr());
	}

	@Override
	public int hashCode() {
		return getZugangsnr().hashCode();
	}

	@Override
	public String toString() {
		return getZugangsnr();
	}
}
