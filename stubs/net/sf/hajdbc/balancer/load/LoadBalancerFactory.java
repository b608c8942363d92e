/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: the load balancer's choice. It balances nothing: the driver connects to the first member that answers.
 */
package net.sf.hajdbc.balancer.load;

public class LoadBalancerFactory {
}
