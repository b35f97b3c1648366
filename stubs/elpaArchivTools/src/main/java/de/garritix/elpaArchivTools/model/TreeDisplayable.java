/*
 * Stand-in for the archive library de.garritix.elpaArchivTools, the maker's separate library that no
 * registry serves; see the README.
 */
package de.garritix.elpaArchivTools.model;

/**
 * An entry of the archive tree; the tree shows its toString().
 */
public interface TreeDisplayable {
}
