/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM:
 * the checked error of a call given a wrong argument.
 */
package com.ibm.OS4690;

public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
