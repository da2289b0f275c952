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
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Full-screen canvas for the metronome, guitar chord and pitch modes, the carousel that chooses
 * between them, and the option, language and help overlays. Its run loop repaints every 15 ms, or
 * once per beat while the metronome runs.
 */
public final class PracticeCanvas extends GameCanvas implements Runnable {

	private MusicMate midlet;

	/** Localization utility. */
	private LocaleStrings helper;

	/** Canvas width. */
	private int width;

	/** Canvas height. */
	private int height;

	/** The key code being handled. */
	private int keyCode;

	/** Run flag. */
	public boolean running;

	/**
	 * Whether releasing the back key on the main menu exits the app.
	 */
	private boolean exitArmed;

	/** Current screen in workflow. */
	private int screen;

	/** Screen shown beneath the option, language and help overlays. */
	private int subScreen;

	/** Index of the current menu item. */
	private int menuIndex;

	/** Index of the previously selected menu item. */
	private int previousMenuIndex = 0;

	/** Index of the current option in the option list. */
	private int optionIndex;

	/** Index of the current item in the language list. */
	private int listIndex;

	/** Current time signature index. */
	private int beatsPerBar;

	/** Current metronome BPM. */
	private int bpm;

	/** Current index of the chord list. */
	private int chordIndex;

	/** Current index of the chord type list. */
	private int chordTypeIndex;

	/** The current array index of the played pitch. */
	private int keyIndex;

	/** Order of the icons in the main menu carousel. */
	private int[] carouselOrder = {0, 1, 2};

	/** The direction the translation is animating. */
	private boolean forward = true;

	/** Main menu animation flag. */
	private boolean animating;

	/**
	 * Set when a new slide starts before the previous one finished; the
	 * end offsets are used for drawing then.
	 */
	private boolean slideEnded;

	/** MIDI players for the main menu music. */
	Player midiPlayers[] = new Player[3];

	/** Metronome state. */
	public boolean metronomeRunning;
	
	/** Current beat within the bar. */
	private int beatCounter;

	/** The time, in milliseconds, the metronome has to wait between beats. */
	private int beatPeriod;

	/** The last time a metronome beat occurred, in milliseconds. */
	private long lastTickTime;

	/** Which side of the metronome box is lit. */
	private boolean beatSide = true;

	/** Pitch state. */
	public boolean pitchPlaying;

	/**
	 * Pitch stop flag. When set while a pitch plays, the next pitch key
	 * press stops the pitch instead of playing it.
	 */
	boolean pitchPending = false;

	/** The time, in milliseconds, the current pitch started. */
	private long pitchStartTime;

	/** Number of frames for displaying the button press graphic. */
	private int pressFrames = 1;

	/** The previous pitch's key code. */
	int lastPitch = 0;

	/** List of references to pitch file names. */
	private Vector pitchFiles;

	/** Fields of the current chord. */
	private Vector chordData;

	/** List of major chords. */
	private Vector majorChords;

	/** List of minor chords. */
	private Vector minorChords;

	/** List of dominant 7th chords. */
	private Vector dominantChords;

	/** List of minor 7th chords. */
	private Vector minor7Chords;

	/** Name to display for the current chord. */
	private String chordName;

	/** Display name of the current chord type. */
	private String chordSubtitle;

	/** String of the current chord's MP3. */
	private String guitarTrack;

	/** Finger positions of the current chord. */
	private Vector fretPositions;

	/** Vector of current chord string sequence data. */
	private Vector fingerings;

	/** Chord number. */
	private int chordNumber;

	/** Index of the highest-pitched string used. */
	private int highestString;

	/** The state of each string. */
	private boolean[] stringPlaying = new boolean[6];

	/** List of strings being used for the current chord. */
	private boolean[] stringUsed = new boolean[6];

	/** Prefix of the chord number label. */
	public String chordLabel;

	/** Chord number label shown on the empty neck. */
	public String chordRootName;

	/** String image frames. */
	private int[] stringFrame = {0,0,0,0,0,0};

	/** Static background RGB data for incidental boxes. */
	private int[] panelPixels = new int[196];

	/** Semi-transparent background RGB buffer for shadow. */
	private int[] shadowPixels = new int[168];

	/** Semi-transparent background RGB buffer for backdrop. */
	private int[] backgroundPixels = new int[256];

	/** Normal font. */
	private static final Font normalFont = ScreenLayout.fontPlain;

	/** Selected item font. */
	private static final Font selectedFont = ScreenLayout.fontBold;

	/** Larger font for labels. */
	private static final Font smallFont = ScreenLayout.fontLarge;

	/** Pressed states of the arrows. */
	private boolean[] arrowPressed = {false, false, false, false};

	/** Background image for all screens. */
	private Image backgroundImage;

	/** Main menu carousel images. */
	private Image[] modeIcons = new Image[3];

	/** Thumbnails for main screen tabs. */
	private Image[][] modeThumbs = new Image[2][3];

	/** Metronome box. */
	private Image metroBox;

	/** Metronome box side indicators. */
	private Image[] metroBoxSides = new Image[2];

	/** Time signature frames. */
	private Image[] timeSignatures = new Image[2];

	/** The BPM number Sprites. */
	private Sprite[] bpmDigits = new Sprite[3];

	/** Key images. */
	private Image[] whiteKeyImages = new Image[12];

	/** Selected key images. */
	private Image[] blackKeyImages = new Image[12];

	/** Button down keys. */
	private Image[] keyDownImages = new Image[12];

	/** Keyboard overlays. */
	private Image[] keyCovers = new Image[5];

	/** Active key cover overlay. */
	private Image activeKeyCover;

	/** Keyboard background image. */
	private Image keyboardBackground;

	/** Finger marker images. */
	private Image[] fretMarkers = new Image[5];

	/** Fret line images. */
	private Image[] fretLines = new Image[6];

	/** String images. Change as they vibrate. */
	private Image[] stringImages = new Image[6];

	/** String indicators. Uses [used][string] format. */
	private Image[][] fingerMarks = new Image[2][6];

	/** Empty neck image. */
	private Image noNeckImage;

	/** Guitar neck. */
	private Image neckImage;

	/** Arrows. */
	private Image[] arrowImages = new Image[4];

	/** Pressed arrows. */
	private Image[] arrowPressedImages = new Image[4];

	/** Volume control of the last configured player. */
	private VolumeControl volumeControl;

	/** Metronome players. */
	private Player metronomePlayer1;

	/** Metronome players. */
	private Player metronomePlayer2;

	/** Metronome players. */
	private Player metronomePlayer3;

	/** Metronome players. */
	private Player metronomePlayer4;

	/** Guitar chord MP3 player. */
	private Player guitarPlayer;

	/** Pitch MIDI player. */
	private Player pitchPlayer;

	// Text Vectors
	public Vector softKeyLabels, menuItems, alternateMenuItems, optionItems, wrappedLines;

	/** Enumeration of labels. */
	public Vector modeNames;

	/** Label index of the left soft key. */
	private int leftSoftKey;

	/** Label index of the right soft key. */
	private int rightSoftKey;

	/** Help text. */
	public String helpTextFirst;

	/** Help text. */
	public String helpTextSecond;

	/** Help text. */
	public String helpTextThird;

	/** Help text. */
	public String helpTextFourth;

	/** Lines to scroll down in the help text. */
	private int scrollOffset;

	/** Number of lines in the word-wrapped help text. */
	private int lineCount;

	/** List of slide step values. */
	private static final int[] slideOffsets = ScreenLayout.easeInCurve;

	/** Slide end positioning list. */
	private static final int[] slideEndOffsets = ScreenLayout.easeOutCurve;

	/** Mode tab coordinates. */
	private static final int[] tabXPositions = ScreenLayout.trackPointsA;

	/** Max value of the slide frame. */
	private int maxSlideFrame = slideOffsets.length - 1;

	/** Current closed position of the slide frame. */
	private int slideFrame = maxSlideFrame;

	/** Metronome box position. */
	private static final int[] headerPosition = ScreenLayout.trackPointsB;

	/** Metronome box side indicator positions. */
	private static final int[][] metroBoxPositions = ScreenLayout.cornerPoints;

	/** Time signature position. */
	private static final int[] bpmDigitPositions = ScreenLayout.cursorOrigin;

	/** BPM digit origin. */
	private static final int[]bpmDigitOrigin = ScreenLayout.cursorTarget;

	/** The names of the notes, in ascending order. */
	public static final String[] noteNames = new String[12];

	/** Key coordinates. */
	private static final int[][] whiteKeyPositions = ScreenLayout.graphPointsA;

	/** Position of the key cover overlays. */
	private static final int[][] keyCoverPositions = ScreenLayout.graphPointsB;

	/** Position of the chord number label. */
	private static final int[] chordLabelPosition = ScreenLayout.labelSize;

	/** Position of the frets. */
	private static final int[] fretLineY = ScreenLayout.columnXs;

	/** Position of the strings. */
	private static final int[] stringX = ScreenLayout.rowYs;

	/** Position of the option list shadow for the option menu. */
	private static final int[] shadowOffsets = ScreenLayout.iconXs;

	/** Position of the option list shadow for the 2-option screen. */
	private static final int[] shadowOffsetsTwo = ScreenLayout.buttonOrigin;

	/** Position of the option list shadow for the 5-option screen. */
	private static final int[] shadowOffsetsFive = ScreenLayout.iconYs;

	/** Current option list shadow position. */
	private int shadowY = shadowOffsets[0];

	/** Metronome arrow positions. */
	private static final int[][] metronomeArrowPositions = ScreenLayout.leftPanelPoints;

	/** Pitch arrow positions. */
	private static final int[][] pitchArrowPositions = ScreenLayout.rightPanelPoints;

	/** Chord arrow positions. */
	private static final int[][] chordArrowPositions = ScreenLayout.outlinePoints;

	// -----------------------------------------------------------------------

	public PracticeCanvas(MusicMate midlet, Image backgroundImage) {
		// Passing false keeps keyPressed, keyReleased and keyRepeated delivered to this canvas.
		super(false);

		this.midlet = midlet;
		this.backgroundImage = backgroundImage;

		midlet.advanceSplash();
		midlet.advanceSplash();

		menuIndex = 1;
		optionIndex = 0;
		chordTypeIndex = 0;
		chordIndex = 0;

		lastTickTime = System.currentTimeMillis();
		
		// Create helper
		createHelper();

		// Load images
		loadImages();

		// Load the BPM digit sprites
		loadSprites();

		// Create the chord lists and pitch file names
		initLists();

		midlet.advanceSplash();

		// Set up UI
		listIndex = midlet.languageIndex;
		// With no language chosen yet, the language list opens over the carousel before labels are
		// applied. paint then shows fixed English soft-key text.
		if(midlet.defaultLanguage) {
			screen = 6;
			subScreen = 1;
			setShadowOffset(true, optionItems.size());
		} else {
			screen = 1;
			helper.applyLabels();
			setSoftKeys(1, 2);
			exitArmed = true;
			setShadowOffset(false, 0);
		}

		// Activate fullscreen mode
		setFullScreenMode(true);
		// Width and height are read after switching to full screen, so they cover the whole
		// display.
		width = getWidth();
		height = getHeight();

		// The constructor returns only once midlet.splashDone is set, calling advanceSplash until
		// then.
		while(!midlet.splashDone) {
			midlet.advanceSplash();
		}
	}

	// -----------------------------------------------------------------------
	// <editor-fold defaultstate="collapsed" desc=" Canvas "> 


	/** Resume canvas logic. */
	public final void showNotify() {
		// Reset the slide frame
		slideFrame = maxSlideFrame;

		// Prepare the metronome
		createMetronomePlayers();

		// Slide state and metronome players are restored before control returns to the midlet.
		// hideNotify closes the players.
		midlet.resumeCanvas(this);
	}

	// Pause canvas logic.
	public final void hideNotify() {

		// Clearing running ends the run loop. Only the mode on screen, or the one beneath an
		// overlay, is silenced.
		running = false;

		if(screen == 1 || (screen > 4 && subScreen == 1)) {
			stopMenuMusic();
		} else if(screen == 2 || (screen > 4 && subScreen == 2)) {
			stopMetronome();

			try {
				if(metronomePlayer1.getState() == Player.STARTED) {
					metronomePlayer1.stop();
				}
			} catch(MediaException me) {
				me.printStackTrace();
			}
			try {
				if(metronomePlayer2.getState() == Player.STARTED) {
					metronomePlayer2.stop();
				}
			} catch(MediaException me) {
				me.printStackTrace();
			}
			try {
				if(metronomePlayer3.getState() == Player.STARTED) {
					metronomePlayer3.stop();
				}
			} catch(MediaException me) {
				me.printStackTrace();
			}
			try {
				if(metronomePlayer4.getState() == Player.STARTED) {
					metronomePlayer4.stop();
				}
			} catch(MediaException me) {
				me.printStackTrace();
			}

			metronomePlayer1.close();
			metronomePlayer2.close();
			metronomePlayer3.close();
			metronomePlayer4.close();
		} else if(screen == 3 || (screen > 4 && subScreen == 3)) {
			// stop the guitar sound & clean up
			stopGuitarPlayer();
		} else if(screen == 4 || (screen > 4 && subScreen == 4)) {
			// The pitch player is closed unless it is already CLOSED.
			stopPitchPlayer();
			if(pitchPlayer != null) {
				if(pitchPlayer.getState() != Player.CLOSED) {
					pitchPlayer.close();
				}
			}
		}

		// Pause the canvas
		midlet.pauseCanvas(this);
	}

	// Canvas thread.
	public final void run() {
		// The order is tick first, so lastTickTime marks the beat, then sleep, repaint, and wait
		// out the rest of the beat. The loop ends when running is cleared, as hideNotify does.
		while(running) {
			if(metronomeRunning) {
				tickMetronome();
			}

			// Sleep 15 ms between frames
			try {
				Thread.sleep(15);
			} catch(Exception exe) {
				//ignore
			}

			repaint();

			if(metronomeRunning) {
				waitForNextBeat();
			}
		}
	}

	// Paint cycle.
	public final void paint(Graphics g) {

		// Draw the background
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		// Screens 5-7 first draw the mode under them from subScreen, then draw their overlay on
		// top.
		g.setFont(normalFont);

		switch(screen) {
			case 1:
				drawModeCarousel(g);
				break;
			case 2:
				drawMetronome(g);
				break;
			case 3:
				drawGuitar(g);
				break;
			case 4:
				drawPitchKeyboard(g);
				break;
			case 5:
				switch(subScreen) {
					case 1:
						drawModeCarousel(g);
						break;
					case 2:
						drawMetronome(g);
						break;
					case 3:
						drawGuitar(g);
						break;
					case 4:
						drawPitchKeyboard(g);
						break;
				}
				drawMenuList(g);
				break;
			case 6:
				switch(subScreen) {
					case 1:
						drawModeCarousel(g);
						break;
					case 2:
						drawMetronome(g);
						break;
					case 3:
						drawGuitar(g);
						break;
					case 4:
						drawPitchKeyboard(g);
						break;
				}
				drawOptionList(g);
				break;
			case 7:
				switch(subScreen) {
					case 1:
						drawModeCarousel(g);
						break;
					case 2:
						drawMetronome(g);
						break;
					case 3:
						drawGuitar(g);
						break;
					case 4:
						drawPitchKeyboard(g);
						break;
				}
				drawHelpText(g);
				break;
		}

		// Labels
		g.setColor(0xFFFFFF);
		if(midlet.defaultLanguage) {
			g.setFont(normalFont);
			g.drawString("Select", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("Exit", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			if(screen == 1 || screen == 2 || screen == 4 || screen == 3) {
				g.setFont(smallFont);
				// Black copies drawn 1 and 2 px down and right of the white title give it a shadow
				// on the guitar neck.
				if(screen == 3) {
					g.setColor(0x000000);
					g.drawString((String)modeNames.elementAt(menuIndex),
							(width >> 1) + 1, 6, Graphics.TOP | Graphics.HCENTER);
					g.drawString((String)modeNames.elementAt(menuIndex),
							(width >> 1) + 2, 7, Graphics.TOP | Graphics.HCENTER);
					g.setColor(0xFFFFFF);
				}
				g.drawString((String)modeNames.elementAt(menuIndex),
						width >> 1, 5, Graphics.TOP | Graphics.HCENTER);
			}
			g.setFont(normalFont);
			g.drawString((String)softKeyLabels.elementAt(leftSoftKey), 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString((String)softKeyLabels.elementAt(rightSoftKey), width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Rotates carouselOrder one step through a three-step cycle. Forward goes {0,1,2} -> {2,0,1}
	 * -> {1,2,0} -> {0,1,2}, and backward runs the same cycle in reverse. slideFrame restarts at
	 * 0.
	 */
	private void startSlide(boolean direction) {
		forward = direction;
		animating = true;
		slideFrame = 0;
		if(forward) {
			if(carouselOrder[0] == 0) {
				carouselOrder[0] = 2;
				carouselOrder[1] = 0;
				carouselOrder[2] = 1;
			} else if(carouselOrder[0] == 2) {
				carouselOrder[0] = 1;
				carouselOrder[1] = 2;
				carouselOrder[2] = 0;
			} else if(carouselOrder[0] == 1) {
				carouselOrder[0] = 0;
				carouselOrder[1] = 1;
				carouselOrder[2] = 2;
			}
		} else {
			if(carouselOrder[0] == 0) {
				carouselOrder[0] = 1;
				carouselOrder[1] = 2;
				carouselOrder[2] = 0;
			} else if(carouselOrder[0] == 2) {
				carouselOrder[0] = 0;
				carouselOrder[1] = 1;
				carouselOrder[2] = 2;
			} else if(carouselOrder[0] == 1) {
				carouselOrder[0] = 2;
				carouselOrder[1] = 0;
				carouselOrder[2] = 1;
			}
		}

	}

	/**
	 * Icons are 220 px apart and drawn at x = 30 + slot offset + curve value. Forward uses slots
	 * at -440, -220 and 0 plus the value; backward uses 0, 220 and 440 minus it.
	 */
	private void drawModeCarousel(Graphics g) {
		
		if(animating) {
			// Advance the slide until it ends
			if(slideFrame < maxSlideFrame) {
				slideFrame++;
			} else if(animating) {
				animating = false;
				slideEnded = false;
			}
		}
		
		// Draw the three carousel icons at their slide offsets
		if(!slideEnded) {
			if(forward) {
				g.drawImage(modeIcons[carouselOrder[0]], 30 + (-(440) + slideOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[1]], 30 + (-(220) + slideOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[2]], 30 + (slideOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(modeIcons[carouselOrder[0]], 30 + (-slideOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[1]], 30 + ((220) - slideOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[2]], 30 + ((440) - slideOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if(forward) {
				g.drawImage(modeIcons[carouselOrder[0]], 30 + (-(440) + slideEndOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[1]], 30 + (-(220) + slideEndOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[2]], 30 + (slideEndOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(modeIcons[carouselOrder[0]], 30 + (-slideEndOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[1]], 30 + ((220) - slideEndOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
				g.drawImage(modeIcons[carouselOrder[2]], 30 + ((440) - slideEndOffsets[slideFrame]), 31, Graphics.TOP | Graphics.LEFT);
			}
		}

		for(int i = 0; i < 3; i++) {
			g.drawImage(modeThumbs[0][i], tabXPositions[i], 164,
					Graphics.TOP | Graphics.HCENTER);
		}
		// Draw the overlay over the selected item
		g.drawImage(modeThumbs[1][menuIndex], tabXPositions[menuIndex], 164,
				Graphics.TOP | Graphics.HCENTER);
	}

	private void drawMetronome(Graphics g) {
		g.drawImage(metroBox, headerPosition[0], headerPosition[1],
				Graphics.HCENTER | Graphics.TOP);

		if(beatSide) {
			g.drawImage(metroBoxSides[0], metroBoxPositions[0][0],
					metroBoxPositions[0][1], Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(metroBoxSides[1], metroBoxPositions[1][0],
					metroBoxPositions[1][1], Graphics.LEFT | Graphics.TOP);
		}

		if(screen == 2) { // Metronome screen
			// Draw time signature
			g.drawImage(timeSignatures[beatsPerBar - 3], bpmDigitPositions[0],
					bpmDigitPositions[1], Graphics.LEFT | Graphics.TOP);

			// BPM
			for(int i = 0; i < bpmDigits.length; i++) {
				(bpmDigits[i]).paint(g);
			}

			// Draw arrows
			for(int i = 0; i < 2; i++) {
				if(arrowPressed[i]) {
					g.drawImage(arrowPressedImages[i], metronomeArrowPositions[i][0],
							metronomeArrowPositions[i][1], Graphics.LEFT | Graphics.TOP);
					// A pressed arrow shows for one frame and is cleared here after drawing. The
					// toggling in keyRepeated makes a held arrow blink.
					arrowPressed[i] = false;
				} else {
					g.drawImage(arrowImages[i], metronomeArrowPositions[i][0],
							metronomeArrowPositions[i][1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	/** Updates the sprite frame for each BPM digit. */
	private void updateBpmDigits() {
		// For example, bpm 125 gives frames 1, 2 and 5. bpm stays within 80..160, so the hundreds
		// frame is 0 or 1.
		bpmDigits[0].setFrame(bpm / 100);
		bpmDigits[1].setFrame((bpm - (100 * (bpm / 100))) / 10);
		bpmDigits[2].setFrame(bpm % 100 % 10);
	}

	private void drawPitchKeyboard(Graphics g) {
		// Check if the running pitch has been playing for too long
		int msElapsed = (int)(System.currentTimeMillis() - pitchStartTime);
		// A pitch stops by itself 1500 ms after it starts. The check runs on every paint, so it
		// can fire up to a frame late.
		if(pitchPlaying && msElapsed > 1500) {
			try {
				pitchPlayer.stop();
			} catch(Exception exe) {
				exe.printStackTrace();
			}
			setSoftKeys(5, 2);
			pitchPlaying = false;
		}

		if(screen == 4) { // Pitch screen, draw 'pad'
			// Draw arrows
			for(int i = 2; i < arrowPressedImages.length; i++) {
				if(arrowPressed[i]) {
					g.drawImage(arrowPressedImages[i], pitchArrowPositions[i -2][0],
							pitchArrowPositions[i - 2][1], Graphics.LEFT | Graphics.TOP);
					arrowPressed[i] = false;
				} else {
					g.drawImage(arrowImages[i], pitchArrowPositions[i - 2][0],
							pitchArrowPositions[i - 2][1], Graphics.LEFT | Graphics.TOP);
				}
			}

			g.setColor(0xFFFFFF);

			g.drawString(noteNames[keyIndex], width >> 1, 166, Graphics.TOP | Graphics.HCENTER);
		}

		g.drawImage(keyboardBackground, ScreenLayout.labelOrigin[0],
				ScreenLayout.labelOrigin[1], Graphics.LEFT | Graphics.TOP);

		// Keys are drawn from index 11 down to 0, so lower keys are painted over higher ones.
		// While idle, the selected key shows the highlighted image. While a pitch plays, it shows
		// the highlight for pressFrames frames and then the pressed image.
		for(int i = whiteKeyImages.length - 1; i >= 0; i--) {
			if(i == keyIndex) {
				if(pitchPlaying) {
					if(pressFrames > 0) {
						g.drawImage(blackKeyImages[keyIndex], whiteKeyPositions[i][0],
								whiteKeyPositions[i][1], Graphics.LEFT | Graphics.TOP);
						pressFrames--;
					} else {
						g.drawImage(keyDownImages[keyIndex], whiteKeyPositions[i][0],
								whiteKeyPositions[i][1], Graphics.LEFT | Graphics.TOP);
					}
				} else {
					g.drawImage(blackKeyImages[keyIndex], whiteKeyPositions[i][0],
							whiteKeyPositions[i][1], Graphics.LEFT | Graphics.TOP);
				}
			}

			if(i != keyIndex) {
				g.drawImage(whiteKeyImages[i], whiteKeyPositions[i][0], whiteKeyPositions[i][1],
							Graphics.LEFT | Graphics.TOP);
			}
		}

		// Draw the key covers, except over the selected key
		if(keyIndex != 2) {
			// The five covers sit over keys 2, 4, 7, 9 and 11. The cover over the selected key is
			// left out, and while idle the active cover is drawn in its place.
			g.drawImage(keyCovers[0], keyCoverPositions[0][0], keyCoverPositions[0][1], Graphics.LEFT | Graphics.TOP);
		}
		if(keyIndex != 4) {
			g.drawImage(keyCovers[1], keyCoverPositions[1][0], keyCoverPositions[1][1], Graphics.LEFT | Graphics.TOP);
		}
		if(keyIndex != 7) {
			g.drawImage(keyCovers[2], keyCoverPositions[2][0], keyCoverPositions[2][1], Graphics.LEFT | Graphics.TOP);
		}
		if(keyIndex != 9) {
			g.drawImage(keyCovers[3], keyCoverPositions[3][0], keyCoverPositions[3][1], Graphics.LEFT | Graphics.TOP);
		}
		if(keyIndex != 11) {
			g.drawImage(keyCovers[4], keyCoverPositions[4][0], keyCoverPositions[4][1], Graphics.LEFT | Graphics.TOP);
		}

		if(!pitchPlaying) {
			switch(keyIndex) {
				case 2:
					g.drawImage(activeKeyCover, keyCoverPositions[0][0],
							keyCoverPositions[0][1], Graphics.LEFT | Graphics.TOP);
					break;
				case 4:
					g.drawImage(activeKeyCover, keyCoverPositions[1][0],
							keyCoverPositions[1][1], Graphics.LEFT | Graphics.TOP);
					break;
				case 7:
					g.drawImage(activeKeyCover, keyCoverPositions[2][0],
							keyCoverPositions[2][1], Graphics.LEFT | Graphics.TOP);
					break;
				case 9:
					g.drawImage(activeKeyCover, keyCoverPositions[3][0],
							keyCoverPositions[3][1], Graphics.LEFT | Graphics.TOP);
					break;
				case 11:
					g.drawImage(activeKeyCover, keyCoverPositions[4][0],
							keyCoverPositions[4][1], Graphics.LEFT | Graphics.TOP);
					break;
			}
		}
	}

	private void drawGuitar(Graphics g) {
		// Draw the neck
		g.drawImage(neckImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Draw the frets
		for(int i = 0; i < 5; i++) {
			g.drawImage(fretLines[i], 16, fretLineY[i],
					Graphics.LEFT | Graphics.TOP);
		}
		
		// Draw the strings
		for(int i = 0; i < 125; i++) {
			// Each string image is drawn once per row from y = 65 to 189, 125 rows in all.
			// stringFrame picks which of the six images is used.
			g.drawImage(stringImages[stringFrame[0]], stringX[0], 65 + i, Graphics.LEFT | Graphics.TOP);
			g.drawImage(stringImages[stringFrame[1]], stringX[1], 65 + i, Graphics.LEFT | Graphics.TOP);
			g.drawImage(stringImages[stringFrame[2]], stringX[2], 65 + i, Graphics.LEFT | Graphics.TOP);
			g.drawImage(stringImages[stringFrame[3]], stringX[3], 65 + i, Graphics.LEFT | Graphics.TOP);
			g.drawImage(stringImages[stringFrame[4]], stringX[4], 65 + i, Graphics.LEFT | Graphics.TOP);
			g.drawImage(stringImages[stringFrame[5]], stringX[5], 65 + i, Graphics.LEFT | Graphics.TOP);
		}

		// Step through each string's animation progress, until all strings have vibrated
		for(int i = 0; i < stringPlaying.length; i++) {
			// Each string goes from frame 0 to 1 first, then through 2..5, then back to 0 and
			// stops. From its second step on, each step also starts string i+1 if i is below
			// highestString. The loop runs upward, so that string takes its first step in the same
			// pass. The cascade moves through consecutive string numbers, not only the strings in
			// the fingering.
			if(stringPlaying[i]) {
				if(stringFrame[i] < 1) {
					stringFrame[i]++;
				} else {
					if(stringFrame[i] < 5) {
						stringFrame[i]++;
					} else {
						stringFrame[i] = 0;
						stringPlaying[i] = false;
					}

					// Trigger the next string, if it exists, to start vibrating
					if(i < highestString) {
						stringPlaying[i + 1] = true;
					}
				}
			}
		}

		for(int i = 0; i < 6; i++) {
			if(stringUsed[i]) {
				g.drawImage(fingerMarks[1][i], stringX[i] + 1, 60, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawImage(fingerMarks[0][i], stringX[i] - 1, 60, Graphics.LEFT | Graphics.TOP);
			}
		}

		// Show the finger positions
		for(int i = 0; i < fretPositions.size(); i++) {
			// Each entry is {finger, fret, string}, all 1-based. The marker sits 4 px left of the
			// string and 16 px above the fret line.
			g.drawImage(fretMarkers[((int[])fretPositions.elementAt(i))[0] - 1],
					stringX[((int[])fretPositions.elementAt(i))[2] - 1] - 4,
					fretLineY[((int[])fretPositions.elementAt(i))[1] - 1] - 16,
					Graphics.LEFT | Graphics.TOP);
		}

		if(screen == 3) {
			// Draw the empty neck -- blocks out the current chord data
			if(chordNumber != 1) {
				g.drawImage(noNeckImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				// Add the chord number label to the empty neck
				g.setColor(0xFFFFFF);
				g.drawString(chordRootName, chordLabelPosition[0],
						chordLabelPosition[1], Graphics.TOP | Graphics.HCENTER);
			}
			
			// Draw arrows
			for(int i = 0; i < 4; i++) {
				if(arrowPressed[i]) {
					g.drawImage(arrowPressedImages[i], chordArrowPositions[i][0],
							chordArrowPositions[i][1], Graphics.LEFT | Graphics.TOP);
					// Clear the pressed states
					arrowPressed[i] = false;
				} else {
					g.drawImage(arrowImages[i], chordArrowPositions[i][0],
							chordArrowPositions[i][1], Graphics.LEFT | Graphics.TOP);
				}
			}

			g.setColor(0xFFFFFF);
			g.drawString(chordName, chordArrowPositions[0][0] + 6, chordArrowPositions[0][1] + 19,
					Graphics.TOP | Graphics.HCENTER);

			// Draw the chord type
			g.drawString(chordSubtitle, chordArrowPositions[0][0] + 7, chordArrowPositions[3][1] - 3,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void drawMenuList(Graphics g) {
		drawBackdrop(g);
		drawShadow(g);

		for(int i = 0; i < menuItems.size(); i++) {
			if(i == optionIndex) {
				g.setFont(selectedFont);
				g.setColor(0xFFFFFF);
			} else {
				g.setFont(normalFont);
				g.setColor(0x000000);
			}
			// The carousel uses menuItems. Over a mode, alternateMenuItems supplies the labels,
			// since the third item there returns to the menu.
			if(subScreen == 1) {
				g.drawString((String)menuItems.elementAt(i), width >> 1, 75 + (i * 20),
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString((String)alternateMenuItems.elementAt(i), width >> 1, 75 + (i * 20),
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private void drawShadow(Graphics g) {
		int startY = shadowY - 0;
		// The bar is width - 32 wide and shadowPixels holds 168 entries, so this works on screens
		// up to 200 px wide.
		g.drawRGB(shadowPixels, 0, 0, 16, startY, width - 32, 20, true);
	}

	private void drawBackdrop(Graphics g) {
		// Dim the whole screen
		g.drawRGB(backgroundPixels, 0, 0, 0, 0, width, height, true);

		int x = 10, y = 0, boxWidth = 0, boxHeight = 0;
		if(screen == 5) {
			x = 10; y = 63; boxWidth = width - 20; boxHeight = 85;
		} else if(screen == 6) {
			if(optionItems.size() == 2) {
				x = 10; y = ScreenLayout.titleOrigin[0];
				boxWidth = width - 20; boxHeight = ScreenLayout.footerOrigin[0];
			} else {
				x = 10; y = ScreenLayout.titleOrigin[1];
				boxWidth = width - 20; boxHeight = ScreenLayout.footerOrigin[1];
			}
		} else if(screen == 7) {
			x = 10; y = 18; boxWidth = width - 20; boxHeight = 166;
		}
		// panelPixels holds 196 entries and the box is width - 20 wide, so screens up to 216 px
		// wide are covered.
		g.drawRGB(panelPixels, 0, 0, 10, y, boxWidth, boxHeight, true);
		
		if(screen != 5 && screen != 6 && screen != 7) {
			g.drawRGB(panelPixels, 0, 0, x, y, boxWidth, boxHeight, true);
			return;
		}

		// Inner panel, inset by 6 pixels
		int newX = 16, newY = y + 6, newWidth = boxWidth - 12, newHeight = boxHeight - 12;
		// Drawing the inset panel over the outer one doubles the white tint inside it, leaving a
		// lighter 6 px frame around the text area.
		g.drawRGB(panelPixels, 0, 0, newX, newY, newWidth, newHeight, true);
	}

	private void drawOptionList(Graphics g) {
		drawBackdrop(g);
		drawShadow(g);
		for(int i = 0; i < optionItems.size(); i++) {
			if(i == listIndex) {
				g.setFont(selectedFont);
				g.setColor(0xFFFFFF);
			} else {
				g.setFont(normalFont);
				g.setColor(0x000000);
			}
			if(optionItems.size() == 2) {
				g.drawString((String)optionItems.elementAt(i),
						(width >> 1), 86 + (i * 20), Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString((String)optionItems.elementAt(i),
						(width >> 1), 46 + (i * 20), Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	private void drawHelpText(Graphics g) {
		drawBackdrop(g);
		g.setColor(0x000000);
		int maxLines = 8;
		int drawn = 0;
		g.setFont(normalFont);
		if(lineCount < 8) {
			maxLines = lineCount;
		}
		// Shows at most 8 lines starting at scrollOffset, or fewer when the text is shorter.
		for(int i = scrollOffset; i < maxLines + scrollOffset; i++) {
			g.drawString((String)wrappedLines.elementAt(i), 22, 25 + (19 * drawn),
					Graphics.TOP | Graphics.LEFT);
			drawn++;
		}
		// Draw arrows
		if(scrollOffset > 0) {
			if(arrowPressed[0]) {
				g.drawImage(arrowPressedImages[0], 146, 25, Graphics.TOP | Graphics.LEFT);
				arrowPressed[0] = false;
			} else {
				g.drawImage(arrowImages[0], 146, 25, Graphics.TOP | Graphics.LEFT);
			}
		}
		if(scrollOffset < lineCount - 8) {
			if(arrowPressed[1]) {
				g.drawImage(arrowPressedImages[1], 146, 163, Graphics.TOP | Graphics.LEFT);
				arrowPressed[1] = false;
			} else {
				g.drawImage(arrowImages[1], 146, 163, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Picks the help text for the screen under the overlay, wraps it to 125 px and resets
	 * scrolling.
	 */
	private void wrapHelpText() {
		scrollOffset = 0;
		wrappedLines = new Vector();

		// Assign the current help string for the current sub screen
		String text = "";
		if(subScreen == 1) {
			text = helpTextFirst;
		} else if(subScreen == 2) {
			text = helpTextSecond;
		} else if(subScreen == 3) {
			text = helpTextThird;
		} else if(subScreen == 4) {
			text = helpTextFourth;
		}
		// Wrap the text to 125 pixels
		String[] wr = helper.wrapText(text, 125, normalFont);
		for(int i = 0; i < wr.length; i++) {
			wrappedLines.addElement(wr[i]);
		}
		lineCount = wrappedLines.size();
	}

	// Sets the soft key label indices
	private void setSoftKeys(int left, int right) {
		// The values are indices into softKeyLabels. The pairs used are (1,2) on the carousel,
		// (3,2) on the idle metronome, (4,0) while a sound plays, (5,2) on idle guitar or pitch,
		// (1,6) on overlays and (0,6) on help.
		leftSoftKey = left;
		rightSoftKey = right;
	}

	/**
	 * Leaving the pitch screen builds a fresh pitch player. Leaving the metronome only stops the
	 * ticking; its players stay open.
	 */
	private void goBack() {

		if(screen == 2) {
			screen = 1;
			setSoftKeys(1, 2);
			metronomeRunning = false;
		} else if(screen == 3) {
			screen = 1;
			setSoftKeys(1, 2);
			stopGuitarPlayer();
		} else if(screen == 4) {
			try {
				if(pitchPlayer != null) {
					pitchPlayer.stop();
				}
			} catch(Exception exe) {
				exe.printStackTrace();
			}
			loadPitchPlayer();
			pitchPlaying = false;
			screen = 1;
			setSoftKeys(1, 2);
		}
	}

	/**
	 * With bool set, the bar for the language list is placed from the 2- or 5-entry table; other
	 * counts leave shadowY unchanged. Otherwise the option-list table is used.
	 */
	private void setShadowOffset(boolean bool, int locked) {
		if(bool) {
			switch(locked) {
				case 2:
					shadowY = shadowOffsetsTwo[listIndex];
					break;
				case 5:
					shadowY = shadowOffsetsFive[listIndex];
					break;
			}
		} else {
			shadowY = shadowOffsets[optionIndex];
		}
	}

	/**
	 * Dispatches on screen: 1 carousel, 2 metronome, 3 guitar, 4 pitch, 5 option list, 6 language
	 * list, 7 help. In every branch -6 and -5 select, -7 is the right soft key, -1/-2 are up/down,
	 * -3/-4 are left/right and -11 is back.
	 */
	protected final void keyPressed(int i) {

		if(screen == 1) {

			keyCode = i;

			if(keyCode == -6) {
				// Clear main menu when play/select key is pressed
				stopMenuMusic();
				// Close the tabs
				slideFrame = slideOffsets.length - 1;
				exitArmed = false;
				if(menuIndex == 2) {
					screen = 2;
					setSoftKeys(3, 2);
					updateBpmDigits();
				} else if(menuIndex == 1) {
					loadChordFile();
					loadChord();
					screen = 3;
					setSoftKeys(5, 2);
				} else if(menuIndex == 0) {
					screen = 4;
					setSoftKeys(5, 2);
				}
			} else if(keyCode == -7) { // Options
				exitArmed = false;
				subScreen = screen;
				screen = 5;
				setSoftKeys(1, 6);
				setShadowOffset(false, 0);
			} else if(keyCode == -5) {
				// Clear main menu when select key is pressed
				stopMenuMusic();
				// Close the tabs
				slideFrame = slideOffsets.length - 1;
				exitArmed = false;
				if(menuIndex == 2) {
					screen = 2;
					setSoftKeys(3, 2);
					updateBpmDigits();
				} else if(menuIndex == 1) {
					loadChordFile();
					loadChord();
					screen = 3;
					setSoftKeys(5, 2);
				} else if(menuIndex == 0) {
					screen = 4;
					setSoftKeys(5, 2);
				}
			} else if(keyCode == -3) { // Left key decrements carousel
				// menuIndex 0 is pitch, 1 is guitar and 2 is metronome. Left steps down with
				// wrap-around and slides forward; right does the reverse.
				previousMenuIndex = menuIndex;
				if(menuIndex == 0) {
					menuIndex = 2;
				} else if(menuIndex == 1) {
					menuIndex = 0;
				} else if(menuIndex == 2) {
					menuIndex = 1;
				}
				playMenuMusic();

				if(animating) {
					slideEnded = true;
				}
				startSlide(true);
			} else if(keyCode == -4) {
				// Right key increments carousel
				previousMenuIndex = menuIndex;
				if(menuIndex == 0) {
					menuIndex = 1;
				} else if(menuIndex == 1) {
					menuIndex = 2;
				} else if(menuIndex == 2) {
					menuIndex = 0;
				}
				playMenuMusic();

				if(animating) {
					slideEnded = true;
				}
				startSlide(false);
			} else if(keyCode == -11) { // Back key stops the menu music
				stopMenuMusic();
			}
			keyCode = 0;
		} else if(screen == 2) { // Metronome screen

			keyCode = i;
			if(keyCode == -6) {
				if(!metronomeRunning) {
					startMetronome();
				} else {
					stopMetronome();
				}
			} else if(keyCode == -7) {
				if(!metronomeRunning) {
					setShadowOffset(false, 0);
					subScreen = screen;
					screen = 5;
					setSoftKeys(1, 6);
				}
			} else if(keyCode == -5) {
				if(!metronomeRunning) {
					startMetronome();
				} else {
					stopMetronome();
				}
			} else if(keyCode == -1) {
				// Tempo is kept within 80..160. Each step recomputes the beat period and the digit
				// sprites.
				if(bpm < 160) {
					bpm++;
					// Milliseconds per beat. For bpm 120, 120*1000/60 = 2000 and 1000000/2000 =
					// 500. The inner division truncates, so bpm 80 gives 1000000/1333 = 750 and
					// bpm 160 gives 1000000/2666 = 375.
					beatPeriod = 1000000 / (bpm * 1000 / 60);
					arrowPressed[0] = !arrowPressed[0];
					updateBpmDigits();
				}
			} else if(keyCode == -2) {
				if(bpm > 80) {
					bpm--;
					beatPeriod = 1000000 / (bpm * 1000 / 60);
					arrowPressed[1] = !arrowPressed[1];
					updateBpmDigits();
				}
			} else if(keyCode == -3) {
				// Only 3 and 4 beats per bar exist, and timeSignatures is indexed by beatsPerBar -
				// 3. Setting beatCounter to beatsPerBar makes the next tick the accented first
				// beat.
				if(beatsPerBar == 4) {
					beatsPerBar--;
					beatCounter = beatsPerBar;
				}
			} else if(keyCode == -4) {
				if(beatsPerBar == 3) {
					beatsPerBar++;
					beatCounter = beatsPerBar;
				}
			} else if(keyCode == -11) {
				goBack();
			}
			keyCode = 0;
		} else if(screen == 3) { // Guitar screen

			keyCode = i;

			if(keyCode == -6) {
				startGuitarPlayer();
			} else if(keyCode == -7) {
				subScreen = screen;
				screen = 5;
				setSoftKeys(1, 6);
				resetStrings();
				setShadowOffset(false, 0);
			} else if(keyCode == -5) {
				startGuitarPlayer();
			} else if(keyCode == -1) { // Scroll up through chords
				chordIndex = (chordIndex < 7) ? chordIndex + 1 : 0;

				loadChord();
				arrowPressed[0] = true;
			} else if(keyCode == -2) { // Scroll down through chords
				chordIndex = (chordIndex > 0) ? chordIndex - 1 : 7;

				loadChord();
				arrowPressed[1] = true;
			} else if(keyCode == -3) { // Scroll up through types
				chordTypeIndex = (chordTypeIndex > 0) ? chordTypeIndex - 1 : 3;

				loadChord();
				arrowPressed[2] = true;
			} else if(keyCode == -4) { // Scroll down through types
				chordTypeIndex = (chordTypeIndex < 3) ? chordTypeIndex + 1 : 0;

				loadChord();
				arrowPressed[3] = true;
			} else if(keyCode == -11) {
				goBack();
			}
			keyCode = 0;
		} else if(screen == 4) { // Pitch screen
			keyCode = i;

			// Press a key for the appropriate pitch
			switch(i) {
				// Digit keys map onto keyIndex through the MIDP key codes. KEY_NUM1 (49) gives 0
				// and KEY_NUM9 (57) gives 8. KEY_NUM0 (48) gives 10, KEY_STAR (42) gives 9 and
				// KEY_POUND (35) gives 11.
				case KEY_NUM0:
					keyIndex = i - 38;
					selectPitch(i);
					break;
				case KEY_NUM1:
					// Fall through.
				case KEY_NUM2:
					// Fall through.
				case KEY_NUM3:
					// Fall through.
				case KEY_NUM4:
					// Fall through.
				case KEY_NUM5:
					// Fall through.
				case KEY_NUM6:
					// Fall through.
				case KEY_NUM7:
					// Fall through.
				case KEY_NUM8:
					// Fall through.
				case KEY_NUM9:
					keyIndex = i - 49;
					selectPitch(i);
					break;
				case KEY_POUND:
					keyIndex = i - 24;
					selectPitch(i);
					break;
				case KEY_STAR:
					keyIndex = i - 33;
					selectPitch(i);
					break;
			}
			// The player is rebuilt for the current keyIndex here, because the left and right keys
			// change keyIndex without loading its file.
			if(keyCode == -6) {
				if(!pitchPlaying) {
					// Prepare as needed
					if(pitchPlayer != null && pitchPlayer.getState() == Player.CLOSED) {
						loadPitchPlayer();
					}
					loadPitchPlayer();
					startPitchPlayer();
					pitchPlaying = true;
					setSoftKeys(4, 0);
				} else {
					stopPitchPlayer();
				}
			} else if(keyCode == -7) {
				if(!pitchPlaying) {
					setShadowOffset(false, 0);
					subScreen = screen;
					screen = 5;
					setSoftKeys(1, 6);
				}
			} else if(keyCode == -5) {
				if(!pitchPlaying) {
					// Prepare as needed
					if(pitchPlayer != null && pitchPlayer.getState() == Player.CLOSED) {
						loadPitchPlayer();
					}
					loadPitchPlayer();
					startPitchPlayer();
					pitchPlaying = true;
					setSoftKeys(4, 0);
				} else {
					stopPitchPlayer();
				}
			} else if(keyCode == -3) {
				// Moving to another key silences any sound. The new pitch is only loaded when it
				// is played.
				keyIndex = (keyIndex > 0) ? keyIndex - 1 : 11;
				if(pitchPlaying) {
					try {
						pitchPlayer.stop();
					} catch(Exception exe) {
						exe.printStackTrace();
					}
				}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[2] = true;
			} else if(keyCode == -4) {
				keyIndex = (keyIndex < 11) ? keyIndex + 1 : 0;
				if(pitchPlaying) {
					try {
						pitchPlayer.stop();
					} catch(Exception exe) {
						exe.printStackTrace();
					}
				}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[3] = true;
			} else if(keyCode == -11) {
				goBack();
			}
			keyCode = 0;
		} else if(screen == 5) { // Option screen
			keyCode = i;
			if(keyCode == -6) {
				if(optionIndex == 0) { // Language
					screen = 6;
					setSoftKeys(1, 6);
					setShadowOffset(true, optionItems.size());
				} else if(optionIndex == 1) { // Help
					wrapHelpText();
					screen = 7;
					setSoftKeys(0, 6);
				} else if(optionIndex == 2) { // Exit
					// Exit leaves the app only over the carousel. Over a mode, it returns to the
					// main menu.
					if(subScreen == 1) {
						midlet.exitApp();
					} else if(subScreen == 2) { // Return to the main menu
						screen = 1;
						setSoftKeys(1, 2);
					} else if(subScreen == 3) { // Return to the main menu
						screen = 1;
						setSoftKeys(1, 2);
					} else if(subScreen == 4) { // Return to the main menu
						pitchPlaying = false;
						screen = 1;
						setSoftKeys(1, 2);
					}
				}
			} else if(keyCode == -7) {
				screen = subScreen;
				if(screen == 1) {
					setSoftKeys(1, 2);
				} else if(screen == 2) {
					setSoftKeys(3, 2);
				} else if(screen == 3 || screen == 4){
					setSoftKeys(5, 2);
				}
			} else if(keyCode == -5) { // Select
				if(optionIndex == 0) { // Language
					screen = 6;
					setSoftKeys(1, 6);
					setShadowOffset(true, optionItems.size());
				} else if(optionIndex == 1) { // Help
					wrapHelpText();
					screen = 7;
					setSoftKeys(0, 6);
				} else if(optionIndex == 2) { // Exit
					if(subScreen == 1) {
						midlet.exitApp();
					} else if(subScreen == 1) {
						midlet.exitApp();
					} else if(subScreen == 2) { // Return to the main menu
						screen = 1;
						setSoftKeys(1, 2);
					} else if(subScreen == 3) { // Return to the main menu
						screen = 1;
						setSoftKeys(1, 2);
					} else if(subScreen == 4) { // Return to the main menu
						pitchPlaying = false;
						screen = 1;
						setSoftKeys(1, 2);
					}
				}
			} else if(keyCode == -1) {
				if(optionIndex > 0) {
					optionIndex--;
					shadowY = shadowOffsets[optionIndex];
				}
			} else if(keyCode == -2) {
				if(optionIndex < 2) {
					optionIndex++;
					shadowY = shadowOffsets[optionIndex];
				}
			} else if(keyCode == -11) {
				screen = subScreen;
				if(screen == 1) {
					setSoftKeys(1, 2);
				} else if(screen == 2) {
					setSoftKeys(3, 2);
				} else if(screen == 3 || screen == 4){
					setSoftKeys(5, 2);
				}
			}
			keyCode = 0;
		} else if(screen == 6) { // Language list
			keyCode = i;
			if(keyCode == (-6)) {
				try {
					midlet.saveLanguage(helper.getLabel(listIndex));
					helper.language = helper.getLabel(listIndex);
				} catch(Exception exe) {
					exe.printStackTrace();
				}
				helper.applyLabels();
				if(midlet.defaultLanguage) {
					screen = 1;
					setSoftKeys(1, 2);
					loadPitchPlayer();
					midlet.defaultLanguage = false;
				} else {
					screen = 5;
					setSoftKeys(1, 6);
					setShadowOffset(false, 0);
					// Chord name and type text are built in loadChord, so they are rebuilt after a
					// language change.
					if(subScreen == 3) {
						loadChord();
					}
				}
			} else if(keyCode == (-7)) {
				if(midlet.defaultLanguage) {
					midlet.exitApp();
				} else {
					screen = 5;
					setSoftKeys(1, 6);
					setShadowOffset(false, 0);
				}
			} else if(keyCode == -5) {
				try {
					midlet.saveLanguage(helper.getLabel(listIndex));
					helper.language = helper.getLabel(listIndex);
				} catch(Exception exe) {
					exe.printStackTrace();
				}
				helper.applyLabels();
				if(midlet.defaultLanguage) {
					screen = 1;
					setSoftKeys(1, 2);
					loadPitchPlayer();
					midlet.defaultLanguage = false;
				} else {
					screen = 5;
					setSoftKeys(1, 6);
					setShadowOffset(false, 0);
					if(subScreen == 3) {
						loadChord();
					}
				}
			} else if(keyCode == -1) {
				if(listIndex > 0) {
					listIndex--;
					if(optionItems.size() == 5) {
						shadowY = shadowOffsetsFive[listIndex];
					} else if(optionItems.size() == 2) {
						shadowY = shadowOffsetsTwo[listIndex];
					}
				}
			} else if(keyCode == -2) {
				if(listIndex < optionItems.size() - 1) {
					listIndex++;
					if(optionItems.size() == 5) {
						shadowY = shadowOffsetsFive[listIndex];
					} else if(optionItems.size() == 2) {
						shadowY = shadowOffsetsTwo[listIndex];
					}
				}
			} else if(keyCode == -11) {
				if(midlet.defaultLanguage) {
					midlet.exitApp();
				} else {
					screen = 5;
					setSoftKeys(1, 6);
					setShadowOffset(false, 0);
				}
			}
			keyCode = 0;
		} else if(screen == 7) { // Help screen
			keyCode = i;
			if(keyCode == -7) { // Right soft key returns to the options
				screen = 5;
				setSoftKeys(1, 6);
			} else if(keyCode == -1) {
				if(scrollOffset > 0) {
					scrollOffset--;
					arrowPressed[0] = true;
				} else {
					arrowPressed[0] = false;
				}
			} else if(keyCode == -2) {
				// scrollOffset stays within 0..lineCount-8, so the 8-line window never runs past
				// the end.
				if(scrollOffset < lineCount - 8) {
					if(lineCount > 8) {
						scrollOffset++;
						arrowPressed[1] = true;
					}
				} else {
					arrowPressed[1] = false;
				}
			} else if(keyCode == -11) {
				screen = 5;
				setSoftKeys(1, 6);
			}
			keyCode = 0;
		}
	}

	protected final void keyReleased(int i) {
		if(screen == 1) {
			keyCode = i;
			// Exiting needs a back-key release on the carousel while armed. Leaving the carousel
			// clears exitArmed, so the release that follows a back press returning here only arms
			// it.
			if(keyCode == -11 && exitArmed) { // Back key released while armed exits the app
				midlet.exitApp();
			} else if(keyCode == -11 && !exitArmed) { // Arm the back key
				exitArmed = true;
			}
			keyCode = 0;
		}
	}

	protected final void keyRepeated(int i) {
		if(screen == 2) { // Metronome screen
			keyCode = i;
			if(keyCode == -1) { // The UP key increments the metronome pulse
				if(bpm < 160) {
					bpm++;
					beatPeriod = 1000000 / (bpm * 1000 / 60);
					arrowPressed[0] = !arrowPressed[0];
					updateBpmDigits();
				}
			} else if(keyCode == -2) { // The DOWN key decrements the metronome pulse
				if(bpm > 80) {
					bpm--;
					beatPeriod = 1000000 / (bpm * 1000 / 60);
					arrowPressed[1] = !arrowPressed[1];
					updateBpmDigits();
				}
			}
		} else if(screen == 4) { // Pitch screen
			keyCode = i;
			if(keyCode == -3) {
				keyIndex = (keyIndex > 0) ? keyIndex - 1 : 11;
				if(pitchPlaying) {
					try {
						pitchPlayer.stop();
					} catch(Exception exe) {
						exe.printStackTrace();
					}
				}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[2] = true;
			} else if(keyCode == -4) {
				keyIndex = (keyIndex < 11) ? keyIndex + 1 : 0;
				if(pitchPlaying) {
					try {
						pitchPlayer.stop();
					} catch(Exception exe) {
						exe.printStackTrace();
					}
				}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[3] = true;
			}
		} else if(screen == 7) { // Help screen
			keyCode = i;

			if(keyCode == -1) { // Scroll up through the help text
				if(scrollOffset > 0) {
					scrollOffset--;
					arrowPressed[0] = !arrowPressed[0];
				} else {
					arrowPressed[0] = false;
				}
			} else if(keyCode == -2) { // Scroll down through the help text
				if(scrollOffset < lineCount - 8) {
					if(lineCount > 8) {
						scrollOffset++;
						arrowPressed[1] = !arrowPressed[1];
					}
				} else {
					arrowPressed[1] = false;
				}
			}
		}
	}

	// </editor-fold>

	/** Plays the music of the selected main menu item. */
	private void playMenuMusic() {
		// Close the previous item's player
		if(midiPlayers[previousMenuIndex] != null) {
			// The previous item's player is closed before the new item's music starts.
			try {
				midiPlayers[previousMenuIndex].close();
				midiPlayers[previousMenuIndex] = null;
			} catch(Exception exe) {
				exe.printStackTrace();
			}
		}
		InputStream stream = null;
		switch(menuIndex) {
			case 0:
				stream = this.getClass().getResourceAsStream("/audio/mainMenu/mmPitch.mid");
				break;
			case 1:
				stream = this.getClass().getResourceAsStream("/audio/mainMenu/mmGuitar.mid");
				break;
			case 2:
				stream = this.getClass().getResourceAsStream("/audio/mainMenu/mmMetronome.mid");
				break;
		}
		try {
			midiPlayers[menuIndex] = Manager.createPlayer(stream, "audio/midi");
			midiPlayers[menuIndex].realize();
			midiPlayers[menuIndex].prefetch();
			midiPlayers[menuIndex].start();
		} catch(Exception exe) {
			exe.printStackTrace();
		}
	}

	/** Stops the music of the selected main menu item. */
	private void stopMenuMusic() {
		// Only the player for the current menuIndex is closed.
		if(midiPlayers[menuIndex] != null) {
			try {
				midiPlayers[menuIndex].close();
				midiPlayers[menuIndex] = null;
			} catch(Exception exe) {
				exe.printStackTrace();
			}
		}
	}

	/**
	 * Replaces all four metronome players. Player1 plays the accent track, and players 2-4 each
	 * open their own stream of the second track. It is called from showNotify because hideNotify
	 * closes them.
	 */
	private void createMetronomePlayers() {
		// Stop any running MIDIs
		stopMetronome();

		// Set once the muted warm-up start succeeded
		boolean unmutted = false;
		try {
			// Variable to hold track data
			String track1, track2, type;

			// Close it if it's still open
			if(metronomePlayer1 != null) {
				metronomePlayer1.close();
				metronomePlayer1 = null;
			}
			if(metronomePlayer2 != null) {
				metronomePlayer2.close();
				metronomePlayer2 = null;
			}
			if(metronomePlayer3 != null) {
				metronomePlayer3.close();
				metronomePlayer3 = null;
			}
			if(metronomePlayer4 != null) {
				metronomePlayer4.close();
				metronomePlayer4 = null;
			}

			// Set metronome parameters
			track1 = "/audio/metronome/Metronome1.mid";
			track2 = "/audio/metronome/Metronome2.mid";
			type = "audio/midi";

			// Create the player for the first beat
			metronomePlayer1 = Manager.createPlayer(this.getClass().getResourceAsStream(track1), type);
			metronomePlayer1.realize();
			// Each player is set to level 100 before prefetch. volumeControl ends up pointing at
			// the last player configured.
			volumeControl = (VolumeControl)metronomePlayer1.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(100);
			}

			// Preload the player
			metronomePlayer1.prefetch();

			// Create the players for the other beats
			metronomePlayer2 = Manager.createPlayer(this.getClass().getResourceAsStream(track2), type);
			metronomePlayer2.realize();
			volumeControl = (VolumeControl)metronomePlayer2.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(100);
			}

			// Preload the player
			metronomePlayer2.prefetch();

			metronomePlayer3 = Manager.createPlayer(this.getClass().getResourceAsStream(track2), type);
			metronomePlayer3.realize();
			volumeControl = (VolumeControl)metronomePlayer3.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(100);
			}

			// Preload the player
			metronomePlayer3.prefetch();

			metronomePlayer4 = Manager.createPlayer(this.getClass().getResourceAsStream(track2), type);
			metronomePlayer4.realize();
			volumeControl = (VolumeControl)metronomePlayer4.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(100);
			}

			// Preload the player
			metronomePlayer4.prefetch();

		} catch(Exception exe) {
			exe.printStackTrace();
		}

		// Start the first player muted, if it was created
		int tries = 0;
		while(!unmutted && metronomePlayer1 != null && tries++ < 20) {
			// Player1 is started muted here, so startMetronome only has to unmute it. The loop
			// ends once start() returns without a MediaException, or after 20 tries.
			volumeControl = (VolumeControl)metronomePlayer1.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setMute(true);
			}
			try {
				metronomePlayer1.start();
				unmutted = true;
				System.out.println("GUI.createMetronomePlayers() - Successfully played muted player");
			} catch(MediaException me) {
				System.out.println("GUI.createMetronomePlayers() - EXCEPTION starting muted player, will try again");
				me.printStackTrace();
			}
		}
	}

	/** Plays the current metronome beat. */
	private void tickMetronome() {
		// lastTickTime is taken before the sound starts. waitForNextBeat measures the full period
		// from here, including the 15 ms frame sleep and the repaint.
		lastTickTime = System.currentTimeMillis();
		try {
			if(!metronomeRunning)
				return;
			// The lit side of the metronome box flips on every beat.
			beatSide = !beatSide;
			// On the first beat, play the accent player
			if(beatCounter == beatsPerBar) {
				// A counter equal to beatsPerBar marks the first beat of the bar and plays the
				// accent track. Counters 1..3 play the three copies of the second track. With 3
				// beats the order is accent, player2, player3, and with 4 beats player4 follows.
				// Each beat of a bar has its own player, so no beat restarts the player used by
				// the beat before it.
				metronomePlayer1.start();
			} else if(beatCounter == 1) {
				metronomePlayer2.start();
			} else if(beatCounter == 2) {
				metronomePlayer3.start();
			} else if(beatCounter == 3) {
				metronomePlayer4.start();
			}
			// Wrap at the end of the bar
			if(beatCounter >= beatsPerBar) {
				// The counter goes back to 1 right after the accent beat.
				beatCounter = 1;
			} else {
				++beatCounter;
			}
		} catch(Exception exe) {
			exe.printStackTrace();
		}
	}

	/** Starts the metronome. */
	private void startMetronome() {
		// Use the volumeControl to unmute the already-running player
		volumeControl = (VolumeControl)metronomePlayer1.getControl("VolumeControl");
		// Unmuting is the only change made to the players. Setting beatCounter to beatsPerBar
		// below makes the first tick of the next run-loop pass the accent.
		if(volumeControl != null) {
			volumeControl.setMute(false);
		}
		// Set the softkeys
		setSoftKeys(4, 0);
		// Set the initial beat
		beatCounter = beatsPerBar;
		// Calculate the period between each beat
		beatPeriod = 1000000 / (bpm * 1000 / 60);
		// Enable metronome math
		metronomeRunning = true;
	}
	
	/** Sleeps the metronome Thread until the given period has elapsed. */
	private void waitForNextBeat() {
		// Sleeps for whatever remains of beatPeriod, counted from lastTickTime. If the frame
		// already took longer, it returns at once. While the metronome runs, this limits the loop
		// to one frame per beat. The gc call falls inside the timed span.
		try {
			System.gc();
			long currentTime = System.currentTimeMillis();
			int timeElapsed = (int)(currentTime - lastTickTime);
			if(timeElapsed < beatPeriod) {
				Thread.sleep(beatPeriod - timeElapsed);
			}
		} catch(Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/** Stops the metronome math, leaving the player.start()ed. */
	private void stopMetronome() {
		// Soft keys change only on the metronome screen, because this also runs from showNotify
		// and hideNotify while other screens are showing. The players stay open.
		if(screen == 2) {
			setSoftKeys(3, 2);
		}
		metronomeRunning = false;
	}

	/** Starts the current pitch. */
	private void startPitchPlayer() {
		try {
			// Mark the start time of the player
			pitchStartTime = System.currentTimeMillis();
			pitchPlayer.start();
		} catch(Exception exe) {
			exe.printStackTrace();
		}
	}

	/** Loads the current MIDI instance, based on the given key index. */
	private void loadPitchPlayer() {
		// Close it if it's still open
		if(pitchPlayer != null) {
			// Closes any previous player before building the one for keyIndex. For example,
			// keyIndex 1 loads "/audio/pitch/C#.mid". Errors are only printed.
			try {
				pitchPlayer.close();
				pitchPlayer = null;
				System.gc();
			} catch(Exception exe) {
				exe.printStackTrace();
			}
		}
		// Variable to hold track data
		String track, type;

		// Set parameters
		track = "/audio/pitch/" + (String)pitchFiles.elementAt(keyIndex);
		type = "audio/midi";

		// Create the player for playing the selected pitch
		try {
			pitchPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(track), type);
			pitchPlayer.realize();
			volumeControl = (VolumeControl)pitchPlayer.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(100);
			}

			// Preload the pitch
			pitchPlayer.prefetch();
		} catch(Exception exe) {
			exe.printStackTrace();
		}
	}

	/** Handles keypresses on the pitch screen. */
	private void selectPitch(int keyCode) {
		// Pressing the same key again while it sounds re-arms the one-frame highlight. Any other
		// key clears pitchPending, so the player is rebuilt and started.
		if(lastPitch == keyCode && pitchPlaying) {
			pressFrames = 1;
		} else {
			pitchPending = false;
		}

		if(!pitchPending) {
			// Player instance must be reloaded every time the key is rebound
			loadPitchPlayer();
			startPitchPlayer();
			pitchPlaying = true;
			setSoftKeys(4, 0);
		} else if(pitchPlaying && pitchPending) {
			// Pitch is running. Silence the midi player 
			try {
				// The player is closed rather than stopped. The next play rebuilds it through
				// loadPitchPlayer.
				pitchPlayer.close();
			} catch(Exception exe) {
				exe.printStackTrace();
			}
			setSoftKeys(5, 2);
			pitchPlaying = false;
			pitchPending = false;
		}
		lastPitch = keyCode;
	}

	/** Stops the current pitch. */
	private void stopPitchPlayer() {
		try {
			// Stop pitch if not null
			if(pitchPlayer != null) {
				pitchPlayer.stop();
			}
		} catch(Exception exe) {
			exe.printStackTrace();
		}
		setSoftKeys(5, 2);
		pitchPlaying = false;
	}

	/** Plays the current chord track. */
	private void startGuitarPlayer() {
		// Close it if it's still open
		if(guitarPlayer != null) {
			// Each play closes the old player, builds a new MP3 player from "/audio/guitar/" +
			// guitarTrack, and restarts the string animation from the first string in the
			// sequence.
			try {
				guitarPlayer.close();
				guitarPlayer = null;
				System.gc();
			} catch(Exception exe) {
				exe.printStackTrace();
			}
		}

		// Variable to hold track data
		String type = "audio/mpeg";

		try {
			guitarPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/audio/guitar/" + guitarTrack), type);
			guitarPlayer.realize();
			volumeControl = (VolumeControl)guitarPlayer.getControl("VolumeControl");
			if(volumeControl != null) {
				volumeControl.setLevel(100);
			}

			guitarPlayer.prefetch();
			guitarPlayer.start();

		} catch(Exception exe) {
			exe.printStackTrace();
		}
		for(int i = 0; i < stringPlaying.length; i++) {
			stringPlaying[i] = false;
			stringFrame[i] = 0;
		}

		// Start the first string
		int firstString = Integer.parseInt((String)fingerings.elementAt(0)) - 1;
		stringPlaying[firstString] = true;
	}

	/** Stops the current chord track. */
	private void stopGuitarPlayer() {
		resetStrings();
		if(guitarPlayer != null) {
			// The player is stopped when it is still STARTED, then closed.
			if(guitarPlayer.getState() == Player.STARTED ) {
				try {
					guitarPlayer.stop();
				} catch(MediaException me) {
					me.printStackTrace();
				}
			}
			guitarPlayer.close();
		}
	}

	/** Loads the current vectors for the graphic. */
	private void loadChord() {
		// Get the chord of the current type
		if(chordTypeIndex == 0) { // Major
			chordData = (Vector)majorChords.elementAt(chordIndex);
		} else if(chordTypeIndex == 1) { // Minor
			chordData = (Vector)minorChords.elementAt(chordIndex);
		} else if(chordTypeIndex == 2) { // Dominant
			chordData = (Vector)dominantChords.elementAt(chordIndex);
		} else if(chordTypeIndex == 3) { // Minor7
			chordData = (Vector)minor7Chords.elementAt(chordIndex);
		}
		// Names are localized through helper, so a language change has to call this again (see the
		// language screen).
		chordName = helper.noteName((String)chordData.elementAt(0));
		chordSubtitle = helper.chordTypeName((String)chordData.elementAt(1));
		guitarTrack = (String)chordData.elementAt(2);
		fretPositions = (Vector)chordData.elementAt(3);
		fingerings = (Vector)chordData.elementAt(4);
		chordNumber = Integer.parseInt((String)chordData.elementAt(5));

		for(int i = 0; i < stringPlaying.length; i++) {
			stringPlaying[i] = false;
			stringFrame[i] = 0;
			stringUsed[i] = false;

			for(int k = 0; k < fingerings.size(); k++) {
				if(Integer.parseInt((String)fingerings.elementAt(k)) - 1 == i) {
					stringUsed[i] = true;
				}
			}
		}

		// The cascade in drawGuitar stops at the last sequence entry. If that entry is not above
		// the first one, only the first string vibrates.
		highestString = Integer.parseInt((String)fingerings.lastElement()) - 1;

		chordRootName = chordLabel + " " + chordNumber;
	}

	/** Resets string data as vectors change. */
	private void resetStrings() {
		for(int i = 0; i < stringPlaying.length; i++) {
			stringPlaying[i] = false;
			stringFrame[i] = 0;
		}
	}

	/**
	 * Any exception ends loading, so every image after the failing one stays null.
	 */
	private void loadImages() {

		try {
			// Load carousel icons
			modeIcons[1] = Image.createImage("/images/mainMenu/mm_guitar.png");
			midlet.advanceSplash();
			modeIcons[2] = Image.createImage("/images/mainMenu/mm_metronome.png");
			midlet.advanceSplash();
			modeIcons[0] = Image.createImage("/images/mainMenu/mm_pitch.png");
			midlet.advanceSplash();

			midlet.advanceSplash();

			// Load mode tab icons
			modeThumbs[0][2] = Image.createImage("/images/mainMenu/mm_thumb_metronome.png");
			midlet.advanceSplash();
			modeThumbs[0][1] = Image.createImage("/images/mainMenu/mm_thumb_guitar.png");
			midlet.advanceSplash();
			modeThumbs[0][0] = Image.createImage("/images/mainMenu/mm_thumb_pitch.png");
			midlet.advanceSplash();

			midlet.advanceSplash();

			// Load overlay versions
			modeThumbs[1][2] = Image.createImage("/images/mainMenu/mm_thumb_metronomeS.png");
			midlet.advanceSplash();
			modeThumbs[1][1] = Image.createImage("/images/mainMenu/mm_thumb_guitarS.png");
			midlet.advanceSplash();
			modeThumbs[1][0] = Image.createImage("/images/mainMenu/mm_thumb_pitchS.png");
			midlet.advanceSplash();

			midlet.advanceSplash();
			midlet.advanceSplash();

			// Load metronome labels
			timeSignatures[0] = Image.createImage("/images/metronome/metro3_4.png");
			midlet.advanceSplash();
			timeSignatures[1] = Image.createImage("/images/metronome/metro4_4.png");
			midlet.advanceSplash();

			midlet.advanceSplash();
			// Load metronome box and indicators
			metroBox = Image.createImage("/images/metronome/metroBox.jpg");
			metroBoxSides[0] = Image.createImage("/images/metronome/metroBoxLeft.jpg");
			midlet.advanceSplash();
			metroBoxSides[1] = Image.createImage("/images/metronome/metroBoxRight.jpg");
			midlet.advanceSplash();

			midlet.advanceSplash();

			// Load guitar images
			neckImage = Image.createImage("/images/guitar/neck.jpg");
			midlet.advanceSplash();
			noNeckImage = Image.createImage("/images/guitar/noNeck.jpg");
			midlet.advanceSplash();

			// All fret lines share one image
			fretLines[0] = Image.createImage("/images/guitar/frets.png");
			for(int i = 1; i < fretLines.length; i++) {
				fretLines[i] = fretLines[0];
			}
			midlet.advanceSplash();

			// Load string images
			stringImages[0] = Image.createImage("/images/guitar/w0.png");
			stringImages[1] = Image.createImage("/images/guitar/w1.png");
			stringImages[2] = Image.createImage("/images/guitar/w2.png");

			midlet.advanceSplash();

			stringImages[3] = Image.createImage("/images/guitar/w3.png");
			stringImages[4] = Image.createImage("/images/guitar/w4.png");
			stringImages[5] = Image.createImage("/images/guitar/w5.png");

			midlet.advanceSplash();

			midlet.advanceSplash();

			// Load fret markers
			fretMarkers[0] = Image.createImage("/images/guitar/f1.png");
			fretMarkers[1] = Image.createImage("/images/guitar/f2.png");
			fretMarkers[2] = Image.createImage("/images/guitar/f3.png");

			midlet.advanceSplash();

			fretMarkers[3] = Image.createImage("/images/guitar/f4.png");
			fretMarkers[4] = Image.createImage("/images/guitar/f5.png");

			midlet.advanceSplash();

			midlet.advanceSplash();

			fingerMarks[0][0] = Image.createImage("/images/guitar/x.png");
			fingerMarks[1][0] = Image.createImage("/images/guitar/o.png");
			for(int i = 1; i < fingerMarks[0].length; i++) {
				fingerMarks[0][i] = fingerMarks[0][0];
				fingerMarks[1][i] = fingerMarks[1][0];
			}

			midlet.advanceSplash();

			midlet.advanceSplash();

			// Load key images
			whiteKeyImages[0] = Image.createImage("/images/pitch/k1uw.png");
			midlet.advanceSplash();
			whiteKeyImages[1] = Image.createImage("/images/pitch/k4uw.png");
			midlet.advanceSplash();
			whiteKeyImages[2] = Image.createImage("/images/pitch/k2uw.png");
			midlet.advanceSplash();
			whiteKeyImages[4] = Image.createImage("/images/pitch/k3uw.png");
			midlet.advanceSplash();
			// Reuse the loaded images for the remaining keys
			whiteKeyImages[3] = whiteKeyImages[1];
			whiteKeyImages[5] = whiteKeyImages[0];
			whiteKeyImages[6] = whiteKeyImages[1];
			whiteKeyImages[7] = whiteKeyImages[2];
			whiteKeyImages[8] = whiteKeyImages[1];
			whiteKeyImages[9] = whiteKeyImages[2];
			whiteKeyImages[10] = whiteKeyImages[1];
			whiteKeyImages[11] = whiteKeyImages[4];
			midlet.advanceSplash();

			midlet.advanceSplash();
			midlet.advanceSplash();

			// Load selected key images
			blackKeyImages[0] = Image.createImage("/images/pitch/k1ub.png");
			midlet.advanceSplash();
			blackKeyImages[1] = Image.createImage("/images/pitch/k4ub.png");
			midlet.advanceSplash();
			blackKeyImages[2] = Image.createImage("/images/pitch/k2ub.png");
			midlet.advanceSplash();
			blackKeyImages[4] = Image.createImage("/images/pitch/k3ub.png");
			midlet.advanceSplash();
			// Reuse the loaded images for the remaining keys
			blackKeyImages[3] = blackKeyImages[1];
			blackKeyImages[5] = blackKeyImages[0];
			blackKeyImages[6] = blackKeyImages[1];
			blackKeyImages[7] = blackKeyImages[2];
			blackKeyImages[8] = blackKeyImages[1];
			blackKeyImages[9] = blackKeyImages[2];
			blackKeyImages[10] = blackKeyImages[1];
			blackKeyImages[11] = blackKeyImages[4];
			midlet.advanceSplash();

			midlet.advanceSplash();

			// Load key down graphics
			keyDownImages[0] = Image.createImage("/images/pitch/k1d.png");
			midlet.advanceSplash();
			keyDownImages[1] = Image.createImage("/images/pitch/k4d.png");
			midlet.advanceSplash();
			keyDownImages[2] = Image.createImage("/images/pitch/k2d.png");
			midlet.advanceSplash();
			keyDownImages[4] = Image.createImage("/images/pitch/k3d.png");
			midlet.advanceSplash();
			// Reuse the loaded images for the remaining keys
			keyDownImages[3] = keyDownImages[1];
			keyDownImages[5] = keyDownImages[0];
			keyDownImages[6] = keyDownImages[1];
			keyDownImages[7] = keyDownImages[2];
			keyDownImages[8] = keyDownImages[1];
			keyDownImages[9] = keyDownImages[2];
			keyDownImages[10] = keyDownImages[1];
			keyDownImages[11] = keyDownImages[4];
			midlet.advanceSplash();

			// Load key covers
			keyCovers[0] = Image.createImage("/images/pitch/kCover.png");
			for(int i = 1; i < keyCovers.length; i++) {
				keyCovers[i] = keyCovers[0];
			}
			activeKeyCover = Image.createImage("/images/pitch/kCoverB.png");
			midlet.advanceSplash();
			keyboardBackground = Image.createImage("/images/pitch/keyboardBgFill.png");
			midlet.advanceSplash();

			// Load arrows
			arrowImages[0] = Image.createImage("/images/ArrowUp.png");
			midlet.advanceSplash();
			arrowImages[1] = Image.createImage("/images/ArrowDown.png");
			midlet.advanceSplash();
			arrowImages[2] = Image.createImage("/images/ArrowLeft.png");
			midlet.advanceSplash();
			arrowImages[3] = Image.createImage("/images/ArrowRight.png");
			midlet.advanceSplash();

			// Load pressed arrows
			arrowPressedImages[0] = Image.createImage("/images/ArrowUpP.png");
			midlet.advanceSplash();
			arrowPressedImages[1] = Image.createImage("/images/ArrowDownP.png");
			midlet.advanceSplash();
			arrowPressedImages[2] = Image.createImage("/images/ArrowLeftP.png");
			midlet.advanceSplash();
			arrowPressedImages[3] = Image.createImage("/images/ArrowRightP.png");
			midlet.advanceSplash();

			// Set up the backdrop for the menus
			for(int i = 0; i < backgroundPixels.length; i++) {
				// An alpha of 0x66 gives about 40% black for the dimming layer. The 0x88 values
				// below are about 53% opaque.
				backgroundPixels[i] = 0x66000000;
			}
			midlet.advanceSplash();
			for(int i = 0; i < panelPixels.length; i++) {
				panelPixels[i] = 0x88FFFFFF;
			}
			midlet.advanceSplash();
			for(int i = 0; i < shadowPixels.length; i++) {
				shadowPixels[i] = 0x88000000;
			}
			midlet.advanceSplash();
		} catch(Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/** Loads in-game numerals. */
	private void loadSprites() {
		try {
			// Create BPM digits
			Image digitImage = Image.createImage("/images/font0_9.png");
			bpmDigits[0] = new Sprite(digitImage, 10, 14);
			bpmDigits[1] = new Sprite(digitImage, 10, 14);
			bpmDigits[2] = new Sprite(digitImage, 10, 14);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
		midlet.advanceSplash();
		midlet.advanceSplash();

		// Set digit coordinates
		for(int i = 0; i < bpmDigits.length; i++) {
			// The digit frames are 10 px wide but placed 7 px apart, so neighbouring digits
			// overlap by 3 px.
			bpmDigits[i].setPosition(bpmDigitOrigin[0] - 10 + (7 * i), bpmDigitOrigin[1] + 4);
		}
		midlet.advanceSplash();
	}

	/** Creates the helper for localization. */
	private void createHelper() {
		helper = new LocaleStrings(midlet, this);
	}

	/** Creates the chord lists and pitch file names; sets metronome defaults. */
	private void initLists() {

		// Initialize Vectors
		majorChords = new Vector();
		minorChords = new Vector();
		dominantChords = new Vector();
		minor7Chords = new Vector();
		chordData = new Vector();
		midlet.advanceSplash();

		pitchFiles = new Vector();

		// Twelve names at index 0..11, matching keyIndex and noteNames.
		pitchFiles.addElement("C.mid");
		pitchFiles.addElement("C#.mid");
		pitchFiles.addElement("D.mid");
		pitchFiles.addElement("D#.mid");
		pitchFiles.addElement("E.mid");
		pitchFiles.addElement("F.mid");
		pitchFiles.addElement("F#.mid");
		pitchFiles.addElement("G.mid");
		pitchFiles.addElement("G#.mid");
		pitchFiles.addElement("A.mid");
		pitchFiles.addElement("Bb.mid");
		pitchFiles.addElement("B.mid");

		midlet.advanceSplash();
		// Set default time signature and BPM
		beatsPerBar = 4;
		// The defaults are 4/4 at 120 bpm, which is 500 ms per beat. beatPeriod itself is computed
		// in startMetronome.
		bpm = 120;
	}

	// Chord parsing methods
	private void loadChordFile() {
		// Output bytestream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Bytes read from the file
		byte[] data = new byte[0];
		// Reads the whole chord resource one byte at a time and parses it. This runs every time
		// guitar mode is entered from the carousel. Each call appends to the four chord lists,
		// which are not cleared here.
		String s = "";
		try {
			InputStream is = this.getClass().getResourceAsStream("/data/guitar/chords.txt");
			int chr;
			while((chr = is.read ()) != -1) {
				baos.write(chr);
			}
			is.close();
			data = baos.toByteArray();
		} catch(Exception exe) {
			exe.printStackTrace();
		}
		// A missing or empty resource leaves data empty, and parsing is skipped.
		if(data.length > 0) {
			try {
				// new String(byte[]) decodes with the platform default encoding.
				s = new String(data);
			} catch(Exception exe) {
			}
			parseChords(s);
		}
	}

	/**
	 * Parses blocks of the form <chord>f0;f1;f2;f3;f4;f5;</chord> and appends each one to the list
	 * for its type. loadChord reads the fields by index: 0 note name, 1 type, 2 guitar MP3 file
	 * name, 3 finger positions, 4 string sequence, 5 chord number. Every field, the last one
	 * included, must end with ';'. Text after the last ';' of a block is dropped.
	 */
	private void parseChords(String chordString) {
		int len = chordString.length();

		// End of the last parsed chord block
		int s = 0;
		// While the length of the entire document is being run through
		for(int i = 0; i < len; i++) {
			// Find the start tag
			if(chordString.startsWith("<chord>", i)) {
				// 7 is the length of "<chord>", so j starts on the first character of the block
				// body.
				int j = i + 7;
				// Find the end tag
				while(j < len) {
					if(!chordString.startsWith("</chord>", j)) {
						j++;
						continue;
					}
					// 8 is the length of "</chord>", so s marks the first character after the
					// block.
					s = j + 8;
					// Remaining fields of the chord block
					String tmpVal = chordString.substring(i + 7, j);
					int subLen = tmpVal.length();
					// Value that holds returned values
					Vector chord = new Vector();
					// Check each character until the ; is found
					for(int k = 0; k < subLen; k++) {
						// After a field is cut off, k is reset to 0 and the increment moves it to
						// 1. A ';' at the very start of the remaining text is therefore never
						// seen, so fields must be non-empty.
						if(tmpVal.startsWith(";", k)) {
							String batchCmd = tmpVal.substring(0, k).trim();

							// Finger positions: three digits per ':'-terminated entry
							if(batchCmd.indexOf(":") != -1) {
								int cmdLen = batchCmd.length();
								Vector commands = new Vector();
								for(int m = 0; m < cmdLen; m++) {
									int[] val = new int[3];
									if(batchCmd.startsWith(":", m)) {
										String position = batchCmd.substring(0, m);
										// Finger, fret and string
										val[0] = Integer.parseInt("" + position.charAt(0));
										val[1] = Integer.parseInt("" + position.charAt(2));
										val[2] = Integer.parseInt("" + position.charAt(4));
										commands.addElement(val);
										// Move past the entry
										batchCmd = batchCmd.substring(m + 1, cmdLen);
										cmdLen = batchCmd.length();
										m = 0;
									}
								}
								chord.addElement(commands);
								// If the String at this index is a comma-separated sequence, parse those values
							} else if(batchCmd.indexOf(":") == -1 && batchCmd.indexOf(",") != -1) {
								Vector commands = new Vector();
								int cmdLen = batchCmd.length();
								for(int m = 0; m < cmdLen; m++) {
									if(batchCmd.startsWith(",", m)) {
										// Remove the segment and following , from the string for next parse
										commands.addElement(batchCmd.substring(0, m));
										batchCmd = batchCmd.substring(m + 1, cmdLen);
										cmdLen = batchCmd.length();
										m = 0;
									}
								}
								chord.addElement(commands);
							} else { // Add the element as is
								chord.addElement(batchCmd);
							}
							tmpVal = tmpVal.substring(k + 1, subLen);
							subLen = tmpVal.length();
							k = 0;
						}
					}

					// Sort the chord by its type
					if(((String)chord.elementAt(1)).equals("major")) {
						majorChords.addElement(chord);
					} else if(((String)chord.elementAt(1)).equals("minor")) {
						minorChords.addElement(chord);
					} else if(((String)chord.elementAt(1)).equals("7")) {
						dominantChords.addElement(chord);
					} else if(((String)chord.elementAt(1)).equals("m7")) {
						minor7Chords.addElement(chord);
					}
					// Only the first "</chord>" after a start tag is used.
					break;
				}
				// Move past the block to look for the next chord
				chordString = chordString.substring(s, len);
				len = chordString.length();
				i = 0;
			}
		}
	}
}
