package com.ralriren.game;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

/**
 * Fire-and-forget requests, used to send error reports: the report travels
 * in the query string of the requested address.
 */
public class Download {

	private static final Logger logger = Logger.getLogger(Download.class.getName());

	/** Milliseconds to wait for the connection and for the answer */
	private static final int TIMEOUT = 20000;

	private Download() {
	}

	/**
	 * Requests fileAndQuery from host on a background thread and discards the
	 * answer.
	 * 
	 * @throws MalformedURLException
	 *             if the two do not make an address
	 */
	public static void startDownload(URL host, String fileAndQuery) throws MalformedURLException {
		final URL url = new URL(host, fileAndQuery);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				download(url);
			}
		}, "Download");
		thread.setDaemon(true);
		thread.start();
	}

	private static void download(URL url) {
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				while (in.read(buffer) >= 0) {
					// the answer is not needed
				}
			} finally {
				in.close();
			}
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				logger.info("Sent request to " + url.getHost() + ", answer " + code);
				((HttpURLConnection) connection).disconnect();
			}
		} catch (Exception e) {
			logger.warning("Could not send request to " + url.getHost() + ": " + e);
		}
	}
}
