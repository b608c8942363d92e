package com.valnoria.utilities.os4690utilities.datasource.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.sf.hajdbc.sql.DriverDatabase;

import org.junit.After;
import org.junit.Test;

public class DatabaseResolverTest {

	@After
	public void clearControllers() {
		System.clearProperty("os4690.controller.id");
		System.clearProperty("os4690.controllers");
	}

	@Test
	public void listsLocalMemberFirstThenResolvedControllers() throws Exception {
		System.setProperty("os4690.controller.id", "CC");
		// Three controllers give two members. CC is this controller and gets a localhost URL
		// marked local, and localhost resolves to 127.0.0.1. A name under .invalid never resolves,
		// so it is left out. Ids number the members from 1 after the database name.
		System.setProperty("os4690.controllers", "CC,localhost,unknown-controller.invalid");
		List<DriverDatabase> drivers = DatabaseResolver.getDrivers("pos");
		assertEquals(2, drivers.size());
		assertEquals("dbpos1", drivers.get(0).getId());
		assertEquals("jdbc:hsqldb:hsql://localhost:9001/pos", drivers.get(0).getLocation());
		assertTrue(drivers.get(0).isLocal());
		assertEquals("dbpos2", drivers.get(1).getId());
		assertEquals("jdbc:hsqldb:hsql://127.0.0.1:9001/pos", drivers.get(1).getLocation());
	}
}
