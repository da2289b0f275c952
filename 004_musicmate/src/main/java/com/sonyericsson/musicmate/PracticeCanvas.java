/*
 * Runs a music practice screen on a MIDP GameCanvas with three modes, chosen from a sliding
 * carousel on the main menu: a pitch keyboard that plays one MIDI file per note, a guitar chord
 * viewer that plays an MPEG sample and animates a strum, and a metronome. The integer state
 * selects the screen (1 main menu, 2 metronome, 3 guitar, 4 pitch, 5 overlay menu, 6 language
 * list, 7 info text). returnState records which of screens 1–4 lies beneath an overlay, so paint
 * draws that screen first. Key handlers only change fields; the run loop repaints, and while the
 * metronome runs it also fires each beat and sleeps out the rest of the beat period. Chord data is
 * parsed from a tagged text resource into four lists by chord type, and every image and sprite is
 * loaded once in the constructor, with the app's splash advanced between steps.
 */
package com.sonyericsson.musicmate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PracticeCanvas extends GameCanvas implements Runnable {
    private MusicMate app;
    private LocaleStrings resourceLoader;

    private int screenWidth;		// screen width
    private int screenHeight;		// screen height
    private int keyCode;			// key pressed
    public boolean running;			// canvas is running
    /**
     * Cleared whenever the menu is left or the overlay opens, so the back release that ends such a
     * press only re-arms it; the next back release on the main menu then exits.
     */
    private boolean exitPending;		// back key release exits when set

    /**
     * Values 1–7 as listed in paint's switch; input handling, drawing and the audio stop in
     * hideNotify all branch on it.
     */
    private int state;			// active state
    /**
     * Holds only 1–4: the screen that was active when the overlay menu opened, or 1 on first run;
     * it is drawn beneath states 5–7 and restored when the overlay closes.
     */
    private int returnState;		// state to return from list/info
    private int selectedIndex;		// selected menu item
    /**
     * The preview slot that startMidiPreview closes before it opens the player for the new
     * selection.
     */
    private int lastSelectedIndex = 0; // previously selected (for preview)
    /**
     * Row 0–2 of the overlay menu: 0 opens the language list, 1 the information text, 2 exits.
     */
    private int subSelectedIndex;		// selected list item index
    private int listIndex;		// list index for language list
    /**
     * Either 3 or 4; it indexes timeSignatureImages as beatsPerBar - 3 and decides which counter
     * value plays the accent.
     */
    private int beatsPerBar;		// metronome beats per bar
    /**
     * Kept within 80–160 by the up and down handlers; initLists starts it at 120.
     */
    private int bpm;			// metronome BPM

    /**
     * Ranges 0–7 with wrap, so each chord list needs at least eight records.
     */
    private int chordIndex;		// current chord index
    private int chordType;		// 0 Major, 1 Minor, 2 Dominant, 3 Minor 7

    private int noteIndex;		// key note index
    /**
     * carouselOrder[1] is the mode whose icon rests in view; rotateCarousel reorders the three
     * entries before each slide.
     */
    private int[] carouselOrder = new int[]{ 0, 1, 2 };	// 0:pitch, 1:guitar, 2:metronome
    private boolean carouselForward = true;	// rotation direction
    private boolean carouselRotating;	// rotate in progress
    /**
     * Set when left or right is pressed during a slide; the next slide then reads
     * carouselEndOffsets, which start at 25 instead of 0.
     */
    private boolean carouselEnding;		// rotation restarted while still moving

    /**
     * One slot per mode, indexed like selectedIndex.
     */
    Player[] midiPlayers = new Player[3];	// preview players

    public boolean metronomeRunning;	// metronome active
    /**
     * Runs 1..beatsPerBar; a value equal to beatsPerBar plays the accented sound.
     */
    private int beatCounter;		// beat index counter
    /**
     * Computed as 1000000 / (bpm * 1000 / 60) in integer steps; at 120 bpm that is 1000000 / 2000
     * = 500.
     */
    private int beatPeriod;		// milliseconds per beat
    /**
     * Stamped at each tick; waitForFrame sleeps until beatPeriod ms have passed since this time.
     */
    private long lastFrameTime;		// last metronome frame time
    /**
     * Flipped at each tick, so the left and right side images of the metronome swap on every beat.
     */
    private boolean beatToggle = true;	// metronome motion toggle

    public boolean pitchPlaying;	// pitch playback active
    boolean pitchRestart = false;	// restart same pitch
    private Vector pitchFileNames;		// MIDI file list per note
    /**
     * Set by startPitchPlayer; drawPitchScreen stops playback once more than 1500 ms have passed
     * since this time.
     */
    private long pitchStartTime;	// start time for auto-stop
    /**
     * Number of paints left that show the pressed image on the sounding key before the down image
     * takes over.
     */
    private int flashCount = 1;		// flash frames for key
    /**
     * togglePitch compares the next digit key against this value to spot a repeat press of the
     * same key.
     */
    int pitchIndex = 0;		// last key code used to pick a note

    /**
     * The record chosen by loadChord: [0] note key, [1] type key, [2] audio file name, [3] Vector
     * of int[3] fret entries, [4] Vector of string-number strings, [5] fret number as text.
     */
    private Vector currentChord;
    /**
     * These four lists are filled by parseChordFile according to the record's type field ("major",
     * "minor", "7", "m7") and are indexed by chordIndex.
     */
    private Vector majorChords;
    private Vector minorChords;
    private Vector dominantChords;
    private Vector minorSevenChords;

    private String chordName;
    private String chordQuality;
    private String guitarFileName;
    /**
     * Every value in an entry is 1-based; drawGuitarScreen subtracts 1 from finger, fret and
     * string before using them.
     */
    private Vector fretPositions;	// Vector<int[]> {finger, fret, string}
    /**
     * Holds 1-based string numbers as text; the first entry starts the strum animation and the
     * last entry ends it.
     */
    private Vector fingeringStrings;	// Vector<String>
    private int capoFret;		// fret number shown in the label

    /**
     * Buffers reused across chords; loadChord rebuilds them and drawGuitarScreen reads them.
     */
    StringBuffer chordNameText = new StringBuffer();
    StringBuffer chordTitleText = new StringBuffer();
    StringBuffer chordLabelText = new StringBuffer();

    /**
     * 0-based string at which the cascading strum stops starting the next string.
     */
    private int lastStringIndex;			// last string in animation
    private boolean[] stringAnimating = new boolean[6];	// string animation flags
    /**
     * True for each string listed in the chord's string list; listed strings get the [o] marker
     * and the rest get [x].
     */
    private boolean[] stringMuted = new boolean[6];		// strings played in the chord
    public String rootNote;
    /**
     * Current vibration frame 0–5 for each string; frame 0 is the resting image.
     */
    private int[] stringFrames = new int[]{ 0, 0, 0, 0, 0, 0 }; // per-string frame

    /**
     * Single-colour ARGB buffers filled in loadImages and drawn by drawRGB with scanlength 0, so
     * each drawn row repeats the buffer's first entries; each buffer must hold at least the width
     * it is drawn at.
     */
    private int[] neckShadowPixels = new int[14*14];
    private int[] sliderShadowPixels = new int[28*6];
    private int[] backgroundTintPixels = new int[16*16];

    /**
     * Face 64 is proportional; style 0 is plain and 1 bold; size 0 is medium and 16 large.
     */
    private static final Font regularFont = Font.getFont(64, 0, 0);	// medium
    private static final Font boldFont = Font.getFont(64, 1, 0);		// bold
    private static final Font largeFont = Font.getFont(64, 0, 16);	// large

    /**
     * Up, down, left and right; a true entry draws the pressed arrow for one paint, after which
     * the draw method clears it.
     */
    private boolean[] buttonPressed = new boolean[]{ false, false, false, false };
    private Image backgroundImage;		// background image
    private Image[] modeIcons = new Image[3];	// mode icons 0:pitch 1:guitar 2:metronome
    private Image[][] modeThumbs = new Image[2][3];	// 0:mode thumb 1:selected thumb

    private Image metronomeBox;		// metronome box
    private Image[] metronomeBoxSides = new Image[2];// 0:left 1:right
    private Image[] timeSignatureImages = new Image[2];	// 0:3/4 1:4/4
    /**
     * Three frames from a 10x14 digit strip, showing the hundreds, tens and units of bpm.
     */
    private Sprite[] tempoDigits = new Sprite[3];	// tempo digit sprites

    private Image[] keyUpImages = new Image[12];	// key up
    private Image[] keyPressedImages = new Image[12];	// key pressed
    private Image[] keyDownImages = new Image[12];	// key down
    private Image[] keyCoverImages = new Image[5];	// key cover
    private Image keyCoverSelected;			// black key highlight
    private Image keyboardBackground;			// keyboard background

    private Image[] fingerImages = new Image[5];	// finger dots
    private Image[] fretImages = new Image[6];	// frets
    private Image[] stringImages = new Image[6];	// string vibration frames 0..5
    private Image[][] mutedMarkerImages = new Image[2][6];// [0] [x], [1] [o]
    private Image noNeckImage;			// no neck background
    private Image neckImage;			// neck background

    private Image[] arrowImages = new Image[4];	// up down left-right
    private Image[] arrowPressedImages = new Image[4];// pressed variants

    /**
     * Shared by every player setup, so it holds the control of whichever player was configured
     * last.
     */
    private VolumeControl volumeControl;
    private Player metronomePlayer1;// first (accented) beat of the bar
    private Player metronomePlayer2;// second beat

    private Player metronomePlayer3;// third beat
    private Player metronomePlayer4;// fourth beat
    private Player guitarPlayer;	// guitar chord player
    private Player pitchPlayer;		// pitch player

    /**
     * Indexed by leftSoftIndex and rightSoftIndex; paint reads it on every frame except before a
     * language has been chosen.
     */
    public Vector softKeyLabels;		// soft key labels
    public Vector menuOptions;		// overlay menu labels over the main menu
    public Vector altMenuOptions; 	// overlay menu labels over other screens
    public Vector listItems;		// language list items
    public Vector wrappedLines; 	// info lines
    /**
     * Indexed by selectedIndex, so the header follows the carousel selection on the mode screens
     * too.
     */
    public Vector titles;		// screen titles

    private int leftSoftIndex;		// left soft key label index
    private int rightSoftIndex;		// right soft key label index

    public String pitchInfoText;
    public String guitarInfoText;
    public String metronomeInfoText;
    public String aboutText;
    /**
     * First wrapped line on screen; once more than 8 lines exist it stays within 0..lineCount-8.
     */
    private int scrollOffset;		// info scroll offset
    private int lineCount;		// wrapped line count

    // Slide offsets
    private static final int[] carouselOffsets = { 0,
        2, 6, 13, 23, 34, 48, 62, 77, 94, 110, 126, 143, 158, 172,
        186, 197, 207, 214, 218, 220 };
    /**
     * Used in place of carouselOffsets when a slide restarts mid-motion. It begins at 25 and grows
     * by shrinking steps (19, 18, 17, 16 ...), so a restarted slide starts already moving. Both
     * tables have 21 entries and end at 220, the spacing between neighbouring icons.
     */
    private static final int[] carouselEndOffsets = { 25,
        44, 62, 79, 95, 110, 124, 138, 150, 161, 171, 181, 189, 196,
        202, 208, 212, 215, 218, 219, 220 };
    /**
     * Centre x of each mode thumbnail, indexed by mode (0 pitch, 1 guitar, 2 metronome) and drawn
     * TOP|HCENTER at y 240.
     */
    private static final int[] carouselSlots = new int[]{ 25, 120, 210 };

    /**
     * Equals 20, the last index; it is valid for both offset tables because they have the same
     * length.
     */
    private int maxSlideIndex = carouselOffsets.length - 1;
    /**
     * Starting at the last index means the carousel is first drawn at rest.
     */
    private int slideIndex = maxSlideIndex;

    /**
     * Top-centre anchor point of the metronome box image.
     */
    private static final int[] metronomeBoxPosition = new int[]{ 122, 49 };

    private static final int[][] metronomeSidePositions = new int[][]{
        { 67, 82 }, // Left side image
        { 131, 82 }	// Right side image
    };

    /**
     * The time signature image is drawn 10 px up and 10 px left of this point.
     */
    private static final int[] tempoPosition = new int[]{ 35, 60 };

    /**
     * loadTempoDigits places the digit sprites from this origin at x 189, 196 and 203 and y 62.
     */
    private static final int[] digitsOrigin = new int[]{ 199, 58 };

    // note labels shown on the pitch screen
    public static final String[] noteNames = new String[12];

    // [n][X, Y]

    private static final int[][] keyUpPositions = new int[][]{
        { 20, 148 }, { 36, 134 }, { 46, 138 }, { 54, 126 },
        { 66, 126 }, { 78, 119 }, { 95, 106 }, { 104, 109 },
        { 114, 96 }, { 124, 100 }, { 133, 87 }, { 144, 88 }
    };

    // [n][X, Y]

    private static final int[][] keyDownPositions = new int[][]{
        { 20, 148 }, { 36, 134 }, { 46, 138 }, { 54, 126 },
        { 66, 126 }, { 78, 119 }, { 95, 106 }, { 104, 109 },
        { 114, 96 }, { 124, 100 }, { 133, 87 }, { 144, 88 }
    };

    // covers for black keys
    private static final int[][] keyCoverPositions = new int[][]{
        { 78, 169 }, { 99, 160 }, { 136, 140 }, { 156, 131 },
        { 177, 122 }
    };

    // chord label position
    private static final int[] chordLabelPosition = new int[]{ 66, 69 };

    // guitar top Y's
    private static final int[] fretYPositions = new int[]{ 121, 151, 181, 211, 241, 271 };

    // string X's
    private static final int[] stringXPositions = new int[]{ 28, 42, 56, 70, 84, 98 };

    // scroll bar

    private static final int[] sliderStepsMain = new int[]{ 100, 150, 200 }; // menu

    /**
     * Slider y for each row when the language list has exactly 2 items.
     */
    private static final int[] sliderStepsTwo = new int[]{ 113, 183 }; // two-item list

    /**
     * drawList spaces rows 29 px apart from screenHeight/2 - 68; on a 320 px high screen that puts
     * rows at 92, 121, ... so these slider rows at 90, 119, ... sit 2 px above them.
     */
    private static final int[] sliderStepsFive = new int[]{ 90, 119, 148, 177, 206 }; // five-item list

    /**
     * Starts on the first overlay menu row; updateSlider and the up and down handlers rewrite it.
     */
    private int sliderPosition = sliderStepsMain[0];	// current Y

    // arrow positions

    private static final int[][] arrowPositions = new int[][]{
        { 190, 40 },
        { 190, 75 }
    };
    /**
     * Left and right arrows on the pitch screen, read as arrowPositionsPitch[i - 2] for button
     * indexes 2 and 3.
     */
    private static final int[][] arrowPositionsPitch = new int[][]{
        { 45, 240 },
        { 175, 240 }
    };

    // chord button positions
    private static final int[][] buttonPositions = new int[][]{
        { 166, 80 }, { 166, 121 }, { 118, 152 }, { 211, 152 }
    };

    /**
     * Loads every resource with the splash advanced between steps, then opens the language list on
     * first run or the main menu otherwise.
     */
    public PracticeCanvas(MusicMate app, Image backgroundImage) {
        // Passing false keeps all key events delivered to keyPressed, keyReleased and keyRepeated.
        super(false);

        this.app = app;
        this.backgroundImage = backgroundImage;
        app.advanceSplash();
        app.advanceSplash();

        selectedIndex = 1;		// Guitar
        subSelectedIndex = 0;
        chordType = 0;	// Major
        chordIndex = 0;
        lastFrameTime = System.currentTimeMillis();

        initLoader();

        loadImages();
        loadTempoDigits();
        initLists();
        app.advanceSplash();
        // The language list starts on the row of the saved language.
        listIndex = app.languageIndex;

        // Initialize state
        if (app.isFirstRun) {
            // First run opens the language list over the main menu; listItems must already hold
            // the language names, because its size picks the slider table.
            state = 6;		// lang
            returnState = 1;
            updateSlider(true, listItems.size());
        } else {
            state = 1;		// menu
            // On later runs apply is called here; on first run it is called once a language is
            // picked in the list.
            resourceLoader.apply();
            setSoftKeyLabels(1, 2);
            exitPending = true;
            updateSlider(false, 0);
        }

        // Full-screen mode is set before the size is read, because getWidth and getHeight report
        // the area after the switch.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Keeps advancing the splash until it reports finished, before the constructor returns.
        while (!app.splashFinished) {
            app.advanceSplash();
        }
    }

    /**
     * Runs when the canvas becomes visible: snaps the carousel to rest, rebuilds the metronome
     * players (which also stops the metronome) and reports the resume to the app.
     */
    public final void showNotify() {
        slideIndex = maxSlideIndex;
        initMetronomePlayers();
        app.resumeScreen(this);
    }

    /**
     * Stops the audio of the visible mode, or of the mode beneath an overlay (states 5–7), then
     * reports the pause to the app.
     */
    public final void hideNotify() {

        // Stop audio based on active mode/return

        if ((state == 1) || (state > 4 && returnState == 1)) { // Main menu
            stopMidiPreview();
        } else if ((state == 2) || (state > 4 && returnState == 2)) { // Metronome
            stopMetronome();
        } else if ((state == 3) || (state > 4 && returnState == 3)) { // Guitar
            stopGuitarAudio();
        } else if ((state == 4) || (state > 4 && returnState == 4)) { // Pitch screen
            stopPitchPlayer();
        }

        app.pauseScreen(this);
    }

    /**
     * Loop body for the canvas thread while running is true. With the metronome off, each pass is
     * a 15 ms sleep plus a repaint. With it on, a beat fires first and waitForFrame pads the pass
     * out to beatPeriod from that beat, so at 120 bpm a beat sounds and the screen repaints about
     * every 500 ms.
     */
    public final void run() {
        while (running) {
            if (metronomeRunning) {
                tickMetronome();
            }
            try {
                Thread.sleep(15L);
            } catch (Exception ignored) {}
            repaint();
            if (metronomeRunning) {
                waitForFrame();
            }
        }
    }

    /**
     * Draws the background and then the active screen; overlay states 5–7 first draw the screen
     * named by returnState and then the overlay on top. The header and soft key labels come last.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);

        switch (state) {
            case 1:	// Main menu
                drawCarousel(graphics);
                break;
            case 2:	// Metronome
                drawMetronome(graphics);
                break;
            case 3:	// Guitar
                drawGuitarScreen(graphics);
                break;
            case 4:	// Pitch screen
                drawPitchScreen(graphics);
                break;
            case 5:	// Overlay menu
                switch (returnState) {
                    case 1: drawCarousel(graphics); break;
                    case 2: drawMetronome(graphics); break;
                    case 3: drawGuitarScreen(graphics); break;
                    case 4: drawPitchScreen(graphics); break;
                }
                drawMenu(graphics);
                break;
            case 6:	// Language overlay
                switch (returnState) {
                    case 1: drawCarousel(graphics); break;
                    case 2: drawMetronome(graphics); break;
                    case 3: drawGuitarScreen(graphics); break;
                    case 4: drawPitchScreen(graphics); break;
                }
                drawList(graphics);
                break;
            case 7:	// Info overlay
                switch (returnState) {
                    case 1: drawCarousel(graphics); break;
                    case 2: drawMetronome(graphics); break;
                    case 3: drawGuitarScreen(graphics); break;
                    case 4: drawPitchScreen(graphics); break;
                }
                drawInfoText(graphics);
                break;
        }

        // Titles & soft keys
        graphics.setColor(16777215);

        // Until a language is chosen the soft keys show fixed English labels instead of
        // softKeyLabels.
        if (app.isFirstRun) {
            graphics.setFont(regularFont);
            graphics.drawString("Select", 2, screenHeight - 2,
                Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("Exit", screenWidth - 10, screenHeight - 2,
                Graphics.BOTTOM | Graphics.RIGHT);
        } else {

            // Headers
            if ((state == 1) || (state == 2) || (state == 4) || (state == 3)) {
                graphics.setFont(largeFont);
                // The guitar header gets two black copies, offset by 1 and 2 px, as a shadow under
                // the white text.
                if (state == 3) {
                    graphics.setColor(0);
                    graphics.drawString((String) titles.elementAt(selectedIndex),
                        (screenWidth >> 1) + 1, 6,
                        Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString((String) titles.elementAt(selectedIndex),
                        (screenWidth >> 1) + 2, 7,
                        Graphics.HCENTER | Graphics.TOP);
                    graphics.setColor(16777215);
                    graphics.drawString((String) titles.elementAt(selectedIndex),
                        screenWidth >> 1, 5,
                        Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.drawString((String) titles.elementAt(selectedIndex),
                        screenWidth >> 1, 5,
                        Graphics.HCENTER | Graphics.TOP);
                }
            }

            // Draw soft keys
            graphics.setFont(regularFont);
            graphics.drawString((String) softKeyLabels.elementAt(leftSoftIndex), 2, screenHeight - 2,
                Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString((String) softKeyLabels.elementAt(rightSoftIndex), screenWidth - 2, screenHeight - 2,
                Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // ---------- rendering helpers ----------

    private void rotateCarousel(boolean ccw) {
        // ccw is true for the left key. Each branch maps the current first entry to the next
        // cyclic order; for example, forward turns {0,1,2} into {2,0,1}, which puts mode 0 in the
        // resting slot [1].
        carouselForward = ccw;
        carouselRotating = true;
        // Restarts the slide from the first offset; drawCarousel advances it one step per paint.
        slideIndex = 0;

        // Forward moves each mode one slot to the right; backward moves each one slot to the left.
        if (carouselForward) {
            if (carouselOrder[0] == 0) {
                carouselOrder[0] = 2; carouselOrder[1] = 0; carouselOrder[2] = 1;
            } else if (carouselOrder[0] == 2) {
                carouselOrder[0] = 1; carouselOrder[1] = 2; carouselOrder[2] = 0;
            } else if (carouselOrder[0] == 1) {
                carouselOrder[0] = 0; carouselOrder[1] = 1; carouselOrder[2] = 2;
            }
        } else {
            if (carouselOrder[0] == 0) {
                carouselOrder[0] = 1; carouselOrder[1] = 2; carouselOrder[2] = 0;
            } else if (carouselOrder[0] == 2) {
                carouselOrder[0] = 0; carouselOrder[1] = 1; carouselOrder[2] = 2;
            } else if (carouselOrder[0] == 1) {
                carouselOrder[0] = 2; carouselOrder[1] = 0; carouselOrder[2] = 1;
            }
        }
    }

    /**
     * Advances the slide one step per paint and draws the three mode icons 220 px apart, then the
     * thumbnail row with the selected thumbnail drawn over its plain one. When the slide reaches
     * its last index, both rotation flags clear and the icons stay at rest.
     */
    private void drawCarousel(Graphics g) {
        int x;
        if (carouselRotating) {
            if (slideIndex < maxSlideIndex)
                slideIndex++;
            else if (carouselRotating) {
                carouselRotating = false;
                carouselEnding = false;
            }
        }

        // Draw mode icons
        if (!carouselEnding) {
            // Forward: icons sit at -440, -220 and 0, plus the offset, plus 30. As the offset goes
            // from 0 to 220, slot [2] (the previous mode) leaves from x 30 to 250 and slot [1]
            // arrives from -190 to 30.
            if (carouselForward) {
                x = 30;
                g.drawImage(modeIcons[carouselOrder[0]], -440 + carouselOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[1]], -220 + carouselOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[2]], carouselOffsets[slideIndex] + x, 38, 20);
            } else {
                // Backward mirrors this: slot [0] (the previous mode) moves from 30 to -190 while
                // slot [1] arrives from 250 to 30.
                x = 30;
                g.drawImage(modeIcons[carouselOrder[0]], -carouselOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[1]], 220 - carouselOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[2]], 440 - carouselOffsets[slideIndex] + x, 38, 20);
            }
        } else {
            // Same geometry, but reading carouselEndOffsets, so the incoming icon starts 25 px
            // along its path.
            if (carouselForward) {
                x = 30;
                g.drawImage(modeIcons[carouselOrder[0]], -440 + carouselEndOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[1]], -220 + carouselEndOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[2]], carouselEndOffsets[slideIndex] + x, 38, 20);
            } else {
                x = 30;
                g.drawImage(modeIcons[carouselOrder[0]], -carouselEndOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[1]], 220 - carouselEndOffsets[slideIndex] + x, 38, 20);
                g.drawImage(modeIcons[carouselOrder[2]], 440 - carouselEndOffsets[slideIndex] + x, 38, 20);
            }
        }

        // Thumbs row
        for (int i = 0; i < 3; i++) {
            // Anchor 17 is TOP|HCENTER, which centres each thumbnail on its slot x.
            g.drawImage(modeThumbs[0][i], carouselSlots[i], 240, 17);
        }
        g.drawImage(modeThumbs[1][selectedIndex], carouselSlots[selectedIndex], 240, 17);
    }

    /**
     * Draws the box and one of the two side images, chosen by beatToggle so it alternates on each
     * beat; the time signature, tempo digits and arrows appear only on the metronome screen
     * itself, not beneath an overlay.
     */
    private void drawMetronome(Graphics g) {
        g.drawImage(metronomeBox, metronomeBoxPosition[0], metronomeBoxPosition[1], 17);
        if (beatToggle) {
            g.drawImage(metronomeBoxSides[0], metronomeSidePositions[0][0], metronomeSidePositions[0][1], 20);
        } else {
            g.drawImage(metronomeBoxSides[1], metronomeSidePositions[1][0], metronomeSidePositions[1][1], 20);
        }
        if (state == 2) {
            // beatsPerBar 3 picks image 0 (3/4) and 4 picks image 1 (4/4).
            g.drawImage(timeSignatureImages[beatsPerBar - 3], tempoPosition[0] - 10, tempoPosition[1] - 10, 20);
            for (int i = 0; i < 3; i++) {
                tempoDigits[i].paint(g);
            }
            for (int i = 0; i < 2; i++) {
                // The up and down handlers toggle these flags, so a press shows the pressed arrow
                // for one paint only when it turned the flag on.
                if (buttonPressed[i]) {
                    g.drawImage(arrowPressedImages[i], arrowPositions[i][0], arrowPositions[i][1], 20);
                    buttonPressed[i] = false;
                } else {
                    g.drawImage(arrowImages[i], arrowPositions[i][0], arrowPositions[i][1], 20);
                }
            }
        }
    }

    /**
     * Splits bpm into three sprite frames; for example, 125 gives frames 1, 2 and 5. The 80–160
     * range keeps every digit within frames 0–9.
     */
    private void updateTempoDigits() {
        tempoDigits[0].setFrame(bpm / 100);
        tempoDigits[1].setFrame((bpm % 100) / 10);
        tempoDigits[2].setFrame((bpm % 100) % 10);
    }

    /**
     * Draws the 12-key keyboard with the selected key highlighted. It also stops a note that has
     * sounded for more than 1500 ms, on every paint of this screen, including when it lies beneath
     * an overlay.
     */
    private void drawPitchScreen(Graphics g) {
        int dt = (int) (System.currentTimeMillis() - pitchStartTime);
        if (pitchPlaying && dt > 1500) {
            try { pitchPlayer.stop(); } catch (Exception ex) { ex.printStackTrace(); }
            setSoftKeyLabels(5, 2);
            pitchPlaying = false;
        }

        // The arrows and the note name appear only on the pitch screen itself.
        if (state == 4) {
            for (int i = 2; i < 4; i++) {
                if (buttonPressed[i]) {
                    // Button indexes 2 and 3 (left and right) map to rows 0 and 1 of
                    // arrowPositionsPitch.
                    g.drawImage(arrowPressedImages[i], arrowPositionsPitch[i - 2][0], arrowPositionsPitch[i - 2][1], 20);
                    buttonPressed[i] = false;
                } else {
                    g.drawImage(arrowImages[i], arrowPositionsPitch[i - 2][0], arrowPositionsPitch[i - 2][1], 20);
                }
            }
            g.setColor(16777215);
            // Anchor 17 centres the note name horizontally at y 238.
            g.drawString(noteNames[noteIndex], screenWidth >> 1, 238, 17);
        }

        g.drawImage(keyboardBackground, 32, 97, 20);

        // Keys are drawn from 11 down to 0, so where keys overlap, a lower-index key is painted
        // over its higher neighbour.
        for (int i = 11; i >= 0; i--) {
            if (i == noteIndex) {
                // While a note sounds, the key shows the pressed image for flashCount paints and
                // then the down image; when idle, the selected key keeps the pressed image.
                if (pitchPlaying) {
                    if (flashCount > 0) {
                        g.drawImage(keyPressedImages[noteIndex], keyUpPositions[i][0], keyUpPositions[i][1], 20);
                        flashCount--;
                    } else {
                        g.drawImage(keyDownImages[noteIndex], keyDownPositions[i][0], keyDownPositions[i][1], 20);
                    }
                } else {
                    g.drawImage(keyPressedImages[noteIndex], keyUpPositions[i][0], keyUpPositions[i][1], 20);
                }
            }
            if (i != noteIndex) {
                g.drawImage(keyUpImages[i], keyUpPositions[i][0], keyUpPositions[i][1], 20);
            }
        }

        // black key covers
        if (noteIndex != 2) g.drawImage(keyCoverImages[0], keyCoverPositions[0][0], keyCoverPositions[0][1], 20);
        // Each cover is skipped when its paired index (2, 4, 7, 9 and 11 for covers 0–4) is the
        // selected note, which leaves that key uncovered.
        if (noteIndex != 4) g.drawImage(keyCoverImages[1], keyCoverPositions[1][0], keyCoverPositions[1][1], 20);
        if (noteIndex != 7) g.drawImage(keyCoverImages[2], keyCoverPositions[2][0], keyCoverPositions[2][1], 20);
        if (noteIndex != 9) g.drawImage(keyCoverImages[3], keyCoverPositions[3][0], keyCoverPositions[3][1], 20);
        if (noteIndex != 11) g.drawImage(keyCoverImages[4], keyCoverPositions[4][0], keyCoverPositions[4][1], 20);

        // When idle, the selected note's cover slot, if it has one, gets the highlighted cover
        // instead.
        if (!pitchPlaying) {
            switch (noteIndex) {
                case 2: g.drawImage(keyCoverSelected, keyCoverPositions[0][0], keyCoverPositions[0][1], 20); break;
                case 4: g.drawImage(keyCoverSelected, keyCoverPositions[1][0], keyCoverPositions[1][1], 20); break;
                case 7: g.drawImage(keyCoverSelected, keyCoverPositions[2][0], keyCoverPositions[2][1], 20); break;
                case 9: g.drawImage(keyCoverSelected, keyCoverPositions[3][0], keyCoverPositions[3][1], 20); break;
                case 11: g.drawImage(keyCoverSelected, keyCoverPositions[4][0], keyCoverPositions[4][1], 20); break;
            }
        }
    }

    /**
     * Draws the neck, frets and six strings and advances the strum by one step. It then draws the
     * string markers and finger dots; the chord label, arrows and chord texts appear only on the
     * guitar screen itself.
     */
    private void drawGuitarScreen(Graphics g) {
        g.drawImage(neckImage, 0, 0, 20);

        for (int i = 0; i < 6; i++) {
            g.drawImage(fretImages[i], 24, fretYPositions[i], 20);
        }

		// Draw strings: drawing stacked strips for each string x

        for (int y = 0; y < 184; y++) {
            // Each string column is built from 184 copies of its current frame image, one for each
            // y from 97 to 280, so a frame change redraws the whole string.
            g.drawImage(stringImages[stringFrames[0]], stringXPositions[0], 97 + y, 20);
            g.drawImage(stringImages[stringFrames[1]], stringXPositions[1], 97 + y, 20);
            g.drawImage(stringImages[stringFrames[2]], stringXPositions[2], 97 + y, 20);
            g.drawImage(stringImages[stringFrames[3]], stringXPositions[3], 97 + y, 20);
            g.drawImage(stringImages[stringFrames[4]], stringXPositions[4], 97 + y, 20);
            g.drawImage(stringImages[stringFrames[5]], stringXPositions[5], 97 + y, 20);
        }

		// Animate per string

        for (int i = 0; i < 6; i++) {
            // A started string goes from frame 0 to 1, then 2 to 5, then back to 0, where it
            // stops. From frame 1 onward each step also starts the next string, up to
            // lastStringIndex. Because the loop runs upward, that next string takes its first step
            // in the same paint, so strings start one paint apart and each runs six paints.
            if (stringAnimating[i]) {
                if (stringFrames[i] < 1) {
                    stringFrames[i]++;
                } else {
                    if (stringFrames[i] < 5) stringFrames[i]++;
                    else {
                        stringFrames[i] = 0;
                        stringAnimating[i] = false;
                    }
                    if (i < lastStringIndex) {
                        stringAnimating[i + 1] = true;
                    }
                }
            }
        }

		// String markers

        for (int i = 0; i < 6; i++) {
            // Listed strings get mutedMarkerImages[1] at the string's x; the others get
            // mutedMarkerImages[0] one pixel further left.
            if (stringMuted[i]) g.drawImage(mutedMarkerImages[1][i], stringXPositions[i], 88, 20);
            else g.drawImage(mutedMarkerImages[0][i], stringXPositions[i] - 1, 88, 20);
        }

		// Finger markers

        for (int i = 0; i < fretPositions.size(); i++) {
            // Finger dot: image finger-1, drawn four pixels left of string string-1 at y = (fret -
            // 1) * 30 + 102; for example, {2, 3, 5} draws dot 2 at x 80, y 162.
            g.drawImage(fingerImages[((int[]) fretPositions.elementAt(i))[0] - 1],
                stringXPositions[((int[]) fretPositions.elementAt(i))[2] - 1] - 4,
                ((((int[]) fretPositions.elementAt(i))[1] - 1) * 30) + 12 + 35 + 55,
                20);
        }

		// Title and arrows
        if (state == 3) {

            // For records whose fret number is not 1, the noNeck image is drawn over the neck and
            // the label shows rootNote followed by that number.
            if (capoFret != 1) {
                g.drawImage(noNeckImage, 0, 0, 20);
                g.setColor(16777215);
                g.drawString(chordLabelText.toString(), chordLabelPosition[0], chordLabelPosition[1], 17);
            }

            for (int i = 0; i < 4; i++) {
                if (buttonPressed[i]) {
                    // The chord arrows sit 50 px below buttonPositions.
                    g.drawImage(arrowPressedImages[i], buttonPositions[i][0], buttonPositions[i][1] + 50, 20);
                    buttonPressed[i] = false;
                } else {
                    g.drawImage(arrowImages[i], buttonPositions[i][0], buttonPositions[i][1] + 50, 20);
                }
            }

            g.setColor(16777215);
            // The note name and the chord type are centred near x 175, at y 149 and y 199
            // respectively.
            g.drawString(chordNameText.toString(), buttonPositions[0][0] + 9, buttonPositions[0][1] + 19 + 50, 17);
            g.drawString(chordTitleText.toString(), buttonPositions[0][0] + 8, buttonPositions[3][1] - 3 + 50, 17);
        }
    }

    /**
     * Dims the screen, draws the highlight bar and draws the overlay rows 50 px apart from
     * screenHeight/2 - 58, with the selected row in bold white and the others in plain black. The
     * main menu uses menuOptions and other screens use altMenuOptions, but the row count always
     * comes from menuOptions, so altMenuOptions needs at least as many entries.
     */
    private void drawMenu(Graphics g) {
        drawBackground(g);
        drawSlider(g);

        for (int i = 0; i < menuOptions.size(); i++) {
            if (i == subSelectedIndex) {
                g.setFont(boldFont);
                g.setColor(16777215);
            } else {
                g.setFont(regularFont);
                g.setColor(0);
            }
            if (returnState == 1) {
                g.drawString((String) menuOptions.elementAt(i), screenWidth >> 1,
                    ((screenHeight >> 1) - 58) + 50 * i,
                    Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString((String) altMenuOptions.elementAt(i), screenWidth >> 1,
                    ((screenHeight >> 1) - 58) + 50 * i,
                    Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Draws a 25 px high translucent bar from x 38, screenWidth - 76 wide, at sliderPosition;
     * scanlength 0 repeats the first row of the buffer.
     */
    private void drawSlider(Graphics g) {
        g.drawRGB(sliderShadowPixels, 0, 0, 38, sliderPosition,
            screenWidth - 76, 25, true);
    }

    /**
     * Draws a dark tint over the whole screen, then two translucent white panels, the second inset
     * 6 px on each side of the first.
     */
    private void drawBackground(Graphics g) {
        g.drawRGB(backgroundTintPixels, 0, 0, 0, 0, screenWidth, screenHeight, true);
        g.drawRGB(neckShadowPixels, 0, 0, 32, 65, screenWidth - 64, screenHeight - 130, true);
        g.drawRGB(neckShadowPixels, 0, 0, 38, 71, screenWidth - 76, screenHeight - 142, true);
    }

    /**
     * Lists of more than two languages are spaced 29 px apart from screenHeight/2 - 68; two-entry
     * lists are spaced 71 px apart from screenHeight/2 - 45.
     */
    private void drawList(Graphics g) {
        drawBackground(g);
        drawSlider(g);

        for (int i = 0; i < listItems.size(); i++) {
            if (i == listIndex) {
                g.setFont(boldFont);
                g.setColor(16777215);
            } else {
                g.setFont(regularFont);
                g.setColor(0);
            }
            if (listItems.size() > 2) {
                g.drawString((String) listItems.elementAt(i), screenWidth >> 1,
                    ((screenHeight >> 1) - 68) + i * 29,
                    Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString((String) listItems.elementAt(i), screenWidth >> 1,
                    ((screenHeight >> 1) - 45) + i * 71,
                    Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Shows at most 8 wrapped lines from scrollOffset, 19 px apart from (screenWidth/2 - 73,
     * screenHeight/2 - 77). An up arrow appears when lines lie above, and a down arrow when more
     * than 8 lines remain from the offset.
     */
    private void drawInfoText(Graphics g) {
        drawBackground(g);
        g.setColor(0);

        int limit = 8;
        int row = 0;

        // Short texts show every line; for example, 5 lines draw rows 0–4 and no arrows.
        if (lineCount < 8) limit = lineCount;
        for (int i = scrollOffset; i < limit + scrollOffset; i++) {
            g.drawString((String) wrappedLines.elementAt(i),
                ((screenWidth >> 1) - 47) - 26,
                ((screenHeight >> 1) - 47) - 30 + 19 * row++,
                Graphics.TOP | Graphics.LEFT);
        }

        if (scrollOffset > 0) {
            if (buttonPressed[0]) {
                g.drawImage(arrowPressedImages[0], 176, 79, 20);
                buttonPressed[0] = false;
            } else {
                g.drawImage(arrowImages[0], 176, 79, 20);
            }
        }
        if (scrollOffset < lineCount - 8) {
            if (buttonPressed[1]) {
                g.drawImage(arrowPressedImages[1], 176, 222, 20);
                buttonPressed[1] = false;
            } else {
                g.drawImage(arrowImages[1], 176, 222, 20);
            }
        }
    }

    // info text source
    private void wrapInfoText() {
        // Rebuilds the line list from scratch and resets scrolling; returnState picks the text,
        // and any other value wraps the empty string.
        scrollOffset = 0;
        wrappedLines = new Vector();
        String content = "";

        if (returnState == 1) {
            content = pitchInfoText;
        } else if (returnState == 2) {
            content = guitarInfoText;
        } else if (returnState == 3) {
            content = metronomeInfoText;
        } else if (returnState == 4) {
            content = aboutText;
        }

        // Wraps to a width of 125 px using regularFont's metrics.
        String[] lines = resourceLoader.wrapText(content, 125, regularFont);
        for (int i = 0; i < lines.length; i++) {
            wrappedLines.addElement(lines[i]);
        }
        lineCount = wrappedLines.size();
    }

    // soft key labels
    private void setSoftKeyLabels(int left, int right) {
        // Both values are indexes into softKeyLabels, which paint reads on every frame.
        leftSoftIndex = left;
        rightSoftIndex = right;
    }

    /**
     * Leaves a mode screen for the main menu and silences it: the metronome flag is cleared or the
     * guitar audio stopped. On the pitch screen the note is stopped and a fresh player is
     * prefetched for the current note. Other states are left unchanged.
     */
    private void handleBack() {
        if (state == 2) {
            state = 1;
            setSoftKeyLabels(1, 2);
            metronomeRunning = false;
        } else if (state == 3) {
            state = 1;
            setSoftKeyLabels(1, 2);
            stopGuitarAudio();
        } else if (state == 4) {
            try {
                if (pitchPlayer != null) pitchPlayer.stop();
            } catch (Exception ex) { ex.printStackTrace(); }
            // Replaces the stopped player, so the next start plays from a newly prefetched one.
            loadPitchPlayer();
            pitchPlaying = false;
            state = 1;
            setSoftKeyLabels(1, 2);
        }
    }

    /**
     * With lang set, the list size picks the table, and sizes other than 2 or 5 leave the slider
     * where it was; otherwise the main table is indexed by subSelectedIndex.
     */
    private void updateSlider(boolean lang, int total) {
        if (lang) {
            switch (total) {
                case 2: sliderPosition = sliderStepsTwo[listIndex]; break;
                case 5: sliderPosition = sliderStepsFive[listIndex]; break;
            }
        } else {
            sliderPosition = sliderStepsMain[subSelectedIndex];
        }
    }

    // ---------- input handling ----------

    protected final void keyPressed(int code) {
        // Each state branch copies the code into keyCode, reacts to it and then zeroes keyCode.
        // Codes: -6 left soft, -7 right soft, -5 select, -1 up, -2 down, -3 left, -4 right, -11
        // back.
        if (state == 1) { // Main menu

            keyCode = code;
            // Left soft and select both stop the preview, snap the carousel to rest, disarm the
            // back-exit and open the selected mode; the guitar mode first parses the chord file
            // and loads the current chord.
            if (keyCode == -6) {
                stopMidiPreview();
                slideIndex = carouselOffsets.length - 1;
                exitPending = false;
                if (selectedIndex == 2) {
                    state = 2; setSoftKeyLabels(3, 2); updateTempoDigits();
                } else if (selectedIndex == 1) {
                    loadChordFile();
                    loadChord();
                    state = 3; setSoftKeyLabels(5, 2);
                } else if (selectedIndex == 0) {
                    state = 4; setSoftKeyLabels(5, 2);
                }
            } else if (keyCode == -7) {
                exitPending = false;
                // Remembers the menu as the screen to return to and opens the overlay on its
                // current row.
                returnState = state; state = 5; setSoftKeyLabels(1, 6); updateSlider(false, 0);
            } else if (keyCode == -5) {
                stopMidiPreview();
                slideIndex = carouselOffsets.length - 1;
                exitPending = false;
                if (selectedIndex == 2) {
                    state = 2; setSoftKeyLabels(3, 2); updateTempoDigits();
                } else if (selectedIndex == 1) {
                    loadChordFile();
                    loadChord();
                    state = 3; setSoftKeyLabels(5, 2);
                } else if (selectedIndex == 0) {
                    state = 4; setSoftKeyLabels(5, 2);
                }
            } else if (keyCode == -3) {
                // Left steps the selection down with wrap (1 to 0, 0 to 2), previews the new mode
                // and slides the icons; a press during a slide switches that slide to the end
                // offsets.
                lastSelectedIndex = selectedIndex;
                if (selectedIndex == 0) selectedIndex = 2;
                else if (selectedIndex == 1) selectedIndex = 0;
                else if (selectedIndex == 2) selectedIndex = 1;
                startMidiPreview();

                if (carouselRotating) carouselEnding = true;
                rotateCarousel(true);
            } else if (keyCode == -4) {
                lastSelectedIndex = selectedIndex;
                if (selectedIndex == 0) selectedIndex = 1;
                else if (selectedIndex == 1) selectedIndex = 2;
                else if (selectedIndex == 2) selectedIndex = 0;
                startMidiPreview();

                if (carouselRotating) carouselEnding = true;
                rotateCarousel(false);
            } else if (keyCode == -11) {
                // Back on the menu only stops the preview; keyReleased decides whether to exit.
                stopMidiPreview();
            }
            keyCode = 0;
        } else if (state == 2) { // Metronome

            keyCode = code;
            if (keyCode == -6) { // left soft
                // Left soft and select both toggle the metronome; stopping it restores the start
                // label.
                if (!metronomeRunning) startMetronome();
                else stopMetronome();
            } else if (keyCode == -7) { // right soft
                // The overlay opens only while the metronome is stopped.
                if (!metronomeRunning) {
                    updateSlider(false, 0);
                    returnState = state;
                    state = 5;
                    setSoftKeyLabels(1, 6);
                }
            } else if (keyCode == -5) { // select
                if (!metronomeRunning) startMetronome();
                else stopMetronome();
            } else if (keyCode == -1) { // up
                // Up raises bpm to at most 160 and recomputes beatPeriod; 160 gives 1000000 / 2666
                // = 375 ms.
                if (bpm < 160) {
                    bpm++;
                    beatPeriod = 1000000 / (bpm * 1000 / 60);
                    buttonPressed[0] = !buttonPressed[0];
                    updateTempoDigits();
                }
            } else if (keyCode == -2) { // down
                // Down stops at 80, where beatPeriod is 1000000 / 1333 = 750 ms.
                if (bpm > 80) {
                    bpm--;
                    beatPeriod = 1000000 / (bpm * 1000 / 60);
                    buttonPressed[1] = !buttonPressed[1];
                    updateTempoDigits();
                }
            } else if (keyCode == -3) { // left
                // Switching the time signature resets beatCounter to beatsPerBar, so the next tick
                // is an accent.
                if (beatsPerBar == 4) {
                    beatsPerBar = 3;
                    beatCounter = beatsPerBar;
                }
            } else if (keyCode == -4) { // right
                if (beatsPerBar == 3) {
                    beatsPerBar = 4;
                    beatCounter = beatsPerBar;
                }
            } else if (keyCode == -11) { // back
                handleBack();
            }
            keyCode = 0;
        } else if (state == 3) { // Guitar

            keyCode = code;
            // Left soft and select replay the chord sample and restart the strum.
            if (keyCode == -6) {
                playGuitarAudio();
            } else if (keyCode == -7) {
                // Opening the overlay clears the strum, so the strings rest beneath it.
                returnState = state; state = 5; setSoftKeyLabels(1, 6); clearStringFlags(); updateSlider(false, 0);
            } else if (keyCode == -5) {
                playGuitarAudio();
            } else if (keyCode == -1) { // up
                // Up and down step through the eight chords of the current type with wrap; left
                // and right cycle through the four types. Each change reloads the chord.
                if (chordIndex < 7) chordIndex++; else chordIndex = 0;
                loadChord();
                buttonPressed[0] = true;
            } else if (keyCode == -2) { // down
                if (chordIndex > 0) chordIndex--; else chordIndex = 7;
                loadChord();
                buttonPressed[1] = true;
            } else if (keyCode == -3) { // left
                if (chordType > 0) chordType--; else chordType = 3;
                loadChord();
                buttonPressed[2] = true;
            } else if (keyCode == -4) { // right
                if (chordType < 3) chordType++; else chordType = 0;
                loadChord();
                buttonPressed[3] = true;
            } else if (keyCode == -11) {
                handleBack();
            }
            keyCode = 0;
        } else if (state == 4) { // Pitch screen

            keyCode = code;
            // Digit keys pick a note directly: '1'–'9' (49–57) give 0–8, '*' (42) gives 9, '0'
            // (48) gives 10 and '#' (35) gives 11; togglePitch then plays it.
            switch (keyCode) {
                case 49: // '1' -> C
                case 50: case 51: case 52: case 53: case 54: case 55: case 56: case 57:
                    noteIndex = keyCode - 49;
                    togglePitch(keyCode);
                    break;
                case 35: // '#' -> B
                    noteIndex = keyCode - 24;
                    togglePitch(keyCode);
                    break;
                case 48: // '0' -> Bb
                    noteIndex = keyCode - 38;
                    togglePitch(keyCode);
                    break;
                case 42: // '*' -> A
                    noteIndex = keyCode - 33;
                    togglePitch(keyCode);
                    break;
            }

            // After the switch, keyCode still holds the digit's positive code, so none of the
            // branches below match it.
            if (keyCode == -6) { // left soft
                // When idle, the player is reloaded for the selected note and started, and the
                // soft keys switch to the playing pair (4, 0); while a note sounds, it is stopped.
                if (!pitchPlaying) {
                    if (pitchPlayer != null && 0 == pitchPlayer.getState()) {
                        loadPitchPlayer();
                    }
                    loadPitchPlayer();
                    startPitchPlayer();
                    pitchPlaying = true;
                    setSoftKeyLabels(4, 0);
                } else {
                    stopPitchPlayer();
                }
            } else if (keyCode == -7) { // right soft
                // The overlay opens only while no note is sounding.
                if (!pitchPlaying) {
                    updateSlider(false, 0);
                    returnState = state;
                    state = 5;
                    setSoftKeyLabels(1, 6);
                }
            } else if (keyCode == -5) { // select
                if (!pitchPlaying) {
                    if (pitchPlayer != null && 0 == pitchPlayer.getState()) {
                        loadPitchPlayer();
                    }
                    loadPitchPlayer();
                    startPitchPlayer();
                    pitchPlaying = true;
                    setSoftKeyLabels(4, 0);
                } else {
                    stopPitchPlayer();
                }
            } else if (keyCode == -1 || keyCode == -2) {
                // up or down: no-op
            } else if (keyCode == -3) { // left
                // Left and right move the selection around the 12 notes with wrap and silence any
                // sounding note, so moving never plays a note.
                if (noteIndex > 0) noteIndex--;
                else noteIndex = 11;
                if (pitchPlaying) {
                    try { pitchPlayer.stop(); } catch (Exception ex) { ex.printStackTrace(); }
                }
                setSoftKeyLabels(5, 2);
                pitchPlaying = false;
                buttonPressed[2] = true;
            } else if (keyCode == -4) { // right
                if (noteIndex < 11) noteIndex++;
                else noteIndex = 0;
                if (pitchPlaying) {
                    try { pitchPlayer.stop(); } catch (Exception ex) { ex.printStackTrace(); }
                }
                setSoftKeyLabels(5, 2);
                pitchPlaying = false;
                buttonPressed[3] = true;
            } else if (keyCode == -11) {
                handleBack();
            }
            keyCode = 0;
        } else if (state == 5) { // Overlay menu

            keyCode = code;
            // Row 0 opens the language list and row 1 wraps and shows the info text. Row 2 exits
            // the app from the main menu, or returns to the main menu from a mode.
            if (keyCode == -6) { // left -> select
                if (subSelectedIndex == 0) { // Change lang
                    state = 6; setSoftKeyLabels(1, 6); updateSlider(true, listItems.size());
                } else if (subSelectedIndex == 1) { // information
                    wrapInfoText();
                    state = 7; setSoftKeyLabels(0, 6);
                } else if (subSelectedIndex == 2) { // exit
                    if (returnState == 1) {
                        app.exit();
                    } else if (returnState == 2) {
                        state = 1; setSoftKeyLabels(1, 2);
                    } else if (returnState == 3) {
                        state = 1; setSoftKeyLabels(1, 2);
                    } else if (returnState == 4) {
                        pitchPlaying = false; state = 1; setSoftKeyLabels(1, 2);
                    }
                }
            } else if (keyCode == -7) { // right -> back
                // Right soft and back both close the overlay and restore the soft keys of the
                // screen beneath.
                state = returnState;
                if (state == 1) setSoftKeyLabels(1, 2);
                else if (state == 2) setSoftKeyLabels(3, 2);
                else if (state == 3) setSoftKeyLabels(5, 2);
                else if (state == 4) setSoftKeyLabels(5, 2);
            } else if (keyCode == -5) { // select
                if (subSelectedIndex == 0) {
                    state = 6; setSoftKeyLabels(1, 6); updateSlider(true, listItems.size());
                } else if (subSelectedIndex == 1) {
                    wrapInfoText();
                    state = 7; setSoftKeyLabels(0, 6);
                } else if (subSelectedIndex == 2) {
                    if (returnState == 1) {
                        app.exit();
                    } else if (returnState == 1) {
                        app.exit();
                    } else if (returnState == 2) {
                        state = 1; setSoftKeyLabels(1, 2);
                    } else if (returnState == 3) {
                        state = 1; setSoftKeyLabels(1, 2);
                    } else if (returnState == 4) {
                        pitchPlaying = false; state = 1; setSoftKeyLabels(1, 2);
                    }
                }
            } else if (keyCode == -1) { // up
                // Up and down keep the row within 0–2 and move the slider with it.
                if (subSelectedIndex > 0) {
                    subSelectedIndex--;
                    sliderPosition = sliderStepsMain[subSelectedIndex];
                }
            } else if (keyCode == -2) { // down
                if (subSelectedIndex < 2) {
                    subSelectedIndex++;
                    sliderPosition = sliderStepsMain[subSelectedIndex];
                }
            } else if (keyCode == -11) { // back
                state = returnState;
                if (state == 1) setSoftKeyLabels(1, 2);
                else if (state == 2) setSoftKeyLabels(3, 2);
                else if (state == 3) setSoftKeyLabels(5, 2);
                else if (state == 4) setSoftKeyLabels(5, 2);
            }
            keyCode = 0;
        } else if (state == 6) { // Language list

            keyCode = code;
            // Saves the chosen language, sets it on the loader and applies it; an exception while
            // saving is printed, and apply still runs.
            if (keyCode == -6) { // select
                try {
                    app.saveLanguage(resourceLoader.getLabel(listIndex));
                    resourceLoader.language = resourceLoader.getLabel(listIndex);
                } catch (Exception ex) { ex.printStackTrace(); }
                resourceLoader.apply();
                // Finishing the first run goes straight to the main menu and prefetches the pitch
                // player. Otherwise the overlay menu returns, and the chord is reloaded when the
                // guitar screen is beneath, so its names are fetched again from the loader.
                if (app.isFirstRun) {
                    state = 1;
                    setSoftKeyLabels(1, 2);
                    loadPitchPlayer();
                    app.isFirstRun = false;
                } else {
                    state = 5; setSoftKeyLabels(1, 6); updateSlider(false, 0);
                    if (returnState == 3) loadChord();
                }
            } else if (keyCode == -7) { // back on first run -> exit
                // On first run, right soft and back exit the app; later they return to the overlay
                // menu without changing the language.
                if (app.isFirstRun) {
                    app.exit();
                } else {
                    state = 5; setSoftKeyLabels(1, 6); updateSlider(false, 0);
                }
            } else if (keyCode == -5) { // select
                try {
                    app.saveLanguage(resourceLoader.getLabel(listIndex));
                    resourceLoader.language = resourceLoader.getLabel(listIndex);
                } catch (Exception ex) { ex.printStackTrace(); }
                resourceLoader.apply();
                if (app.isFirstRun) {
                    state = 1;
                    setSoftKeyLabels(1, 2);
                    loadPitchPlayer();
                    app.isFirstRun = false;
                } else {
                    state = 5; setSoftKeyLabels(1, 6); updateSlider(false, 0);
                    if (returnState == 3) loadChord();
                }
            } else if (keyCode == -1) { // up
                // Up and down keep listIndex within the list and move the slider for lists of 5 or
                // 2 items.
                if (listIndex > 0) {
                    listIndex--;
                    if (listItems.size() == 5) sliderPosition = sliderStepsFive[listIndex];
                    else if (listItems.size() == 2) sliderPosition = sliderStepsTwo[listIndex];
                }
            } else if (keyCode == -2) { // down
                if (listIndex < listItems.size() - 1) {
                    listIndex++;
                    if (listItems.size() == 5) sliderPosition = sliderStepsFive[listIndex];
                    else if (listItems.size() == 2) sliderPosition = sliderStepsTwo[listIndex];
                }
            } else if (keyCode == -11) { // back
                if (app.isFirstRun) {
                    app.exit();
                } else {
                    state = 5; setSoftKeyLabels(1, 6); updateSlider(false, 0);
                }
            }
            keyCode = 0;
        } else if (state == 7) { // Info overlay

            keyCode = code;
            if (keyCode == -6) {
                // no-op
            } else if (keyCode == -7) { // back
                state = 5; setSoftKeyLabels(1, 6);
            } else if (keyCode == -1) { // up
                // Up and down scroll one line within 0..lineCount-8, setting the arrow flag only
                // when the offset actually moved.
                if (scrollOffset > 0) {
                    scrollOffset--;
                    buttonPressed[0] = true;
                } else {
                    buttonPressed[0] = false;
                }
            } else if (keyCode == -2) { // down
                if (scrollOffset < lineCount - 8) {
                    if (lineCount > 8) {
                        scrollOffset++;
                        buttonPressed[1] = true;
                    }
                } else {
                    buttonPressed[1] = false;
                }
            } else if (keyCode == -3 || keyCode == -4) {
                // no-op
            } else if (keyCode == -11) { // back
                state = 5;
                setSoftKeyLabels(1, 6);
            }
            keyCode = 0;
        }
    }

    /**
     * When exitPending was cleared, back-exit takes two releases: the first re-arms it and the
     * second exits. For example, back pressed on a mode returns to the menu in keyPressed, and its
     * release only re-arms.
     */
    protected final void keyReleased(int code) {
        if (state == 1) { // Main menu
            keyCode = code;
            if (keyCode == -11 && exitPending) {
                app.exit();
            } else if (keyCode == -11 && !exitPending) {
                exitPending = true;
            }
            keyCode = 0;
        }
    }

    /**
     * Held keys repeat the tempo, note and scroll steps of keyPressed; the tempo and scroll arrow
     * flags toggle on each repeat, so the arrow blinks while held.
     */
    protected final void keyRepeated(int code) {
        if (state == 2) { // Metronome
            keyCode = code;
            if (keyCode == -1) { // up held
                if (bpm < 160) {
                    bpm++;
                    beatPeriod = 1000000 / (bpm * 1000 / 60);
                    buttonPressed[0] = !buttonPressed[0];
                    updateTempoDigits();
                }
            } else if (keyCode == -2) { // down held
                if (bpm > 80) {
                    bpm--;
                    beatPeriod = 1000000 / (bpm * 1000 / 60);
                    buttonPressed[1] = !buttonPressed[1];
                    updateTempoDigits();
                }
            }
        } else if (state == 4) { // Pitch screen
            keyCode = code;
            if (keyCode == -3) { // left held
                if (noteIndex > 0) noteIndex--;
                else noteIndex = 11;
                if (pitchPlaying) {
                    try { pitchPlayer.stop(); } catch (Exception ex) { ex.printStackTrace(); }
                }
                setSoftKeyLabels(5, 2);
                pitchPlaying = false;
                buttonPressed[2] = true;
            } else if (keyCode == -4) { // right held

                if (noteIndex < 11) noteIndex++;
                else noteIndex = 0;
                if (pitchPlaying) {
                    try { pitchPlayer.stop(); } catch (Exception ex) { ex.printStackTrace(); }
                }
                setSoftKeyLabels(5, 2);
                pitchPlaying = false;
                buttonPressed[3] = true;
            }
        } else if (state == 7) { // Info overlay
            keyCode = code;
            if (keyCode == -1) { // up
                if (scrollOffset > 0) {
                    scrollOffset--;
                    buttonPressed[0] = !buttonPressed[0];
                } else buttonPressed[0] = false;
            } else if (keyCode == -2) { // down
                if (scrollOffset < lineCount - 8) {
                    if (lineCount > 8) {
                        scrollOffset++;
                        buttonPressed[1] = !buttonPressed[1];
                    }
                } else buttonPressed[1] = false;
            }
        }
    }

    // ---------- audio helpers ----------
    private void startMidiPreview() {
        // Closes the player of the mode being left, then opens, realizes, prefetches and starts
        // the preview for the newly selected mode.
        if (midiPlayers[lastSelectedIndex] != null) {
            try {
                midiPlayers[lastSelectedIndex].close();
                midiPlayers[lastSelectedIndex] = null;
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        InputStream input = null;
        switch (selectedIndex) {
            case 0: input = getClass().getResourceAsStream("/audio/mainMenu/mmPitch.mid"); break;
            case 1: input = getClass().getResourceAsStream("/audio/mainMenu/mmGuitar.mid"); break;
            case 2: input = getClass().getResourceAsStream("/audio/mainMenu/mmMetronome.mid"); break;
        }
        // Errors while creating or starting the player are printed, and no preview plays.
        try {
            midiPlayers[selectedIndex] = Manager.createPlayer(input, "audio/midi");
            midiPlayers[selectedIndex].realize();
            midiPlayers[selectedIndex].prefetch();
            midiPlayers[selectedIndex].start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes and clears only the preview player of the current selection.
     */
    private void stopMidiPreview() {
        if (midiPlayers[selectedIndex] != null) {
            try {
                midiPlayers[selectedIndex].close();
                midiPlayers[selectedIndex] = null;
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * Stops the metronome, closes any earlier players and creates four prefetched MIDI players at
     * full volume: player 1 from Metronome1 for the accent, and players 2–4 each from Metronome2.
     * A failure is printed and leaves the later players unset.
     */
    private void initMetronomePlayers() {

        stopMetronome();
        try {
            if (metronomePlayer1 != null) {
                metronomePlayer1.close();
                metronomePlayer1 = null;
            }
            if (metronomePlayer2 != null) {
                metronomePlayer2.close();
                metronomePlayer2 = null;
            }
            if (metronomePlayer3 != null) {
                metronomePlayer3.close();
                metronomePlayer3 = null;
            }
            if (metronomePlayer4 != null) {
                metronomePlayer4.close();
                metronomePlayer4 = null;
            }

            String path1 = "/audio/metronome/Metronome1.mid";
            String path2 = "/audio/metronome/Metronome2.mid";
            String type = "audio/midi";

            metronomePlayer1 = Manager.createPlayer(getClass().getResourceAsStream(path1), type);
            metronomePlayer1.realize();
            // A level of 100 is the top of VolumeControl's 0–100 scale.
            volumeControl = (VolumeControl) metronomePlayer1.getControl("VolumeControl");
            if (null != volumeControl) volumeControl.setLevel(100);
            metronomePlayer1.prefetch();

            metronomePlayer2 = Manager.createPlayer(getClass().getResourceAsStream(path2), type);
            metronomePlayer2.realize();
            volumeControl = (VolumeControl) metronomePlayer2.getControl("VolumeControl");
            if(null != volumeControl) volumeControl.setLevel(100);
            metronomePlayer2.prefetch();

            metronomePlayer3 = Manager.createPlayer(getClass().getResourceAsStream(path2), type);
            metronomePlayer3.realize();
            volumeControl = (VolumeControl) metronomePlayer3.getControl("VolumeControl");
            if (null != volumeControl) volumeControl.setLevel(100);
            metronomePlayer3.prefetch();

            metronomePlayer4 = Manager.createPlayer(getClass().getResourceAsStream(path2), type);
            metronomePlayer4.realize();
            volumeControl = (VolumeControl) metronomePlayer4.getControl("VolumeControl");
            if (null != volumeControl) volumeControl.setLevel(100);
            metronomePlayer4.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the sound for beatCounter and then advances it. In 4/4 the counter cycles 4, 1, 2, 3
     * and plays players 1, 2, 3, 4; in 3/4 it cycles 3, 1, 2 and plays 1, 2, 3, because a counter
     * equal to beatsPerBar takes the accent branch first.
     */
    private void tickMetronome() {
        // Stamped before the sound starts, so waitForFrame measures the beat from here.
        lastFrameTime = System.currentTimeMillis();
        try {
            if (metronomeRunning) {
                beatToggle = !beatToggle;

                if (beatCounter == beatsPerBar) {
                    metronomePlayer1.start();
                } else if (beatCounter == 1) {
                    metronomePlayer2.start();
                } else if (beatCounter == 2) {
                    metronomePlayer3.start();
                } else if (beatCounter == 3) {
                    metronomePlayer4.start();
                }

                // Wraps to 1 after reaching beatsPerBar.
                beatCounter = (beatCounter < beatsPerBar) ? (beatCounter + 1) : 1;
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Arms the metronome: the counter starts at beatsPerBar so the first tick is the accent, and
     * the run loop does the ticking.
     */
    private void startMetronome() {
        setSoftKeyLabels(4, 0);

        beatCounter = beatsPerBar;
        // Integer steps: 120 bpm gives 120000 / 60 = 2000, then 1000000 / 2000 = 500 ms.
        beatPeriod = 1000000 / (bpm * 1000 / 60);
        metronomeRunning = true;
    }

    /**
     * Sleeps whatever remains of beatPeriod since the last tick. Time spent in gc, in the 15 ms
     * sleep and in the repaint counts toward the period, and if the period has already passed it
     * returns at once.
     */
    private void waitForFrame() {
        try {
            System.gc();
            long now = System.currentTimeMillis();
            int elapsed = (int) (now - lastFrameTime);
            if (elapsed < beatPeriod) {
                Thread.sleep(beatPeriod - elapsed);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the soft keys only on the metronome screen; the run loop stops ticking at its next
     * check of the flag.
     */
    private void stopMetronome() {
        if (state == 2) setSoftKeyLabels(3, 2);
        metronomeRunning = false;
    }

    /**
     * Stamps the start time used for the 1500 ms auto-stop before starting playback.
     */
    private void startPitchPlayer() {
        try {
            pitchStartTime = System.currentTimeMillis();
            pitchPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the old pitch player, then creates a prefetched one for noteIndex, which must be
     * 0–11; for example, noteIndex 10 loads /audio/pitch/Bb.mid.
     */
    private void loadPitchPlayer() {
        if (pitchPlayer != null) {
            try {
                pitchPlayer.close();
                pitchPlayer = null;
                System.gc();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        String path = "/audio/pitch/" + ((String) pitchFileNames.elementAt(noteIndex));
        String type = "audio/midi";
        try {
            pitchPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), type);
            pitchPlayer.realize();
            volumeControl = (VolumeControl) pitchPlayer.getControl("VolumeControl");
            if (volumeControl != null) volumeControl.setLevel(100);
            pitchPlayer.prefetch();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a digit key. A repeat press of the same key while sounding re-arms the one-paint
     * flash. When pitchRestart is false, the note is reloaded and started from the beginning, and
     * the branch with pitchRestart set closes the player and returns to the idle labels. The key
     * code is stored for the next comparison.
     */
    private void togglePitch(int keyCode) {
        if (pitchIndex == keyCode) {
            if (!pitchPlaying) pitchRestart = false; else flashCount = 1;
        } else {
            pitchRestart = false;
        }

        if (!pitchRestart) {
            loadPitchPlayer();
            startPitchPlayer();
            pitchPlaying = true;
            setSoftKeyLabels(4, 0);
        } else if (pitchPlaying && pitchRestart) {
            try { pitchPlayer.close(); } catch (Exception ex) { ex.printStackTrace(); }
            setSoftKeyLabels(5, 2);
            pitchPlaying = false;
            pitchRestart = false;
        }
        pitchIndex = keyCode;
    }

    /**
     * Stops the player without closing it, returns the labels to the idle pair (5, 2) and clears
     * the playing flag.
     */
    private void stopPitchPlayer() {
        try {
            if (pitchPlayer != null) pitchPlayer.stop();
        } catch (Exception ex) { ex.printStackTrace(); }
        setSoftKeyLabels(5, 2);
        pitchPlaying = false;
    }

    /**
     * Replaces the guitar player with a new MPEG player for the current chord's file and starts
     * it. It then resets all strings and starts the strum at the chord's first listed string, so a
     * list beginning with "2" starts string index 1; the list must not be empty.
     */
    private void playGuitarAudio() {
        if (guitarPlayer != null) {
            try {
                guitarPlayer.close();
                guitarPlayer = null;
                System.gc();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        String type = "audio/mpeg";
        try {
            guitarPlayer = Manager.createPlayer(getClass().getResourceAsStream("/audio/guitar/" + guitarFileName), type);
            guitarPlayer.realize();
            volumeControl = (VolumeControl) guitarPlayer.getControl("VolumeControl");
            if (volumeControl != null) volumeControl.setLevel(100);
            guitarPlayer.prefetch();
            guitarPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // reset and start string animation from first fingered string

        for (int i = 0; i < 6; i++) {
            stringAnimating[i] = false;
            stringFrames[i] = 0;
        }
        int start = Integer.parseInt((String) fingeringStrings.elementAt(0)) - 1;
        stringAnimating[start] = true;
    }

    /**
     * Clears the strum, and closes the guitar player only when it is in the STARTED state (400); a
     * finished or stopped player stays open.
     */
    private void stopGuitarAudio() {
        clearStringFlags();
        if (guitarPlayer != null && guitarPlayer.getState() == 400) {
            guitarPlayer.close();
        }
    }

    /**
     * Picks the record for chordType and chordIndex and copies its fields. It marks the listed
     * strings, records the last listed string for the strum and rebuilds the three label buffers.
     * A chordType outside 0–3 keeps the previous record.
     */
    private void loadChord() {
        if (chordType == 0) currentChord = (Vector) majorChords.elementAt(chordIndex);
        else if (chordType == 1) currentChord = (Vector) minorChords.elementAt(chordIndex);
        else if (chordType == 2) currentChord = (Vector) dominantChords.elementAt(chordIndex);
        else if (chordType == 3) currentChord = (Vector) minorSevenChords.elementAt(chordIndex);

        chordName = resourceLoader.getNoteName((String) currentChord.elementAt(0));
        chordQuality = resourceLoader.getChordType((String) currentChord.elementAt(1));
        guitarFileName = (String) currentChord.elementAt(2);
        fretPositions = (Vector) currentChord.elementAt(3);
        fingeringStrings = (Vector) currentChord.elementAt(4);
        // Field 5 must be an integer string, or parseInt throws.
        capoFret = Integer.parseInt((String) currentChord.elementAt(5));

        for (int i = 0; i < 6; i++) {
            stringAnimating[i] = false;
            stringFrames[i] = 0;
            // set only for strings listed in the chord
            stringMuted[i] = false;
            // A string is marked when any listed number equals its 1-based position; for example,
            // the list "6", "5", "4" marks indexes 5, 4 and 3.
            for (int j = 0; j < fingeringStrings.size(); j++) {
                int sIdx = Integer.parseInt((String) fingeringStrings.elementAt(j)) - 1;
                if (sIdx == i) {
                    stringMuted[i] = true;
                }
            }
        }
        // Taken from the last listed entry, so the order of the list sets where the strum stops.
        lastStringIndex = Integer.parseInt((String) fingeringStrings.lastElement()) - 1;

        // The buffers are reused; setLength(0) empties each one before it is rebuilt.
        chordNameText.setLength(0);
        chordNameText.append(chordName);
        chordTitleText.setLength(0);
        chordTitleText.append(chordQuality);
        chordLabelText.setLength(0);
        chordLabelText.append(rootNote + " " + capoFret);
    }

    private void clearStringFlags() {
        for (int i = 0; i < 6; i++) {
            stringAnimating[i] = false;
            stringFrames[i] = 0;
        }
    }

    // ---------- resources loading ----------

    private void loadImages() {
        // Loads every image with splash steps between groups; all loading sits in one try, so an
        // exception skips the rest, leaving later images and the pixel buffers unset.
        try {
            modeIcons[1] = Image.createImage("/images/mainMenu/mm_guitar.png");
            app.advanceSplash();

            modeIcons[2] = Image.createImage("/images/mainMenu/mm_metronome.png");
            app.advanceSplash();

            modeIcons[0] = Image.createImage("/images/mainMenu/mm_pitch.png");
            app.advanceSplash();

            app.advanceSplash();

            modeThumbs[0][2] = Image.createImage("/images/mainMenu/mm_thumb_metronome.png");
            app.advanceSplash();

            modeThumbs[0][1] = Image.createImage("/images/mainMenu/mm_thumb_guitar.png");
            app.advanceSplash();

            modeThumbs[0][0] = Image.createImage("/images/mainMenu/mm_thumb_pitch.png");
            app.advanceSplash();

            app.advanceSplash();

            modeThumbs[1][2] = Image.createImage("/images/mainMenu/mm_thumb_metronomeS.png");
            app.advanceSplash();

            modeThumbs[1][1] = Image.createImage("/images/mainMenu/mm_thumb_guitarS.png");
            app.advanceSplash();

            modeThumbs[1][0] = Image.createImage("/images/mainMenu/mm_thumb_pitchS.png");
            app.advanceSplash();

            app.advanceSplash();
            app.advanceSplash();

            timeSignatureImages[0] = Image.createImage("/images/metronome/metro3_4.png");
            app.advanceSplash();

            timeSignatureImages[1] = Image.createImage("/images/metronome/metro4_4.png");
            app.advanceSplash();

            app.advanceSplash();

            metronomeBox = Image.createImage("/images/metronome/metroBox.jpg");
            metronomeBoxSides[0] = Image.createImage("/images/metronome/metroBoxLeft.jpg");
            app.advanceSplash();

            metronomeBoxSides[1] = Image.createImage("/images/metronome/metroBoxRight.jpg");
            app.advanceSplash();

            app.advanceSplash();

            neckImage = Image.createImage("/images/guitar/neck.jpg");
            app.advanceSplash();

            noNeckImage = Image.createImage("/images/guitar/noNeck.jpg");
            app.advanceSplash();

            // Frets, string markers and key covers each share one loaded image across their slots.
            fretImages[0] = Image.createImage("/images/guitar/frets.png");
            for (int i = 1; i < 6; i++)
                fretImages[i] = fretImages[0];
            app.advanceSplash();

            // strings

            stringImages[0] = Image.createImage("/images/guitar/w0.png");
            stringImages[1] = Image.createImage("/images/guitar/w1.png");
            stringImages[2] = Image.createImage("/images/guitar/w2.png");
            app.advanceSplash();

            stringImages[3] = Image.createImage("/images/guitar/w3.png");
            stringImages[4] = Image.createImage("/images/guitar/w4.png");
            stringImages[5] = Image.createImage("/images/guitar/w5.png");
            app.advanceSplash();

            app.advanceSplash();

            fingerImages[0] = Image.createImage("/images/guitar/f1.png");
            fingerImages[1] = Image.createImage("/images/guitar/f2.png");
            fingerImages[2] = Image.createImage("/images/guitar/f3.png");
            app.advanceSplash();

            fingerImages[3] = Image.createImage("/images/guitar/f4.png");
            fingerImages[4] = Image.createImage("/images/guitar/f5.png");
            app.advanceSplash();

            app.advanceSplash();

            mutedMarkerImages[0][0] = Image.createImage("/images/guitar/x.png");
            mutedMarkerImages[1][0] = Image.createImage("/images/guitar/o.png");
            for (int i = 1; i < 6; i++) {
                mutedMarkerImages[0][i] = mutedMarkerImages[0][0];
                mutedMarkerImages[1][i] = mutedMarkerImages[1][0];
            }
            app.advanceSplash();
            app.advanceSplash();

            // key up

            keyUpImages[0] = Image.createImage("/images/pitch/k1uw.png");
            app.advanceSplash();

            keyUpImages[1] = Image.createImage("/images/pitch/k4uw.png");
            app.advanceSplash();

            keyUpImages[2] = Image.createImage("/images/pitch/k2uw.png");
            app.advanceSplash();

            keyUpImages[4] = Image.createImage("/images/pitch/k3uw.png");
            app.advanceSplash();

            // Only indexes 0, 1, 2 and 4 are loaded and the rest reuse them: 3, 6, 8 and 10 copy
            // 1; 5 copies 0; 7 and 9 copy 2; 11 copies 4. The pressed and down sets below follow
            // the same pattern.
            keyUpImages[3] = keyUpImages[1];
            keyUpImages[5] = keyUpImages[0];
            keyUpImages[6] = keyUpImages[1];
            keyUpImages[7] = keyUpImages[2];
            keyUpImages[8] = keyUpImages[1];
            keyUpImages[9] = keyUpImages[2];
            keyUpImages[10] = keyUpImages[1];
            keyUpImages[11] = keyUpImages[4];
            app.advanceSplash();

            app.advanceSplash();
            app.advanceSplash();

            // key pressed

            keyPressedImages[0] = Image.createImage("/images/pitch/k1ub.png");
            app.advanceSplash();

            keyPressedImages[1] = Image.createImage("/images/pitch/k4ub.png");
            app.advanceSplash();

            keyPressedImages[2] = Image.createImage("/images/pitch/k2ub.png");
            app.advanceSplash();

            keyPressedImages[4] = Image.createImage("/images/pitch/k3ub.png");
            app.advanceSplash();

            keyPressedImages[3] = keyPressedImages[1];
            keyPressedImages[5] = keyPressedImages[0];
            keyPressedImages[6] = keyPressedImages[1];
            keyPressedImages[7] = keyPressedImages[2];
            keyPressedImages[8] = keyPressedImages[1];
            keyPressedImages[9] = keyPressedImages[2];
            keyPressedImages[10] = keyPressedImages[1];
            keyPressedImages[11] = keyPressedImages[4];
            app.advanceSplash();

            app.advanceSplash();

            // key down

            keyDownImages[0] = Image.createImage("/images/pitch/k1d.png");
            app.advanceSplash();

            keyDownImages[1] = Image.createImage("/images/pitch/k4d.png");
            app.advanceSplash();

            keyDownImages[2] = Image.createImage("/images/pitch/k2d.png");
            app.advanceSplash();

            keyDownImages[4] = Image.createImage("/images/pitch/k3d.png");
            app.advanceSplash();

            keyDownImages[3] = keyDownImages[1];
            keyDownImages[5] = keyDownImages[0];
            keyDownImages[6] = keyDownImages[1];
            keyDownImages[7] = keyDownImages[2];
            keyDownImages[8] = keyDownImages[1];
            keyDownImages[9] = keyDownImages[2];
            keyDownImages[10] = keyDownImages[1];
            keyDownImages[11] = keyDownImages[4];
            app.advanceSplash();

            // key covers

            keyCoverImages[0] = Image.createImage("/images/pitch/kCover.png");

            for (int i = 1; i < 5; i++)
                keyCoverImages[i] = keyCoverImages[0];

            keyCoverSelected = Image.createImage("/images/pitch/kCoverB.png");
            app.advanceSplash();

            keyboardBackground = Image.createImage("/images/pitch/keyboardBgFill.png");
            app.advanceSplash();

            // arrows

            arrowImages[0] = Image.createImage("/images/ArrowUp.png");
            app.advanceSplash();

            arrowImages[1] = Image.createImage("/images/ArrowDown.png");
            app.advanceSplash();

            arrowImages[2] = Image.createImage("/images/ArrowLeft.png");
            app.advanceSplash();

            arrowImages[3] = Image.createImage("/images/ArrowRight.png");
            app.advanceSplash();

            arrowPressedImages[0] = Image.createImage("/images/ArrowUpP.png");
            app.advanceSplash();

            arrowPressedImages[1] = Image.createImage("/images/ArrowDownP.png");
            app.advanceSplash();

            arrowPressedImages[2] = Image.createImage("/images/ArrowLeftP.png");
            app.advanceSplash();

            arrowPressedImages[3] = Image.createImage("/images/ArrowRightP.png");
            app.advanceSplash();

            // pixel buffers

            for (int i = 0; i < backgroundTintPixels.length; i++)
                backgroundTintPixels[i] = 0x66000000;
            app.advanceSplash();

            // ARGB fills: 0x66000000 is a translucent black tint, 0x88FFFFFF a translucent white
            // for the panels and 0x88000000 a translucent black for the slider.
            for (int i = 0; i < neckShadowPixels.length; i++)
                neckShadowPixels[i] = 0x88FFFFFF;
            app.advanceSplash();

            for (int i = 0; i < sliderShadowPixels.length; i++)
                sliderShadowPixels[i] = 0x88000000;
            app.advanceSplash();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds three sprites over one digit sheet cut into 10x14 frames, which updateTempoDigits
     * uses as frame n for digit n, and places them 7 px apart from x 189 at y 62.
     */
    private void loadTempoDigits() {
        try {
            Image digitSheet = Image.createImage("/images/font0_9.png");
            tempoDigits[0] = new Sprite(digitSheet, 10, 14);
            tempoDigits[1] = new Sprite(digitSheet, 10, 14);
            tempoDigits[2] = new Sprite(digitSheet, 10, 14);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        app.advanceSplash();
        app.advanceSplash();

        // positions
        for (int i = 0; i < 3; i++)
            tempoDigits[i].setPosition(digitsOrigin[0] - 10 + i * 7, digitsOrigin[1] + 4);
        app.advanceSplash();
    }

    private void initLoader() {
        resourceLoader = new LocaleStrings(app, this);
    }

    /**
     * Creates the empty chord lists that parseChordFile fills, the 12 pitch file names in
     * noteIndex order, and the 4/4, 120 bpm defaults; beatPeriod is computed only when the
     * metronome starts.
     */
    private void initLists() {
        currentChord = new Vector();
        majorChords = new Vector();
        minorChords = new Vector();
        dominantChords = new Vector();
        minorSevenChords = new Vector();
        app.advanceSplash();

        pitchFileNames = new Vector();
        pitchFileNames.addElement("C.mid");
        pitchFileNames.addElement("C#.mid");
        pitchFileNames.addElement("D.mid");
        pitchFileNames.addElement("D#.mid");
        pitchFileNames.addElement("E.mid");
        pitchFileNames.addElement("F.mid");
        pitchFileNames.addElement("F#.mid");
        pitchFileNames.addElement("G.mid");
        pitchFileNames.addElement("G#.mid");
        pitchFileNames.addElement("A.mid");
        pitchFileNames.addElement("Bb.mid");
        pitchFileNames.addElement("B.mid");
        app.advanceSplash();

        beatsPerBar = 4;
        bpm = 120;
    }

    // ---------- chord parsing ----------

    private void loadChordFile() {
        // Reads the chord resource byte by byte into memory, decodes it with the platform default
        // encoding and parses it; a read failure is printed, and parsing is skipped when nothing
        // was read.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[0];
        String content = "";
        int b;

        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/data/guitar/chords.txt");
            while ((b = is.read()) != -1) {
                buffer.write(b);
            }
            data = buffer.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException ignored) {}
            }
        }

        if (data.length > 0) {
            try {
                content = new String(data);
            } catch (Exception ignored) {}
            parseChordFile(content);
        }
    }

    /**
     * Scans the text for <chord>…</chord> blocks and splits each block into fields ended by ';',
     * dropping any text after the last ';'. A field containing ':' becomes a Vector of int[3]
     * entries, a field with only ',' becomes a Vector of strings, and any other field stays a
     * string. The record is appended to the list matching field 1 ("major", "minor", "7", "m7").
     */
    private void parseChordFile(String document) {
        int length = document.length();
        Object temp = null;
        int end = 0;

        for (int i = 0; i < length; i++) {
            if (document.startsWith("<chord>", i)) {
                // Searches forward from just past the opening tag for the closing tag.
                int close = i + 7;
                while (close < length) {
                    if (!document.startsWith("</chord>", close)) {
                        close++;
                        continue;
                    }
                    // end marks the first character after </chord>, where scanning resumes.
                    end = close + 8;
                    String chordBlock = document.substring(i + 7, close); // inside tags

                    int blockLength = chordBlock.length();

                    Vector record = new Vector();
                    for (int j = 0; j < blockLength; j++) {
                        if (chordBlock.startsWith(";", j)) {
                            String part = chordBlock.substring(0, j).trim();

                            // Fret field: each entry must end with ':' and is read as single
                            // digits at positions 0, 2 and 4, so "1,2,5:3,3,4:" yields {1,2,5} and
                            // {3,3,4}. Text after the final ':' is not added.
                            if (part.indexOf(":") != -1) {
                                int len = part.length();
                                Vector frets = new Vector();
                                for (int k = 0; k < len; k++) {
                                    int[] fret = new int[3];
                                    if (part.startsWith(":", k)) {
                                        String entry = part.substring(0, k);
                                        fret[0] = Integer.parseInt(entry.charAt(0) + "");
                                        fret[1] = Integer.parseInt(entry.charAt(2) + "");
                                        fret[2] = Integer.parseInt(entry.charAt(4) + "");
                                        frets.addElement(fret);

                                        // Cuts off the consumed entry and its ':' and restarts the
                                        // scan on the remainder.
                                        part = part.substring(k + 1, len);
                                        len = part.length();
                                        k = 0;
                                    }
                                }
                                record.addElement(frets);
                            } else if (part.indexOf(":") == -1 && part.indexOf(",") != -1) {
                                Vector strings = new Vector();
                                int len = part.length();
                                for (int k = 0; k < len; k++) {
                                    if (part.startsWith(",", k)) {
                                        strings.addElement(part.substring(0, k));
                                        part = part.substring(k + 1, len);
                                        len = part.length();
                                        k = 0;
                                    }
                                }
                                record.addElement(strings);
                            } else {
                                // Plain fields (note key, type key, audio file name and fret
                                // number) are stored trimmed.
                                record.addElement(part);
                            }

                            // Cuts off the field and its ';' and rescans the rest of the block.
                            chordBlock = chordBlock.substring(j + 1, blockLength);
                            blockLength = chordBlock.length();
                            j = 0;
                        }
                    }

                    // Field 1 routes the record; a record whose type text matches none of the four
                    // is not kept.
                    if (((String) record.elementAt(1)).equals("major")) {
                        majorChords.addElement(record);
                    } else if (((String) record.elementAt(1)).equals("minor")) {
                        minorChords.addElement(record);
                    } else if (((String) record.elementAt(1)).equals("7")) {
                        dominantChords.addElement(record);
                    } else if (((String) record.elementAt(1)).equals("m7")) {
                        minorSevenChords.addElement(record);
                    }
                    // The first closing tag after an opening tag ends the block.
                    break;
                }

                // Drops everything up to the end of this block and rescans the remainder.
                document = document.substring(end, length);
                length = document.length();
                i = 0;
            }
        }
    }
}
