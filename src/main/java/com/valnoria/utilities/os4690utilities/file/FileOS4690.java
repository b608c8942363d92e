/*
 * Implements the file abstraction on top of File4690 and its stream classes, holding one File4690
 * and passing each call to it. The URI and java.io.File views both go through getJvmFile.
 * listFiles wraps each child in a new FileOS4690, so callers walking a tree stay on this
 * implementation. Streams and writers opened here belong to the caller to close.
 */
package com.valnoria.utilities.os4690utilities.file;

import com.ibm.OS4690.File4690;
import com.ibm.OS4690.FileInputStream4690;
import com.ibm.OS4690.FileOutputStream4690;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;

public class FileOS4690 extends File {
	
	/**
	 * Set once in the constructor; every method acts on this one path.
	 */
	private File4690 file;

	public FileOS4690(String path) {
		file = new File4690(path);
	}

	@Override
	public File[] listFiles() {
		// The result array is sized from one listFiles call and filled from a second.
		File[] result = new File[file.listFiles().length];
		File4690[] content = file.listFiles();
		for (int i = 0; i < content.length; i++)
			result[i] = new FileOS4690(content[i].getAbsolutePath());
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
	public InputStreamReader getInputStreamReader() throws IOException {
		// The reader decodes with the platform's default charset.
		return new InputStreamReader(new FileInputStream4690(file));
	}

	@Override
	public URI toURI() throws IOException {
		// Converts through getJvmFile, the same call getOriginalFile uses.
		return file.getJvmFile().toURI();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream4690(file);
	}
	
	@Override
	public java.io.File getOriginalFile() throws IOException {
		return file.getJvmFile();
	}
	
	@Override
	public OutputStreamWriter getOutputStreamWriter(boolean append) throws IOException {
		// The append flag is passed straight to FileOutputStream4690.
		FileOutputStream4690 fop = new FileOutputStream4690(file, append);   
		OutputStreamWriter writer = new OutputStreamWriter(fop);
		return writer;
	}

	@Override
	public boolean renameTo(String path) throws IOException {
		// The target is wrapped in File4690 so the rename stays on the same file API.
		return file.renameTo(new File4690(path));
	}

}
