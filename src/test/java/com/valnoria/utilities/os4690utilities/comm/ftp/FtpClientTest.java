/*
 * Tests FtpClient against one FTP server started for the whole class. The server's home holds an
 * in folder with a text file and a binary file, and a bad folder with a single file named with
 * dots and spaces. Each test builds its own client through client(), so no login or setting
 * carries over from one test to the next, and downloads go to a new temporary folder per test.
 */
package com.valnoria.utilities.os4690utilities.comm.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valnoria.utilities.os4690utilities.Servers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FtpClientTest {

	private static File home;
	private static FtpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("ftp").toFile();
		new File(home, "in").mkdir();
		Files.write(new File(home, "in/a.txt").toPath(), "primero".getBytes());
		// A zero byte, a carriage return with a line feed, and 0xFF, so a transfer that rewrote
		// line endings or treated the file as text would fail the byte comparison below.
		Files.write(new File(home, "in/b.bin").toPath(), new byte[] { 0, 13, 10, (byte) 0xFF });
		// The server lists this name, which counts as a parent segment once trimmed.
		new File(home, "bad").mkdir();
		Files.write(new File(home, "bad/ .. ").toPath(), "fuera".getBytes());
		server = Servers.ftp("tienda", "clave", home);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static FtpClient client(String remotePath, String localPath) {
		FtpClient client = new FtpClient("localhost", "tienda", "clave");
		client.setRemotePath(remotePath);
		client.setLocalPath(localPath);
		return client;
	}

	@Test
	public void listsRemoteFolder() throws Exception {
		List<String> names = new ArrayList<String>(client("/in", null).getRemoteFileNames());
		Collections.sort(names);
		assertEquals(Arrays.asList("a.txt", "b.bin"), names);
	}

	@Test
	public void listsMoreTimesThanTheServerTakesLoginsAtOnce() throws Exception {
		// Twelve listings in a row is more than the ten logins Apache FtpServer accepts at once by
		// default, so the test passes only if each listing ends its connection.
		for (int i = 0; i < 12; i++) {
			assertEquals(2, client("/in", null).getRemoteFileNames().size());
		}
	}

	@Test(expected = IOException.class)
	public void refusesWrongPassword() throws Exception {
		new FtpClient("localhost", "tienda", "otra").getRemoteFileNames();
	}

	@Test
	public void downloadsEveryFileCheckedByMd5() throws Exception {
		String local = Files.createTempDirectory("local").toString() + "/";
		FtpClient client = client("/in", local);
		client.setMd5checksum(true);
		List<File> files = client.downloadFiles();
		assertEquals(2, files.size());
		for (File file : files) {
			// Each downloaded file is matched by name to the server's copy and compared byte for
			// byte.
			assertArrayEquals(Files.readAllBytes(new File(home, "in/" + file.getName()).toPath()), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void refusesNamesWithParentSegment() throws Exception {
		String local = Files.createTempDirectory("local").toString() + "/";
		try {
			client("/bad", local).downloadFiles();
			fail("name with .. was downloaded");
		} catch (IOException expected) {
		}
		// The refusal must come before anything is written: the local folder stays empty, with no
		// partial file.
		assertEquals(0, new File(local).list().length);
	}
}
