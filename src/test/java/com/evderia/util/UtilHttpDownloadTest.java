/*
 * Serves one generated 5000-byte file from OneFileServer, which is started before each test and
 * stopped after it. The file is downloaded into a temporary folder with UtilHttpDownload and with
 * HelperDownloadFile. Both run in the background, so waitWhileDownloading polls getStatus until it
 * leaves 0, the value these tests treat as still running.
 */
package com.evderia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evderia.OneFileServer;
import com.evderia.helper.HelperDownloadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

public class UtilHttpDownloadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final byte[] body = new byte[5000];
	private OneFileServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < body.length; ++i) {
			// Byte i holds i modulo 256, so a shifted or reordered chunk breaks the byte
			// comparison.
			body[i] = (byte) i;
		}
		server = new OneFileServer("/word.mp3", body);
		base = server.url("/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls every 10 ms for up to 500 rounds, about 5 s, and returns whatever status stands then,
	 * so a stuck download fails the assertion with 0.
	 */
	private static int waitWhileDownloading(UtilHttpDownload download) throws InterruptedException {
		for (int i = 0; i < 500 && download.getStatus() == 0; ++i) {
			Thread.sleep(10);
		}
		return download.getStatus();
	}

	@Test
	public void downloadsTheFileWithFullProgress() throws Exception {
		File file = folder.newFile();
		UtilHttpDownload download = new UtilHttpDownload(new URL(base + "word.mp3"), file.getPath());
		// A 64-byte buffer makes the 5000-byte body take at least 79 reads, so progress is updated
		// many times before it reaches 100.
		download.setBufferSize(64);

		assertEquals(2, waitWhileDownloading(download));
		assertEquals(100, download.getProgress());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingFileEndsInEachCallersFailureStatus() throws Exception {
		String path = new File(folder.getRoot(), "none.mp3").getPath();
		// The same missing URL ends in status 4 for UtilHttpDownload and in status 3 for
		// HelperDownloadFile, and neither leaves a file at the target path.
		assertEquals(4, waitWhileDownloading(new UtilHttpDownload(new URL(base + "none.mp3"), path)));
		assertEquals(3, waitWhileDownloading(new HelperDownloadFile(new URL(base + "none.mp3"), path)));
		assertFalse(new File(path).exists());
	}
}
