/*
 * Fetches a URL over HTTP on its own background thread, buffers the whole body in memory and, when
 * a record name is given, writes it to a file through LocalStorage. start builds the instance,
 * registers it in a static table keyed by URL and launches the thread. run then moves through
 * connect, open-stream and read stages, and skips each one once the cancelled or failed flag is
 * set. Each stage reports a named event string to the listener's onDownloadEvent, and run removes
 * the table entry when it ends.
 */
package com.sonyericsson.musicmate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader implements Runnable {
	private LocalStorage listener;
	private String url;
	private String recordName;
	private int totalSize;
	private int chunkSize = 512;
	private int downloadedBytes;
	private byte[] data;
	/**
	 * volatile because cancel runs on another thread while run polls the flag between stages and
	 * before each chunk.
	 */
	private volatile boolean cancelled;
	private boolean failed;

	/**
	 * Shared by all instances and keyed by URL, so starting a second download of the same URL
	 * replaces the first entry in the table.
	 */
	private static Hashtable activeDownloads;

	private Downloader(final String urlString, final String saveName) {
		if (activeDownloads == null) {
			activeDownloads = new Hashtable();
		}
		url = urlString;
		recordName = saveName;
		cancelled = false;
		failed = false;
	}

	/**
	 * Instantiates a new Downloader.
	 * 
	 * @param urlString
	 *            The url of the file to download
	 * @param saveName
	 *            A name to save the file as
	 * @param l
	 *            A reference to the class to notify while downloading
	 * @return A reference to the new downloader
	 */
	public static Downloader start(final String urlString, final String saveName, final LocalStorage l) {
		Log.print("DOWNLOADING: " + urlString + ", " + saveName);
		final Downloader d = new Downloader(urlString, saveName);
		d.listener = l;
		activeDownloads.put(urlString, d);
		final Thread t;
		(t = new Thread(d)).setPriority(Thread.MIN_PRIORITY + 2);
		t.start();
		return d;
	}

	public final void run() {
		HttpConnection con = null;
		InputStream input = null;
		ByteArrayOutputStream output = null;
		totalSize = downloadedBytes = 0;
		data = null;

		final LocalStorage ls = LocalStorage.getInstance();

		if (!cancelled && !failed) {
			try {
				con = openConnection(url);
				notifyListener("ConnectionEstablished");
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
				notifyListener("ConnectionError");
			}
		}

		if (!cancelled && !failed) {
			try {
				input = openStream(con);
				if (input == null) {
					throw new IOException();
				}
				// getLength returns -1 when the server sends no Content-Length, and the read loop
				// and readChunk treat a negative totalSize as an unknown size.
				totalSize = (int) con.getLength();
				notifyListener("StreamOpened");
			} catch (Exception ex) {
				ex.printStackTrace();
				failed = true;
				notifyListener("ConnectionError");
			}
		}

		if (!cancelled && !failed) {
			try {
				output = new ByteArrayOutputStream();
				final long size = ls.getFreeSize(recordName);
				Log.print("FREE: " + (size * 9 / 10) + ", TARGET:" + totalSize);
				// Requires 90% of the free space to exceed twice the expected size. With 1000
				// bytes free, 900 > 2*400 passes for 400 bytes, but 900 <= 2*450 fails for 450. An
				// unknown size of -1 gives -2 here, so the check passes.
				if (size * 9 / 10 <= totalSize << 1) {
					failed = true;
					notifyListener("FilesystemFull");
				}

				// Runs until the known size is reached or, for an unknown size, until readChunk
				// sets totalSize at end of stream. A cancel is seen only between chunks, so a
				// blocking read finishes first.
				while ((downloadedBytes < totalSize || totalSize < 0) && !failed) {
					if (cancelled || failed) {
						notifyListener("DownloadStopped");
						break;
					}

					final byte[] chunk = readChunk(input);
					downloadedBytes += chunk.length;
					output.write(chunk);
					notifyListener("DownloadUpdate");
				}

				if (!cancelled && !failed) {
					// Pins progress at exactly 1.0 for the final update, because the last chunk
					// can carry downloadedBytes past totalSize.
					downloadedBytes = totalSize;
					notifyListener("DownloadUpdate");
					data = output.toByteArray();
					// With a null recordName the bytes are kept only in data and no file is
					// written.
					if (recordName != null) {
						ls.writeFile(recordName, data, true);
					}
					Log.print(recordName);

					notifyListener("DownloadFinished");
				}
			} catch (IllegalThreadStateException illex) {
			} catch (Exception ex) {
				failed = true;
				notifyListener("DownloadError");
				ex.printStackTrace();
			}
		}

		// Each close has its own guard because con, input or output can still be null when an
		// earlier stage was skipped.
		try {
			con.close();
		} catch (Exception ex) {
			// Ignore
		}

		try {
			input.close();
		} catch (Exception ex) {
			// Ignore
		}

		try {
			output.close();
		} catch (Exception ex) {
			// Ignore
		}

		activeDownloads.remove(url);
		System.gc();
	}

	private void notifyListener(final String type) {
		listener.onDownloadEvent(this, type);
	}

	public final LocalStorage getListener() {
		return listener;
	}

	public final void cancel() {
		cancelled = true;
	}

	/**
	 * Ratio of bytes read to expected size, e.g. 256 / 1024 = 0.25. While both are 0, as before
	 * the stream opens, it yields NaN, and for an unknown size of -1 it is negative.
	 */
	public final double getProgress() {
		return (double) downloadedBytes / totalSize;
	}

	/**
	 * Tries up to five rounds to reach HTTP 200. A 301, 302 or 307 is followed through its
	 * Location header, and any other code reopens the original URL with GET. If a redirect remains
	 * after that reopen, it is followed once more, with a relative Location made absolute from the
	 * connection's protocol, host and port. Any exception closes the current connection and is
	 * rethrown.
	 */
	private HttpConnection openConnection(final String url) throws Exception {
		HttpConnection con = null;
		try {
			con = (HttpConnection) Connector.open(url);
			try {
				// POST is asked for first, and a connection that rejects it keeps its default GET.
				con.setRequestMethod(HttpConnection.POST);
			} catch (Exception e) {
				// Ignore
			}

			Thread.sleep(250);
			int attempts = 0;

			while (con.getResponseCode() != HttpConnection.HTTP_OK) {
				final int code = con.getResponseCode();
				if (code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_MOVED_TEMP
						|| code == HttpConnection.HTTP_TEMP_REDIRECT) {
					final String loc = con.getHeaderField("Location");
					con.close();
					con = (HttpConnection) Connector.open(loc);
					con.setRequestMethod("GET");
				} else {
					con.close();
					con = (HttpConnection) Connector.open(url);
					con.setRequestMethod("GET");
				}

				final String host = con.getHost();

				if (con.getResponseCode() != HttpConnection.HTTP_OK && con.getHeaderField("Location") != null
						&& host != null) {
					String location = con.getHeaderField("Location");
					if (location.indexOf("://") < 0) {
						location = con.getProtocol() + "://" + host + ":" + con.getPort() + location;
					}
					con.close();
					con = (HttpConnection) Connector.open(location);
					con.setRequestMethod("GET");
				}

				attempts++;
				if (attempts == 5) {
					throw new ConnectionNotFoundException();
				}
			}
		} catch (Exception ex) {
			try {
				con.close();
			} catch (Exception ex2) {
				// Ignore
			}
			throw ex;
		}
		return con;
	}

	/**
	 * Returns null instead of throwing when the stream cannot be opened, and run turns that null
	 * into an IOException.
	 */
	private static InputStream openStream(final HttpConnection con) {
		InputStream in = null;
		try {
			in = con.openInputStream();
		} catch (Exception ex) {
			try {
				in.close();
			} catch (Exception ex2) {
				// ignore
			}
			in = null;
		}
		return in;
	}

	/**
	 * Returns a copy trimmed to the bytes actually read, at most chunkSize (512), so
	 * downloadedBytes counts exact lengths.
	 */
	private byte[] readChunk(final InputStream input) throws IOException {
		final byte[] buffer = new byte[chunkSize];
		final int length = input.read(buffer);
		// A stream sent without Content-Length (getLength -1) is read to its end, which fixes its size.
		if (length < 0 && totalSize < 0) {
			totalSize = downloadedBytes;
			return new byte[0];
		}
		final byte[] resizedBuffer = new byte[length];
		for (int i = 0; i < length; ++i) {
			resizedBuffer[i] = buffer[i];
		}
		return resizedBuffer;
	}
}
