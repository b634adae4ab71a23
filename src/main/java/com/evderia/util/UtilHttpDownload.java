/*
 * Runs one HTTP download as a Runnable on a thread it starts itself. run opens the connection,
 * records the declared length, copies blocks into the file while the status stays DOWNLOADING, and
 * then settles the status. getStatus and getProgress read the volatile fields from the polling
 * thread, and cancel stops the copy loop between reads.
 */
package com.evderia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a local file on its own thread, started by the constructor; the caller
 * polls getStatus() and getProgress(). A download that does not complete leaves no file behind.
 */
public class UtilHttpDownload implements Runnable {
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	private URL mUrl;
	private String mLocalPath;
	/**
	 * Read only when run allocates its buffer, so calling setBufferSize after the thread has
	 * reached that point has no effect.
	 */
	private int mBufferSize = 1024;
	private volatile int mStatus = DOWNLOADING;
	/**
	 * Holds -1 until the response arrives, and stays -1 when the server sends no Content-Length.
	 */
	private volatile int mSize = -1;
	private volatile int mDownloaded = 0;

	public UtilHttpDownload(URL url, String localPath) {
		mUrl = url;
		mLocalPath = localPath;
		new Thread(this, "UtilHttpDownload").start();
	}

	public void setBufferSize(int size) {
		mBufferSize = size;
	}

	public int getStatus() {
		return mStatus;
	}

	/// 0..100
	public int getProgress() {
		if (mSize <= 0) {
			return 0;
		}
		// The long multiply avoids int overflow: 30,000,000 bytes times 100 is more than
		// Integer.MAX_VALUE. As an example, 512 of 2048 bytes gives 25.
		return (int) (100L * mDownloaded / mSize);
	}

	public void cancel() {
		// Only a running download changes state, so a finished or failed status is never
		// overwritten.
		if (mStatus == DOWNLOADING) {
			mStatus = CANCELLED;
		}
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) mUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mStatus = ERROR;
				return;
			}
			mSize = connection.getContentLength();
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(mLocalPath);
			byte[] buffer = new byte[mBufferSize];
			int read;
			// The status is tested before each read, so a cancel takes effect once the current
			// read returns.
			while (mStatus == DOWNLOADING && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				mDownloaded += read;
			}
			out.close();
			in.close();
			// With an unknown length mSize is -1, so any byte count passes and reaching the end of
			// the stream counts as complete.
			if (mStatus == DOWNLOADING && mDownloaded >= mSize) {
				mStatus = COMPLETE;
			} else {
				new File(mLocalPath).delete();
				if (mStatus == DOWNLOADING) {
					mStatus = ERROR;	// the connection closed before the declared length
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(mLocalPath).delete();
			// Set even if cancel had already run, so an exception after cancelling reports ERROR.
			mStatus = ERROR;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
