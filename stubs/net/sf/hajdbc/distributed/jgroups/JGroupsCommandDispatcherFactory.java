/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: the choice of group messaging. No message is sent.
 */
package net.sf.hajdbc.distributed.jgroups;

public class JGroupsCommandDispatcherFactory {
}
