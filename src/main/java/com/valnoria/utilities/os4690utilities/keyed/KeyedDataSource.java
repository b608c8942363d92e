package com.valnoria.utilities.os4690utilities.keyed;

import com.ibm.OS4690.FlexosException;
import com.ibm.OS4690.InvalidParameterException;
import com.ibm.OS4690.KeyedFile;
import com.valnoria.utilities.os4690utilities.keyed.dto.Field;
import com.valnoria.utilities.os4690utilities.keyed.dto.Keyed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads, writes and deletes fixed-size records in a keyed file laid out by an XML descriptor.
 * Field order in the descriptor is byte order in the record, and the first field is the key.
 */
public class KeyedDataSource {
    private static Logger log = LoggerFactory.getLogger(KeyedDataSource.class);

    private static String READ_ONLY = "r";
    private static String READ_WRITE = "rw";

    private Keyed keyedDescriptor;

    public KeyedDataSource(String xmlDescriptor) throws JAXBException {
        // Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
        // package.
        this.keyedDescriptor = retrieveDescriptorObjects(KeyedDataSource.class.getResourceAsStream(xmlDescriptor));
    }

    public KeyedDataSource(File xmlDescriptor) throws JAXBException, FileNotFoundException {
        this.keyedDescriptor = retrieveDescriptorObjects(new FileInputStream(xmlDescriptor));
    }

    public KeyedDataSource(InputStream xmlDescriptor) throws JAXBException {
        this.keyedDescriptor = retrieveDescriptorObjects(xmlDescriptor);
    }

    /**
     * Facilitates retrieval of data from the keyed data source.
     *
     * @param key value of the key field of the record to retrieve.
     * @return Key-able data.
     */
    public Map<String, Object> query(String key) throws FlexosException, InvalidParameterException, IOException {
        Map<String, Object> response = new HashMap<>();
        //get the key field first.
        Field keyfield = keyedDescriptor.getField().get(0);
        //add padding as needed.
        key = zeroPad(key, keyfield.getSize() * 2);
        //create record as a byte[].
        byte[] queryData = new byte[keyedDescriptor.getSize()];
        // Only the key bytes are set and the rest of the record stays zero.
        packUPD(queryData, 0, key);
        queryData = buildQueryRecord(queryData, keyedDescriptor.getSize());
        //get data from the file.
        byte[] fullData = read(queryData);
        //convert from fulldata to %d, %s, etc.
        //parse out indiviual fields.
        int start = 0;
        int end = 0;
        // Fields are cut from the record back to back. The field sizes together must not exceed
        // the descriptor size. Values are kept on the shared Field objects, so calls on one
        // instance must not overlap.
        for (Field field : keyedDescriptor.getField()) {
            end += field.getSize();
            field.setValue(new byte[field.getSize()]);
            int j = 0;
            for (int i = start; i < end; i++) {
                field.getValue()[j] = fullData[i];
                j++;
            }
            start = end;
        }
        //create the response data.
        for (Field field : keyedDescriptor.getField()) {
            if ("pd".equals(field.getType())) {
                byte[] binaryValue = field.getValue();
                String value = unpackUPD(binaryValue);
                response.put(field.getId(), value);
            } else if ("flags".equals(field.getType())) {
                byte[] binaryValue = field.getValue();
                List<Boolean> value = new ArrayList<>();
                // BigInteger reads the bytes big-endian. Bit 0 is the lowest bit of the last byte,
                // and testBit uses the two's-complement form, so a set top bit still reads as
                // true. Two bytes give 16 booleans.
                BigInteger integer = new BigInteger(binaryValue);
                for (int i = 0; i < (binaryValue.length * 8); i++) {
                    value.add(integer.testBit(i));
                }
                response.put(field.getId(), value);
            } else if ("string".equals(field.getType())) {
                byte[] binaryValue = field.getValue();
                // Decoded with the platform default charset.
                String value = new String(binaryValue);
                response.put(field.getId(), value);
            } else if ("garbage".equals(field.getType())) {
                response.put(field.getId(), field.getValue());
            }
        }
        return response;
    }

    /**
     * Will perform a read using the byte[] provided.
     *
     * @param data read query.
     * @return bytes representing a keyed record (including the key).
     */
    private byte[] read(byte[] data) throws FlexosException, InvalidParameterException, IOException {
        File keyed = new File(keyedDescriptor.getFile());
        log.info(keyed.getPath());
        log.info(data.length + "");
        // The file is opened and fully closed on every call. The read fills data in place, using
        // its leading key bytes.
        KeyedFile keyedSource = new KeyedFile(keyed, READ_ONLY, 16);
        try {
            keyedSource.read(data, 0);
        } finally {
            keyedSource.closeFull();
        }
        return data;
    }

    /**
     * Facilitates the insert and/or update of data to the keyed data source.
     * Example Map:
     * <p>
     * field id="SKU" type="pd" size="7"
     * field id="Scale" type="flags" size="2"
     * field id="HostName" type="string" size="25"
     * <p>
     * Map<String, Object> data = new HashMap<>();
     * data.put("SKU","123456");
     * List<Boolean> flags = new ArrayList<>();
     * flags.add(true);
     * data.put("Scale", flags);
     * data.put("HostName","aBunchOfDataForDiversion");
     *
     * @param data should be 'keyable';
     * @return true if write successfully, false otherwise.
     */
    public boolean insertOrUpdate(Map<String, Object> data) throws FlexosException, InvalidParameterException, IOException {
        boolean response = false;
        // Every descriptor field must be in the map with the matching type, or a
        // NullPointerException or ClassCastException is thrown. A pd value may hold at most size*2
        // digits and a string at most size bytes.
        for (Field f : keyedDescriptor.getField()) {
            if ("pd".equals(f.getType())) {
                String value = (String) data.get(f.getId());
                value = zeroPad(value, f.getSize() * 2);
                f.setValue(packUPD(value));
            } else if ("flags".equals(f.getType())) {
                List<Boolean> flags = (List<Boolean>) data.get(f.getId());
                BigInteger binaryFlags = new BigInteger("0");
                // List index i sets bit i, matching how query reads the flags back.
                for (int i = 0; i < (flags.size()); i++) {
                    if (flags.get(i)) {
                        binaryFlags = binaryFlags.setBit(i);
                    }
                }
                //right-align the flag bytes into the field size.
                byte[] flagBytes = binaryFlags.toByteArray();
                // toByteArray may be shorter than the field or carry an extra leading 0 sign byte.
                // Copying from the right aligns it. Example: bit 15 set gives 00 80 00, and size 2
                // keeps 80 00.
                byte[] sizedFlags = new byte[f.getSize()];
                for (int i = 0; i < sizedFlags.length && i < flagBytes.length; i++) {
                    sizedFlags[sizedFlags.length - 1 - i] = flagBytes[flagBytes.length - 1 - i];
                }
                f.setValue(sizedFlags);
            } else if ("string".equals(f.getType())) {
                String value = (String) data.get(f.getId());
                value = spacePad(value, f.getSize());
                // The byte length follows the default charset and must equal the field size to
                // keep later fields in place.
                f.setValue(value.getBytes());
            } else if ("garbage".equals(f.getType())) {
                // Copied as given. Its length must equal the field size.
                byte[] value = (byte[]) data.get(f.getId());
                f.setValue(value);
            }
        }
        //write the data.
        byte[] toKeyed = new byte[keyedDescriptor.getSize()];
        int pos = 0;
        for (Field f : keyedDescriptor.getField()) {
            for (int i = 0; i < f.getValue().length; i++) {
                toKeyed[pos] = f.getValue()[i];
                pos++;
            }
        }
        // Success means only that the write returned a positive value.
        response = write(toKeyed) > 0;
        return response;
    }

    /**
     * Will perform a write using the byte[] provided.
     *
     * @param data to be written using the keyed file name in the descriptor.
     * @return a positive value on success.
     */
    private int write(byte[] data) throws FlexosException, InvalidParameterException, IOException {
        File keyed = new File(keyedDescriptor.getFile());
        log.info(keyed.getPath());
        KeyedFile keyedSource = new KeyedFile(keyed, READ_WRITE, 16);
        try {
            return keyedSource.write(data, 0, 0);
        } finally {
            keyedSource.closeFull();
        }
    }

    /**
     * Will delete based on a query.
     *
     * @param key matching data for which to search and delete.
     */
    public void delete(String key) throws FlexosException, InvalidParameterException, IOException {
        //get the key field first.
        Field keyfield = keyedDescriptor.getField().get(0);
        //add padding as needed.
        key = zeroPad(key, keyfield.getSize() * 2);
        //create record as a byte[].
        byte[] queryData = new byte[keyedDescriptor.getSize()];
        // Only the key bytes are set and the rest of the record stays zero.
        packUPD(queryData, 0, key);
        delete(queryData);
    }

    /**
     * Will perform a delete using the byte[] provided.
     *
     * @param data to be deleted
     */
    private void delete(byte[] data) throws FlexosException, InvalidParameterException, IOException {
        File keyed = new File(keyedDescriptor.getFile());
        log.info(keyed.getPath());
        KeyedFile keyedSource = new KeyedFile(keyed, READ_WRITE, 16);
        try {
            keyedSource.delete(data);
        } finally {
            keyedSource.closeFull();
        }
    }

    /**
     * @return a POJO which represents the descriptor xml file.
     */
    private Keyed retrieveDescriptorObjects(InputStream file) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(Keyed.class);
        Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();
        //parse with external entities disabled.
        SAXSource source;
        // External entities and external DTD loading are turned off, so the descriptor cannot pull
        // in outside files.
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(file));
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup failures are rethrown as JAXBException, the only checked type the
            // constructors declare for parsing.
            throw new JAXBException(e);
        }
        return (Keyed) jaxbUnmarshaller.unmarshal(source);

    }

    /**
     * Two digits per byte. Example: "123456" packs to 12 34 56, and "123" to F1 23. An empty
     * string gives an empty array.
     */
    public static byte[] packUPD(String data) {
        if ("".equals(data)) return new byte[0];
        byte[] tokenInBytes = new byte[(data.length() + 1) / 2];
        packUPD(tokenInBytes, 0, data);
        return tokenInBytes;
    }

    public static void packUPD(byte[] array, int offset, String value) {
        if (value.length() % 2 == 1) {
            value = '\u00ff' + value;
        }
        int i = 0, j = offset;
        while (i < value.length()) {
            // Only the low nibble of each character is kept, so '0' to '9' map to 0 to 9. Other
            // characters are not rejected.
            array[j] = (byte) (((value.charAt(i ) & 0xF) << 4) + (value.charAt(i+1) & 0xF));
            i += 2;
            j++;
        }
    }

    public static String unpackUPD(byte[] data) {
        if (data.length == 0) return "";
        return unpackUPD(data, 0, data.length);
    }

    /**
     * Each byte yields two nibbles, high nibble first, starting at offset for bcdLength bytes.
     */
    public static String unpackUPD(byte[] buff, int offset, int bcdLength) {
        int[] bcd = new int[bcdLength * 2];
        for (int i = offset, j = 0; i < (offset + bcdLength); i++, j += 2) {
            bcd[j] = (buff[i] & 0xF0) >> 4;
            bcd[j + 1] = buff[i] & 0xF;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bcd.length; i++) {
            // Nibble 15 is filler and dropped. Values 10 to 14 are appended as two-character
            // numbers.
            if (bcd[i] != 15) sb.append(bcd[i]);
        }
        return sb.toString();
    }

    /**
     * Left-pads with '0'. Longer values are returned unchanged.
     */
    public static String zeroPad(String value, int size) {
        String response = value;
        if (response.length() < size) {
            while (response.length() < size) {
                response = "0" + response;
            }
        }
        return response;
    }

    /**
     * Right-pads with spaces. Longer values are returned unchanged.
     */
    public static String spacePad(String value, int size) {
        String response = value;
        if (response.length() < size) {
            while (response.length() < size) {
                response += " ";
            }
        }
        return response;
    }

    /**
     * The key array must not be longer than size.
     */
    private byte[] buildQueryRecord(byte[] key, int size) {
        byte[] response = new byte[size];
        //the first field is assumed to be the query.
        for (int i = 0; i < key.length; i++) {
            response[i] = key[i];
        }
        return response;
    }
}
