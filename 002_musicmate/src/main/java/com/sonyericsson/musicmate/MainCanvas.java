/*
 * Runs the whole user interface as one full-screen game canvas. At startup it loads paths, images
 * and strings and builds the four instrument screens, then routes every key event and paint call
 * through the integer `state`. Each screen change goes through an `open...Screen` method. That
 * method calls `exitState` to stop the render thread, sensor and repaint timers, starts only what
 * the new state needs, then sets `state` and the footer label indices. The pause, language and
 * font overlays record the screen beneath them in `returnState`, and `paint` draws that screen
 * first with the overlay on top. Download and unpack callbacks update `progress` and switch to the
 * manager or result screens.
 */
package com.sonyericsson.musicmate;

import java.io.IOException;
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

public final class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * Copied from the application in the constructor; when true, the motion state also plays drums
	 * on the number keys after its command handling.
	 */
	public boolean drumPadsEnabled;
	/**
	 * True only when the sensor connection class could be loaded during construction.
	 */
	public boolean motionSensorAvailable;
	/**
	 * Number of 25-pixel list rows that fit in the manager background after a 10-pixel margin, for
	 * example (260 - 10) / 25 = 10. It is passed as the visible size to `drawProgressBar`.
	 */
	public static int cacheRowCount;

	/**
	 * The most recently constructed canvas; `getInstance` returns null before the constructor has
	 * run.
	 */
	private static MainCanvas instance;

	private MusicMate app;
	PresetStore soundBank;
	public Strings resources;

	/**
	 * Copied from the application by `loadPaths`; `basePath` prefixes every module file read here.
	 */
	public String cardPath, dataPath, basePath, cachePath;
	/**
	 * Fraction from 0 to 1 shown by `drawLoadingBar`. Downloads fill 0 to 0.7 and unpacking fills
	 * the rest, and it goes back to 0 when a transfer ends.
	 */
	public double progress;
	/**
	 * Text for the result screens. `openErrorScreen` and the download and unpack callbacks set it,
	 * and `drawErrorText` and `drawStatusMessage` read it.
	 */
	private String statusMessage;
	/**
	 * Wrapped prompt lines drawn by states 11 and 12.
	 */
	private String[] multiLineText;
	/**
	 * Wrapped warning lines drawn by state 16.
	 */
	private String[] warningLines;

	/**
	 * `instrumentsReady` decides whether the main menu's confirm navigates or starts loading.
	 * `promptVisible` shows the loading prompt over the main menu and makes the menu's first key
	 * dismiss it.
	 */
	public boolean instrumentsReady = false, promptVisible = false;
	/**
	 * The render thread; `run` compares it with the current thread to know when to stop, so
	 * setting it to null ends the loop.
	 */
	Thread thread;
	/**
	 * Set only when the main menu MIDI player reached at least `REALIZED`; `startMidiSound` does
	 * nothing while it is null.
	 */
	private MIDIControl midiControl;

	boolean running = false;

	private PianoKeyboard keyboardScreen;
	private ModeSwitcher beatboxScreen;
	public GuitarChordPlayer guitarScreen;
	public InputHandler motionScreen;

	public int width, height;

	/**
	 * Set by `layoutOptions` when the widest option needs a wider panel; `optionsLeft` and
	 * `optionsWidth` then replace the default margins.
	 */
	private boolean optionsOverflow = false;
	private int optionsLeft = 0, optionsWidth = 0;

	/**
	 * `selectedItem` starts at -1 before any carousel move, and the drawing code treats -1 as item
	 * 0. `returnState` is the screen shown beneath an overlay.
	 */
	public int state, returnState, selectedItem;
	/**
	 * Cursor row of the pause menu; the instrument screens and the main menu reset it to 0 on
	 * entry.
	 */
	private int itemValue;
	/**
	 * `languageValue` is the committed index into the `Strings` arrays. `languageCursor` is the
	 * highlighted row on the language screen, copied into `languageValue` only on confirm.
	 */
	public int languageValue, languageCursor;

	// order in which the four main menu icons are currently laid out
	private int[] carouselOrder = { 0, 1, 2, 3 };

	/**
	 * Arguments for `rotateCarousel`; right moves the selection forward and left moves it
	 * backward.
	 */
	private static final boolean MAIN_MENU_CAROUSEL_LEFT = true,
	MAIN_MENU_CAROUSEL_RIGHT = false;

	/**
	 * Chooses which of the two offset formulas in `drawMainMenu` places the icons.
	 */
	private boolean mMainMenuCarouselMovementLeft = true;
	private boolean mMainMenuCarouselAnimating;
	/**
	 * Set when a new carousel move starts while another is still running; `drawMainMenu` then
	 * reads the shift table instead of the normal offsets.
	 */
	private boolean mMainMenuBackCarouselAnimating;

	/**
	 * MIDI device player for the menu click. `openMainMenu` recreates it on every entry and
	 * `closeMidiPlayer` releases it.
	 */
	private Player mMainMenuMetronome;

	/**
	 * Peak heap use sampled on every paint. Confirming on the main menu resets it, and the
	 * `open...` methods log it.
	 */
	public static long maxUsedMem = 0;

	/**
	 * Icons beside manager list rows; the row data supplies the index, and some default names
	 * force index 1.
	 */
	public Image[] instrumentIcons = new Image[2];
	/**
	 * Set after a download starts or an item is removed, so that leaving the manager reloads its
	 * list once and then clears the flag.
	 */
	private boolean needReload = false;

	public static final String[] tempString = new String[12];

	/**
	 * Full-screen images. `[0]` tints the screen and the selection band; `[1]` and `[2]` are drawn
	 * through clip rectangles to fill panel edges.
	 */
	public Image[] overlays = new Image[3];

	private static final Font mainMenuStandardFont = ScreenLayout.fontMedium;
	private static final Font mainMenuHighlightFont = ScreenLayout.fontLarge;
	/**
	 * Font for the help text. Keys on the font screen replace it, and `buildHelpLines` wraps with
	 * it.
	 */
	private Font gui1Font = ScreenLayout.fontSmall;

	/**
	 * Press flags for the manager header buttons and menu arrows. `drawBeatboxScreen` clears the
	 * first two after drawing them, and `keyReleased` clears the first four.
	 */
	public boolean[] menuButtonPressed = { false, false, false, false, false, false };

	public Image background, instrumentImage, overlayImage, pressedImage;

	public Image[] menuIcons = new Image[4];
	/**
	 * Row 0 holds the normal thumbnails and row 1 the selected ones, both indexed by menu item 0
	 * to 3.
	 */
	private Image[][] menuThumbs = new Image[2][4];

	public Image bannerImage, bannerImageAlt;
	public Image[] frameImages;
	public Image[] frameImagesAlt;

	public Sprite leftSprite, rightSprite;
	public Image[] cornerImages = new Image[8];
	public Image markCenter, markLeft, markRight;

	public Image selectionImage;
	public Image managerBackground;
	public Image[][] pianoKeyImages;
	public Image[] tabImages;
	public Image[][] stepImages, noteImages, chordImages;
	public Image[] strumImages, knobImages, keyCapImages, beatImages, padImages, rhythmImages;
	public Image[][] fretImages;
	public Image[] drumKitImages;

	public Image[] normalButtons = new Image[4];
	public Image[] pressedButtons = new Image[4];
	public Image splashImage;

	public Sprite[] sprites;
	public Sprite guitarSprite;

	//Menu Item labels
	public Vector footerLabels, mainMenuItems, settingsItems, guitarItems,
	beatboxItems, languageItems, helpLines, headerLabels;
	/**
	 * Indices into `footerLabels` chosen by `setFooterLabels` and `setFooterLabelsWithCenter`.
	 */
	private int footerLeftLabel, footerRightLabel, footerCenterLabel;
	//Menu help texts
	public String defaultMenuHelpText, beatboxMenuHelpText,
	beatboxPlayHelpText, guitarMenuHelpText, keyboardHelpText,
	motionSensorHelpText, guitarPlayHelpText, beatboxRecordHelpText;
	/**
	 * `helpScrollIndex` is the first help line shown and `helpCount` is the total number of
	 * wrapped lines.
	 */
	private int helpScrollIndex, helpCount;
	private static final int[] mainMenuHorizontalOffsets = ScreenLayout.curveX,
	mainMenuHorizontalOffsetsShift = ScreenLayout.curveY,
	mainMenuHorizontalOffsetsSelected = ScreenLayout.tickPositions;
	/**
	 * Index of the last animation frame; a frame equal to it means the carousel is at rest.
	 */
	private int lastAnimationFrame = mainMenuHorizontalOffsets.length - 1;
	/**
	 * Set to the rest frame at start so the first paint shows no animation.
	 */
	private int mainMenuCurrentAnimationFrame = lastAnimationFrame;
	public static final int[] npLiveTable = ScreenLayout.pairAnchor;
	public static final int[][] npArcheTable = ScreenLayout.boxCorners;
	public static final int[][] npClearTable = ScreenLayout.diagonalPoints;
	public int[][] npNylonTable = ScreenLayout.menuPointsC;
	public static final int[][] npSteelTable = ScreenLayout.menuPointsA;
	public static final int[][] npPickupTable = ScreenLayout.menuPointsB;
	public static final int[] npStrumKeysPrimary = ScreenLayout.columnOffsets,
	npStrumKeysSecondary = ScreenLayout.rowOffsets;

	private static final int mainMenuSelectionHighlighterPrimaryVerticalCursorOffsets[] = ScreenLayout.frameXs,
	mainMenuSelectionHighlighterSecondaryVerticalCursorOffsets[] = ScreenLayout.rangeLimits,
	mainMenuSelectionHighlighterTertiaryVerticalCursorOffsets[] = ScreenLayout.frameYs;
	/**
	 * Y coordinate of the selection band, taken from one of the three cursor tables depending on
	 * the screen and list size.
	 */
	private int mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterPrimaryVerticalCursorOffsets[0];
	private String[] wrappedLines;
	private String displayText;
	/**
	 * Scratch references reused by the drawing code for each list row.
	 */
	private Vector listItems, singleItem;
	private String itemName;
	private Vector activeItems;
	private boolean resourceCheckDone;

	/**
	 * True for a footer with two corner labels; false adds a third, centred label.
	 */
	public boolean compactLayout = true;

	/**
	 * Counts paints so that `paint` can request garbage collection every 100 frames.
	 */
	private int drawTemp = 0;

	public MainCanvas(MusicMate was, Image j2meLogo) {
		// Passing false keeps key events flowing to `keyPressed`, `keyReleased` and `keyRepeated`,
		// which this class relies on.
		super(false);
		app = was;
		background = j2meLogo;
		// Assigned first so that `getInstance` already returns this canvas while the rest of
		// construction runs.
		instance = this;

		compactLayout = app.compactLayout;
		drumPadsEnabled = app.drumPadsEnabled;

		// Stays false when the sensor class is missing: `Class.forName` then throws
		// `ClassNotFoundException` or `NoClassDefFoundError`, and both are caught so startup
		// continues with the sensor disabled.
		boolean sensorApiChecked = false;
		try {
			if (Class.forName( "javax.microedition.sensor.SensorConnection" ) != null) {
				Log.log( "> Sensor-api available - enabling function Motion Sensor" );

				motionSensorAvailable = true;
			}
			sensorApiChecked = true;
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (NoClassDefFoundError ncde) {
			ncde.printStackTrace();
		}

		if (!sensorApiChecked) {
			Log.log( "> Sensor-api not available - enabling function Drums" );

			motionSensorAvailable = false;
		}

		// The file store is initialised before `loadAudioFiles` and the screens, all of which go
		// through `FileStore.getInstance()`.
		if (MusicMate.getInstance().initFileStore) {
			FileStore.getInstance();
			FileStore.initialize();
		}

		// Must run before `loadAudioFiles`, which builds its paths from `basePath`.
		loadPaths();

		loadAudioFiles();

		app.advanceLoading();
		// -1 marks "no carousel move yet"; the first right move then selects 1 and the first left
		// move selects 3.
		selectedItem = -1;
		itemValue = 0;

		// Creates the `Strings` helper only if it does not exist yet, before the string-dependent
		// steps below.
		ensureResources();
		loadImages();

		app.advanceLoading();
		languageValue = app.languageIndex;
		languageCursor = languageValue;

		// On first run the language screen (state 6) opens over the main menu (`returnState` 1).
		// Otherwise the main menu opens directly, with localized strings loaded first so its
		// labels exist.
		if (app.firstRun) {
			state = 6;
			returnState = 1;
			updateCursorY( true, languageItems.size() );
		} else {
			state = 1;
			resources.loadStrings();	//INITIALIZE LOCALIZED STRINGS
			if (this.compactLayout) {
				setFooterLabels( 1, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 1, 7 );
			}
			updateCursorY( false, 0 );
		}
		// Switched to full screen before reading the size, because full-screen mode changes the
		// canvas area that `getWidth` and `getHeight` report.
		setFullScreenMode( true );

		width = getWidth();

		height = getHeight();

		// wait until the MIDlet has finished loading
		while (!app.ready) {
			app.advanceLoading();
		}

		// The screens are created after `width` and `height` are known, each with a reference to
		// this canvas.
		keyboardScreen = new PianoKeyboard( this );

		app.advanceLoading();

		beatboxScreen = new ModeSwitcher( this );

		app.advanceLoading();

		guitarScreen = new GuitarChordPlayer( this, resources );

		app.advanceLoading();

		motionScreen = new InputHandler( this );
		app.advanceLoading();
		progress = 0;

		// Needs `managerBackground` from `loadImages`; with a 260-pixel-high image this gives 10
		// rows.
		cacheRowCount = ( managerBackground.getHeight() - 10 ) / 25;
		soundBank = new PresetStore();
		System.gc();
		Log.log( "GUI() DONE" );
	}

	public static final MainCanvas getInstance() {
		return instance;
	}

	/**
	 * Preloads the three guitar audio files through the file store so later playback finds them
	 * ready.
	 */
	private void loadAudioFiles() {
		String path = basePath + "module_guitar/audio/";
		FileStore fs = FileStore.getInstance();
		fs.preload( path + "0.bin" );
		fs.preload( path + "1.bin" );
		fs.preload( path + "2.bin" );
	}

	private void loadPaths() {
		basePath = app.basePath;
		cardPath = app.cardPath;
		dataPath = app.dataPath;
		cachePath = app.cachePath;
	}

	/**
	 * Called when the canvas becomes visible. It re-enters the current state through its `open...`
	 * method, which restarts the threads and timers that `hideNotify` stopped. Beatbox re-entry
	 * runs the muted player check first. The carousel is reset to its rest frame so no
	 * half-finished animation resumes.
	 */
	public final void showNotify() {
		mainMenuCurrentAnimationFrame = lastAnimationFrame;

		switch (state) {
			case 1:
				openMainMenu();
				break;
			case 2:
				playMutedMetronome();
				openBeatboxScreen();
				break;
			case 3:
				openGuitarScreen();
				break;
			case 4:
				openKeyboardScreen();
				break;
			case 5:
				openPauseScreen();
				break;
			case 6:
				openLanguageScreen();
				break;
			case 7:
				openFontScreen();
				break;
			case 8:
				openMotionScreen();
				break;
			case 9:
				openManagerScreen();
				break;
			case 10:
				openInfoScreen();
				break;
			case 11:
				openTrackHelp();
				break;
			case 12:
				openTrackDetails();
				break;
			case 13:
				openAboutScreen();
				break;
			case 14:
				openErrorScreen();
				break;
			case 15:
				openMessageScreen();
				break;
			case 16:
				openWarningScreen();
				break;
		}
		repaint();
	}

	/**
	 * Called when the canvas is hidden. It suspends the application and stops playback for both
	 * the current state and the screen under an overlay, so pausing over the guitar still stops
	 * the guitar. In the manager (state 9) it stops either the beatbox or the guitar, depending on
	 * which list is shown, and then ends the render thread.
	 */
	public final void hideNotify() {
		Log.log( "Gui.hideNotify()" );
		MusicMate.suspend();

		// stop all relevant playing
		if (state == 1 || returnState == 1) {
			closeMidiPlayer();
		}
		if (state == 2 || returnState == 2) {
			beatboxScreen.moveUp();
		}
		if (state == 3 || returnState == 3) {
			guitarScreen.stop();
		}
		if (state == 4 || returnState == 4) {
			keyboardScreen.stop();
		}
		if (state == 8 || returnState == 8) {
			motionScreen.stop();
		}
		if (state == 9) {
			if (beatboxScreen.listScreen.useAllBeats) {
				beatboxScreen.moveUp();
			} else {
				guitarScreen.stop();
			}
		}
		stopRendering();
	}

	/**
	 * Restarts the animation at frame 0 and rotates `carouselOrder` by one place. A left move
	 * lowers every entry by one modulo 4, so [0,1,2,3] becomes [3,0,1,2]. A right move raises
	 * every entry, so [0,1,2,3] becomes [1,2,3,0].
	 */
	private void rotateCarousel(boolean direction) {
		mMainMenuCarouselMovementLeft = direction;
		mMainMenuCarouselAnimating = true;
		mainMenuCurrentAnimationFrame = 0;

		if (mMainMenuCarouselMovementLeft) {
			if (carouselOrder[0] == 0) {
				carouselOrder[0] = 3;
				carouselOrder[1] = 0;
				carouselOrder[2] = 1;
				carouselOrder[3] = 2;
			} else if (carouselOrder[0] == 3) {
				carouselOrder[0] = 2;
				carouselOrder[1] = 3;
				carouselOrder[2] = 0;
				carouselOrder[3] = 1;
			} else if (carouselOrder[0] == 2) {
				carouselOrder[0] = 1;
				carouselOrder[1] = 2;
				carouselOrder[2] = 3;
				carouselOrder[3] = 0;
			} else if (carouselOrder[0] == 1) {
				carouselOrder[0] = 0;
				carouselOrder[1] = 1;
				carouselOrder[2] = 2;
				carouselOrder[3] = 3;
			}
		} else {
			if (carouselOrder[0] == 0) {
				carouselOrder[0] = 1;
				carouselOrder[1] = 2;
				carouselOrder[2] = 3;
				carouselOrder[3] = 0;
			} else if (carouselOrder[0] == 2) {
				carouselOrder[0] = 3;
				carouselOrder[1] = 0;
				carouselOrder[2] = 1;
				carouselOrder[3] = 2;
			} else if (carouselOrder[0] == 1) {
				carouselOrder[0] = 2;
				carouselOrder[1] = 3;
				carouselOrder[2] = 0;
				carouselOrder[3] = 1;
			} else if (carouselOrder[0] == 3) {
				carouselOrder[0] = 0;
				carouselOrder[1] = 1;
				carouselOrder[2] = 2;
				carouselOrder[3] = 3;
			}
		}
	}

	//Changes to state, cleaning up
	private void exitState(int newState) {
		// Stops every screen's activity first, whatever was running, and then starts only what
		// `newState` needs. `stopRendering` clears `thread`, so `startRendering` here always makes
		// a fresh `Thread` and the old loop exits. States not listed here start nothing and
		// repaint only on key events and callbacks.
		stopRendering();

		motionScreen.stopSensor();
		guitarScreen.stopRepaint();
		beatboxScreen.back();
		keyboardScreen.stopRepaintTimer();

		switch (newState) {
			case 1:
			case 9:
				startRendering();
				break;
			case 2:
				beatboxScreen.select();
				break;
			case 3:
				guitarScreen.startRepaint();
				motionScreen.enableInput();
				break;
			case 4:
				keyboardScreen.startRepaintTimer();
				motionScreen.enableInput();
				break;
			case 8:
				motionScreen.start();
				break;
		}
	}

	/**
	 * Lazy creation keeps a single `Strings` instance across calls.
	 */
	private void ensureResources() {
		if (resources == null) {
			resources = new Strings( app, this );
		}
	}

	/**
	 * Loads all interface images from the application resources, advancing the loading display
	 * between steps. A single try covers every load, so after a failure the remaining images stay
	 * null. Icon and thumbnail indices 0 to 3 match the `selectedItem` values that `navigateTo`
	 * maps to the motion, beatbox, guitar and keyboard screens.
	 */
	private void loadImages() {
		try {
			managerBackground = Image.createImage( "/images/managerbg.png" );

			cornerImages[0] = Image.createImage( "/images/corner0.png" );
			cornerImages[1] = Image.createImage( "/images/corner1.png" );
			cornerImages[2] = Image.createImage( "/images/corner2.png" );
			cornerImages[3] = Image.createImage( "/images/corner3.png" );

			cornerImages[4] = Image.createImage( "/images/corner4.png" );
			cornerImages[5] = Image.createImage( "/images/corner5.png" );
			cornerImages[6] = Image.createImage( "/images/corner6.png" );
			cornerImages[7] = Image.createImage( "/images/corner7.png" );

			//LINES ABOVE A LINE OF TEXT
			markCenter = Image.createImage( "/images/mark.png" );
			markLeft = Image.createImage( "/images/markl.png" );
			markRight = Image.createImage( "/images/markr.png" );

			selectionImage = Image.createImage( "/images/manager/selection.png" );

			//SCREEN TINTS
			overlays[0] = Image.createImage( "/images/shader0.png" );
			app.advanceLoading();
			overlays[1] = Image.createImage( "/images/shader1.png" );
			app.advanceLoading();
			overlays[2] = Image.createImage( "/images/shader2.png" );
			app.advanceLoading();

			menuIcons[2] = Image.createImage( "/images/mainMenu/mm_guitar.png" );
			app.advanceLoading();
			menuIcons[1] = Image.createImage( "/images/mainMenu/mm_beatbox.png" );
			app.advanceLoading();
			menuIcons[3] = Image.createImage( "/images/mainMenu/mm_pitch.png" );
			app.advanceLoading();
			menuIcons[0] = Image.createImage( "/images/mainMenu/mm_motionsensor.png" );
			app.advanceLoading();
			app.advanceLoading();

			menuThumbs[0][1] = Image.createImage( "/images/mainMenu/mm_thumb_beatbox.png" );
			app.advanceLoading();
			menuThumbs[0][2] = Image.createImage( "/images/mainMenu/mm_thumb_guitar.png" );
			app.advanceLoading();
			menuThumbs[0][3] = Image.createImage( "/images/mainMenu/mm_thumb_pitch.png" );
			app.advanceLoading();
			menuThumbs[0][0] = Image.createImage( "/images/mainMenu/mm_thumb_motionsensor.png" );
			app.advanceLoading();
			app.advanceLoading();

			//SELECTED THUMB
			menuThumbs[1][1] = Image.createImage( "/images/mainMenu/mm_thumb_beatboxS.png" );
			app.advanceLoading();
			menuThumbs[1][2] = Image.createImage( "/images/mainMenu/mm_thumb_guitarS.png" );
			app.advanceLoading();
			menuThumbs[1][3] = Image.createImage( "/images/mainMenu/mm_thumb_pitchS.png" );
			app.advanceLoading();
			menuThumbs[1][0] = Image.createImage( "/images/mainMenu/mm_thumb_motionsensorS.png" );
			app.advanceLoading();
			app.advanceLoading();
			app.advanceLoading();
			app.advanceLoading();
			app.advanceLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

	/**
	 * Enters the manager list (state 9), which `exitState` runs with the render thread. It works
	 * in one of two modes. Coming from the beatbox (`returnState` 2), or already in beatbox mode,
	 * forces `useAllBeats` on. Otherwise the guitar type list is used when coming from the guitar
	 * or when `showAllTypes` is already set.
	 */
	private void openManagerScreen() {
		exitState( 9 );

		state = 9;

		// When neither the beatbox nor the guitar condition holds, the footer labels are left as
		// they were.
		if (returnState != 2 && !beatboxScreen.listScreen.useAllBeats) {
			if (returnState == 3 || guitarScreen.showAllTypes) {
				guitarScreen.showAllTypes = true;

				// Guitar type 0 gets footer label 0; other types get 9 when `hasBeat` is true and
				// 8 otherwise.
				if (guitarScreen.getTypeIndex() != 0) {
					if (guitarScreen.hasBeat()) {
						if (this.compactLayout) {
							setFooterLabels( 9, 2 );
						} else {
							setFooterLabelsWithCenter( 2, 9, 13 );
						}
					} else {
						if (this.compactLayout) {
							setFooterLabels( 8, 2 );
						} else {
							setFooterLabelsWithCenter( 2, 8, 13 );
						}
					}
				} else {
					if (this.compactLayout) {
						setFooterLabels( 0, 2 );
					} else {
						setFooterLabelsWithCenter( 2, 0, 13 );
					}
				}
			}
		} else {
			// Beatbox footers follow the same scheme: items "1.mid" and "2.mid" get label 0,
			// enabled beats get 9, others 8.
			beatboxScreen.listScreen.useAllBeats = true;
			String beatFile = beatboxScreen.listScreen.getBeatFile();
			if (!( beatFile.equals( "1.mid" ) ) && !( beatFile.equals( "2.mid" ) )) { //check if we have default track for selected instrument
				if (beatboxScreen.listScreen.isBeatEnabled()) {
					if (this.compactLayout) {
						setFooterLabels( 9, 2 );
					} else {
						setFooterLabelsWithCenter( 2, 9, 13 );
					}
				} else {
					if (this.compactLayout) {
						setFooterLabels( 8, 2 );
					} else {
						setFooterLabelsWithCenter( 2, 8, 13 );
					}
				}
			} else {
				if (this.compactLayout) {
					setFooterLabels( 0, 2 );
				} else {
					setFooterLabelsWithCenter( 2, 0, 13 );
				}
			}
		}

		System.gc();
		System.out.println( "Entering Manager: Max used " + maxUsedMem );
	}

	/**
	 * Result screen (state 13). `paint` draws it through `drawErrorText`, so `statusMessage` must
	 * already be set; both callbacks that open it set it first.
	 */
	private void openAboutScreen() {
		exitState( 13 );
		state = 13;

		if (this.compactLayout) {
			setFooterLabels( 12, 0 );
		} else {
			setFooterLabelsWithCenter( 0, 12, 0 );
		}

		System.gc();
	}

	/**
	 * The message is set before switching, so state 14 always shows the download error text in the
	 * current language.
	 */
	private void openErrorScreen() {
		statusMessage = Strings.downloadError[languageValue];

		exitState( 14 );

		state = 14;

		if (this.compactLayout) {
			setFooterLabels( 0, 6 );
		} else {
			setFooterLabelsWithCenter( 0, 0, 6 );
		}

		System.gc();
	}

	/**
	 * Returns to the carousel (state 1) with the render thread running. It closes any previous
	 * menu player before creating a new one, so at most one exists. `midiControl` is fetched only
	 * when the player reached `REALIZED`; if `prefetch` failed the player may remain unrealized,
	 * and the control then stays null.
	 */
	private void openMainMenu() {
		itemValue = 0;

		exitState( 1 );

		state = 1;

		if (this.compactLayout) {
			setFooterLabels( 1, 2 );
		} else {
			setFooterLabelsWithCenter( 2, 1, 7 );
		}

		// Releases a file-store hold left by carousel moves or overlays.
		if (FileStore.isBusy()) {
			FileStore.release();
		}

		try {
			if (mMainMenuMetronome != null) {
				mMainMenuMetronome.deallocate();
				mMainMenuMetronome.close();
				mMainMenuMetronome = null;
			}

			mMainMenuMetronome = Manager.createPlayer( "device://midi" );
			mMainMenuMetronome.prefetch();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}

		midiControl = null;
		if (mMainMenuMetronome != null && mMainMenuMetronome.getState() >= Player.REALIZED) {
			midiControl = (MIDIControl)mMainMenuMetronome.getControl( "javax.microedition.media.control.MIDIControl" );
		}

		System.gc();
		System.out.println( "Entering Main Menu: Max used " + maxUsedMem );
	}

	/**
	 * The help lines are built before the state changes, because they depend on `returnState` and
	 * the current `gui1Font`; building them also resets scrolling to the top.
	 */
	private void openFontScreen() {
		buildHelpLines();

		exitState( 7 );
		state = 7;

		if (this.compactLayout) {
			setFooterLabels( 0, 6 );
		} else {
			setFooterLabelsWithCenter( 0, 0, 6 );
		}

		System.gc();
	}

	private void openMessageScreen() {
		exitState( 15 );

		state = 15;

		if (this.compactLayout) {
			setFooterLabels( 0, 0 );
		} else {
			setFooterLabelsWithCenter( 0, 0, 13 );
		}
		System.gc();
	}

	/**
	 * The cursor position and panel width are computed from `languageItems` before the state
	 * changes, so the first paint is already laid out.
	 */
	private void openLanguageScreen() {
		updateCursorY( true, languageItems.size() );
		layoutOptions( languageItems );

		exitState( 6 );
		state = 6;

		if (this.compactLayout) {
			setFooterLabels( 1, 6 );
		} else {
			setFooterLabelsWithCenter( 0, 1, 6 );
		}

		System.gc();
	}

	/**
	 * Leaves guitar list mode and loads chord data only when `resolveChordType` finds a type. The
	 * footer then shows label 5 with a type and label 0 without one. Key presets come from the
	 * shared `soundBank`.
	 */
	private void openGuitarScreen() {
		guitarScreen.showAllTypes = false;
		itemValue = 0;
		if (guitarScreen.resolveChordType() > -1) {
			guitarScreen.loadChordData();
			guitarScreen.loadChord();
		}
		state = 3;
		exitState( 3 );
		if (guitarScreen.resolveChordType() > -1) {
			if (this.compactLayout) {
				setFooterLabels( 5, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 5, 13 );
			}
		} else {
			if (this.compactLayout) {
				setFooterLabels( 0, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 0, 13 );
			}
		}
		guitarScreen.setPresetStore( soundBank );
		System.gc();
		System.out.println( "Entering Guitar: Max used " + maxUsedMem );
	}

	/**
	 * The footer shows label 3 in normal beatbox mode and 0 when the manager's beatbox list mode
	 * is still on.
	 */
	private void openBeatboxScreen() {
		beatboxScreen.moveDown();
		itemValue = 0;
		exitState( 2 );
		state = 2;
		if (!beatboxScreen.listScreen.useAllBeats) {
			if (this.compactLayout) {
				setFooterLabels( 3, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 3, 13 );
			}
		} else {
			if (this.compactLayout) {
				setFooterLabels( 0, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 0, 13 );
			}
		}

		System.gc();
		System.out.println( "Entering Beatbox: Max used " + maxUsedMem );
	}

	/**
	 * Reads the chord file for the keyboard on each entry. A read failure is only logged, and
	 * `upData` stays null but is still passed to `parseChordData`.
	 */
	private void openKeyboardScreen() {
		String songsPath = basePath + "module_piano/data/1/chords.txt";
		itemValue = 0;

		byte[] upData = null;
		FileStore uFile = FileStore.getInstance();
		try {
			upData = uFile.readFile( songsPath );
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		keyboardScreen.parseChordData( upData );

		exitState( 4 );
		state = 4;
		if (this.compactLayout) {
			setFooterLabels( 5, 2 );
		} else {
			setFooterLabelsWithCenter( 2, 5, 13 );
		}
		System.gc();
		keyboardScreen.setSettings( soundBank );
		System.out.println( "Entering keyboard: Max used " + maxUsedMem );
	}

	/**
	 * The footer depends on whether the motion screen is calibrating: label 1 while calibrating,
	 * 14 otherwise.
	 */
	private void openMotionScreen() {
		itemValue = 0;
		exitState( 8 );
		state = 8;
		if (motionScreen.isCalibrating()) {
			if (this.compactLayout) {
				setFooterLabels( 1, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 1, 13 );
			}
		} else {
			if (this.compactLayout) {
				setFooterLabels( 14, 2 );
			} else {
				setFooterLabelsWithCenter( 2, 14, 13 );
			}
		}
		System.gc();
		System.out.println( "Entering motion sensor array: Max used " + maxUsedMem );
	}

	/**
	 * Cancels any carousel animation and snaps it to the rest frame so the overlay's background is
	 * still. Callers set `returnState` first. The band is placed from `itemValue`, which the
	 * instrument screens reset to 0, so the menu opens on row 0.
	 */
	private void openPauseScreen() {
		if (mMainMenuCarouselAnimating) { // menu already animating
			mMainMenuCarouselAnimating = false;
			mainMenuCurrentAnimationFrame = lastAnimationFrame;
		}

		exitState( 5 );
		state = 5;
		updateCursorY( false, 0 );
		if (this.compactLayout) {
			setFooterLabels( 1, 6 );
		} else {
			setFooterLabelsWithCenter( 0, 1, 6 );
		}

		System.gc();
	}

	/**
	 * Download progress screen (state 10); `paint` draws it through `drawStatusText` with the
	 * loading bar.
	 */
	private void openInfoScreen() {
		exitState( 10 );
		state = 10;
		if (this.compactLayout) {
			setFooterLabels( 0, 6 );
		} else {
			setFooterLabelsWithCenter( 0, 0, 6 );
		}
		System.gc();
	}

	/**
	 * Wraps the download prompt to 180 pixels. In guitar list mode it appends a blank line and
	 * `guitarScreen.beatSize`, so a prompt wrapped to 3 lines yields a 5-line array.
	 */
	private void openTrackHelp() {
		multiLineText = null;
		String[] delim = TextLayout.wrap( Strings.downloadPrompt[languageValue], 180, ScreenLayout.fontSmall );
		if (guitarScreen.showAllTypes) {
			multiLineText = null;
			multiLineText = new String[delim.length + 2];
			for (int i = 0; i < delim.length; i++) {
				multiLineText[i] = delim[i];
			}
			multiLineText[delim.length] = "";
			multiLineText[delim.length + 1] = guitarScreen.beatSize;
		} else {
			multiLineText = delim;
		}

		exitState( 11 );
		state = 11;
		if (this.compactLayout) {
			setFooterLabels( 10, 11 );
		} else {
			setFooterLabelsWithCenter( 0, 10, 11 );
		}
		System.gc();
	}

	/**
	 * Confirmation prompt for removal (state 12), wrapped to 180 pixels.
	 */
	private void openTrackDetails() {
		multiLineText = null;
		multiLineText = TextLayout.wrap( Strings.deletePrompt[languageValue], 180, ScreenLayout.fontSmall );

		exitState( 12 );
		state = 12;
		if (this.compactLayout) {
			setFooterLabels( 10, 11 );
		} else {
			setFooterLabelsWithCenter( 0, 10, 11 );
		}
		System.gc();
	}

	/**
	 * Chooses the beatbox or guitar warning by `useAllBeats` and shows it as state 16, which only
	 * confirm leaves.
	 */
	private void openWarningScreen() {
		warningLines = null;
		if (beatboxScreen.listScreen.useAllBeats) {
			warningLines = TextLayout.wrap( Strings.beatboxWarning[languageValue], 180, ScreenLayout.fontSmall );
		} else {
			warningLines = TextLayout.wrap( Strings.guitarWarning[languageValue], 180, ScreenLayout.fontSmall );
		}

		exitState( 12 );
		state = 16;
		if (this.compactLayout) {
			setFooterLabels( 12, 0 );
		} else {
			setFooterLabelsWithCenter( 0, 12, 0 );
		}
		System.gc();
	}

	/**
	 * Advances the animation by one frame per paint. At the last frame it clears both animation
	 * flags and releases the file store. Four icons are drawn 220 pixels apart. With offset v a
	 * left move places them at v-410, v-190, v+30 and v+250, and a right move at 30-v, 250-v,
	 * 470-v and 690-v.
	 */
	private void drawMainMenu(Graphics g) {
		if (mMainMenuCarouselAnimating) {
			if (mainMenuCurrentAnimationFrame < lastAnimationFrame) {
				mainMenuCurrentAnimationFrame++;
			} else if (mMainMenuCarouselAnimating) {
				mMainMenuCarouselAnimating = false;
				mMainMenuBackCarouselAnimating = false;

				if (FileStore.isBusy()) {
					FileStore.release();
				}
			}
		}

		if (!mMainMenuBackCarouselAnimating) {
			if (mMainMenuCarouselMovementLeft) {
				g.drawImage( menuIcons[carouselOrder[3]],
				-440 + mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[0]],
				-220 + mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[1]],
				mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[2]],
				220 + mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
			} else {
				g.drawImage( menuIcons[carouselOrder[3]],
				-mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[0]],
				220 - mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[1]],
				440 - mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[2]],
				660 - mainMenuHorizontalOffsets[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
			}
		} else {
			if (mMainMenuCarouselMovementLeft) {
				g.drawImage( menuIcons[carouselOrder[3]],
				-440 + mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[0]],
				-220 + mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[1]],
				mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[2]],
				220 + mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
			} else {
				g.drawImage( menuIcons[carouselOrder[3]],
				-mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[0]],
				220 - mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[1]],
				440 - mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
				g.drawImage( menuIcons[carouselOrder[2]],
				660 - mainMenuHorizontalOffsetsShift[mainMenuCurrentAnimationFrame] + 30, 38, Graphics.LEFT | Graphics.TOP );
			}
		}

		//THUMBS
		for (int i = 0; i < mainMenuHorizontalOffsetsSelected.length; i++) {
			g.drawImage( menuThumbs[0][i], mainMenuHorizontalOffsetsSelected[i], 240,
			Graphics.HCENTER | Graphics.TOP );
		}
		// The selected thumbnail is drawn over the normal one; -1 shows item 0 as selected.
		if (selectedItem < 0) {
			g.drawImage( menuThumbs[1][0], mainMenuHorizontalOffsetsSelected[0], 240,
			Graphics.HCENTER | Graphics.TOP );
		} else {
			g.drawImage( menuThumbs[1][selectedItem], mainMenuHorizontalOffsetsSelected[selectedItem], 240,
			Graphics.HCENTER | Graphics.TOP );
		}

		g.setFont( ScreenLayout.fontLarge );

		g.setColor( 0xFFFFFF );

		if (selectedItem < 0) {
			g.drawString( (String)headerLabels.elementAt( 0 ),
			width >> 1, 5, Graphics.HCENTER | Graphics.TOP );
		} else {
			g.drawString( (String)headerLabels.elementAt( selectedItem ),
			width >> 1, 5, Graphics.HCENTER | Graphics.TOP );
		}
	}

	/**
	 * Measures the widest option and compares it with the space between the markings (width - 76).
	 * For width 240 the space is 164, and a 150-pixel label meets the 148 threshold, giving
	 * `optionsWidth` 166 and `optionsLeft` 37. `optionsWidth` and `optionsLeft` keep their old
	 * values when there is no overflow.
	 */
	private void layoutOptions(Vector curOptions) { //sets scrolling
		int maxStringWidth = TextLayout.maxWidth( mainMenuStandardFont, curOptions );

		int screenWidthWithoutMarkings = ( width - 64 ) - 12;

		optionsOverflow = false;

		if (maxStringWidth >= screenWidthWithoutMarkings - 16) {
			optionsOverflow = true;
			optionsWidth = maxStringWidth + 16;
			optionsLeft = ( width - optionsWidth ) / 2;
		}
	}

	/**
	 * Picks the option list from `returnState` and, for several screens, paints that screen again
	 * before the frame. Rows sit at y = 102 + 24 × i, so row 2 is at 150. The selected row is
	 * white and the others black.
	 */
	private void drawMenuItems(Graphics g) {
		int prev = -1;

		if (returnState == 1) {
			activeItems = mainMenuItems;
		} else if (returnState == 8) {
			activeItems = settingsItems;
			motionScreen.paint( g );
		} else if (returnState == 3) {
			activeItems = guitarItems;
			guitarScreen.paint( g );
		} else if (returnState == 1) {
			activeItems = settingsItems;
			drawMainMenu( g );
		} else if (returnState == 2) {
			activeItems = beatboxItems;

			// When the beatbox player is visible, row 0 is drawn greyed: a shadow one pixel
			// down-right, then grey text, and then the normal string over both.
			if (beatboxScreen.isPlayerVisible()) {
				prev = 0;
			}

			beatboxScreen.paint( g );
		} else if (returnState == 4) {
			activeItems = settingsItems;
			keyboardScreen.paint( g );
		} else if (returnState == 9) {
			activeItems = settingsItems;
			drawBeatboxScreen( g, true );
		} else {
			activeItems = settingsItems;
		}

		layoutOptions( activeItems );

		drawFrame( g );
		drawSelectionHighlight( g );

		for (int i = 0; i < activeItems.size(); i++) {
			if (i == itemValue) {
				g.setColor( 0xFFFFFF );
			} else {
				g.setColor( 0x000000 );
			}
			g.setFont( mainMenuStandardFont );
			if (prev == i) {
				if (i != itemValue) {
					g.setColor( 0xCCCCCC );
				} else {
					g.setColor( 0x888888 );
				}
				g.drawString( (String)activeItems.elementAt( i ), ( width >> 1 ) + 1,
				102 + 24 * i + 1, Graphics.HCENTER | Graphics.TOP );

				if (i == itemValue) {
					g.setColor( 0xCCCCCC );
				} else {
					g.setColor( 0x888888 );
				}
				g.drawString( (String)activeItems.elementAt( i ),
				width >> 1, 102 + 24 * i, Graphics.HCENTER | Graphics.TOP );
			}
			g.drawString( (String)activeItems.elementAt( i ),
			width >> 1, 102 + 24 * i, Graphics.HCENTER | Graphics.TOP );
		}
	}

	// draw the selection line (overlay) into the menu options
	private void drawSelectionHighlight(Graphics g) {
		// Uses the 38-pixel margin, or the widened panel's left edge when the options overflow.
		int sideOffset = 38;
		if (optionsOverflow) {
			Log.log( "drawOptionsHighLighter we have longer stuff!" );
			sideOffset = optionsLeft;
		}

		// Centres the 25-pixel band on the text: with a 17-pixel font this is 4, so the band runs
		// from y - 4 to y + 21.
		int glowCutBase = ( 25 - ScreenLayout.fontMedium.getHeight() ) / 2;
		int outerMargin = sideOffset;
		g.setClip( outerMargin, mainMenuSelectionHighlighterYPosition - glowCutBase,
		width - 2 * outerMargin, 25 );
		g.drawImage( overlays[0], 0, 0, Graphics.LEFT | Graphics.TOP );
		g.setClip( 0, 0, width, height );
	}

	/**
	 * In the manager, it first repaints the list beneath, omitting the scroll bar while the font
	 * screen is shown. It then tints the screen and draws a panel whose top and height depend on
	 * the overlay state. The panel is inset 6 pixels from the top and is 12 pixels narrower and
	 * shorter than the nominal size. For a pause over the guitar, top 90 and height 120 give a
	 * panel at y 96 that is 108 high.
	 */
	private void drawFrame(Graphics g) {
		g.setClip( 0, 0, width, height );
		if (returnState == 9 && state == 7) {
			drawBeatboxScreen( g, false );
		} else if (returnState == 9) {
			drawBeatboxScreen( g, true );
		}

		g.drawImage( overlays[0], 0, 0, Graphics.LEFT | Graphics.TOP );

		int w = width - 64;
		int top = 0;
		int h = 0;

		if (state == 5) {
			//PAUSE
			top = 90;
			h = 97;

			//SMALL LINES IF BB OR GUITAR
			if (returnState == 3) {
				h = 120;
			} else if (returnState == 2) {
				h = 120;
			}
		} else if (state == 6) { //LANGUAGE SCREEN
			if (languageItems.size() == 2) {
				top = ScreenLayout.labelOffsets[0];
				h = ScreenLayout.pairOffsets[0];
			} else {
				top = ScreenLayout.labelOffsets[1];
				h = ScreenLayout.pairOffsets[1];
			}
		} else if (state == 7) { //FONTSCREEN
			top = 68;
			w = width - 64;
			h = 183;
		}
		int y = top + 6;
		int x = 38;
		w -= 12;
		h -= 12;

		if (optionsOverflow) {
			w = optionsWidth;
			x = optionsLeft;
		}

		drawPanel( g, x, y, w, h, false );
	}

	/**
	 * Draws the left cap and the right cap 5 pixels inside the right edge, then the centre mark
	 * clipped between them. All three are limited to the rows from `ofs` to `ofs + clipHeight`,
	 * and the full-screen clip is restored afterwards.
	 */
	public final void drawSideMarks(Graphics g,
	int x, int y, int w, int ofs, int clipHeight) {
		g.setClip( x, ofs, w, clipHeight );
		g.drawImage( markLeft, x, y, 0 );
		g.drawImage( markRight, x + w - 5, y, 0 );
		g.setClip( x + 5, ofs, w - 10, clipHeight );
		g.drawImage( markCenter, x, y, 0 );

		g.setClip( 0, 0, width, height );
	}

	/**
	 * Draws the frame around the menu
	 * @param g
	 * @param dx
	 * @param dy
	 * @param dw
	 * @param dh
	 * @param onlyCorners
	 */
	public final void drawPanel(Graphics g,
	int dx, int dy, int dw, int dh, boolean onlyCorners) {
		// Corner images 4 to 7 with `overlays[2]` are used when `onlyCorners` is set, otherwise
		// corners 0 to 3 with `overlays[1]`. The edges take the overlay texture by drawing the
		// full-screen image through clip rectangles. The "top bar" clip spans the whole height
		// between the corners, so it fills the middle column and there is no separate bottom bar.
		g.setClip( dx, dy, dw, dh );

		if (onlyCorners) {
			g.drawImage( cornerImages[5], dx, dy, Graphics.LEFT | Graphics.TOP );
			g.drawImage( cornerImages[6], dx + dw, dy, Graphics.RIGHT | Graphics.TOP );
			g.drawImage( cornerImages[4], dx, dy + dh, Graphics.LEFT | Graphics.BOTTOM );
			g.drawImage( cornerImages[7], dx + dw, dy + dh, Graphics.RIGHT
			| Graphics.BOTTOM );

			//TOP BAR
			g.setClip( dx + cornerImages[4].getWidth(), dy,
			dw - cornerImages[4].getWidth() * 2, dh );
			g.drawImage( overlays[2], 0, 0, Graphics.LEFT | Graphics.TOP );

			//left bar
			g.setClip( dx, dy + cornerImages[4].getHeight(),
			cornerImages[4].getWidth(), dh - cornerImages[4].getHeight() * 2 );
			g.drawImage( overlays[2], 0, 0, Graphics.LEFT | Graphics.TOP );

			//right bar
			g.setClip( dx + dw - cornerImages[4].getWidth(), dy + cornerImages[4].getHeight(),
			cornerImages[4].getWidth(), dh - cornerImages[4].getHeight() * 2 );
			g.drawImage( overlays[2], 0, 0, Graphics.LEFT | Graphics.TOP );
		} else {
			g.drawImage( cornerImages[1], dx, dy, Graphics.LEFT | Graphics.TOP );
			g.drawImage( cornerImages[2], dx + dw, dy, Graphics.RIGHT | Graphics.TOP );
			g.drawImage( cornerImages[0], dx, dy + dh, Graphics.LEFT | Graphics.BOTTOM );
			g.drawImage( cornerImages[3], dx + dw, dy + dh, Graphics.RIGHT
			| Graphics.BOTTOM );

			//TOP BAR
			g.setClip( dx + cornerImages[0].getWidth(), dy,
			dw - cornerImages[0].getWidth() * 2, dh );
			g.drawImage( overlays[1], 0, 0, Graphics.LEFT | Graphics.TOP );

			//left bar
			g.setClip( dx, dy + cornerImages[0].getHeight(),
			cornerImages[0].getWidth(), dh - cornerImages[0].getHeight() * 2 );
			g.drawImage( overlays[1], 0, 0, Graphics.LEFT | Graphics.TOP );

			//right bar
			g.setClip( dx + dw - cornerImages[0].getWidth(), dy + cornerImages[0].getHeight(),
			cornerImages[0].getWidth(), dh - cornerImages[0].getHeight() * 2 );
			g.drawImage( overlays[1], 0, 0, Graphics.LEFT | Graphics.TOP );
		}

		g.setClip( 0, 0, width, height );
	}

	/**
	 * Rows are 24 pixels apart, starting at y 120 for a two-entry list and 86 otherwise, matching
	 * the frame and cursor tables `drawFrame` and `updateCursorY` choose by list size.
	 */
	private void drawLanguageMenu(Graphics g) {
		drawFrame( g );
		drawSelectionHighlight( g );
		g.setFont( mainMenuStandardFont );

		for (int i = 0; i < languageItems.size(); i++) {
			if (i == languageCursor) {
				g.setColor( 0xFFFFFF );
			} else {
				g.setColor( 0x000000 );
			}
			if (languageItems.size() == 2) {
				g.drawString( (String)languageItems.elementAt( i ),
				width >> 1, 120 + i * 24,
				Graphics.HCENTER | Graphics.TOP );
			} else {
				g.drawString( (String)languageItems.elementAt( i ),
				width >> 1, 86 + i * 24,
				Graphics.HCENTER | Graphics.TOP );
			}
		}
	}

	private void drawHelpList(Graphics g) {
		// Overflow is cleared so the help panel always uses the default margins.
		optionsOverflow = false;
		drawFrame( g );

		g.setColor( 0x000000 );
		int row = 0;

		g.setFont( gui1Font );
		int lineHeight = gui1Font.getHeight();

		int hr = 8;

		//Last page logic for scrolling with less than 8 lines
		if (helpCount < 8) {
			hr = helpCount;
		}

		for (int i = helpScrollIndex; i < hr + helpScrollIndex; i++) {
			g.drawString( (String)helpLines.elementAt( i ), 47, 83 + lineHeight * row, Graphics.LEFT | Graphics.TOP );
			row++;
		}

		// scrollbar
		if (helpCount > hr) {
			int scrollHeight = lineHeight * row;

			g.setColor( 0x404040 );
			g.drawRect( 184, 83, 8, scrollHeight );

			int innerScrollHeight = scrollHeight - 4;
			double scrollRatio = (double)hr / helpCount;
			double scrollBarHeight = scrollRatio * innerScrollHeight;

			double scrollbarLayPerOnePixel = (double)innerScrollHeight / helpCount * helpScrollIndex;
			int scrollY = (int)scrollbarLayPerOnePixel + 83 + 2;
			int barHeight = (int)scrollBarHeight + 2;

			g.setColor( 0x202020 );
			g.fillRect( 186, scrollY, 5, barHeight );
		}
	}

	/**
	 * Maps `statusMessage` to the displayed text. A connection error is shown as is. The literal
	 * "DownloadError" becomes the unknown-error text. Unpack-finished and filesystem-full messages
	 * are shown unchanged, and anything else shows the download error. Text is wrapped to width -
	 * 70.
	 */
	private void drawErrorText(Graphics g) {
		if (statusMessage.equals( Strings.connectionError[languageValue] )) {
			displayText = Strings.connectionError[languageValue];
		} else if (statusMessage.equals( "DownloadError" )) {
			displayText = Strings.unknownError[languageValue];
		} else if (statusMessage.equals( Strings.unpackFinished[languageValue] )
			|| statusMessage.equals( Strings.filesystemFull[languageValue] )) {
			displayText = statusMessage;
		} else {
			displayText = Strings.downloadError[languageValue];
		}

		wrappedLines = TextLayout.wrap( displayText, width - 60 - 10, ScreenLayout.fontSmall );

		g.setColor( 0xFFFFFF );
		drawTextBlock( g, wrappedLines );
	}

	private void drawMessageText(Graphics g) {
		displayText = Strings.messageText[languageValue];

		wrappedLines = TextLayout.wrap( displayText, width - 60 - 10, ScreenLayout.fontSmall );

		g.setColor( 0x000000 );
		drawTextBlock( g, wrappedLines );
	}

	/**
	 * Draws the manager list in one of two modes. Beatbox mode shows header 4, the type name, two
	 * header buttons drawn pressed for one frame, a selector row and the beat list from
	 * `windowStart` on, clipped to the background. Guitar mode shows header 5 and the type list
	 * with localized names.
	 */
	private void drawBeatboxScreen(Graphics g, boolean drawProgressBar) {
		g.setColor( 0x222222 );
		g.drawImage( managerBackground, width / 2, 80, Graphics.HCENTER | Graphics.TOP );

		g.setColor( 0xFFFFFF );

		if (beatboxScreen.listScreen.useAllBeats) {
			g.setFont( mainMenuHighlightFont );
			g.drawString( (String)headerLabels.elementAt( 4 ),
			width >> 1, 5, Graphics.HCENTER | Graphics.TOP );

			g.setFont( mainMenuStandardFont );
			g.drawString( beatboxScreen.listScreen.getTypeName(), width / 2, 54,
			Graphics.HCENTER | Graphics.TOP );

			// A press flag shows the pressed image once and is cleared as it is drawn, so a press
			// lights its button for a single frame.
			for (int i = 0; i < 2; i++) {
				if (menuButtonPressed[i]) {
					g.drawImage( pressedButtons[i], ScreenLayout.headerPositions[i][0],
					ScreenLayout.headerPositions[i][1], Graphics.HCENTER | Graphics.TOP );
					menuButtonPressed[i] = false;
				} else {
					g.drawImage( normalButtons[i], ScreenLayout.headerPositions[i][0],
					ScreenLayout.headerPositions[i][1], Graphics.HCENTER | Graphics.TOP );
				}
			}

			// Rows below the background are hidden by this clip rather than by the loop, which
			// runs to the end of the list.
			g.setClip( 0, 80, width, managerBackground.getHeight() );

			//SELECTOR
			g.drawImage( selectionImage, width / 2 - managerBackground.getWidth() / 2,
			90 + 25 * ( beatboxScreen.listScreen.getBeatPos() - beatboxScreen.listScreen.windowStart )
			- ( selectionImage.getHeight() - ScreenLayout.fontMedium.getHeight() ) / 2,
			Graphics.LEFT | Graphics.TOP );

			g.setColor( 0xFFFFFF );

			//ITERATE THROUGH LIST
			listItems = beatboxScreen.listScreen.getBeatList();
			for (int i = 0; i < beatboxScreen.listScreen.getBeatCount() - beatboxScreen.listScreen.windowStart; i++) {
				singleItem = (Vector)listItems.elementAt( i + beatboxScreen.listScreen.windowStart );

				// Element 3 of each row is the icon index and element 0 the name; the names
				// "beat1" and "beat2" always get icon 1.
				int iconIndex = Integer.parseInt( (String)singleItem.elementAt( 3 ) );
				itemName = (String)singleItem.elementAt( 0 );

				if (itemName.equals( "beat1" ) || itemName.equals( "beat2" )) {
					g.drawImage( instrumentIcons[1], 25, 90 + 25 * i - ( instrumentIcons[1].getHeight() - ScreenLayout.fontMedium.getHeight() ) / 2,
					Graphics.LEFT | Graphics.TOP );
				} else {
					g.drawImage( instrumentIcons[iconIndex], 25, 90 + 25 * i - ( instrumentIcons[iconIndex].getHeight() - ScreenLayout.fontMedium.getHeight() ) / 2,
					Graphics.LEFT | Graphics.TOP );
				}

				g.drawString( itemName, 50, 90 + 25 * i, Graphics.LEFT | Graphics.TOP );
			}

			g.setClip( 0, 0, width, height );

			//PROGRESS BAR
			if (drawProgressBar) {
				drawProgressBar( g, beatboxScreen.listScreen.getBeatCount(),
				cacheRowCount, beatboxScreen.listScreen.windowStart );
			}

		} else if (guitarScreen.showAllTypes) {
			g.setFont( mainMenuHighlightFont );
			String str = (String)headerLabels.elementAt( 5 );
			// A header wider than the screen minus 10 pixels falls back to the medium bold
			// proportional font.
			if (mainMenuHighlightFont.stringWidth( str ) > width - 10) {
				g.setFont( Font.getFont( Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD, Font.SIZE_MEDIUM ) );
			}
			g.drawString( str, width >> 1, 5, Graphics.HCENTER | Graphics.TOP );

			g.setFont( mainMenuStandardFont );

			g.drawImage( selectionImage, width / 2 - managerBackground.getWidth() / 2,
			90 + 25 * guitarScreen.getTypeIndex() - ( selectionImage.getHeight() - ScreenLayout.fontMedium.getHeight() ) / 2, Graphics.LEFT | Graphics.TOP );

			g.setColor( 0xFFFFFF );
			listItems = guitarScreen.getTypes();
			for (int i = 0; i < listItems.size(); i++) {
				singleItem = (Vector)listItems.elementAt( i );
				itemName = (String)singleItem.elementAt( 0 );

				// Guitar rows keep the icon index in element 1; the row named "acoustic" always
				// gets icon 1.
				int iconIndex = Integer.parseInt( (String)singleItem.elementAt( 1 ) );
				if (itemName.equals( "acoustic" )) {
					g.drawImage( instrumentIcons[1], 25, 90 + 25 * i - ( instrumentIcons[1].getHeight() - ScreenLayout.fontMedium.getHeight() ) / 2,
					Graphics.LEFT | Graphics.TOP );
				} else {
					g.drawImage( instrumentIcons[iconIndex], 25, 90 + 25 * i - ( instrumentIcons[iconIndex].getHeight() - ScreenLayout.fontMedium.getHeight() ) / 2,
					Graphics.LEFT | Graphics.TOP );
				}

				String typeName = null;
				if (i == 0) {
					typeName = Strings.firstGuitarType[languageValue];
				}

				if (i == 1) {
					typeName = Strings.secondGuitarType[languageValue];
				}

				if (i == 2) {
					typeName = Strings.thirdGuitarType[languageValue];
				}

				g.drawString( typeName, 50, 90 + 25 * i, Graphics.LEFT | Graphics.TOP );
			}

			g.setClip( 0, 0, width, height );
		}
	}

	/**
	 * Draws a scroll bar only when there are more items than visible rows. The track runs from y
	 * 85 to height - 35. For height 320, 30 items and 10 visible rows, the track is 200 with inner
	 * 196, the thumb is 65 + 2 = 67, and at `iteration` 20 it starts at 130 + 87 = 217.
	 */
	public final void drawProgressBar(Graphics g, double dataSize, double viewSize, double iteration) {
		if (dataSize > viewSize) {
			int progressbarHeight = height - 85 - 35;
			int scrollX = width - 8 - 25;

			g.setColor( 0xFFFFFF );
			g.drawRect( scrollX, 85, 8, progressbarHeight );

			int innerScrollHeight = progressbarHeight - 4;
			double scrollRatio = viewSize / dataSize;
			double scrollBarHeight = scrollRatio * innerScrollHeight;

			double scrollbarPosition = innerScrollHeight / dataSize * iteration;

			int barX = scrollX + 2;
			int barY = (int)scrollbarPosition + 85 + 2;
			int barHeight = (int)scrollBarHeight + 2;

			g.setColor( 0xDDDFDE );
			g.fillRect( barX, barY, 5, barHeight );
		}
	}

	/**
	 * The panel is at least 100 pixels high, otherwise line count × font height + 10, and the
	 * lines are centred around the screen centre. With 4 lines of 15 pixels the panel is 100 and
	 * the text starts at height / 2 - 30. The colour is set here after any the caller chose, so
	 * all blocks draw their text in 0x404040.
	 */
	private void drawTextBlock(Graphics g, String[] lines2) {
		g.setColor( 0x404040 );
		g.setFont( ScreenLayout.fontSmall );

		if (g.getFont().getHeight() * lines2.length < 100) {
			drawCenteredPanel( g, width - 60 - 2, 100 );
		} else {
			drawCenteredPanel( g, width - 60 - 2, g.getFont().getHeight() * lines2.length + 10 );
		}

		for (int i = 0; i < lines2.length; i++) {
			g.drawString( lines2[i], width / 2, height / 2 - g.getFont().getHeight() * lines2.length / 2 + i * g.getFont().getHeight(),
			Graphics.HCENTER | Graphics.TOP );
		}
	}

	/**
	 * Tints the whole screen, then centres a panel of the given size on it.
	 */
	private void drawCenteredPanel(Graphics g, int w, int h) {
		//DRAW SCREEN TINT
		g.drawImage( overlays[0], 0, 0, Graphics.LEFT | Graphics.TOP );

		int sx = width / 2;
		int sy = height / 2;
		int x = sx - w / 2;
		int y = sy - h / 2;

		drawPanel( g, x, y, w, h, false );
	}

	private void drawStatusText(Graphics g) {
		displayText = Strings.downloadingText[languageValue];

		wrappedLines = TextLayout.wrap( displayText, width - 60 - 10, ScreenLayout.fontSmall );

		drawTextBlock( g, wrappedLines );

		drawLoadingBar( g );
	}

	/**
	 * Fills up to 166 pixels inside a 170 × 10 outline. A `progress` of 0.5 fills 83 + 1 = 84
	 * pixels, and the extra pixel keeps a sliver visible at 0.
	 */
	private void drawLoadingBar(Graphics g) {
		g.setColor( 0xFFFFFF );
		g.drawRect( 35, 180, 170, 10 );
		g.setColor( 0xDDDFDE ); // progress color
		g.fillRect( 37, 182, (int)( progress * 166.0 ) + 1, 7 );
	}

	private void drawStatusMessage(Graphics g) {
		wrappedLines = TextLayout.wrap( statusMessage, width - 60 - 10, ScreenLayout.fontSmall );

		g.setColor( 0xFFFFFF );
		drawTextBlock( g, wrappedLines );
	}

	/**
	 * Compact mode draws the left index in the left corner and the right index in the right
	 * corner. Otherwise `footerRightLabel` is centred in the medium font, and the small corner
	 * labels use `footerLeftLabel` and `footerCenterLabel`. So `setFooterLabelsWithCenter(2, 1,
	 * 7)` shows label 2 on the left, 1 in the middle and 7 on the right.
	 */
	private void drawFooter(Graphics g) {
		g.setColor( 0xFFFFFF );
		g.setFont( mainMenuStandardFont );
		if (this.compactLayout) {
			String leftLabel = (String)footerLabels.elementAt( footerLeftLabel );
			String rightLabel = (String)footerLabels.elementAt( footerRightLabel );
			g.drawString( leftLabel, 2, height - 2, Graphics.LEFT | Graphics.BOTTOM );
			g.drawString( rightLabel, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM );
		} else {
			g.setFont( ScreenLayout.fontMedium );
			g.drawString( (String)footerLabels.elementAt( footerRightLabel ), width / 2, height - 2, Graphics.HCENTER | Graphics.BOTTOM );

			g.setFont( ScreenLayout.fontSmall );
			String leftLabel = (String)footerLabels.elementAt( footerLeftLabel );
			String rightLabel = (String)footerLabels.elementAt( footerCenterLabel );

			g.drawString( leftLabel, 2, height - 2, Graphics.LEFT | Graphics.BOTTOM );
			g.drawString( rightLabel, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM );
		}
	}

	/**
	 * Picks the help text for the screen beneath the overlay, choosing between two beatbox texts
	 * by player visibility and between two manager texts by list mode. It wraps the text to 125
	 * pixels in `gui1Font` and restarts scrolling at the top. With no matching screen the text
	 * stays empty.
	 */
	private void buildHelpLines() {
		helpScrollIndex = 0;
		helpLines = null;
		helpLines = new Vector();
		String text = "";

		if (returnState == 1) {
			text = defaultMenuHelpText;
		} else if (returnState == 2) { //Beatbox
			if (beatboxScreen.isPlayerVisible()) {
				text = beatboxPlayHelpText;
			} else {
				text = beatboxMenuHelpText;
			}
		} else if (returnState == 3) {
			text = guitarMenuHelpText;
		} else if (returnState == 4) {
			text = keyboardHelpText;
		} else if (returnState == 8) {
			text = motionSensorHelpText;
		} else if (returnState == 9 && beatboxScreen.listScreen.useAllBeats) {
			text = beatboxRecordHelpText;
		} else if (returnState == 9 && guitarScreen.showAllTypes) {
			text = guitarPlayHelpText;
		}

		wrappedLines = TextLayout.wrap( text, 125, gui1Font );

		for (int i = 0; i < wrappedLines.length; i++) {
			helpLines.addElement( wrappedLines[i] );
		}

		helpCount = helpLines.size();
	}

	/**
	 * Used in compact layout; `footerCenterLabel` keeps its previous value.
	 */
	public final void setFooterLabels(
	int container, int subElement) {
		footerLeftLabel = container;
		footerRightLabel = subElement;
	}

	public final void setFooterLabelsWithCenter(int container, int subElement, int focus) {
		footerLeftLabel = container;
		footerRightLabel = subElement;
		footerCenterLabel = focus;
	}

	/**
	 * Language lists of 2 and 5 entries each have their own cursor table indexed by
	 * `languageCursor`; other sizes leave the band where it is. Non-language menus use the primary
	 * table indexed by `itemValue`.
	 */
	private void updateCursorY(boolean language, int length) {
		if (language) {
			switch (length) {
				case 2:
					mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterSecondaryVerticalCursorOffsets[languageCursor];
					break;
				case 5:
					mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterTertiaryVerticalCursorOffsets[languageCursor];
					break;
			}
		} else {
			mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterPrimaryVerticalCursorOffsets[itemValue];
		}
	}

	/**
	 * Maps a carousel item to its screen; any other value, such as -1, does nothing.
	 */
	public final void navigateTo(int location) {
		switch (location) {
			case 0:
				openMotionScreen();
				break;
			case 1:
				openBeatboxScreen();
				break;
			case 2:
				openGuitarScreen();
				break;
			case 3:
				openKeyboardScreen();
				break;
		}
	}

	/**
	 * Translates the key into a command, handles it for the current state, and repaints once after
	 * every press.
	 */
	public final void keyPressed(int keyCode) {
		// command codes as mapped by ControlGroup
		int command = ControlGroup.findGroupId( keyCode );

		switch (state) {
			case 1:
				switch (command) {
					// Confirm re-checks that the selected item's assets are still loaded and
					// clears `instrumentsReady` if not. When it is not ready, it starts loading
					// and shows the prompt; otherwise it opens the selected screen.
					case 1:
					case 21:
						maxUsedMem = 0;
						if (instrumentsReady) {
							closeMidiPlayer();
							mainMenuCurrentAnimationFrame = mainMenuHorizontalOffsets.length - 1;

							switch (selectedItem) {
								case 0:
									if (guitarSprite == null) {
										instrumentsReady = false;
									}
									break;
								case 1:
									if (instrumentImage == null) {
										instrumentsReady = false;
									}
									break;
								case 2:
									if (drumKitImages == null) {
										instrumentsReady = false;
									}
									break;
								case 3:
									if (pianoKeyImages == null) {
										instrumentsReady = false;
									}
									break;
							}
						}

						if (!instrumentsReady) {
							FileStore.startLoading();
							promptVisible = true;
							if (this.compactLayout) {
								setFooterLabels( 0, 6 );
							} else {
								setFooterLabelsWithCenter( 0, 0, 6 );
							}
						} else {
							navigateTo( selectedItem );
						}
						break;
					// With the prompt showing, this key dismisses it and reopens the menu;
					// otherwise it opens the pause menu over the main menu.
					case 3:
						if (promptVisible) {
							promptVisible = false;
							openMainMenu();
							break;
						}
						returnState = state;
						openPauseScreen();
						break;

					case 12:
						if (promptVisible) {
							break;
						}

						// Until the instruments are ready, each carousel move asks the file store
						// to prepare.
						if (!instrumentsReady) {
							FileStore.prepare();
						}

						// Right moves cycle the selection forward from 0 to 3, and the left move
						// below cycles backward. A selection of -1 is treated as 0 by both.
						if (selectedItem <= 0) {
							selectedItem = 1;
						} else if (selectedItem == 1) {
							selectedItem = 2;
						} else if (selectedItem == 2) {
							selectedItem = 3;
						} else if (selectedItem == 3) {
							selectedItem = 0;
						}

						// Each move plays the menu click, marks a back animation if a move is
						// still running, and rotates the carousel.
						startMidiSound();

						if (mMainMenuCarouselAnimating) {
							mMainMenuBackCarouselAnimating = true;
						}

						rotateCarousel( MAIN_MENU_CAROUSEL_RIGHT );
						break;

					case 13:
						if (promptVisible) {
							break;
						}

						if (!instrumentsReady) {
							FileStore.prepare();
						}

						if (selectedItem <= 0) {
							selectedItem = 3;
						} else if (selectedItem == 1) {
							selectedItem = 0;
						} else if (selectedItem == 2) {
							selectedItem = 1;
						} else if (selectedItem == 3) {
							selectedItem = 2;
						}

						startMidiSound();

						if (mMainMenuCarouselAnimating) {
							mMainMenuBackCarouselAnimating = true;
						}

						rotateCarousel( MAIN_MENU_CAROUSEL_LEFT );
						break;

					case 20:
						if (instrumentsReady) {
							returnState = state;
							openPauseScreen();
						}
						break;
					// Dismisses the prompt if shown; otherwise it closes the menu player and exits
					// the application.
					case 22:
						if (promptVisible) {
							promptVisible = false;
							openMainMenu();
							break;
						}
						closeMidiPlayer();
						app.exitApp();
						break;
				}
				break;

			case 2:
				// Player mode and list mode share the navigation mappings and differ in confirm
				// and back, which both go through `activate`.
				if (beatboxScreen.isPlayerMode()) {
					switch (command) {
						case 1:
						case 21:
							if (!beatboxScreen.isBusy() && beatboxScreen.playerScreen.playing) {
								beatboxScreen.cancelAction();
							} else {
								beatboxScreen.activate();
							}
							break;
						case 3:
						case 20:
							if (!beatboxScreen.isBusy()) {
								returnState = state;
								openPauseScreen();
							}
							break;
						case 10:
							beatboxScreen.setLocked( true );
							break;
						case 11:
							beatboxScreen.setLocked( false );
							break;
						case 12:
							beatboxScreen.setActive( true );
							break;
						case 13:
							beatboxScreen.setActive( false );
							break;
						case 22:
							beatboxScreen.activate();
							openMainMenu();
							break;
					}
				} else {
					switch (command) {
						case 1:
						case 21:
							if (beatboxScreen.listScreen.getBeatCount() > 0) {
								if (beatboxScreen.isBusy()) {
									beatboxScreen.activate();
								} else {
									beatboxScreen.cancelAction();
								}
							}
							break;
						case 3:
						case 20:
							if (!beatboxScreen.isBusy()) {
								beatboxScreen.activate();
								returnState = state;
								openPauseScreen();
							}
							break;
						case 10:
							beatboxScreen.setLocked( true );
							break;
						case 11:
							beatboxScreen.setLocked( false );
							break;
						case 12:
							beatboxScreen.setActive( true );
							break;
						case 13:
							beatboxScreen.setActive( false );
							break;
						case 22:
							beatboxScreen.activate();
							openMainMenu();
							break;
					}
				}
				break;

			case 3: //Guitar
				// Number, star and pound keys update the guitar preset and still pass through the
				// command switch below, so one key can do both.
				if (( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 )
					|| keyCode == KEY_STAR
					|| keyCode == KEY_POUND) {
					guitarScreen.updatePreset( true, keyCode );
				}

				switch (command) {
					case 1:
					case 21:
						// Confirm toggles playback: a started player stops, otherwise the chord is
						// reloaded and played when a chord type resolves.
						if (guitarScreen.player != null && guitarScreen.player.getState() == Player.STARTED) {
							guitarScreen.stopPlayback();
						} else {
							if (guitarScreen.resolveChordType() > -1) {
								guitarScreen.loadChord();
								guitarScreen.startPlayback();
							}
						}
						break;
					case 3:
					case 20:
						if (!guitarScreen.isPlaying()) {
							guitarScreen.clearFingers();
							returnState = state;
							openPauseScreen();
						}
						break;
					case 10:
						guitarScreen.navigate( true );
						break;
					case 11:
						guitarScreen.navigate( false );
						break;
					case 12:
						guitarScreen.cycleGroup( true );
						break;
					case 13:
						guitarScreen.cycleGroup( false );
						break;
					case 22:
						guitarScreen.stopPlayback();
						openMainMenu();
						break;
				}
				break;

			case 4: //Keyboard
				switch (keyboardScreen.getMode()) {
					case 1: {
						boolean overridePreset = false;
						// With the standard key codes, the subtractions map keys 1 to 9 to indices
						// 0 to 8, star to 9, 0 to 10 and pound to 11. A preset key skips the
						// command handling below.
						switch (keyCode) {
							case KEY_POUND:
								keyboardScreen.keyIndex = keyCode - 24;
								keyboardScreen.togglePreset( keyCode );
								overridePreset = true;
								break;
							case KEY_STAR:
								keyboardScreen.keyIndex = keyCode - 33;
								keyboardScreen.togglePreset( keyCode );
								overridePreset = true;
								break;
							case KEY_NUM0:
								keyboardScreen.keyIndex = keyCode - 38;
								keyboardScreen.togglePreset( keyCode );
								overridePreset = true;
								break;
							case KEY_NUM1:
							case KEY_NUM2:
							case KEY_NUM3:
							case KEY_NUM4:
							case KEY_NUM5:
							case KEY_NUM6:
							case KEY_NUM7:
							case KEY_NUM8:
							case KEY_NUM9:
								keyboardScreen.keyIndex = keyCode - 49;
								keyboardScreen.togglePreset( keyCode );
								overridePreset = true;
								break;
						}

						if (!overridePreset) {
							switch (command) {
								case 1:
								case 21:
									if (!keyboardScreen.playing) {
										// A player in state 0 (`Player.CLOSED`) gets an extra
										// `playNote` call before the normal one.
										if (keyboardScreen.player != null && keyboardScreen.player.getState() == 0) {
											keyboardScreen.playNote();
										}
										keyboardScreen.playNote();
										keyboardScreen.startPlayback();
										keyboardScreen.playing = true;
									} else {
										keyboardScreen.stopPlayback();
									}
									break;
								case 3:
								case 20:
									if (!keyboardScreen.playing) {
										returnState = state;
										openPauseScreen();
									}
									break;
								case 10:
									keyboardScreen.navigate( true );
									break;
								case 11:
									keyboardScreen.navigate( false );
									break;
								case 12:
									keyboardScreen.moveRow( true );
									break;
								case 13:
									keyboardScreen.moveRow( false );
									break;
								case 22:
									keyboardScreen.stopPlayback();
									openMainMenu();
									break;
							}
						}
						break;
					}

					case 2:
						//PRESET BUTTON
						if (( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 )
							|| keyCode == KEY_STAR
							|| keyCode == KEY_POUND) {
							keyboardScreen.sendKey( true, keyCode );
						}

						switch (command) {
							case 1:
							case 21:
								if (!keyboardScreen.playing) {
									keyboardScreen.loadAudio();
									keyboardScreen.startPlayback();
									keyboardScreen.playing = true;
								} else {
									keyboardScreen.stopPlayback();
								}
								break;
							case 3:
							case 20:
								if (!keyboardScreen.playing) {
									returnState = state;
									openPauseScreen();
								}
								break;
							case 10:
								keyboardScreen.navigate( true );
								break;
							case 11:
								keyboardScreen.navigate( false );
								break;
							case 12:
								keyboardScreen.moveRow( true );
								break;
							case 13:
								keyboardScreen.moveRow( false );
								break;
							case 22:
								keyboardScreen.stopPlayback();
								openMainMenu();
								break;
						}
						break;
				}
				break;

			case 5: // PAUSE SCREEN
				switch (command) {
					case 1:
					case 21:
						// Row actions depend on the screen beneath. Row 0 opens the manager for
						// the beatbox (only when its player is hidden) or the guitar, otherwise
						// the language screen. Row 1 opens the font screen, or the language screen
						// for the beatbox and guitar. Row 2 exits from the main menu, opens the
						// font screen for the beatbox and guitar, and leaves the manager,
						// reloading if needed; elsewhere it returns to the main menu.
						if (itemValue == 0) {
							if (returnState == 2) {
								if (!beatboxScreen.isPlayerVisible()) {
									openManagerScreen();
								}
							} else if (returnState == 3) {
								openManagerScreen();
							} else {
								openLanguageScreen();
							}
						} else if (itemValue == 1) {
							if (returnState != 2 && returnState != 3) {
								openFontScreen();
							} else {
								openLanguageScreen();
							}
						} else if (itemValue == 2) {
							if (returnState == 1) {
								app.exitApp();
							} else if (returnState != 2 && returnState != 3) {
								if (returnState == 9) {
									if (beatboxScreen.listScreen.useAllBeats) {
										if (needReload) {
											beatboxScreen.listScreen.resetBeat();
											beatboxScreen.listScreen.loadBeatFile();
											needReload = false;
										}
										beatboxScreen.listScreen.useAllBeats = false;
										openBeatboxScreen();
									} else {
										if (needReload) {
											guitarScreen.chordIndex = 0;
											guitarScreen.loadTypes();
											needReload = false;
										}
										guitarScreen.showAllTypes = false;
										openGuitarScreen();
									}
								} else {
									openMainMenu();
								}
							} else {
								openFontScreen();
							}
						} else if (itemValue == 3) {
							if (returnState == 9) {
								openManagerScreen();
							} else {
								openMainMenu();
							}
						}
						break;

					// Returns to the screen beneath the pause menu.
					case 3:
						if (returnState == 1) {
							openMainMenu();
						} else if (returnState == 4) {
							openKeyboardScreen();
						} else if (returnState == 3) {
							openGuitarScreen();
						} else if (returnState == 2) {
							openBeatboxScreen();
						} else if (returnState == 8) {
							openMotionScreen();
						} else if (returnState == 9) {
							openManagerScreen();
						}
						break;

					// Moves up with wrap-around over rows 0 to 2, or 0 to 3 for the guitar and
					// beatbox, so row 0 moves to the last row; the arrow flag lights the button.
					case 10: {
						menuButtonPressed[2] = true;
						int lastItem = 2;
						if (returnState == 3 || returnState == 2) {
							lastItem = 3;
						}
						itemValue = itemValue > 0 ? itemValue - 1 : lastItem;
						mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterPrimaryVerticalCursorOffsets[itemValue];
						break;
					}

					case 11: {
						menuButtonPressed[3] = true;
						int lastItem = 2;
						if (returnState == 3 || returnState == 2) {
							lastItem = 3;
						}
						itemValue = itemValue < lastItem ? itemValue + 1 : 0;
						mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterPrimaryVerticalCursorOffsets[itemValue];
						break;
					}

					// Resumes the screen beneath; overlay states cannot be `returnState` here, so
					// none is handled.
					case 22:
						state = returnState;
						if (state == 1) {
							openMainMenu();
						} else if (state == 2) {
							openBeatboxScreen();
						} else if (state == 3) {
							openGuitarScreen();
						} else if (state == 4) {
							openKeyboardScreen();
						} else if (state == 9) {
							openManagerScreen();
						} else if (state == 8) {
							openMotionScreen();
						}
						break;
				}
				break;

			case 6: // LANGUAGE SCREEN
				System.out.println( "Language screen" );
				switch (command) {
					case 1:
					case 21:
						// Commits the cursor, sets the application language, and reloads the
						// strings even if setting the language throws. First run then opens the
						// main menu, plays a note and clears the flag; otherwise it returns to the
						// pause menu, reloading the chord for the guitar.
						languageValue = languageCursor;
						try {
							app.setLanguage( resources.getLanguageCode( languageValue ) );
							resources.languageCode = resources.getLanguageCode( languageValue );
						} catch (Exception e) {
							e.printStackTrace();
						}

						resources.loadStrings(); //INITIALIZE LOCALIZED STRINGS

						if (app.firstRun) {
							openMainMenu();
							keyboardScreen.playNote();
							app.firstRun = false;
						} else {
							openPauseScreen();
							if (returnState == 3) {
								guitarScreen.loadChord();
							}
						}
						MusicMate.getInstance().language = resources.languageCode;
						break;

					case 3:
					case 22:
						// On first run there is no earlier screen, so backing out exits the
						// application.
						if (app.firstRun) {
							app.exitApp();
							break;
						}
						openPauseScreen();
						break;

					case 10:
						// Moves the cursor with wrap-around and moves the band only for the 2- and
						// 5-entry tables.
						if (languageCursor > 0) {
							languageCursor--;
							if (languageItems.size() == 5) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterTertiaryVerticalCursorOffsets[languageCursor];
							} else if (languageItems.size() == 2) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterSecondaryVerticalCursorOffsets[languageCursor];
							}
						} else {
							languageCursor = languageItems.size() - 1;
							if (languageItems.size() == 5) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterTertiaryVerticalCursorOffsets[languageCursor];
							} else if (languageItems.size() == 2) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterSecondaryVerticalCursorOffsets[languageCursor];
							}
						}
						break;

					case 11:
						System.out.println( "down" );
						if (languageCursor < languageItems.size() - 1) {
							languageCursor++;
							if (languageItems.size() == 5) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterTertiaryVerticalCursorOffsets[languageCursor];
							} else if (languageItems.size() == 2) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterSecondaryVerticalCursorOffsets[languageCursor];
							}
						} else {
							languageCursor = 0;
							if (languageItems.size() == 5) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterTertiaryVerticalCursorOffsets[languageCursor];
							} else if (languageItems.size() == 2) {
								mainMenuSelectionHighlighterYPosition = mainMenuSelectionHighlighterSecondaryVerticalCursorOffsets[languageCursor];
							}
						}
						break;
				}
				break;

			case 7: // FONT SCREEN
				// Keys 0, 1 and 2 switch the help font and reopen the screen, which re-wraps the
				// lines with the new font.
				switch (keyCode) {
					case KEY_NUM0:
						gui1Font = ScreenLayout.fontMedium;
						openFontScreen();
						break;
					case KEY_NUM1:
						gui1Font = ScreenLayout.fontLarge;
						openFontScreen();
						break;
					case KEY_NUM2:
						gui1Font = ScreenLayout.fontSmall;
						openFontScreen();
						break;
				}
				if (keyCode == KEY_NUM0) {
					gui1Font = ScreenLayout.fontMedium;
				}
				switch (command) {
					case 3:
					case 22:
						openPauseScreen();
						break;
					case 10:
						// Scrolls within 0 to `helpCount` - 8; with 20 lines the last start index
						// is 12, and a list of 8 or fewer lines never scrolls.
						if (helpScrollIndex > 0) {
							helpScrollIndex--;
							menuButtonPressed[3] = true;
						} else {
							menuButtonPressed[3] = false;
						}
						break;
					case 11:
						if (helpScrollIndex < helpCount - 8) {
							if (helpCount > 8) {
								helpScrollIndex++;
								menuButtonPressed[2] = true;
							}
						} else {
							menuButtonPressed[2] = false;
						}
						break;
				}
				break;

			case 8: //Motion
				// While calibrating, commands are handled here and the `break` skips both the
				// normal commands and the drum pads. Confirm applies the setup, while command 22
				// leaves setup without applying; both then restart the sensor.
				if (motionScreen.isCalibrating()) {
					switch (command) {
						case 1:
						case 21:
							motionScreen.applySetup();
							if (this.compactLayout) {
								setFooterLabels( 14, 2 );
							} else {
								setFooterLabelsWithCenter( 2, 14, 13 );
							}
							motionScreen.start();
							break;
						case 3:
						case 20:
							returnState = state;
							openPauseScreen();
							break;
						case 10:
							motionScreen.changeSetting( false );
							break;
						case 11:
							motionScreen.changeSetting( true );
							break;
						case 22:
							if (this.compactLayout) {
								setFooterLabels( 14, 2 );
							} else {
								setFooterLabelsWithCenter( 2, 14, 13 );
							}
							motionScreen.setSetupMode( false );
							motionScreen.start();
							break;
					}
					break;
				}

				// Outside calibration, confirm returns to setup mode and stops the sensor, and the
				// four direction commands select sensors 0, 2, 3 and 1.
				switch (command) {
					case 1:
					case 21:
						motionScreen.setSetupMode( true );
						motionScreen.stopSensor();
						if (this.compactLayout) {
							setFooterLabels( 1, 2 );
						} else {
							setFooterLabelsWithCenter( 2, 1, 13 );
						}
						break;
					case 3:
					case 20:
						returnState = state;
						openPauseScreen();
						break;
					case 4:
						motionScreen.reset();
						break;
					case 10:
						motionScreen.selectSensor( 0 );
						break;
					case 11:
						motionScreen.selectSensor( 2 );
						break;
					case 12:
						motionScreen.selectSensor( 3 );
						break;
					case 13:
						motionScreen.selectSensor( 1 );
						break;
					case 22:
						openMainMenu();
						break;
				}

				//DRUM PADS
				if (drumPadsEnabled) {
					// The optional swap exchanges keys 2 and 8 before mapping, so with the swap,
					// key 2 plays drum 2. Every pad plays at velocity 127, the top of the MIDI
					// range.
					if (app.swapDrumKeys) {
						if (keyCode == KEY_NUM2) {
							keyCode = KEY_NUM8;
						} else if (keyCode == KEY_NUM8) {
							keyCode = KEY_NUM2;
						}
					}
					switch (keyCode) {
						case KEY_NUM2:
							motionScreen.playDrum( 0, (byte)127, 0 );
							break;
						case KEY_NUM4:
							motionScreen.playDrum( 1, (byte)127, 0 );
							break;
						case KEY_NUM6:
							motionScreen.playDrum( 3, (byte)127, 0 );
							break;
						case KEY_NUM8:
							motionScreen.playDrum( 2, (byte)127, 0 );
							break;
					}
				}
				break;

			case 9: // manager
				switch (command) {
					case 1:
					case 21:
						// Confirm on an item that is not a default beat or type opens removal when
						// it is already present, and the download prompt otherwise; default items
						// ignore it.
						if (beatboxScreen.listScreen.useAllBeats) {
							String beatFile = beatboxScreen.listScreen.getBeatFile();

							if (!( beatFile.equals( "1.mid" ) ) && !( beatFile.equals( "2.mid" ) )) {
								if (beatboxScreen.listScreen.isBeatEnabled()) {
									openTrackDetails();
								} else {
									openTrackHelp();
								}
							}
						} else {
							if (guitarScreen.getTypeIndex() != 0) {
								if (guitarScreen.hasBeat()) {
									openTrackDetails();
								} else {
									openTrackHelp();
								}
							}
						}
						break;

					case 3:
					case 20:
						returnState = state;
						openPauseScreen();
						break;

					case 4:
						// Command 4 opens removal for enabled non-default items and the warning
						// for enabled defaults ("1.mid" and "2.mid", or guitar type 0).
						if (beatboxScreen.listScreen.useAllBeats) {
							String beatFile = beatboxScreen.listScreen.getBeatFile();
							if (!beatFile.equals( "1.mid" ) && !beatFile.equals( "2.mid" ) && beatboxScreen.listScreen.isBeatEnabled()) {
								openTrackDetails();
							}
							if (( beatFile.equals( "1.mid" ) || beatFile.equals( "2.mid" ) ) && beatboxScreen.listScreen.isBeatEnabled()) {
								openWarningScreen();
							}
						} else {
							if (guitarScreen.getTypeIndex() != 0) {
								if (guitarScreen.hasBeat()) {
									openTrackDetails();
								}
							} else if (guitarScreen.hasBeat()) {
								openWarningScreen();
							}
						}
						break;

					case 10:
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.stepBeat( true );
						} else {
							guitarScreen.moveType( true );
						}
						break;
					case 11:
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.stepBeat( false );
						} else {
							guitarScreen.moveType( false );
						}
						break;
					case 12:
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.changeType( true );
						}
						break;
					case 13:
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.changeType( false );
						}
						break;

					case 22:
						// Leaving the manager reloads the list for the mode and returns to its
						// instrument screen.
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.loadBeatFile();
							openBeatboxScreen();
						} else {
							guitarScreen.loadTypes();
							openGuitarScreen();
						}
						break;
				}
				break;

			case 10:
				switch (command) {
					case 3:
					case 22:
						// Cancelling the progress screen stops the transfer for the active list
						// mode and returns to the manager.
						if (beatboxScreen.listScreen.useAllBeats) {
							DownloadQueue.cancel();
						} else {
							guitarScreen.cancelDownload();
						}
						openManagerScreen();
						break;
				}
				break;

			case 11:
				switch (command) {
					case 1:
					case 21:
						// Starting a download shows the progress screen and sets `needReload` so
						// the list refreshes when the manager is left.
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.startDownload();
						} else {
							guitarScreen.startDownload();
						}
						openInfoScreen();
						needReload = true;
						break;
					case 3:
					case 22:
						openManagerScreen();
						break;
				}
				break;

			case 12:
				switch (command) {
					case 1:
					case 21:
						// The beatbox returns to the manager after removal; the guitar shows the
						// message screen first and then removes the type.
						if (beatboxScreen.listScreen.useAllBeats) {
							beatboxScreen.listScreen.removeBeat();
							openManagerScreen();
						} else {
							openMessageScreen();
							guitarScreen.removeType();
						}
						needReload = true;
						break;
					case 3:
					case 22:
						openManagerScreen();
						break;
				}
				break;

			case 13:
				switch (command) {
					case 1:
					case 21:
						openManagerScreen();
						break;
				}
				break;

			case 14:
				switch (command) {
					case 3:
						openMainMenu();
						break;
				}
				break;

			case 16:
				switch (command) {
					case 1:
					case 21:
						openManagerScreen();
						break;
				}
				break;
		}

		repaint();
	}

	/**
	 * Releases file-store holds on overlays, ends held keyboard and guitar preset keys, and treats
	 * command 2 as "back" for every state. Other keys clear the hold flags that `keyRepeated` set.
	 * The pause-menu arrow and manager button flags are then cleared and the screen repainted.
	 */
	public final void keyReleased(int keyCode) {
		if (( state == 5 || state == 6 || state == 7 ) && FileStore.isBusy()) {
			FileStore.release();
		}

		if (state == 4 && keyboardScreen.getMode() == 2
			&& ( ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ) || keyCode == KEY_STAR || keyCode == KEY_POUND )) {
			keyboardScreen.sendKey( false, keyCode ); // stops playback
		}

		if (state == 3 && ( ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ) || keyCode == KEY_STAR || keyCode == KEY_POUND )) {
			guitarScreen.updatePreset( false, keyCode );
		}

		int action = ControlGroup.findGroupId( keyCode );

		if (action == 2) {
			switch (state) {
				case 1:
					if (promptVisible) {
						promptVisible = false;
						openMainMenu();
					} else {
						closeMidiPlayer();
						app.exitApp();
					}
					break;
				case 2:
					beatboxScreen.activate();
					beatboxScreen.reset();
					openMainMenu();
					break;
				case 3:
					guitarScreen.stopPlayback();
					openMainMenu();
					break;
				case 4:
					keyboardScreen.stopPlayback();
					openMainMenu();
					break;
				case 5:
					// Same resume path as command 22 on the pause screen.
					state = returnState;
					if (state == 1) {
						openMainMenu();
					} else if (state == 2) {
						openBeatboxScreen();
					} else if (state == 3) {
						openGuitarScreen();
					} else if (state == 4) {
						openKeyboardScreen();
					} else if (state == 9) {
						openManagerScreen();
					} else if (state == 8) {
						openMotionScreen();
					}
					break;
				case 6:
					if (app.firstRun) {
						app.exitApp();
					} else {
						openPauseScreen();
					}
					break;
				case 7:
					openPauseScreen();
					break;
				case 8:
					// Leaving calibration restarts the sensor and returns early, so the
					// button-flag reset and repaint below are skipped for this release.
					if (motionScreen.isCalibrating()) {
						motionScreen.setSetupMode( false );
						if (this.compactLayout) {
							setFooterLabels( 14, 2 );
						} else {
							setFooterLabelsWithCenter( 2, 14, 13 );
						}
						motionScreen.start();
						return;
					}
					motionScreen.stopSensor();
					openMainMenu();
					break;
				case 9:
					// Back from the manager reloads its list if needed, leaves list mode, and
					// opens the pause menu with the instrument screen beneath.
					if (beatboxScreen.listScreen.useAllBeats) {
						if (needReload) {
							beatboxScreen.listScreen.resetBeat();
							beatboxScreen.listScreen.loadBeatFile();
							needReload = false;
						}
						beatboxScreen.listScreen.useAllBeats = false;
						returnState = 2;
						openPauseScreen();
					} else {
						if (needReload) {
							guitarScreen.chordIndex = 0;
							guitarScreen.loadTypes();
							needReload = false;
						}
						guitarScreen.showAllTypes = false;
						returnState = 3;
						openPauseScreen();
					}
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 16:
					openManagerScreen();
					break;
				case 14:
					openMainMenu();
					break;
			}
		} else {
			switch (state) {
				case 2:
					beatboxScreen.setEnabled( false );
					break;
				case 3:
					guitarScreen.setSuspended( false );
					break;
				case 4:
					keyboardScreen.setManualMode( false );
					break;
			}
		}
		menuButtonPressed[0] = false;
		menuButtonPressed[1] = false;
		menuButtonPressed[2] = false;
		menuButtonPressed[3] = false;

		repaint();
	}

	/**
	 * Turns held keys into repeated presses by forwarding them to `keyPressed`. Beatbox and guitar
	 * repeat the four direction commands only when their selection is not 0, and set a hold flag
	 * that `keyReleased` clears. The keyboard and motion screens filter by raw key code instead of
	 * command.
	 */
	public final void keyRepeated(int keyCode) {
		int command = ControlGroup.findGroupId( keyCode );
		switch (state) {
			case 2:
				if (beatboxScreen.getSelection() != 0) {
					beatboxScreen.setEnabled( true );
					switch (command) {
						case 10:
						case 11:
						case 12:
						case 13:
							keyPressed( keyCode );
							break;
					}
				}
				break;

			case 3:
				if (guitarScreen.getSelectedGroup() != 0) {
					guitarScreen.setSuspended( true );
					switch (command) {
						case 10:
						case 11:
						case 12:
						case 13:
							keyPressed( keyCode );
							break;
					}
				}
				break;

			case 4:
				if (keyboardScreen.row != 0) {
					switch (keyCode) {
						case -7:
						case -6:
						case -4:
						case -3:
						case -2:
						case -1:
							keyPressed( keyCode );
							break;
					}
				}
				break;

			case 5:
			case 6:
			case 7:
				switch (command) {
					case 10:
					case 11:
					case 12:
					case 13:
						// Overlay screens prepare the file store before each repeated move, just
						// as the main menu carousel does.
						if (!instrumentsReady) {
							FileStore.prepare();
						}
						keyPressed( keyCode );
						break;
				}
				break;

			case 8:
				if (motionScreen.isCalibrating()) {
					switch (command) {
						case 10:
						case 11:
						case 12:
						case 13:
							keyPressed( keyCode );
							break;
					}
				} else {
					switch (keyCode) {
						case -4:
						case -3:
						case -2:
						case -1:
							keyPressed( keyCode );
							break;
					}
				}
				break;

			case 9:
				switch (command) {
					case 10:
					case 11:
					case 12:
					case 13:
						keyPressed( keyCode );
						break;
				}
				break;
		}
		repaint();
	}

	/**
	 * Plays the menu click on the player made by `openMainMenu`, and does nothing without both
	 * player and control. A failed prefetch returns without sound. Both events use status bytes
	 * with low nibble 0, so they go to the first MIDI channel.
	 */
	private void startMidiSound() {
		if (mMainMenuMetronome == null || midiControl == null) {
			return;
		}
		try {
			mMainMenuMetronome.prefetch();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		// program change, then a note on
		midiControl.shortMidiEvent( 0xC0, 115, 0 );
		midiControl.shortMidiEvent( 0x90, 72, 127 );

		System.gc();
	}

	/**
	 * The field is cleared only after `close` succeeds; if `close` throws, the reference remains.
	 */
	private void closeMidiPlayer() {
		if (mMainMenuMetronome != null) {
			try {
				mMainMenuMetronome.close();
				mMainMenuMetronome = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each pass requests a repaint and sleeps 15 ms, giving at most about 66 requests per second.
	 */
	public final void run() {
		// The loop ends either when running goes false or when thread no longer refers to the
		// current thread. The 15 ms sleep only happens while the thread object is still alive.
		while (running && thread == Thread.currentThread()) {
			repaint();

			try {
				if (thread != null) {
					if (thread.isAlive()) {
						Thread.sleep( 15 );
					}
				} else {
					return;
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Creates the thread only when none is held; `exitState` clears it beforehand, so a new one is
	 * started each time.
	 */
	public final void startRendering() {
		running = true;

		if (thread == null) {
			thread = new Thread( this );
			thread.setPriority( Thread.MAX_PRIORITY );
		}

		thread.start();
	}

	/**
	 * Does not wait for the thread: the loop in `run` sees `thread` no longer matching and exits
	 * on its next check.
	 */
	private void stopRendering() {
		running = false;
		thread = null;
		System.gc();
	}

	/**
	 * Dispatches on the status string. Download progress is scaled to 0.7 so that unpacking can
	 * fill the rest; a downloader progress of 0.5 shows as 0.35. A finished, completed download
	 * enables the beat and returns to the manager. The three error strings set a localized message
	 * and open the result screen; any other string changes nothing but triggers a repaint.
	 */
	public final void onDownloadProgress(FileStore fileManager, Downloader downloader, String busy,
	boolean completed, int moduleId, String beatId) {

		if (busy.equals( "DownloadFinished" )) {
			if (completed) {
				beatboxScreen.listScreen.setBeatEnabled( true, moduleId, beatId );
				openManagerScreen();
				progress = 0;
			} else {
				progress = downloader.getProgress() * 0.7;
			}
		} else if (busy.equals( "DownloadUpdate" )) {
			if (completed) {
				progress = downloader.getProgress();
			} else {
				progress = downloader.getProgress() * 0.7;
			}
		} else if (busy.equals( "DownloadStopped" )) {
			openManagerScreen();
			progress = 0;
		} else {
			statusMessage = null;

			if (busy.equals( "ConnectionError" )) {
				statusMessage = Strings.connectionError[languageValue];
			} else if (busy.equals( "DownloadError" )) {
				statusMessage = Strings.downloadError[languageValue];
			} else if (busy.equals( "FilesystemFull" )) {
				statusMessage = Strings.filesystemFull[languageValue];
			}
			if (statusMessage != null) {
				progress = 0;
				openAboutScreen();
			}
		}

		System.gc();
		repaint();
	}

	/**
	 * Unpacking fills progress from 0.7 upward; an unpacker progress of 0.5 gives 0.7 + 0.15 =
	 * 0.85. When it finishes, the type is marked downloaded and the result screen shows the
	 * finished message.
	 */
	public final void onUnpackProgress(FileStore fileManager, Unpacker unpacker,
	String busy, int moduleId, String beatId) {
		if (busy.equals( "UnpackUpdate" )) {
			progress = 0.7 + unpacker.getProgress() * 0.3;
		} else if (busy.equals( "UnpackFinished" )) {
			guitarScreen.setTypeDownloaded( true, beatId );
			progress = 0;
			statusMessage = Strings.unpackFinished[languageValue];
			openAboutScreen();
		}

		System.gc();
		repaint();
	}

	/**
	 * Lets other code return to the manager and repaint at once.
	 */
	public final void reopenManager() {
		openManagerScreen();
		repaint();
	}

	// also checks whether there are system resources available for playing minimized beats
	private void playMutedMetronome() {
		// If creating or preparing the player throws, it stays null and the retry loop is skipped.
		Player resourceCheckPlayer = null;

		String metronomeFilePath = basePath + "module_beatbox/metronome/audio/classic1.mid";

		try {
			resourceCheckPlayer = FileStore.getInstance().createPlayer( metronomeFilePath, "audio/midi" );

			resourceCheckPlayer.realize();
			resourceCheckPlayer.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}

		resourceCheckDone = false;
		int retryCounter = 0;

		// Tries to start the muted player up to 21 times: the first 20 MediaExceptions only count
		// up, and the 21st ends the loop. After the first failure the log reports 19 more tries. A
		// successful start closes the player and returns at once. Only the
		// failure path reaches the close below.
		while (!resourceCheckDone && resourceCheckPlayer != null) {
			// The player is muted before every start attempt, so the check makes no sound.
			VolumeControl volController = (VolumeControl)resourceCheckPlayer.getControl( "VolumeControl" );
			if (volController != null) {
				volController.setMute( true );
			}

			try {
				resourceCheckPlayer.start();
				resourceCheckDone = true;
				Log.log( "Resource check - Successfully played muted player, returning" );
				resourceCheckPlayer.close();
				return;
			} catch (MediaException me) {
				if (retryCounter < 20) {
					retryCounter++;
				} else {
					resourceCheckDone = true;
				}
				Log.log( "Resource check - EXCEPTION starting muted player, will try " + ( 20 - retryCounter ) + " more times" );
				me.printStackTrace();
			}
		}

		try {
			resourceCheckPlayer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Draws the background, then the current state. Overlays first draw the screen beneath from
	 * `returnState`, and the footer is always drawn last. Used heap (total minus free) is sampled
	 * into `maxUsedMem` on every paint, and garbage collection runs every 100 paints.
	 */
	public final void paint(Graphics g) {
		g.drawImage( background, 0, 0, Graphics.LEFT | Graphics.TOP );
		g.setFont( mainMenuStandardFont );

		switch (state) {
			case 1:
				drawMainMenu( g );
				if (promptVisible) {
					// On the main menu the loading prompt and bar are drawn over the carousel
					// while resources are being loaded.
					drawTextBlock( g, new String[] { Strings.loadingResources[languageValue], "" } );
					drawLoadingBar( g );
				}
				break;
			case 2:
				beatboxScreen.paint( g );
				break;
			case 3:
				guitarScreen.paint( g );
				break;
			case 4:
				keyboardScreen.paint( g );
				break;
			case 5: // PAUSE SCREEN
				switch (returnState) {
					case 1:
						drawMainMenu( g );
						break;
					case 2:
						beatboxScreen.paint( g );
						break;
					case 3:
						guitarScreen.paint( g );
						break;
					case 4:
						keyboardScreen.paint( g );
						break;
					case 8:
						motionScreen.paint( g );
						break;
				}

				drawMenuItems( g );
				break;

			case 6: // LANGUAGE SCREEN
				switch (returnState) {
					case 1:
						drawMainMenu( g );
						break;
					case 2:
						beatboxScreen.paint( g );
						break;
					case 3:
						guitarScreen.paint( g );
						break;
					case 4:
						keyboardScreen.paint( g );
						break;
					case 8:
						motionScreen.paint( g );
						break;
				}

				drawLanguageMenu( g );
				break;
			case 7: // FONT SCREEN
				switch (returnState) {
					case 1:
						drawMainMenu( g );
						break;
					case 2:
						beatboxScreen.paint( g );
						break;
					case 3:
						guitarScreen.paint( g );
						break;
					case 4:
						keyboardScreen.paint( g );
						break;
					case 8:
						motionScreen.paint( g );
						break;
				}

				drawHelpList( g );
				break;

			case 8:
				motionScreen.paint( g );
				break;

			case 9:
				drawBeatboxScreen( g, true );
				break;

			case 10:
				drawBeatboxScreen( g, true );
				// The download progress screen draws the manager list, then the status text and
				// loading bar over it.
				drawStatusText( g ); //DRAW STATUS TEXT FOR DOWNLOADING/LOADING
				break;

			case 11:
				drawBeatboxScreen( g, true );
				drawTextBlock( g, multiLineText );
				break;

			case 12:
				drawBeatboxScreen( g, true );
				drawTextBlock( g, multiLineText );
				break;

			case 13:
				drawBeatboxScreen( g, true );
				drawErrorText( g );
				break;

			case 14:
				drawMainMenu( g );
				drawStatusMessage( g );
				break;

			case 15:
				drawBeatboxScreen( g, true );
				drawMessageText( g );
				break;

			case 16:
				drawBeatboxScreen( g, true );
				drawTextBlock( g, warningLines );
				break;
		}

		drawFooter( g );

		long freeMemory = Runtime.getRuntime().freeMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long usedMemory = totalMemory - freeMemory;
		if (usedMemory > maxUsedMem) {
			maxUsedMem = usedMemory;
		}
		drawTemp++;
		if (drawTemp == 100) {
			System.gc();

			drawTemp = 0;
		}
	}
}
