package com.valnoria.utilities.os4690utilities.file;

/**
 * Picks the File back end for a path: FileJava on Windows, FileOS4690 on any other system, by the
 * same os.name test that File uses for its separator.
 */
public class FileFactory {

	public static File createFile(String path) {
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			return new FileJava(path);
		}
		return new FileOS4690(path);
	}

}
