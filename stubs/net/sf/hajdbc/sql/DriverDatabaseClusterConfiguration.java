/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: what a cluster is made of. Only the
 * member list is used, by the driver; the rest is held and not acted on.
 */
package net.sf.hajdbc.sql;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.hajdbc.balancer.load.LoadBalancerFactory;
import net.sf.hajdbc.cache.simple.SimpleDatabaseMetaDataCacheFactory;
import net.sf.hajdbc.dialect.hsqldb.HSQLDBDialectFactory;
import net.sf.hajdbc.distributed.jgroups.JGroupsCommandDispatcherFactory;
import net.sf.hajdbc.state.simple.SimpleStateManagerFactory;
import net.sf.hajdbc.util.concurrent.cron.CronExpression;

public class DriverDatabaseClusterConfiguration {

	private List<DriverDatabase> databases;
	private HSQLDBDialectFactory dialectFactory;
	private SimpleDatabaseMetaDataCacheFactory databaseMetaDataCacheFactory;
	private SimpleStateManagerFactory stateManagerFactory;
	private JGroupsCommandDispatcherFactory dispatcherFactory;
	private LoadBalancerFactory balancerFactory;
	private String defaultSynchronizationStrategy;
	private Map<String, Object> synchronizationStrategyMap = new HashMap<String, Object>();
	private TransactionModeEnum transactionMode;
	private CronExpression autoActivationExpression;
	private CronExpression failureDetectionExpression;
	private boolean emptyClusterAllowed;

	public List<DriverDatabase> getDatabases() {
		return databases;
	}

	public void setDatabases(List<DriverDatabase> databases) {
		this.databases = databases;
	}

	public void setDialectFactory(HSQLDBDialectFactory dialectFactory) {
		this.dialectFactory = dialectFactory;
	}

	public void setDatabaseMetaDataCacheFactory(SimpleDatabaseMetaDataCacheFactory databaseMetaDataCacheFactory) {
		this.databaseMetaDataCacheFactory = databaseMetaDataCacheFactory;
	}

	public void setStateManagerFactory(SimpleStateManagerFactory stateManagerFactory) {
		this.stateManagerFactory = stateManagerFactory;
	}

	public void setDispatcherFactory(JGroupsCommandDispatcherFactory dispatcherFactory) {
		this.dispatcherFactory = dispatcherFactory;
	}

	public void setBalancerFactory(LoadBalancerFactory balancerFactory) {
		this.balancerFactory = balancerFactory;
	}

	public void setDefaultSynchronizationStrategy(String defaultSynchronizationStrategy) {
		this.defaultSynchronizationStrategy = defaultSynchronizationStrategy;
	}

	/**
	 * Strategies put here are held by name but never read in this stub, unlike HA-JDBC, whose
	 * cluster looks up a synchronization strategy by name when it activates a member.
	 */
	public Map<String, Object> getSynchronizationStrategyMap() {
		return synchronizationStrategyMap;
	}

	public void setTransactionMode(TransactionModeEnum transactionMode) {
		this.transactionMode = transactionMode;
	}

	public void setAutoActivationExpression(CronExpression autoActivationExpression) {
		this.autoActivationExpression = autoActivationExpression;
	}

	public void setFailureDetectionExpression(CronExpression failureDetectionExpression) {
		this.failureDetectionExpression = failureDetectionExpression;
	}

	public void setEmptyClusterAllowed(boolean emptyClusterAllowed) {
		this.emptyClusterAllowed = emptyClusterAllowed;
	}
}
