/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM. This
 * controller's id is read from the system property os4690.controller.id (default "CC") and the
 * store's controllers, comma-separated, from os4690.controllers (default: this controller alone).
 */
package com.ibm.OS4690;

public class ControllerApplicationServices {

	public static ControllerStatus getControllerStatus() throws FlexosException {
		return new ControllerStatus(System.getProperty("os4690.controller.id", "CC"));
	}

	public static String[] getConfiguredNetworkControllers() throws FlexosException {
		String controllers = System.getProperty("os4690.controllers");
		if (controllers == null) {
			return new String[] { getControllerStatus().getControllerId() };
		}
		return controllers.split(",");
	}

	public static class ControllerStatus {

		private String controllerId;

		ControllerStatus(String controllerId) {
			this.controllerId = controllerId;
		}

		public String getControllerId() {
			return controllerId;
		}
	}
}
