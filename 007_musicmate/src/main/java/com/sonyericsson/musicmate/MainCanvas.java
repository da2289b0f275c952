/*
 * Runs the whole user interface as one full-screen canvas that works as a state machine.
 * currentScreen holds a screen number from 1 to 17, and previousScreen records where the options,
 * language and help overlays (5, 6, 7) or the manager screens were opened from. Key events go
 * through KeyTable to action codes and either pass to the active module view or call a show
 * method; each show method runs switchScreen, stores the screen number and picks the softkey
 * labels. paint reads the same state, drawing overlays over their origin screen and the softkey
 * bar last. showNotify and hideNotify rebuild or release timers, the repaint thread and the MIDI
 * device player, and the download and unpack callbacks move between the progress, list and message
 * screens.
 */
package com.sonyericsson.musicmate;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Built once at startup, and the constructor stores it in instance. GameCanvas supplies
 * full-screen drawing and key callbacks. Runnable gives the canvas its own repaint loop, which
 * switchScreen starts for the main menu and the manager list.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Copied from the app at construction. On the drums screen (8) it lets keypad keys '2', '4',
     * '6' and '8' hit pads directly, on top of the action codes.
     */
    public boolean keyFeedback;
    /**
     * True only when the sensor connection class loads in the constructor; beatDetection copies
     * it.
     */
    public boolean motionSensorAvailable;
    public boolean beatDetection;
    /**
     * Control of the device MIDI player, set by initMidi. It stays null when no player or control
     * could be had, and every sender in this class checks for null before sending.
     */
    public static MIDIControl midiControl;
    private static Player midiPlayer = null;
    /**
     * Number of list rows the manager screen shows, derived from the manager background height in
     * the constructor. drawScrollBar gets it as the visible count, so the bar only appears when
     * there are more beats than this.
     */
    public static int rowHeight;
    /**
     * Set by the constructor and returned by getInstance.
     */
    static MainCanvas instance;
    private MusicMate app;
    private PresetSaver controller;
    public LocalizedStrings resourceSet;
    public String beatIndexPath;
    public String guitarIndexPath;
    public String basePath;
    public String serverPath;
    /**
     * Fraction fed by downloader and unpacker callbacks. drawProgressBar scales it by 166 px, so
     * 0.5 fills 84 px including the extra pixel. It is put back to 0 after a finish, stop or
     * error.
     */
    public double downloadProgress;
    /**
     * Text for screens 13 and 14; every path that opens them sets it first.
     */
    private String errorMessage;
    /**
     * Wrapped confirm text for screens 11 and 12, rebuilt each time one of those screens opens.
     */
    private String[] messageLines;
    /**
     * Wrapped remove-error text for screen 16, chosen by whether the beatbox or the guitar list is
     * active.
     */
    private String[] helpLines;
    /**
     * Gate for leaving the main menu. While it is false a select press starts the storage worker
     * and shows the wait overlay instead of opening a module. A select press also clears it when
     * the chosen module's marker image is still null.
     */
    public boolean sampleReady = false;
    /**
     * While true the main menu shows the wait overlay with a progress bar, moves are ignored, and
     * the options and back keys only dismiss the overlay.
     */
    public boolean showingHint = false;
    /**
     * Repaint thread; run keeps looping only while this still refers to the thread running the
     * loop and running is true.
     */
    private Thread animationThread;
    private boolean running = false;
    public ChordKeyboard keyboardView;
    public ModeManager beatboxView;
    public GuitarTrainer guitarView;
    public DrumPadScreen motionArrayView;
    private GuitarTuner settingsView;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set by measureLabels when the longest entry does not fit the default frame. The frame and
     * highlight then start at highlightX with width highlightWidth instead of x 38.
     */
    private boolean highlightWide = false;
    private int highlightX = 0;
    private int highlightWidth = 0;
    /**
     * Screen number that paint, keyPressed, keyReleased, keyRepeated, showNotify and hideNotify
     * all switch on; each show method stores its number here.
     */
    public int currentScreen;
    /**
     * Origin of an overlay or the manager list. The options list and its row actions, the help
     * text choice, the drawing beneath overlays and which module hideNotify stops all read it, so
     * callers set it before calling showOptions.
     */
    private int previousScreen;
    /**
     * Main menu item 0 to 4 in handleAction's order. It is -1 until the first move; drawMainMenu
     * treats -1 as item 0, but handleAction ignores it, so select does nothing until a move has
     * been made.
     */
    public int selectedOption;
    /**
     * Options row, 0 to 2 or 0 to 3 depending on the list, and the index into positionsA for the
     * highlight.
     */
    private int selectedIndex;
    /**
     * Index into every LocalizedStrings label array, committed only by select on the language
     * screen.
     */
    public int languageIndex;
    /**
     * Highlighted language row; it moves freely and is copied to languageIndex only on select.
     */
    private int selectedChoice;
    /**
     * Order of the five main menu icons. Every rotateOrder step keeps rotation[k] equal to
     * (rotation[0] + k) mod 5, and rotation[0] follows selectedOption, so selectedOption 2 gives
     * {2, 3, 4, 0, 1}.
     */
    private int[] rotation = {0, 1, 2, 3, 4};
    /**
     * Direction of the current slide; drawMainMenu uses it to choose between the four-icon and
     * five-icon layouts.
     */
    private boolean rotateLeft = true;
    /**
     * True from rotateOrder until drawMainMenu steps animStep up to animEnd.
     */
    private boolean animating;
    /**
     * Set when a move arrives while a slide still runs; that slide then reads slideOffsetsB
     * instead of slideOffsetsA.
     */
    private boolean slideRequested;
    /**
     * Largest used heap seen by paint, as total minus free memory. A select press on the main menu
     * resets it, and the module show methods print it.
     */
    public static long peakMemory = 0L;
    public Image iconImages[] = new Image[2];
    public Image guitarImages[] = new Image[6];
    private boolean pendingResume = false;
    public static final String[] noteNames = new String[12];
    public static final String[] stringNames = new String[6];
    public Image shaderImages[] = new Image[3];
    private static final Font mainFont = Layout.mediumFont;
    private static final Font titleFont = Layout.largeFont;
    private Font currentFont = Layout.smallFont;
    /**
     * Pressed-look flags. drawManagerList reads 0 and 1 and clears each after one frame, options
     * and help moves set 2 and 3, and keyReleased clears 0 to 3.
     */
    public boolean[] buttonPressed = {false, false, false, false, false, false};
    public Image tunerImage;
    public Image ledImages[] = new Image[10];
    public Image lightImages[] = new Image[6];
    private Image backgroundImage;
    public Image beatboxBackground;
    public Image sliderKnob;
    public Image beatboxLit;
    public Image metroBoxSides[];
    private Image menuIcons[] = new Image[5];
    /**
     * Row 0 holds plain thumbnails and row 1 the selected ones, both indexed like menuIcons and
     * handleAction.
     */
    private Image thumbImages[][] = new Image[2][5];
    public Image metroBox;
    public Image metroDigital;
    public Image metroLightSides[];
    public Image beatDetectorFrames[];
    public Sprite metroDigitRight;
    public Sprite metroDigitLeft;
    private Image cornerImages[] = new Image[8];
    private Image markImage;
    private Image markLeftImage;
    private Image markRightImage;
    public Image selectionImage;
    private Image selectionHighlight;
    public Image managerBackground;
    public Image keyStripsC[][];
    public Image keyStripsD[];
    public Image keyStripsB[][];
    public Image keyStripsE[][];
    public Image keyStripsA[][];
    public Image covers[];
    public Image coverHighlights[];
    public Image keypadDigits[];
    public Image neckImages[];
    public Image stringImages[];
    public Image fretImagesRight[];
    public Image markerImages[][];
    public Image fretImages[];
    public Image arrowImages[] = new Image[4];
    public Image arrowPressedImages[] = new Image[4];
    public Image planesBg;
    public Sprite planeSprites[];
    public Sprite noneIcon;
    public ByteArrayOutputStream keyMapper = new ByteArrayOutputStream();
    public Hashtable padTable = new Hashtable();
    public Vector labelTexts;
    public Vector mainMenuList;
    public Vector standardList;
    public Vector guitarList;
    public Vector beatboxList;
    public Vector choices;
    private Vector textLines;
    public Vector labelStrings;
    private int leftLabelIndex;
    private int rightLabelIndex;
    private int centerLabelIndex;
    public String mainHelpText;
    public String beatboxHelpText;
    public String metronomeHelpText;
    public String beatDetectorHelpText;
    public String guitarHelpText;
    public String keyboardHelpText;
    public String drumsHelpText;
    public String tunerHelpText;
    public String guitarManagerHelpText;
    public String beatManagerHelpText;
    private int menuScroll;
    private int menuSize;
    /**
     * Per-step x offsets of the menu slide, indexed by animStep. B is read up to animEnd, which
     * comes from A's length, so B needs at least as many entries as A.
     */
    private static final int[] slideOffsetsA = Layout.xOffsets;
    private static final int[] slideOffsetsB = Layout.yOffsets;
    /**
     * x centres of the thumbnail row, one per menu option.
     */
    private static final int[] iconXs = Layout.markerY;
    /**
     * animStep equal to animEnd means the menu is at rest; rotateOrder sets animStep to 0 and each
     * main menu paint adds one.
     */
    private int animEnd = slideOffsetsA.length - 1;
    private int animStep = animEnd;
    public static final int[] classicImagePos = Layout.handleRange;
    public static final int[][] pianoKeyPositions = Layout.iconCoords;
    public static final int[][] pianoBlackKeyPositions = Layout.tempoPositions;
    public int[][] chordKeyPositions = Layout.indexPositions;
    public static final int[][] pendulumPositions = Layout.handleCoords;
    public static final int[][] chordBlackKeyPositions = Layout.volumePositions;
    public static final int[] stringX = Layout.stringX;
    public static final int[] stringY = Layout.fretRowY;
    /**
     * Highlight y positions: A per options row, B per row of a two-entry language list, C per row
     * of a five-entry list.
     */
    private static final int[] positionsA = Layout.rowsY;
    private static final int[] positionsB = Layout.rangeG;
    private static final int[] positionsC = Layout.rowsX;
    /**
     * Top y of the highlight strip; drawOptionsHighlight raises it to centre the medium font in a
     * 25 px strip.
     */
    private int highlightPos = positionsA[0];
    /**
     * Scratch text for paint and showHelpText, rebuilt on each use.
     */
    private String[] wrappedLines;
    private String wrappedText;
    /**
     * Scratch for drawManagerList, refilled on every frame.
     */
    private Vector itemList;
    private Vector currentItem;
    private String currentLabel;
    /**
     * List drawn on the options screen, chosen by paint from previousScreen each frame.
     */
    private Vector activeList;
    /**
     * Exit flag for the muted-player loop in showNotify.
     */
    private boolean resourceReady;
    /**
     * Chooses between the two-label softkey bar set by setLabels and the three-label bar set by
     * setLabels3; each screen change sets labels for the active layout.
     */
    public boolean twoSoftkeyLayout = true;
    /**
     * Counts painted frames; every hundredth frame runs the garbage collector.
     */
    private int frameCounter = 0;
    /**
     * Set when a download finishes on the path that waits for unpacking. Screen 10 then shows the
     * wait text, the labels go blank, and back keys stay ignored until UnpackFinishedDelete clears
     * it or showDownloadProgress resets it.
     */
    private boolean downloadComplete = false;

    /**
     * Loads shared samples and images, settles the first screen, builds the five module views and
     * opens MIDI, moving the loading bar along the way. Screen size is read before the views are
     * built, and the manager background must be loaded before rowHeight is computed at the end.
     */
    public MainCanvas(MusicMate app, Image backgroundImage) {
        // false keeps ordinary key events on, so keyPressed, keyReleased and keyRepeated receive
        // every key.
        super(false);
        this.app = app;
        this.backgroundImage = backgroundImage;
        // Set before anything else, so getInstance returns this canvas while the rest of
        // construction runs.
        instance = this;
        twoSoftkeyLayout = app.semcParadigm;
        keyFeedback = app.keyFeedback;
        // Check for API availability
        try {
            // Probes for the sensor API by class name. A missing class can surface either as
            // ClassNotFoundException or as NoClassDefFoundError, and both branches below mean
            // there is no sensor.
            Class sensorClass = Class.forName("javax.microedition.sensor.SensorConnection");
            if (sensorClass != null) {
                Log.print("> Sensor-api available - enabling function Motion Sensor");
                motionSensorAvailable = true;
            }
        } catch (ClassNotFoundException e1) {
            Log.print("> Sensor-api not available - enabling function Drums");
            motionSensorAvailable = false;
        } catch (NoClassDefFoundError e1) {
            Log.print("> Sensor-api not available - enabling function Drums");
            motionSensorAvailable = false;
        }
        // The tempo screen's beat detection reads the same sensor API.
        beatDetection = motionSensorAvailable;
        // With storage in the record store, the record index is loaded before the samples below
        // are read through LocalStorage.
        if (MusicMate.getInstance().storageOnRms) {
            LocalStorage.getInstance();
            LocalStorage.loadRecordIndex();
        }
        basePath = this.app.storagePath;
        beatIndexPath = this.app.localBeatIndexPath;
        guitarIndexPath = this.app.localGuitarIndexPath;
        serverPath = this.app.serverPath;

        // The three guitar samples 0.bin to 2.bin under module_guitar/audio are read here, ahead
        // of building the guitar view.
        String path = (new StringBuffer()).append(basePath).append("module_guitar/audio/").toString();
        LocalStorage audioEngine = LocalStorage.getInstance();
        audioEngine.loadSample((new StringBuffer()).append(path).append("0.bin").toString());
        audioEngine.loadSample((new StringBuffer()).append(path).append("1.bin").toString());
        audioEngine.loadSample((new StringBuffer()).append(path).append("2.bin").toString());
        this.app.advanceLoader();

        // -1 means no main menu item has been chosen yet.
        selectedOption = -1;
        selectedIndex = 0;

        // Built before the first-screen setup below, which calls updateMenuLabels on it.
        if (resourceSet == null) {
            resourceSet = new LocalizedStrings(this.app, this);
        }
        // All images load in one try block: the first failure prints its trace and skips every
        // later load, leaving those slots null.
        try {
            managerBackground = Image.createImage("/images/managerbg.png");
            cornerImages[0] = Image.createImage("/images/corner0.png");
            cornerImages[1] = Image.createImage("/images/corner1.png");
            cornerImages[2] = Image.createImage("/images/corner2.png");
            cornerImages[3] = Image.createImage("/images/corner3.png");
            cornerImages[4] = Image.createImage("/images/corner4.png");
            cornerImages[5] = Image.createImage("/images/corner5.png");
            cornerImages[6] = Image.createImage("/images/corner6.png");
            cornerImages[7] = Image.createImage("/images/corner7.png");
            markImage = Image.createImage("/images/mark.png");
            markLeftImage = Image.createImage("/images/markl.png");
            markRightImage = Image.createImage("/images/markr.png");
            selectionImage = Image.createImage("/images/manager/selection.png");
            selectionHighlight = Image.createImage("/images/manager/selection2.png");
            shaderImages[0] = Image.createImage("/images/shader0.png");
            // Each advanceLoader call moves the loading bar one step, so the number of calls sets
            // how far the bar runs during construction.
            this.app.advanceLoader();
            shaderImages[1] = Image.createImage("/images/shader1.png");
            this.app.advanceLoader();
            shaderImages[2] = Image.createImage("/images/shader2.png");
            this.app.advanceLoader();
            // Icon slots follow handleAction's option numbers, going by file name: 0 motion
            // sensor, 1 beatbox, 2 guitar, 3 pitch, 4 tuner.
            menuIcons[2] = Image.createImage("/images/mainMenu/mm_guitar.png");
            this.app.advanceLoader();
            menuIcons[1] = Image.createImage("/images/mainMenu/mm_beatbox.png");
            this.app.advanceLoader();
            menuIcons[3] = Image.createImage("/images/mainMenu/mm_pitch.png");
            this.app.advanceLoader();
            menuIcons[0] = Image.createImage("/images/mainMenu/mm_motionsensor.png");
            this.app.advanceLoader();
            menuIcons[4] = Image.createImage("/images/mainMenu/mm_tuner.png");
            this.app.advanceLoader();
            thumbImages[0][1] = Image.createImage("/images/mainMenu/mm_thumb_beatbox.png");
            this.app.advanceLoader();
            thumbImages[0][2] = Image.createImage("/images/mainMenu/mm_thumb_guitar.png");
            this.app.advanceLoader();
            thumbImages[0][3] = Image.createImage("/images/mainMenu/mm_thumb_pitch.png");
            this.app.advanceLoader();
            thumbImages[0][0] = Image.createImage("/images/mainMenu/mm_thumb_motionsensor.png");
            this.app.advanceLoader();
            thumbImages[0][4] = Image.createImage("/images/mainMenu/mm_thumb_tuner.png");
            this.app.advanceLoader();

            thumbImages[1][1] = Image.createImage("/images/mainMenu/mm_thumb_beatboxS.png");
            this.app.advanceLoader();
            thumbImages[1][2] = Image.createImage("/images/mainMenu/mm_thumb_guitarS.png");
            this.app.advanceLoader();
            thumbImages[1][3] = Image.createImage("/images/mainMenu/mm_thumb_pitchS.png");
            this.app.advanceLoader();
            thumbImages[1][0] = Image.createImage("/images/mainMenu/mm_thumb_motionsensorS.png");
            this.app.advanceLoader();
            thumbImages[1][4] = Image.createImage("/images/mainMenu/mm_thumb_tunerS.png");
            this.app.advanceLoader();
            // These advanceLoader calls have no matching image load; each still moves the loading
            // bar on by one step.
            this.app.advanceLoader();
            this.app.advanceLoader();
            this.app.advanceLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        this.app.advanceLoader();
        // The language list opens with the stored language highlighted.
        languageIndex = this.app.languageIndex;
        selectedChoice = languageIndex;
        if (this.app.firstLaunch) {
            // Language selection
            currentScreen = 6;
            // previousScreen 1 makes the language overlay draw over the main menu; choices must
            // already be filled here, since its size places the highlight.
            previousScreen = 1;
            setMenuOffset(true, choices.size());
        } else {
            // Main menu
            currentScreen = 1;
            // Refreshes menu labels for the stored language before the first paint.
            resourceSet.updateMenuLabels();
            if (twoSoftkeyLayout)
                setLabels(1, 2);
            else
                setLabels3(2, 1, 7);
            setMenuOffset(false, 0);
        }
        // Full-screen mode is set before the size is read, so screenWidth and screenHeight hold
        // the full-screen dimensions.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Busy-waits until the app reports ready, moving the loading bar on each pass.
        while (!MusicMate.isReady(this.app)) {
            this.app.advanceLoader();
        }

        // Each view gets this canvas and is built after the screen size is known.
        keyboardView = new ChordKeyboard(this);
        this.app.advanceLoader();
        beatboxView = new ModeManager(this);
        this.app.advanceLoader();
        guitarView = new GuitarTrainer(this, resourceSet);
        this.app.advanceLoader();
        motionArrayView = new DrumPadScreen(this);
        this.app.advanceLoader();
        settingsView = new GuitarTuner(this);
        this.app.advanceLoader();
        // Opens the device MIDI player used for menu notes and note-offs.
        initMidi();
        downloadProgress = 0.0D;
        // Visible manager rows: background height less a 10 px margin, over 25 px rows, so a 260
        // px background gives 10.
        rowHeight = (managerBackground.getHeight() - 10) / 25;
        // One PresetSaver shared by the guitar and keyboard views through setStore and
        // setPresetStore.
        controller = new PresetSaver();
        System.gc();
        Log.print("GUI() DONE");
    }

    public static final MainCanvas getInstance() {
        return instance;
    }

    /**
     * Called when the canvas becomes visible, at startup and after hideNotify. It puts the menu
     * slide at rest, reopens the MIDI player that hideNotify closed, and rebuilds the current
     * screen through its show method so timers, threads and labels come back.
     */
    public final void showNotify() {
        animStep = animEnd;
        initMidi();
        switch (currentScreen) {
            case 1:
                showMainMenu();
                break;

            case 2: {
                Player player = null;
                // Screen 2 first checks that audio can play by starting a muted metronome player,
                // and only then rebuilds the beatbox.
                String str = (new StringBuffer()).append(basePath).append("module_beatbox/metronome/audio/classic1.mid").toString();
                try {
                    player = LocalStorage.getInstance().createPlayer(str, "audio/midi");
                    player.realize();
                    player.prefetch();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                resourceReady = false;

                // Try to start a muted player until the audio resources are free
                int startAttempts = 0;
                // Each MediaException adds one until the count reaches 20, and the next failure
                // sets resourceReady, so the loop ends after at most 21 failed starts.
                int maxStartAttempts = 20;
                while (true) {
                    // Exit path, whether the start worked or the tries ran out: the probe player
                    // is closed and memory reclaimed. A null player also comes here, and its close
                    // call lands in the catch below.
                    if (resourceReady || player == null) {
                        try {
                            player.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        System.gc();
                        break;
                    }
                    // Muting is skipped when no VolumeControl is offered, and the start is tried
                    // anyway.
                    VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                    if (volume != null) {
                        volume.setMute(true);
                    }
                    try {
                        player.start();
                        resourceReady = true;
                        Log.print("Resource check - Successfully played muted player, returning");
                    } catch (MediaException e1) {
                        if (startAttempts < maxStartAttempts)
                            startAttempts++;
                        else
                            resourceReady = true;
                        Log.print((new StringBuffer()).append("Resource check - EXCEPTION starting muted player, will try ")
                                .append(maxStartAttempts - startAttempts).append(" more times").toString());
                        e1.printStackTrace();
                        // Retries at once, with no pause between attempts.
                        continue;
                    }
                }
                // Rebuilds the beatbox after the probe player is closed.
                showBeatbox();
                break;
            }

            case 3:
                showGuitarMenu();
                break;

            case 4:
                showPiano();
                break;

            case 5:
                showOptions();
                break;

            case 6:
                showLanguageSelect();
                break;

            case 7:
                showHelpText();
                break;

            case 8:
                showMotionArray();
                break;

            case 9:
                showPlayback();
                break;

            case 10:
                showDownloadProgress();
                break;

            case 11:
                showDownloadConfirm();
                break;

            case 12:
                showRemoveConfirm();
                break;

            case 13:
                showError();
                break;

            case 14:
                // Screen 14 has no show method; its message, screen switch and labels are set
                // inline, with only label 6 on the right.
                errorMessage = LocalizedStrings.connectionLostLabels[languageIndex];
                switchScreen(14);
                currentScreen = 14;
                if (twoSoftkeyLayout)
                    setLabels(0, 6);
                else
                    setLabels3(0, 0, 6);
                System.gc();
                break;

            case 15:
                showRemoving();
                break;

            case 16:
                showRemoveError();
                break;

            case 17:
                showTuner();
                break;

            default:
                break;
        }
        repaint();
    }

    /**
     * Called when the canvas is hidden. A module view is stopped when it is the current screen or
     * the origin in previousScreen, since overlays and the manager keep that origin. MIDI is
     * closed and the repaint thread ended; showNotify restores both.
     */
    public final void hideNotify() {
        Log.print("Gui.hideNotify()");
        MusicMate.releaseBacklight();
        if (currentScreen == 2 || previousScreen == 2) {
            beatboxView.suspend();
        }
        if (currentScreen == 3 || previousScreen == 3) {
            guitarView.stopPlayback();
        }
        if (currentScreen == 4 || previousScreen == 4) {
            keyboardView.silence();
        }
        if (currentScreen == 8 || previousScreen == 8) {
            motionArrayView.stop();
        }
        if (currentScreen == 17 || previousScreen == 17) {
            settingsView.stopTuner();
        }
        // The manager screen belongs to the beatbox while showAll is set and to the guitar
        // otherwise.
        if (currentScreen == 9) {
            if (beatboxView.playback.showAll)
                beatboxView.suspend();
            else
                guitarView.stopPlayback();
        }
        closeMidi();
        stopThread();
    }

    /**
     * Turns the icon order by one slot and starts a slide from step 0. true moves rotation[0] down
     * by one mod 5, so 0 becomes 4; false moves it up, so 4 becomes 0. Each row is that shift
     * applied around the cycle: true from {1, 2, 3, 4, 0} gives {0, 1, 2, 3, 4}.
     */
    private void rotateOrder(boolean flag) {
        rotateLeft = flag;
        animating = true;
        animStep = 0;
        if (rotateLeft) {
            if (rotation[0] == 0) {
                rotation[0] = 4;
                rotation[1] = 0;
                rotation[2] = 1;
                rotation[3] = 2;
                rotation[4] = 3;
            } else if (rotation[0] == 4) {
                rotation[0] = 3;
                rotation[1] = 4;
                rotation[2] = 0;
                rotation[3] = 1;
                rotation[4] = 2;
            } else if (rotation[0] == 3) {
                rotation[0] = 2;
                rotation[1] = 3;
                rotation[2] = 4;
                rotation[3] = 0;
                rotation[4] = 1;
            } else if (rotation[0] == 2) {
                rotation[0] = 1;
                rotation[1] = 2;
                rotation[2] = 3;
                rotation[3] = 4;
                rotation[4] = 0;
            } else if (rotation[0] == 1) {
                rotation[0] = 0;
                rotation[1] = 1;
                rotation[2] = 2;
                rotation[3] = 3;
                rotation[4] = 4;
            }
        } else if (rotation[0] == 0) {
            rotation[0] = 1;
            rotation[1] = 2;
            rotation[2] = 3;
            rotation[3] = 4;
            rotation[4] = 0;
        } else if (rotation[0] == 4) {
            rotation[0] = 0;
            rotation[1] = 1;
            rotation[2] = 2;
            rotation[3] = 3;
            rotation[4] = 4;
        } else if (rotation[0] == 2) {
            rotation[0] = 3;
            rotation[1] = 4;
            rotation[2] = 0;
            rotation[3] = 1;
            rotation[4] = 2;
        } else if (rotation[0] == 1) {
            rotation[0] = 2;
            rotation[1] = 3;
            rotation[2] = 4;
            rotation[3] = 0;
            rotation[4] = 1;
        } else if (rotation[0] == 3) {
            rotation[0] = 4;
            rotation[1] = 0;
            rotation[2] = 1;
            rotation[3] = 2;
            rotation[4] = 3;
        }
    }

    /**
     * Common teardown before any screen change: it stops the repaint thread and pauses or stops
     * every module's timers, animation and recording, then starts only what the target needs.
     * Screens 1 and 9 get the repaint thread, and 2, 3, 4, 8 and 17 start their own view's work.
     * Every other screen starts nothing and repaints only on keys or events.
     */
    private void switchScreen(int i) {
        stopThread();
        motionArrayView.pause();
        GuitarTrainer guitar = guitarView;
        // Guitar timer and task are cancelled and dropped only as a pair, so case 3 below can tell
        // from two nulls that it must build a new pair.
        if (guitar.timer != null && guitar.timerTask != null) {
            if (guitar.timer != null) {
                guitar.timer.cancel();
            }
            if (guitar.timerTask != null) {
                guitar.timerTask.cancel();
            }
            guitar.timer = null;
            guitar.timerTask = null;
        }
        beatboxView.pause();
        keyboardView.stopAnimation();
        settingsView.stopRecording();
        switch (i) {
            case 1:
                // Status 128 is a MIDI note-off on channel 0, here for note 0 at velocity 0.
                if (midiControl != null)
                    midiControl.shortMidiEvent(128, 0, 0);
                break;

            case 2:
                if (midiControl != null)
                    midiControl.shortMidiEvent(128, 0, 0);
                beatboxView.startTimer();
                return;

            case 3: {
                GuitarTrainer polled = guitarView;
                // A repaint task every 15 ms, starting at once, is scheduled only when no pair
                // exists, so re-entering screen 3 never stacks two timers.
                if (polled.timer == null && polled.timerTask == null) {
                    polled.timer = new Timer();
                    polled.timerTask = new RepaintTask2(polled);
                    polled.timer.scheduleAtFixedRate(polled.timerTask, 0L, 15L);
                }
                return;
            }

            case 4:
                if (midiControl != null)
                    midiControl.shortMidiEvent(128, 0, 0);
                keyboardView.startAnimation();
                return;

            case 8:
                if (midiControl != null)
                    midiControl.shortMidiEvent(128, 0, 0);
                motionArrayView.start();
                return;

            case 9:
                // Screen 9 breaks out to startThread, getting the same repaint loop as the main
                // menu.
                break;

            case 17:
                // Screen 17 starts the tuner and then returns like the default case, without the
                // repaint thread.
                settingsView.startTuner();
                // fall through

            default:
                return;
        }
        startThread();
    }

    /**
     * Opens screen 9, the download manager list. Coming from screen 2, or with showAll already
     * set, it chooses the beatbox list; coming from 3, or with filterEnabled set, the guitar list.
     * Built-in beats 1.mid and 2.mid and guitar 0 get no action label, enabled entries get label 9
     * and others label 8. With neither origin nor flag, the labels are left unchanged.
     */
    private void showPlayback() {
        switchScreen(9);
        currentScreen = 9;
        if (previousScreen == 2 || beatboxView.playback.showAll) {
            beatboxView.playback.showAll = true;
            String str = beatboxView.playback.getCurrentFileName();
            if (str.equals("1.mid") || str.equals("2.mid")) {
                if (twoSoftkeyLayout)
                    setLabels(0, 2);
                else
                    setLabels3(2, 0, 13);
            } else if (beatboxView.playback.isBeatEnabled()) {
                if (twoSoftkeyLayout)
                    setLabels(9, 2);
                else
                    setLabels3(2, 9, 13);
            } else if (twoSoftkeyLayout)
                setLabels(8, 2);
            else
                setLabels3(2, 8, 13);
        } else if (previousScreen == 3 || guitarView.filterEnabled) {
            guitarView.filterEnabled = true;
            int index = guitarView.getSelectedGuitar();
            if (index != 0) {
                if (guitarView.hasSingleBeat()) {
                    if (twoSoftkeyLayout)
                        setLabels(9, 2);
                    else
                        setLabels3(2, 9, 13);
                } else if (twoSoftkeyLayout)
                    setLabels(8, 2);
                else
                    setLabels3(2, 8, 13);
            } else if (twoSoftkeyLayout)
                setLabels(0, 2);
            else
                setLabels3(2, 0, 13);
        }
        System.gc();
        System.out.println((new StringBuffer()).append("Entering Manager: Max used ").append(peakMemory).toString());
    }

    /**
     * Opens screen 13 over the manager list; callers set errorMessage first, and select returns to
     * the list.
     */
    private void showError() {
        switchScreen(13);
        currentScreen = 13;
        if (twoSoftkeyLayout)
            setLabels(12, 0);
        else
            setLabels3(0, 12, 0);
        System.gc();
    }

    /**
     * Resets the options row to 0 and wakes the storage worker if it is stopped, so background
     * loading resumes once the menu is back.
     */
    private void showMainMenu() {
        selectedIndex = 0;
        switchScreen(1);
        currentScreen = 1;
        if (twoSoftkeyLayout)
            setLabels(1, 2);
        else
            setLabels3(2, 1, 7);
        if (LocalStorage.isWorkerStopped()) {
            LocalStorage.awaken();
        }
        System.gc();
        System.out.println((new StringBuffer()).append("Entering Main Menu: Max used ").append(peakMemory).toString());
    }

    /**
     * Builds screen 7's lines. It picks the help text for previousScreen, where the beatbox mode
     * chooses among three texts, wraps it to 125 px in currentFont and stores the line count that
     * limits scrolling. An origin with no matching text gives an empty string.
     */
    private void showHelpText() {
        menuScroll = 0;
        textLines = null;
        textLines = new Vector();
        String str = "";

        // Pick the text for the screen the menu was opened from
        if (previousScreen == 1) {
            str = mainHelpText;
        } else if (previousScreen == 2) {
            if (beatboxView.isBrowsing()) {
                str = metronomeHelpText;
            } else if (beatboxView.isTempoMode()) {
                str = beatDetectorHelpText;
            } else {
                str = beatboxHelpText;
            }
        } else if (previousScreen == 3) {
            str = guitarHelpText;
        } else if (previousScreen == 4) {
            str = keyboardHelpText;
        } else if (previousScreen == 8) {
            str = drumsHelpText;
        } else if (previousScreen == 17) {
            str = tunerHelpText;
        } else if (previousScreen == 9 && beatboxView.playback.showAll) {
            str = beatManagerHelpText;
        } else if (previousScreen == 9 && guitarView.filterEnabled) {
            str = guitarManagerHelpText;
        }
        // currentFont decides the line breaks; the font keys on screen 7 rewrap the text through
        // this method.
        wrappedLines = TextUtil.wrapText(str, 125, currentFont);
        for (int i = 0; i < wrappedLines.length; i++)
            textLines.addElement(wrappedLines[i]);

        menuSize = textLines.size();
        switchScreen(7);
        currentScreen = 7;
        if (twoSoftkeyLayout)
            setLabels(0, 6);
        else
            setLabels3(0, 0, 6);
        System.gc();
    }

    private void showRemoving() {
        switchScreen(15);
        currentScreen = 15;
        if (twoSoftkeyLayout)
            setLabels(0, 0);
        else
            setLabels3(0, 0, 13);
        System.gc();
    }

    /**
     * Places the highlight on selectedChoice for a two or five entry list and measures the entries
     * so a long name widens the frame, then opens screen 6.
     */
    private void showLanguageSelect() {
        setMenuOffset(true, choices.size());
        measureLabels(choices);
        switchScreen(6);
        currentScreen = 6;
        if (twoSoftkeyLayout)
            setLabels(1, 6);
        else
            setLabels3(0, 1, 6);
        System.gc();
    }

    /**
     * Clears filterEnabled so the guitar list is no longer flagged as the manager's list. When
     * detectType finds a guitar, its chord file and data are loaded before the screen starts.
     */
    private void showGuitarMenu() {
        guitarView.filterEnabled = false;
        selectedIndex = 0;
        if (guitarView.detectType() > -1) {
            guitarView.loadChordFile();
            guitarView.loadChordData();
        }
        // The store is set before the screen switch starts painting, which reads it.
        guitarView.setStore(controller);
        currentScreen = 3;
        switchScreen(3);
        // Label 5 is offered only when a guitar was detected; otherwise the action label is blank.
        if (guitarView.detectType() > -1) {
            if (twoSoftkeyLayout)
                setLabels(5, 2);
            else
                setLabels3(2, 5, 13);
        } else if (twoSoftkeyLayout)
            setLabels(0, 2);
        else
            setLabels3(2, 0, 13);
        System.gc();
        System.out.println((new StringBuffer()).append("Entering Guitar: Max used ").append(peakMemory).toString());
    }

    /**
     * Resets the beatbox to its start state, then opens screen 2; while showAll is still set, the
     * action label is left blank.
     */
    private void showBeatbox() {
        beatboxView.resetToStart();
        selectedIndex = 0;
        switchScreen(2);
        currentScreen = 2;
        if (beatboxView.playback.showAll) {
            if (twoSoftkeyLayout)
                setLabels(0, 2);
            else
                setLabels3(2, 0, 13);
        } else if (twoSoftkeyLayout)
            setLabels(3, 2);
        else
            setLabels3(2, 3, 13);
        System.gc();
        System.out.println((new StringBuffer()).append("Entering Beatbox: Max used ").append(peakMemory).toString());
    }

    /**
     * Reads the keyboard module's chord text each time screen 4 opens. A failed read prints its
     * trace and passes null on to loadChordData.
     */
    private void showPiano() {
        String str = (new StringBuffer()).append(basePath).append("module_piano/data/1/chords.txt").toString();
        selectedIndex = 0;

        byte chordData[] = null;
        LocalStorage audioEngine = LocalStorage.getInstance();
        try {
            chordData = audioEngine.readFile(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chord data and the shared preset store are in place before switchScreen starts the
        // keyboard animation.
        keyboardView.loadChordData(chordData);
        keyboardView.setPresetStore(controller);
        switchScreen(4);
        currentScreen = 4;
        if (twoSoftkeyLayout)
            setLabels(5, 2);
        else
            setLabels3(2, 5, 13);
        System.gc();
        System.out.println((new StringBuffer()).append("Entering keyboard: Max used ").append(peakMemory).toString());
    }

    private void showMotionArray() {
        selectedIndex = 0;
        switchScreen(8);
        currentScreen = 8;
        // The action label is 1 while the pad assignment view is open and 14 otherwise.
        if (motionArrayView.isViewOpen()) {
            if (twoSoftkeyLayout)
                setLabels(1, 2);
            else
                setLabels3(2, 1, 13);
        } else if (twoSoftkeyLayout)
            setLabels(14, 2);
        else
            setLabels3(2, 14, 13);
        System.gc();
        System.out.println((new StringBuffer()).append("Entering motion sensor array: Max used ").append(peakMemory).toString());
    }

    /**
     * Unlike the other show methods it repaints directly and does not run the collector.
     */
    private void showTuner() {
        selectedIndex = 0;
        switchScreen(17);
        currentScreen = 17;
        if (twoSoftkeyLayout)
            setLabels(0, 2);
        else
            setLabels3(2, 0, 13);
        repaint();
    }

    /**
     * Ends any menu slide at its last step so the main menu under the overlay is still, then opens
     * screen 5 with the highlight on the current selectedIndex. previousScreen, set by the caller,
     * decides which list is shown.
     */
    private void showOptions() {
        if (animating) {
            animating = false;
            animStep = animEnd;
        }
        switchScreen(5);
        currentScreen = 5;
        setMenuOffset(false, 0);
        if (twoSoftkeyLayout)
            setLabels(1, 6);
        else
            setLabels3(0, 1, 6);
        System.gc();
    }

    /**
     * Clears downloadComplete so the progress screen shows the downloading text and accepts cancel
     * again.
     */
    private void showDownloadProgress() {
        switchScreen(10);
        downloadComplete = false;
        currentScreen = 10;
        if (twoSoftkeyLayout)
            setLabels(0, 6);
        else
            setLabels3(0, 0, 6);
        System.gc();
    }

    /**
     * Wraps the confirm text to 180 px. For a guitar, a blank line and the size label follow it,
     * so three wrapped lines become five.
     */
    private void showDownloadConfirm() {
        messageLines = null;
        String[] wrappedText = TextUtil.wrapText(LocalizedStrings.downloadConfirmLabels[languageIndex], 180, Layout.smallFont);
        if (guitarView.filterEnabled) {
            messageLines = null;
            messageLines = new String[wrappedText.length + 2];
            for (int i = 0; i < wrappedText.length; i++) {
                messageLines[i] = wrappedText[i];
            }
            messageLines[wrappedText.length] = "";
            messageLines[wrappedText.length + 1] = guitarView.sizeLabel;
        } else {
            messageLines = wrappedText;
        }
        switchScreen(11);
        currentScreen = 11;
        if (twoSoftkeyLayout)
            setLabels(10, 11);
        else
            setLabels3(0, 10, 11);
        System.gc();
    }

    /**
     * Wraps the remove question to 180 px for screen 12; select removes and back returns to the
     * list.
     */
    private void showRemoveConfirm() {
        messageLines = null;
        messageLines = TextUtil.wrapText(LocalizedStrings.removeConfirmLabels[languageIndex], 180, Layout.smallFont);
        switchScreen(12);
        currentScreen = 12;
        if (twoSoftkeyLayout)
            setLabels(10, 11);
        else
            setLabels3(0, 10, 11);
        System.gc();
    }

    /**
     * switchScreen receives 12 while currentScreen becomes 16. switchScreen starts nothing for
     * either number, so the screen behaves the same either way.
     */
    private void showRemoveError() {
        helpLines = null;
        if (beatboxView.playback.showAll)
            helpLines = TextUtil.wrapText(LocalizedStrings.beatRemoveErrorLabels[languageIndex], 180, Layout.smallFont);
        else
            helpLines = TextUtil.wrapText(LocalizedStrings.guitarRemoveErrorLabels[languageIndex], 180, Layout.smallFont);
        switchScreen(12);
        currentScreen = 16;
        if (twoSoftkeyLayout)
            setLabels(12, 0);
        else
            setLabels3(0, 12, 0);
        System.gc();
    }

    // Startscreen
    private void drawMainMenu(Graphics g) {
        // Advances the slide one step per paint, so with the 15 ms repaint thread a slide lasts
        // about animEnd frames. At the last step it clears both slide flags and wakes a stopped
        // storage worker.
        if (animating) {
            if (animStep < animEnd) {
                animStep++;
            } else {
                if (animating) {
                    animating = false;
                    slideRequested = false;
                    if (LocalStorage.isWorkerStopped()) {
                        LocalStorage.awaken();
                    }
                }
            }
        }
        // Icons sit 220 px apart. A left slide adds the step offset to bases -440 to 220, a right
        // slide subtracts it from bases 0 to 880, and every x gets 30 px more; anchor 20 is
        // top-left.
        if (!slideRequested) {
            if (rotateLeft) {
                g.drawImage(menuIcons[rotation[3]], -440 + slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[0]], -220 + slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[1]], 0 + slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[2]], 220 + slideOffsetsA[animStep] + 30, 38, 20);

            } else {
                g.drawImage(menuIcons[rotation[4]], -1 * slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[0]], 220 - 1 * slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[1]], 440 - 1 * slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[2]], 660 - 1 * slideOffsetsA[animStep] + 30, 38, 20);
                g.drawImage(menuIcons[rotation[3]], 880 - 1 * slideOffsetsA[animStep] + 30, 38, 20);
            }

        } else if (rotateLeft) {

            g.drawImage(menuIcons[rotation[3]], -440 + slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[0]], -220 + slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[1]], 0 + slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[2]], 220 + slideOffsetsB[animStep] + 30 + 220, 38, 20);

        } else {
            g.drawImage(menuIcons[rotation[4]], -1 * slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[0]], 220 - 1 * slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[1]], 440 - 1 * slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[2]], 660 - 1 * slideOffsetsB[animStep] + 30, 38, 20);
            g.drawImage(menuIcons[rotation[3]], 880 - 1 * slideOffsetsB[animStep] + 30, 38, 20);
        }
        // All thumbnails are drawn plain at y 240 centred on iconXs (anchor 17 is top and
        // horizontal centre), then the selected one is drawn again from row 1; -1 highlights slot
        // 0.
        for (int i = 0; i < iconXs.length; i++) {
            g.drawImage(thumbImages[0][i], iconXs[i], 240, 17);
        }
        if (selectedOption < 0)
            g.drawImage(thumbImages[1][0], iconXs[0], 240, 17);
        else
            g.drawImage(thumbImages[1][selectedOption], iconXs[selectedOption], 240, 17);
        // Title is the label for the selected option, centred at the top; -1 shows label 0.
        g.setFont(Layout.largeFont);
        g.setColor(0xffffff);
        // Menu title
        if (selectedOption < 0) {
            g.drawString((String) labelStrings.elementAt(0), screenWidth >> 1, 5, 17);
        } else {
            g.drawString((String) labelStrings.elementAt(selectedOption), screenWidth >> 1, 5, 17);
        }
    }

    // Widens the highlight when the longest entry does not fit the default frame
    private void measureLabels(Vector vector) {
        // Finds the widest entry in mainFont. The default text area is screenWidth - 76 px, and an
        // entry within 16 px of that widens the frame to the entry's width plus 16, centred. At
        // width 240 the limit is 148, so a 150 px entry gives width 166 at x 37.
        Font font = mainFont;
        Vector vector1 = vector;
        Font font1 = font;
        if (font1 == null) {
            Log.print("null font");
        }
        if (vector1 == null) {
            Log.print("null list");
        }
        String s = "";
        for (int i = 0; i < vector1.size(); i++) {
            String s1 = (String) vector1.elementAt(i);
            if (font1.stringWidth(s) < font1.stringWidth(s1)) {
                s = s1;
            }
        }

        int j = font1.stringWidth(s);
        int k = (screenWidth - 64) - 12;
        // Reset on every call, so a narrower list goes back to the default frame.
        highlightWide = false;
        if (j >= k - 16) {
            highlightWide = true;
            highlightWidth = j + 16;
            highlightX = (screenWidth - highlightWidth) / 2;
        }
    }

    /**
     * Draws the highlight by clipping the full-screen shader to a 25 px strip at highlightPos,
     * raised by half the room around the medium font; with a 15 px font the strip starts 5 px
     * higher. It runs from x 38, or highlightX, to the matching right margin.
     */
    private void drawOptionsHighlight(Graphics g) {
        int i = 38;

        if (highlightWide) {
            Log.print("drawOptionsHighLighter we have longer stuff!");
            i = highlightX;
        }

        int j = (25 - Layout.mediumFont.getHeight()) / 2;
        g.setClip(i, highlightPos - j, screenWidth - (i << 1), 25);
        g.drawImage(shaderImages[0], 0, 0, 20);
        // Clip is reset so later drawing is not limited to the strip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the dimmed backdrop and panel for overlays 5, 6 and 7, sized per screen. Over the
     * manager list it redraws that list first, leaving out the scroll bar while help is open.
     */
    private void drawMenuFrame(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (previousScreen == 9 && currentScreen == 7) {
            drawManagerList(graphics, false);
        } else if (previousScreen == 9) {
            drawManagerList(graphics, true);
        }
        graphics.drawImage(shaderImages[0], 0, 0, 20);
        int frameWidth = screenWidth - 64;
        int frameY = 0;
        int frameHeight = 0;

        // Options fits three rows in 97 px, or four in 120 px for the guitar or for a beatbox that
        // is neither browsing nor in tempo mode, the same test that allows row 3 in keyPressed.
        if (currentScreen == 5) {
            frameY = 90;
            frameHeight = 97;
            if (previousScreen == 3) {
                frameHeight = 120;
            } else if (previousScreen == 2 && !beatboxView.isBrowsing() && !beatboxView.isTempoMode()) {
                frameHeight = 120;
            }
        } else if (currentScreen == 6) {
            // Language panels use fixed layout entries: slot 0 for two entries, slot 1 for any
            // other count.
            if (choices.size() == 2) {
                frameY = Layout.iconPos[0];
                frameHeight = Layout.iconRange[0];
            } else {
                frameY = Layout.iconPos[1];
                frameHeight = Layout.iconRange[1];
            }
        } else if (currentScreen == 7) {
            frameY = 68;
            frameWidth = screenWidth - 64;
            frameHeight = 183;
        }
        // The panel is inset by 6 px at the top and shrunk by 12 px in width and height. At x 38
        // with width screenWidth - 76 it leaves 38 px on each side whatever the screen width.
        frameY += 6;
        int areaX = 38;
        int areaWidth = frameWidth - 12;
        int areaHeight = frameHeight - 12;

        if (highlightWide) {
            areaWidth = highlightWidth;
            areaX = highlightX;
        }
        drawPanel(graphics, areaX, frameY, areaWidth, areaHeight, false);
    }

    /**
     * Draws a horizontal mark with end caps: left and right 5 px caps at the ends, then markImage
     * between them through a clip inset by 5 px. The clip's top comes from height and its height
     * from thickness, while the images are drawn at y.
     */
    public final void drawBorder(Graphics graphics, int x, int y, int width, int height, int thickness) {
        graphics.setClip(x, height, width, thickness);
        graphics.drawImage(markLeftImage, x, y, 0);
        graphics.drawImage(markRightImage, width + x - 5, y, 0);
        graphics.setClip(x + 5, height, width - 10, thickness);
        graphics.drawImage(markImage, x, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws a framed panel. Corner images are anchored to the panel's corners so they lie inside
     * it, and the fill texture is drawn through three clips: the full-height middle between the
     * corners and the two side strips between the top and bottom corners. flag picks corners 4 to
     * 7 with shader 2, otherwise corners 0 to 3 with shader 1. With 8 px corners a 164x85 panel
     * gets a 148x85 middle and 8x69 sides.
     */
    public final void drawPanel(Graphics g, int x, int y, int width, int height, boolean flag) {
        g.setClip(x, y, width, height);

        if (flag) {
            g.drawImage(cornerImages[5], x, y, 20);
            g.drawImage(cornerImages[6], x + width, y, 24);
            g.drawImage(cornerImages[4], x, y + height, 36);
            g.drawImage(cornerImages[7], x + width, y + height, 40);
            g.setClip(x + cornerImages[4].getWidth(), y, width - (cornerImages[4].getWidth() << 1), height);
            g.drawImage(shaderImages[2], 0, 0, 20);
            g.setClip(x, y + cornerImages[4].getHeight(), cornerImages[4].getWidth(), height - (cornerImages[4].getHeight() << 1));
            g.drawImage(shaderImages[2], 0, 0, 20);
            g.setClip(x + width - cornerImages[4].getWidth(), y + cornerImages[4].getHeight(), cornerImages[4].getWidth(), height - (cornerImages[4].getHeight() << 1));
            g.drawImage(shaderImages[2], 0, 0, 20);
        } else {
            g.drawImage(cornerImages[1], x, y, 20);
            g.drawImage(cornerImages[2], x + width, y, 24);
            g.drawImage(cornerImages[0], x, y + height, 36);
            g.drawImage(cornerImages[3], x + width, y + height, 40);
            g.setClip(x + cornerImages[0].getWidth(), y, width - (cornerImages[0].getWidth() << 1), height);
            g.drawImage(shaderImages[1], 0, 0, 20);
            g.setClip(x, y + cornerImages[0].getHeight(), cornerImages[0].getWidth(), height - (cornerImages[0].getHeight() << 1));
            g.drawImage(shaderImages[1], 0, 0, 20);
            g.setClip(x + width - cornerImages[0].getWidth(), y + cornerImages[0].getHeight(), cornerImages[0].getWidth(), height - (cornerImages[0].getHeight() << 1));
            g.drawImage(shaderImages[1], 0, 0, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Draws the download manager list of the beatbox or the guitar
    private void drawManagerList(Graphics graphics, boolean flag) {
        // The beatbox list wins while showAll is set; the guitar list is drawn only when
        // filterEnabled is set; with neither flag only the background shows. flag adds the beatbox
        // scroll bar.
        graphics.setColor(0x222222);
        graphics.drawImage(managerBackground, screenWidth / 2, 80, 17);
        graphics.setColor(0xffffff);
        if (beatboxView.playback.showAll) {
            graphics.setFont(titleFont);
            graphics.drawString((String) labelStrings.elementAt(5), screenWidth >> 1, 5, 17);
            graphics.setFont(mainFont);
            graphics.drawString(beatboxView.playback.getTypeName(), screenWidth / 2, 54, 17);
            // Arrows 0 and 1 show their pressed image for one frame, since the flag is cleared as
            // it is drawn.
            for (int i = 0; i < 2; i++) {
                if (buttonPressed[i]) {
                    graphics.drawImage(arrowPressedImages[i], Layout.labelCenters[i][0], Layout.labelCenters[i][1], 17);
                    buttonPressed[i] = false;
                } else {
                    graphics.drawImage(arrowImages[i], Layout.labelCenters[i][0], Layout.labelCenters[i][1], 17);
                }
            }

            // Rows are clipped to the background, so rows past the visible count are cut off
            // rather than drawn over the softkeys.
            graphics.setClip(0, 80, screenWidth, managerBackground.getHeight());
            // Selection bar sits 25 px per row below y 90, at the selected beat's row counted from
            // the scroll offset, centred on the medium font.
            graphics.drawImage(selectionImage, screenWidth / 2 - managerBackground.getWidth() / 2, 90 + 25 * (beatboxView.playback.getBeatIndex() - beatboxView.playback.getScrollOffset()) - (selectionImage.getHeight() - Layout.mediumFont.getHeight()) / 2, 20);
            graphics.setColor(0xffffff);
            itemList = beatboxView.playback.getBeats();
            // Draws from the scroll offset to the end of the list. Each entry is a Vector with its
            // name at 0 and its icon index, as text, at 3; names beat1 and beat2 always get icon
            // 1.
            for (int row = 0; row < beatboxView.playback.getBeatCount() - beatboxView.playback.scrollOffset; row++) {
                currentItem = (Vector) itemList.elementAt(row + beatboxView.playback.scrollOffset);
                int iconIndex = Integer.parseInt((String) currentItem.elementAt(3));
                currentLabel = (String) currentItem.elementAt(0);
                if (currentLabel.equals("beat1") || currentLabel.equals("beat2")) {
                    graphics.drawImage(iconImages[1], 25, 90 + row * 25 - (iconImages[1].getHeight() - Layout.mediumFont.getHeight()) / 2, 20);
                } else {
                    graphics.drawImage(iconImages[iconIndex], 25, 90 + row * 25 - (iconImages[iconIndex].getHeight() - Layout.mediumFont.getHeight()) / 2, 20);
                }
                graphics.drawString(currentLabel, 50, 90 + row * 25, 20);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (flag)
                drawScrollBar(graphics, beatboxView.playback.getBeatCount(), rowHeight, beatboxView.playback.getScrollOffset());
        } else if (guitarView.filterEnabled) {
            graphics.setFont(titleFont);

            String s = (String) labelStrings.elementAt(6);
            // A title wider than the screen less 10 px falls back to the proportional bold medium
            // font (64, 1, 0).
            if (titleFont.stringWidth(s) > screenWidth - 10) {
                graphics.setFont(Font.getFont(64, 1, 0));
            }
            graphics.drawString(s, screenWidth >> 1, 5, 17);
            graphics.setFont(mainFont);
            // Guitar rows are 70 px apart from y 104, and the highlight follows getSelectedGuitar.
            graphics.drawImage(selectionHighlight, screenWidth / 2 - managerBackground.getWidth() / 2, 104 + 70 * guitarView.getSelectedGuitar() - (selectionHighlight.getHeight() - Layout.mediumFont.getHeight()) / 2, 20);
            graphics.setColor(0xffffff);
            itemList = guitarView.getGuitars();

            for (int l = 0; l < itemList.size(); l++) {
                currentItem = (Vector) itemList.elementAt(l);
                currentLabel = (String) currentItem.elementAt(0);
                // Element 1 holds the icon variant, 0 or 1, parsed from text.
                int k = Integer.parseInt((String) currentItem.elementAt(1));
                if (currentLabel.equals("acoustic")) {
                    graphics.drawImage(guitarImages[1], 25, 104 + l * 70 - (guitarImages[1].getHeight() - Layout.mediumFont.getHeight()) / 2, 20);
                } else {
                    // Each row owns two icon slots, so the index is row * 2 + variant. For
                    // example, row 1 with variant 1 uses guitarImages[3], and the six slots cover
                    // rows 0 to 2.
                    graphics.drawImage(guitarImages[(l << 1) + k], 25, 104 + l * 70 - (guitarImages[k].getHeight() - Layout.mediumFont.getHeight()) / 2, 20);
                }

                // Row captions come from the row position rather than the entry's name: 0
                // acoustic, 1 classic, 2 distorted.
                String s1 = null;
                if (l == 0) {
                    s1 = LocalizedStrings.acousticLabels[languageIndex];
                }
                if (l == 1) {
                    s1 = LocalizedStrings.classicLabels[languageIndex];
                }
                if (l == 2)
                    s1 = LocalizedStrings.distortedLabels[languageIndex];
                graphics.drawString(s1, 80, 104 + l * 70, 20);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * A 170x10 outline at (35, 180) holds a fill up to 167 px wide; 0.25 fills (int) 41.5 + 1 = 42
     * px, and 0 still shows 1 px.
     */
    private void drawProgressBar(Graphics g) {
        g.setColor(0xffffff);
        g.drawRect(35, 180, 170, 10);
        g.setColor(0xdddfde);
        g.fillRect(37, 182, (int) (downloadProgress * 166D) + 1, 7);
    }

    /**
     * Draws a bar only when d items exceed d1 visible. The track runs from y 85, screenHeight -
     * 120 tall, at x screenWidth - 33; the thumb is d1/d of the inner track long and starts d2
     * steps of inner/d down. At height 320 with 20 items, 10 visible and offset 5: inner track
     * 196, thumb 100 px from y 136.
     */
    public final void drawScrollBar(Graphics graphics, double d, double d1, double d2) {
        if (d > d1) {
            int k = screenHeight - 85 - 35;
            int l = (screenWidth - 8) - 25;
            graphics.setColor(0xffffff);
            graphics.drawRect(l, 85, 8, k);
            int i1 = k - 4;
            double d3 = d1 / d;
            double d4 = d3 * i1;
            double d5 = (i1 / d) * d2;
            int j1 = l + 2;
            int k1 = (int) d5 + 85 + 2;
            int l1 = (int) d4 + 2;
            graphics.setColor(0xdddfde);
            graphics.fillRect(j1, k1, 5, l1);
        }
    }

    /**
     * Dims the screen and draws a panel screenWidth - 62 wide and at least 100 px tall, growing to
     * the lines' height plus 10, then centres the lines as a block on the screen middle. With a 14
     * px font and 3 lines the panel stays 100 tall and the first line starts 21 px above centre.
     */
    private void drawTextBlock(Graphics graphics, String[] as) {
        // The text is drawn in 0x404040, whatever colour the caller set before.
        graphics.setColor(0x404040);
        graphics.setFont(Layout.smallFont);
        if (graphics.getFont().getHeight() * as.length < 100) {
            drawCenteredPanel(graphics, screenWidth - 60 - 2, 100);
        } else {
            drawCenteredPanel(graphics, screenWidth - 60 - 2, graphics.getFont().getHeight() * as.length + 10);
        }
        for (int i = 0; i < as.length; i++) {
            graphics.drawString(as[i], screenWidth / 2, screenHeight / 2 - graphics.getFont().getHeight() * as.length / 2 + i * graphics.getFont().getHeight(), 17);
        }
    }

    /**
     * Dims the whole screen with shader 0, then draws a plain panel of the given size centred on
     * the screen.
     */
    private void drawCenteredPanel(Graphics graphics, int width, int height) {
        graphics.drawImage(shaderImages[0], 0, 0, 20);
        drawPanel(graphics, screenWidth / 2 - width / 2, screenHeight / 2 - height / 2, width, height, false);
    }

    /**
     * Picks the left and right captions by index into labelTexts; centerLabelIndex keeps its old
     * value and is not drawn in this layout.
     */
    public final void setLabels(int i, int j) {
        leftLabelIndex = i;
        rightLabelIndex = j;
    }

    /**
     * Three-label bar: paint draws i at the left edge in the small font, j centred in the medium
     * font and k at the right edge.
     */
    public final void setLabels3(int i, int j, int k) {
        leftLabelIndex = i;
        rightLabelIndex = j;
        centerLabelIndex = k;
    }

    /**
     * true places the language highlight on selectedChoice for lists of 2 or 5 entries, leaving
     * other counts untouched; false places the options highlight on selectedIndex.
     */
    private void setMenuOffset(boolean flag, int i) {
        if (flag) {
            switch (i) {
                case 2:
                    highlightPos = positionsB[selectedChoice];
                    return;

                case 5:
                    highlightPos = positionsC[selectedChoice];
                    return;

                default:
                    return;
            }
        }
        highlightPos = positionsA[selectedIndex];
    }

    /**
     * Opens the module for main menu option 0 to 4, matching the icon slots; any other value,
     * including -1, does nothing.
     */
    public final void handleAction(int optionIndex) {
        switch (optionIndex) {
            case 0:
                showMotionArray();
                return;

            case 1:
                showBeatbox();
                return;

            case 2:
                showGuitarMenu();
                return;

            case 3:
                showPiano();
                return;

            case 4:
                showTuner();
                break;

            default:
                break;
        }
    }

    /**
     * button is the action code from KeyTable, while keyCode stays the raw code. Digits '0' to
     * '9' arrive as 48 to 57, '*' as 42 and '#' as 35.
     */
    public final void keyPressed(int keyCode) {
        // Dispatches on the current screen. Most screens test the action code, while keypad
        // features test the raw keyCode, and a single repaint follows every press.
        int button = KeyTable.findCode(keyCode);
        switch (currentScreen) {
            case 1:
                switch (button) {
                    case 1:
                    case 21:
                        peakMemory = 0L;
                        if (sampleReady) {
                            // Ends any slide at once before the readiness check.
                            animStep = slideOffsetsA.length - 1;
                            // The ready flag is kept only if the chosen module's marker image is
                            // loaded: noneIcon for 0, beatboxBackground for 1, fretImages for 2,
                            // keyStripsC for 3, tunerImage for 4. -1 skips the check.
                            switch (selectedOption) {
                                case 0:
                                    if (noneIcon == null)
                                        sampleReady = false;
                                    break;

                                case 1:
                                    if (beatboxBackground == null)
                                        sampleReady = false;
                                    break;

                                case 2:
                                    if (fretImages == null)
                                        sampleReady = false;
                                    break;

                                case 3:
                                    if (keyStripsC == null)
                                        sampleReady = false;
                                    break;

                                case 4:
                                    if (tunerImage == null)
                                        sampleReady = false;
                                    break;

                                default:
                                    break;
                            }
                        }
                        // Not ready: the storage worker starts and the wait overlay shows with
                        // only label 6; the next select press checks again.
                        if (!sampleReady) {
                            LocalStorage.startWorker();
                            showingHint = true;
                            if (twoSoftkeyLayout)
                                setLabels(0, 6);
                            else
                                setLabels3(0, 0, 6);
                        } else {
                            handleAction(selectedOption);
                        }
                        break;

                    case 3:
                        // Options key dismisses the wait overlay if shown, otherwise opens options
                        // over the main menu.
                        if (showingHint) {
                            showingHint = false;
                            showMainMenu();
                        } else {
                            previousScreen = currentScreen;
                            showOptions();
                        }
                        break;

                    case 12:
                        // Code 12 asks a still-loading worker to stop, steps forward with 4
                        // wrapping to 0 and -1 or 0 going to 1, then turns the icons the same way.
                        if (!showingHint) {
                            if (!sampleReady)
                                LocalStorage.requestStop();
                            if (selectedOption <= 0)
                                selectedOption = 1;
                            else if (selectedOption == 1)
                                selectedOption = 2;
                            else if (selectedOption == 2)
                                selectedOption = 3;
                            else if (selectedOption == 3)
                                selectedOption = 4;
                            else if (selectedOption == 4)
                                selectedOption = 0;
                            // Every move plays a note; a move during a slide sets slideRequested
                            // so the new slide uses the second offset table.
                            playStartupNote();
                            if (animating)
                                slideRequested = true;
                            rotateOrder(false);
                        }
                        break;

                    case 13:
                        // Code 13 is the mirror step: -1 or 0 go to 4, others drop by one, and the
                        // icons turn the other way.
                        if (!showingHint) {
                            if (!sampleReady)
                                LocalStorage.requestStop();
                            if (selectedOption <= 0)
                                selectedOption = 4;
                            else if (selectedOption == 1)
                                selectedOption = 0;
                            else if (selectedOption == 2)
                                selectedOption = 1;
                            else if (selectedOption == 3)
                                selectedOption = 2;
                            else if (selectedOption == 4)
                                selectedOption = 3;
                            playStartupNote();
                            if (animating)
                                slideRequested = true;
                            rotateOrder(true);
                        }
                        break;

                    // Code 20 opens options only once loading is ready.
                    case 20:
                        if (sampleReady) {
                            previousScreen = currentScreen;
                            showOptions();
                        }
                        break;

                    // Code 22 dismisses the wait overlay if shown, otherwise closes MIDI and shuts
                    // the app down.
                    case 22:
                        if (showingHint) {
                            showingHint = false;
                            showMainMenu();
                        } else {
                            closeMidi();
                            app.shutdown();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                // In tempo mode key '2' taps a beat, on top of whatever its action code does
                // below.
                if (beatboxView.isTempoMode() && keyCode == 50) {
                    ModeManager.tempo.recordBeat();
                }
                if (beatboxView.isBrowsing()) {
                    switch (button) {
                        case 1:
                        case 21:
                            // When nothing plays, browse.idle decides between play and stop; while
                            // playing, select always stops.
                            if (!beatboxView.isPlaying()) {
                                if (beatboxView.browse.idle)
                                    beatboxView.play();
                                else
                                    beatboxView.stop();
                                break;
                            }
                            beatboxView.stop();
                            break;

                        case 3:
                        case 20:
                            // Options opens only while stopped.
                            if (!beatboxView.isPlaying()) {
                                previousScreen = currentScreen;
                                showOptions();
                            }
                            break;

                        case 10:
                            beatboxView.moveVertical(true);
                            break;

                        case 11:
                            beatboxView.moveVertical(false);
                            break;

                        case 12:
                            beatboxView.moveHorizontal(true);
                            break;

                        case 13:
                            beatboxView.moveHorizontal(false);
                            break;

                        // Back stops playback before returning to the main menu.
                        case 22:
                            beatboxView.stop();
                            showMainMenu();
                            break;

                        default:
                            break;
                    }
                } else {
                    switch (button) {
                        case 1:
                        case 21:
                            // Play and stop are ignored while the beat list is empty.
                            if (beatboxView.playback.getBeatCount() > 0) {
                                if (beatboxView.isPlaying()) {
                                    beatboxView.stop();
                                } else {
                                    beatboxView.play();
                                }
                            }
                            break;

                        case 3:
                        case 20:
                            if (!beatboxView.isPlaying()) {
                                beatboxView.stop();
                                previousScreen = currentScreen;
                                showOptions();
                            }
                            break;

                        case 10:
                            beatboxView.moveVertical(true);
                            break;

                        case 11:
                            beatboxView.moveVertical(false);
                            break;

                        case 12:
                            beatboxView.moveHorizontal(true);
                            break;

                        case 13:
                            beatboxView.moveHorizontal(false);
                            break;

                        case 22:
                            beatboxView.stop();
                            showMainMenu();
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 3:
                // Keypad keys, the digits, '*' and '#', press a store slot on key down;
                // keyReleased sends the matching release.
                if (keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                    guitarView.updateStoreSlot(true, keyCode);
                }
                switch (button) {
                    case 1:
                    case 21:
                        // This press toggles between stopping a running song and loading and
                        // playing the selected one.
                        if (guitarView.player != null && guitarView.player.getState() == Player.STARTED) {
                            guitarView.stopPlayback();
                            break;
                        }
                        if (guitarView.detectType() > -1) {
                            guitarView.loadChordData();
                            guitarView.startPlayback();
                        }
                        break;

                    case 3:
                    case 20: {
                        // Options opens only when the guitar player is not started.
                        if (!(guitarView.player != null && guitarView.player.getState() == Player.STARTED)) {
                            guitarView.stopPlaying();
                            previousScreen = currentScreen;
                            showOptions();
                        }
                        break;
                    }

                    case 10:
                        guitarView.moveFocus(true);
                        break;

                    case 11:
                        guitarView.moveFocus(false);
                        break;

                    case 12:
                        guitarView.adjustSetting(true);
                        break;

                    case 13:
                        guitarView.adjustSetting(false);
                        break;

                    // Back stops playback before leaving for the main menu.
                    case 22:
                        guitarView.stopPlayback();
                        showMainMenu();
                        break;

                    default:
                        break;
                }
                break;

            case 4:
                // Mode 1 plays chords from the keypad; mode 2 sends keypad keys to presets.
                switch (keyboardView.getMode()) {
                    case 1: {
                        boolean keyHandled = false;
                        // Keypad keys map to chord slots in grid order: '1' to '9' give 0 to 8,
                        // '*' gives 9, '0' gives 10 and '#' gives 11, e.g. 35 - 24 = 11.
                        switch (keyCode) {
                            case 35:
                                keyboardView.key = keyCode - 24;
                                keyboardView.playChord(keyCode);
                                keyHandled = true;
                                break;

                            case 42:
                                keyboardView.key = keyCode - 33;
                                keyboardView.playChord(keyCode);
                                keyHandled = true;
                                break;

                            case 48:
                                keyboardView.key = keyCode - 38;
                                keyboardView.playChord(keyCode);
                                keyHandled = true;
                                break;

                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                                keyboardView.key = keyCode - 49;
                                keyboardView.playChord(keyCode);
                                keyHandled = true;
                                break;

                            default:
                                break;
                        }
                        // Action codes are read only when the key was not a keypad chord key.
                        if (!keyHandled) {
                            switch (button) {
                                case 1:
                                case 21:
                                    if (!keyboardView.playing) {
                                        // A closed player gets an extra noteOn before the usual
                                        // one.
                                        if (keyboardView.player != null && keyboardView.player.getState() == Player.CLOSED) {
                                            keyboardView.noteOn();
                                        }
                                        keyboardView.noteOn();
                                        keyboardView.startPlayback();
                                        keyboardView.playing = true;
                                    } else {
                                        keyboardView.stopPlayback();
                                    }
                                    break;

                                case 3:
                                case 20:
                                    if (!keyboardView.playing) {
                                        previousScreen = currentScreen;
                                        showOptions();
                                    }
                                    break;

                                case 10:
                                    keyboardView.moveCursor(true);
                                    break;

                                case 11:
                                    keyboardView.moveCursor(false);
                                    break;

                                case 12:
                                    keyboardView.activate(true);
                                    break;

                                case 13:
                                    keyboardView.activate(false);
                                    break;

                                case 22:
                                    keyboardView.stopPlayback();
                                    showMainMenu();
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;
                    }

                    case 2:
                        // Keypad keys press presets on key down; keyReleased sends the release.
                        if (keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                            keyboardView.presetAction(true, keyCode);
                        }
                        switch (button) {
                            case 1:
                            case 21:
                                // In this mode loadPlayer precedes startPlayback in place of
                                // noteOn.
                                if (!keyboardView.playing) {
                                    keyboardView.loadPlayer();
                                    keyboardView.startPlayback();
                                    keyboardView.playing = true;
                                } else {
                                    keyboardView.stopPlayback();
                                }
                                break;

                            case 3:
                            case 20:
                                if (!keyboardView.playing) {
                                    previousScreen = currentScreen;
                                    showOptions();
                                }
                                break;

                            case 10:
                                keyboardView.moveCursor(true);
                                break;

                            case 11:
                                keyboardView.moveCursor(false);
                                break;

                            case 12:
                                keyboardView.activate(true);
                                break;

                            case 13:
                                keyboardView.activate(false);
                                break;

                            case 22:
                                keyboardView.stopPlayback();
                                showMainMenu();
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 5:
                switch (button) {
                    case 1:
                    case 21:
                        // Row actions depend on the list. With four rows (guitar, or a beatbox
                        // neither browsing nor in tempo mode) row 0 opens the manager, 1 language,
                        // 2 help and 3 the main menu. With three rows, 0 is language, 1 help, and
                        // 2 the action below.
                        if (selectedIndex == 0) {
                            if (previousScreen == 2 && !beatboxView.isBrowsing() && !beatboxView.isTempoMode() || previousScreen == 3) {
                                showPlayback();
                            } else {
                                showLanguageSelect();
                            }
                        } else if (selectedIndex == 1) {
                            if (previousScreen == 2 && !beatboxView.isBrowsing() && !beatboxView.isTempoMode() || previousScreen == 3) {
                                showLanguageSelect();
                            } else {
                                showHelpText();
                            }
                        } else if (selectedIndex == 2) {
                            // Row 2 of a three-row list quits from the main menu. Over the manager
                            // it returns to the module, first reloading its list when a download
                            // or removal set pendingResume.
                            if (previousScreen == 1) {
                                app.shutdown();
                            } else if (previousScreen == 2 && !beatboxView.isBrowsing() && !beatboxView.isTempoMode() || previousScreen == 3) {
                                showHelpText();
                            } else if (previousScreen == 9) {
                                if (beatboxView.playback.showAll) {
                                    if (pendingResume) {
                                        beatboxView.playback.resetBeatIndex();
                                        beatboxView.playback.loadBeats();
                                        pendingResume = false;
                                    }
                                    beatboxView.playback.showAll = false;
                                    showBeatbox();
                                } else {
                                    if (pendingResume) {
                                        guitarView.presetIndex = 0;
                                        guitarView.loadGuitars();
                                        pendingResume = false;
                                    }
                                    guitarView.filterEnabled = false;
                                    showGuitarMenu();
                                }
                            } else {
                                showMainMenu();
                            }
                        } else if (selectedIndex == 3) {
                            if (previousScreen == 9) {
                                showPlayback();
                            } else {
                                showMainMenu();
                            }
                        }
                        break;

                    // Options key returns to the origin through its show method, which sets
                    // currentScreen.
                    case 3:
                        if (previousScreen == 1) {
                            showMainMenu();
                        } else if (previousScreen == 4) {
                            showPiano();
                        } else if (previousScreen == 3) {
                            showGuitarMenu();
                        } else if (previousScreen == 2) {
                            showBeatbox();
                        } else if (previousScreen == 8) {
                            showMotionArray();
                        } else if (previousScreen == 9) {
                            showPlayback();
                        } else if (previousScreen == 17) {
                            showTuner();
                        }
                        break;

                    // Code 10 moves up with wraparound: row 0 goes to the last row, 2 or 3.
                    case 10: {
                        buttonPressed[2] = true;
                        int highestIndex = 2;
                        if (previousScreen == 3 || previousScreen == 2 && !beatboxView.isBrowsing() && !beatboxView.isTempoMode()) {
                            highestIndex = 3;
                        }
                        if (selectedIndex > 0)
                            selectedIndex--;
                        else
                            selectedIndex = highestIndex;
                        highlightPos = positionsA[selectedIndex];
                        break;
                    }

                    // Code 11 moves down, with the last row wrapping to 0.
                    case 11: {
                        buttonPressed[3] = true;
                        int highestIndex = 2;
                        if (previousScreen == 3 || previousScreen == 2 && !beatboxView.isBrowsing() && !beatboxView.isTempoMode()) {
                            highestIndex = 3;
                        }
                        if (selectedIndex < highestIndex)
                            selectedIndex++;
                        else
                            selectedIndex = 0;
                        highlightPos = positionsA[selectedIndex];
                        break;
                    }

                    case 22:
                        // Back sets currentScreen to the origin before reopening it through its
                        // show method.
                        currentScreen = previousScreen;
                        if (currentScreen == 1) {
                            showMainMenu();
                        } else if (currentScreen == 2) {
                            showBeatbox();
                        } else if (currentScreen == 3) {
                            showGuitarMenu();
                        } else if (currentScreen == 4) {
                            showPiano();
                        } else if (currentScreen == 9) {
                            showPlayback();
                        } else if (currentScreen == 8) {
                            showMotionArray();
                        } else if (previousScreen == 17) {
                            showTuner();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 6:
                switch (button) {
                    case 1:
                    case 21:
                        // Select commits the language, saves its name and refreshes labels. If the
                        // save throws, sourceText keeps its old value, and that value goes to the
                        // app's language field below.
                        languageIndex = selectedChoice;
                        try {
                            app.saveLanguage(resourceSet.getLanguageName(languageIndex));
                            resourceSet.sourceText = resourceSet.getLanguageName(languageIndex);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        resourceSet.updateMenuLabels();
                        // First launch ends here: the main menu opens, keyboardView.noteOn runs
                        // and firstLaunch is cleared, so later back keys on this screen return to
                        // options instead of quitting.
                        if (app.firstLaunch) {
                            showMainMenu();
                            keyboardView.noteOn();
                            app.firstLaunch = false;
                        } else {
                            showOptions();
                            // Returning over the guitar reloads its chord data after the language
                            // change.
                            if (previousScreen == 3) {
                                guitarView.loadChordData();
                            }
                        }
                        MusicMate.getInstance().language = resourceSet.sourceText;
                        break;

                    case 3:
                        if (app.firstLaunch) {
                            app.shutdown();
                        } else {
                            showOptions();
                        }
                        break;

                    case 10:
                        // Moves wrap within the list; highlightPos only changes for 2 or 5
                        // entries, the sizes with position tables.
                        if (selectedChoice > 0) {
                            selectedChoice--;
                            if (choices.size() == 5) {
                                highlightPos = positionsC[selectedChoice];
                            } else if (choices.size() == 2) {
                                highlightPos = positionsB[selectedChoice];
                            }
                        } else {
                            selectedChoice = choices.size() - 1;
                            if (choices.size() == 5) {
                                highlightPos = positionsC[selectedChoice];
                            } else if (choices.size() == 2) {
                                highlightPos = positionsB[selectedChoice];
                            }
                        }
                        break;

                    case 11:
                        if (selectedChoice < choices.size() - 1) {
                            selectedChoice++;
                            if (choices.size() == 5) {
                                highlightPos = positionsC[selectedChoice];
                            } else if (choices.size() == 2) {
                                highlightPos = positionsB[selectedChoice];
                            }
                        } else {
                            selectedChoice = 0;
                            if (choices.size() == 5) {
                                highlightPos = positionsC[selectedChoice];
                            } else if (choices.size() == 2) {
                                highlightPos = positionsB[selectedChoice];
                            }
                        }
                        break;

                    case 22:
                        if (app.firstLaunch) {
                            app.shutdown();
                        } else {
                            showOptions();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 7:
                // Keys '0', '1' and '2' switch the font and rewrap the text. showHelpText also
                // resets the scroll to the top.
                switch (keyCode) {
                    case 48:
                        currentFont = Layout.mediumFont;
                        showHelpText();
                        break;

                    case 49:
                        currentFont = Layout.largeFont;
                        showHelpText();
                        break;

                    case 50:
                        currentFont = Layout.smallFont;
                        showHelpText();
                        break;

                    default:
                        break;
                }

                if (keyCode == 48) {
                    currentFont = Layout.mediumFont;
                }
                switch (button) {
                    case 3:
                        showOptions();
                        break;

                    case 10:
                        // Scrolling stays within 0 to menuSize - 8 with 8 lines shown, so 12 lines
                        // allow offsets 0 to 4. Flags 2 and 3 record whether the move happened.
                        if (menuScroll > 0) {
                            menuScroll--;
                            buttonPressed[3] = true;
                        } else {
                            buttonPressed[3] = false;
                        }
                        break;

                    case 11:
                        if (menuScroll < menuSize - 8) {
                            if (menuSize > 8) {
                                menuScroll++;
                                buttonPressed[2] = true;
                            }
                        } else {
                            buttonPressed[2] = false;
                        }
                        break;

                    case 22:
                        showOptions();
                        break;

                    default:
                        break;
                }
                break;

            case 8:
                // While the assignment view is open only its keys apply, and the key feedback
                // below is skipped.
                if (motionArrayView.isViewOpen()) {
                    switch (button) {
                        case 1:
                        case 21:
                            // Select saves the assignment and restarts the pads.
                            motionArrayView.saveSelection();
                            if (twoSoftkeyLayout)
                                setLabels(14, 2);
                            else
                                setLabels3(2, 14, 13);
                            motionArrayView.start();
                            break;

                        case 3:
                        case 20:
                            previousScreen = currentScreen;
                            showOptions();
                            break;

                        case 10:
                            motionArrayView.moveCursor(false);
                            break;

                        case 11:
                            motionArrayView.moveCursor(true);
                            break;

                        // Back closes the view without saving and restarts the pads.
                        case 22:
                            if (twoSoftkeyLayout)
                                setLabels(14, 2);
                            else
                                setLabels3(2, 14, 13);
                            motionArrayView.assignView(false);
                            motionArrayView.start();
                            break;

                        default:
                            break;
                    }
                    break;
                }
                switch (button) {
                    case 1:
                    case 21:
                        // Select opens the assignment view and pauses the pads.
                        motionArrayView.assignView(true);
                        motionArrayView.pause();
                        if (twoSoftkeyLayout)
                            setLabels(1, 2);
                        else
                            setLabels3(2, 1, 13);
                        break;

                    case 3:
                    case 20:
                        previousScreen = currentScreen;
                        showOptions();
                        break;

                    case 4:
                        motionArrayView.clearBank();
                        break;

                    // Codes 10 to 13 select pads 0, 2, 3 and 1.
                    case 10:
                        motionArrayView.selectPad(0);
                        break;

                    case 11:
                        motionArrayView.selectPad(2);
                        break;

                    case 12:
                        motionArrayView.selectPad(3);
                        break;

                    case 13:
                        motionArrayView.selectPad(1);
                        break;

                    case 22:
                        showMainMenu();
                        break;

                    default:
                        break;
                }
                // With key feedback on, '2', '4', '6' and '8' hit pads 0, 1, 3 and 2 at velocity
                // 127. invertKeys swaps '2' and '8' first, so '2' then hits pad 2.
                if (keyFeedback) {
                    if (app.invertKeys) {
                        if (keyCode == 50) {
                            keyCode = 56;
                        } else if (keyCode == 56) {
                            keyCode = 50;
                        }
                    }
                    switch (keyCode) {
                        case 50:
                            motionArrayView.triggerPad(0, (byte) 127, 0);
                            break;

                        case 52:
                            motionArrayView.triggerPad(1, (byte) 127, 0);
                            break;

                        case 54:
                            motionArrayView.triggerPad(3, (byte) 127, 0);
                            break;

                        case 56:
                            motionArrayView.triggerPad(2, (byte) 127, 0);
                            break;

                        default:
                            break;
                    }
                }
                break;

            case 9:
                switch (button) {
                    case 1:
                    case 21:
                        // Select on a beat: the built-in 1.mid and 2.mid do nothing, an enabled
                        // beat asks for removal and any other asks for download. Guitar 0 does
                        // nothing either.
                        if (beatboxView.playback.showAll) {
                            String selectedFile = beatboxView.playback.getCurrentFileName();
                            if (!selectedFile.equals("1.mid") && !selectedFile.equals("2.mid")) {
                                if (beatboxView.playback.isBeatEnabled()) {
                                    showRemoveConfirm();
                                } else {
                                    showDownloadConfirm();
                                }
                            }
                            break;
                        }
                        if (guitarView.getSelectedGuitar() != 0) {
                            if (guitarView.hasSingleBeat()) {
                                showRemoveConfirm();
                            } else {
                                showDownloadConfirm();
                            }
                        }
                        break;

                    case 3:
                    case 20:
                        previousScreen = currentScreen;
                        showOptions();
                        break;

                    // Code 4 offers removal only: a removable entry asks to confirm, while a
                    // built-in beat or guitar 0 that counts as enabled shows the remove error.
                    case 4:
                        if (beatboxView.playback.showAll) {
                            String selectedFile = beatboxView.playback.getCurrentFileName();
                            if (!selectedFile.equals("1.mid") && !selectedFile.equals("2.mid") && beatboxView.playback.isBeatEnabled()) {
                                showRemoveConfirm();
                            }
                            if ((selectedFile.equals("1.mid") || selectedFile.equals("2.mid")) && beatboxView.playback.isBeatEnabled()) {
                                showRemoveError();
                            }
                            break;
                        }
                        if (guitarView.getSelectedGuitar() != 0) {
                            if (guitarView.hasSingleBeat()) {
                                showRemoveConfirm();
                            }
                            break;
                        }
                        if (guitarView.hasSingleBeat()) {
                            showRemoveError();
                        }
                        break;

                    case 10:
                        if (beatboxView.playback.showAll) {
                            beatboxView.playback.moveCursor(true);
                        } else {
                            guitarView.moveSelection(true);
                        }
                        break;

                    case 11:
                        if (beatboxView.playback.showAll) {
                            beatboxView.playback.moveCursor(false);
                        } else {
                            guitarView.moveSelection(false);
                        }
                        break;

                    case 12:
                        if (beatboxView.playback.showAll)
                            beatboxView.playback.changeType(true);
                        break;

                    case 13:
                        if (beatboxView.playback.showAll)
                            beatboxView.playback.changeType(false);
                        break;

                    // Back reloads the list into the module and reopens it.
                    case 22:
                        if (beatboxView.playback.showAll) {
                            beatboxView.playback.loadBeats();
                            showBeatbox();
                        } else {
                            guitarView.loadGuitars();
                            showGuitarMenu();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 10:
                switch (button) {
                    case 3:
                    case 22:
                        // Cancel works only before completion: it stops the beatbox or guitar
                        // download and returns to the list.
                        if (!downloadComplete) {
                            if (beatboxView.playback.showAll) {
                                BeatBoxPlayer.stopDownload();
                            } else {
                                guitarView.stopDownload();
                            }
                            showPlayback();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 11:
                switch (button) {
                    case 1:
                    case 21:
                        // Starts the download and shows progress; pendingResume makes leaving the
                        // manager reload the module's list.
                        if (beatboxView.playback.showAll) {
                            beatboxView.playback.downloadBeat();
                            showDownloadProgress();
                        } else {
                            guitarView.downloadGuitar();
                            showDownloadProgress();
                        }
                        pendingResume = true;
                        break;

                    case 3:
                    case 22:
                        showPlayback();
                        break;

                    default:
                        break;
                }
                break;

            case 12:
                switch (button) {
                    case 1:
                    case 21:
                        // Beatbox removal runs on the playback thread and returns to the list at
                        // once. Guitar removal shows screen 15, runs the guitar view on a new
                        // thread, and meanwhile resets the guitar to preset 0 and reloads its
                        // chords.
                        if (beatboxView.playback.showAll) {
                            beatboxView.playback.startThread();
                            showPlayback();
                        } else {
                            showRemoving();
                            GuitarTrainer guitar = guitarView;
                            Thread loader = new Thread(guitar);
                            loader.start();
                            guitar.stopPlayback();
                            guitar.presetIndex = 0;
                            guitar.loadChordFile();
                            guitar.loadChordData();
                            // Reapplies the guitar's own store after the reload.
                            guitar.setStore(guitar.store);
                            System.gc();
                        }
                        pendingResume = true;
                        break;

                    case 3:
                    case 22:
                        showPlayback();
                        break;

                    default:
                        break;
                }
                break;

            case 13:
                switch (button) {
                    case 1:
                    case 21:
                        showPlayback();
                        break;

                    default:
                        break;
                }
                break;

            // Only the options key leaves the connection-lost message, back to the main menu.
            case 14:
                switch (button) {
                    case 3:
                        showMainMenu();
                        break;

                    default:
                        break;
                }
                break;

            case 16:
                switch (button) {
                    case 1:
                    case 21:
                        showPlayback();
                        break;

                    default:
                        break;
                }
                break;

            case 17:
                switch (button) {
                    case 3:
                    case 20:
                        previousScreen = currentScreen;
                        showOptions();
                        break;

                    // Codes 12 and 13 step the tuner to the next or previous string.
                    case 12:
                        settingsView.nextString();
                        break;

                    case 13:
                        settingsView.previousString();
                        break;

                    case 22:
                        showMainMenu();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Repaints after every press, including ignored keys.
        repaint();
    }

    /**
     * Handles releases. It wakes a stopped worker under overlays, ends keypad presses, treats code
     * 2 as back on each screen, and otherwise unpauses views that keyRepeated paused. Pressed-look
     * flags 0 to 3 are cleared at the end.
     */
    public final void keyReleased(int keyCode) {
        // keyRepeated asks a still-loading worker to stop on screens 5 to 7, so the release wakes
        // it again.
        if ((currentScreen == 5 || currentScreen == 6 || currentScreen == 7) && LocalStorage.isWorkerStopped()) {
            LocalStorage.awaken();
        }
        if (currentScreen == 4 && keyboardView.getMode() == 2) {
            if (keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                keyboardView.presetAction(false, keyCode);
            }
        }
        if (currentScreen == 3) {
            if (keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
                guitarView.updateStoreSlot(false, keyCode);
            }
        }
        int button = KeyTable.findCode(keyCode);
        // Code 2 is a back key acted on at release, while keyPressed handles code 22 on press.
        if (button == 2) {
            switch (currentScreen) {
                case 1:
                    if (showingHint) {
                        showingHint = false;
                        showMainMenu();
                    } else {
                        closeMidi();
                        app.shutdown();
                    }
                    break;
                // Back from the beatbox also closes its player before the main menu opens.
                case 2:
                    beatboxView.stop();
                    beatboxView.closePlayer();
                    showMainMenu();
                    break;
                case 3:
                    guitarView.stopPlayback();
                    showMainMenu();
                    break;
                case 4:
                    keyboardView.stopPlayback();
                    showMainMenu();
                    break;
                // Back from options reopens the origin screen, as code 22 does in keyPressed.
                case 5:
                    currentScreen = previousScreen;
                    if (currentScreen == 1) {
                        showMainMenu();
                    } else if (currentScreen == 2) {
                        showBeatbox();
                    } else if (currentScreen == 3) {
                        showGuitarMenu();
                    } else if (currentScreen == 4) {
                        showPiano();
                    } else if (currentScreen == 9) {
                        showPlayback();
                    } else if (currentScreen == 8) {
                        showMotionArray();
                    } else if (currentScreen == 17) {
                        showTuner();
                    }
                    break;
                case 6:
                    if (app.firstLaunch) {
                        app.shutdown();
                    } else {
                        showOptions();
                    }
                    break;
                case 7:
                    showOptions();
                    break;
                // Back in the drums screen closes an open assignment view without saving and
                // returns early, skipping the flag reset and repaint below.
                case 8:
                    if (motionArrayView.isViewOpen()) {
                        motionArrayView.assignView(false);
                        if (twoSoftkeyLayout) {
                            setLabels(14, 2);
                        } else {
                            setLabels3(2, 14, 13);
                        }
                        motionArrayView.start();
                        return;
                    }
                    motionArrayView.pause();
                    showMainMenu();
                    break;
                // Back from the manager opens options over the module, with previousScreen set to
                // 2 or 3 so options shows that module's list; a pending reload runs first.
                case 9:
                    if (beatboxView.playback.showAll) {
                        if (pendingResume) {
                            beatboxView.playback.resetBeatIndex();
                            beatboxView.playback.loadBeats();
                            pendingResume = false;
                        }
                        beatboxView.playback.showAll = false;
                        previousScreen = 2;
                        showOptions();
                    } else {
                        if (pendingResume) {
                            guitarView.presetIndex = 0;
                            guitarView.loadGuitars();
                            pendingResume = false;
                        }
                        guitarView.filterEnabled = false;
                        previousScreen = 3;
                        showOptions();
                    }
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 16:
                    // Back on the download, confirm and remove screens returns to the list unless
                    // a download has finished, in which case the screen waits for its unpack.
                    if (!downloadComplete) {
                        showPlayback();
                    }
                    break;
                case 14:
                    showMainMenu();
                    break;
                case 17:
                    showMainMenu();
                    break;
                default:
                    break;
            }
        } else {
            // Any other key ends a repeat pause started in keyRepeated.
            switch (currentScreen) {
                case 2:
                    beatboxView.setPaused(false);
                    break;
                case 3:
                    guitarView.setAnimationSuspended(false);
                    break;
                case 4:
                    keyboardView.clearPending(false);
                    break;
                default:
                    break;
            }
        }
        buttonPressed[0] = false;
        buttonPressed[1] = false;
        buttonPressed[2] = false;
        buttonPressed[3] = false;
        repaint();
    }

    /**
     * Turns auto-repeat into further presses, mainly for navigation codes 10 to 13. On screens 2
     * and 3 the view is paused while a non-zero selection or focus is held, and keyReleased
     * unpauses it. Screens 4, 8 and 17 test raw key codes -1 to -7 or -1 to -4 instead of action
     * codes.
     */
    public final void keyRepeated(int i) {
        int j = KeyTable.findCode(i);
        switch (currentScreen) {
            case 2:
                if (beatboxView.getSelection() != 0) {
                    beatboxView.setPaused(true);
                    switch (j) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            keyPressed(i);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 3:
                if (guitarView.getFocusIndex() != 0) {
                    guitarView.setAnimationSuspended(true);
                    switch (j) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            keyPressed(i);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 4:
                if (keyboardView.cursor != 0) {
                    switch (i) {
                        case -7:
                        case -6:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            keyPressed(i);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 5:
            case 6:
            case 7:
                switch (j) {
                    case 12:
                        // Repeats on overlay lists stop a still-loading worker before each move;
                        // keyReleased wakes it.
                        if (!sampleReady) {
                            LocalStorage.requestStop();
                        }
                        keyPressed(i);
                        break;
                    case 10:
                    case 11:
                    case 13:
                        if (!sampleReady) {
                            LocalStorage.requestStop();
                        }
                        keyPressed(i);
                        break;
                    default:
                        break;
                }
                break;

            case 8:
                // While the assignment view is open, repeats follow action codes; otherwise they
                // follow raw codes.
                if (motionArrayView.isViewOpen()) {
                    switch (j) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            keyPressed(i);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (i) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        keyPressed(i);
                        break;
                    default:
                        break;
                }
                break;

            case 9:
                switch (j) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        keyPressed(i);
                        break;
                    default:
                        break;
                }
                break;

            case 17:
                switch (i) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        keyPressed(i);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        repaint();
    }

    /**
     * Sends a MIDI program change to program 115 (status 192) and a note-on for note 72 at
     * velocity 127 (status 144), both on channel 0.
     */
    private static void playStartupNote() {
        if (midiControl != null) {
            midiControl.shortMidiEvent(192, 115, 0);
            midiControl.shortMidiEvent(144, 72, 127);
        }
        System.gc();
    }

    public final void run() {
        // Repaints about every 15 ms while running. It returns as soon as animationThread is null,
        // which is what stopThread leaves behind.
        while (running && animationThread == Thread.currentThread()) {
            repaint();
            try {
                if (animationThread != null) {
                    if (animationThread.isAlive()) {
                        Thread.sleep(15L);
                    }
                } else {
                    return;
                }
            } catch (InterruptedException interruptedException) {
                // An interrupt only prints its trace, and the loop goes on to its next check.
                interruptedException.printStackTrace();
            }
        }
    }

    public final void startThread() {
        running = true;
        // Thread.start may only be called once per Thread object, so only a freshly created thread
        // is started. A second call while the thread runs (MusicMate.run after showNotify has
        // already reached switchScreen) leaves it running.
        if (animationThread == null) {
            animationThread = new Thread(this);
            // Priority 10 is Thread.MAX_PRIORITY.
            animationThread.setPriority(10);
            animationThread.start();
        }
    }

    /**
     * Signals the loop to end and drops the reference without waiting. The old thread leaves at
     * its next check, so a startThread right after this creates a second thread while the first
     * finishes its sleep.
     */
    private void stopThread() {
        running = false;
        animationThread = null;
        System.gc();
    }

    /**
     * Receives downloader events by name. A finish with flag set marks the beat in the list and
     * reopens it; without flag it marks the download complete, blanks the labels and waits on
     * screen 10 for unpack events. Updates copy progress, a stop returns to the list, and the
     * three error names open screen 13 with a localized message.
     */
    public final void onDownloadEvent(LocalStorage engine, Downloader downloader, String s, boolean flag, int i, String s1) {
        if (s.equals("DownloadFinished")) {
            if (flag) {
                beatboxView.playback.markBeat(true, i, s1);
                showPlayback();
                downloadProgress = 0.0D;
            } else {
                downloadProgress = 0.0D;
                downloadComplete = true;
                if (twoSoftkeyLayout) {
                    setLabels(0, 0);
                } else {
                    setLabels3(0, 0, 0);
                }
                repaint();
            }
        } else if (s.equals("DownloadUpdate")) {
            // Both branches read the same progress value.
            if (flag)
                downloadProgress = downloader.getProgress();
            else
                downloadProgress = downloader.getProgress();
        } else if (s.equals("DownloadStopped")) {
            showPlayback();
            downloadProgress = 0.0D;
        } else {
            // Cleared first so an unknown event name leaves the error screen closed and only
            // repaints.
            errorMessage = null;
            if (s.equals("ConnectionError"))
                errorMessage = LocalizedStrings.connectionFailedLabels[languageIndex];
            else if (s.equals("DownloadError"))
                errorMessage = LocalizedStrings.connectionLostLabels[languageIndex];
            else if (s.equals("FilesystemFull"))
                errorMessage = LocalizedStrings.downloadFullLabels[languageIndex];
            if (errorMessage != null) {
                downloadProgress = 0.0D;
                showError();
            }
        }
        System.gc();
        repaint();
    }

    /**
     * UnpackUpdate drives the bar, UnpackFinished enables the guitar named by s1, and
     * UnpackFinishedDelete clears the complete flag and shows the completion text on screen 13,
     * whose select returns to the list.
     */
    public final void onUnpackEvent(LocalStorage engine, Unpacker unpackTask, String s, int i, String s1) {
        if (s.equals("UnpackUpdate")) {
            downloadProgress = unpackTask.getProgress();
        } else if (s.equals("UnpackFinished")) {
            repaint();
            guitarView.setGuitarEnabled(true, s1);
        } else if (s.equals("UnpackFinishedDelete")) {
            downloadProgress = 0.0D;
            downloadComplete = false;
            errorMessage = LocalizedStrings.downloadCompletedLabels[languageIndex];
            showError();
        }
        System.gc();
        repaint();
    }

    /**
     * Public entry that reopens the manager list and repaints it.
     */
    public final void refresh() {
        showPlayback();
        repaint();
    }

    /**
     * Opens the platform MIDI device player, replacing any open one, and keeps its MIDIControl for
     * short events. Any failure prints its trace and closes the player, leaving midiControl null
     * when no player remains. A successful open sends a note-off on channel 0.
     */
    private void initMidi() {
        try {
            if (midiPlayer != null) {
                closeMidi();
            }
            midiPlayer = Manager.createPlayer("device://midi");
            midiPlayer.prefetch();
        } catch (Exception exception) {
            exception.printStackTrace();
            closeMidi();
        }
        // Cleared first so a control from an earlier player is never kept.
        midiControl = null;
        if (midiPlayer != null)
            midiControl = (MIDIControl) midiPlayer.getControl("javax.microedition.media.control.MIDIControl");
        if (midiControl != null)
            midiControl.shortMidiEvent(128, 0, 0);
    }

    /**
     * Closes and forgets the device player. If close throws, the reference is kept and the next
     * initMidi tries again; midiControl is left as it is.
     */
    private static void closeMidi() {
        if (midiPlayer != null) {
            try {
                midiPlayer.close();
                midiPlayer = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Draws the background, the screen for currentScreen, then the softkey bar, and samples heap
     * use. Overlays 5, 6 and 7 first draw the origin screen in previousScreen. Screens 9 to 16,
     * except 14, draw the manager list beneath their message.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.setFont(mainFont);
        switch (currentScreen) {
            case 1:
                drawMainMenu(graphics);
                // The empty second line lifts the wait text half a line above centre.
                if (showingHint) {
                    drawTextBlock(graphics, new String[]{LocalizedStrings.pleaseWaitLabels[languageIndex], ""});
                    drawProgressBar(graphics);
                }
                break;

            case 2:
                beatboxView.paint(graphics);
                break;

            case 3:
                guitarView.paintScreen(graphics);
                break;

            case 4:
                keyboardView.draw(graphics);
                break;

            case 5:
                switch (previousScreen) {
                    case 1:
                        drawMainMenu(graphics);
                        break;
                    case 2:
                        beatboxView.paint(graphics);
                        break;
                    case 3:
                        guitarView.paintScreen(graphics);
                        break;
                    case 4:
                        keyboardView.draw(graphics);
                        break;
                    case 8:
                        motionArrayView.paint2(graphics);
                        break;
                    case 17:
                        settingsView.draw(graphics);
                        break;
                    default:
                        break;
                }
                // Options screen
                if (previousScreen == 1) {
                    // Picks the list for the origin screen: the main menu list, the guitar list,
                    // the beatbox list or the standard list; each non-menu origin's view is drawn
                    // beneath it here as well.
                    activeList = mainMenuList;
                } else if (previousScreen == 8) {
                    activeList = standardList;
                    motionArrayView.paint2(graphics);
                } else if (previousScreen == 3) {
                    activeList = guitarList;
                    guitarView.paintScreen(graphics);
                } else if (previousScreen == 1) {
                    activeList = standardList;
                    drawMainMenu(graphics);
                } else if (previousScreen == 2) {
                    activeList = beatboxList;
                    beatboxView.paint(graphics);
                } else if (previousScreen == 4) {
                    activeList = standardList;
                    keyboardView.draw(graphics);
                } else if (previousScreen == 9) {
                    activeList = standardList;
                    drawManagerList(graphics, true);
                } else if (previousScreen == 17) {
                    activeList = standardList;
                    settingsView.draw(graphics);
                } else {
                    activeList = standardList;
                }
                // Measured on every frame, so highlightWide always matches the list shown.
                measureLabels(activeList);
                drawMenuFrame(graphics);
                drawOptionsHighlight(graphics);
                // A browsing or tempo beatbox hides entry 0 of its list and draws entry i on row i
                // - 1, matching the three-row actions in keyPressed.
                if (previousScreen == 2 && (beatboxView.isBrowsing() || beatboxView.isTempoMode())) {
                    for (int i = 1; i < activeList.size(); i++) {
                        if (i - 1 == selectedIndex) {
                            graphics.setColor(0xffffff);
                        } else {
                            graphics.setColor(0);
                        }
                        graphics.setFont(mainFont);
                        graphics.drawString((String) activeList.elementAt(i), screenWidth >> 1, 102 + 24 * (i - 1), 17);
                    }
                    break;
                }
                // Rows are 24 px apart from y 102, the selected one white and the rest black.
                for (int i = 0; i < activeList.size(); i++) {
                    if (i == selectedIndex) {
                        graphics.setColor(0xffffff);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.setFont(mainFont);
                    graphics.drawString((String) activeList.elementAt(i), screenWidth >> 1, 102 + i * 24, 17);
                }
                break;

            case 6:
                switch (previousScreen) {
                    case 1:
                        drawMainMenu(graphics);
                        break;
                    case 2:
                        beatboxView.paint(graphics);
                        break;
                    case 3:
                        guitarView.paintScreen(graphics);
                        break;
                    case 4:
                        keyboardView.draw(graphics);
                        break;
                    case 8:
                        motionArrayView.paint2(graphics);
                        break;
                    case 17:
                        settingsView.draw(graphics);
                        break;
                    default:
                        break;
                }
                drawMenuFrame(graphics);
                drawOptionsHighlight(graphics);
                graphics.setFont(mainFont);
                // Language rows start at y 120 for two entries and at y 86 for any other count.
                for (int j = 0; j < choices.size(); j++) {
                    if (j == selectedChoice) {
                        graphics.setColor(0xffffff);
                    } else {
                        graphics.setColor(0);
                    }
                    if (choices.size() == 2) {
                        graphics.drawString((String) choices.elementAt(j), screenWidth >> 1, 120 + j * 24, 17);
                    } else {
                        graphics.drawString((String) choices.elementAt(j), screenWidth >> 1, 86 + j * 24, 17);
                    }
                }
                break;

            case 7: {
                switch (previousScreen) {
                    case 1:
                        drawMainMenu(graphics);
                        break;
                    case 2:
                        beatboxView.paint(graphics);
                        break;
                    case 3:
                        guitarView.paintScreen(graphics);
                        break;
                    case 4:
                        keyboardView.draw(graphics);
                        break;
                    case 8:
                        motionArrayView.paint2(graphics);
                        break;
                    case 17:
                        settingsView.draw(graphics);
                        break;
                    default:
                        break;
                }
                // Help always uses the default frame width.
                highlightWide = false;
                drawMenuFrame(graphics);
                graphics.setColor(0);
                int k = 0;
                graphics.setFont(currentFont);
                int l = currentFont.getHeight();
                int visibleLines = 8;
                // Shows 8 lines from menuScroll, or all of them when there are fewer.
                if (menuSize < 8) {
                    visibleLines = menuSize;
                }
                for (int line = menuScroll; line < visibleLines + menuScroll; line++) {
                    graphics.drawString((String) textLines.elementAt(line), 47, 83 + l * k, 20);
                    k++;
                }
                // Same thumb formula as drawScrollBar over the drawn text height: with a 16 px
                // font, 16 lines and offset 4, the track is 128 px and the thumb 64 px from y 116.
                if (menuSize > visibleLines) {
                    int j1 = l * k;
                    graphics.setColor(0x404040);
                    graphics.drawRect(184, 83, 8, j1);
                    int k1 = j1 - 4;
                    double d1 = (double) visibleLines / menuSize;
                    double d2 = d1 * k1;
                    double d3 = ((double) k1 / menuSize) * menuScroll;
                    int i2 = (int) d3 + 83 + 2;
                    int j2 = (int) d2 + 2;
                    graphics.setColor(0x202020);
                    graphics.fillRect(186, i2, 5, j2);
                }
                break;
            }

            case 8:
                motionArrayView.paint2(graphics);
                break;

            case 9:
                drawManagerList(graphics, true);
                break;

            case 10:
                drawManagerList(graphics, true);
                // After a completed download the wait text replaces the downloading text while the
                // unpack runs.
                if (downloadComplete) {
                    wrappedText = LocalizedStrings.pleaseWaitLabels[languageIndex];
                } else {
                    wrappedText = LocalizedStrings.downloadingLabels[languageIndex];
                }
                wrappedLines = TextUtil.wrapText(wrappedText, screenWidth - 60 - 10, Layout.smallFont);
                drawTextBlock(graphics, wrappedLines);
                drawProgressBar(graphics);
                break;

            case 11:
                drawManagerList(graphics, true);
                drawTextBlock(graphics, messageLines);
                break;

            case 12:
                drawManagerList(graphics, true);
                drawTextBlock(graphics, messageLines);
                break;

            case 13:
                // Reads errorMessage, which each path into screen 13 sets first.
                drawManagerList(graphics, true);
                if (errorMessage.equals(LocalizedStrings.connectionFailedLabels[languageIndex]))
                    wrappedText = LocalizedStrings.connectionFailedLabels[languageIndex];
                else if (errorMessage.equals("DownloadError"))
                    wrappedText = LocalizedStrings.errorLabels[languageIndex];
                else if (errorMessage.equals(LocalizedStrings.downloadCompletedLabels[languageIndex]))
                    wrappedText = errorMessage;
                else
                    wrappedText = errorMessage;
                wrappedLines = TextUtil.wrapText(wrappedText, screenWidth - 60 - 10, Layout.smallFont);
                graphics.setColor(0xffffff);
                drawTextBlock(graphics, wrappedLines);
                break;

            case 14:
                drawMainMenu(graphics);
                wrappedLines = TextUtil.wrapText(errorMessage, screenWidth - 60 - 10, Layout.smallFont);
                graphics.setColor(0xffffff);
                drawTextBlock(graphics, wrappedLines);
                break;

            case 15:
                drawManagerList(graphics, true);
                wrappedText = LocalizedStrings.removingLabels[languageIndex];
                wrappedLines = TextUtil.wrapText(wrappedText, screenWidth - 60 - 10, Layout.smallFont);
                graphics.setColor(0);
                drawTextBlock(graphics, wrappedLines);
                break;

            case 16:
                drawManagerList(graphics, true);
                drawTextBlock(graphics, helpLines);
                break;

            case 17:
                settingsView.draw(graphics);
                break;

            default:
                break;
        }

        // Softkey labels
        graphics.setColor(0xffffff);
        graphics.setFont(mainFont);
        // Label indices come from setLabels or setLabels3, whichever the layout uses.
        if (twoSoftkeyLayout) {
            graphics.drawString((String) labelTexts.elementAt(leftLabelIndex), 2, screenHeight - 2, 36);
            graphics.drawString((String) labelTexts.elementAt(rightLabelIndex), screenWidth - 2, screenHeight - 2, 40);
        } else {
            graphics.setFont(Layout.mediumFont);
            graphics.drawString((String) labelTexts.elementAt(rightLabelIndex), screenWidth / 2, screenHeight - 2, 33);
            graphics.setFont(Layout.smallFont);
            graphics.drawString((String) labelTexts.elementAt(leftLabelIndex), 2, screenHeight - 2, 36);
            graphics.drawString((String) labelTexts.elementAt(centerLabelIndex), screenWidth - 2, screenHeight - 2, 40);
        }
        // Used heap is total minus free memory; peakMemory keeps the largest value seen.
        long l1 = Runtime.getRuntime().freeMemory();
        long l2 = Runtime.getRuntime().totalMemory();
        long l3 = l2 - l1;
        if (l3 > peakMemory) {
            peakMemory = l3;
        }

        // Every hundredth painted frame runs the collector and restarts the count.
        frameCounter++;
        if (frameCounter == 100) {
            System.gc();
            frameCounter = 0;
        }
    }
}
