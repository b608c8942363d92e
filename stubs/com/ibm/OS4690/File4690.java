/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM: a
 * file of the controller, here a java.io.File of this machine.
 */
package com.ibm.OS4690;

import java.io.File;

public class File4690 extends File {

	private static final long serialVersionUID = 1L;

	public File4690(String path) {
		super(path);
	}

	@Override
	public File4690[] listFiles() {
		String[] names = list();
		if (names == null) {
			return null;
		}
		File4690[] files = new File4690[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File4690(new File(this, names[i]).getPath());
		}
		return files;
	}

	public File getJvmFile() {
		return new File(getPath());
	}
}
