/*
 * Drives a guitar chord screen: it reads a guitar list from guitars.txt, loads chord definitions
 * from a chords.txt chosen by guitar category, lets the user step through category, key and chord
 * type, and plays an MPEG clip for the chosen chord through an MMAPI Player. parseChords fills
 * five chord vectors, and loadChordData picks one entry from them and derives noteList, fretList,
 * stringUsed and stringY, which paint then reads. loadChordFile must run before loadChordData
 * whenever the category changes, because the data indexes the freshly parsed vectors. A Timer
 * started by startAnimation repaints every 15 ms, and each paint also advances the arrow and
 * string animations. Downloads go through startDownload, or through run on a thread from
 * startRunner, and both key off guitarIndex.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so the soft labels follow the player when it stops or reaches its end,
 * and Runnable so run can perform a download on the thread created by startRunner.
 */
public final class GuitarModule implements PlayerListener, Runnable {

    private MainCanvas canvas;
    private Strings strings;

    public Player player;
    private VolumeControl volume;

    /**
     * Number of focusable rows (category, key, chord type); focusIndex wraps within 0 to modeCount
     * - 1, and paint uses focusIndex * 2 as a row into Layout.positions.
     */
    int modeCount = 3;
    private int focusIndex = 0;
    /**
     * While true, paint slides the focus arrow from the previous row over successive frames;
     * moveFocus sets it unless reversed is set.
     */
    private boolean strumPending;
    private boolean reversed;
    /**
     * Direction of the last focus move as passed to moveFocus; paint uses it to slide the arrow up
     * (true) or down (false).
     */
    private boolean reverseStep;
    /**
     * Row that held focus before the last move; the arrow slide starts from this row.
     */
    private int previousFocus;
    /**
     * Index into Layout.stepOffsets for the arrow slide; it is reset to 0 when the slide ends.
     */
    private int strumFrame;

    /**
     * True from startPlayback until stopStrumming; paint draws and advances the vibrating strings
     * only while it is set.
     */
    private boolean playing;
    /**
     * Index into the list of downloaded guitars, used by getCategoryIndex when useAlternate is
     * false.
     */
    public int styleIndex;
    public int keyIndex;
    /**
     * Chord family: 0 major, 1 maj7, 2 seventh, 3 minor, 4 minor7, as mapped in loadChordData.
     */
    public int chordType;

    // Chord data
    private Vector currentChord;
    /**
     * Each vector holds parsed chord entries indexed by keyIndex (0 to 11): root, type, audio
     * file, a Vector of int[3] notes, a Vector of string-number texts, and an offset text.
     */
    private Vector majorChords;
    private Vector minorChords;
    private Vector seventhChords;
    private Vector maj7Chords;
    private Vector minor7Chords;

    private String rootName;
    private String typeName;
    private String audioFile;
    private Vector noteList;
    private Vector fretList;
    /**
     * Added to every note's fret number, both when computing stringY and when placing dots in
     * paint.
     */
    private int tempoOffset;
    /**
     * Zero-based string taken from the last fretList entry; the string animation cascade stops
     * there.
     */
    private int lastString;

    /**
     * Per-string state for strings 0 to 5: stringPlaying marks strings animating, stringUsed picks
     * the marker image, stringFrame is the frame 0 to 5 into canvas.stringFrames, and stringY is
     * an index into MainCanvas.fretY.
     */
    private boolean[] stringPlaying = new boolean[6];
    private boolean[] stringUsed = new boolean[6];
    private int[] stringFrame = {0, 0, 0, 0, 0, 0};
    private int[] stringY = {0, 0, 0, 0, 0, 0};

    private int categoryIndex;
    /**
     * Scratch pair [string, fret] (both 1-based) for the note being drawn in paint.
     */
    private int[] dotCoords = {0, 0};

    public String fileSizeText;
    /**
     * When true, getCurrentList returns every guitar and getCategoryIndex uses guitarIndex; when
     * false, only downloaded guitars are listed and styleIndex is used.
     */
    public boolean useAlternate;
    private int guitarIndex = 0;

    /**
     * Both lists hold the same entry Vectors, so a flag written into an entry through guitars is
     * also seen through availableGuitars, although membership in availableGuitars is fixed at load
     * time.
     */
    private Vector guitars;
    private Vector availableGuitars;
    private DownloadProgress downloader;
    private Vector selectedGuitar;
    private Vector currentEntry;
    private String chordFilePath;
    private Vector currentList;

    /**
     * Reset on each paint so the barre image is drawn at most once per frame.
     */
    private boolean barreDrawn;
    /**
     * Counts paints so that System.gc runs once every 100 frames.
     */
    private int frameCount = 0;

    Timer timer;
    TimerTask timerTask;

    public GuitarModule(MainCanvas canvas, Strings strings) {
        this.canvas = canvas;
        this.strings = strings;
        chordType = 0;
        keyIndex = 0;
        currentChord = new Vector();
        majorChords = new Vector();
        minorChords = new Vector();
        seventhChords = new Vector();
        maj7Chords = new Vector();
        minor7Chords = new Vector();

        strumPending = false;
        reversed = false;
        useAlternate = false;
        focusIndex = 0;
        strumPending = false;
        previousFocus = 0;
        playing = false;

        styleIndex = 0;
        // With RMS storage the bundled guitars.txt is first copied to basePath, because
        // loadGuitars reads it only from basePath.
        if (MusicMate.getInstance().rmsStorage) {
            ResourceLoader.getInstance().copyResource(
                "/musicmate2/module_guitar/data/guitars.txt",
                canvas.basePath + "module_guitar/data/guitars.txt");
        }

        loadGuitars();
    }

    /**
     * Download body run on the thread from startRunner: it starts the download for the guitar at
     * guitarIndex, sets the target directory to that guitar's audio folder (the second
     * setTargetDir call is the one that is last applied), prepares it, writes "0" into the flag of
     * the entry named guitarIndex + ".bin", and refreshes the canvas.
     */
    public final void run() {
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.beginDownload(false, getGuitarFileId(), guitarIndex,
            guitarIndex + ".bin");
        loader.setTargetDir(canvas.basePath + "/" + guitarIndex + ".bin");
        loader.setTargetDir(canvas.basePath + "module_guitar/audio/" +
            guitarIndex + "/");
        loader.prepare(false, 0);
        setGuitarDownloaded(false, guitarIndex + ".bin");
        canvas.refresh();
        System.gc();
    }

    public final void startPlayback() {
        // The category picks the audio folder; for example, an entry name starting with "classic"
        // gives 1 and the URL basePath + "module_guitar/audio/1/" + audioFile.
        categoryIndex = getCategoryIndex();

        playing = true;
        if (canvas.semcMode) {
            canvas.setLabels(4, 0);
        } else {
            canvas.setLabelsThree(0, 4, 13);
        }
        
        // Any earlier player is closed before a new one is opened, so only one Player is held at a
        // time.
        if (player != null) {
            try {
                player.close();
                player = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String format = "audio/mpeg";
        String url = canvas.basePath + "module_guitar/audio/" + categoryIndex +
            "/" + audioFile;
        ResourceLoader loader = ResourceLoader.getInstance();

        try {
            player = loader.openPlayer(url, format);
            player.addPlayerListener(this);
            // The volume is set to the maximum of 100 only if the player exposes a VolumeControl;
            // any failure while opening or starting is printed and the method goes on.
            volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(100);
            }
            player.prefetch();
            player.start();          
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String animation is reset, then the first fretList entry (1-based) is marked playing and
        // paint cascades across the following strings; for example, a first entry of "2" starts
        // stringPlaying[1]. loadChordData must have run first so that fretList is set.
        for (int i = 0; i < 6; i++) {
            stringPlaying[i] = false;
            stringFrame[i] = 0;
        }

        stringPlaying[Integer.parseInt((String) fretList.elementAt(0)) - 1] =
            true;
        System.gc();
    }

    public final boolean isPlaying() {
        if (player != null) {
            return player.getState() == Player.STARTED;
        }
        return false;
    }

    /**
     * Returns 0, 1 or 2 from the prefix (acoustic, classic, distorted) of the selected entry's
     * name, or -1 for any other name or when guitars is empty. As side effects it refreshes
     * currentList and currentEntry and overwrites chordFilePath with the entry name.
     */
    public final int getCategoryIndex() {
        int index = 0;
        currentList = getCurrentList();

        if (guitars.size() > 0) {
            int guitarIdx = (useAlternate) ? guitarIndex : styleIndex;

            currentEntry = (Vector) currentList.elementAt(guitarIdx);
            chordFilePath = (String) currentEntry.elementAt(0);

            if (chordFilePath.startsWith("acoustic")) {
                return 0;
            } else if (chordFilePath.startsWith("classic")) {
                return 1;
            } else if (chordFilePath.startsWith("distorted")) {
                return 2;
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Restores the idle labels and clears the string animation but leaves playing unchanged; the
     * player is stopped and closed only if it is in STARTED state.
     */
    public final void stopPlayback() {
        if (canvas.semcMode) {
            canvas.setLabels(5, 2);
        } else {
            canvas.setLabelsThree(2, 5, 13);
        }
        clearStrings();
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            player.close();
            player = null;
        }
    }

    private Vector getCurrentList() {
        if (!useAlternate) {
            return availableGuitars;
        }
        return guitars;
    }

    /**
     * Any chordType outside 0 to 4 leaves currentChord as it was. keyIndex must be a valid index
     * into the chosen vector, which holds one entry per key in file order.
     */
    public final void loadChordData() {
        if (chordType == 0) {
            currentChord = (Vector) majorChords.elementAt(keyIndex);
        } else if (chordType == 1) {
            currentChord = (Vector) maj7Chords.elementAt(keyIndex);
        } else if (chordType == 2) {
            currentChord = (Vector) seventhChords.elementAt(keyIndex);
        } else if (chordType == 3) {
            currentChord = (Vector) minorChords.elementAt(keyIndex);
        } else if (chordType == 4) {
            currentChord = (Vector) minor7Chords.elementAt(keyIndex);
        }

        // Field positions match the order in which parseChords adds the fields of a chord entry.
        rootName = strings.translate((String) currentChord.elementAt(0));
        typeName = strings.translateLabel((String) currentChord.elementAt(1));
        audioFile = (String) currentChord.elementAt(2);
        noteList = (Vector) currentChord.elementAt(3);
        fretList = (Vector) currentChord.elementAt(4);
        tempoOffset = Integer.parseInt((String) currentChord.elementAt(5));

        // A string counts as used when any fretList value minus one equals its index; for example,
        // fretList "2","3","4","5","6" marks strings 1 to 5 and leaves string 0 unused.
        for (int i = 0; i < 6; i++) {
            stringPlaying[i] = false;
            stringFrame[i] = 0;
            stringUsed[i] = false;
            for (int j = 0; j < fretList.size(); j++) {
                if (Integer.parseInt((String) fretList.elementAt(j)) - 1 == i) {
                    stringUsed[i] = true;
                }
            }
        }

        lastString = Integer.parseInt((String) fretList.lastElement()) - 1;

        // barreNotes counts type-1 notes seen so far, and barreString holds the lowest string
        // index that has spread a barre.
        int barreNotes = 0;
        int barreString = 7;

        for (int i = 0; i < 6; i++) {
            stringY[i] = 0;
        }

        // Each note is int[3] {type, fret, string}, with fret and string 1-based; for example,
        // {2,3,4} with offset 0 sets stringY[3] = 2, and any type other than 1 simply overwrites
        // its string's row.
        for (int i = 0; i < noteList.size(); i++) {
            int type = ((int[]) noteList.elementAt(i))[0];
            int string = ((int[]) noteList.elementAt(i))[2] - 1;
            int fret = ((int[]) noteList.elementAt(i))[1] - 1 + tempoOffset;

            if (type == 1) {
                barreNotes++;

                // From the second barre note on, a note whose string index is smaller than any
                // barre so far copies its fret to every string from one index below it (or from
                // index 0) through index 5. Otherwise a barre note only raises its own string.
                // barreString starts
                // at 7, so the size test always passes for string indices 0 to 5.
                if (barreNotes > 1 && string + 1 < barreString) {
                    barreString = string;
                    for (int fretNum = Math.max(string - 1, 0); fretNum < 6; fretNum++) {
                        stringY[fretNum] = fret;
                    }
                } else if (fret > stringY[string]) {
                    stringY[string] = fret;
                }

            } else {
                stringY[string] = fret;
            }
        }
    }

    /**
     * Categories 0 to 2 all give basePath + "module_guitar/data/" + category + "/chords.txt"; for
     * -1 the path stays empty. When the read fails or returns no bytes, parseChords is skipped and
     * the previously parsed chords stay in place.
     */
    public final void loadChordFile() {
        categoryIndex = getCategoryIndex();
        chordFilePath = "";

        if (categoryIndex == 0) {
            chordFilePath = canvas.basePath + "module_guitar/data/" +
                categoryIndex + "/chords.txt";
        } else if (categoryIndex == 1) {
            chordFilePath = canvas.basePath + "module_guitar/data/" +
                categoryIndex + "/chords.txt";
        } else if (categoryIndex == 2) {
            chordFilePath = canvas.basePath + "module_guitar/data/" +
                categoryIndex + "/chords.txt";
        }

        byte[] data = null;
        ResourceLoader loader = ResourceLoader.getInstance();
        try {
            data = loader.readBytes(chordFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String contents = "";
        if (data != null && data.length > 0) {
            try {
                // Decodes with the platform default charset.
                contents = new String(data);
            } catch (Exception e) {}
            parseChords(contents);
        }
        System.gc();
    }

    /**
     * Rebuilds both lists from records of the form <type>name;file;flag;</type>; for example,
     * "<type>acoustic;0.bin;1;</type>" yields name "acoustic", file "0.bin" and flag "1", and it
     * is added to availableGuitars because the flag is "1".
     */
    public final void loadGuitars() {
        guitars = new Vector();
        availableGuitars = new Vector();
        String filePath = canvas.basePath + "module_guitar/data/guitars.txt";
        byte[] fileData = null;
        ResourceLoader loader = ResourceLoader.getInstance();
        
        try {
            fileData = loader.readBytes(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String data = "";
        if (fileData.length > 0) {
            try {
                data = new String(fileData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int dataLength = data.length();
        String name = null;
        String remoteFile = null;
        String downloaded = null;

        // Scanning goes on character by character after a record is read, so the field text is
        // passed over harmlessly until the next opening tag; each record needs all three
        // semicolons.
        for (int pos = 0; pos < dataLength; pos++) {
            if (data.startsWith("<type>", pos)) {
                pos += "<type>".length();
                int semicol1 = data.indexOf(";", pos);
                int semicol2 = data.indexOf(";", semicol1 + 1);
                int semicol3 = data.indexOf(";", semicol2 + 1);

                int fileId = semicol3 - 1;

                name = data.substring(pos, semicol1).trim();
                remoteFile = data.substring(semicol1 + 1, semicol2).trim();
                downloaded = data.substring(semicol2 + 1, semicol3).trim();

                // Entry layout: name, downloaded flag, id, file name
                Vector entry = new Vector();
                entry.addElement(name);
                entry.addElement(downloaded);
                entry.addElement(new Integer(fileId));
                entry.addElement(remoteFile);
                guitars.addElement(entry);

                if (downloaded.equals("1")) {
                    availableGuitars.addElement(entry);
                }
            }

            // Skips over the closing tag so the scan resumes after it.
            if (data.startsWith("</type>", pos)) {
                pos += "</type>".length();
            }
        }
        System.gc();
    }

    /**
     * Replaces all five chord vectors. Each <chord> body is split at ';' into fields: a field
     * containing ':' becomes a Vector of notes, a field with ',' but no ':' becomes a Vector of
     * string-number texts, and any other field is kept as trimmed text.
     */
    private void parseChords(String contents) {
        majorChords = new Vector();
        minorChords = new Vector();
        seventhChords = new Vector();
        maj7Chords = new Vector();
        minor7Chords = new Vector();

        int contentLength = contents.length();
        int endPos = 0;

        for (int pos = 0; pos < contentLength; pos++) {
            if (contents.startsWith("<chord>", pos)) {
                // Searches forward for the matching </chord>; the break after the entry is stored
                // ends this search after the first close tag.
                for (int closePos = pos + "<chord>".length();
                    closePos < contentLength; closePos++) {
                    if (!contents.startsWith("</chord>", closePos)) {
                        continue;
                    }

                    endPos = closePos + "</chord>".length();
                    String body = contents.substring(pos + "<chord>".length(),
                        closePos);
                    int bodyLen = body.length();
                    Vector entry = new Vector();

                    for (int i = 0; i < bodyLen; i++) {
                        if (body.startsWith(";", i)) {
                            String line = body.substring(0, i).trim();

                            if (line.indexOf(":") != -1) {
                                int lineLen = line.length();
                                Vector vecNotes = new Vector();

                                // Each note must end with ':' and is read from character positions
                                // 0, 2 and 4 minus 48, so only single digits work; for example,
                                // "1,3,2:2,2,4:" gives {1,3,2} and {2,2,4}, and any text after the
                                // last ':' is dropped.
                                for (int n = 0; n < lineLen; n++) {
                                    int[] noteValues = new int[3];

                                    if (line.startsWith(":", n)) {
                                        String noteStr = line.substring(0, n);
                                        noteValues[0] = noteStr.charAt(0) - 48;
                                        noteValues[1] = noteStr.charAt(2) - 48;
                                        noteValues[2] = noteStr.charAt(4) - 48;

                                        vecNotes.addElement(noteValues);

                                        line = line.substring(n + 1, lineLen);
                                        lineLen = line.length();
                                        n = 0;
                                    }
                                }
                                entry.addElement(vecNotes);
                            } else if (line.indexOf(":") == -1 &&
                                line.indexOf(",") != -1) {
                                Vector vecFrets = new Vector();
                                int lineLen = line.length();

                                // Each value must be followed by ','; for example, "2,3,4," gives
                                // "2","3","4", while trailing text without a comma is dropped.
                                for (int n = 0; n < lineLen; n++) {
                                    if (line.startsWith(",", n)) {
                                        String fret = line.substring(0, n);
                                        vecFrets.addElement(fret);

                                        line = line.substring(n + 1, lineLen);
                                        lineLen = line.length();
                                        n = 0;
                                    }
                                }
                                entry.addElement(vecFrets);
                            } else {
                                entry.addElement(line);
                            }

                            // The consumed field and its ';' are cut off, so each following field
                            // again starts at position 0 of body.
                            body = body.substring(i + 1, bodyLen);
                            bodyLen = body.length();
                            i = 0;
                        }
                    }

                    // Field 1 picks the target vector; an entry whose type text is none of the
                    // five listed is parsed but not stored.
                    if (((String) entry.elementAt(1)).equals("major")) {
                        majorChords.addElement(entry);
                    } else if (((String) entry.elementAt(1)).equals("minor")) {
                        minorChords.addElement(entry);
                    } else if (((String) entry.elementAt(1)).equals("7")) {
                        seventhChords.addElement(entry);
                    } else if (((String) entry.elementAt(1)).equals("maj7")) {
                        maj7Chords.addElement(entry);
                    } else if (((String) entry.elementAt(1)).equals("minor7")) {
                        minor7Chords.addElement(entry);
                    }
                    break;
                }

                // Text up to the end of the processed chord is dropped and scanning restarts near
                // the start of what remains.
                contents = contents.substring(endPos, contentLength);
                contentLength = contents.length();
                pos = 0;
            }
        }
        System.gc();
    }

    /**
     * Returns true only when the flag text of guitars[guitarIndex] parses to 1; an empty list is
     * logged and gives false.
     */
    public final boolean hasMoreBeats() {
        Vector beats = getGuitars();

        if (beats.size() > 0) {
            Vector track = (Vector) beats.elementAt(guitarIndex);
            String available = (String) track.elementAt(1);

            int code = Integer.parseInt(available);
            if (code == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            Log.print("There are no available beats for this type");
            return false;
        }
    }

    public final Vector getGuitars() {
        return guitars;
    }

    public final int getGuitarIndex() {
        return guitarIndex;
    }

    /**
     * Downloads into a temp path under tempPath and targets basePath; the returned
     * DownloadProgress is kept so stopDownload can cancel it, which means startDownload must run
     * before stopDownload.
     */
    public final void startDownload() {
        Log.print("DOWNLOADING GUITAR");

        String localFile = canvas.tempPath + "module_guitar/audio/" +
            guitarIndex + "/" + guitarIndex + ".bin";
        String targetFile = canvas.basePath + "module_guitar/audio/" +
            guitarIndex + ".bin";
            
        ResourceLoader loader = ResourceLoader.getInstance();
        loader.beginDownload(false, getGuitarFileId(), guitarIndex,
            guitarIndex + ".bin");
        downloader = DownloadProgress.start(localFile, targetFile, loader);
    }

    public final void stopDownload() {
        Log.print("STOPPING GUITAR DOWNLOAD");
        downloader.cancel();
    }

    public final void startRunner() {
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void setReversed(boolean rev) {
        reversed = rev;
    }

    /**
     * Also stores the entry in selectedGuitar; the id is the Integer that loadGuitars put at
     * position 2.
     */
    private int getGuitarFileId() {
        selectedGuitar = (Vector) guitars.elementAt(guitarIndex);
        return ((Integer) selectedGuitar.elementAt(2)).intValue();
    }

    /**
     * Finds the first entry whose file name (position 3) equals fileName and writes "1" or "0"
     * into its flag slot; the found entry is then stored into the slot at guitarIndex. If nothing
     * matches, no change is made.
     */
    public final void setGuitarDownloaded(boolean status, String fileName) {
        Vector entry = null;
        int count = guitars.size();
        boolean found = false;

        for (int i = 0; i < count; i++) {
            entry = (Vector) guitars.elementAt(i);
            String storedName = (String) entry.elementAt(3);
            if (storedName.equals(fileName)) {
                found = true;
                break;
            }
        }

        if (found) {
            if (!status) {
                entry.setElementAt("0", 1);
            } else {
                entry.setElementAt("1", 1);
            }
            guitars.setElementAt(entry, guitarIndex);
        }
    }

    /**
     * Playback and strumming stop first; the key changes only when a category resolves, wrapping
     * across 12 keys, so going back from 0 gives 11 and going forward from 11 gives 0. keyHeld[2]
     * and keyHeld[3] are the key row's left and right buttons in paint.
     */
    private void moveKey(boolean next) {
        stopPlayback();
        stopStrumming();
        if (getCategoryIndex() > -1) {
            if (!next) {
                canvas.keyHeld[2] = true;
                if (keyIndex > 0) {
                    keyIndex = keyIndex - 1;
                } else {
                    keyIndex = 11;
                }
            } else {
                canvas.keyHeld[3] = true;
                if (keyIndex < 11) {
                    keyIndex = keyIndex + 1;
                } else {
                    keyIndex = 0;
                }
            }
            loadChordData();
        }
    }

    /**
     * Wraps over the five chord types (going back from 0 gives 4), keeping keyIndex, so the same
     * key is reloaded in the new type.
     */
    private void moveChordType(boolean next) {
        stopPlayback();
        stopStrumming();
        if (getCategoryIndex() > -1) {
            if (!next) {
                canvas.keyHeld[4] = true;
                if (chordType > 0) {
                    chordType = chordType - 1;
                } else {
                    chordType = 4;
                }
            } else {
                canvas.keyHeld[5] = true;
                if (chordType < 4) {
                    chordType = chordType + 1;
                } else {
                    chordType = 0;
                }
            }
            loadChordData();
        }
    }

    /**
     * Wraps styleIndex over the size of the current list, then reloads the chord file and the
     * chord data in that order, since loadChordData indexes the vectors that loadChordFile
     * rebuilds.
     */
    private void moveCategory(boolean next) {
        stopPlayback();
        currentList = getCurrentList();

        if (next) {
            canvas.keyHeld[1] = true;
            if (styleIndex < currentList.size() - 1) {
                styleIndex++;
            } else {
                styleIndex = 0;
            }
        } else {
            canvas.keyHeld[0] = true;
            if (styleIndex > 0) {
                styleIndex--;
            } else {
                styleIndex = currentList.size() - 1;
            }
        }

        loadChordFile();
        loadChordData();
        System.gc();
    }

    /**
     * Passing false moves guitarIndex forward and true moves it back, both wrapping over the
     * current list. Indices 0 to 2 get fixed size texts and any others get an empty text. Guitar 0
     * always gets labels 0 and 2, while the others get label 9 or 8 depending on hasMoreBeats.
     */
    public final void moveGuitar(boolean next) {
        Vector vec = getCurrentList();

        if (!next) {
            if (guitarIndex < vec.size() - 1) {
                guitarIndex++;
            } else {
                guitarIndex = 0;
            }
        } else {
            if (guitarIndex > 0) {
                guitarIndex--;
            } else {
                guitarIndex = vec.size() - 1;
            }
        }

        switch (guitarIndex) {
            case 0:
                fileSizeText = "311kB";
                break;

            case 1:
                fileSizeText = "236kB";
                break;

            case 2:
                fileSizeText = "273kB";
                break;

            default:
                fileSizeText = "";
                break;
        }

            if (guitarIndex != 0) {
                if (hasMoreBeats()) {
                    if (canvas.semcMode) {
                        canvas.setLabels(9, 2);
                    } else {
                        canvas.setLabelsThree(2, 9, 13);
                    }
                } else {
                    if (canvas.semcMode) {
                        canvas.setLabels(8, 2);
                    } else {
                        canvas.setLabelsThree(2, 8, 13);
                    }
                }
            } else {
                if (canvas.semcMode) {
                    canvas.setLabels(0, 2);
                } else {
                    canvas.setLabelsThree(2, 0, 13);
                }
            }
    }

    /**
     * Unlike stopPlayback, this also clears playing, which stops paint from drawing the strings.
     */
    public final void stopStrumming() {
        playing = false;
        clearStrings();
    }

    private void clearStrings() {
        for (int i = 0; i < 6; i++) {
            stringPlaying[i] = false;
            stringFrame[i] = 0;
        }
    }

    /**
     * categoryIndex here is the value last stored by paint, startPlayback or loadChordFile, not a
     * fresh lookup; the same holds for getTypeName.
     */
    private String getRootName() {
        if (categoryIndex > -1) {
            return rootName;
        }
        return "-";
    }

    private String getTypeName() {
        if (categoryIndex > -1) {
            return typeName;
        }
        return "-";
    }

    /**
     * Recomputes the category and returns the localized name for canvas.languageIndex, or "-" when
     * no category resolves.
     */
    private String getCategoryName() {
        String categoryName = null;
        int category = getCategoryIndex();

        if (category == 0) {
            categoryName = Strings.acousticNames[canvas.languageIndex];
        } else if (category == 1) {
            categoryName = Strings.classicNames[canvas.languageIndex];
        } else if (category == 2) {
            categoryName = Strings.distortedNames[canvas.languageIndex];
        } else {
            categoryName = "-";
        }

        return categoryName;
    }

    /**
     * Starts at most one timer; it repaints at a fixed 15 ms rate, starting at once, and because
     * paint mutates animation state each repaint is also an animation tick.
     */
    public final void startAnimation() {
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                public final void run() {
                    canvas.repaint();
                }
            };
            timer.scheduleAtFixedRate(timerTask, 0, 15);
        }
    }

    /**
     * Both are nulled after cancelling so that a later startAnimation can create a new timer.
     */
    public final void stopAnimation() {
        if (timer != null && timerTask != null) {
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer = null;
            timerTask = null;
        }
    }

    /**
     * The event is compared by reference against the PlayerListener constants; on stop or end of
     * media it sets the same idle labels as stopPlayback.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event == PlayerListener.STOPPED ||
            event == PlayerListener.END_OF_MEDIA) {
            if (canvas.semcMode) {
                canvas.setLabels(5, 2);
            } else {
                canvas.setLabelsThree(2, 5, 13);
            }
        }
    }

    public final void pausePlayback() {
        stopPlayback();
    }

    /**
     * Routes left and right input to the focused row: 0 category, 1 key, 2 chord type; any other
     * focus value does nothing.
     */
    public final void navigate(boolean fwd) {
        switch (focusIndex) {
        case 0:
            moveCategory(fwd);
            break;
        case 1:
            moveKey(fwd);
            break;
        case 2:
            moveChordType(fwd);
            break;
        }
    }

    /**
     * false moves focus down and true moves it up, wrapping; for example, from row 2 with false
     * the focus goes to 0. When reversed is set the arrow jumps to the new row without sliding.
     */
    public final void moveFocus(boolean direction) {
        reverseStep = direction;
        previousFocus = focusIndex;

        if (!direction) {
            if (focusIndex < modeCount - 1) {
                focusIndex++;
            } else {
                focusIndex = 0;
            }
        } else {
            if (focusIndex > 0) {
                focusIndex--;
            } else {
                focusIndex = modeCount - 1;
            }
        }

        if (reversed) {
            strumPending = false;
        } else {
            strumPending = true;
        }
    }

    /**
     * Draws the category background (image 0 when no category resolves), the string markers, the
     * focus panel and arrow, the row buttons, the three value texts, the vibrating strings, the
     * chord dots and the shadowed title. Each call also advances the arrow slide, the string
     * frames and the gc counter.
     */
    public final void paint(Graphics g) {
        g.setFont(Layout.largeFont);

        categoryIndex = getCategoryIndex();

        if (categoryIndex > -1) {
            g.drawImage(canvas.categoryImages[categoryIndex], 0, 0,
                Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(canvas.categoryImages[0], 0, 0,
                Graphics.TOP | Graphics.LEFT);
        }

        // Used strings get marker set 1 and unused ones set 0, all at y 88.
        for (int i = 0; i < 6; i++) {
            if (stringUsed[i]) {
                g.drawImage(canvas.stringMarkers[1][i], MainCanvas.stringX[i],
                    88, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(canvas.stringMarkers[0][i], MainCanvas.stringX[i],
                    88, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.drawImage(canvas.panelImage, Layout.positions[0][0] - 10,
            Layout.positions[0][1], 0);
        // Clips to the panel so that the sliding arrow cannot draw outside it.
        g.setClip(Layout.positions[0][0] - 10, Layout.positions[0][1],
            canvas.panelImage.getWidth(), canvas.panelImage.getHeight());

        // Each frame moves the arrow by 2 * stepOffsets[strumFrame] from the previous row; a wrap
        // from row 0 upward starts 30 pixels below the last row, and a wrap from the last row
        // downward starts 30 pixels above row 0. Once the offsets run out, the flags reset and the
        // arrow is drawn at the new row.
        if (strumPending) {
            if (strumFrame < Layout.stepOffsets.length - 1) {
                strumFrame++;
                if (reverseStep) {
                    if (previousFocus != 0) {
                        g.drawImage(canvas.arrowImage,
                            Layout.positions[previousFocus * 2][0] - 10,
                            Layout.positions[previousFocus * 2][1] -
                                2 * Layout.stepOffsets[strumFrame],
                            0);
                    } else {
                        g.drawImage(canvas.arrowImage,
                            Layout.positions[previousFocus * 2][0] - 10,
                            Layout.positions[(modeCount - 1) * 2][1] + 30 -
                                2 * Layout.stepOffsets[strumFrame],
                            0);
                    }
                } else {
                    if (previousFocus != modeCount - 1) {
                        g.drawImage(canvas.arrowImage,
                            Layout.positions[previousFocus * 2][0] - 10,
                            Layout.positions[previousFocus * 2][1] +
                                2 * Layout.stepOffsets[strumFrame],
                            0);
                    } else {
                        g.drawImage(canvas.arrowImage,
                            Layout.positions[previousFocus * 2][0] - 10,
                            Layout.positions[0][1] - 30 +
                                2 * Layout.stepOffsets[strumFrame],
                            0);
                    }
                }
            } else if (strumPending) {
                strumPending = false;
                strumFrame = 0;
                g.drawImage(canvas.arrowImage,
                    Layout.positions[previousFocus * 2][0] - 10,
                    Layout.positions[focusIndex * 2][1] - 1,
                    0);
            }
        } else {
            g.drawImage(canvas.arrowImage,
                Layout.positions[previousFocus * 2][0] - 10,
                Layout.positions[focusIndex * 2][1] - 1,
                0);
        }

        // Six buttons make up three rows of two (row i / 2, left or right image i % 2); the
        // category buttons 0 and 1 are hidden when exactly one guitar is downloaded.
        if (canvas.viewMode == 3) {
            for (int i = 0; i < 6; i++) {
                if (!(i == 0 || i == 1) || availableGuitars.size() != 1) {
                    // In view mode 3 a held key shows its button with the buttonsFocused image,
                    // and keyHeld is cleared right after, so the highlight lasts one frame; the
                    // focused row otherwise uses buttonsNormal.
                    if (canvas.keyHeld[i] || i / 2 != focusIndex) {
                        g.drawImage(canvas.buttonsFocused[i % 2],
                            Layout.positions[i][0], Layout.positions[i][1],
                            Graphics.TOP | Graphics.HCENTER);
                        canvas.keyHeld[i] = false;
                    } else {
                        g.drawImage(canvas.buttonsNormal[i % 2],
                            Layout.positions[i][0], Layout.positions[i][1],
                            Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                if (!(i == 0 || i == 1) || availableGuitars.size() != 1) {
                    if (i / 2 == focusIndex) {
                        g.drawImage(canvas.buttonsNormal[i % 2],
                            Layout.positions[i][0], Layout.positions[i][1],
                            Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawImage(canvas.buttonsFocused[i % 2],
                            Layout.positions[i][0], Layout.positions[i][1],
                            Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }

        // The focused row's text is white and the others are grey, at the y positions of Layout
        // rows 0, 3 and 5.
        if (focusIndex == 0) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0x858585);
        }
        g.drawString(getCategoryName(), Layout.positions[0][0] + 50,
            Layout.positions[0][1] + 0, Graphics.TOP | Graphics.HCENTER);

        if (focusIndex == 1) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0x858585);
        }
        g.drawString(getRootName(), Layout.positions[0][0] + 50,
            Layout.positions[3][1] + 0, Graphics.TOP | Graphics.HCENTER);

        if (focusIndex == 2) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0x858585);
        }
        g.drawString(getTypeName(), Layout.positions[0][0] + 50,
            Layout.positions[5][1] + 0, Graphics.TOP | Graphics.HCENTER);

        int active = 0;
        if (playing && categoryIndex > -1) {
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            // Strings are drawn below their fretted position, or off-screen above it
            for (int row = 0; row < 192; row++) {
                int baseY = row + 97 - 3;
                int desc = MainCanvas.fretY[stringY[0]] - 20;

                if (desc < baseY) {
                    g.drawImage(canvas.stringFrames[stringFrame[0]],
                        MainCanvas.stringX[0], 97 + row,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.stringFrames[stringFrame[0]],
                        2 * canvas.screenWidth,
                        97 + row,
                        Graphics.TOP | Graphics.LEFT);
                }

                desc = MainCanvas.fretY[stringY[1]] - 20;

                if (desc < baseY) {
                    g.drawImage(canvas.stringFrames[stringFrame[1]],
                        MainCanvas.stringX[1], 97 + row,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.stringFrames[stringFrame[1]],
                        2 * canvas.screenWidth,
                        97 + row,
                        Graphics.TOP | Graphics.LEFT);
                }

                desc = MainCanvas.fretY[stringY[2]] - 20;

                if (desc < baseY) {
                    g.drawImage(canvas.stringFrames[stringFrame[2]],
                        MainCanvas.stringX[2], 97 + row,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.stringFrames[stringFrame[2]],
                        2 * canvas.screenWidth,
                        97 + row,
                        Graphics.TOP | Graphics.LEFT);
                }

                desc = MainCanvas.fretY[stringY[3]] - 20;

                if (desc < baseY) {
                    g.drawImage(canvas.stringFrames[stringFrame[3]],
                        MainCanvas.stringX[3], 97 + row,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.stringFrames[stringFrame[3]],
                        2 * canvas.screenWidth,
                        97 + row,
                        Graphics.TOP | Graphics.LEFT);
                }

                desc = MainCanvas.fretY[stringY[4]] - 20;

                if (desc < baseY) {
                    g.drawImage(canvas.stringFrames[stringFrame[4]],
                        MainCanvas.stringX[4], 97 + row,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.stringFrames[stringFrame[4]],
                        2 * canvas.screenWidth,
                        97 + row,
                        Graphics.TOP | Graphics.LEFT);
                }

                desc = MainCanvas.fretY[stringY[5]] - 20;

                if (desc < baseY) {
                    g.drawImage(canvas.stringFrames[stringFrame[5]],
                        MainCanvas.stringX[5], 97 + row,
                        Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(canvas.stringFrames[stringFrame[5]],
                        2 * canvas.screenWidth,
                        97 + row,
                        Graphics.TOP | Graphics.LEFT);
                }
            }

            // A playing string steps frame 0 to 1, then on each later frame it advances toward 5
            // and also starts the next string up to lastString; at frame 5 it resets and stops.
            // The next string starts within the same pass, so one more string joins on each frame,
            // and canvas.stringFrames needs at least six images.
            for (int i = 0; i < 6; i++) {
                if (stringPlaying[i]) {
                    active++;
                    if (stringFrame[i] < 1) {
                        stringFrame[i]++;
                    } else {
                        if (stringFrame[i] < 5) {
                            stringFrame[i]++;
                        } else {
                            stringFrame[i] = 0;
                            stringPlaying[i] = false;
                        }

                        if (i < lastString) {
                            stringPlaying[i + 1] = true;
                        }
                    }
                }
            }

            // When no string is animating any more, strumming ends and playing is cleared.
            if (active == 0) {
                stopStrumming();
            }
        }

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        barreDrawn = false;
        int count = 0;
        int minString = canvas.screenWidth;

        if (categoryIndex > -1) {
            // Dots are clipped to the leftmost 108 pixels. The first barre (type 1) note is drawn
            // as an ordinary dot, and the second draws the barre image once at the lowest 1-based
            // string seen; for example, notes {1,1,6},{1,1,1},{2,2,3} draw marker 0 on string 6,
            // the barre from string 1, then marker 1 on string 3.
            g.setClip(0, 0, 108, canvas.screenHeight);
            for (int i = 0; i < noteList.size(); i++) {
                int type = ((int[]) noteList.elementAt(i))[0];
                dotCoords[0] = ((int[]) noteList.elementAt(i))[2];
                dotCoords[1] = ((int[]) noteList.elementAt(i))[1];

                if (type == 1) {
                    if (dotCoords[0] < minString) {
                        minString = dotCoords[0];
                    }
                    count++;
                }

                if (count > 1 && !barreDrawn) {
                    g.drawImage(canvas.noteMarkers[5],
                        MainCanvas.stringX[minString - 1] - 4,
                            MainCanvas.fretY[tempoOffset + dotCoords[1] -
                                1] - 20,
                        Graphics.TOP | Graphics.LEFT);

                    barreDrawn = true;
                } else if (type != 1 || !barreDrawn) {
                    g.drawImage(canvas.noteMarkers[type - 1],
                        MainCanvas.stringX[dotCoords[0] - 1] - 4,
                        MainCanvas.fretY[tempoOffset + dotCoords[1] - 1] -
                            20,
                        Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        }

        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        g.setFont(Layout.smallFont);

        // The title is drawn in black at offsets +1,+1 and +2,+2 and then in white on top, which
        // gives a drop shadow.
        g.setColor(0);
        g.drawString((String) canvas.labels.elementAt(1),
            (canvas.screenWidth >> 1) + 1, 6,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString((String) canvas.labels.elementAt(1),
            (canvas.screenWidth >> 1) + 2, 7,
                Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        g.drawString((String) canvas.labels.elementAt(1),
            canvas.screenWidth >> 1, 5,
                Graphics.TOP | Graphics.HCENTER);

        frameCount++;
        if (frameCount == 100) {
            System.gc();
            frameCount = 0;
        }
    }
}
