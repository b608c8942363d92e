/*
 * Runs the library the way a controller program would, against an HSQLDB database, an ActiveMQ
 * broker and an FTP server that it starts here first, since every later step connects to them. It
 * downloads the two files of the FTP folder with MD5 checks, writes and reads one record of a
 * keyed file, saves and reloads an Item through Hibernate, and sends and receives one JMS message
 * through pooled producers and consumers. Pools and session factories are closed before the
 * servers they use are stopped.
 */
package com.valnoria.utilities.os4690utilities;

import com.ibm.OS4690.KeyedFile;
import com.valnoria.utilities.os4690utilities.comm.ftp.FtpClient;
import com.valnoria.utilities.os4690utilities.datasource.Datasource;
import com.valnoria.utilities.os4690utilities.datasource.Item;
import com.valnoria.utilities.os4690utilities.jms.JmsIntegration;
import com.valnoria.utilities.os4690utilities.keyed.KeyedDataSource;
import com.valnoria.utilities.os4690utilities.keyed.KeyedDataSourceTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;

import org.apache.activemq.broker.BrokerService;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.ftpserver.FtpServer;
import org.hibernate.Session;
import org.hsqldb.server.Server;

/**
 * The library used as a controller program uses it, against servers started on this machine:
 * mvn -B -q test-compile exec:java
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Server hsqldb = Servers.hsqldb("pos");
		BrokerService broker = Servers.broker();
		File home = Files.createTempDirectory("ftp").toFile();
		new File(home, "in").mkdir();
		Files.write(new File(home, "in/precios.txt").toPath(), "leche 1.20\n".getBytes());
		Files.write(new File(home, "in/stock.txt").toPath(), "leche 24\n".getBytes());
		FtpServer ftp = Servers.ftp("tienda", "clave", home);

		FtpClient client = new FtpClient("localhost", "tienda", "clave");
		client.setRemotePath("/in");
		client.setLocalPath(Files.createTempDirectory("descargas") + "/");
		client.setMd5checksum(true);
		for (File file : client.downloadFiles()) {
			System.out.println("descargado: " + file.getName());
		}

		// Makes an empty keyed file of 22-byte records with 4-byte keys. It has to exist before
		// KeyedDataSource opens it, and calling create again empties it, so each run starts with
		// no records.
		KeyedFile.create(new File("target/item.keyed"), 22, 4);
		KeyedDataSource keyed = new KeyedDataSource("/item.xml");
		keyed.insertOrUpdate(KeyedDataSourceTest.record("1234", Arrays.asList(true, false, true), "leche"));
		for (Map.Entry<String, Object> field : keyed.query("1234").entrySet()) {
			// The filler field comes back as a byte array, which would otherwise print as its
			// identity rather than its contents.
			Object value = field.getValue() instanceof byte[] ? Arrays.toString((byte[]) field.getValue()) : field.getValue();
			System.out.println("registro " + field.getKey() + ": " + value);
		}

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("color", "rojo");
		Session session = Datasource.getInstance().getSession("pos");
		session.beginTransaction();
		session.save(new Item(1L, attributes));
		session.getTransaction().commit();
		session.close();
		// A second session reads the item back, so the map shown is the one loaded from the
		// database, not the object saved in the first session.
		session = Datasource.getInstance().getSession("pos");
		System.out.println("mapa: " + ((Item) session.get(Item.class, 1L)).getAttributes());
		session.close();

		MessageProducer producer = JmsIntegration.borrowProducer("ejemplo", new GenericObjectPoolConfig());
		producer.send(JmsIntegration.createObjectMessage("ejemplo", "hola"));
		JmsIntegration.returnProducer(producer, "ejemplo");
		MessageConsumer consumer = JmsIntegration.borrowConsumer("ejemplo", new GenericObjectPoolConfig());
		// receive gives null when no message arrives within 5000 ms, and this line then throws
		// NullPointerException.
		System.out.println("mensaje: " + ((ObjectMessage) consumer.receive(5000)).getObject());
		JmsIntegration.returnConsumer(consumer, "ejemplo");

		// Everything borrowed has been returned by this point. The Hibernate factories and JMS
		// pools are closed while their servers still run, and the servers stop last.
		Datasource.getInstance().closeAll();
		JmsIntegration.CloseProducers("ejemplo");
		JmsIntegration.closeConsumers("ejemplo");
		ftp.stop();
		broker.stop();
		hsqldb.stop();
	}
}
