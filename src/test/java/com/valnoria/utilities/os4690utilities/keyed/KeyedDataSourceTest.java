/*
 * Tests KeyedDataSource on target/item.keyed, using the record layout of /item.xml. Each test that
 * uses the file recreates it empty before opening it. record builds the field map that
 * insertOrUpdate takes: an sku, a list of flag booleans, a name and four filler bytes. Example
 * uses it too. The static packing and padding helpers are tested on their own.
 */
package com.valnoria.utilities.os4690utilities.keyed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.KeyedFile;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KeyedDataSourceTest {

    public static Map<String, Object> record(String sku, List<Boolean> flags, String name) {
        Map<String, Object> data = new HashMap<>();
        data.put("sku", sku);
        data.put("flags", flags);
        data.put("name", name);
        data.put("filler", new byte[] { 1, 2, 3, 4 });
        return data;
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRecords() throws Exception {
        // The values read back below fit a 22-byte record with a 4-byte key. An 8-digit sku packed
        // two digits per byte gives the 4 key bytes, 16 flags take 2 bytes, the name takes 12 and
        // the filler 4.
        KeyedFile.create(new File("target/item.keyed"), 22, 4);
        KeyedDataSource source = new KeyedDataSource("/item.xml");
        // Sixteen flags with only the first and last set check that both ends of the bit field
        // keep their place.
        Boolean[] bits = new Boolean[16];
        Arrays.fill(bits, false);
        bits[0] = true;
        bits[15] = true;
        List<Boolean> flags = Arrays.asList(bits);
        assertTrue(source.insertOrUpdate(record("1234", flags, "leche")));
        assertTrue(source.insertOrUpdate(record("98765", Arrays.asList(false, true), "pan")));

        Map<String, Object> first = source.query("1234");
        // Values come back padded: the sku with zeros to 8 digits, the name with spaces to 12
        // characters.
        assertEquals("00001234", first.get("sku"));
        assertEquals(flags, first.get("flags"));
        assertEquals("leche       ", first.get("name"));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, (byte[]) first.get("filler"));
        Map<String, Object> second = source.query("98765");
        assertEquals("00098765", second.get("sku"));
        assertEquals(Boolean.TRUE, ((List<?>) second.get("flags")).get(1));
        assertEquals("pan         ", second.get("name"));

        // The same key again replaces the record rather than adding one. leche entera is exactly
        // 12 characters, so it comes back unpadded.
        source.insertOrUpdate(record("1234", flags, "leche entera"));
        assertEquals("leche entera", source.query("1234").get("name"));

        source.delete("1234");
        try {
            source.query("1234");
            fail("deleted record was read");
        } catch (FlexosException expected) {
        }
        assertEquals("pan         ", source.query("98765").get("name"));
    }

    @Test
    public void closesTheFileWhenTheKeyIsMissing() throws Exception {
        KeyedFile.create(new File("target/item.keyed"), 22, 4);
        KeyedDataSource source = new KeyedDataSource("/item.xml");
        // Counts this process's open descriptors through /proc/self/fd, so the test needs Linux.
        // Each round makes two failing calls, and if either left its file open, the count would
        // grow by at least 100.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            try {
                source.query("1");
                fail("missing record was read");
            } catch (FlexosException expected) {
            }
            try {
                source.delete("1");
                fail("missing record was deleted");
            } catch (FlexosException expected) {
            }
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    public void packsTwoDigitsPerByteWithFillerForOddCounts() {
        assertArrayEquals(new byte[] { 0x12, 0x34 }, KeyedDataSource.packUPD("1234"));
        // An odd count gets a leading F nibble as filler, so 123 packs to F1 23. Unpacking drops
        // the F, while a leading 0 nibble stays a digit, giving 0123.
        assertArrayEquals(new byte[] { (byte) 0xF1, 0x23 }, KeyedDataSource.packUPD("123"));
        assertEquals("123", KeyedDataSource.unpackUPD(new byte[] { (byte) 0xF1, 0x23 }));
        assertEquals("0123", KeyedDataSource.unpackUPD(new byte[] { 0x01, 0x23 }));
    }

    @Test
    public void padsToSizeAndLeavesLongerValues() {
        // zeroPad adds zeros on the left and spacePad adds spaces on the right, up to the size. A
        // value longer than the size is kept whole, not cut.
        assertEquals("00042", KeyedDataSource.zeroPad("42", 5));
        assertEquals("ab   ", KeyedDataSource.spacePad("ab", 5));
        assertEquals("123456", KeyedDataSource.zeroPad("123456", 4));
    }
}
