/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM: an
 * output stream on a File4690.
 */
package com.ibm.OS4690;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileOutputStream4690 extends FileOutputStream {

	public FileOutputStream4690(File4690 file, boolean append) throws FileNotFoundException {
		super(file, append);
	}
}
