/*
 * Builds the HA-JDBC database list for one cluster: the local HSQLDB server first, then each other
 * configured network controller, resolved to its IP address. On Windows the controller lookup is
 * skipped, so the list holds only the local entry. For database "pos" with controllers CC
 * (current) and CD, the result is "dbpos1" at localhost with weight 1 and "dbpos2" at CD's address
 * with weight 2.
 */
package com.valnoria.utilities.os4690utilities.datasource.resources;

import com.ibm.OS4690.ControllerApplicationServices;
import com.ibm.OS4690.FlexosException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.sf.hajdbc.sql.DriverDatabase;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DatabaseResolver {

	private static Logger log = LogManager.getLogger(DatabaseResolver.class);

	public static List<DriverDatabase> getDrivers(final String database) throws FlexosException, UnknownHostException {
		List<DriverDatabase> response = new ArrayList<DriverDatabase>();
		DriverDatabase localhost = createDriver(1, "localhost", database);
		// Marks the localhost entry as local to this process for HA-JDBC.
		localhost.setLocal(true);
		response.add(localhost);
		int driversCounter = 2;
		if (!System.getProperty("os.name").toLowerCase().startsWith("win")) {
			String currentController = ControllerApplicationServices.getControllerStatus().getControllerId();
			log.debug("local master: " + currentController);
			String[] configuredControllers = ControllerApplicationServices.getConfiguredNetworkControllers();
			for (String controller : configuredControllers) {
				// The current controller is already covered by the localhost entry.
				if (!controller.equals(currentController)) {
					try {
						InetAddress address = InetAddress.getByName(controller);
						response.add(createDriver(driversCounter, address.getHostAddress(), database));
						log.debug("alter #" + driversCounter + ": " + controller + "[" + address.getHostAddress() + "]");
						// The counter only advances after a name resolves, so ids and weights stay
						// consecutive when a controller is skipped.
						driversCounter++;
					} catch (Exception e) {
						log.error(e.getLocalizedMessage(), e);
					}
				}
			}
		}
		return response;
	}

	private static DriverDatabase createDriver(final int id, final String ip, final String database) {
		DriverDatabase response = new DriverDatabase();
		response.setId("db" + database + id);
		// The id doubles as the balancer weight, so later controllers get larger weights. The user
		// defaults to "sa", and both the user and the password can be overridden with system
		// properties.
		response.setLocation("jdbc:hsqldb:hsql://" + ip + ":9001/" + database);
		response.setWeight(id);
		response.setUser(System.getProperty("os4690.database.user", "sa"));
		response.setPassword(System.getProperty("os4690.database.password", ""));
		return response;
	}

}
