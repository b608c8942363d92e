/*
 * Stand-in for the 4690 OS class of the same name, which exists only in the controller's JVM: a
 * file of fixed-size records found by the key in their first bytes. The record size and key length
 * are kept at the head of the file, written by create, the step that makes a keyed file on a
 * controller before any program opens it.
 */
package com.ibm.OS4690;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class KeyedFile {

	private static final int HEADER = 8;

	private RandomAccessFile file;
	private boolean writable;
	private int recordSize;
	private int keyLength;

	public static void create(File file, int recordSize, int keyLength) throws IOException {
		try (RandomAccessFile created = new RandomAccessFile(file, "rw")) {
			created.setLength(0);
			created.writeInt(recordSize);
			created.writeInt(keyLength);
		}
	}

	public KeyedFile(File file, String mode, int options) throws FlexosException, IOException {
		if (!file.isFile()) {
			throw new FlexosException("keyed file not found: " + file);
		}
		this.file = new RandomAccessFile(file, mode);
		this.writable = mode.contains("w");
		this.recordSize = this.file.readInt();
		this.keyLength = this.file.readInt();
	}

	/**
	 * Position of the stored record whose key equals the first keyLength bytes of record, or -1.
	 */
	private long find(byte[] record) throws IOException {
		byte[] stored = new byte[recordSize];
		for (long position = HEADER; position < file.length(); position += recordSize) {
			file.seek(position);
			file.readFully(stored);
			if (Arrays.equals(stored, 0, keyLength, record, 0, keyLength)) {
				return position;
			}
		}
		return -1;
	}

	public void read(byte[] record, int options) throws FlexosException, IOException {
		long position = find(record);
		if (position < 0) {
			throw new FlexosException("record not found");
		}
		file.seek(position);
		file.readFully(record, 0, recordSize);
	}

	public int write(byte[] record, int options, int lock) throws FlexosException, IOException {
		if (!writable) {
			throw new FlexosException("keyed file opened read only");
		}
		long position = find(record);
		file.seek(position < 0 ? file.length() : position);
		file.write(record, 0, recordSize);
		return recordSize;
	}

	/**
	 * The last record is moved into the place of the deleted one.
	 */
	public void delete(byte[] record) throws FlexosException, IOException {
		long position = find(record);
		if (position < 0) {
			throw new FlexosException("record not found");
		}
		long last = file.length() - recordSize;
		byte[] moved = new byte[recordSize];
		file.seek(last);
		file.readFully(moved);
		file.seek(position);
		file.write(moved);
		file.setLength(last);
	}

	public void closeFull() throws IOException {
		file.close();
	}
}
