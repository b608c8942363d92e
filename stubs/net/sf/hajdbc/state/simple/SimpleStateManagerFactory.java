/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: the choice of state manager. No state is kept.
 */
package net.sf.hajdbc.state.simple;

public class SimpleStateManagerFactory {
}
