/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: a synchronization strategy, with the
 * same sizes as the full one. Nothing is synchronized.
 */
package net.sf.hajdbc.sync;

public class DifferentialSynchronizationStrategy extends FullSynchronizationStrategy {
}
