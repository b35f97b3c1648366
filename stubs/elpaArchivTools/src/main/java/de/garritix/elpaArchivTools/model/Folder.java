/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder of the archive, read from its directory each time it is asked.
 */
public class Folder implements TreeDisplayable {
	private final File directory;

	Folder(File directory) {
		this.directory = directory;
	}

	public String getName() {
		return directory.getName();
	}

	public List<Document> getDocuments() {
		List<Document> documents = new ArrayList<>();
		for (File file : list(directory, File::isFile)) {
			documents.add(new Document(file));
		}
		return documents;
	}

	public List<Folder> getChildFolder() {
		return folders(directory);
	}

	@Override
	public String toString() {
		return getName();
	}

	static List<Folder> folders(File directory) {
		List<Folder> folders = new ArrayList<>();
		for (File subDirectory : list(directory, File::isDirectory)) {
			folders.add(new Folder(subDirectory));
		}
		return folders;
	}

	/** The entries of a directory in name order; none when it cannot be read. */
	static List<File> list(File directory, FileFilter filter) {
		File[] files = directory.listFiles(filter);
		List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
		list.sort(null);
		return list;
	}
}
