/*
 * Extracts the files packed in one container file, on a background thread started by unpack. run
 * reads the text header, which must contain a known signature and ends at a binary-data marker,
 * and parses each entry's id and byte size. It then copies those sizes in order out of the bytes
 * after the header into outputDir/id, either on the file system or through LocalStorage. The
 * listener gets UnpackUpdate as files are written, UnpackFinished after the copy loop, and
 * UnpackFinishedDelete when run ends. The static state turns away calls made while a run is
 * active.
 */
package com.sonyericsson.musicmate;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Internally used utility class for unpacking proprietary binary
 * files.
 */
public final class Unpacker implements Runnable {
    /**
     * 2 means a run is active and unpack ignores new calls. run sets 3 when it ends, and any value
     * other than 2 lets the next call start.
     */
    private static int state = 1;
    private LocalStorage listener;
    private static final String[] signatures = {
        "PhotoMate binary package",
        "Vitamin binary package"
    };
    /**
     * Parallel arrays indexed by header entry, holding the byte count and target name of each
     * packed file.
     */
    private int[] fileSizes;
    private String[] fileIds;
    private String[] fileNames;
    private String content;
    private int filesDone;
    /**
     * A double so getProgress divides without integer truncation: 3 of 4 files gives 0.75. Before
     * the copy sets it, 0/0.0 yields NaN.
     */
    private double fileCount;
    private boolean deleteSource;
    private String sourcePath;
    private String outputDir;
    private int mode;

    public static final void unpack(
                String source,
                String outputDir,
                boolean deleteSource,
                LocalStorage listener)
    {
        if (Unpacker.state != 2) {

            Unpacker.state = 2;

            // Mode 1 selects the unpack path in run and makes the constructor derive outputDir.
            Unpacker unpacker = new Unpacker(source, outputDir, 1, deleteSource);

            unpacker.listener = listener;

            Thread thread = new Thread(unpacker);

            thread.start();
        } else {
            System.out.println("Unpacker occupied. Ignoring call.");
        }
    }

    public final void run()
    {
        Log.print("Unpacker - run()");
        String buf = null;

        // if this file is to be unpacked.
        if (mode == 1) {

            if (MusicMate.getInstance().storageOnRms) {
                buf = readHeaderBuffered(sourcePath);
            } else {
                buf = readHeader(sourcePath);
            }

            this.content = buf;
            // An empty header comes from an unreadable file or one without a known signature, and
            // then nothing is written.
            if (content.length() != 0) {
                try {
                    // Everything before the file-information marker is dropped. Splitting on
                    // "Filename: " leaves a leading piece before the first entry, which the copy
                    // into names skips.
                    String sub = this.content.substring(
                                this.content
                                    .indexOf("<-File information follows-> | "),
                                this.content.length());

                    String[] files = TextUtil.split(sub, "Filename: ");
                    String[] names = new String[files.length-1];
                    for (int i = 1; i < files.length; i += 1) {
                        names[i-1] = files[i];
                    }
                    this.fileNames = names;
                    String[] iniIds = new String[this.fileNames.length];
                    for (int i = 0; i < this.fileNames.length; i += 1) {
                        String[] info = TextUtil.split(this.fileNames[i], ",");
                        // An entry reading "song.mid, Size: 2048 | ..." gives the id "song.mid",
                        // the text before the first comma. Its size is the number between "Size: "
                        // and " |", here 2048.
                        iniIds[i] = info[0].trim();
                    }
                    this.fileIds = iniIds;
                    int[] iniSize = new int[this.fileNames.length];
                    for (int i = 0; i < this.fileNames.length; i += 1) {
                        String[] info = TextUtil.split(this.fileNames[i], ",");
                        String size = info[1].trim();
                        int subStart = size.indexOf("Size: ");
                        size = size.substring(subStart + "Size: ".length());
                        int end = size.indexOf(" |");
                        size = size.substring(0, end);
                        size = size.trim();
                        iniSize[i] = Integer.parseInt(size);
                    }
                    this.fileSizes = iniSize;

                    // -------------- Unpack files from the source container
                    int start = this.content.length();

                    this.filesDone = 0;

                    if (MusicMate.getInstance().storageOnRms) {
                        writeFilesToStore(this.sourcePath, start, this.fileSizes, this.fileIds);
                    } else {
                        writeFiles(this.sourcePath, start, this.fileSizes, this.fileIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing or copying failure keeps the source package on disk.
                    this.deleteSource = false;
                }
            }
        } else if (mode == 4) {
            buf = null;
        }

        // Clean the source package.
        if (deleteSource) {
            LocalStorage storage = LocalStorage.getInstance();
            storage.deleteFile(sourcePath);
        }

        // Sent after the optional delete, whether or not unpacking succeeded.
        listener.onUnpackEvent(this, "UnpackFinishedDelete");

        Log.print("Unpacker done");

        this.mode = 0;
        // Releasing the busy flag last lets a new unpack start only after this run has notified
        // its listener.
        Unpacker.state = 3;
        System.gc();
    }

    private Unpacker(String sourcePath, String outputRoot, int mode, boolean deleteSource)
    {
        this.sourcePath = sourcePath;
        this.deleteSource = deleteSource;
        this.mode = mode;

        if (this.mode == 1) {
            // outputDir is outputRoot plus the source name cut at its first dot, with no separator
            // added: source ".../pack.v2.bin" with root "out/" gives "out/pack".
            String fn = sourcePath.substring(sourcePath.lastIndexOf('/')+1, sourcePath.length());
            if (fn.indexOf(".") != -1) {
                fn = fn.substring(0, fn.indexOf("."));
            }

            this.outputDir = outputRoot + fn;
        }
    }

    private static String readHeader(String pathToSource)
    {
        String content = "";
        {
            String buf = null;
            InputStream is = null;
            FileConnection fc = null;

            try {
                fc = (FileConnection) Connector.open(pathToSource);
                is = fc.openInputStream();
                fc.close();
                fc = null;

                byte byteArray[] = new byte[1024];
                int read = is.read(byteArray);
                // The signature is looked for only in the first 1024 bytes, and Math.max turns a
                // -1 end-of-stream count into an empty string.
                buf = new String(byteArray, 0, Math.max(read, 0));

                boolean isKnownType = false;
                for (int i = 0; i < Unpacker.signatures.length; i++) {
                    if (buf.indexOf(Unpacker.signatures[i]) != -1) {
                        isKnownType = true;
                        break;
                    }
                }

                if (isKnownType) {
                    content = content + buf;

                    // The header is cut just after the "<-Binary data follows-> | " marker, so its
                    // length ends where the packed bytes begin. If the marker is not in the first
                    // chunk, further 1024-byte chunks are appended until it appears or the stream
                    // ends.
                    if (content.indexOf("<-Binary data follows-> | ") != -1) {
                        content = content.substring(
                                    0,
                                    content
                                        .indexOf("<-Binary data follows-> | ") +
                                            "<-Binary data follows-> | ".length());
                    } else {
                        while (read != -1) {
                            read = is.read(byteArray);
                            if (read == -1) {
                                break;
                            }
                            buf = new String(byteArray, 0, read);
                            content += buf;

                            if (content.indexOf("<-Binary data follows-> | ") != -1) {
                                content = content.substring(
                                            0,
                                            content
                                                .indexOf("<-Binary data follows-> | ") +
                                                    "<-Binary data follows-> | ".length());
                                break;
                            }
                        }
                    }
                }

                is.close();

            } catch (Exception e) {
                e.printStackTrace();
                try { if (is != null) is.close(); } catch (Exception e2) {}
                try { if (fc != null) fc.close(); } catch (Exception e2) {}
            }
        }

        return content;
    }

    private static String readHeaderBuffered(String pathToSource)
    {
        String content = "";
        {
            String buf = null;
            LocalStorage storage = LocalStorage.getInstance();
            int readP = 0;
            int amount = 1024;
            byte buffer[] = new byte[0];

            try {
                // Reads the whole stored file into memory. On failure the buffer stays empty and
                // an empty header is returned.
                buffer = storage.readFile(pathToSource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte byteArray[] = new byte[1024];

            try {
                // A stored file shorter than 1024 bytes is read whole.
                for (int i = 0; i < byteArray.length && readP < buffer.length; readP += 1, i += 1) {
                    byteArray[i] = buffer[readP];
                }
                buf = new String(byteArray, 0, readP);

                boolean isKnownType = false;

                for (int i = 0; i < Unpacker.signatures.length; i += 1) {
                    if (buf.indexOf(Unpacker.signatures[i]) != -1) {
                        isKnownType = true;
                        break;
                    }
                }

                if (isKnownType) {
                    content = content + buf;

                    boolean found = false;
                    if (content.indexOf("<-Binary data follows-> | ") != -1) {
                        content = content.substring(
                                    0,
                                    content
                                        .indexOf("<-Binary data follows-> | ") +
                                            "<-Binary data follows-> | ".length());
                        found = true;
                    }

                    if (!found) {
                        while (readP < buffer.length && !found) {

                            // Full 1024-byte chunks are appended while enough bytes remain. A
                            // shorter remainder first shrinks amount, and the next pass copies it.
                            if (buffer.length-readP >= amount) {
                                for (int i = 0; i < amount; i++) {
                                    byteArray[i] = buffer[readP+i];
                                }

                                readP += amount;
                                buf = new String(byteArray);
                                content += buf;
                                buf = new String(buffer);

                                if (content.indexOf("<-Binary data follows-> | ") != -1) {
                                    // The cut is taken from a decoding of the whole stored file,
                                    // at the marker position found in the accumulated text, so the
                                    // result still ends right after the marker.
                                    content = buf.substring(
                                                0,
                                                content.indexOf("<-Binary data follows-> | ") +
                                                        "<-Binary data follows-> | ".length());
                                    found = true;
                                }

                            } else {
                                amount = buffer.length-readP;
                            }
                        }
                    }
                }

                System.gc();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Both write methods load the full source through LocalStorage, so readP indexes the whole
     * package and starts right after the header.
     */
    private void writeFiles(String sourcePath, int startPos, int[] numbers, String[] fileIds)
    {
        // Read file
        int readP = startPos;

        LocalStorage storage = LocalStorage.getInstance();
        byte bytestream[] = new byte[0];
        try {
            bytestream = storage.readFile(sourcePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FileConnection fc = null;
        OutputStream os = null;
        try {

            fc = (FileConnection) Connector.open(this.outputDir);

            // An existing plain file at the output path is replaced by a directory.
            if (!fc.exists()) {
                fc.mkdir();
            } else {
                if (!fc.isDirectory()) {
                    fc.delete();
                    fc.mkdir();
                }
            }

            fc.close();

            this.fileCount = fileIds.length;

            for (int i = 0; i < fileIds.length; i += 1) {
                String name = this.outputDir+"/"+fileIds[i];
                byte byteArray[] = new byte[numbers[i]];

                // Bytes are copied before the name check, so a skipped entry still advances readP
                // and later entries stay aligned.
                for (int i2 = 0; i2 < numbers[i]; i2++) {
                    byteArray[i2] = bytestream[readP];
                    readP += 1;
                }

                // Entries whose id contains a ".." segment are not written, so an id of "a/../b"
                // is skipped.
                if (!isEntryName(fileIds[i])) {
                    continue;
                }

                fc = (FileConnection) Connector.open(name);

                // An existing file of the same name is replaced.
                if (fc.exists()) {
                    fc.delete();
                }

                fc.create();
                os = fc.openOutputStream();
                fc.close();
                os.write(byteArray);
                os.close();

                this.filesDone += 1;

                listener.onUnpackEvent(this, "UnpackUpdate");
            }

            listener.onUnpackEvent(this, "UnpackFinished");

        } catch (Exception e) {
            e.printStackTrace();
            // Clearing deleteSource keeps the source when any step here fails, including a short
            // or unreadable source that runs readP past the array.
            this.deleteSource = false;
            try { if (os != null) os.close(); } catch (Exception e2) {}
            try { if (fc != null) fc.close(); } catch (Exception e2) {}
        }

        System.gc();
    }

    /**
     * Unlike writeFiles, this has no catch of its own: an exception reaches run, which also clears
     * deleteSource.
     */
    private void writeFilesToStore(String sourcePath, int startPos, int[] numbers, String[] fileIds)
    {
        // Read file
        int readP = startPos;

        LocalStorage storage = LocalStorage.getInstance();
        byte bytestream[] = new byte[0];
        try {
            bytestream = storage.readFile(sourcePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.fileCount = fileIds.length;

        for (int i = 0; i < fileIds.length; i += 1) {
            String name = this.outputDir+"/"+fileIds[i];
            byte byteArray[] = new byte[numbers[i]];

            for (int i2 = 0; i2 < numbers[i]; i2++) {
                byteArray[i2] = bytestream[readP];
                readP += 1;
            }

            if (!isEntryName(fileIds[i])) {
                continue;
            }

            // UnpackUpdate is sent both before and after each stored file, so a listener sees two
            // events per written entry.
            listener.onUnpackEvent(this, "UnpackUpdate");

            storage.writeFile(name, byteArray, true);

            this.filesDone += 1;

            listener.onUnpackEvent(this, "UnpackUpdate");
        }

        listener.onUnpackEvent(this, "UnpackFinished");

        System.gc();
    }

    public final double getProgress()
    {
        return this.filesDone / this.fileCount;
    }

    private static boolean isEntryName(String id)
    {
        // Backslashes count as separators. A segment equal to ".." after trimming rejects the id,
        // while "a..b" is accepted.
        String[] parts = TextUtil.split(id.replace('\\', '/'), "/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

}
