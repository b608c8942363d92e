/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: how writes reach the members.
 */
package net.sf.hajdbc.sql;

public enum TransactionModeEnum {
	PARALLEL
}
