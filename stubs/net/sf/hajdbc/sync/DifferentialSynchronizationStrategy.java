/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: a synchronization strategy and the
 * sizes it would read and write rows in. Nothing is synchronized.
 */
package net.sf.hajdbc.sync;

public class DifferentialSynchronizationStrategy {

	private int fetchSize;
	private int maxBatchSize;

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public void setMaxBatchSize(int maxBatchSize) {
		this.maxBatchSize = maxBatchSize;
	}
}
