/*
 * Downloads a URL over HTTP on a background thread into memory, optionally writes the bytes to a
 * file through the AudioEngine singleton, and reports each stage to the listener as a string
 * event. start builds the downloader, runs it on its own thread and records it in a static table
 * keyed by URL; run removes that entry when it finishes. run walks through connect, open stream,
 * read and save stages, skipping each remaining stage once cancelled or failed is set.
 * openConnection follows redirects before returning a connection with response 200, and readChunk
 * supplies the data piece by piece.
 */
package com.sonyericsson.musicmate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class FileDownloader implements Runnable {

    private AudioEngine listener;
    private String url;
    private String filePath;
    private int totalSize;
    private int bytesDownloaded;
    private byte[] content;
    /**
     * Maximum number of bytes requested by each read in readChunk.
     */
    private int bufferSize = 512;
    /**
     * Set from other threads through cancel; run checks it between stages and on each loop pass.
     */
    private boolean cancelled;
    private boolean failed;

    /**
     * Shared by all instances and created on first construction; keyed by URL, so a second
     * download of the same URL replaces the first entry.
     */
    private static Hashtable activeDownloads;

    // ----------------- LIFECYCLE: -----------------

    public static FileDownloader start(String url, String filePath, AudioEngine listener) {
        Logger.log("DOWNLOADING: " + url + ", " + filePath );
        FileDownloader fd = new FileDownloader(url, filePath);
        fd.listener = listener;
        Thread downloadThread = new Thread(fd);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the download yields to normal threads.
        downloadThread.setPriority(3);
        downloadThread.start();
        activeDownloads.put(url, fd);
        return fd;
    }

    private FileDownloader(String s, String f) {
        if (activeDownloads == null) {
            activeDownloads = new Hashtable();
        }
        url = s;
        filePath = f;
        cancelled = false;
        failed = false;
    }

    // ----------------- PUBLIC METHODS: -----------------

    public final void run() {
        HttpConnection connection = null;
        InputStream inpStream = null;
        ByteArrayOutputStream byteArrayOutStream = null;
        this.totalSize = 0;
        this.bytesDownloaded = 0;
        this.content = null;
        // The singleton, not necessarily the listener, supplies free space and does the saving.
        AudioEngine app = AudioEngine.getInstance();

        // Establish connection:
        if(!cancelled && !failed) {
            try {
                connection = openConnection(url);
                notifyListener("ConnectionEstablished");
            }
            catch(Exception er) {
                failed = true;
                er.printStackTrace();
                notifyListener("ConnectionError");
            }
        }

        // Create input stream and read the total bytes to download:
        if(!cancelled && !failed) {
            try {
                inpStream = openStream(connection);
                // getLength returns -1 when the server sends no length; a negative totalSize makes
                // the read loop run until end of stream.
                this.totalSize = (int) connection.getLength();
                notifyListener("StreamOpened");
            }
            catch(Exception er) {
                er.printStackTrace();
                failed = true;
                notifyListener("ConnectionError");
            }
        }

        // Download all bytes to local memory buffer:
        if(!cancelled && !failed) {
            try {
                byteArrayOutStream = new ByteArrayOutputStream();

                // Check if we have enough space in the filesystem:
                long availableSpace = app.getFreeSpace(filePath);
                // Keeps a tenth in reserve: 1000 free bytes counts as 900.
                availableSpace = availableSpace * 9 / 10;
                Logger.log("FREE: " + availableSpace + ", " + "TARGET:" + this.totalSize);

                // Needs more than twice the target size: with totalSize 400 the limit is 800, so
                // 900 passes. With unknown length (-1) the limit is -2, so this almost always
                // passes.
                if(availableSpace <= (this.totalSize<<1)) {
                    this.failed = true;
                    this.notifyListener("FilesystemFull");
                }

                while ((this.totalSize < 0 || this.bytesDownloaded < this.totalSize) && !this.failed) {
                    // Cancellation is seen here once per chunk and reported as DownloadStopped
                    // instead of DownloadFinished.
                    if (this.cancelled || this.failed) {
                        this.notifyListener("DownloadStopped");
                        break;
                    }
                    byte[] newChunk = this.readChunk(inpStream);
                    if (newChunk == null) {
                        // With unknown length, end of stream is the normal exit and the bytes read
                        // become the total.
                        if (this.totalSize < 0) {
                            this.totalSize = this.bytesDownloaded;
                            break;
                        }
                        // With a known length, an early end is treated as an error by the catch
                        // below and reported as DownloadError.
                        throw new IOException("Unexpected end of stream");
                    }
                    this.bytesDownloaded += newChunk.length;
                    byteArrayOutStream.write(newChunk);
                    this.notifyListener("DownloadUpdate");
                }

                if (!this.cancelled && !this.failed) {
                    // Forces progress to exactly 1.0 for the final update.
                    this.bytesDownloaded = this.totalSize;
                    this.notifyListener("DownloadUpdate");
                    this.content = byteArrayOutStream.toByteArray();

                    // Save data to filesystem - if filename is supplied:
                    if (filePath != null) {
                        app.saveFile(
                                filePath,
                                this.content,
                                true
                        );
                    }
                    
                    Logger.log(this.filePath);
                    
                    this.notifyListener("DownloadFinished");
                }
            } catch (Exception e) {
                this.failed = true;
                this.notifyListener("DownloadError");
                e.printStackTrace();
            }
        }

        // Runs after every outcome; a close on a stream that was never opened throws and is
        // ignored.
        try { connection.close(); } catch(Exception er) {}
        try { inpStream.close(); } catch(Exception er) {}
        try { byteArrayOutStream.close(); } catch(Exception er) {}
        activeDownloads.remove(url);

        System.gc();
    }

    private void notifyListener(String message) {
        // Events go out on the download thread, in the order ConnectionEstablished, StreamOpened,
        // DownloadUpdate..., DownloadFinished, or end at one of the error or stop events.
        listener.onDownloadEvent(this, message);
    }

    public final AudioEngine getListener() {
        return listener;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final double getProgress() {
        // Before the length is known totalSize is 0, so this yields NaN or Infinity; with unknown
        // length (-1) it is negative, e.g. 512 bytes give -512.0.
        return (double) bytesDownloaded / totalSize;
    }

    // ----------------- HELPER METHODS: ------------------------

    private HttpConnection openConnection(String url) throws Exception {
        HttpConnection c = null;
        HttpConnection newC = null;
        int redirectCount = 0;
        String loc = null;

        try {
            // Try a POST request first:
            c = (HttpConnection) Connector.open(url);
            // If the method cannot be set, the request goes out with the connection's default
            // method.
            try { c.setRequestMethod(HttpConnection.POST); }
            catch(Exception er) {}
            Thread.sleep(250);
            int response = 0;

            // Each pass replaces the connection: 301, 302 and 307 follow the Location header with
            // GET, and any other non-OK code retries the original URL with GET.
            while(c.getResponseCode() != HttpConnection.HTTP_OK) {
                response = c.getResponseCode();
                if (response == HttpConnection.HTTP_MOVED_PERM
                        || response == HttpConnection.HTTP_MOVED_TEMP
                        || response == HttpConnection.HTTP_TEMP_REDIRECT) {
                    loc = c.getHeaderField("Location");
                    c.close();
                    newC = (HttpConnection) Connector.open(loc);
                    newC.setRequestMethod(HttpConnection.GET);
                } else {
                    // Retry the original URL with GET:
                    loc = url;
                    c.close();
                    newC = (HttpConnection) Connector.open(loc);
                    newC.setRequestMethod(HttpConnection.GET);
                }
                
                c = newC;
                String host = c.getHost();
                
                if(c.getResponseCode() != 200 && c.getHeaderField("Location") != null) {
                    if(host != null) {
                        String location = c.getHeaderField("Location");
                        String newUrl = location.indexOf("://") >= 0 ? location
                                : c.getProtocol() + "://" + host + ":" + c.getPort() + location;
                        c.close();
                        newC = (HttpConnection) Connector.open(newUrl);
                        newC.setRequestMethod(HttpConnection.GET);
                    }
                }
                
                c = newC;
                redirectCount++;

                // Give up after too many redirects:
                if(redirectCount == 5) {
                    throw new ConnectionNotFoundException();
                }
            }
            return c;
        } catch (Exception e) {
            try { c.close(); } catch(Exception er) {}
            throw e;
        }
    }

    private static InputStream openStream(HttpConnection conn) {
        InputStream stream = null;
        try {
            // A failure here is rethrown as an unchecked exception carrying the original message,
            // which run treats as ConnectionError.
            stream = conn.openInputStream();
        } catch (Exception e) {
            try {
                stream.close();
            } catch (Exception er) {
            }
            throw new RuntimeException(e.toString());
        }
        return stream;
    }

    private byte[] readChunk(InputStream inpStream) throws IOException {
        byte[] tempChunk = new byte[this.bufferSize];
        // read returns the count actually filled, which may be less than bufferSize, or -1 at end
        // of stream.
        int chunkSize = inpStream.read(tempChunk);
        if (chunkSize < 0) {
            return null;
        }
        byte[] resultChunk = new byte[chunkSize];
        // Copies only the bytes read, so a short final read is not padded with zeros.
        for(int i=0; i < chunkSize; resultChunk[i] = tempChunk[i++]);
        return resultChunk;
    }
}
