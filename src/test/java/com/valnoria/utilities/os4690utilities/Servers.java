package com.valnoria.utilities.os4690utilities;

import java.io.File;

import org.apache.activemq.broker.BrokerService;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.hsqldb.server.Server;

/**
 * The servers that the library talks to, started on this machine for the tests and the example.
 */
public class Servers {

	/** HSQLDB on port 9001, one in-memory database per alias. */
	public static Server hsqldb(String... databases) {
		Server server = new Server();
		server.setLogWriter(null);
		server.setSilent(true);
		server.setPort(9001);
		for (int i = 0; i < databases.length; i++) {
			server.setDatabaseName(i, databases[i]);
			server.setDatabasePath(i, "mem:" + databases[i]);
		}
		server.start();
		return server;
	}

	/** A non-persistent ActiveMQ broker on localhost:61616. */
	public static BrokerService broker() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:61616");
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	/** An FTP server on port 21 of localhost with one user, whose home is the folder given. */
	public static FtpServer ftp(String user, String password, File home) throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(home.getAbsolutePath());
		factory.getUserManager().save(account);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}
}
