/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: the driver of jdbc:ha-jdbc:<name>
 * URLs. It connects to the first member of the named cluster that answers. No replication: writes
 * reach that member alone.
 */
package net.sf.hajdbc.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.sf.hajdbc.SimpleDatabaseClusterConfigurationFactory;

/**
 * Registers itself with DriverManager when loaded and keeps cluster configurations by id until
 * stop drops them. connect sets the global DriverManager login timeout, which stays zero (no
 * limit) until setTimeout is called. It then tries members in list order and adds each member's
 * failure as a suppressed exception of the one it throws.
 */
public class Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:ha-jdbc:";
	private static final Map<String, SimpleDatabaseClusterConfigurationFactory<DriverDatabaseClusterConfiguration>> factories = new ConcurrentHashMap<>();
	private static long timeoutSeconds;

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static void setConfigurationFactory(String id, SimpleDatabaseClusterConfigurationFactory<DriverDatabaseClusterConfiguration> factory) {
		factories.put(id, factory);
	}

	public static void setTimeout(long value, TimeUnit unit) {
		timeoutSeconds = Math.max(1, unit.toSeconds(value));
	}

	public static void stop(String id) {
		factories.remove(id);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String id = url.substring(PREFIX.length());
		SimpleDatabaseClusterConfigurationFactory<DriverDatabaseClusterConfiguration> factory = factories.get(id);
		if (factory == null) {
			throw new SQLException("no database cluster " + id);
		}
		DriverManager.setLoginTimeout((int) timeoutSeconds);
		SQLException failure = new SQLException("no member of database cluster " + id + " answers");
		for (DriverDatabase database : factory.createConfiguration().getDatabases()) {
			try {
				return DriverManager.getConnection(database.getLocation(), database.getUser(), database.getPassword());
			} catch (SQLException e) {
				failure.addSuppressed(e);
			}
		}
		throw failure;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 3;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
