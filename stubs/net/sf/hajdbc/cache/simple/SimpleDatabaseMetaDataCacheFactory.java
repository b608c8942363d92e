/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: the choice of metadata cache. It caches nothing.
 */
package net.sf.hajdbc.cache.simple;

public class SimpleDatabaseMetaDataCacheFactory {
}
