/*
 * Runs the MIDlet's whole full-screen interface from one GameCanvas. An int view picks which
 * screen paints and which branch of the key handlers runs, while subView remembers the screen
 * under a pop-up so paint can draw it beneath the overlay and Back can return to it. Each screen
 * change goes through a show method, which calls leaveView to stop the render loop, deactivate the
 * four sub-screen objects and activate the one being entered, then stores the new view and
 * soft-key label indices. keyPressed, keyReleased and keyRepeated map keys through KeyMapper,
 * dispatch on view and end in repaint. Download and unpack callbacks feed a shared progress value
 * that the progress bar draws, and switch to the list or error views when they end.
 */
package com.sonyericsson.musicmate;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MainCanvas extends GameCanvas implements Runnable {
	// Instance
	private static MainCanvas instance;
	private MusicMate midlet;
	/**
	 * Strings object built in loadImages; load() runs again whenever a language is confirmed, and
	 * its wrap method splits the text for wrapTitle.
	 */
	public Strings menuScreen;
	public String bundleName;
	public String refresh;
	public String basePath;
	public String tempPath;
	/**
	 * Fraction drawn by drawProgressBar: downloads fill it up to 0.7 and unpacking fills the
	 * remaining 0.3, and each finish, stop or error puts it back to 0.0.
	 */
	public double progress;
	/**
	 * Holds localized message text, not a lookup key: onDownloadEvent and showAbout store a
	 * Strings entry here, drawError compares it against the same entries and drawErrorText wraps
	 * it directly.
	 */
	private String errorKey;
	/**
	 * Wrapped prompt drawn by views 11 and 12; showFileMenu and showBeatMenu rebuild it before
	 * switching views.
	 */
	private String[] textLines;
	/**
	 * Wrapped notice drawn by view 16, rebuilt by showAlbumMenu on each entry.
	 */
	private String[] errorLines;
	/**
	 * When false, confirming a module on the carousel requests a resource load and shows the
	 * loading pop-up instead of opening the module, and moving the carousel cancels that load. The
	 * confirm handler clears it when the selected module's image field is still null.
	 */
	public boolean listMode = false;
	/**
	 * True while the carousel shows the loading pop-up; it blocks carousel moves, and the back
	 * actions clear it and rebuild the carousel instead of quitting.
	 */
	public boolean exitPending = false;
	/**
	 * Largest heap use seen so far, sampled at the end of each paint as totalMemory minus
	 * freeMemory.
	 */
	public static long peakMemory = 0L;
	/**
	 * Render thread running run(); stopRender sets it to null, which makes a running loop exit and
	 * makes the next start build a fresh thread.
	 */
	Thread thread;
	/**
	 * Loop condition of run; start sets it and stopRender clears it.
	 */
	boolean running = false;
	// Sub-screens
	private ChordScreen chordScreen;
	/**
	 * Sub-screens are built at the end of the constructor; leaveView deactivates all of them and
	 * activates only the one the entered view uses.
	 */
	private SongScreen songScreen;
	private Metronome optionScreen;
	public GuitarModule playScreen;
	// View
	public int screenWidth;
	public int screenHeight;
	/**
	 * Set by measureLabels when the widest entry does not fit the default pop-up; drawPopup and
	 * drawHeader then use labelOffset and labelWidth instead of the fixed x of 38.
	 */
	private boolean long_s = false;
	private int labelOffset = 0;
	private int labelWidth = 0;
	/**
	 * Current screen number that paint and the key handlers switch on. Views 2, 3, 4 and 8 belong
	 * to optionScreen, playScreen, chordScreen and songScreen; 1 is the carousel, 5 to 7 are
	 * pop-ups over subView, 9 is the manager list and 10 to 16 are pop-ups over that list or the
	 * carousel.
	 */
	public int view;
	/**
	 * Screen under a pop-up: the key handlers copy view into it before opening the options pop-up,
	 * paint draws that screen beneath views 5 to 7, and Back from view 5 restores view from it.
	 */
	public int subView;
	/**
	 * Carousel module index 0 to 3, or -1 from construction; drawMenu shows module 1's thumbnail
	 * and title while it is negative, and stopMidi does nothing then.
	 */
	public int selection;
	/**
	 * Row of the options pop-up, 0 to 2, or 0 to 3 when the pop-up sits over subView 3 or 8; it
	 * indexes CURSOR_Y to place the highlight bar.
	 */
	private int cursor;
	/**
	 * Index into every localized array in Strings; copied from the MIDlet at start and replaced by
	 * listIndex when a language is confirmed.
	 */
	public int languageIndex;
	/**
	 * Highlighted row of the language list; moving past either end wraps to the other.
	 */
	public int listIndex;
	/**
	 * Which mainIcons image sits in each of the four carousel slots, left to right; rotateButtons
	 * keeps it one of the four rotations of 0, 1, 2, 3.
	 */
	private int[] buttonOrder = {0, 1, 2, 3};
	/**
	 * Direction of the latest rotation; it picks which slot offset formula drawMenu uses.
	 */
	private boolean carouselLeft = true;
	/**
	 * True while a carousel slide plays; drawMenu advances stepIndex by one per paint until
	 * lastStep, then clears it.
	 */
	private boolean animating;
	/**
	 * Set when a new rotation starts before the previous slide ended, so drawMenu takes its
	 * offsets from QUICK_SLIDE_STEPS; cleared when the slide ends.
	 */
	private boolean slideDone;
	/**
	 * Player for the carousel MIDI; startMidi replaces it and stopMidi closes it.
	 */
	Player player = null;
	/**
	 * List row icons, indexed by the type column of each manager row.
	 */
	public Image[] icons = new Image[2];
	/**
	 * Set once a download or delete starts from the manager; leaving the list then reloads the
	 * beat index or guitar list so the change shows.
	 */
	private boolean needsRefresh = false;
	public static final String[] menuCaptions = new String[12];
	/**
	 * Three overlay images; only shaders[0] is drawn here, full-screen to darken what lies under a
	 * pop-up and clipped to form the highlight bar.
	 */
	private Image[] shaders = new Image[3];
	private static final Font FONT_PLAIN = Layout.FONT_PLAIN;
	private static final Font FONT_BOLD = Layout.FONT_BOLD;
	/**
	 * One-frame press flags for arrow images: 0 and 1 are the beat-manager category arrows, 2 and
	 * 3 the text scroll arrows. A handler sets a flag, the next paint draws the focused image and
	 * clears it, and keyReleased clears 0 to 3.
	 */
	public boolean[] keyHeld = {false, false, false, false, false, false};
	// Images
	public Image backgroundImage;
	public Image overlayImage;
	public Image shadowImage;
	public Image cursorImage;
	public Image[] mainIcons = new Image[4];
	/**
	 * Row 0 holds the normal carousel thumbnails and row 1 the highlighted variants, both indexed
	 * by module number.
	 */
	private Image[][] thumbs = new Image[2][4];
	public Image optionsImage;
	public Image frameImage;
	public Image[] spriteImages;
	public Image[] extraImages;
	public Sprite leftSprite;
	public Sprite rightSprite;
	public Image optionBg;
	public Image optionBg2;
	public Image shader;
	public Image[] corners = new Image[4];
	public Image markImage;
	public Image selectionImage;
	public Image managerBg;
	public Image[][] guitarImages;
	public Image[] pianoImages;
	public Image[][] metronomeImages;
	public Image[][] chordImages;
	public Image[] songImages;
	public Image[] recordImages;
	public Image[] optionImages;
	public Image[] settingImages;
	public Image[][] fileImages;
	public Image[] playerImages;
	/**
	 * Arrow images drawn by drawSongPanel (indices 0 and 1) and drawPlaylist (2 and 3);
	 * buttonsFocused holds the pressed look of the same arrows.
	 */
	public Image[] buttonsNormal = new Image[4];
	public Image[] buttonsFocused = new Image[4];

	// Labels and strings
	public Vector labels; // bottom buttons
	/**
	 * Rows of the options pop-up: drawBackground shows labelsA over subView 1, labelsD over 8,
	 * labelsC over 3 and labelsB over 2, 4 and 9.
	 */
	public Vector labelsA;
	public Vector labelsB;
	public Vector labelsC;
	public Vector labelsD;
	/**
	 * Language names for the language list; only sizes 2 and 5 have highlight positions in LIST2_Y
	 * and LIST5_Y, and the pop-up geometry picks one of two layouts by whether the size is 2.
	 */
	public Vector menuItems;
	/**
	 * Lines of the view-7 text pop-up, filled by wrapTitle and shown eight at a time from
	 * scrollPos.
	 */
	public Vector wrappedItems;
	/**
	 * Module titles: indices 0 to 3 head the carousel by selection, 4 heads the beat manager and 5
	 * the guitar manager.
	 */
	public Vector titles;
	/**
	 * Indices into labels: labelIndexA is the left caption; labelIndexB is the right one in
	 * two-label mode and the centre one in three-label mode, where labelIndexC is the right one.
	 */
	private int labelIndexA;
	private int labelIndexB;
	private int labelIndexC;
	/**
	 * Built while fields initialize, before the constructor sets languageIndex, so element 0
	 * starts as the language-0 text; paint refreshes it before drawing the loading pop-up.
	 */
	String[] startupLines = { Strings.LOADING[languageIndex], "" };
	public String menuTitle;
	public String optionsTitle;
	public String metronomeTitle;
	public String chordsTitle;
	public String settingsTitle;
	public String recordTitle;
	public String songTitle;
	/**
	 * First wrapped line shown in view 7; key handling keeps it between 0 and scrollMax - 8 once
	 * there are more than eight lines.
	 */
	private int scrollPos;
	/**
	 * Number of wrapped lines in wrappedItems.
	 */
	private int scrollMax;
	// Layout
	private static final int[] SLIDE_STEPS = Layout.SLIDE_STEPS;
	private static final int[] QUICK_SLIDE_STEPS = Layout.QUICK_SLIDE_STEPS;
	private static final int[] THUMB_X = Layout.THUMB_X;
	/**
	 * Last index of SLIDE_STEPS; stepIndex equal to it means no slide is in progress.
	 * QUICK_SLIDE_STEPS is read with the same index, so it needs at least as many entries.
	 */
	private int lastStep = SLIDE_STEPS.length - 1;
	public int stepIndex = lastStep;
	public static final int[] OFFSETS = Layout.OFFSETS;
	public static final int[][] POSITIONS = Layout.POSITIONS;
	public static final int[][] BOUNDS = Layout.BOUNDS;
	public int[][] regions = Layout.REGIONS;
	public static final int[][] AREAS = Layout.AREAS;
	public static final int[][] RECTS = Layout.RECTS;
	public static final int[] X_COORDS = Layout.X_COORDS;
	public static final int[] Y_COORDS = Layout.Y_COORDS;
	private static final int[] CURSOR_Y = Layout.CURSOR_Y;
	private static final int[] LIST2_Y = Layout.LIST2_Y;
	private static final int[] LIST5_Y = Layout.LIST5_Y;
	/**
	 * Y coordinate of the highlight bar drawn by drawHeader; it comes from CURSOR_Y for the
	 * options pop-up and from LIST2_Y or LIST5_Y for the language list.
	 */
	private int fontIndex = CURSOR_Y[0];
	private String[] wrappedLines;
	private String statusText;
	private InputStream midiStream;
	/**
	 * Scratch fields reused by drawSongPanel on each paint to walk the list rows; each row is a
	 * Vector whose element 0 is the name.
	 */
	private Vector listRows;
	private Vector currentRow;
	private String currentName;
	private Vector currentList;
	/**
	 * Exit flag of the retry loop in checkAudio.
	 */
	private boolean muteChecked;
	/**
	 * Copied from the MIDlet: true draws two soft-key captions set by setLabels, false three set
	 * by setLabelsThree.
	 */
	public boolean semcParadigm = true;

	/**
	 * Builds everything while stepping the MIDlet's splash. super(false) leaves key events
	 * delivered to keyPressed and the other key handlers. loadPaths has to run before loadAudio,
	 * whose paths start with basePath, and the language-list branch reads menuItems, so menuScreen
	 * must exist by then.
	 */
	public MainCanvas(MusicMate midlet, Image startupImage) {
		super(false);
		this.midlet = midlet;
		backgroundImage = startupImage;
		instance = this;
		semcParadigm = midlet.semcParadigm;

		// With RMS-backed storage the loader singleton is created and its storage opened before
		// any file is read through it.
		if (MusicMate.getInstance().rmsStorage) {
			ResourceLoader.getInstance();
			ResourceLoader.initStorage();
		}
		loadPaths();
		loadAudio();
		midlet.advanceSplash();
		// No carousel module is selected yet, so drawMenu falls back to module 1 and stopMidi
		// stays a no-op.
		selection = -1;
		cursor = 0;
		loadImages();
		createScreens();
		midlet.advanceSplash();
		languageIndex = midlet.languageIndex;
		listIndex = languageIndex;

		// While midlet.loading is set the language list (view 6) opens over the carousel (subView
		// 1), with the bar placed for the list size.
		if (midlet.loading) { // If no language has been selected.
			view = 6;
			subView = 1;
			updateFontIndex(true, menuItems.size());
		} else {
			// Otherwise the carousel opens with its soft keys, and the bar is placed from cursor
			// 0.
			view = 1;
			menuScreen.load();
			if (semcParadigm)
				setLabels(1, 2);
			else
				setLabelsThree(2, 1, 7);
			updateFontIndex(false, 0);
		}

		// set full screen mode
		setFullScreenMode(true);
		// Dimensions are read only after full-screen mode is set, so the layout math uses the
		// full-screen size.
		screenWidth = getWidth();
		screenHeight = getHeight();

		// Creates sub-screens
		while (!midlet.splashDone) {
			// Keeps stepping the splash until the MIDlet reports it finished; the sub-screens
			// below are built only after that.
			midlet.advanceSplash();
		}
		// Each sub-screen receives this canvas; playScreen also gets the Strings object.
		chordScreen = new ChordScreen(this);
		midlet.advanceSplash();
		optionScreen = new Metronome(this);
		midlet.advanceSplash();
		songScreen = new SongScreen(this);
		midlet.advanceSplash();
		playScreen = new GuitarModule(this, menuScreen);
		midlet.advanceSplash();

		// Reset progress
		progress = 0.0;

		Log.debug("GUI() DONE");
	}

	public static final MainCanvas getInstance() {
		return instance;
	}

	private void loadAudio() {
		// Asks the ResourceLoader to preload the three guitar audio files; basePath must already
		// be set by loadPaths.
		String dir = basePath + "module_guitar/audio/";
		ResourceLoader res = ResourceLoader.getInstance();
		res.preload(dir + "0.bin");
		res.preload(dir + "1.bin");
		res.preload(dir + "2.bin");
	}

	private void loadPaths() {
		// Copies the storage and server locations from the MIDlet; the two local index file names
		// go into bundleName and refresh.
		basePath = midlet.storagePath;
		bundleName = midlet.localBeatIndexFile;
		refresh = midlet.localGuitarIndexFile;
		tempPath = midlet.serverPath;
	}

	/**
	 * Runs when the canvas becomes visible again: stepIndex jumps to the end so the carousel does
	 * not resume mid-slide, then the current view's show method runs again to reactivate its
	 * sub-screen, restart the render loop where that view uses it and reset the soft-key labels.
	 */
	public final void showNotify() {
		Log.debug("Gui.showNotify() view: " + view);

		stepIndex = lastStep;
		if (view == 1) showMain();
		if (view == 2) {
			// Before view 2 is rebuilt, checkAudio test-starts a muted MIDI player.
			checkAudio();
			showOptions();
		}
		if (view == 3) showMetronome();
		if (view == 4) showChords();
		if (view == 8) showSettingsMenu();
		if (view == 6) showFileList();
		if (view == 7) showPlayer();
		if (view == 9) showTrackList();
		if (view == 13) showSettings();
		if (view == 14) showAbout();
		if (view == 10) showFolder();
		if (view == 11) showFileMenu();
		if (view == 12) showBeatMenu();
		if (view == 16) showAlbumMenu();
		if (view == 5) showRecord2();
		if (view == 15) showRecord();
	}

	/**
	 * Runs when the canvas is hidden: audio is stopped for the current view or for the screen
	 * under a pop-up, since a pop-up leaves subView pointing at it, and the render loop is stopped
	 * last.
	 */
	public final void hideNotify() {
		Log.debug("Gui.hideNotify()");

		if (view == 1 || subView == 1) stopMidi();
		if (view == 2 || subView == 2) optionScreen.shutdown();
		if (view == 3 || subView == 3) playScreen.pausePlayback();
		if (view == 4 || subView == 4) chordScreen.shutdown();
		if (view == 8 || subView == 8) songScreen.shutdown();
		// The manager list belongs to songScreen or playScreen, chosen by songScreen's managing
		// flag.
		if (view == 9) {
			if (songScreen.managing) {
				songScreen.shutdown();
			} else {
				playScreen.pausePlayback();
			}
		}
		stopRender();
	}

	// Rotates the main menu carousel one step
	private void rotateButtons(boolean dir) {
		// Records the direction and restarts the slide at step 0 so drawMenu animates it. Moving
		// left shifts each slot one place right and wraps the last into the first, e.g. {0,1,2,3}
		// becomes {3,0,1,2}; moving right goes the other way, {0,1,2,3} becoming {1,2,3,0}. The
		// new order is found from buttonOrder[0] alone, which works because the array always holds
		// one of the four rotations.
		carouselLeft = dir;
		animating = true;
		stepIndex = 0;
		if (carouselLeft) {
			if (buttonOrder[0] == 0) {
				buttonOrder[0] = 3;
				buttonOrder[1] = 0;
				buttonOrder[2] = 1;
				buttonOrder[3] = 2;
			} else if (buttonOrder[0] == 3) {
				buttonOrder[0] = 2;
				buttonOrder[1] = 3;
				buttonOrder[2] = 0;
				buttonOrder[3] = 1;
			} else if (buttonOrder[0] == 2) {
				buttonOrder[0] = 1;
				buttonOrder[1] = 2;
				buttonOrder[2] = 3;
				buttonOrder[3] = 0;
			} else if (buttonOrder[0] == 1) {
				buttonOrder[0] = 0;
				buttonOrder[1] = 1;
				buttonOrder[2] = 2;
				buttonOrder[3] = 3;
			}
		} else {
			if (buttonOrder[0] == 0) {
				buttonOrder[0] = 1;
				buttonOrder[1] = 2;
				buttonOrder[2] = 3;
				buttonOrder[3] = 0;
			} else if (buttonOrder[0] == 2) {
				buttonOrder[0] = 3;
				buttonOrder[1] = 0;
				buttonOrder[2] = 1;
				buttonOrder[3] = 2;
			} else if (buttonOrder[0] == 1) {
				buttonOrder[0] = 2;
				buttonOrder[1] = 3;
				buttonOrder[2] = 0;
				buttonOrder[3] = 1;
			} else if (buttonOrder[0] == 3) {
				buttonOrder[0] = 0;
				buttonOrder[1] = 1;
				buttonOrder[2] = 2;
				buttonOrder[3] = 3;
			}
		}
	}

	// Deactivates all sub-screens, then activates the one for the given view
	private void leaveView(int oldView) {
		// The render loop is stopped first and each existing sub-screen deactivated; the null
		// checks allow a call before the constructor has built them. Callers pass the view they
		// are entering: 1 and 9 restart the render loop, 2, 3, 4 and 8 activate their sub-screen
		// and leave the loop stopped, and other views get neither, so they are redrawn only by
		// repaint calls from key or download events.
		stopRender();
		if (songScreen != null)
			songScreen.deactivate();
		if (playScreen != null)
			playScreen.deactivate();
		if (optionScreen != null)
			optionScreen.deactivate();
		if (chordScreen != null)
			chordScreen.deactivate();
		switch (oldView) {
		case 1:
		case 9:
			start();
			break;
		case 2:
			optionScreen.activate();
			return;
		case 3:
			playScreen.activate();
			return;
		case 4:
			chordScreen.activate();
			return;
		case 8:
			songScreen.activate();
			return;
		default:
			break;
		}
	}

	private void createScreens() {
		// Loads the pop-up and carousel artwork, stepping the splash between loads. Everything
		// sits in one try, so a failed load skips each later image and leaves those fields null;
		// the error is only printed.
		try {
			optionBg = Image.createImage("/images/optionbg.png");
			managerBg = Image.createImage("/images/managerbg.png");
			optionBg2 = Image.createImage("/images/optionbg2.png");
			shader = Image.createImage("/images/shader.png");
			corners[0] = Image.createImage("/images/corner0.png");
			corners[1] = Image.createImage("/images/corner1.png");
			corners[2] = Image.createImage("/images/corner2.png");
			corners[3] = Image.createImage("/images/corner3.png");
			markImage = Image.createImage("/images/mark.png");
			selectionImage = Image.createImage("/images/manager/selection.png");
			shaders[0] = Image.createImage("/images/shader0.png");
			midlet.advanceSplash();

			shaders[1] = Image.createImage("/images/shader1.png");
			midlet.advanceSplash();

			shaders[2] = Image.createImage("/images/shader2.png");
			midlet.advanceSplash();

			mainIcons[1] = Image.createImage("/images/mainMenu/mm_guitar.png");
			midlet.advanceSplash();

			mainIcons[2] = Image.createImage("/images/mainMenu/mm_metronome.png");
			midlet.advanceSplash();

			mainIcons[0] = Image.createImage("/images/mainMenu/mm_pitch.png");
			midlet.advanceSplash();

			mainIcons[3] = Image.createImage("/images/mainMenu/mm_beatbox.png");
			midlet.advanceSplash();

			midlet.advanceSplash();

			thumbs[0][2] = Image.createImage("/images/mainMenu/mm_thumb_metronome.png");
			midlet.advanceSplash();

			thumbs[0][1] = Image.createImage("/images/mainMenu/mm_thumb_guitar.png");
			midlet.advanceSplash();

			thumbs[0][0] = Image.createImage("/images/mainMenu/mm_thumb_pitch.png");
			midlet.advanceSplash();

			thumbs[0][3] = Image.createImage("/images/mainMenu/mm_thumb_beatbox.png");
			midlet.advanceSplash();

			midlet.advanceSplash();

			thumbs[1][2] = Image.createImage("/images/mainMenu/mm_thumb_metronomeS.png");
			midlet.advanceSplash();

			thumbs[1][1] = Image.createImage("/images/mainMenu/mm_thumb_guitarS.png");
			midlet.advanceSplash();

			thumbs[1][0] = Image.createImage("/images/mainMenu/mm_thumb_pitchS.png");
			midlet.advanceSplash();

			thumbs[1][3] = Image.createImage("/images/mainMenu/mm_thumb_beatboxS.png");
			midlet.advanceSplash();

			midlet.advanceSplash();

			midlet.advanceSplash();

			midlet.advanceSplash();

			midlet.advanceSplash();

			midlet.advanceSplash();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	private void loadImages() {
		menuScreen = new Strings(midlet, this);
	}

	// View of all beats or guitars in the manager
	private void showTrackList() {
		// View 9 is in leaveView's group that restarts the render loop.
		leaveView(9);
		view = 9;

		// Set bottom labels
		if (subView == 8 || songScreen.managing) {
			songScreen.managing = true;
			String key = songScreen.getSelectedFile();
			if (key.equals("1.mid") || key.equals("2.mid")) {
				if (semcParadigm) setLabels(0, 2);
				else setLabelsThree(2, 0, 13);
			} else if (songScreen.isDownloaded()) {
				if (semcParadigm) setLabels(9, 2);
				else setLabelsThree(2, 9, 13);
			} else {
				if (semcParadigm) setLabels(8, 2);
				else setLabelsThree(2, 8, 13);
			}
		} else if (subView == 3 || playScreen.managing) {
			playScreen.managing = true;
			int index = playScreen.getSelectedIndex();
			if (index == 0) {
				if (semcParadigm) setLabels(0, 2);
				else setLabelsThree(2, 0, 13);
			} else {
				if (playScreen.isDownloaded()) {
					if (semcParadigm) setLabels(9, 2);
					else setLabelsThree(2, 9, 13);
				} else {
					if (semcParadigm) setLabels(8, 2);
					else setLabelsThree(2, 8, 13);
				}
			}
		}

		System.gc();
	}

	private void showSettings() {
		// View 13 paints the manager list with an error pop-up built from errorKey;
		// onDownloadEvent sets errorKey just before calling this.
		leaveView(13);
		view = 13;
		if (semcParadigm)
			setLabels(12, 0);
		else
			setLabelsThree(0, 12, 0);
		System.gc();
	}

	private void showAbout() {
		// errorKey is set before the view changes so drawErrorText has text on the first paint of
		// view 14.
		errorKey = Strings.DOWNLOAD_ERROR[languageIndex];
		leaveView(14);
		view = 14;
		if (semcParadigm)
			setLabels(0, 6);
		else
			setLabelsThree(0, 0, 6);
		System.gc();
	}

	// Main menu
	private void showMain() {
		// Returning to the carousel puts the pop-up cursor back at row 0; leaveView(1) restarts
		// the render loop that drives the slide animation.
		cursor = 0;
		leaveView(1);
		view = 1;
		if (semcParadigm)
			setLabels(1, 2);
		else
			setLabelsThree(2, 1, 7);
		System.gc();
	}

	private void showPlayer() {
		// wrapTitle must run before view 7 shows, since drawPlaylist reads the wrappedItems and
		// scrollMax filled there.
		wrapTitle();
		leaveView(7);
		view = 7;
		if (semcParadigm)
			setLabels(0, 6);
		else
			setLabelsThree(0, 0, 6);
		System.gc();
	}

	private void showRecord() {
		// View 15 paints the manager list with a waiting pop-up; the guitar branch of the delete
		// prompt switches here before it calls playScreen.deleteSelected.
		leaveView(15);
		view = 15;
		if (semcParadigm)
			setLabels(0, 0);
		else
			setLabelsThree(0, 0, 13);
		System.gc();
	}

	// Language list
	private void showFileList() {
		// The highlight position and pop-up width are recomputed from the current list on each
		// entry.
		updateFontIndex(true, menuItems.size());
		measureLabels(menuItems);
		leaveView(6);
		view = 6;
		if (semcParadigm) {
			setLabels(1, 6);
		} else
			setLabelsThree(0, 1, 6);
		System.gc();
	}

	private void showOptions() {
		// optionScreen.prepare runs before any state changes; view is set before leaveView here,
		// which makes no difference because leaveView does not read view.
		optionScreen.prepare();
		view = 2;
		if (semcParadigm) {
			setLabels(3, 2);
		} else
			setLabelsThree(2, 3, 13);
		cursor = 0;
		leaveView(2);
		System.gc();
	}

	private void showMetronome() {
		// Entering the guitar module ends manager mode. A guitar is reset and prepared only when
		// getGuitarIndex reports one (above -1), and the left label 5 appears only then.
		playScreen.managing = false;
		cursor = 0;
		if (playScreen.getGuitarIndex() > -1) {
			playScreen.reset();
			playScreen.prepare();
		}
		view = 3;
		leaveView(3);

		if (playScreen.getGuitarIndex() > -1) {
			if (semcParadigm) setLabels(5, 2);
			else setLabelsThree(2, 5, 13);
		} else {
			if (semcParadigm) setLabels(0, 2);
			else setLabelsThree(2, 0, 13);
		}
		System.gc();
	}

	private void showChords() {
		// Reads the chord table bytes from storage; if reading throws, b stays null and setChords
		// receives null.
		String path = basePath + "module_piano/data/1/chords.txt";
		cursor = 0;
		byte[] b = null;
		ResourceLoader res = ResourceLoader.getInstance();
		try {
			b = res.readBytes(path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		chordScreen.setChords(b);
		leaveView(4);
		this.view = 4;
		if (semcParadigm) {
			setLabels(5, 2);
		} else
			setLabelsThree(2, 5, 13);

		System.gc();
	}

	private void showSettingsMenu() {
		// songScreen.prepare runs first; the left label is 3 in two-label mode but 5 in
		// three-label mode, and 0 while beats are managed.
		songScreen.prepare();

		cursor = 0;
		leaveView(8);
		view = 8;

		if (!songScreen.managing) {
			if (semcParadigm) setLabels(3, 2);
			else setLabelsThree(2, 5, 13);
		} else {
			if (semcParadigm) setLabels(0, 2);
			else setLabelsThree(2, 0, 13);
		}

		System.gc();
	}

	// Options pop-up over the current sub-view
	private void showRecord2() {
		// A slide still running is cut to its last step so the carousel under the pop-up stands
		// still.
		if (animating) {
			animating = false;
			stepIndex = lastStep;
		}
		leaveView(5);
		view = 5;
		// The bar goes to the row held in cursor, which the show methods reset to 0 when a screen
		// is entered.
		updateFontIndex(false, 0);

		if (semcParadigm) setLabels(1, 6);
		else setLabelsThree(0, 1, 6);

		System.gc();
	}

	private void showFolder() {
		// View 10 paints the manager list with a downloading message and the progress bar.
		leaveView(10);
		view = 10;

		if (semcParadigm) setLabels(0, 6);
		else setLabelsThree(0, 0, 6);

		System.gc();
	}

	private void showFileMenu() {
		textLines = null;
		// The prompt is wrapped to 180 pixels; for a guitar a blank line and the size text are
		// appended, so three wrapped lines become five entries.
		String[] lines = StringUtil.wrap(Strings.DOWNLOAD_PROMPT[languageIndex], 180, Layout.FONT_TEXT);
		if (playScreen.managing) {
			textLines = new String[lines.length + 2];
			for (int i = 0; i < lines.length; i++) {
				textLines[i] = lines[i];
			}
			textLines[lines.length] = "";
			textLines[lines.length + 1] = playScreen.sizeText;
		} else {
			textLines = lines;
		}
		leaveView(11);
		view = 11;
		if (semcParadigm)
			setLabels(10, 11);
		else
			setLabelsThree(0, 10, 11);
		System.gc();
	}

	private void showBeatMenu() {
		textLines = null;
		// Same 180-pixel wrap as the download prompt, with no size line.
		textLines = StringUtil.wrap(Strings.DELETE_PROMPT[languageIndex], 180, Layout.FONT_TEXT);
		leaveView(12);
		view = 12;
		if (semcParadigm)
			setLabels(10, 11);
		else
			setLabelsThree(0, 10, 11);
		System.gc();
	}

	private void showAlbumMenu() {
		// Built-in beats and the built-in guitar get a notice instead of a delete prompt; its text
		// depends on which list is managed.
		errorLines = null;
		String[] notice;
		if (songScreen.managing) {
			notice = Strings.BEAT_NOTICE;
		} else {
			notice = Strings.GUITAR_NOTICE;
		}
		errorLines = StringUtil.wrap(notice[languageIndex], 180, Layout.FONT_TEXT);
		// leaveView receives 12 while view becomes 16; both fall to leaveView's default branch, so
		// no sub-screen is activated and the render loop stays stopped.
		leaveView(12);
		view = 16;
		if (semcParadigm)
			setLabels(12, 0);
		else
			setLabelsThree(0, 12, 0);
		System.gc();
	}

	/**
	 * Paints the carousel and advances its slide by one step per call. When the last step is
	 * reached the slide ends, slideDone is cleared and a load that ResourceLoader reports as
	 * pending is run.
	 */
	private void drawMenu(Graphics gfx) {
		if (animating) {
			if (stepIndex < lastStep) {
				stepIndex++;
			} else if (animating) {
				animating = false;
				slideDone = false;
				if (ResourceLoader.isLoadPending()) {
					ResourceLoader.runPendingLoad();
				}
			}
		}
		// Draws buttons
		if (!slideDone) {
			// Slots sit 220 pixels apart at y 38, shifted by a 30-pixel margin. Moving left they
			// start at -440, -220, 0 and 220 and move right by the step offset; moving right they
			// start at 0, 220, 440 and 660 and move left. With offset s, slot 2 lands at x = s +
			// 30 moving left and 440 - s + 30 moving right.
			if (carouselLeft) {
				gfx.drawImage(mainIcons[buttonOrder[0]],
						-440 + SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[1]],
						-220 + SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[2]],
						SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[3]],
						220 + SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
			} else {
				gfx.drawImage(mainIcons[buttonOrder[0]],
						-SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[1]],
						220 - SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[2]],
						440 - SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[3]],
						660 - SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			if (carouselLeft) {
				gfx.drawImage(mainIcons[buttonOrder[0]],
						-440 + QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[1]],
						-220 + QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[2]],
						QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[3]],
						220 + QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
			} else {
				gfx.drawImage(mainIcons[buttonOrder[0]],
						-QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[1]],
						220 - QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[2]],
						440 - QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
				gfx.drawImage(mainIcons[buttonOrder[3]],
						660 - QUICK_SLIDE_STEPS[stepIndex] + 30, 38, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Thumbnails
		for (int i = 0; i < THUMB_X.length; i++) {
			// All thumbnails are drawn at y 240 first, then the highlighted one over its normal
			// one. The thumbs rows hold four entries, so THUMB_X must not have more.
			gfx.drawImage(thumbs[0][i], THUMB_X[i], 240, Graphics.HCENTER | Graphics.TOP);
		}
		// Selected thumbnail
		if (selection < 0) gfx.drawImage(thumbs[1][1], THUMB_X[1], 240, Graphics.HCENTER | Graphics.TOP);
		else gfx.drawImage(thumbs[1][selection], THUMB_X[selection], 240, Graphics.HCENTER | Graphics.TOP);

		// Title of the selected module
		gfx.setFont(Layout.FONT_BOLD);
		// The title is centred at y 5, taken from titles by selection, or index 1 while nothing is
		// selected.
		gfx.setColor(0xFFFFFF);
		if (selection < 0) gfx.drawString((String) titles.elementAt(1), screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
		else gfx.drawString((String) titles.elementAt(selection), screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
	}

	// Widens the pop-up when the longest entry does not fit
	private void measureLabels(Vector j) {
		// Worked example with screenWidth 240: right is 164, so a widest entry of 150 pixels (150
		// >= 148) sets long_s, labelWidth 166 and labelOffset (240 - 166) / 2 = 37. long_s is
		// reset first so a narrow list returns to the fixed layout.
		int width = StringUtil.maxWidth(FONT_PLAIN, j);
		int right = screenWidth - 64 - 12;

		long_s = false;
		if (width >= right - 16) {
			long_s = true;
			labelWidth = width + 16;
			labelOffset = (screenWidth - labelWidth) / 2;
		}
	}

	private void drawBackground(Graphics g) {
		// Paints the options pop-up of view 5: it picks the row list for subView, paints the
		// manager list or a sub-screen for some subViews, then draws the frame, the highlight bar
		// and the rows.
		if (subView == 1) {
			currentList = labelsA;
		} else if (subView == 8) {
			currentList = labelsD;
			songScreen.paint(g);
		} else if (subView == 3) {
			currentList = labelsC;
			playScreen.paint(g);
		} else if (subView == 1) {
			currentList = labelsB;
			drawMenu(g);
		} else if (subView == 2) {
			currentList = labelsB;
			optionScreen.paint(g);
		} else if (subView == 4) {
			currentList = labelsB;
			chordScreen.paint(g);
		} else if (subView == 9) {
			currentList = labelsB;
			drawSongPanel(g, true);
		}

		// The pop-up width follows the widest row of the chosen list.
		measureLabels(currentList);
		drawPopup(g);
		drawHeader(g);
		// Draws labels
		g.setFont(FONT_PLAIN);
		// Rows are centred and 24 pixels apart from y 102; the cursor row is white and the rest
		// black.
		for (int i = 0; i < currentList.size(); i++) {
			g.setColor(i == cursor ? 0xFFFFFF : 0x000000);
			g.drawString((String) currentList.elementAt(i), screenWidth >> 1, 102 + 24 * i, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// Highlight bar behind the selected entry
	private void drawHeader(Graphics gfx) {
		// The 25-pixel band is centred on the text row: with a font 15 pixels high, centeredY is 5
		// and the band spans fontIndex - 5 to fontIndex + 20. shaders[0] is drawn through that
		// clip so only the band shows, and the clip is then reset to the whole screen.
		int x = 38;
		if (long_s) {
			x = labelOffset;
		}
		int centeredY = (25 - Layout.FONT_PLAIN.getHeight()) / 2;
		gfx.setClip(x, fontIndex - centeredY, screenWidth - 2 * x, 25);
		gfx.drawImage(shaders[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		gfx.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Darkens the screen and frames the pop-up for views 5, 6 and 7.
	 */
	private void drawPopup(Graphics gfx) {
		// Draws overlay
		gfx.setClip(0, 0, screenWidth, screenHeight);
		// Over the manager list (subView 9) the list is painted again first, without its scroll
		// bar inside view 7.
		if (subView == 9 && view == 7) {
			drawSongPanel(gfx, false);
		} else if (subView == 9) {
			drawSongPanel(gfx, true);
		}
		// shaders[0] covers the whole screen to darken what lies under the pop-up.
		gfx.drawImage(shaders[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		int y = 0;
		int width = screenWidth - 64;
		int height = 0;
		// Geometry per view: view 5 is 97 pixels tall from y 90, or 120 over subViews 3 and 8,
		// which have a fourth row; view 6 takes Layout positions by list size; view 7 is 183 tall
		// from y 68. Any other view keeps y and height at 0.
		if (view == 5) {
			y = 90;
			height = 97;
			if (subView == 8 || subView == 3) {
				height = 120;
			}
		} else if (view == 6) {
			if (menuItems.size() == 2) {
				y = Layout.POPUP_Y[0];
				height = Layout.POPUP_HEIGHT[0];
			} else {
				y = Layout.POPUP_Y[1];
				height = Layout.POPUP_HEIGHT[1];
			}
		} else if (view == 7) {
			y = 68;
			width = screenWidth - 64;
			height = 183;
		}
		// The frame is inset by 6 pixels on each side: with screenWidth 240, boxWidth is 240 - 64
		// - 12 = 164 at x 38, and long_s swaps in the measured width and offset.
		int x = 38;
		int boxWidth = width - 12;
		int boxHeight = height - 12;
		if (long_s) {
			boxWidth = labelWidth;
			x = labelOffset;
		}
		drawFrame(gfx, x, y + 6, boxWidth, boxHeight);
	}

	private void drawFrame(Graphics gfx, int x, int y, int width, int height) {
		// Draws the four corner images at the box corners, then fills the strip between the left
		// and right corners and the two side edges between the top and bottom corners, each by
		// drawing the shader image through a clip. Every strip uses corners[0]'s size, so all
		// corners need the same size. The clip ends reset to the full screen.
		gfx.setClip(x, y, width, height);
		gfx.drawImage(corners[1], x, y, Graphics.LEFT | Graphics.TOP);
		gfx.drawImage(corners[2], x + width, y, Graphics.RIGHT | Graphics.TOP);
		gfx.drawImage(corners[0], x, y + height, Graphics.LEFT | Graphics.BOTTOM);
		gfx.drawImage(corners[3], x + width, y + height, Graphics.RIGHT
				| Graphics.BOTTOM);
		gfx.setClip(x + corners[0].getWidth(), y, width - 2 * corners[0].getWidth(), height);
		gfx.drawImage(shader, 0, 0, Graphics.LEFT | Graphics.TOP);
		gfx.setClip(x, y + corners[0].getHeight(), corners[0].getWidth(), height - 2 * corners[0].getHeight());
		gfx.drawImage(shader, 0, 0, Graphics.LEFT | Graphics.TOP);
		gfx.setClip(x + width - corners[0].getWidth(), y + corners[0].getHeight(),
				corners[0].getWidth(), height - 2 * corners[0].getHeight());
		gfx.drawImage(shader, 0, 0, Graphics.LEFT | Graphics.TOP);
		gfx.setClip(0, 0, screenWidth, screenHeight);
	}

	// Language list
	private void drawList(Graphics gfx) {
		// Rows are 24 pixels apart, starting at y 120 for two entries or y 86 otherwise; the
		// listIndex row is white.
		drawPopup(gfx);
		drawHeader(gfx);
		gfx.setFont(FONT_PLAIN);
		for (int i = 0; i < menuItems.size(); i++) {
			gfx.setColor(i == listIndex ? 0xFFFFFF : 0x000000);
			if (menuItems.size() == 2) {
				gfx.drawString((String) menuItems.elementAt(i), screenWidth >> 1, 120
						+ i * 24, Graphics.HCENTER | Graphics.TOP);
			} else {
				gfx.drawString((String) menuItems.elementAt(i), screenWidth >> 1, 86
						+ i * 24, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	private void drawPlaylist(Graphics gfx) {
		// long_s is cleared so the view-7 frame always uses the fixed width.
		long_s = false;
		drawPopup(gfx);
		// Draw strings
		gfx.setColor(0x000000);
		int maxItems = 8;
		int k = 0;
		gfx.setFont(FONT_PLAIN);
		if (scrollMax < 8)
			maxItems = scrollMax;
		for (int i = scrollPos; i < maxItems + scrollPos; i++) {
			gfx.drawString((String) wrappedItems.elementAt(i), 47, 83 + 19 * k,
					Graphics.LEFT | Graphics.TOP);
			k++;
		}

		// The up arrow appears only when lines are hidden above; its focused image is drawn for
		// one frame after a key set keyHeld[3].
		if (scrollPos > 0) {
			if (keyHeld[3]) {
				gfx.drawImage(buttonsFocused[3], 176, 79, Graphics.LEFT
						| Graphics.TOP);
				keyHeld[3] = false;
			} else {
				gfx.drawImage(buttonsNormal[3], 176, 79, Graphics.LEFT
						| Graphics.TOP);
			}
		}
		// The down arrow appears only while lines remain below, with keyHeld[2] giving the focused
		// image for one frame.
		if (scrollPos < scrollMax - 8) {
			if (keyHeld[2]) {
				gfx.drawImage(buttonsFocused[2], 176, 222, Graphics.LEFT
						| Graphics.TOP);
				keyHeld[2] = false;
				return;
			}
			gfx.drawImage(buttonsNormal[2], 176, 222, Graphics.LEFT
					| Graphics.TOP);
		}
	}

	private void drawError(Graphics gfx) {
		// errorKey holds localized text, so it is compared with the same language's strings: the
		// connection and full-filesystem texts are shown as they are, the literal DownloadError
		// maps to the failed-download text, and anything else becomes the general download error.
		if (errorKey.equals(Strings.CONNECTION_ERROR[languageIndex]))
			statusText = Strings.CONNECTION_ERROR[languageIndex];
		else if (errorKey.equals("DownloadError"))
			statusText = Strings.DOWNLOAD_FAILED[languageIndex];
		else if (errorKey.equals(Strings.FILESYSTEM_FULL[languageIndex]))
			statusText = Strings.FILESYSTEM_FULL[languageIndex];
		else
			statusText = Strings.DOWNLOAD_ERROR[languageIndex];
		// Wrapped to screenWidth - 70 pixels, 8 narrower than the pop-up that drawLines frames.
		wrappedLines = StringUtil.wrap(statusText, screenWidth - 60 - 10,
				Layout.FONT_TEXT);
		gfx.setColor(0xFFFFFF);
		drawLines(gfx, wrappedLines);
	}

	private void drawWaiting(Graphics gfx) {
		statusText = Strings.WAITING[languageIndex];
		wrappedLines = StringUtil.wrap(statusText, screenWidth
				- 60 - 10,
				Layout.FONT_TEXT);
		gfx.setColor(0x000000);
		drawLines(gfx, wrappedLines);
	}

	/**
	 * Paints the manager list for whichever sub-screen has managing set, checking songScreen
	 * first. drawScrollBar is false only for the copy drawn under the view-7 pop-up.
	 */
	private void drawSongPanel(Graphics gfx, boolean drawScrollBar) {
		gfx.setColor(0x222222);
		gfx.drawImage(managerBg, screenWidth / 2, 80, Graphics.HCENTER
				| Graphics.TOP);

		gfx.setColor(0xFFFFFF);
		// Beat list: header titles[4], the category name, and both category arrows, each focused
		// for one frame when its keyHeld flag is set.
		if (songScreen.managing) {
			gfx.setFont(FONT_BOLD);
			gfx.drawString((String) titles.elementAt(4), screenWidth >> 1, 5,
					Graphics.HCENTER | Graphics.TOP);
			gfx.setFont(FONT_PLAIN);
			gfx.drawString(songScreen.getCategoryName(), screenWidth / 2, 54,
					Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < 2; i++) {
				if (keyHeld[i]) {
					gfx.drawImage(buttonsFocused[i],
							Layout.ARROW_POS[i][0], Layout.ARROW_POS[i][1],
							Graphics.HCENTER | Graphics.TOP);
					keyHeld[i] = false;
				} else {
					gfx.drawImage(buttonsNormal[i],
							Layout.ARROW_POS[i][0], Layout.ARROW_POS[i][1],
							Graphics.HCENTER | Graphics.TOP);
				}
			}

			// The clip keeps rows inside the panel background, which starts at y 80.
			gfx.setClip(0, 80, screenWidth, managerBg.getHeight());
			// The selection bar sits at 90 + 25 * (selected - firstVisible), raised by half the
			// difference between its height and the font height so it centres on the text;
			// selected 5 with firstVisible 3 puts the text row at y 140.
			gfx.drawImage(selectionImage, (screenWidth / 2)
					- managerBg.getWidth() / 2, 90
					+ 25
					* (songScreen.getSelectedIndex() - songScreen.firstVisible)
					- (selectionImage.getHeight() - Layout.FONT_PLAIN
							.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			gfx.setColor(0xFFFFFF);
			listRows = songScreen.getItems();
			// Rows run from firstVisible to the end, 25 pixels apart, and the clip cuts those past
			// the panel. Column 3 of a row is the icon type and column 0 the name; the built-in
			// beat1 and beat2 always use icons[1].
			for (int i = 0; i < songScreen.getItemCount()
					- songScreen.firstVisible; i++) {
				currentRow = (Vector) listRows.elementAt(i
						+ songScreen.firstVisible);
				int type = Integer.parseInt((String) currentRow.elementAt(3));
				currentName = (String) currentRow.elementAt(0);
				if (!currentName.equals("beat1") && !currentName.equals("beat2")) {
					gfx.drawImage(icons[type], 25, 90
							+ 25 * i
							- (icons[type].getHeight() - Layout.FONT_PLAIN.getHeight())
							/ 2, Graphics.LEFT | Graphics.TOP);
				} else {
					gfx.drawImage(icons[1], 25,
							90 + 25 * i
									- (icons[1].getHeight() - Layout.FONT_PLAIN.getHeight()) / 2,
							Graphics.LEFT | Graphics.TOP);
				}
				gfx.drawString(currentName, 50,
						90 + 25 * i, Graphics.LEFT | Graphics.TOP);
			}
			gfx.setClip(0, 0, screenWidth, screenHeight);

			// The scroll bar is computed for eight visible rows.
			if (drawScrollBar) {
				drawScrollbar(gfx, songScreen.getItemCount(), 8.0, songScreen.firstVisible);
				return;
			}
		} else if (playScreen.managing) {
			gfx.setFont(FONT_BOLD);
			String key = (String) titles.elementAt(5);
			if (FONT_BOLD.stringWidth(key) > screenWidth - 10) {
				gfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			}
			gfx.drawString(key, screenWidth >> 1, 5,
					Graphics.HCENTER | Graphics.TOP);
			gfx.setFont(FONT_PLAIN);
			gfx.drawImage(selectionImage, (screenWidth / 2)
					- managerBg.getWidth() / 2, 90
					+ 25
					* playScreen.getSelectedIndex()
					- (selectionImage.getHeight() - Layout.FONT_PLAIN
							.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
			gfx.setColor(0xFFFFFF);
			listRows = playScreen.getItems();
			for (int i = 0; i < listRows.size(); i++) {
				currentRow = (Vector) listRows.elementAt(i);
				currentName = (String) currentRow.elementAt(0);
				// Column 1 holds the icon type; the acoustic row always uses icons[1].
				int type = Integer.parseInt((String) currentRow.elementAt(1));
				if (currentName.equals("acoustic")) {
					gfx.drawImage(icons[1], 25,
							90 + 25 * i
									- (icons[1].getHeight() - Layout.FONT_PLAIN.getHeight()) / 2,
							Graphics.LEFT | Graphics.TOP);
				} else {
					gfx.drawImage(icons[type], 25, 90
							+ 25 * i
							- (icons[type].getHeight() - Layout.FONT_PLAIN.getHeight())
							/ 2, Graphics.LEFT | Graphics.TOP);
				}
				// Captions come from fixed localized strings by row position, for rows 0 to 2.
				String name = null;
				if (i == 0) name = Strings.FIRST_GUITAR[languageIndex];
				if (i == 1) name = Strings.SECOND_GUITAR[languageIndex];
				if (i == 2) name = Strings.THIRD_GUITAR[languageIndex];

				gfx.drawString(name, 50,
						90 + 25 * i, Graphics.LEFT | Graphics.TOP);
			}
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	private void drawErrorText(Graphics gfx) {
		// Wraps the stored message itself rather than mapping it as drawError does.
		wrappedLines = StringUtil.wrap(errorKey, screenWidth - 60 - 10, Layout.FONT_TEXT);
		gfx.setColor(0xFFFFFF);
		drawLines(gfx, wrappedLines);
	}

	// loading progress bar
	private void drawProgressBar(Graphics gfx) {
		// Outline 170 by 10 at (35, 180); the fill is progress * 166 + 1 pixels wide, so 0.5 gives
		// 84 and 1.0 gives 167.
		gfx.setColor(0xFFFFFF);
		gfx.drawRect(35, 180, 170, 10);
		gfx.setColor(0xDDDFDE);
		gfx.fillRect(37, 182, (int) (progress * 166.0) + 1, 7);
	}

	private void drawScrollbar(Graphics gfx, double total, double visible, double offset) {
		// Drawn only when there are more rows than fit. The track runs from y 85 to screenHeight -
		// 35 and the thumb is scaled within it less 4 pixels: with screenHeight 320, 16 rows, 8
		// visible and offset 4, trackHeight is 200, innerHeight 196, and the thumb is 98 + 2
		// pixels tall, starting 49 pixels down.
		if (total > visible) {
			int trackHeight = screenHeight - 85 - 35;
			int x = screenWidth - 8 - 25;
			gfx.setColor(0xFFFFFF);
			gfx.drawRect(x, 85, 8, trackHeight);
			int innerHeight = trackHeight - 4;
			double barSize = visible / total * innerHeight;
			double barPosition = innerHeight / total * offset;
			gfx.setColor(0xDDDFDE);
			gfx.fillRect(x + 2, (int) barPosition + 85 + 2, 5, (int) barSize + 2);
		}
	}

	private void drawLines(Graphics gfx, String[] lines) {
		gfx.setColor(0xFFFFFF);
		gfx.setFont(Layout.FONT_TEXT);
		// The pop-up is at least 100 pixels tall and otherwise fits the text plus 10: a 16-pixel
		// font with 3 lines gives 48, so 100 is used, while 8 lines give 138.
		if ((gfx.getFont().getHeight() * lines.length) < 100) {
			drawPopup(gfx, screenWidth - 60 - 2, 100);
		} else {
			drawPopup(gfx, screenWidth - 60 - 2, gfx.getFont()
					.getHeight()
					* lines.length + 10);
		}
		// The block of lines is centred on the screen middle, so 3 lines of 16 pixels start at
		// screenHeight / 2 - 24.
		for (int i = 0; i < lines.length; i++) {
			gfx.drawString(lines[i], screenWidth / 2, screenHeight / 2
					- (gfx.getFont().getHeight() * lines.length) / 2
					+ i * (gfx.getFont().getHeight()),
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Darkens the whole screen, then frames a w by h box centred on it.
	 */
	private void drawPopup(Graphics gfx, int w, int h) {
		// Shades all
		gfx.drawImage(shaders[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		// Draws popup frame
		drawFrame(gfx, (screenWidth / 2) - w / 2, (screenHeight / 2) - h / 2,
				w, h);
	}

	/**
	 * Message first, then the progress bar at y 180.
	 */
	private void drawDownloading(Graphics gfx) {
		statusText = Strings.DOWNLOADING[languageIndex];
		wrappedLines = StringUtil.wrap(statusText, screenWidth
				- 60 - 10,
				Layout.FONT_TEXT);
		drawLines(gfx, wrappedLines);
		gfx.setColor(0x000000);
		drawProgressBar(gfx);
	}

	private void wrapTitle() {
		// Picks the title for the screen under the pop-up, wraps it at 125 pixels and restarts
		// scrolling at the top; subView 9 uses songTitle or recordTitle by which list is managed,
		// and any other subView wraps an empty title.
		scrollPos = 0;
		wrappedItems = new Vector();
		String title = "";
		if (subView == 1) {
			title = menuTitle;
		} else if (subView == 2) {
			title = optionsTitle;
		} else if (subView == 3) {
			title = metronomeTitle;
		} else if (subView == 4) {
			title = chordsTitle;
		} else if (subView == 8) {
			title = settingsTitle;
		} else if (subView == 9 && songScreen.managing) {
			title = songTitle;
		} else if (subView == 9 && playScreen.managing) {
			title = recordTitle;
		}
		wrappedLines = menuScreen.wrap(title, 125, FONT_PLAIN);
		for (int i = 0; i < wrappedLines.length; i++) {
			wrappedItems.addElement(wrappedLines[i]);
		}
		// scrollMax counts the wrapped lines so the scroll arrows and key handling know when more
		// remain.
		scrollMax = wrappedItems.size();
	}

	// Labels of the bottom bar
	public final void setLabels(int left, int right) {
		// Two-label mode leaves labelIndexC as it was; paint reads it only in three-label mode.
		labelIndexA = left;
		labelIndexB = right;
	}

	public final void setLabelsThree(int left, int center, int right) {
		labelIndexA = left;
		labelIndexB = center;
		labelIndexC = right;
	}

	private void updateFontIndex(boolean list, int size) {
		// For a list, the bar y comes from LIST2_Y or LIST5_Y by listIndex, and any other size
		// leaves fontIndex unchanged; otherwise it comes from CURSOR_Y by cursor.
		if (list) {
			switch (size) {
			case 2:
				fontIndex = LIST2_Y[listIndex];
				break;
			case 5:
				fontIndex = LIST5_Y[listIndex];
				break;
			default:
				return;
			}
		} else {
			fontIndex = CURSOR_Y[cursor];
		}
	}

	public final void keyPressed(int signedKeyCode) {
		// KeyMapper turns the device code into an action number. Across views, 1 and 21 confirm or
		// toggle play, 3 and 20 open or close the options pop-up, 10 and 11 step up and down, 12
		// and 13 step sideways, and 22 goes back. The outer switch picks the handler for view.
		int keyState = KeyMapper.map(signedKeyCode);
		switch (view) {
		// Main Menu
		case 1:
			switch (keyState) {
			// Confirm opens the selected module, unless listMode is false, in which case a load is
			// requested and the loading pop-up shown. listMode is cleared when the selected
			// module's image field is still null.
			case 1:
			case 21:
				stopMidi();
				// The carousel jumps to its final step so no slide is left half drawn.
				stepIndex = SLIDE_STEPS.length - 1;
				switch (selection) {
				case 0:
					if (guitarImages == null)
						listMode = false;
					break;
				case 1:
					if (playerImages == null)
						listMode = false;
					break;
				case 2:
					if (optionsImage == null)
						listMode = false;
					break;
				case 3:
					if (overlayImage == null)
						listMode = false;
					break;
				default:
					break;
				}
				if (!listMode) {
					ResourceLoader.requestLoad();
					exitPending = true;
					if (semcParadigm)
						setLabels(0, 6);
					else
						setLabelsThree(0, 0, 6);
				} else {
					switch (selection) {
					case 0:
						showChords();
						break;
					case 1:
						showMetronome();
						break;
					case 2:
						showOptions();
						break;
					case 3:
						showSettingsMenu();
						break;
					default:
						break;
					}
				}
				break;
			case 3:
				if (exitPending) {
					showMain();
					exitPending = false;
				} else {
					subView = view;
					showRecord2();
				}
				break;
			// Cycles the selected module
			case 12:
				// Blocked while the loading pop-up is up; with listMode false the pending load is
				// cancelled before the selection changes. The selection moves forward, wrapping 3
				// to 0, the carousel music restarts and the carousel rotates with carouselLeft
				// false.
				if (exitPending) break;
				if (!listMode) ResourceLoader.cancelLoad();
				if (selection == 0) selection = 1;
				else if (selection == 1) selection = 2;
				else if (selection == 2) selection = 3;
				else if (selection == 3) selection = 0;
				startMidi();
				// A move during a running slide switches drawMenu to QUICK_SLIDE_STEPS;
				// rotateButtons then restarts at step 0.
				if (animating) slideDone = true;
				rotateButtons(false);
				break;
			case 13:
				if (exitPending) break;
				if (!listMode) ResourceLoader.cancelLoad();
				// Moves the selection back, wrapping 0 to 3, and rotates the other way.
				if (selection == 0) selection = 3;
				else if (selection == 1) selection = 0;
				else if (selection == 2) selection = 1;
				else if (selection == 3) selection = 2;
				startMidi();
				if (animating) slideDone = true;
				rotateButtons(true);
				break;
			case 20:
				subView = view;
				showRecord2();
				break;
			case 22:
				// Back leaves the loading pop-up; otherwise it stops the music and quits the
				// MIDlet.
				if (exitPending) {
					exitPending = false;
					showMain();
				} else {
					stopMidi();
					midlet.quit();
				}
				break;
			default:
				break;
			}
			break;
		// Metronome
		case 2:
			switch (keyState) {
			case 1:
			case 21:
				// Starts only when the sub-screen is not playing and reports ready; in every other
				// case its players are stopped.
				if (!optionScreen.isPlaying() && optionScreen.ready) {
					optionScreen.start();
				} else {
					optionScreen.stopPlayers(false);
					optionScreen.stop(false);
				}
				break;
			case 3:
			case 20:
				// The options pop-up opens only while nothing plays; subView records this screen
				// so the pop-up can return to it.
				if (!optionScreen.isPlaying()) {
					subView = view;
					showRecord2();
				}
				break;
			case 10:
				optionScreen.moveSelection(true);
				break;
			case 11:
				optionScreen.moveSelection(false);
				break;
			case 12:
				optionScreen.adjustSetting(true);
				break;
			case 13:
				optionScreen.adjustSetting(false);
				break;
			case 22:
				optionScreen.stopPlayers(false);
				optionScreen.stop(false);
				showMain();
				break;
			default:
				break;
			}
			break;
		// Guitar Module
		case 3:
			switch (keyState) {
			case 1:
			case 21:
				// Toggles: a started player is stopped; otherwise playback is prepared and started
				// if a guitar is selected.
				if (playScreen.player != null
						&& playScreen.player.getState() == Player.STARTED) {
					playScreen.stopPlayback();
				} else if (playScreen.getGuitarIndex() > -1) {
					playScreen.prepare();
					playScreen.play();
				}
				break;
			case 3:
			case 20:
				if (!playScreen.isPlaying()) {
					playScreen.stopStrumming();
					subView = view;
					showRecord2();
				}
				break;
			case 10:
				playScreen.moveFocus(true);
				break;
			case 11:
				playScreen.moveFocus(false);
				break;
			case 12:
				playScreen.navigate(true);
				break;
			case 13:
				playScreen.navigate(false);
				break;
			case 22:
				playScreen.stopPlayback();
				showMain();
				break;
			default:
				break;
			}
			break;
		// Chord selector
		case 4:
			// Mode 1 also accepts keypad codes; mode 2 only mapped actions.
			switch (chordScreen.getMode()) {
			case 1:
				// sc marks that a raw keypad code was handled, so the mapped-action switch below
				// is skipped.
				boolean sc = false;
				// Number keys pick a chord directly
				switch (signedKeyCode) {
				// Keypad codes become indices 0 to 11 in keypad order: '1' to '9' give 0 to 8, '*'
				// gives 42 - 33 = 9, '0' gives 48 - 38 = 10 and '#' gives 35 - 24 = 11.
				case 35: // #
					chordScreen.keyIndex = signedKeyCode - 24;
					chordScreen.pressKey(signedKeyCode);
					sc = true;
					break;
				case 42: // *
					chordScreen.keyIndex = signedKeyCode - 33;
					chordScreen.pressKey(signedKeyCode);
					sc = true;
					break;
				case 48: // 0
					chordScreen.keyIndex = signedKeyCode - 38;
					chordScreen.pressKey(signedKeyCode);
					sc = true;
					break;
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57: // 1 - 9
					chordScreen.keyIndex = signedKeyCode - 49;
					chordScreen.pressKey(signedKeyCode);
					sc = true;
					break;
				default:
					break;
				}
				if (!sc) {
					switch (keyState) {
					case 1:
					case 21:
						if (!chordScreen.playing) {
							if ((chordScreen.player != null)
									&& (chordScreen.player.getState() == Player.CLOSED))
								chordScreen.prepareChord();
							chordScreen.prepareChord();
							chordScreen.play();
							chordScreen.playing = true;
						} else {
							chordScreen.stopPlayback();
						}
						break;
					case 3:
					case 20:
						if (!chordScreen.playing) {
							subView = view;
							showRecord2();
						}
						break;
					case 10:
						chordScreen.moveSelection(true);
						break;
					case 11:
						chordScreen.moveSelection(false);
						break;
					case 12:
						chordScreen.changeValue(true);
						break;
					case 13:
						chordScreen.changeValue(false);
						break;
					case 22:
						chordScreen.stopPlayback();
						showMain();
						break;
					default:
						break;
					}
				}
				break;
			case 2:
				switch (keyState) {
				case 1:
				case 21:
					if (!chordScreen.playing) {
						chordScreen.prepareSequence();
						chordScreen.play();
						chordScreen.playing = true;
					} else {
						chordScreen.stopPlayback();
					}
					break;
				case 3:
				case 20:
					if (!chordScreen.playing) {
						subView = view;
						showRecord2();
					}
					break;
				case 10:
					chordScreen.moveSelection(true);
					break;
				case 11:
					chordScreen.moveSelection(false);
					break;
				case 12:
					chordScreen.changeValue(true);
					break;
				case 13:
					chordScreen.changeValue(false);
					break;
				case 22:
					chordScreen.stopPlayback();
					showMain();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		// Options pop-up
		case 5:
			switch (keyState) {
			case 1:
			case 21:
				// Row actions depend on the screen below. Over subViews 1, 2, 4 and 9, row 0 opens
				// the language list, row 1 the text view, and row 2 quits over the carousel,
				// leaves the manager list or returns to the carousel. Over subViews 3 and 8 the
				// rows shift by one: 0 opens the manager list, 1 the language list, 2 the text
				// view and 3 the carousel.
				if (cursor == 0) {
					if (subView != 8 && subView != 3)
						showFileList();
					else
						showTrackList();
				} else if (cursor == 1) {
					if (subView != 8 && subView != 3)
						showPlayer();
					else
						showFileList();
				} else if (cursor == 2) {
					if (subView == 1) {
						midlet.quit();
					} else if (subView == 8 || subView == 3) {
						showPlayer();
					} else if (subView == 9) {
						if (songScreen.managing) {
							// Leaving the manager list reloads it first if a download or delete
							// happened, then ends manager mode and returns to the module screen.
							if (needsRefresh) {
								songScreen.reloadIndex();
								songScreen.resetList();
								needsRefresh = false;
							}
							songScreen.managing = false;
							showSettingsMenu();
						} else {
							if (needsRefresh) {
								playScreen.listPosition = 0;
								playScreen.reloadList();
								needsRefresh = false;
							}
							playScreen.managing = false;
							showMetronome();
						}
					} else {
						showMain();
					}
				} else if (cursor == 3) {
					if (subView == 9) {
						showTrackList();
					} else {
						showMain();
					}
				}
				break;
			// Closes the pop-up by re-entering the screen recorded in subView.
			case 3:
				if (subView == 1) {
					showMain();
				} else if (subView == 4) {
					showChords();
				} else if (subView == 3) {
					showMetronome();
				} else if (subView == 2) {
					showOptions();
				} else if (subView == 8) {
					showSettingsMenu();
				} else if (subView == 9) {
					showTrackList();
				}
				break;
			case 10: {
				keyHeld[2] = true;
				// The cursor wraps: with three rows, up from 0 goes to 2; over subViews 3 and 8
				// there is a fourth row, so it goes to 3.
				int max = 2;
				if (subView == 3 || subView == 8)
					max = 3;
				if (cursor > 0) {
					cursor--;
				} else {
					cursor = max;
				}
				fontIndex = CURSOR_Y[cursor];
				break;
			}
			case 11: {
				keyHeld[3] = true;
				int max = 2;
				if (subView == 3 || subView == 8)
					max = 3;
				if (cursor < max) {
					cursor++;
				} else {
					cursor = 0;
				}
				fontIndex = CURSOR_Y[cursor];
				break;
			}
			case 22:
				// Back also returns to the screen under the pop-up; view is set first, and each
				// show method sets it again.
				view = subView;
				if (view == 1) {
					showMain();
				} else if (view == 2) {
					showOptions();
				} else if (view == 3) {
					showMetronome();
				} else if (view == 4) {
					showChords();
				} else if (view == 9) {
					showTrackList();
				} else if (view == 8) {
					showSettingsMenu();
				}
				break;
			default:
				break;
			}
			break;
		// Language list
		case 6:
			switch (keyState) {
			case 1:
			case 21:
				// Confirm stores and saves the highlighted language and reloads the strings; a
				// failed save is only printed. While midlet.loading is set it goes to the carousel
				// and ends loading mode; otherwise it returns to the options pop-up, re-preparing
				// the guitar module when that lies underneath.
				languageIndex = listIndex;
				try {
					midlet.saveLanguage(menuScreen.getLanguage(languageIndex));
					menuScreen.language = menuScreen.getLanguage(languageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				menuScreen.load();
				if (midlet.loading) {
					showMain();
					chordScreen.prepareChord();
					midlet.loading = false;
				} else {
					showRecord2();
					if (subView == 3)
						playScreen.prepare();
				}
				break;
			case 3:
				// While midlet.loading is set, cancelling quits the MIDlet; otherwise the options
				// pop-up returns.
				if (midlet.loading) {
					midlet.quit();
				} else {
					showRecord2();
				}
				break;
			case 10:
				// Up and down wrap around the list and move the bar; lists of sizes other than 2
				// and 5 keep the old bar position.
				if (listIndex > 0) {
					listIndex--;
				} else {
					listIndex = menuItems.size() - 1;
				}
				if (menuItems.size() == 5) {
					fontIndex = LIST5_Y[listIndex];
				} else if (menuItems.size() == 2) {
					fontIndex = LIST2_Y[listIndex];
				}
				break;
			case 11:
				if (listIndex < menuItems.size() - 1) {
					listIndex++;
				} else {
					listIndex = 0;
				}
				if (menuItems.size() == 5) {
					fontIndex = LIST5_Y[listIndex];
				} else if (menuItems.size() == 2) {
					fontIndex = LIST2_Y[listIndex];
				}
				break;
			case 22:
				if (midlet.loading) {
					midlet.quit();
				} else {
					showRecord2();
				}
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (keyState) {
			case 3:
				showRecord2();
				break;
			case 10:
				// Scrolling stops at the top and at eight lines from the end; the flags show the
				// pressed arrow for one frame.
				if (scrollPos > 0) {
					scrollPos--;
					keyHeld[3] = true;
				} else {
					keyHeld[3] = false;
				}
				break;
			case 11:
				if (scrollPos < scrollMax - 8) {
					if (scrollMax > 8) {
						scrollPos++;
						keyHeld[2] = true;
					}
				} else {
					keyHeld[2] = false;
				}
				break;
			case 22:
				showRecord2();
				break;
			default:
				break;
			}
			break;
		// Beat box
		case 8:
			switch (keyState) {
			case 1:
			case 21:
				// Play toggles only when the beat list has items.
				if (songScreen.getItemCount() > 0) {
					if (songScreen.isPlaying()) {
						songScreen.stopPlayback();
					} else {
						songScreen.startPlayback();
					}
				}
				break;
			case 3:
			case 20:
				if (!songScreen.isPlaying()) {
					songScreen.stopPlayback();
					subView = view;
					showRecord2();
				}
				break;
			case 10:
				songScreen.moveCursor(true);
				break;
			case 11:
				songScreen.moveCursor(false);
				break;
			case 12:
				songScreen.changeCategory(true);
				break;
			case 13:
				songScreen.changeCategory(false);
				break;
			case 22:
				songScreen.stopPlayback();
				showMain();
				break;
			default:
				break;
			}
			break;
		// Manager list
		case 9:
			switch (keyState) {
			case 1:
			case 21:
				// Confirm offers a download or delete prompt for the selected item; the built-in
				// beats and guitar row 0 are ignored.
				if (songScreen.managing) {
					String key = songScreen.getSelectedFile();
					if (!key.equals("1.mid") && !key.equals("2.mid")) {
						if (songScreen.isDownloaded()) {
							showBeatMenu();
						} else {
							showFileMenu();
						}
					}
				} else {
					int index = playScreen.getSelectedIndex();
					if (index != 0) {
						if (playScreen.isDownloaded()) {
							showBeatMenu();
						} else {
							showFileMenu();
						}
					}
				}
				break;
			case 3:
			case 20:
				subView = view;
				showRecord2();
				break;
			// Action 4 opens the delete prompt for a downloaded item, or the notice pop-up for a
			// built-in one.
			case 4:
				if (songScreen.managing) {
					String key = songScreen.getSelectedFile();
					if (!key.equals("1.mid") && !key.equals("2.mid") && songScreen.isDownloaded()) {
						showBeatMenu();
					}
					if ((key.equals("1.mid") || key.equals("2.mid")) && songScreen.isDownloaded()) {
						showAlbumMenu();
					}
				} else {
					int index = playScreen.getSelectedIndex();
					if (index != 0) {
						if (playScreen.isDownloaded()) {
							showBeatMenu();
						}
					} else if (playScreen.isDownloaded()) {
						showAlbumMenu();
					}
				}
				break;
			case 10:
				if (songScreen.managing) {
					songScreen.moveListCursor(true);
				} else {
					playScreen.moveListCursor(true);
				}
				break;
			case 11:
				if (songScreen.managing) {
					songScreen.moveListCursor(false);
				} else {
					playScreen.moveListCursor(false);
				}
				break;
			// Page scrolling exists only in the beat list.
			case 12:
				if (songScreen.managing) {
					songScreen.scrollPage(true);
				}
				break;
			case 13:
				if (songScreen.managing) {
					songScreen.scrollPage(false);
				}
				break;
			// Back reloads after a download or delete, then returns to the module screen; the beat
			// list is reset and the guitar list reloaded whether or not anything changed.
			case 22:
				if (songScreen.managing) {
					if (needsRefresh) {
						songScreen.reloadIndex();
						needsRefresh = false;
					}
					songScreen.resetList();
					songScreen.managing = false;
					showSettingsMenu();
				} else {
					if (needsRefresh) {
						playScreen.listPosition = 0;
						needsRefresh = false;
					}
					playScreen.reloadList();
					showMetronome();
				}
				break;
			default:
				break;
			}
			break;
		// Download screen
		case 10:
			// Cancelling a download returns to the list; the beat side cancels through a static
			// method.
			switch (keyState) {
			case 3:
			case 22:
				if (songScreen.managing) {
					SongScreen.cancelDownload();
				} else {
					playScreen.cancelDownload();
				}
				showTrackList();
				break;
			default:
				break;
			}
			break;
		case 11:
			switch (keyState) {
			// Confirm starts the download, shows the progress view and marks the list for reload.
			case 1:
			case 21:
				if (songScreen.managing) {
					songScreen.startDownload();
				} else {
					playScreen.startDownload();
				}
				showFolder();
				needsRefresh = true;
				break;
			case 3:
			case 22:
				showTrackList();
				break;
			default:
				break;
			}
			break;
		case 12:
			switch (keyState) {
			// Confirm deletes: the beat list is shown right after, while for a guitar the waiting
			// view is entered before the delete runs; either way the list is marked for reload.
			case 1:
			case 21:
				if (songScreen.managing) {
					songScreen.deleteSelected();
					showTrackList();
				} else {
					showRecord();
					playScreen.deleteSelected();
				}
				needsRefresh = true;
				break;
			case 3:
			case 22:
				showTrackList();
				break;
			default:
				break;
			}
			break;
		// Error screen
		case 13:
			switch (keyState) {
			case 1:
			case 21:
				showTrackList();
				break;
			default:
				break;
			}
			break;
		case 14:
			switch (keyState) {
			case 3:
				showMain();
				break;
			default:
				break;
			}
			break;
		case 16:
			switch (keyState) {
			case 1:
			case 21:
				showTrackList();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Each key press ends in a repaint, so views without a running render loop still update.
		repaint();
	}

	public final void keyReleased(int signedKeyCode) {
		int keyState = KeyMapper.map(signedKeyCode);
		// Action 2 is handled on release as a back key, mostly like action 22 on press, except
		// that the manager list returns to the options pop-up over the module (subView 8 or 3)
		// instead of the module itself. Releasing any other key ends repeat mode on the current
		// sub-screen.
		if (keyState == 2) {
			switch (view) {
			case 1:
				if (exitPending) {
					exitPending = false;
					showMain();
				} else {
					stopMidi();
					midlet.quit();
				}
				break;
			case 2:
				optionScreen.stopPlayers(false);
				optionScreen.stop(false);
				showMain();
				break;
			case 3:
				playScreen.stopPlayback();
				showMain();
				break;
			case 4:
				chordScreen.stopPlayback();
				showMain();
				break;
			case 5:
				view = subView;
				if (view == 1) {
					showMain();
				} else if (view == 2) {
					showOptions();
				} else if (view == 3) {
					showMetronome();
				} else if (view == 4) {
					showChords();
				} else if (view == 9) {
					showTrackList();
				} else if (view == 8) {
					showSettingsMenu();
				}
				break;
			case 6:
				if (midlet.loading) {
					midlet.quit();
				} else {
					showRecord2();
				}
				break;
			case 7:
				showRecord2();
				break;
			case 8:
				songScreen.stopPlayback();
				showMain();
				break;
			case 9:
				if (songScreen.managing) {
					if (needsRefresh) {
						songScreen.reloadIndex();
						songScreen.resetList();
						needsRefresh = false;
					}
					songScreen.managing = false;
					subView = 8;
					showRecord2();
				} else {
					if (needsRefresh) {
						playScreen.listPosition = 0;
						playScreen.reloadList();
						needsRefresh = false;
					}
					playScreen.managing = false;
					subView = 3;
					showRecord2();
				}
				break;
			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
				showTrackList();
				break;
			case 14:
				showMain();
				break;
			default:
				break;
			}
		} else {
			switch (view) {
			case 2:
				optionScreen.setRepeating(false);
				break;
			case 3:
				playScreen.setRepeating(false);
				break;
			case 4:
				chordScreen.setRepeating(false);
				break;
			case 8:
				songScreen.setRepeating(false);
				break;
			default:
				break;
			}
		}
		// Arrow flags 0 to 3 are cleared on each release, so a pressed arrow look never outlasts
		// the key.
		keyHeld[0] = false;
		keyHeld[1] = false;
		keyHeld[2] = false;
		keyHeld[3] = false;
		repaint();
	}

	public final void keyRepeated(int signedKeyCode) {
		int keyState = KeyMapper.map(signedKeyCode);
		// Repeats are fed back through keyPressed only for the stepping actions 10 to 13, so
		// holding confirm or back fires once. Sub-screens are first put into repeat mode, which
		// keyReleased ends. The chord screen filters on raw key codes instead of mapped actions.
		switch (view) {
		case 2:
			optionScreen.setRepeating(true);
			switch (keyState) {
			case 10:
			case 11:
			case 12:
			case 13:
				keyPressed(signedKeyCode);
				break;
			default:
				break;
			}
			break;
		case 3:
			playScreen.setRepeating(true);
			switch (keyState) {
			case 10:
			case 11:
			case 12:
			case 13:
				keyPressed(signedKeyCode);
				break;
			default:
				break;
			}
			break;
		case 4:
			chordScreen.setRepeating(true);
			switch (signedKeyCode) {
			case -7:
			case -6:
			case -4:
			case -3:
			case -2:
			case -1:
				keyPressed(signedKeyCode);
				break;
			default:
				break;
			}
			break;
		case 5:
		case 6:
		case 7:
			switch (keyState) {
			case 10:
			case 11:
			case 12:
			case 13:
				keyPressed(signedKeyCode);
				break;
			default:
				break;
			}
			break;
		case 8:
			songScreen.setRepeating(true);
			switch (keyState) {
			case 10:
			case 11:
			case 12:
			case 13:
				keyPressed(signedKeyCode);
				break;
			default:
				break;
			}
			break;
		case 9:
			switch (keyState) {
			case 10:
			case 11:
			case 12:
			case 13:
				keyPressed(signedKeyCode);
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
	 * Restarts the carousel MIDI from the JAR on each carousel move: any earlier player is closed,
	 * then a new one is created from the resource stream and taken through realize, prefetch and
	 * start. A failure is printed and the menu goes on without music.
	 */
	private void startMidi() {
		if (player != null) {
			try {
				player.close();
				player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		midiStream = null;
		midiStream = this.getClass().getResourceAsStream("/audio/mainMenu/mmMainMenu.mid");
		try {
			player = Manager.createPlayer(midiStream, "audio/midi");
			player.realize();
			player.prefetch();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	private void stopMidi() {
		if (selection < 0) return;
		if (player != null) {
			try {
				player.close();
				player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void run() {
		// Repaints about every 15 ms. The loop ends once running is cleared or thread no longer
		// refers to this thread.
		while (running) {
			// repaint only queues a paint; the 15 ms sleep sets the frame pace. Checking thread
			// against the current thread lets an old loop that wakes after stopRender and a later
			// start see it has been replaced and exit, even though running is true again.
			repaint();
			try {
				if (thread == Thread.currentThread()) {
					if (thread.isAlive()) {
						Thread.sleep(15);
					}
				} else {
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void start() {
		// After stopRender thread is null, so each restart builds a new Thread at maximum
		// priority.
		running = true;
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
		}
		thread.start();
	}

	private void stopRender() {
		// Clearing running and thread ends the loop at its next check; the caller does not wait
		// for the thread to finish.
		running = false;
		thread = null;
		System.gc();
	}

	public final void onDownloadEvent(ResourceLoader loader, DownloadProgress download, String state,
			boolean finished, int id, String name) {
		// Downloads fill the first 70% of the bar, so a download at 0.5 shows 0.35. A finished
		// download marks the item downloaded in songScreen and returns to the list, a stop returns
		// to the list, and any other state is an error whose localized text goes into errorKey
		// before the error view 13 opens.
		if (state.equals("DownloadFinished")) {
			if (finished) {
				songScreen.setDownloaded(true, id, name);
				showTrackList();
				progress = 0.0;
			} else {
				progress = download.getProgress() * 0.7;
			}
		} else if (state.equals("DownloadUpdate")) {
			progress = download.getProgress() * 0.7;
		} else if (state.equals("DownloadStopped")) {
			showTrackList();
			progress = 0.0;
		} else {
			// An unrecognised state keeps the previous errorKey.
			if (state.equals("ConnectionError"))
				errorKey = Strings.CONNECTION_ERROR[languageIndex];
			else if (state.equals("DownloadError"))
				errorKey = Strings.DOWNLOAD_ERROR[languageIndex];
			else if (state.equals("FilesystemFull"))
				errorKey = Strings.FILESYSTEM_FULL[languageIndex];
			progress = 0.0;
			showSettings();
		}
		System.gc();
		repaint();
	}

	public final void onUnpackEvent(ResourceLoader loader, BinaryUnpacker unpacker, String state, int id, String key) {
		if (state.equals("UnpackUpdate")) {
			// Unpacking fills the remaining 30%: unpack progress 0.5 gives 0.7 + 0.15 = 0.85,
			// which drawProgressBar turns into a fill of 142 pixels.
			progress = 0.7 + unpacker.getProgress() * 0.3;
		} else if (state.equals("UnpackFinished")) {
			// A finished unpack marks the guitar downloaded under its key, then returns to the
			// list.
			playScreen.setGuitarDownloaded(true, key);
			progress = 0.0;
			showTrackList();
		}
		System.gc();
		repaint();
	}

	/**
	 * Lets other classes rebuild and redraw the manager list.
	 */
	public final void refreshTrackList() {
		showTrackList();
		repaint();
	}

	// Starts a muted player to check that the audio device is available
	private void checkAudio() {
		// Prefetches a metronome MIDI from storage and tries to start it muted. A success ends the
		// loop at once. If the player could not be created, the loop is skipped.
		Player players = null;
		// The probe file sits under basePath in the metronome module's audio folder.
		String path2 = basePath + "module_metronome/audio/classic1.mid";
		try {
			ResourceLoader res = ResourceLoader.getInstance();
			players = res.createPlayer(path2, "audio/midi");
			players.realize();
			players.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each failed start counts i up to max, and the failure after i reaches 20 ends the loop,
		// so at most 21 starts are tried. Where the player has a volume control, it is muted
		// before each attempt.
		muteChecked = false;
		int i = 0;
		final int max = 20;
		while (!muteChecked && players != null) {
			VolumeControl rl = (VolumeControl) players.getControl("VolumeControl");
			if (rl != null) {
				rl.setMute(true);
			}
			try {
				players.start();
				muteChecked = true;
				Log.debug("Resource check - Successfully played muted player, returning");
				break;
			} catch (MediaException ex) {
				if (i < max) i++;
				else muteChecked = true;
				Log.debug("Resource check - EXCEPTION starting muted player, will try " + (max - i) + " more times");
				ex.printStackTrace();
			}
		}
		// The probe player is closed whether or not it started.
		try {
			players.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	// Draws GUI
	public final void paint(Graphics gfx) {
		// The background is drawn first, then the current view. Pop-up views 5, 6 and 7 paint the
		// screen named by subView beneath them, and views 9 to 16 the manager list or carousel,
		// before their overlay.
		gfx.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// Draws current view
		gfx.setFont(FONT_PLAIN);
		switch (view) {
		case 1:
			drawMenu(gfx);
			if (exitPending) {
				startupLines[0] = Strings.LOADING[languageIndex];
				// While a load is pending the carousel carries a loading pop-up with the progress
				// bar.
				drawLines(gfx, startupLines);
				drawProgressBar(gfx);
			}
			break;
		case 2:
			optionScreen.paint(gfx);
			break;
		case 3:
			playScreen.paint(gfx);
			break;
		case 4:
			chordScreen.paint(gfx);
			break;
		case 5:
			switch (subView) {
			case 1:
				drawMenu(gfx);
				break;
			case 2:
				optionScreen.paint(gfx);
				break;
			case 3:
				playScreen.paint(gfx);
				break;
			case 4:
				chordScreen.paint(gfx);
				break;
			default:
				break;
			}
			drawBackground(gfx);
			break;
		case 6:
			switch (subView) {
			case 1:
				drawMenu(gfx);
				break;
			case 2:
				optionScreen.paint(gfx);
				break;
			case 3:
				playScreen.paint(gfx);
				break;
			case 4:
				chordScreen.paint(gfx);
				break;
			case 8:
				songScreen.paint(gfx);
				break;
			default:
				break;
			}
			drawList(gfx);
			break;
		case 7:
			switch (subView) {
			case 1:
				drawMenu(gfx);
				break;
			case 2:
				optionScreen.paint(gfx);
				break;
			case 3:
				playScreen.paint(gfx);
				break;
			case 4:
				chordScreen.paint(gfx);
				break;
			case 8:
				songScreen.paint(gfx);
				break;
			default:
				break;
			}
			drawPlaylist(gfx);
			break;
		case 8:
			songScreen.paint(gfx);
			break;
		case 9:
			drawSongPanel(gfx, true);
			break;
		case 10:
			drawSongPanel(gfx, true);
			drawDownloading(gfx);
			break;
		case 11:
			drawSongPanel(gfx, true);
			drawLines(gfx, textLines);
			break;
		case 12:
			drawSongPanel(gfx, true);
			drawLines(gfx, textLines);
			break;
		case 13:
			drawSongPanel(gfx, true);
			drawError(gfx);
			break;
		case 14:
			drawMenu(gfx);
			drawErrorText(gfx);
			break;
		case 15:
			drawSongPanel(gfx, true);
			drawWaiting(gfx);
			break;
		case 16:
			drawSongPanel(gfx, true);
			drawLines(gfx, errorLines);
			break;
		default:
			break;
		}
		// Soft-key captions are drawn last, over each view, 2 pixels from the bottom corners and,
		// in three-label mode, also centred.
		gfx.setColor(0xFFFFFF);
		gfx.setFont(FONT_PLAIN);
		if (semcParadigm) {
			String labelA = (String) labels.elementAt(labelIndexA);
			String labelB = (String) labels.elementAt(labelIndexB);
			gfx.drawString(labelA, 2, screenHeight - 2, Graphics.LEFT
					| Graphics.BOTTOM);
			gfx.drawString(labelB, screenWidth - 2, screenHeight - 2,
					Graphics.RIGHT | Graphics.BOTTOM);
		} else {
			gfx.setFont(FONT_PLAIN);
			String labelA = (String) labels.elementAt(labelIndexA);
			String labelB = (String) labels.elementAt(labelIndexB);
			String labelC = (String) labels.elementAt(labelIndexC);
			gfx.drawString(labelA, 2, screenHeight - 2, Graphics.LEFT
					| Graphics.BOTTOM);
			gfx.drawString(labelB, screenWidth / 2, screenHeight - 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			gfx.drawString(labelC, screenWidth - 2, screenHeight - 2,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		// Peak heap use is sampled after each frame.
		long free = Runtime.getRuntime().freeMemory();
		long total = Runtime.getRuntime().totalMemory();
		long usedMemory = total - free;
		if (usedMemory > peakMemory)
			peakMemory = usedMemory;
	}
}
