/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM:
 * the checked error of an operating system call.
 */
package com.ibm.OS4690;

public class FlexosException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlexosException(String message) {
		super(message);
	}
}
