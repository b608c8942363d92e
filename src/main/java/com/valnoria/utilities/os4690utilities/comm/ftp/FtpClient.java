/*
 * Downloads every file listed in the configured remote FTP directory into a local directory, and
 * can confirm each copy by comparing MD5 digests. Each public operation opens its own connection
 * through getFtpConnection, which logs in, enters remotePath and switches to passive binary mode.
 * The connection is closed with logout and disconnect before returning or throwing. remotePath and
 * localPath must be set through their setters before a download, because the connection and the
 * local file names are built from them.
 */
package com.valnoria.utilities.os4690utilities.comm.ftp;

import com.valnoria.utilities.os4690utilities.file.FileFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.net.ftp.FTPClient;

public class FtpClient {

	private String host;
	private String user;
	private String pass;
	/**
	 * Directory entered after login; its listing supplies the names that are downloaded.
	 */
	private String remotePath;
	/**
	 * Joined to each remote name by plain string concatenation, so "/in/" and "a.dat" give
	 * "/in/a.dat", while "/in" would give "/ina.dat".
	 */
	private String localPath;
	/**
	 * When true, each downloaded file is checked against a second read of the remote copy.
	 */
	private boolean md5checksum = false;

	public FtpClient(final String host, final String user, final String pass) {
		this.host = host;
		this.user = user;
		this.pass = pass;
	}

	/**
	 * Uses a fresh connection that is closed before returning; the list comes from Arrays.asList,
	 * so it cannot grow or shrink.
	 */
	public List<String> getRemoteFileNames() throws IOException {
		FTPClient client = getFtpConnection();
		List<String> response = Arrays.asList(client.listNames());
		client.logout();
		client.disconnect();
		return response;
	}

	/**
	 * Files are fetched one by one in listing order, and any failure stops the whole batch. Files
	 * already written stay on disk but are not returned, because the exception replaces the result
	 * list.
	 */
	public List<File> downloadFiles() throws IOException {
		List<File> response = new ArrayList<File>();
		FTPClient client = getFtpConnection();
		Iterator<String> remoteFiles = Arrays.asList(client.listNames()).iterator();
		while (remoteFiles.hasNext()) {
			String remoteFile = remoteFiles.next();
			// A name such as "sub/../../x" would otherwise resolve above localPath once
			// concatenated.
			if (hasParentSegment(remoteFile)) {
				client.logout();
				client.disconnect();
				throw new IOException("nombre de archivo invalido " + remoteFile);
			}
			File localFile = FileFactory.createFile(this.localPath + remoteFile).getOriginalFile();
			// Parent directories and an empty file are created before the output stream opens on
			// that path.
			ensureFileExists(localFile);
			boolean retrieved;
			// The stream is closed here, before the result is checked and before the MD5 pass
			// reads the file back.
			try (FileOutputStream output = new FileOutputStream(localFile)) {
				retrieved = client.retrieveFile(remoteFile, output);
			}
			if (!retrieved) {
				client.logout();
				client.disconnect();
				throw new IOException("error descargando archivo " + remoteFile);
			}
			// The local digest is compared with one taken over a second, separate connection to
			// the same remote name.
			if (isMd5checksum()) {
				if (md5Validation(localFile.getAbsolutePath(), remoteFile)) {
					response.add(localFile);
				} else {
					client.logout();
					client.disconnect();
					throw new IOException("MD5 error de validacion " + remoteFile);
				}
			} else {
				response.add(localFile);
			}
		}
		client.logout();
		client.disconnect();
		return response;
	}

	private static boolean hasParentSegment(final String name) {
		// Splits on both '/' and '\', so "a\..\b" gives "a", "..", "b" and returns true; trim also
		// catches " .. ".
		for (String segment : name.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	private void ensureFileExists(final File file) throws IOException {
		// Missing parent directories are created first so that createNewFile has a directory to
		// write into.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
	}

	/**
	 * Binary type keeps the bytes unchanged, which the MD5 comparison relies on. The connection
	 * starts in remotePath, so the names listed there are retrieved as they are.
	 */
	private FTPClient getFtpConnection() throws IOException {
		FTPClient client = new FTPClient();
		client.connect(this.host);
		// A rejected login disconnects before throwing, so the socket is not left open.
		if (!client.login(this.user, this.pass)) {
			client.disconnect();
			throw new IOException("acceso rechazado para " + this.user);
		}
		client.changeWorkingDirectory(this.remotePath);
		client.enterLocalPassiveMode();
		client.setFileType(FTPClient.BINARY_FILE_TYPE);
		return client;
	}

	public boolean md5Validation(final String localFile, final String remoteFile) throws IOException {
		// Both sides are lowercase hex strings from DigestUtils.md5Hex, so a plain string
		// comparison decides the match.
		return md5HashLocal(localFile).equals(md5HashRemote(remoteFile));
	}

	private String md5HashRemote(final String remoteFile) throws IOException {
		FTPClient client = getFtpConnection();
		// The remote file is streamed into the digest without being stored anywhere.
		InputStream is = client.retrieveFileStream(remoteFile);
		String md5 = DigestUtils.md5Hex(is);
		is.close();
		// Commons Net needs completePendingCommand after a retrieveFileStream transfer to read the
		// server's closing reply; the stream must be closed before it.
		client.completePendingCommand();
		client.logout();
		client.disconnect();
		return md5;
	}

	private static String md5HashLocal(final String localFile) throws IOException {
		InputStream is = new FileInputStream(new File(localFile));
		String md5 = DigestUtils.md5Hex(is);
		is.close();
		return md5;
	}

	public String getRemotePath() {
		return this.remotePath;
	}

	public void setRemotePath(final String remotePath) {
		this.remotePath = remotePath;
	}

	public String getLocalPath() {
		return this.localPath;
	}

	public void setLocalPath(final String localPath) {
		this.localPath = localPath;
	}

	public boolean isMd5checksum() {
		return this.md5checksum;
	}

	public void setMd5checksum(final boolean md5checksum) {
		this.md5checksum = md5checksum;
	}

}
