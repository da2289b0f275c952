/*
 * Fetches a URL over HTTP on its own low-priority thread, buffers the whole body in memory, writes
 * it to a path through the FileStore singleton, and reports each stage to a listener as a string
 * event. startDownload registers the download in a static table keyed by source URL, and the end
 * of run removes it. run goes through stages, each skipped once cancelled or failed is set:
 * connect (POST, then follow up to five non-OK replies), open the stream, check free space, read
 * 512-byte chunks, then write. Every resource is closed at the end whatever happened.
 */
package com.sonyericsson.musicmate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader implements Runnable {
	
	/**
	 * Shared by all downloads and keyed by source URL, so a second download of the same URL
	 * replaces the first entry.
	 */
	private static Hashtable activeDownloads = new Hashtable();
	private FileStore listener;
	
	
	private String url;
	private String path;
	
	private int totalLength;
	private int bytesReceived;
	private int chunkSize = 512;
	private byte[] data;
	/**
	 * Volatile so cancel() from another thread is seen by the read loop.
	 */
	private volatile boolean cancelled;
	private boolean failed;
	
	public static Downloader startDownload(String source, String dest, FileStore listener) {
		Log.log("DOWNLOADING: " + source + ", " + dest);
		
		Downloader down = new Downloader(source, dest);
		down.listener = listener;
		
		activeDownloads.put(source, down);
		
		Thread thr = new Thread(down);
		// Priority 3 is below Thread.NORM_PRIORITY (5), so other threads are favored.
		thr.setPriority(3);
		thr.start();
		
		return down;
	}
	
	
	private Downloader(String source, String dest) {
		url = source;
		path = dest;
		cancelled = false;
		failed = false;
	}
	
	public final void run() {
		
		HttpConnection httpCon = null;
		InputStream htmlInputStream = null;
		ByteArrayOutputStream baos = null;
		this.totalLength = 0;
		this.bytesReceived = 0;
		this.data = null;
		
		FileStore fs = FileStore.getInstance();
		long freeSpace = 0;
				
		if (!this.cancelled && !this.failed) {
			try {
				httpCon = openConnection(url);
				notifyListener("ConnectionEstablished");
			} catch (Exception ex) {
				failed = true;
				ex.printStackTrace();
				
				notifyListener("ConnectionError");
			}
		}

		if (!this.cancelled && !this.failed) {
			
			try {
				htmlInputStream = openStream(httpCon);
				// getLength is -1 when the server sends no length, and the read loop then reads
				// until the stream ends.
				totalLength = (int) (httpCon.getLength());

				notifyListener("StreamOpened");
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				
				notifyListener("ConnectionError");
			}
		}

		if (!this.cancelled && !this.failed) {
			try {
				baos = new ByteArrayOutputStream();
				freeSpace = fs.getFreeSpace(path);
				// Keeps a 10% margin: a reported 10,000,000 bytes becomes 9,000,000 usable.
				freeSpace = freeSpace*9/10;
				Log.log("FREE: " + freeSpace + ", TARGET:" + totalLength);
				// Needs more than twice the body size, so a 4,000,000-byte body needs over
				// 8,000,000 usable bytes. With an unknown length of -1 the bound is -2, so any
				// non-negative free space passes.
				if (freeSpace <= 2*totalLength) {
					failed = true;
					notifyListener("FilesystemFull");
				} else {
					
					while ((totalLength < 0 || bytesReceived < totalLength) && !this.failed) {
						
						if (this.cancelled || this.failed) {
							notifyListener("DownloadStopped");
							break;
						}

						byte[] chunk = readChunk(htmlInputStream);
						// readChunk returns null only at end of stream when the length is unknown.
						if (chunk == null) {
							break;
						}
						bytesReceived += chunk.length;
						baos.write(chunk);

						notifyListener("DownloadUpdate");
					}
					
					if (!this.cancelled && !this.failed) {
						// An unknown length becomes the byte count, so getProgress ends at 1.0.
						if (totalLength < 0) {
							totalLength = bytesReceived;
						}
						bytesReceived = totalLength;
						
						notifyListener("DownloadUpdate");
				
						data = baos.toByteArray();
						if (path != null) {
							fs.writeFile(path, data, true);
						}
						
						Log.log(path);
						
						notifyListener("DownloadFinished");
					}
				}
				
			} catch (Exception ex) {
				failed = true;
				notifyListener("DownloadError");
				ex.printStackTrace();
			}
		}

		// close everything
		try {
			httpCon.close();
		} catch (Exception ex) {
		}
		try {
			htmlInputStream.close();
		} catch (Exception ex) {
		}
		try {
			baos.close();
		} catch (Exception ex) {
		}

		// Removed under the original URL even when redirects were followed.
		activeDownloads.remove(url);
		System.gc();

	}

	
	private void notifyListener(String message) {
		listener.onDownloadEvent(this, message);
	}
	
	public final FileStore getListener() {
		return listener;
	}
	
	public final void cancel() {
		cancelled = true;
	}
	
	/**
	 * For example, 256 of 1024 bytes gives 0.25. Because this is double division, a totalLength of
	 * 0 gives NaN or Infinity instead of throwing, and a length of -1 gives a negative value until
	 * the end.
	 */
	public final double getProgress() {
		return (double) bytesReceived / (double) totalLength;
	}
	
	private HttpConnection openConnection(String url) throws Exception {
		HttpConnection httpCon = null;
		try {
			httpCon = (HttpConnection) Connector.open(url);
			// If POST cannot be set, the failure is ignored and the connection keeps its default
			// method.
			try { httpCon = usePost(httpCon); } catch (Exception ex) { }
			
			int tmout = 250; // ms
			Thread.sleep(tmout);

			int retries = 0;
			// Each non-OK reply is replaced by followRedirects. An OK is accepted from the first
			// connection or one of the first four followed ones; the fifth follow throws before
			// its code is checked.
			while (httpCon.getResponseCode() != HttpConnection.HTTP_OK) {
				httpCon = followRedirects(url, httpCon);
				retries++;
				if (retries == 5) {
					throw new ConnectionNotFoundException();
				}
			}
			return httpCon;
		} catch (Exception ex) {
			try {
				httpCon.close();
			} catch (Exception closeEx) { }
			throw ex;
		}
	}
	
	/**
	 * Closes the given connection and opens a GET to the Location header on 301, 302 or 307, or to
	 * the original URL otherwise. If that reply is still not OK but carries a Location, it makes
	 * one more hop, treating the Location as a path on the current host.
	 */
	private static HttpConnection followRedirects(String url, HttpConnection httpCon) throws Exception {
		int checkCode = httpCon.getResponseCode();
		
		String newLocation = null;
		if (checkCode == HttpConnection.HTTP_MOVED_PERM
			|| checkCode == HttpConnection.HTTP_MOVED_TEMP
			|| checkCode == HttpConnection.HTTP_TEMP_REDIRECT) {
			newLocation = httpCon.getHeaderField("Location");
			
			httpCon.close();
		} else {
			// not a redirect: retry the original url
			newLocation = url;
			
			httpCon.close();
		}
		
		httpCon = (HttpConnection) Connector.open(newLocation);
		try {
			httpCon.setRequestMethod(HttpConnection.GET);
			
			// a relative Location header is resolved against the current host
			String server = httpCon.getHost();
			checkCode = httpCon.getResponseCode();
			if (checkCode != HttpConnection.HTTP_OK
					&& httpCon.getHeaderField("Location") != null && server != null) {
				newLocation = "http://" + server + httpCon.getHeaderField("Location");
				
				httpCon.close();
				httpCon = (HttpConnection) Connector.open(newLocation);
				httpCon.setRequestMethod(HttpConnection.GET);
			}
		} catch (Exception ex) {
			try {
				httpCon.close();
			} catch (Exception closeEx) { }
			throw ex;
		}
		
		return httpCon;
	}

	private static HttpConnection usePost(HttpConnection httpCon) throws Exception {

		httpCon.setRequestMethod(HttpConnection.POST);
		return httpCon;
	}
	
	/**
	 * Returns null instead of throwing when the stream can't be opened; the read stage then fails
	 * and reports DownloadError.
	 */
	private static InputStream openStream(HttpConnection httpCon) {
		InputStream inputStream = null;

		try {
			inputStream = httpCon.openInputStream();

		} catch (Exception failed) {
			try {
				inputStream.close();
			} catch (Exception ex) {
			}
			try {
				inputStream = null;
			} catch (Exception ex) {
			}
		}

		return inputStream;
	}
	
	private byte[] readChunk(InputStream stream) throws Exception {
		byte[] chunk = new byte[this.chunkSize];
		int len = stream.read(chunk);
		// With a known length, a -1 read reaches new byte[-1], which throws
		// NegativeArraySizeException, and run reports that as DownloadError.
		if (len < 0 && totalLength < 0) {
			return null;
		}

		// Trims to the bytes actually read, since read may return fewer than 512.
		byte[] downloadResult = new byte[len];
		for (int i = 0; i < len; i++)
			downloadResult[i] = chunk[i];

		return downloadResult;
	}
	
}
