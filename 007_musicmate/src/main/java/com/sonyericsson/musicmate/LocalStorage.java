package com.sonyericsson.musicmate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class represents an interface to the persistence media for all files.
 */
public final class LocalStorage {

    private static LocalStorage instance;

    private static MainCanvas settings;

    private int offset;

    private int fileIndex;

    private String fileName;

    private boolean localOnly;

    private static Hashtable recordIndex = new Hashtable();

    private boolean useJarResource;

    private static ImageLoader loader;

    private static Thread worker;

    private int streamSize;

    /**
     * Constructor. Should not be called by others than "getInstance".
     */
    private LocalStorage() {
        settings = MainCanvas.getInstance();
        instance = this;
        offset = 0;
        loader = new ImageLoader(this);
    }

    /**
     * Get the unique instance of this class.
     * @return The unique instance of this class.
     */
    public static final LocalStorage getInstance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        return instance;
    }

    /**
     * Starts the worker thread if able to.
     */
    public static void startWorker() {
        // Only one worker thread runs at a time. clearWorker resets the field so that a later call
        // can start a new one.
        if (worker == null) {
            worker = new Thread(loader);
            worker.setPriority(Thread.MAX_PRIORITY);
            worker.start();
        }
    }

    /**
     * Checks if a stop has been requested by an external method.
     * @return True if a stop has been requested, false if not
     */
    public static synchronized boolean isWorkerStopped() {
        // Both stop methods lock on the class, so the flag is read and written under the same
        // lock.
        return loader.paused;
    }

    /**
     * Requests the worker thread to stop its operation.
     */
    public static synchronized void requestStop() {
        loader.paused = true;
    }

    /**
     * Awakens the worker thread from sleep
     */
    public static synchronized void awaken() {
        ImageLoader.resume(loader);
    }

    /**
     * Updates the file index of the main riff or drum file.
     * 
     * @param beatbox
     *            True for beatbox, false for guitar
     * @param newValue
     *            The new value for the index in the file
     */
    public final void updateFileIndex(boolean beatbox, int newValue) {
        String path = null;
        if (beatbox) {
            path = settings.basePath + settings.beatIndexPath;
        } else {
            path = settings.basePath + settings.guitarIndexPath;
        }

        byte[] indexText = null;
        try {
            indexText = readFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (indexText == null || indexText.length == 0) {
            Log.print("Cant get data from local index file");
            return;
        }
        String currentData = null;
        try {
            currentData = new String(indexText, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.printInt(newValue);
        String stringNewValue = newValue + "";
        // offset, set by setParams, is the position of one character in the index text. That
        // character is replaced by the decimal text of newValue: "0000" with offset 2 and newValue
        // 1 gives "0010". A value of 10 or more lengthens the text by one character per extra
        // digit. offset must be less than the text length.
        int eolPos = offset;
        String oldString = currentData;
        int bufLength = oldString.length();
        String begOfStringBuf = oldString.substring(0, eolPos);
        String endOfStringBuf = oldString.substring(eolPos + 1, bufLength);
        String buildStringBuf = begOfStringBuf + stringNewValue + endOfStringBuf;

        // The whole index file is rewritten, so overwrite must be true.
        writeFile(path, buildStringBuf.getBytes(), true);
    }

    /**
     * Writes a local file into persistence storage.
     * 
     * @param path
     *            The file url
     * @param data
     *            The data as byte array
     * @param overwrite
     *            true if a file should be overwritten
     */
    public final void writeFile(String path, byte[] data, boolean overwrite) {
        // storageOnRms selects between the record-store and file-connection paths. readFile,
        // loadImage, createPlayer, deleteFile and getFreeSize branch on the same flag.
        if (MusicMate.getInstance().storageOnRms) {
            Log.print("writeFileRMS: " + path);
            String name = getRecordStoreName(path);
            int index = -1;
            Hashtable subIndex = null;
            if (recordIndex.containsKey(name)) {
                subIndex = (Hashtable) recordIndex.get(name);
            } else {
                subIndex = new Hashtable();
                recordIndex.put(name, subIndex);
            }
            if (subIndex.containsKey(path)) {
                if (!overwrite) {
                    // With overwrite false an existing entry is kept, and nothing is written or
                    // saved.
                    return;
                }
                // The old record is deleted and the data added as a new record, which gets a new
                // id. The put below replaces the stale id in subIndex.
                getInstance().deleteFile(path);
                RecordStore rms = null;
                try {
                    Log.print("rmsFileReference: updating");
                    rms = RecordStore.openRecordStore(name, true);
                    index = rms.addRecord(data, 0, data.length);
                    rms.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeStore(rms);
                }
                if (index > -1) {
                    subIndex.put(path, Integer.valueOf(index + ""));
                }
            } else {
                RecordStore rms = null;
                try {
                    rms = RecordStore.openRecordStore(name, true);
                    index = rms.addRecord(data, 0, data.length);
                    rms.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeStore(rms);
                }
                if (index > -1) {
                    subIndex.put(path, Integer.valueOf(index + ""));
                }
            }
            // The path-to-record-id map is saved after every write so that it survives a restart.
            saveRecordIndex();
        } else {
            Log.print("writeFileFS: " + path);
            FileConnection fconn = null;
            OutputStream out = null;
            boolean done = false;
            try {
                fconn = (FileConnection) Connector.open(path);
                if (fconn.exists()) {
                    if (overwrite) {
                        // The old file is removed first because create fails on an existing file.
                        fconn.delete();
                    } else {
                        // An existing file with overwrite false is left untouched.
                        done = true;
                    }
                }
                if (!done) {
                    fconn.create();
                    out = fconn.openOutputStream();
                    out.write(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fconn != null) {
                    try {
                        fconn.close();
                    } catch (Exception e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
            System.gc();
        }
    }

    /**
     * Reads one file from the jar resources and saves it to the persistence
     * media.
     * 
     * @param fromFile
     *            The file url in the jar resources
     * @param toFile
     *            The file url to write to
     */
    public final void copyResource(String fromFile, String toFile) {
        try {
            byte[] resource = readResource(fromFile);
            // overwrite is false, so an existing copy is kept.
            writeFile(toFile, resource, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the record index into the global record store.
     */
    private static void saveRecordIndex() {
        String name = "se_musicmate_global";
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore(name, true);
            String index = recordIndex.toString();
            // Record 1 must already exist. loadRecordIndex creates it when the store is empty, so
            // it has to run before the first save.
            rms.setRecord(1, index.getBytes(), 0, index.getBytes().length);
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            closeStore(rms);
        }
    }

    /**
     * Closes a record store, ignoring any error.
     */
    private static void closeStore(RecordStore rms) {
        if (rms != null) {
            try {
                rms.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the record index from the global record store, creating an empty
     * one if none is stored yet.
     */
    public static void loadRecordIndex() {
        String name = "se_musicmate_global";
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore(name, true);
            if (rms.getNumRecords() > 0) {
                byte[] rawLoad = rms.getRecord(1);
                String index = new String(rawLoad, "utf-8");
                // The map is stored as the text of Hashtable.toString and rebuilt by
                // TextUtil.parseMap.
                recordIndex = TextUtil.parseMap(index);
            } else {
                recordIndex = new Hashtable();
                String index = recordIndex.toString();
                // In a new store the first added record gets id 1, which saveRecordIndex then
                // overwrites. Files mapped to the global store therefore get ids from 2 on.
                rms.addRecord(index.getBytes(), 0, index.getBytes().length);
            }
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a guitar sample package (module_guitar/audio/n.bin) from the persistence media. The
     * bytes are read through readFile and not kept.
     * 
     * @param path
     *            The file url to read from
     */
    public final void loadSample(String path) {
        readFile(path);
    }

    /**
     * Load the supplied file from the persistence media.
     * 
     * @param file
     *            The file url to read from
     * @return Image object for the loaded image file, null if none
     */
    public final Image loadImage(String file) {
        if (MusicMate.getInstance().storageOnRms) {
            return loadImageRecord(file);
        }
        return loadImageFile(file);
    }

    /**
     * Load an image file from the filesystem.
     * 
     * @param path
     *            The file url to read from
     * @return The loaded image
     */
    private static Image loadImageFile(String path) {
        if (path == null) {
            return null;
        }

        Image image = null;
        FileConnection fconn = null;
        InputStream in = null;

        try {
            fconn = (FileConnection) Connector.open(path);
            if (fconn.exists()) {
                in = fconn.openInputStream();
                image = Image.createImage(in);
            } else {
                Log.print("Warning: " + path + " did not exist and was ignored.");
            }
        } catch (Exception e) {
            Log.print("Exception: Could not create image object for " + path);
            e.printStackTrace();
        } finally {
            if (fconn != null) {
                try {
                    fconn.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        System.gc();
        return image;
    }

    /**
     * Loads an image from the jar resources or from its record store.
     * 
     * @param file
     *            The file url to read from
     * @return The loaded image, null if none
     */
    private Image loadImageRecord(String file) {
        Image image = null;
        String name = getRecordStoreName(file);
        if (useJarResource) {
            image = createImageFromResource(toResourcePath(file));
        } else {
            Hashtable subIndex = (Hashtable) recordIndex.get(name);
            if (subIndex != null && subIndex.containsKey(file)) {
                RecordStore rms = null;
                int index = 0;
                try {
                    // An index entry may be an Integer or its text form. When the cast fails, the
                    // value is parsed instead.
                    index = (Integer) subIndex.get(file);
                } catch (Exception e) {
                    index = Integer.parseInt((String) subIndex.get(file));
                }
                try {
                    rms = RecordStore.openRecordStore(name, true);
                    byte[] loaded = rms.getRecord(index);
                    rms.closeRecordStore();
                    image = Image.createImage(loaded, 0, loaded.length);
                } catch (Exception e) {
                }
            }
        }
        return image;
    }

    /**
     * Maps a file url to the record store that holds it and, as a side effect, sets useJarResource.
     * True means the file is read from the jar resources, false means from the record store.
     * Callers must read useJarResource right after this call, before anything else runs it again.
     */
    private String getRecordStoreName(String file) {
        String title = "se_musicmate_global";
        // Jar resources are the default; only the branches below switch a file to the record
        // store.
        useJarResource = true;
        // The first matching module name decides the store title, so the order of these tests
        // matters.
        if (file.indexOf("module_guitar") > -1) {
            title = "se_musicmate_guitar";
            if (file.indexOf("audio") > 0) {
                if (file.indexOf("audio/0") > 0) {
                    title = "se_musicmate_guitar_acoustic";
                } else if (file.indexOf("audio/1") > 0) {
                    title = "se_musicmate_guitar_classic";
                } else if (file.indexOf("audio/2") > 0) {
                    title = "se_musicmate_guitar_distorted";
                }
                // The remainder starts one character after the start of "audio". For
                // ".../module_guitar/audio/1/riff.wav" it is "udio/1/riff.wav", which has no "0",
                // so that file goes to the record store. Any "0" anywhere in the remainder keeps
                // the file in the jar, e.g. "audio/1/10.wav".
                String temp = file.substring(file.indexOf("audio") + 1, file.length());
                if (temp.indexOf("0") < 0) {
                    useJarResource = false;
                }
            } else if (file.indexOf("guitars.txt") > 0) {
                // The guitar list file is read from the record store; other non-audio guitar files
                // stay in the jar.
                useJarResource = false;
            }
        } else if (file.indexOf("module_beatbox") > -1) {
            title = "se_musicmate_beatbox";
            if (file.indexOf("audio") > 0) {
                String temp = file.substring(file.indexOf("audio") + 1, file.length());
                // Keeps only the last path segment, so ".../audio/classic/1.mid" becomes "1.mid".
                while (temp.indexOf("/") > -1) {
                    temp = temp.substring(temp.indexOf("/") + 1, temp.length());
                }
                // Beatbox audio whose name starts with 1.mid, 2.mid, classic or modern stays in
                // the jar. Every other beatbox audio file comes from the record store.
                if (!(temp.startsWith("1.mid") || temp.startsWith("2.mid"))) {
                    if (!(temp.startsWith("classic") || temp.startsWith("modern"))) {
                        useJarResource = false;
                    }
                }
            } else if (file.indexOf("data") > 0) {
                // Beatbox data files are always read from the record store.
                useJarResource = false;
            }
        } else if (file.indexOf("module_beatbox/metronome") > -1) {
            title = "se_musicmate_metronome";
        } else if (file.indexOf("module_piano") > -1) {
            title = "se_musicmate_piano";
        }

        return title;
    }

    /**
     * Converts a file url into a jar resource path.
     * 
     * @param file
     *            The file url
     * @return The resource path, empty if it could not be built
     */
    private static String toResourcePath(String file) {
        String path = "";
        try {
            path = file.substring(file.indexOf("musicmate5"), file.length());
            path = "/" + path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Creates an image from a jar resource.
     * 
     * @param file
     *            The resource path
     * @return The image, null if it could not be created
     */
    private Image createImageFromResource(String file) {
        Image image = null;
        try {
            byte[] bytes = readResource(file);
            // Relies on readResource having just set streamSize for this same resource. Any other
            // read in between would give the wrong length.
            image = Image.createImage(bytes, 0, streamSize);
        } catch (Exception e) {

        }
        System.gc();
        return image;
    }

    /**
     * Returns the file contents as byte array, supplied in the specfied path.
     * 
     * @param identifier
     *            The path to the file to read
     * @return byte array, empty if not found
     */
    public final byte[] readFile(String identifier) {
        if (MusicMate.getInstance().storageOnRms) {
            return readRecord(identifier);
        }

        return readFileSystem(identifier);
    }

    /**
     * Read a file from the filesystem.
     * 
     * @param path
     *            The file url to read from.
     * @return The read data as byte array.
     */
    private static byte[] readFileSystem(String path) {
        byte[] bval = new byte[0];
        FileConnection fc = null;
        InputStream in = null;

        try {
            fc = (FileConnection) Connector.open(path);
            if (fc.exists()) {
                int size = (int) fc.fileSize();
                byte[] data = new byte[size];
                in = fc.openInputStream();
                int read = 0;
                while (read < size) {
                    int n = in.read(data, read, size - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return data;
            }
            // Thrown only to reach the logging in the catch. A missing or unreadable file returns
            // an empty array, never null.
            throw new Exception("getFileData(" + path + ") failed");
        } catch (Exception e) {
            Log.print(e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.gc();
        }
        return bval;
    }

    /**
     * Reads a file from the jar resources or from its record store.
     * 
     * @param identifier
     *            The file url to read from
     * @return bytes of the file
     */
    private byte[] readRecord(String identifier) {
        byte[] bytes = new byte[0];
        String title = getRecordStoreName(identifier);
        if (useJarResource) {
            bytes = readResource(toResourcePath(identifier));
        } else {
            if (recordIndex.containsKey(title)) {
                Hashtable subIndex = (Hashtable) recordIndex.get(title);
                if (subIndex.containsKey(identifier)) {
                    RecordStore rms = null;
                    try {
                        rms = RecordStore.openRecordStore(title, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int index = 0;
                    try {
                        index = (Integer) subIndex.get(identifier);
                    } catch (Exception e) {

                        index = Integer.parseInt((String) subIndex.get(identifier));
                    }
                    try {
                        bytes = rms.getRecord(index);
                        rms.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Reads a jar resource and remembers its size.
     * 
     * @param file
     *            The resource path
     * @return byte array, empty if the resource is missing, null if it could not be read
     */
    private byte[] readResource(String file) {
        byte[] bytes = null;
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(file);
            // A missing resource gives an empty array, as a missing file does in file mode.
            if (is == null) {
                return new byte[0];
            }
            // available() is taken as the whole resource size and read in a single call;
            // streamSize is kept for createImageFromResource.
            streamSize = is.available();
            bytes = new byte[streamSize];
            is.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }

    /**
     * Opens an audio player object for the supplied file.
     * 
     * @param path
     *            The file url to read from
     * @param type
     *            The audio mime information
     * @return Player object, null if not succeeding
     */
    public final Player createPlayer(String path, String type) {
        if (MusicMate.getInstance().storageOnRms) {
            Log.print("createLocalPlayerRMS: " + path + " type: " + type);
            return createRecordPlayer(path, type);
        } else {
            return createFilePlayer(path, type);
        }
    }

    /**
     * Open an audio player object for the supplied file.
     * 
     * @param path
     *            The file url to read from
     * @param type
     *            The mime information for the audio media
     * @return Player object, null if not succeeding
     */
    private static Player createFilePlayer(String path, String type) {
        Player player = null;
        FileConnection fconn = null;
        InputStream in = null;

        try {
            fconn = (FileConnection) Connector.open(path);
            if (fconn.exists()) {
                in = fconn.openInputStream();
                player = Manager.createPlayer(in, type);
                player.realize();
            } else {
                Log.print("Warning: " + path + " did not exist and was ignored.");
            }
        } catch (Exception e) {
            player = null;
            Log.print("Exception: Could not create player object for " + path);
            e.printStackTrace();
        } finally {
            if (fconn != null) {
                try {
                    fconn.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        System.gc();
        return player;
    }

    /**
     * Opens an audio player from the jar resources, falling back to the
     * record store.
     * 
     * @param path
     *            The file url to read from
     * @param type
     *            The audio mime information
     * @return Player
     */
    private Player createRecordPlayer(String path, String type) {
        Player player = null;
        String title = getRecordStoreName(path);
        Log.print(title);
        // The jar resource is tried first, whatever useJarResource says. The record store is used
        // only when no player could be made from the jar.
        player = createResourcePlayer(toResourcePath(path), type);
        if (player == null) {
            Hashtable subIndex = (Hashtable) recordIndex.get(title);
            if (subIndex != null && subIndex.containsKey(path)) {
                int index = 0;
                try {
                    index = (Integer) subIndex.get(path);
                } catch (Exception e) {
                    index = Integer.parseInt((String) subIndex.get(path));
                }
                if (index > -1) {
                    RecordStore rms = null;
                    try {
                        rms = RecordStore.openRecordStore(title, true);
                        InputStream inputStream = new ByteArrayInputStream(rms.getRecord(index));
                        player = Manager.createPlayer(inputStream, type);
                        player.realize();
                        rms.closeRecordStore();

                    } catch (Exception e) {
                        e.printStackTrace();
                        closeStore(rms);
                    }
                }
            }
        }
        return player;
    }

    /**
     * Opens an audio player for a jar resource.
     * 
     * @param resource
     *            The resource path
     * @param type
     *            The audio mime information
     * @return Player, null if the resource is missing
     */
    private Player createResourcePlayer(String resource, String type) {
        Player player = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(resource);
            // A null return here is the signal for createRecordPlayer to fall back to the record
            // store.
            if (in == null) {
                return null;
            }

            player = Manager.createPlayer(in, type);
            // The stream is closed only after realize has completed.
            player.realize();

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
                in = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return player;
    }

    /**
     * Delete a file supplied by a local url.
     * 
     * @param path
     *            The url to the file to delete
     */
    public final void deleteFile(String path) {
        if (MusicMate.getInstance().storageOnRms) {
            String name = getRecordStoreName(path);
            // A path with a dot names one file, and only its record is removed; its entry in
            // subIndex is left for the caller to replace or drop. A path without a dot names a
            // whole module, whose store and index entry are both removed.
            if (path.indexOf(".") > -1) {
                Hashtable subIndex = (Hashtable) recordIndex.get(name);
                int index = -1;
                try {
                    // If subIndex or the entry is missing, both conversions fail and index stays
                    // -1, so no record is deleted.
                    index = (Integer) subIndex.get(path);
                } catch (Exception e) {
                    try {
                        index = Integer.parseInt((String) subIndex.get(path));
                    } catch (Exception f) {
                    }
                }
                RecordStore rms = null;
                if (index > -1) {
                    try {
                        rms = RecordStore.openRecordStore(name, true);
                        rms.deleteRecord(index);
                        rms.closeRecordStore();
                    } catch (Exception e) {
                        closeStore(rms);
                    }
                }
            } else {
                Hashtable subIndex = (Hashtable) recordIndex.get(name);
                RecordStore record = null;
                try {
                    // Each openRecordStore raises the store's open count, and deleteRecordStore
                    // fails while the store is still open. So the store is closed until
                    // RecordStoreNotOpenException shows the count has reached zero; that exception
                    // is the normal way out of the loop.
                    record = RecordStore.openRecordStore(name, true);
                    // close until the store reports it is no longer open
                    while (record != null) {
                        record.closeRecordStore();
                    }
                } catch (RecordStoreNotOpenException e) {
                    System.out.println("Forced record store shutdown");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    RecordStore.deleteRecordStore(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    subIndex.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Drops the module from the index; saveRecordIndex below stores the change.
                    recordIndex.remove(name);
                } catch (Exception e) {

                }
            }
            saveRecordIndex();
        } else {
            deleteFileRecursive(path);
        }
    }

    /**
     * Removes a file supplied by an url, and also recursively removes any
     * subdirectories beneath the supplied file.
     * 
     * @param path
     *            File url to remove
     */
    private void deleteFileRecursive(String path) {
        FileConnection fconn = null;
        try {
            fconn = (FileConnection) Connector.open(path);
            if (fconn.exists()) {
                if (fconn.isDirectory()) {
                    Enumeration contents = fconn.list();
                    // Children are deleted first because FileConnection.delete fails on a
                    // non-empty directory. list() returns directory names ending in "/", so path
                    // must end in "/" for path + sub to form a valid url.
                    while (contents.hasMoreElements()) {
                        String sub = (String) contents.nextElement();
                        deleteFileRecursive(path + sub);
                    }
                }
                if (fconn == null) {
                    if (path.charAt(path.length() - 1) == '/') {
                        path = path.substring(0, path.length() - 1);
                    }
                    fconn = (FileConnection) Connector.open(path);
                }
                Log.print("Deleting " + path);
                fconn.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fconn != null) {
                try {
                    fconn.close();
                } catch (Exception e) {
                }
            }
        }
        System.gc();
    }

    /**
     * Returns the amount of free space available in the local media.
     * 
     * @param url
     *            The url to one of the local medias
     * @return Long value for how many bytes free
     */
    public final long getFreeSize(String url) {
        if (MusicMate.getInstance().storageOnRms) {
            return getRecordFreeSpace(url);
        }
        return getFileFreeSpace(url);
    }

    /**
     * Returns the free space of the filesystem holding the supplied url.
     * 
     * @param path
     *            The file url
     * @return freespace
     */
    private static long getFileFreeSpace(String path) {
        FileConnection fc = null;
        long availableSize = 0;
        boolean delflag = false;
        try {
            fc = (FileConnection) Connector.open(path);
            // A missing file is created only for the query and deleted right after, so none is
            // left behind. Any failure returns 0.
            if (!fc.exists()) {
                fc.create();
                delflag = true;
            }
            availableSize = fc.availableSize();
            if (delflag) {
                fc.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
        }
        return availableSize;
    }

    /**
     * Returns the free space of the record store used for the supplied url.
     * 
     * @param name
     *            The file url
     * @return freespace
     */
    private long getRecordFreeSpace(String name) {
        long availableSize = 0;
        RecordStore rms = null;
        String title = getRecordStoreName(name);
        try {
            rms = RecordStore.openRecordStore(title, true);
            // Opening with create set makes the store for this url if it does not exist yet. Any
            // failure returns 0.
            availableSize = rms.getSizeAvailable();
            rms.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSize;
    }

    /**
     * Notification from the Downloader, about its state and current actions.
     * 
     * @param source
     *            The Downloader firing the event
     * @param event
     *            The string event
     */
    public final void onDownloadEvent(Downloader source, String event) {
        if (event.equals("DownloadFinished")) {
            Log.print("DOWNLOAD FINISHED!");
            // The listener is notified before the index update or unpack starts.
            settings.onDownloadEvent(this, source, event, localOnly, fileIndex, fileName);

            // A localOnly download needs no unpacking and marks the beat index at once.
            // Otherwise the archive named fileName is unpacked into module_guitar/audio, and
            // completion arrives through onUnpackEvent.
            if (localOnly) {
                updateFileIndex(true, 1);
            } else {
                String unpackDir = settings.basePath + "module_guitar/audio/";
                Unpacker.unpack(unpackDir + fileName, unpackDir, false, source.getListener());
            }
        } else if (event.equals("DownloadUpdate") || event.equals("DownloadStopped") || event.equals("ConnectionError")
                || event.equals("DownloadError") || event.equals("FilesystemFull")) {
            // Any other event name is ignored.
            settings.onDownloadEvent(this, source, event, localOnly, fileIndex, fileName);
        }
    }

    /**
     * Notification event from the Unpacker, about its states and current
     * actions.
     * 
     * @param source
     *            The Unpacker firing the event
     * @param event
     *            The string event
     */
    public final void onUnpackEvent(Unpacker source, String event) {
        if (event.equals("UnpackFinished")) {
            // On completion the guitar index file is updated before settings is notified. Every
            // event, not only completion, is forwarded.
            updateFileIndex(false, 1);
        }
        settings.onUnpackEvent(this, source, event, fileIndex, fileName);
    }

    /**
     * Sets up the currently used parameters in the class.
     * 
     * @param localOnly
     *            True if files only should be loaded from local media
     * @param offset
     *            The offset into the main riff file
     * @param fileIndex
     *            The file index for the guitar riff
     * @param fileName
     *            The audio file name to extract
     */
    public final void setParams(boolean localOnly, int offset, int fileIndex, String fileName) {
        this.localOnly = localOnly;
        this.offset = offset;
        this.fileIndex = fileIndex;
        this.fileName = fileName;
    }

    /**
     * Creates the motion icon
     * 
     * @param iconPath
     *            - icon path
     * @return motion Icon.
     */
    public final Sprite createMotionIcon(String iconPath) {
        // Frame width and height come from Layout.widths[0] and [1]. Sprite throws
        // IllegalArgumentException if the image size is not a multiple of them.
        Sprite motionIcon = new Sprite(
                loadImage(settings.basePath + "module_motionsensor/images/icons/" + iconPath),
                Layout.widths[0], Layout.widths[1]);

        return motionIcon;
    }

    /**
     * Getter for the main canvas reference
     * 
     * @return Main canvas reference
     */
    static MainCanvas getSettings() {
        return settings;
    }

    /**
     * Clears the reference for the worker thread to allow recreation of another
     * worker thread
     * 
     * @param worker
     *            - the worker thread reference
     * @return null
     */
    static Thread clearWorker(Thread worker) {
        // Only the static field matters. The return value is always null, and assigning the
        // parameter has no effect outside.
        LocalStorage.worker = null;
        return worker = null;
    }

}
