/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: hands the driver the cluster
 * configuration it was made with.
 */
package net.sf.hajdbc;

public class SimpleDatabaseClusterConfigurationFactory<C> {

	private C configuration;

	public SimpleDatabaseClusterConfigurationFactory(C configuration) {
		this.configuration = configuration;
	}

	public C createConfiguration() {
		return configuration;
	}
}
