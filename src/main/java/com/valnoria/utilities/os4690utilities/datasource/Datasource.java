/*
 * Keeps one Hibernate SessionFactory and one Configuration for each database name, on top of an
 * HA-JDBC cluster of HSQLDB servers. loadDatasource first registers the cluster configuration with
 * the HA-JDBC Driver under that name. It then configures Hibernate from the classpath resource
 * "/<name>.cfg.xml" and stores the results in both maps. getSession and getConfiguration load a
 * database on demand, so callers usually need only getInstance followed by one of them.
 * closeDatasource and closeAll close factories and stop their clusters. Loading, closing and the
 * two lazy getters are synchronized on the instance; getInstance and isActiveSessionFactory are
 * not.
 */
package com.valnoria.utilities.os4690utilities.datasource;

import com.ibm.OS4690.FlexosException;
import com.valnoria.utilities.os4690utilities.datasource.resources.DatabaseResolver;
import com.valnoria.utilities.os4690utilities.datasource.resources.JsonMap;

import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.hajdbc.SimpleDatabaseClusterConfigurationFactory;
import net.sf.hajdbc.balancer.load.LoadBalancerFactory;
import net.sf.hajdbc.cache.simple.SimpleDatabaseMetaDataCacheFactory;
import net.sf.hajdbc.dialect.hsqldb.HSQLDBDialectFactory;
import net.sf.hajdbc.distributed.jgroups.JGroupsCommandDispatcherFactory;
import net.sf.hajdbc.sql.Driver;
import net.sf.hajdbc.sql.DriverDatabaseClusterConfiguration;
import net.sf.hajdbc.sql.TransactionModeEnum;
import net.sf.hajdbc.state.simple.SimpleStateManagerFactory;
import net.sf.hajdbc.sync.DifferentialSynchronizationStrategy;
import net.sf.hajdbc.sync.DumpRestoreSynchronizationStrategy;
import net.sf.hajdbc.sync.FullSynchronizationStrategy;
import net.sf.hajdbc.sync.PassiveSynchronizationStrategy;
import net.sf.hajdbc.util.concurrent.cron.CronExpression;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.service.ServiceRegistry;

public class Datasource {

	private static Datasource datasource;
	/**
	 * Static, but created by the private constructor, so it exists only after the first
	 * getInstance call. A closed factory stays here until getSession replaces it.
	 */
	private static Map<String, SessionFactory> resources;
	private static Map<String, Configuration> configuration;
	private static Logger log = LogManager.getLogger(Datasource.class);

	private Datasource() {
		resources = new HashMap<String, SessionFactory>();
		configuration = new HashMap<String, Configuration>();
	}

	public static Datasource getInstance() {
		// The instance, and with it both maps, is created on the first call.
		if (datasource == null) {
			datasource = new Datasource();
		}
		return datasource;
	}

	private void loadCluster(final String database) throws ParseException, FlexosException, UnknownHostException {
		try {
			// Loads the HSQLDB JDBC driver class; a failure here is only logged.
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
		} catch (ClassNotFoundException e) {
			log.error(e.getLocalizedMessage(), e);
		}
		DriverDatabaseClusterConfiguration config = new DriverDatabaseClusterConfiguration();
		// Lists the local server first, then one entry for each other reachable controller.
		config.setDatabases(DatabaseResolver.getDrivers(database));
		config.setDialectFactory(new HSQLDBDialectFactory());
		config.setDatabaseMetaDataCacheFactory(new SimpleDatabaseMetaDataCacheFactory());
		config.setStateManagerFactory(new SimpleStateManagerFactory());
		config.setDispatcherFactory(new JGroupsCommandDispatcherFactory());
		config.setBalancerFactory(new LoadBalancerFactory());
		// "full" names the strategy put into the map below; the four keys are the names by which a
		// strategy can be selected.
		config.setDefaultSynchronizationStrategy("full");
		config.getSynchronizationStrategyMap().put("passive", new PassiveSynchronizationStrategy());
		config.getSynchronizationStrategyMap().put("dump", new DumpRestoreSynchronizationStrategy());
		DifferentialSynchronizationStrategy diff = new DifferentialSynchronizationStrategy();
		// Reads 1000 rows per fetch and writes batches of at most 100 statements; the same values
		// are used for the full strategy.
		diff.setFetchSize(1000);
		diff.setMaxBatchSize(100);
		config.getSynchronizationStrategyMap().put("diff", diff);
		FullSynchronizationStrategy full = new FullSynchronizationStrategy();
		full.setFetchSize(1000);
		full.setMaxBatchSize(100);
		config.getSynchronizationStrategyMap().put("full", full);
		// Parallel mode runs each write on all active databases at once.
		config.setTransactionMode(TransactionModeEnum.PARALLEL);
		// Seconds-first cron expressions: inactive databases are tried for activation every five
		// minutes, and failures are checked every minute.
		config.setAutoActivationExpression(new CronExpression("0 0/5 * ? * *"));
		config.setFailureDetectionExpression(new CronExpression("0 * * ? * *"));
		// The cluster stays usable even when no database is active.
		config.setEmptyClusterAllowed(true);
		// Registered under the database name, which is the cluster id that HA-JDBC connection URLs
		// must name to reach this configuration.
		Driver.setConfigurationFactory(database, new SimpleDatabaseClusterConfigurationFactory<>(config));
		Driver.setTimeout(1000, TimeUnit.MILLISECONDS);
		log.info("instanciado el cluster para la base de datos [" + database + "]");
	}

	public synchronized void loadDatasource(final String database) throws FlexosException, UnknownHostException, ParseException {
		loadCluster(database);
		log.info("Cargando Hibernate");
		Configuration databaseConfiguration = new Configuration();
		// returnedClass is Map.class, so the key is "java.util.Map" and Map-typed mapped
		// properties are handled by JsonMap.
		databaseConfiguration.registerTypeOverride(new JsonMap(), new String[] { new JsonMap().returnedClass().getName() });
		// The database name picks the resource, so "pos" loads "/pos.cfg.xml".
		databaseConfiguration.configure(Datasource.class.getResource("/" + database + ".cfg.xml"));
		ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(databaseConfiguration.getProperties()).build();
		SessionFactory sessionFactory = databaseConfiguration.buildSessionFactory(serviceRegistry);
		sessionFactory.openSession().close();
		// Both maps use the database name as key, and getSession and getConfiguration load the
		// database when their key is absent. getSession also loads it again once its factory is
		// closed.
		resources.put(database, sessionFactory);
		configuration.put(database, databaseConfiguration);
		log.info("base de datos " + database + " online");
	}

	public synchronized void closeDatasource(final String database) throws SQLException {
		// The closed factory keeps its map entry, so a later getSession sees isClosed and reloads.
		// getConfiguration keeps returning the stored Configuration.
		resources.get(database).close();
		// Stops the HA-JDBC cluster registered under the same name in loadCluster.
		Driver.stop(database);
	}

	public synchronized void closeAll() throws SQLException {
		// Visits every database loaded so far, in HashMap key order, including ones already
		// closed.
		for (String datasource : resources.keySet()) {
			closeDatasource(datasource);
		}
	}

	/**
	 * Loads on first request and after closeDatasource. Load failures are logged, not rethrown.
	 */
	public synchronized Session getSession(final String database) {
		if (resources.get(database) == null || resources.get(database).isClosed()) {
			try {
				loadDatasource(database);
			} catch (FlexosException e) {
				log.error(e.getLocalizedMessage(), e);
			} catch (UnknownHostException e) {
				log.error(e.getLocalizedMessage(), e);
			} catch (ParseException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		return resources.get(database).openSession();
	}

	public boolean isActiveSessionFactory(final String database) {
		// Reads the map without loading, so a name never loaded gives false.
		boolean response = false;
		if (resources.get(database) != null) {
			response = !resources.get(database).isClosed();
		}
		return response;
	}

	public synchronized Configuration getConfiguration(final String database) {
		// Only absence triggers a load here, and that load also rebuilds and replaces the session
		// factory.
		if (configuration.get(database) == null) {
			try {
				loadDatasource(database);
			} catch (FlexosException e) {
				log.error(e.getLocalizedMessage(), e);
			} catch (UnknownHostException e) {
				log.error(e.getLocalizedMessage(), e);
			} catch (ParseException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		return configuration.get(database);
	}
}
