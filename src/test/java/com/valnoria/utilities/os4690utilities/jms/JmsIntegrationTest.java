/*
 * Tests JmsIntegration against a non-persistent broker started for the class. The send and receive
 * helpers borrow a producer or consumer for a queue, use it once and return it, so a following
 * call can reuse it from the pool. The close test instead keeps one producer out of the pool to
 * see what closing does to it. The logging test adds an appender to the ExceptionListener logger
 * and never removes it.
 */
package com.valnoria.utilities.os4690utilities.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.valnoria.utilities.os4690utilities.Servers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;

import org.apache.activemq.broker.BrokerService;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs in name order: the fourth test closes the pools, sessions and connections of this JVM, and
 * the last one opens them again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JmsIntegrationTest {

	private static BrokerService broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = Servers.broker();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	private static void send(String queue, Object body) throws JMSException {
		MessageProducer producer = JmsIntegration.borrowProducer(queue, new GenericObjectPoolConfig());
		producer.send(JmsIntegration.createObjectMessage(queue, body));
		JmsIntegration.returnProducer(producer, queue);
	}

	/**
	 * The consumer goes back to the pool before the null check, so a missing message fails the
	 * test without leaving the consumer borrowed. receive waits at most 5000 ms.
	 */
	private static ObjectMessage receive(String queue) throws JMSException {
		MessageConsumer consumer = JmsIntegration.borrowConsumer(queue, new GenericObjectPoolConfig());
		ObjectMessage message = (ObjectMessage) consumer.receive(5000);
		JmsIntegration.returnConsumer(consumer, queue);
		assertNotNull(message);
		return message;
	}

	@Test
	public void receivesMessagesInOrderFromPooledProducer() throws Exception {
		send("q1", "uno");
		send("q1", "dos");
		// Messages of one queue arrive in the order they were sent.
		assertEquals("uno", receive("q1").getObject());
		assertEquals("dos", receive("q1").getObject());
	}

	@Test
	public void refusesBodyOutsideTrustedPackages() throws Exception {
		// A HashMap body is refused when read, while the String bodies of the other tests are
		// read. So the packages the connection trusts cover java.lang but not java.util.
		send("q2", new HashMap<String, String>());
		ObjectMessage message = receive("q2");
		try {
			// The body is deserialized only by getObject, so sending and receiving succeed and the
			// error shows up here.
			message.getObject();
			fail("untrusted body was read");
		} catch (JMSException expected) {
		}
	}

	@Test
	public void stopsSendingOnceProducersAndConsumersClose() throws Exception {
		// The q1 producer is borrowed and never returned. The q2 consumer is returned, so it sits
		// in the pool that closeConsumers closes.
		MessageProducer producer = JmsIntegration.borrowProducer("q1", new GenericObjectPoolConfig());
		ObjectMessage message = JmsIntegration.createObjectMessage("q1", "tres");
		MessageConsumer consumer = JmsIntegration.borrowConsumer("q2", new GenericObjectPoolConfig());
		JmsIntegration.returnConsumer(consumer, "q2");
		JmsIntegration.CloseProducers("q2");
		JmsIntegration.closeConsumers("q2");
		// q1 keeps its session, and the pooled q2 consumer is closed with its pool.
		producer.send(message);
		try {
			consumer.receive(10);
			fail("pooled consumer stayed open");
		} catch (JMSException expected) {
		}
		// Closing q1's pools also closes the producer still borrowed from them, so the send below
		// fails.
		JmsIntegration.CloseProducers("q1");
		JmsIntegration.closeConsumers("q1");
		try {
			producer.send(message);
			fail("closed producer sent");
		} catch (JMSException expected) {
		}
	}

	@Test
	public void worksAgainOnceEverythingClosed() throws Exception {
		// q2 was closed by the previous test, so this send and receive open a new pool, session
		// and connection. The q2 message of the refusal test was already received, so cuatro is
		// the first one waiting.
		send("q2", "cuatro");
		assertEquals("cuatro", receive("q2").getObject());
	}

	@Test
	public void logsConnectionErrorsAsCodeAndMessage() {
		final List<Object> logged = new ArrayList<Object>();
		Logger.getLogger(ExceptionListener.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		// The logged message is the error code, a dash and the text. The expected string is the
		// list's toString around that single message.
		new ExceptionListener().onException(new JMSException("conexion perdida", "E42"));
		assertEquals("[E42 - conexion perdida]", logged.toString());
	}
}
