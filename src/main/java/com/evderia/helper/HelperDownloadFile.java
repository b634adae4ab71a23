/*
 * Swaps two of UtilHttpDownload's status codes so that ERROR (4) reads as 3 and CANCELLED (3)
 * reads as 4, while DOWNLOADING, PAUSED and COMPLETE pass through unchanged.
 */
package com.evderia.helper;

import com.evderia.util.UtilHttpDownload;

import java.net.URL;

/**
 * UtilHttpDownload with the status codes HelperTaskDownImgAndDisplay reads: 0 downloading,
 * 2 finished, 3 failed, 4 stopped.
 */
public class HelperDownloadFile extends UtilHttpDownload {

	public HelperDownloadFile(URL url, String localPath) {
		super(url, localPath);
	}

	@Override
	public int getStatus() {
		int status = super.getStatus();
		if (status == ERROR) {
			return 3;
		}
		if (status == CANCELLED) {
			return 4;
		}
		return status;
	}
}
