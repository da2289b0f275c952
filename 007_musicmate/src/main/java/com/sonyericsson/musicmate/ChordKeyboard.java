/*
 * Drives a two-mode music screen: in key mode (mode 1) it sounds single MIDI notes through
 * MainCanvas.midiControl, and in chord mode (mode 2) it plays a prefetched MIDI file per chord and
 * draws the chord's notes on a 24-key keyboard. Chord definitions arrive as text through
 * loadChordData and are parsed into seven per-quality lists indexed by root, from which
 * currentChordList picks one entry using root and chordType. Input flows through moveCursor and
 * activate, which change cursor, key, root, chordType or mode. draw both renders and advances
 * state: it steps the selection slide, consumes button flags and stops playback once 3 s have
 * passed. In chord mode loadPlayer must run before startPlayback, setPresetStore before activate
 * or draw, and loadChordData before any of them.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * As a ValueListener it takes chord numbers through onValue; setPresetStore passes this instance
 * to the store's openStore. As a PlayerListener it cancels the step timer when the chord player
 * reports "stopped".
 */
public final class ChordKeyboard implements ValueListener, PlayerListener {

    /**
     * Owner screen, supplying images, positions, labels, button flags, the base path and repaint.
     */
    private MainCanvas canvas;

    /**
     * 1 is key mode and 2 is chord mode. It starts at 2, and toggleMode is the only place that
     * changes it.
     */
    private int mode = 2;

    /**
     * Label ids handed to setLabels and setLabels3 to pick the softkey texts.
     */
    private static final int LABEL_STOP = 4;

    private static final int LABEL_PLAY = 5;

    private static final int LABEL_OPTIONS = 2;

    /**
     * Volume control of the current player, set to level 100 on each load; it is null when the
     * player offers none.
     */
    private VolumeControl volumeControl;

    /**
     * Selected pitch class in key mode, 0..11. noteOn turns it into MIDI note key + 72, and draw
     * uses it to pick the highlighted piano key.
     */
    public int key;

    /**
     * Index into each chord list. activate wraps it within 0..12, so each list needs 13 entries;
     * onValue sets it to (value - 1) / 7.
     */
    private int root = 0;

    /**
     * Picks which of the seven lists currentChordList reads: 0 major, 1 maj7, 2 seventh, 3 minor,
     * 4 minor7, 5 aug, 6 dim. activate wraps it within 0..6.
     */
    private int chordType = 0;

    /**
     * Per-quality chord lists that parseChords fills in file order, so a chord's position in the
     * file decides which root index it serves. Each element is one parsed entry: name, quality,
     * file name, note list and program.
     */
    private Vector majorChords;

    private Vector minorChords;

    private Vector seventhChords;

    private Vector maj7Chords;

    private Vector minor7Chords;

    private Vector augChords;

    private Vector dimChords;

    /**
     * chordName, chordQuality, program and notes are refreshed from the current chord on every
     * chord-mode draw. presetAction and the cooling checks use program.
     */
    private String chordName;

    private String chordQuality;

    private byte program;

    private Vector notes;

    /**
     * Player for the current chord's MIDI file. Each loadPlayer replaces it, and it is started and
     * stopped only in chord mode.
     */
    public Player player;

    /**
     * Selected row, 0..count - 1. Row 0 toggles the mode, row 1 holds the key or root, and row 2
     * holds the chord type. Row r's text sits at Layout.itemPositionsAlt[r * 2].
     */
    public int cursor;

    /**
     * True while the selection bar slides from previousCursor to cursor. draw clears it after the
     * last step, and stopPlayback clears it too.
     */
    private boolean animating;

    /**
     * When true, moveCursor jumps without the slide animation.
     */
    private boolean pending;

    /**
     * Direction of the last cursor move; draw reads it to pick the slide direction and the wrap
     * start point.
     */
    private boolean reverse;

    private int previousCursor;

    /**
     * Index into Layout.steps for the slide. It advances once per draw and returns to 0 when the
     * slide ends.
     */
    private int animStep;

    /**
     * Number of selectable rows: 3 in chord mode and 2 in key mode. moveCursor wraps within it.
     */
    private int count;

    /**
     * Position in the chord's note list while draw fills pressedKeys.
     */
    private int matched;

    /**
     * One flag per key of the two-octave chord keyboard; index a stands for note number a + 1 in
     * the chord data.
     */
    private boolean[] pressedKeys = new boolean[24];

    /**
     * During the black-key pass of draw, true when the current index is a black key.
     */
    private boolean highlight;

    private Vector currentChord;

    /**
     * Counts draws. Every 100th draw calls System.gc and restarts the count.
     */
    private int frames = 0;

    private int playingNote;

    public boolean playing = false;

    private boolean restart = false;

    /**
     * Time at which startPlayback ran. draw compares it with the clock and stops playback once
     * more than 3000 ms have passed.
     */
    private long startTime;

    /**
     * Frames left for the first highlight image of a played key. playChord sets it to 1 and each
     * highlighted draw decrements it, so that image shows for one frame before the next one
     * replaces it.
     */
    private int highlightFrames = 1;

    /**
     * Key value passed to the previous playChord call.
     */
    private int lastChord = 0;

    /**
     * How many chord notes, counted from the lowest, are lit while playing. startPlayback and
     * cancelStopTimer reset it to 0, and nextStep and setStepCount change it.
     */
    private int stepCount;

    /**
     * Note count of the current chord: 4 for seventh types and 3 otherwise. Each chord-mode draw
     * writes it, and getLimit reads it.
     */
    private int limit;

    /**
     * Repaint timer and its task, running CanvasRepaintTask every 15 ms between startAnimation and
     * stopAnimation. Both are null when stopped.
     */
    private Timer animTimer;

    private TimerTask animTask;

    /**
     * Chord step timer and its task, running AnimationTask every 280 ms from startPlayback in
     * chord mode until cancelStopTimer. Both are null when it is not running.
     */
    private Timer stopTimer;

    private TimerTask stopTask;

    private static final int LABEL_BACK = 13;

    /**
     * Maps a pitch class 0..11 to the column of the key strip arrays drawn at that key. Values run
     * 0..3, so each strip row needs four images. Key mode indexes it with key, and the 24-key
     * chord keyboard indexes it with a % 12.
     */
    private static final int[] IMAGE_INDEX =
            {0, 1, 2, 1, 3, 0, 1, 2, 1, 2, 1, 3};

    /**
     * Preset store set by setPresetStore. activate, the chord-mode draw and presetAction
     * dereference it.
     */
    private PresetSaver presetStore;

    /**
     * Starts at row 0 with no slide pending. parseChords later replaces every chord list, so chord
     * lookups need loadChordData first.
     */
    public ChordKeyboard(MainCanvas mainCanvas) {
        this.canvas = mainCanvas;

        majorChords = new Vector();
        minorChords = new Vector();
        seventhChords = new Vector();
        maj7Chords = new Vector();
        minor7Chords = new Vector();

        cursor = 0;
        animating = false;
        pending = false;
        previousCursor = cursor;
        animStep = 0;

        // count follows the starting mode: 3 rows in chord mode, 2 in key mode.
        if (mode == 2) {
            count = 3;
        } else {
            count = 2;
        }
    }

    /**
     * Selects program 0 on channel 0 when in key mode.
     */
    private static void applyProgram(int mode) {
        if (mode == 1) {
            MainCanvas.midiControl.setProgram(0, -1, 0);
        }
        // Runs in both modes, including right after a switch to chord mode.
        System.gc();
    }

    /**
     * Returns the root-th entry of the list chosen by chordType. A chordType outside 0..6 returns
     * null. A root past the list's size throws, and so does a list that is null.
     */
    private Vector currentChordList() {
        Vector chordList = null;
        if (chordType == 0) {
            chordList = (Vector) majorChords.elementAt(root);
        } else if (chordType == 1) {
            chordList = (Vector) maj7Chords.elementAt(root);
        } else if (chordType == 2) {
            chordList = (Vector) seventhChords.elementAt(root);
        } else if (chordType == 3) {
            chordList = (Vector) minorChords.elementAt(root);
        } else if (chordType == 4) {
            chordList = (Vector) minor7Chords.elementAt(root);
        } else if (chordType == 5) {
            chordList = (Vector) augChords.elementAt(root);
        } else if (chordType == 6) {
            chordList = (Vector) dimChords.elementAt(root);
        }
        return chordList;
    }

    /**
     * Empty data leaves the current lists untouched. Otherwise the bytes are decoded with the
     * platform default charset and parsed, which replaces every list.
     */
    public final void loadChordData(byte[] data) {
        String allChords = "";
        if (data.length > 0) {
            try {
                allChords = new String(data);
            } catch (Exception iex) {
            }
            parseChords(allChords);
        }
    }

    /**
     * Drops all seven lists so they can be collected. Until loadChordData runs again, any chord
     * lookup (the chord-mode draw, activate, loadPlayer, onValue) hits a null list.
     */
    public final void clearChords() {
        majorChords = null;
        minorChords = null;
        seventhChords = null;
        maj7Chords = null;
        minor7Chords = null;
        augChords = null;
        dimChords = null;
        System.gc();
    }

    /**
     * Scans for <chord>...</chord> blocks. Inside a block each statement ends with ';'. A
     * statement containing ',' becomes a Vector of Integers, each number closed by a comma; any
     * other statement becomes its trimmed text. Example: <chord>C;major;c.mid;1,5,8,;3;</chord>
     * gives [C, major, c.mid, [1, 5, 8], 3], which is filed under majorChords. The filing uses
     * element 1, which must be comma-free text or the cast throws; an unknown quality string files
     * the chord nowhere. Text after the last ';' or the last ',' is dropped.
     */
    private void parseChords(String allChords) {
        majorChords = new Vector();
        minorChords = new Vector();
        seventhChords = new Vector();
        maj7Chords = new Vector();
        minor7Chords = new Vector();
        augChords = new Vector();
        dimChords = new Vector();

        // a is the length of the number list being cut, b is the index just past the last closing
        // tag, and w is the length of the remaining text.
        int a = 0, b = 0, w = allChords.length();

        for (int i = 0; i < w; i++) {

            // The opening tag is 7 characters and the closing tag 8, hence i + 7 for the body
            // start and j + 8 for b.
            if (allChords.startsWith("<chord>", i)) {
                for (int j = i + 7; j < w; j++) {
                    if (allChords.startsWith("</chord>", j)) {
                        b = j + 8;

                        // Chords
                        String chordInfo = allChords.substring(i + 7, j);

                        int chords = chordInfo.length();
                        Vector chord = new Vector();

                        // Chord statements
                        for (int k = 0; k < chords; k++) {
                            // Each statement found is cut off the front of chordInfo and k is
                            // reset, so the next statement always starts at index 0 of the
                            // shortened string.
                            if (chordInfo.startsWith(";", k)) {
                                String stmnt = chordInfo.substring(0, k);

                                if (stmnt.indexOf(",") != -1) {
                                    stmnt = stmnt.trim();

                                    a = stmnt.length();

                                    Vector tmp = new Vector();

                                    // Same cut-and-restart scan for the numbers. Integer.parseInt
                                    // runs on the raw text before each comma, so numbers must
                                    // carry no spaces: "1, 5," reaches parseInt as " 5" and throws
                                    // NumberFormatException, which nothing here catches.
                                    for (int l = 0; l < a; l++ ) {
                                        if (stmnt.startsWith(",", l)) {

                                            String num = stmnt.substring(0, l);

                                            tmp.addElement(new Integer(Integer.parseInt(num)));

                                            stmnt = stmnt.substring(l + 1, a);
                                            a = stmnt.length();
                                            l = 0;
                                        }
                                    }
                                    chord.addElement(tmp);
                                } else {
                                    chord.addElement(stmnt.trim());
                                }

                                // Remove parsed statement from chordString
                                chordInfo = chordInfo.substring(k + 1, chords);
                                chords = chordInfo.length();
                                k = 0;
                            }
                        }

                        // Add statements to chords
                        if (((String) chord.elementAt(1)).equals("major")) {
                                majorChords.addElement(chord);
                        } else if (((String) chord.elementAt(1)).equals("minor")) {
                                minorChords.addElement(chord);
                        } else if (((String) chord.elementAt(1)).equals("7")) {
                                seventhChords.addElement(chord);
                        } else if (((String) chord.elementAt(1)).equals("maj7")) {
                                maj7Chords.addElement(chord);
                        } else if (((String) chord.elementAt(1)).equals("minor7")) {
                                minor7Chords.addElement(chord);
                        } else if (((String) chord.elementAt(1)).equals("aug")) {
                                augChords.addElement(chord);
                        } else if (((String) chord.elementAt(1)).equals("dim")) {
                                dimChords.addElement(chord);
                        }
                        // Only the first closing tag after the opening one ends the block.
                        break;
                    }
                }
                // Cuts off the consumed text and sets i to -1, so the loop's increment restarts
                // the scan at index 0. While b is still 0 (no closing tag seen yet), the string is
                // unchanged and i stays 0, so the scan moves on from index 1.
                allChords = allChords.substring(b, w);
                w = allChords.length();
                i = (b == 0) ? 0 : -1;
            }
        }
    }

    /**
     * Shows the Stop labels, then in chord mode resets stepCount and starts the 280 ms step timer
     * unless one is already running. Records startTime for the 3 s cutoff in draw. In chord mode,
     * player must already be loaded by loadPlayer; a null player throws inside the try and is only
     * printed.
     */
    public final void startPlayback() {
        if (canvas.twoSoftkeyLayout) {
            canvas.setLabels(LABEL_STOP, 0);
        } else {
            canvas.setLabels3(0, LABEL_STOP, LABEL_BACK);
        }
        // Start the chord animation timer
        if (mode == 2) {
            stepCount = 0;
            if (stopTimer == null && stopTask == null) {
                stopTimer = new Timer();
                stopTask = new AnimationTask(this);
                stopTimer.scheduleAtFixedRate(stopTask, 0, 280L);
            }
        }
        try {
            startTime = System.currentTimeMillis();
            if (mode == 2) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void noteOn() {
        // key 0..11 gives MIDI notes 72..83. 0x90 is note-on on channel 0, here at velocity 100.
        // playingNote stays non-zero until stopPlayback, or the next note, sends the matching
        // note-off.
        if (playingNote != 0) {
            MainCanvas.midiControl.shortMidiEvent(0x80, playingNote, 0);
        }
        playingNote = key + 72;
        MainCanvas.midiControl.shortMidiEvent(0x90,
                        playingNote,
                        100);
        System.gc();
    }

    /**
     * The "stopped" event follows player.stop in stopPlayback, so stopping a chord ends the step
     * timer here. Other events, such as reaching the end of the media, leave the timer running.
     */
    public final void playerUpdate(Player player,
            String event,
            Object eventData) {
        if (event.equals("stopped") ) {
            cancelStopTimer();
        }
    }

    /**
     * Builds the player for the current chord. The URL comes from basePath and element 2; the
     * player is created through LocalStorage, gets this listener and volume 100, and is
     * prefetched. On any exception the error is printed and player may stay null; stopPlayback
     * checks for null, while startPlayback's start call fails inside its try.
     */
    public final void loadPlayer() {
        // Close the previous player before loading the next chord.
        if (player != null) {
            // close releases the old player's resources before a new one is created.
            try {
            player.close();
                player = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Vector chordList = currentChordList();
        // Element 2 of the chord entry names the file under the piano audio folder of
        // basePath.
        String midiURL = canvas.basePath + "module_piano/audio/1/"
                + chordList.elementAt(2);

        String type = "audio/midi";
        LocalStorage ls = LocalStorage.getInstance();

        try {
            // Create and prefetch player
            player = ls.createPlayer(midiURL, type);
            player.addPlayerListener(this);

            // getControl yields null when the player has no volume control, hence the check.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(100);
            }
            // prefetch acquires the player's resources ahead of time, so the later start in
            // startPlayback does not have to load them.
            player.prefetch();

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Sounds the selected key as a MIDI note and starts playback. highlightFrames is set to 1, so
     * the played key shows the first highlight image for one frame. det_key is remembered in
     * lastChord. In chord mode startPlayback also starts player, so a loaded player is expected
     * there.
     */
    public final void playChord(int det_key) {
        if (lastChord == det_key && playing) {
            highlightFrames = 1;
        } else {
            restart = false;
            highlightFrames = 1;
        }
        noteOn();
        startPlayback();
        playing = true;
        if (canvas.twoSoftkeyLayout) {
            canvas.setLabels(LABEL_STOP, 0);
        } else {
            canvas.setLabels3(0, LABEL_STOP, LABEL_BACK);
        }
        lastChord = det_key;
    }

    /**
     * Restores the Play and Options labels, ends any selection slide, sends note-off for a
     * sounding note and, in chord mode, stops the chord player. The step timer ends later, through
     * playerUpdate's "stopped" event or cancelStopTimer.
     */
    public final void stopPlayback() {
        if (canvas.twoSoftkeyLayout) {
            canvas.setLabels(LABEL_PLAY, LABEL_OPTIONS);
        } else {
            canvas.setLabels3(LABEL_OPTIONS, LABEL_PLAY, LABEL_BACK);
        }
        animating = false;
        try {
            // playingNote 0 means no note is sounding, since noteOn never uses a note below
            // 72. 0x80 is note-off on channel 0.
            if (playingNote != 0) {
                MainCanvas.midiControl.shortMidiEvent(0x80,
                        playingNote, 0);
                playingNote = 0;
            }
            if (player != null) {
                if (mode == 2) {
                    // Only chord mode starts the player, so only chord mode stops it.
                    player.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playing = false;
    }

    /**
     * Same as stopPlayback, exposed for callers outside the class.
     */
    public final void silence() {
        stopPlayback();
    }

    /**
     * Stops sound when in key mode or when the chord player is started; in chord mode with no
     * player the check is skipped. Resets cursor to row 0, swaps mode and row count, and reapplies
     * the program. Leaving chord mode sends a note-off for note 0 on channel 0.
     */
    private void toggleMode() {
        // If there is a chord playing, stop it
        if (player != null || mode == 1) {
            if (mode == 1
                    || player.getState() == Player.STARTED) {
                stopPlayback();
            }
        }
        cursor = 0;
        if (mode == 1) {
            mode = 2;

            count = 3;
        } else {
            MainCanvas.midiControl.shortMidiEvent(0x80,
                    0,
                    0);
            mode = 1;
            count = 2;
        }
        // Should always be called when the mode changes.
        applyProgram(mode);
    }

    /**
     * Lets moveCursor animate the slide again on later moves.
     */
    public final void clearPending(boolean reverse) {
        pending = false;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Steps the cursor one row and wraps at both ends: with count 3, forward from 2 gives 0 and
     * reverse from 0 gives 2. previousCursor and reverse let draw slide the bar from the old row.
     */
    public final void moveCursor(boolean reverse) {
        this.reverse = reverse;

        previousCursor = cursor;
        if (!reverse) {
            if (cursor < count - 1) {
                cursor++;
            } else {
                cursor = 0;
            }
        } else {
            if (cursor > 0) {
                cursor--;
            } else {
                cursor = count - 1;
            }
        }
        if (pending) {
            animating = false;
        } else {
            animating = true;
        }
    }

    /**
     * Changes the value on the cursor's row: alternate steps up, otherwise down. The buttonPressed
     * index is row * 2, plus 1 for the up side, which matches the arrow layout in draw(). In
     * currentScreen 4, draw() clears the flag after drawing it. Row 0 toggles the mode.
     */
    public final void activate(boolean alternate) {
        // Chord mode
        if (mode == 2) {
            // Chord-mode rows: 0 toggles the mode, 1 steps root through 0..12, and 2 steps
            // chordType through 0..6. Changing root or type stops playback.
            switch(cursor) {
            case 1:
                if (alternate) {
                    canvas.buttonPressed[3] = true;
                    // Root
                    if (root < 12) {
                        root++;
                    } else {
                        root = 0;
                    }
                } else {
                    canvas.buttonPressed[2] = true;
                    if (root > 0) {
                        root--;
                    } else {
                        root = 12;
                    }
                }
                stopPlayback();
                break;
            case 0:
                if (alternate) {
                    canvas.buttonPressed[1] = true;
                } else {
                    canvas.buttonPressed[0] = true;
                }
                toggleMode();
                break;
            case 2:
                if (alternate) {
                    canvas.buttonPressed[5] = true;
                    // Chord type
                    if (chordType < 6) {
                        chordType++;
                    } else {
                        chordType = 0;
                    }
                } else {
                    canvas.buttonPressed[4] = true;
                    if (chordType > 0) {
                        chordType--;
                    } else {
                        chordType = 6;
                    }
                }
                stopPlayback();
                break;
            default:
                break;
            }
            // Runs after every row, including a toggle into key mode, so chord data and
            // presetStore must be ready. Element 4 of the chord is parsed as a byte and handed to
            // findPreset; a non-numeric value throws NumberFormatException.
            Vector chord = currentChordList();
            byte preset = Byte.parseByte((String)
                                              chord.elementAt(4));
            presetStore.findPreset(preset);
            return;
        }
        // Key-mode rows: 0 toggles the mode, and 1 steps key through 0..11 and stops playback.
        switch(cursor) {
        case 1:
            if (alternate) {
                canvas.buttonPressed[3] = true;
                // Key
                if (key < 11) {
                    key++;
                } else {
                    key = 0;
                }
            } else {
                canvas.buttonPressed[2] = true;
                if (key > 0) {
                    key--;
                } else {
                    key = 11;
                }
            }
            stopPlayback();
            break;
        case 0:
            if (alternate) {
                canvas.buttonPressed[1] = true;
            } else {
                canvas.buttonPressed[0] = true;
            }
            toggleMode();
            break;
        default:
            break;
        }
        return;
    }

    /**
     * Starts the 15 ms repaint timer unless it is already running, then reapplies the program for
     * the current mode, so a repeated call only resends the program.
     */
    public final void startAnimation() {
        if (animTimer == null && animTask == null) {
            // Start the repaint timer
            animTimer = new Timer();
            animTask = new CanvasRepaintTask(this);
            // With a delay of 0, the first repaint task runs at once.
            animTimer.scheduleAtFixedRate(animTask, 0, 15L);
        }
        applyProgram(mode);
    }

    /**
     * Cancels the timer and the task and clears both fields so startAnimation can create new ones.
     * Does nothing unless both exist.
     */
    public final void stopAnimation() {
        if ((animTimer != null) && (animTask != null)) {
            if (animTimer != null) {
                animTimer.cancel();
            }
            if (animTask != null) {
                animTask.cancel();
            }
            animTimer = null;
            animTask = null;
        }
    }

    /**
     * Resets stepCount so no chord note stays lit, then cancels and clears the step timer if both
     * of its parts exist.
     */
    private void cancelStopTimer() {
        stepCount = 0;
        if ((stopTimer != null) && (stopTask != null)) {
            if (stopTimer != null) {
                stopTimer.cancel();
            }
            if (stopTask != null) {
                stopTask.cancel();
            }
            stopTimer = null;
            stopTask = null;
        }
    }

    /**
     * Renders one frame for the current mode and also updates state: it advances the selection
     * slide, clears consumed button flags, fills pressedKeys, sets limit and stops playback after
     * 3 s. All of this happens per repaint, so it follows the repaint rate.
     */
    public final void draw(Graphics g) {
        if (mode == 1) {
            g.setFont(Layout.smallFont);
            g.setColor(16777215);

            // Box width follows the title width
            int w0 = 76;
            int w1;
            if ((w1 = Layout.smallFont.stringWidth(
                    LocalizedStrings.pitchLabels[canvas.languageIndex])) > w0) {
                w0 = w1;
            }
            // Centres a panel w0 + 48 wide. Example: with w0 at 76 and screenWidth 176, the panel
            // is 124 wide and x is 26.
            int x = (canvas.screenWidth - (w0 + 48)) / 2;
            canvas.drawPanel(g,
                    x,
                    Layout.itemPositionsAlt[0][1],
                    w0 + 48,
                    50,
                    true);

            // The selection bar sliding between rows
            int y = 0;
            // Each frame moves the bar 2 * Layout.steps[animStep] away from the previous row.
            // Wrapping moves start 30 pixels outside the range: reverse from row 0 starts 30 below
            // the last row, and forward from the last row starts 30 above row 0, so the bar slides
            // in from beyond the end.
            if (animating) {
                if (animStep < Layout.steps.length - 1) {
                    animStep++;
                    if (reverse) {
                        if (previousCursor != 0) {
                            y = Layout.itemPositionsAlt[previousCursor * 2
                                    ][1] - 2 * Layout.steps[animStep];
                        } else {
                            y = Layout.itemPositionsAlt[(count - 1) * 2
                                    ][1] + 30 - 2 * Layout.steps[animStep];
                        }
                    } else {
                        if (previousCursor != count - 1) {
                            y = Layout.itemPositionsAlt[previousCursor * 2
                                    ][1] + 2 * Layout.steps[animStep];
                        } else {
                            y = Layout.itemPositionsAlt[0
                                    ][1] - 30 + 2 * Layout.steps[animStep];
                        }
                    }
                } else if (animating) {
                    // The frame after the last Layout.steps entry ends the slide and places the
                    // bar at the new row, one pixel above its text.
                    animating = false;
                    animStep = 0;
                    y = Layout.itemPositionsAlt[
                               cursor * 2][1] - 1;
                }
            } else {
                y = Layout.itemPositionsAlt[
                        cursor * 2][1] - 1;
            }
            canvas.drawBorder(g,
                    x,
                    y,
                    w0 + 48,
                    Layout.itemPositionsAlt[0
                          ][1],
                    50);

            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

            // Arrow a sits on row a / 2, on the left for even a and 20 pixels in from the panel's
            // right edge for odd a. On screen 4 an arrow uses arrowPressedImages when activate
            // flagged it or its row is not selected. The flag is cleared here, so a press shows
            // for one frame.
            if (canvas.currentScreen == 4) {
                for (int a = 0; a < 4; a++) {
                    if (canvas.buttonPressed[a] || (a / 2) != cursor)  {
                        if (a % 2 == 0) {
                            g.drawImage(canvas.arrowPressedImages[a % 2],
                                        x + 2,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(canvas.arrowPressedImages[a % 2],
                                        x + w0 + 48 - 20,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        }
                        canvas.buttonPressed[a] = false;
                    } else {
                        if (a % 2 == 0) {
                            g.drawImage(canvas.arrowImages[a % 2],
                                        x + 2,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(canvas.arrowImages[a % 2],
                                        x + w0 + 48 - 20,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            } else {

                // On other screens arrowImages appear only on the selected row, and every other
                // row uses arrowPressedImages.
                for (int a = 0; a < 4; a++) {
                    if ((a / 2) == cursor) {
                        if (a % 2 == 0) {
                            g.drawImage(canvas.arrowImages[
                                   a % 2],
                                    x + 2,
                                    Layout.itemPositionsAlt[
                                       a][1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(canvas.arrowImages[
                                   a % 2],
                                     x + w0 + 48 - 20,
                                    Layout.itemPositionsAlt[
                                       a][1], Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        if (a % 2 == 0) {
                            g.drawImage(canvas.arrowPressedImages[
                                   a % 2],
                                    x + 2,
                                    Layout.itemPositionsAlt[
                                       a][1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(canvas.arrowPressedImages[
                                   a % 2],
                                    x + w0 + 48 - 20,
                                    Layout.itemPositionsAlt[
                                       a][1], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

            }
            // The selected row's text uses the first colour and every other row the second.
            if (cursor == 0) {
                g.setColor(16777215);
            } else {
                g.setColor(8750469);
            }
            g.drawString(LocalizedStrings.pitchLabels[canvas.languageIndex],
                    canvas.screenWidth / 2,
                    Layout.itemPositionsAlt[0][1],
                    Graphics.HCENTER | Graphics.TOP);

            if (playing) {
                // The cutoff is checked only when a frame is drawn, so playback ends on the first
                // draw after 3000 ms.
                long t = System.currentTimeMillis() - startTime;
                // Play for up to 3 s
                if (t > 3000) {
                    stopPlayback();
                }
            }
            if (cursor == 1) {
                g.setColor(16777215);
            } else {
                g.setColor(8750469);
            }
            g.drawString(MainCanvas.noteNames[key],
                    canvas.screenWidth / 2,
                    Layout.itemPositionsAlt[2][1], Graphics.HCENTER | Graphics.TOP);

            // Walks keys 11 down to 0. The selected key gets keyStripsB, except while playing,
            // when keyStripsB lasts for highlightFrames frames and keyStripsC follows. Other keys
            // get keyStripsA, except key 0, which uses keyStripsD.
            for (int a = 11; a >= 0; a--) {
                if (a == key) {
                    if (playing) {
                        if (highlightFrames > 0) {
                            // Highlight the played note in the keyboard
                            g.drawImage(canvas.keyStripsB[0
                                          ][IMAGE_INDEX[key]],
                                             MainCanvas.
                                             pianoKeyPositions[a][0],
                                             MainCanvas.
                                             pianoKeyPositions[a][1],
                                             Graphics.LEFT | Graphics.TOP);
                            highlightFrames--;
                        } else {
                            g.drawImage(canvas.keyStripsC[0
                                          ][IMAGE_INDEX[key]],
                                              MainCanvas.
                                             pianoKeyPositions[a][0],
                                             MainCanvas.
                                             pianoKeyPositions[a][1],
                                             Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        g.drawImage(canvas.keyStripsB[0
                                 ][IMAGE_INDEX[key]],
                                     MainCanvas.
                                     pianoKeyPositions[a][0],
                                     MainCanvas.
                                     pianoKeyPositions[a][1],
                                     Graphics.LEFT | Graphics.TOP);
                    }
                }
                if (a != key) {
                    if (a != 0) {
                        g.drawImage(canvas.keyStripsA[0][IMAGE_INDEX[a]],
                               MainCanvas.pianoKeyPositions[a][0],
                               MainCanvas.pianoKeyPositions[a][1],
                               Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(canvas.keyStripsD[0],
                              MainCanvas.pianoKeyPositions[a][0],
                              MainCanvas.pianoKeyPositions[a][1],
                              Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            // key values 1, 3, 6, 8 and 10 are drawn at the five black-key positions. The selected
            // one is skipped here and, when not playing, drawn below with the selected image.
            if (key != 1) {
                g.drawImage(canvas.covers[0],
                               MainCanvas.pianoBlackKeyPositions[0][0],
                             MainCanvas.pianoBlackKeyPositions[0][1],
                             Graphics.LEFT | Graphics.TOP);
            }
            if (key != 3) {
                g.drawImage(canvas.covers[0],
                               MainCanvas.pianoBlackKeyPositions[1][0],
                             MainCanvas.pianoBlackKeyPositions[1][1],
                             Graphics.LEFT | Graphics.TOP);
            }
            if (key != 6) {
                g.drawImage(canvas.covers[0],
                               MainCanvas.pianoBlackKeyPositions[2][0],
                             MainCanvas.pianoBlackKeyPositions[2][1],
                             Graphics.LEFT | Graphics.TOP);
            }
            if (key != 8) {
                g.drawImage(canvas.covers[0],
                              MainCanvas.pianoBlackKeyPositions[3][0],
                             MainCanvas.pianoBlackKeyPositions[3][1],
                             Graphics.LEFT | Graphics.TOP);
            }
            if (key != 10) {
                g.drawImage(canvas.covers[0],
                               MainCanvas.pianoBlackKeyPositions[4][0],
                             MainCanvas.pianoBlackKeyPositions[4][1],
                             Graphics.LEFT | Graphics.TOP);
            }


            // When not playing, the selected black key gets coverHighlights[0] at its slot. While
            // playing, no cover is drawn there, so the strip from the loop above shows through.
            if (!playing) {
                switch (key) {
                case 1: g.drawImage(canvas.coverHighlights[0],  MainCanvas.pianoBlackKeyPositions[0][0],
                                    MainCanvas.pianoBlackKeyPositions[0][1],
                                    Graphics.LEFT | Graphics.TOP);
                                    break;
                case 3: g.drawImage(canvas.coverHighlights[0],  MainCanvas.pianoBlackKeyPositions[1][0],
                                    MainCanvas.pianoBlackKeyPositions[1][1],
                                    Graphics.LEFT | Graphics.TOP);
                                    break;
                case 6: g.drawImage(canvas.coverHighlights[0],  MainCanvas.pianoBlackKeyPositions[2][0],
                                    MainCanvas.pianoBlackKeyPositions[2][1],
                                    Graphics.LEFT | Graphics.TOP);
                                    break;
                case 8: g.drawImage(canvas.coverHighlights[0],  MainCanvas.pianoBlackKeyPositions[3][0],
                                    MainCanvas.pianoBlackKeyPositions[3][1],
                                    Graphics.LEFT | Graphics.TOP);
                                    break;
                case 10:g.drawImage(canvas.coverHighlights[0],  MainCanvas.pianoBlackKeyPositions[4][0],
                                    MainCanvas.pianoBlackKeyPositions[4][1],
                                    Graphics.LEFT | Graphics.TOP);
                                    break;
                default: break;
                }
            }

            // Key labels
            for (int a = 0; a < 12; a++) {
                // A digit is hidden only for the selected key while playing, once its highlight
                // frame is used up.
                if ((!(a == key) || !playing) || highlightFrames != 0) {
                    g.drawImage(canvas.keypadDigits[a],
                        Layout.brightnessPositions[a][0],
                        Layout.brightnessPositions[a][1], Graphics.HCENTER | Graphics.VCENTER);
                }
            }

        } else if (mode == 2) {

            g.setFont(Layout.smallFont);
            g.setColor(16777215);

            // Box width follows the title width
            int w0 = 76;
            int w1;
            if ((w1 = Layout.smallFont.stringWidth(
                    LocalizedStrings.chordsLabels[canvas.languageIndex])) > w0) {
                w0 = w1;
            }
            int x = (canvas.screenWidth - (w0 + 48)) / 2;
            canvas.drawPanel(g,
                x,
                Layout.itemPositionsAlt[0][1],
                w0 + 48,
                80,
                true);

            // The selection bar sliding between rows
            int y = 0;
            // Same slide as in key mode, but the wrap starts use other rows: reverse from row 0
            // starts at itemPositionsAlt[count * 2], and forward from the last row starts at
            // itemPositionsAlt[9].
            if (animating) {
                if (animStep < Layout.steps.length - 1) {
                    animStep++;
                    if (reverse) {
                        if (previousCursor != 0) {
                            y = Layout.itemPositionsAlt[previousCursor * 2
                                  ][1] - 2 * Layout.steps[animStep];
                        } else {
                            y = Layout.itemPositionsAlt[count * 2
                                  ][1] - 2 * Layout.steps[animStep];
                        }
                    } else {
                        if (previousCursor != count - 1) {
                            y = Layout.itemPositionsAlt[previousCursor * 2
                                  ][1] + 2 * Layout.steps[animStep];
                        } else {
                            y = Layout.itemPositionsAlt[9
                                  ][1] + 2 * Layout.steps[animStep];
                        }
                    }
                } else if (animating) {
                    animating = false;
                    animStep = 0;
                    y = Layout.itemPositionsAlt[cursor * 2
                      ][1] - 1;

                }
            } else {
                y = Layout.itemPositionsAlt[cursor * 2
                  ][1] - 1;
            }
            canvas.drawBorder(g,
                x,
                y,
                w0 + 48,
                Layout.itemPositionsAlt[0][1], 80);

            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);


            // The other texts
            if (cursor == 0) {
                g.setColor(16777215);
            } else {
                g.setColor(8750469);
            }
            g.drawString(LocalizedStrings.chordsLabels[canvas.languageIndex],
                        canvas.screenWidth / 2,
                        Layout.itemPositionsAlt[0][1],
                        Graphics.HCENTER | Graphics.TOP);


            if (playing) {
                long t = System.currentTimeMillis() - startTime;
                // Play for up to 3 s
                if (t > 3000) {
                    stopPlayback();
                }
            }
            g.setColor(3355443);
            // Six arrows for three rows, chosen and cleared by the same rule as in key mode.
            if (canvas.currentScreen == 4) {

                for (int a = 0; a < 6; a++) {
                    if (canvas.buttonPressed[a] || (a / 2) != cursor)  {
                        if (a % 2 == 0) {
                            g.drawImage(canvas.arrowPressedImages[a % 2],
                                        x + 2,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(canvas.arrowPressedImages[a % 2],
                                        x + w0 + 48 - 20,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        }
                        canvas.buttonPressed[a] = false;
                    } else {
                        if (a % 2 == 0) {
                            g.drawImage(canvas.arrowImages[a % 2],
                                        x + 2,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(canvas.arrowImages[a % 2],
                                        x + w0 + 48 - 20,
                                        Layout.itemPositionsAlt[
                                          a][1], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            } else {

                // Outside screen 4, the arrows take their x from itemPositionsAlt instead of from
                // the panel edges.
                for (int a = 0; a < 6; a++) {
                    if ((a / 2) == cursor) {
                        g.drawImage(canvas.arrowImages[a % 2],
                                Layout.itemPositionsAlt[
                                   a][0],
                                Layout.itemPositionsAlt[
                                   a][1], Graphics.TOP | Graphics.LEFT);

                    } else {
                        g.drawImage(canvas.arrowPressedImages[a % 2],
                                Layout.itemPositionsAlt[
                                   a][0],
                                Layout.itemPositionsAlt[
                                   a][1], Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Reads the current chord: element 0 is the name, 1 the quality, 3 the note list and 4
            // the program.
            currentChord = currentChordList();
            chordName = (String) currentChord.elementAt(0);
            chordQuality = (String) currentChord.elementAt(1);
            currentChord.elementAt(2);
            notes = (Vector) currentChord.elementAt(3);
            program = Byte.parseByte((String)currentChord.elementAt(4));

            int delta = 0;

            // Marks pressedKeys by walking the indices and the note list together, so the list
            // must be ascending within 1..24. Example: notes [1, 5, 8] set indices 0, 4 and 7. A
            // value out of order or above 24 stops all later notes from matching.
            matched = 0;
            for (int a = 0; a < 24; a++) {
                if (matched < notes.size() && new Integer(a + 1).
                        equals((Integer) notes.elementAt(matched))) {
                    pressedKeys[a] = true;
                    matched++;
                } else {
                    pressedKeys[a] = false;
                }
            }
            if (cursor == 1) {
                g.setColor(16777215);
            } else {
                g.setColor(8750469);
            }

            // Display names come from resourceSet, keyed by the chord's raw name and quality
            // strings.
            g.drawString(canvas.resourceSet.getChordName(chordName),
                         canvas.screenWidth >> 1,
                        Layout.itemPositionsAlt[2
                            ][1],
                         Graphics.HCENTER | Graphics.TOP);
            if (cursor == 2) {
                g.setColor(16777215);
            } else {
                g.setColor(8750469);
            }
            g.drawString(canvas.resourceSet.getChordTypeName(chordQuality),
                         canvas.screenWidth >> 1,
                        Layout.itemPositionsAlt[4
                                                ][1],
                         Graphics.HCENTER | Graphics.TOP);
            // Notes in the chord: four for seventh chords, three otherwise
            if ((chordType != 0)
                    && (chordType != 3)
                            && (chordType != 5)
                            && (chordType != 6)) {
                delta = 4;
            } else {
                delta = 3;
            }
            highlight = false;
            // White pass from index 23 down. delta counts down from the note count, so with three
            // notes the top note gets 2, the middle 1 and the lowest 0. While playing, a note
            // switches to keyStripsC once delta < stepCount: stepCount 1 lights the lowest note, 2
            // the lowest two. When isCoolingFor(program) holds, keyStripsE replaces keyStripsC and
            // keyStripsB for every pressed key.
            for (int a = 23; a >= 0; a--) {
                if (pressedKeys[a]) {

                    delta--;
                    if (playing) {
                        if (highlightFrames > 0) {
                            // Highlight the played note in the keyboard
                            g.drawImage(canvas.keyStripsB[1
                                          ][IMAGE_INDEX[a % 12]],
                                                  canvas.
                                                  chordKeyPositions[a][0],
                                                  canvas.
                                                  chordKeyPositions[a][1],
                                                  Graphics.LEFT | Graphics.TOP);
                            highlightFrames--;
                        }

                        if (delta < stepCount) {
                            if (presetStore.isCoolingFor(program)) {
                                g.drawImage(canvas.keyStripsE[1
                                          ][IMAGE_INDEX[a % 12]],
                                              canvas.
                                              chordKeyPositions[a][0],
                                              canvas.
                                              chordKeyPositions[a][1],
                                              Graphics.LEFT | Graphics.TOP);
                            } else {
                                g.drawImage(canvas.keyStripsC[1
                                          ][IMAGE_INDEX[a % 12]],
                                              canvas.
                                              chordKeyPositions[a][0],
                                              canvas.
                                              chordKeyPositions[a][1],
                                              Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            if (presetStore.isCoolingFor(program)) {
                                g.drawImage(canvas.keyStripsE[1
                                          ][IMAGE_INDEX[a % 12]],
                                              canvas.
                                              chordKeyPositions[a][0],
                                              canvas.
                                              chordKeyPositions[a][1],
                                              Graphics.LEFT | Graphics.TOP);
                            } else {
                                g.drawImage(canvas.keyStripsB[1
                                          ][IMAGE_INDEX[a % 12]],
                                              canvas.
                                              chordKeyPositions[a][0],
                                              canvas.
                                              chordKeyPositions[a][1],
                                              Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } else {
                        if (presetStore.isCoolingFor(program)) {
                            g.drawImage(canvas.keyStripsE[1
                                      ][IMAGE_INDEX[a % 12]],
                                          canvas.
                                          chordKeyPositions[a][0],
                                          canvas.
                                          chordKeyPositions[a][1],
                                          Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.drawImage(canvas.keyStripsB[1
                                      ][IMAGE_INDEX[a % 12]],
                                          canvas.
                                          chordKeyPositions[a][0],
                                          canvas.
                                          chordKeyPositions[a][1],
                                          Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } else {
                    // Unpressed keys use keyStripsA, except index 0, which uses keyStripsD.
                    if (a != 0) {
                        g.drawImage(canvas.keyStripsA[1][IMAGE_INDEX[a % 12]],
                               canvas.chordKeyPositions[a][0],
                               canvas.chordKeyPositions[a][1],
                               Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(canvas.keyStripsD[1],
                              canvas.chordKeyPositions[a][0],
                              canvas.chordKeyPositions[a][1],
                              Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            // Notes in the chord: four for seventh chords, three otherwise
            if ((chordType != 0)
                    && (chordType != 3)
                        && (chordType != 5)
                        && (chordType != 6)) {
                // limit keeps this count for getLimit, and delta restarts from it for the
                // black-key pass.
                limit = 4; delta = 4;
            } else {
                limit = 3; delta = 3;
            }
            // start indexes chordBlackKeyPositions. Walking down, it is decremented on each of the
            // ten black indices listed below, so index 22 uses slot 9, 20 slot 8, and so on down
            // to index 1, which uses slot 0. Black keys are drawn after the white pass so they sit
            // on top.
            int start = 10;
            // Black-key pass, ranking notes with delta just as the white pass does. While playing,
            // a pressed black key is covered with a coverHighlights image only while delta >=
            // stepCount, so the lit strip from the white pass shows once its step arrives. When
            // not playing, it is always covered. Unpressed black keys get covers. Index 2 of these
            // arrays replaces index 1 when isCoolingFor(program) holds.
            for (int a = 23; a >= 0; a--) {
                if ((a == 1) || (a == 3)
                        || (a == 6) || (a == 8)
                             || (a == 10) || (a == 13)
                                  || (a == 15) || (a == 18)
                                        || (a == 20) || (a == 22)) {

                    start--;
                    highlight = true;

                } else {
                    highlight = false;
                }

                if (pressedKeys[a]) {
                    delta--; // number of proper notes left
                    if (playing) {

                        if (delta >= stepCount && highlight) {
                            if (presetStore.isCoolingFor(program)) {
                                g.drawImage(canvas.coverHighlights[2],
                                              MainCanvas.
                                              chordBlackKeyPositions[start][0],
                                              MainCanvas.
                                              chordBlackKeyPositions[start][1],
                                              Graphics.LEFT | Graphics.TOP);
                            } else {
                                g.drawImage(canvas.coverHighlights[1],
                                              MainCanvas.
                                              chordBlackKeyPositions[start][0],
                                              MainCanvas.
                                              chordBlackKeyPositions[start][1],
                                              Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } else {

                        if (highlight) {
                            if (presetStore.isCoolingFor(program)) {
                                g.drawImage(canvas.coverHighlights[2],
                                              MainCanvas.
                                              chordBlackKeyPositions[start][0],
                                              MainCanvas.
                                              chordBlackKeyPositions[start][1],
                                              Graphics.LEFT | Graphics.TOP);
                            } else {
                                    g.drawImage(canvas.coverHighlights[1],
                                      MainCanvas.
                                      chordBlackKeyPositions[start][0],
                                      MainCanvas.
                                      chordBlackKeyPositions[start][1],
                                      Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }

                } else {
                     if (highlight) {
                         if (presetStore.isCoolingFor(program)) {
                             g.drawImage(canvas.covers[2],
                                          MainCanvas.
                                          chordBlackKeyPositions[start][0],
                                          MainCanvas.
                                          chordBlackKeyPositions[start][1],
                                          Graphics.LEFT | Graphics.TOP);
                         } else {
                                g.drawImage(canvas.covers[1],
                                 MainCanvas.chordBlackKeyPositions[start][0],
                                 MainCanvas.chordBlackKeyPositions[start][1],
                                 Graphics.LEFT | Graphics.TOP);
                         }
                     }
                }
            }
        }

        // Both modes end with the title from labelStrings element 3, centred at the top in the
        // large font.
        g.setFont(Layout.largeFont);
        g.setColor(16777215);
        g.drawString((String) canvas.labelStrings.elementAt(3),
                     canvas.screenWidth >> 1,
                      5,
                      Graphics.HCENTER | Graphics.TOP);
        frames++;
        if (frames == 100) {
            System.gc();
            frames = 0;
        }
    }

    /**
     * Keeps the store and opens its record store under a fixed name, passing this instance, which
     * is a ValueListener.
     */
    public final void setPresetStore(PresetSaver store) {
        presetStore = store;
        presetStore.openStore(this, "MusicMate5_RMS_KeyboardPreset");

    }

    /**
     * A press hands slot pos and the current program, as set by the last chord-mode draw, to the
     * store; a release passes only pos.
     */
    public final void presetAction(boolean press, int pos) {
        if (press) {
            presetStore.press(pos, program);
        } else {
            presetStore.release(pos);
        }
    }

    /**
     * -1 is ignored. Otherwise it stops sound and the step timer, requests repaints and decodes
     * value - 1 as root * 7 + offset. Example: value 10 gives 9, root 1 and offset 2, which
     * selects dim. Value 0 gives root 0 and offset -1, which matches no case and keeps chordType.
     * The chosen chord's player is then loaded and started.
     */
    public final void onValue(int value) {
        if (value == -1) {
            return;
        }

        stopPlayback();
        cancelStopTimer();

        canvas.repaint();
        canvas.repaint();
        canvas.repaint();
        value--;
        root = value / 7;
        int valI = value % 7;

        // Offsets map to chordType in this order: 0 seventh (2), 1 aug (5), 2 dim (6), 3 major
        // (0), 4 maj7 (1), 5 minor (3), 6 minor7 (4).
        if (valI == 0) {
            chordType = 2;
        }
        if (valI == 1) {
            chordType = 5;
        }
        if (valI == 2) {
            chordType = 6;
        }
        if (valI == 3) {
            chordType = 0;
        }
        if (valI == 4) {
            chordType = 1;
        }
        if (valI == 5) {
            chordType = 3;
        }
        if (valI == 6) {
            chordType = 4;
        }

        loadPlayer();
        startPlayback();
        playing = true;
    }

    /**
     * These static accessors take the keyboard explicitly, so code outside the class can read the
     * canvas, step the lit-note count, read limit and set stepCount.
     */
    static MainCanvas getCanvas(ChordKeyboard keyboard) {
        return keyboard.canvas;
    }

    /**
     * Each call lights one more chord note in the next draw while playing. No upper bound is
     * applied here.
     */
    static void nextStep(ChordKeyboard keyboard) {
        keyboard.stepCount++;
    }

    /**
     * Meaningful only after a chord-mode draw has set limit.
     */
    static int getLimit(ChordKeyboard keyboard) {
        return keyboard.limit;
    }

    static void setStepCount(ChordKeyboard keyboard, int stepCount) {
        keyboard.stepCount = stepCount;
    }
}
