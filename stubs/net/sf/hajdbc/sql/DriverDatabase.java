/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: one member of a cluster, the JDBC
 * location, user and password the driver connects with.
 */
package net.sf.hajdbc.sql;

public class DriverDatabase {

	private String id;
	private String location;
	private int weight;
	private String user;
	private String password;
	private boolean local;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}
