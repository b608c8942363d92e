/*
 * Stand-in for HA-JDBC 3, which Maven Central does not serve: a schedule, checked by Quartz's
 * parser. Nothing is scheduled.
 */
package net.sf.hajdbc.util.concurrent.cron;

import java.text.ParseException;

public class CronExpression {

	private String expression;

	public CronExpression(String expression) throws ParseException {
		org.quartz.CronExpression.validateExpression(expression);
		this.expression = expression;
	}
}
