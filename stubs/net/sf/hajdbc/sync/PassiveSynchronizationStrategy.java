/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: a synchronization strategy. Nothing is synchronized.
 */
package net.sf.hajdbc.sync;

public class PassiveSynchronizationStrategy {
}
