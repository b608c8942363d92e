/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: the choice of the HSQLDB dialect.
 */
package net.sf.hajdbc.dialect.hsqldb;

public class HSQLDBDialectFactory {
}
