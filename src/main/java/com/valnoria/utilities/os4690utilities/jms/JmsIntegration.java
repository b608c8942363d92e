/*
 * Lazily builds and caches ActiveMQ connection factories, connections, sessions and
 * per-destination object pools, then lends pooled producers and consumers to callers. Each borrow
 * first runs the matching init method, which creates whichever of factory, connection, session and
 * pool is missing, in that order. If it then finds the connection closed, it tears that chain down
 * again. Producers and consumers each share one connection keyed by role; producers get one
 * session per destination, while all consumers share one. Borrowed objects must go back through
 * the return method for the same destination, and the close methods drop a pool and, once none
 * remain, every session and connection.
 */
package com.valnoria.utilities.os4690utilities.jms;

import com.valnoria.utilities.os4690utilities.jms.factory.MessageConsumerFactory;
import com.valnoria.utilities.os4690utilities.jms.factory.MessageProducerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class JmsIntegration {
	
	private static Logger log = LogManager.getLogger(JmsIntegration.class);
	
	/**
	 * Keyed by TYPE_PRODUCER or TYPE_CONSUMER, so it holds at most one factory per role; closeAll
	 * leaves it intact, so later borrows reuse it.
	 */
	private static final Map<String, ActiveMQConnectionFactory> connectionFactories = new ConcurrentHashMap<String, ActiveMQConnectionFactory>();
	/**
	 * One connection per role, under the same keys as the factories; the init methods test for an
	 * entry here to decide whether the rest of the chain can be built.
	 */
	private static final Map<String, ActiveMQConnection> connections = new ConcurrentHashMap<String, ActiveMQConnection>();
	/**
	 * Producer pools keyed by destination name, each built on the producer session for that
	 * destination.
	 */
	private static final Map<String, GenericObjectPool<MessageProducer>> producers = new ConcurrentHashMap<String, GenericObjectPool<MessageProducer>>();
	/**
	 * Consumer pools keyed by destination name, all drawing on the single consumer session.
	 */
	private static final Map<String, GenericObjectPool<MessageConsumer>> consumers = new ConcurrentHashMap<String, GenericObjectPool<MessageConsumer>>();
	/**
	 * Mixed keys: producer sessions are stored under their destination name, and the shared
	 * consumer session is stored under TYPE_CONSUMER.
	 */
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private static final String TYPE_PRODUCER = "productor";
	private static final String TYPE_CONSUMER = "consumidor";
	private static final String BROKER_CONNECTION_PRODUCERS = "failover://(tcp://localhost:61615,tcp://localhost:61616)?maxReconnectDelay=10000&timeout=1000&startupMaxReconnectAttempts=-1";
	private static final String BROKER_CONNECTION_CONSUMERS = "failover://(tcp://localhost:61615,tcp://localhost:61616)?maxReconnectDelay=10000&timeout=1000&startupMaxReconnectAttempts=-1";	
	private static final String TRUSTED_PACKAGES = "com.lineai.esb.processgrid.dto";
	
	/**
	 * Copies the library's defaults into a new list before appending. TRUSTED_PACKAGES holds one
	 * package, so defaults [a, b] become [a, b, that package].
	 */
	private static List<String> trustedPackages(List<String> defaults) {
		List<String> packages = new ArrayList<String>(defaults);
		packages.addAll(Arrays.asList(TRUSTED_PACKAGES.split(",")));
		return packages;
	}
	
	//** PRODUCERS **//
	
	private static synchronized void initProducers(String destination, GenericObjectPoolConfig config) {
		// Synchronized with the other init and close methods, so two first borrows cannot each
		// create a factory or connection. Each step below runs only when its map has no entry yet,
		// so later calls reuse what is cached.
		if (!connectionFactories.containsKey(TYPE_PRODUCER)) {
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(BROKER_CONNECTION_PRODUCERS);
			connectionFactory.setTrustAllPackages(false);
			connectionFactory.setTrustedPackages(trustedPackages(connectionFactory.getTrustedPackages()));
			connectionFactory.setSendTimeout(500);
			connectionFactory.setCloseTimeout(1000);
			connectionFactory.setAlwaysSessionAsync(true);
			connectionFactory.setCheckForDuplicates(true);			
			connectionFactories.put(TYPE_PRODUCER, connectionFactory);
			log.debug("factory creado");
		}
		if(!connections.containsKey(TYPE_PRODUCER)) {
			try {
				// The producer connection is never started; in JMS only receiving needs a started
				// connection, and sending works without it.
				ActiveMQConnection connection = (ActiveMQConnection) connectionFactories.get(TYPE_PRODUCER).createConnection();
				connection.setSendTimeout(500);
				connection.setTrustAllPackages(false);	
				// Gives the connection its own list, copied from the factory's trusted packages.
				connection.setTrustedPackages(new ArrayList<String>(connectionFactories.get(TYPE_PRODUCER).getTrustedPackages()));	
				connections.put(TYPE_PRODUCER, connection);
				connection.setExceptionListener(new ExceptionListener());
				log.debug("Conexion creada");
			} catch (JMSException e) {
				// The failure is only logged; the connection map stays empty, so the guard below
				// returns.
				log.error(e.getLocalizedMessage(), e);
			}
		}
		// If no connection exists, stop here without building a pool. borrowProducer then finds no
		// pool for a new destination, and the exception that follows is caught there, so it
		// returns null.
		if(!connections.containsKey(TYPE_PRODUCER)) {
			return;
		}
		if(!sessions.containsKey(destination)) {			
			try {
				// A non-transacted, auto-acknowledge session, one per destination, shared by every
				// producer in that destination's pool.
				ActiveMQSession session = (ActiveMQSession) connections.get(TYPE_PRODUCER).createSession(false, Session.AUTO_ACKNOWLEDGE);
				session.setSessionAsyncDispatch(true);
				sessions.put(destination, session);
				log.debug("sesion creada");
			} catch (JMSException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		if(!producers.containsKey(destination)) {
			// The config is applied first, and the three setters below then override its maxIdle,
			// maxTotal and maxWait values.
			GenericObjectPool<MessageProducer> producersPool = new GenericObjectPool<MessageProducer>(new MessageProducerFactory(sessions.get(destination), destination), config);
			producersPool.setMaxIdle(5);
			producersPool.setMaxTotal(50);	
			// Once 50 producers are lent out, another borrow waits up to 100 ms (if the config
			// allows blocking) and then throws, which borrowProducer turns into null.
			producersPool.setMaxWaitMillis(100);
			producers.put(destination, producersPool);
			log.debug("pool de productores creado");
		}
		// Checked after building so that an already closed connection is discarded. This
		// destination's pool and session, the connection and the factory are all removed, and the
		// next call rebuilds the chain. Close errors are ignored because the objects are being
		// dropped.
		if(connections.get(TYPE_PRODUCER).isClosed()) {
			producers.get(destination).close();
			producers.remove(destination);
			try {
				sessions.get(destination).close();
			} catch (JMSException e) {}
			sessions.remove(destination);
			try {
				connections.get(TYPE_PRODUCER).close();
			} catch (JMSException e) {}
			connections.remove(TYPE_PRODUCER);
			connectionFactories.remove(TYPE_PRODUCER);
			log.info("error cargando pool para "+destination);
		}
		else {
			log.info("cargado pool para "+destination);
		}
	}


	/**
	 * Returns null instead of throwing when setup or the borrow fails, so callers must check. A
	 * non-null producer must go back through returnProducer with the same destination, or the pool
	 * keeps counting it as lent out.
	 */
	public static MessageProducer borrowProducer(String destination, GenericObjectPoolConfig config) {
		MessageProducer response = null;
		initProducers(destination, config);
		try {
			response = producers.get(destination).borrowObject();
		} catch (Exception e) {
			log.warn(e.getLocalizedMessage(), e);
		}
		return response;
	}

	/**
	 * Requires that the destination's pool still exists; once CloseProducers has removed it,
	 * producers.get returns null and this throws NullPointerException.
	 */
	public static void returnProducer(MessageProducer producer, String destination) {
		producers.get(destination).returnObject(producer);
	}
	
	/**
	 * Destroys the pool's idle producers, then closes and removes the pool. closeAll shuts the
	 * shared sessions and connections only if no producer or consumer pool remains, so until then
	 * the destination's session stays in the map.
	 */
	public static synchronized void CloseProducers(String destination) {
		producers.get(destination).clear();
		producers.get(destination).close();
		producers.remove(destination);
		closeAll();
	}
	
	//** CONSUMERS **//
	
	private static synchronized void initConsumers(String destination, GenericObjectPoolConfig config) {
		// Follows the same lazy chain as initProducers, with one consumer session serving every
		// destination.
		log.debug("crear factory para consumidores? " + !connectionFactories.containsKey(TYPE_CONSUMER));
		if (!connectionFactories.containsKey(TYPE_CONSUMER)) {
			log.debug("cargando factory para consumidores");
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(BROKER_CONNECTION_CONSUMERS);
			connectionFactory.setTrustAllPackages(false);
			connectionFactory.setTrustedPackages(trustedPackages(connectionFactory.getTrustedPackages()));
			connectionFactory.setSendTimeout(500);
			connectionFactory.setCloseTimeout(1000);
			connectionFactory.setAlwaysSessionAsync(true);
			connectionFactory.setCheckForDuplicates(true);			
			connectionFactories.put(TYPE_CONSUMER, connectionFactory);
			log.debug("factory para consumidores cargado");
		}
		log.debug("crear conexión para consumidores? " + !connections.containsKey(TYPE_CONSUMER));
		if(!connections.containsKey(TYPE_CONSUMER)) {
			log.debug("cargando conexión para consumidores");
			try {
				ActiveMQConnection connection = (ActiveMQConnection) connectionFactories.get(TYPE_CONSUMER).createConnection();
				connection.setSendTimeout(500);
				connection.setTrustAllPackages(false);	
				connection.setTrustedPackages(new ArrayList<String>(connectionFactories.get(TYPE_CONSUMER).getTrustedPackages()));
				connection.setExceptionListener(new ExceptionListener());
				// The connection is started before it goes into the map, so a cached consumer
				// connection can already deliver messages; on a stopped connection, consumers
				// could be created but would receive nothing.
				connection.start();
				connections.put(TYPE_CONSUMER, connection);
				log.debug("conexion cargada");
			} catch (JMSException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		if(!connections.containsKey(TYPE_CONSUMER)) {
			return;
		}
		log.debug("crear sesion para consumidores? " + !sessions.containsKey(TYPE_CONSUMER));
		// The single consumer session is keyed by role rather than destination, created once and
		// shared by every consumer pool.
		if(!sessions.containsKey(TYPE_CONSUMER)) {
			log.debug("creando sesion para consumidores");
			try {
				ActiveMQSession session = (ActiveMQSession) connections.get(TYPE_CONSUMER).createSession(false, Session.AUTO_ACKNOWLEDGE);
				session.setSessionAsyncDispatch(true);
				sessions.put(TYPE_CONSUMER, session);
				log.debug("sesion creada");
			} catch (JMSException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
		log.debug("crear pool de objetos consumidores? " + !consumers.containsKey(destination));
		if(!consumers.containsKey(destination)) {
			log.debug("creando pool");
			// The same limits as for producers: the config is applied first, then maxIdle 5,
			// maxTotal 50 and a 100 ms wait override it.
			GenericObjectPool<MessageConsumer> consumersPool = new GenericObjectPool<MessageConsumer>(new MessageConsumerFactory(sessions.get(TYPE_CONSUMER), destination), config);
			consumersPool.setMaxIdle(5);
			consumersPool.setMaxTotal(50);	
			consumersPool.setMaxWaitMillis(100);
			consumers.put(destination, consumersPool);
			log.debug("pool creado");
		}
		// The same teardown as for producers, except that it removes the shared consumer session
		// instead of a per-destination one, and nothing is logged.
		if(connections.get(TYPE_CONSUMER).isClosed()) {
			consumers.get(destination).close();
			consumers.remove(destination);
			try {
				sessions.get(TYPE_CONSUMER).close();
			} catch (JMSException e) {}
			sessions.remove(TYPE_CONSUMER);
			try {
				connections.get(TYPE_CONSUMER).close();
			} catch (JMSException e) {}
			connections.remove(TYPE_CONSUMER);
			connectionFactories.remove(TYPE_CONSUMER);
		}
	}

	/**
	 * Returns null when setup or the borrow fails. A non-null consumer must go back through
	 * returnConsumer with the same destination.
	 */
	public static MessageConsumer borrowConsumer(String destination, GenericObjectPoolConfig config) {
		MessageConsumer response = null;
		initConsumers(destination, config);
		try {
			response = consumers.get(destination).borrowObject();
		} catch (Exception e) {
			log.warn(e.getLocalizedMessage(), e);
		}
		return response;
	}

	/**
	 * Requires that the destination's pool still exists; after closeConsumers has removed it, this
	 * throws NullPointerException.
	 */
	public static void returnConsumer(MessageConsumer consumer, String destination) {
		consumers.get(destination).returnObject(consumer);
	}

	//** UTILIDADES **//

	public static ObjectMessage createObjectMessage(String destination, Object object) {
		// Looks the session up by destination name, so it works only for a destination that
		// already has a producer session from borrowProducer. The object must implement
		// Serializable, or the cast throws ClassCastException. A JMS failure is logged and null is
		// returned.
		ObjectMessage response = null;
		try {
			response = sessions.get(destination).createObjectMessage((Serializable) object);
		} catch (JMSException e) {
			log.error(e.getLocalizedMessage());
		}
		return response;
	}

	public static synchronized void closeConsumers(String destination) {
		// In the same order as CloseProducers: destroy the idle consumers, close and remove the
		// pool, then let closeAll decide whether the shared resources go.
		consumers.get(destination).clear();
		consumers.get(destination).close();
		consumers.remove(destination);
		closeAll();
	}
	
	/**
	 * Acts only once no producer or consumer pool is left. Commit and close failures are logged per
	 * session and do not stop the loop. Sessions and connections are then dropped from their maps,
	 * so the next borrow opens new ones.
	 */
	private static void closeAll() {	
		if(producers.isEmpty() && consumers.isEmpty()) {
			for(Session session : sessions.values()) {
				try {
					// Every session this class creates is non-transacted, so for these the commit
					// is skipped and only close runs.
					if (session.getTransacted()) {
						session.commit();
					}
				} catch (JMSException e) {
					log.warn(e.getLocalizedMessage());
				}
				try {
					session.close();
				} catch (JMSException e) {
					log.warn(e.getLocalizedMessage(), e);
				}
			}
			for(ActiveMQConnection connection : connections.values()) {
				try {
					connection.close();
				} catch (JMSException e) {
					log.warn(e.getLocalizedMessage(), e);
				}
			}
			// The factories map is left as it is, so the next init reuses each factory and opens
			// only a new connection and session.
			sessions.clear();
			connections.clear();
		}
	}	
}
