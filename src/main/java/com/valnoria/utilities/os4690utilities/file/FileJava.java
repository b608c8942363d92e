/*
 * Implements the file abstraction on top of java.io.File, which it keeps in one field and hands
 * each call to. Streams and writers are opened fresh on every call and belong to the caller, who
 * must close them. listFiles wraps each child in a new FileJava, so a walk over a directory tree
 * stays within this implementation.
 */
package com.valnoria.utilities.os4690utilities.file;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;

public class FileJava extends File {
	
	/**
	 * Set once in the constructor; every method acts on this one path.
	 */
	private java.io.File file;

	public FileJava(String path) {
		file = new java.io.File(path);
	}

	@Override
	public File[] listFiles() {
		// Precondition: the path is a readable directory; otherwise java.io.File.listFiles returns
		// null and this throws NullPointerException.
		File[] result = new File[file.listFiles().length];
		java.io.File[] content = file.listFiles();
		for (int i = 0; i < content.length; i++)
			result[i] = new FileJava(content[i].getAbsolutePath());
		return result;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public InputStreamReader getInputStreamReader() throws FileNotFoundException {
		// Decodes with the platform's default charset, as the one-argument InputStreamReader
		// constructor does.
		return new InputStreamReader(new FileInputStream(file));
	}

	@Override
	public InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	@Override
	public URI toURI() {
		return file.toURI();
	}

	@Override
	public java.io.File getOriginalFile() {
		return file;
	}
	
	@Override
	public OutputStreamWriter getOutputStreamWriter(boolean append) throws IOException {
		// When append is true, writes go after the existing content; when false, the file is
		// truncated first. A missing file is created, and a file that cannot be opened throws
		// FileNotFoundException.
		FileOutputStream fop = new FileOutputStream(file, append);   
		OutputStreamWriter writer = new OutputStreamWriter(fop);
		return writer;
	}

	@Override
	public boolean renameTo(String path) throws IOException {
		// A rename that fails returns false rather than throwing.
		return file.renameTo(new java.io.File(path));
	}

}
