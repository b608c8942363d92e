/*
 * Tests Datasource against an HSQLDB server started for the class with two in-memory databases,
 * pos and shop. The first test saves and reloads Items in pos. The second then closes shop alone
 * and finally every factory, which is why it has to run last.
 */
package com.valnoria.utilities.os4690utilities.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnoria.utilities.os4690utilities.Servers;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hsqldb.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs in name order: the second test closes the databases.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DatasourceTest {

	private static Server server;

	@BeforeClass
	public static void startServer() {
		server = Servers.hsqldb("pos", "shop");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void opensDatabaseAndKeepsMapsAsJson() {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("color", "rojo");
		attributes.put("talla", "M");
		Session session = Datasource.getInstance().getSession("pos");
		session.beginTransaction();
		session.save(new Item(1L, attributes));
		// An item with a null map checks that null is stored and read back as null, not as an
		// empty map.
		session.save(new Item(2L, null));
		session.getTransaction().commit();
		session.close();

		// A new session loads the items, so the comparison sees what came back from the database,
		// not the saved objects.
		session = Datasource.getInstance().getSession("pos");
		assertEquals(attributes, ((Item) session.get(Item.class, 1L)).getAttributes());
		assertNull(((Item) session.get(Item.class, 2L)).getAttributes());
		session.close();
		// Closing a session leaves its database's session factory open.
		assertTrue(Datasource.getInstance().isActiveSessionFactory("pos"));
	}

	@Test
	public void sessionFactoriesCloseOneThenAll() throws Exception {
		// Makes sure the pos factory is open, so the checks below show that closing shop leaves
		// pos active and that closeAll closes it.
		Datasource.getInstance().getSession("pos").close();
		Datasource.getInstance().loadDatasource("shop");
		Datasource.getInstance().closeDatasource("shop");
		assertFalse(Datasource.getInstance().isActiveSessionFactory("shop"));
		assertTrue(Datasource.getInstance().isActiveSessionFactory("pos"));
		Datasource.getInstance().closeAll();
		assertFalse(Datasource.getInstance().isActiveSessionFactory("pos"));
	}
}
