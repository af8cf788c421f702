/*
 * Deletes a file tree depth-first, emptying each folder before deleting it; listFiles gives null
 * for a plain file, which ends the recursion.
 */
package com.welrilio.irplay.model;

import java.io.File;

public class FileController {

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}
}
