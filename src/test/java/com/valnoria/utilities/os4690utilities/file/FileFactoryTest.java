/*
 * Runs the File wrapper picked by FileFactory through writing, appending, reading, listing and
 * renaming in a new temporary folder. The instanceof check holds only on a system whose os.name
 * does not start with win, where FileOS4690 is chosen.
 */
package com.valnoria.utilities.os4690utilities.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Test;

public class FileFactoryTest {

	@Test
	public void writesAppendsReadsListsAndRenames() throws Exception {
		String folder = Files.createTempDirectory("files").toString() + "/";
		File file = FileFactory.createFile(folder + "a.txt");
		assertTrue(file instanceof FileOS4690);
		try (Writer writer = file.getOutputStreamWriter(false)) {
			writer.write("uno\n");
		}
		// Opening with append true keeps the first line, which the reader then finds before the
		// second.
		try (Writer writer = file.getOutputStreamWriter(true)) {
			writer.write("dos\n");
		}
		try (BufferedReader reader = new BufferedReader(file.getInputStreamReader())) {
			assertEquals("uno", reader.readLine());
			assertEquals("dos", reader.readLine());
		}

		File dir = FileFactory.createFile(folder);
		assertTrue(dir.isDirectory());
		File[] content = dir.listFiles();
		assertEquals(1, content.length);
		assertEquals("a.txt", content[0].getName());

		assertTrue(file.renameTo(folder + "b.txt"));
		// After the rename the old object still points at a.txt, which no longer exists.
		assertFalse(file.exists());
		File renamed = FileFactory.createFile(folder + "b.txt");
		// Eight bytes: uno and dos with their line feeds, four bytes each.
		assertEquals(8, Files.size(renamed.getOriginalFile().toPath()));
		assertEquals(renamed.getOriginalFile().toURI(), renamed.toURI());
	}
}
