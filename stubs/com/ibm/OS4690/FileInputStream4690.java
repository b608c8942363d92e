/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM: an
 * input stream on a File4690.
 */
package com.ibm.OS4690;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInputStream4690 extends FileInputStream {

	public FileInputStream4690(File4690 file) throws FileNotFoundException {
		super(file);
	}
}
