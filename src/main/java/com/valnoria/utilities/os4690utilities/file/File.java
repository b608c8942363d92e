/*
 * Declares a file abstraction so callers can list, test, read, write and rename files through one
 * type whatever backs them. FileJava and FileOS4690 implement it, and each one's listFiles returns
 * objects of its own kind. The separator is chosen once, when the class loads.
 */
package com.valnoria.utilities.os4690utilities.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;

public abstract class File {

	/** Name separator: the JVM's one on Windows, a backslash on any other system. */
	public static String separator;
	
	static {
		// os.name is lowercased before the check, so a name such as "Windows Server" matches.
		if (System.getProperty("os.name").toLowerCase().startsWith("win")) {
			separator = java.io.File.separator;
		} else {
			separator = "\\";
		}
	}
	
	public abstract File[] listFiles();
	public abstract boolean isDirectory();
	public abstract String getName();
	public abstract String getAbsolutePath();
	public abstract boolean exists();
	public abstract InputStreamReader getInputStreamReader() throws IOException;
	public abstract InputStream getInputStream() throws IOException;
	public abstract URI toURI() throws IOException;
	public abstract java.io.File getOriginalFile() throws IOException;
	public abstract OutputStreamWriter getOutputStreamWriter(boolean append) throws IOException;
	public abstract boolean renameTo(String path) throws IOException;
	
}
