/*
 * Registered on every connection that JmsIntegration opens. It logs each asynchronous JMS
 * exception at error level as its error code, a dash and the localized message, and rethrows
 * nothing.
 */
package com.valnoria.utilities.os4690utilities.jms;

import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionListener implements javax.jms.ExceptionListener {
			
	private static Logger log = LoggerFactory.getLogger(ExceptionListener.class);
	
	@Override
	public void onException(JMSException exception) {
		log.error(exception.getErrorCode() + " - " + exception.getLocalizedMessage());
	}

}
