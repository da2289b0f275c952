/*
 * Runs a music practice screen with three modes (pitch keyboard, guitar chord viewer, metronome)
 * and draws menu, list and text overlays above them. The constructor loads images, digit sprites,
 * pitch names and chord lists, advancing the midlet's splash between stages. showNotify rebuilds
 * the metronome players and registers the canvas with the midlet, and hideNotify stops whatever
 * the visible mode was playing. The key callbacks change the integer screen state and the flags
 * that paint reads. run ticks the metronome, sleeps and repaints in a loop until running is
 * cleared, and media players are created, started, stopped and closed around these state changes.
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
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Game canvas that is also the Runnable for its own loop. paint and the key callbacks read and
 * write the same fields with no locking, so every flag set by a handler shows up on the next
 * paint.
 */
public final class PracticeCanvas extends GameCanvas implements Runnable
{
	private MusicMate midlet;

	/**
	 * Created first in the constructor. It supplies formatted chord title and subtitle text and
	 * the list entry that is saved as the language.
	 */
	private ChordStore chordLibrary;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Holds the code being handled. keyPressed and keyReleased reset it to 0 at the end of each
	 * screen block, but keyRepeated leaves it set.
	 */
	private int keyCode;
	/**
	 * Loop condition for run. hideNotify clears it, so the loop ends after its current pass.
	 */
	public boolean running;
	/**
	 * On the main menu, releasing key code -11 quits only while this is true; otherwise the
	 * release just sets it. Opening a mode clears it, so leaving after a mode takes two releases.
	 */
	private boolean exitArmed;
	/**
	 * Current screen: 1 main menu, 2 metronome, 3 guitar, 4 pitch, 5 small submenu, 6 list, 7 text
	 * page. Values 5 to 7 are overlays drawn over previousScreen.
	 */
	private int screen;
	/**
	 * Screen an overlay was opened from. paint draws it under the overlay, hideNotify treats it as
	 * the visible mode, and wrapText and drawMenuList use it to choose their content.
	 */
	private int previousScreen;
	/**
	 * Selected mode: 0 pitch, 1 guitar, 2 metronome, matching keyPressed and playMenuMusic. It
	 * also indexes the title in tempoLabels and the highlighted thumbnail.
	 */
	private int menuIndex;
	/**
	 * Mode selected before the latest menu move. playMenuMusic closes that mode's music player
	 * before starting the new one.
	 */
	private int lastMenuIndex;
	/**
	 * Row 0 to 2 of the small submenu: 0 opens the list, 1 the text page, 2 exits or returns to
	 * the main menu.
	 */
	private int submenuIndex;
	/**
	 * Row in the list overlay, starting from midlet.selectedIndex. It is passed to
	 * chordLibrary.getChordFile when a row is confirmed.
	 */
	private int listIndex;
	/**
	 * Either 3 or 4. It selects metroBeatImages[beatsPerBar - 3] and decides which tick plays the
	 * first-beat player.
	 */
	private int beatsPerBar;
	/**
	 * Beats per minute. The key handlers keep it within 80 to 160, and initChordLists starts it at
	 * 120.
	 */
	private int tempo;
	/**
	 * Position 0 to 7 in the current group list. The up and down keys wrap it, so every group list
	 * needs at least eight entries.
	 */
	private int chordIndex;
	/**
	 * Group 0 to 3 (major, minor, 7 and m7 lists in loadChord), wrapped by the left and right
	 * keys.
	 */
	private int chordGroup;
	/**
	 * Selected note 0 to 11. It indexes pitchFiles (0 is C.mid, 11 is B.mid), the key image arrays
	 * and noteNames.
	 */
	private int pitchKey;
	/**
	 * Which menu icon sits in each of the three slide slots. startMenuSlide rotates it one step
	 * per move, and a right move undoes a left move.
	 */
	private int[] menuOrder =
	{
	  0, 1, 2
	};
	/**
	 * Direction of the current slide, read by drawMenuSlide to choose the position formulas.
	 */
	private boolean slideLeft;
	/**
	 * True while slideIndex is still climbing to slideFrameMax.
	 */
	private boolean sliding;
	/**
	 * Set when a new move arrives mid-slide. While it is true, drawMenuSlide reads
	 * detailSlideOffsets instead of menuSlideOffsets; it is cleared when that slide reaches its
	 * last frame.
	 */
	private boolean slideDone;
	/**
	 * Holds the main-menu music players indexed by menuIndex 0 to 2. playMenuMusic creates them
	 * and stopMenuMusic closes them.
	 */
	Player[] metronomePlayers;
	/**
	 * While true, run calls tickMetronome and then waitForFrame on each pass. startMetronome sets
	 * it; stopMetronome, goBack and createMetronomePlayers clear it.
	 */
	public boolean metronomeOn;
	/**
	 * Beat counter from 1 to beatsPerBar. The value equal to beatsPerBar plays the first-beat
	 * player; 1, 2 and 3 otherwise play B, C and D.
	 */
	private int playerIndex;
	/**
	 * Milliseconds per beat, computed as 1000000 / (tempo * 1000 / 60) with integer division.
	 * Tempo 120 gives 2000 and then 500 ms; tempo 80 gives 1333 and then 750 ms.
	 */
	private int frameDelay;
	/**
	 * Time of the last metronome tick. waitForFrame sleeps until frameDelay has passed since this
	 * time.
	 */
	private long lastFrameTime;
	/**
	 * Flipped on every tick so drawMetronomeScreen alternates between the left and right box
	 * halves.
	 */
	private boolean frameToggle;
	/**
	 * True from the start of a pitch until it is stopped or drawPitchScreen ends it after 1500 ms.
	 * It controls the key image, the cover highlight and the soft keys.
	 */
	public boolean pitchPlaying;
	/**
	 * When true while a pitch is playing, selectPitch closes the player instead of restarting it.
	 * selectPitch clears it for a different key or when nothing is playing.
	 */
	boolean pitchPending;
	/**
	 * Twelve MIDI file names in semitone order from C, filled in initChordLists. loadPitchPlayer
	 * appends element pitchKey to /audio/pitch/.
	 */
	private Vector pitchFiles;
	/**
	 * Taken just before a pitch starts. drawPitchScreen stops the pitch once more than 1500 ms
	 * have passed since this time.
	 */
	private long pitchStartTime;
	/**
	 * Painted frames that show the raised key image before the pressed one while a pitch plays. It
	 * starts at 1, and selectPitch sets it back to 1 when the same key repeats during playback.
	 */
	private int pitchCountdown;
	/**
	 * Key code given to the last selectPitch call, compared to detect the same key pressed again
	 * while playing.
	 */
	int lastPitchMode;
	/**
	 * Parsed chord record now shown. Its fields are 0 title, 1 group, 2 audio file name, 3 fret
	 * positions, 4 fingerings and 5 capo.
	 */
	private Vector chordVoicing;
	/**
	 * This and the next three lists receive records from parseChordData whose field 1 is "major",
	 * "minor", "7" or "m7" respectively.
	 */
	private Vector majorChords;
	private Vector minorChords;
	private Vector dominantChords;
	private Vector minor7Chords;
	/**
	 * Formatted by chordLibrary from fields 0 and 1 in loadChord, then drawn beside the guitar
	 * arrows.
	 */
	private String chordTitle;
	private String chordSubtitle;
	/**
	 * Field 2 of the chord, appended to /audio/guitar/ by loadGuitarPlayer.
	 */
	private String guitarFileName;
	/**
	 * Vector of int[3] from field 3, holding a 1-based finger-dot image, fret row and string for
	 * each dot drawn by drawGuitarScreen.
	 */
	private Vector fretPositions;
	/**
	 * Vector of 1-based string numbers kept as text, from field 4. The first is plucked first and
	 * the last becomes lastString.
	 */
	private Vector fingerings;
	/**
	 * Field 5 as a number. Any value other than 1 makes the guitar screen draw noNeckImage and
	 * chordLabel.
	 */
	private int capo;
	/**
	 * 0-based index of the last fingered string. The strum cascade in drawGuitarScreen does not
	 * pluck past it.
	 */
	private int lastString;
	/**
	 * Per-string flag that the vibration animation is running.
	 */
	private boolean[] stringPlucked;
	/**
	 * Per-string flag that the string appears in fingerings. It picks fingerMarkers[1] instead of
	 * fingerMarkers[0].
	 */
	private boolean[] stringActive;
	public String chordRoot;
	/**
	 * Rebuilt by loadChord as chordRoot, a space and the capo number; for capo 3 it ends in " 3".
	 */
	public String chordLabel;
	/**
	 * Animation frame 0 to 5 per string, indexing stringImages. Frame 0 is the resting image.
	 */
	private int[] stringFrames;
	/**
	 * This and the next two arrays are single ARGB rows filled in loadImages. drawRGB reads them
	 * with scanlength 0, so each row repeats down its rectangle and the array length bounds the
	 * width drawn.
	 */
	private int[] panelBackdrop;
	private int[] shadowStrip;
	private int[] screenFade;
	private static final Font normalFont = Layout.normalFont;
	private static final Font selectedFont = Layout.selectedFont;
	private static final Font titleFont = Layout.titleFont;
	/**
	 * Pressed-image flags for the arrows (0 up, 1 down, 2 left, 3 right). Most draw methods show
	 * the pressed image once and clear the flag, so it lasts one frame.
	 */
	private boolean[] arrowPressed;
	private Image background;
	private Image[] menuIcons;
	/**
	 * Row [0] holds the normal thumbnails and row [1] the selected ones, each indexed by mode.
	 */
	private Image[][] menuThumbs;
	private Image metroBox;
	private Image[] metroBoxHalves;
	/**
	 * Element [0] is the 3/4 image and [1] the 4/4 image, chosen with beatsPerBar - 3.
	 */
	private Image[] metroBeatImages;
	/**
	 * Three sprites over the same digit strip, showing the hundreds, tens and units of tempo.
	 */
	private Sprite[] bpmDigits;
	/**
	 * This and the next two arrays each hold twelve key images by pitch index, built from four
	 * loaded shapes in loadImages.
	 */
	private Image[] pitchKeysUp;
	private Image[] pitchKeysDown;
	private Image[] pitchKeysPressed;
	/**
	 * Five references to one cover image, drawn over keys 2, 4, 7, 9 and 11 unless that key is
	 * selected.
	 */
	private Image[] keyCovers;
	private Image keyCoverHighlight;
	private Image keyboardBackground;
	private Image[] fretDots;
	private Image[] fretImages;
	private Image[] stringImages;
	/**
	 * Row [0] is x.png and row [1] is o.png, with the same image shared by all six strings.
	 */
	private Image[][] fingerMarkers;
	private Image noNeckImage;
	private Image neckImage;
	private Image[] arrowImages;
	private Image[] arrowPressedImages;
	/**
	 * Reused for whichever player was configured last. startMetronome fetches it again from
	 * metronomePlayerA before unmuting.
	 */
	private VolumeControl volumeControl;
	/**
	 * A plays Metronome1.mid for the first beat. B, C and D each load Metronome2.mid, one for each
	 * counter value 1 to 3.
	 */
	private Player metronomePlayerA;
	private Player metronomePlayerB;
	private Player metronomePlayerC;
	private Player metronomePlayerD;
	private Player guitarPlayer;
	private Player pitchPlayer;
	/**
	 * Label table indexed by leftSoftKey and rightSoftKey. Each screen picks a pair such as (1,
	 * 2), (3, 2), (5, 2), (4, 0), (1, 6) or (0, 6).
	 */
	public Vector softKeyLabels;
	/**
	 * Submenu rows shown when the submenu opens from the main menu. Its size bounds the
	 * drawMenuList loop for both this vector and submenuItems.
	 */
	public Vector menuItems;
	/**
	 * Submenu rows for the other screens. It needs at least as many entries as menuItems, because
	 * that size drives the loop.
	 */
	public Vector submenuItems;
	/**
	 * List overlay rows. The layout and offset code handles sizes 2 and 5.
	 */
	public Vector listItems;
	public Vector textLines;
	/**
	 * Title strings indexed by menuIndex, drawn at the top of screens 1 to 4.
	 */
	public Vector tempoLabels;
	private int leftSoftKey;
	private int rightSoftKey;
	/**
	 * Help text for previousScreen 1; the next three fields serve screens 2, 3 and 4, and wrapText
	 * picks one of them.
	 */
	public String pageTextOne;
	public String pageTextTwo;
	public String pageTextThree;
	public String pageTextFour;
	/**
	 * First visible line of textLines, ranging from 0 to lineCount - 8 when there are more than
	 * eight lines.
	 */
	private int scrollOffset;
	private int lineCount;
	private static final int[] menuSlideOffsets = Layout.menuSlideOffsets;
	private static final int[] detailSlideOffsets = Layout.detailSlideOffsets;
	private static final int[] thumbXPositions = Layout.thumbXPositions;
	/**
	 * Last index of menuSlideOffsets. slideIndex equal to this value means the icons are at rest.
	 */
	private int slideFrameMax;
	private int slideIndex;
	private static final int[] metroBoxPos = Layout.metroBoxPos;
	private static final int[][] metroBoxHalfPositions = Layout.metroBoxHalfPositions;
	private static final int[] metroImagePos = Layout.metroImagePos;
	private static final int[] bpmDigitsPos = Layout.bpmDigitsPos;
	/**
	 * Twelve names indexed by pitchKey, drawn under the keyboard on the pitch screen.
	 */
	public static final String[] noteNames = new String[12];
	private static final int[][] pitchKeyPositions = Layout.pitchKeyPositions;
	private static final int[][] keyCoverPositions = Layout.keyCoverPositions;
	private static final int[] titlePos = Layout.titlePos;
	private static final int[] fretRowY = Layout.fretRowY;
	private static final int[] stringX = Layout.stringX;
	private static final int[] modeOffsets = Layout.modeOffsets;
	private static final int[] smallListOffsets = Layout.smallListOffsets;
	private static final int[] largeListOffsets = Layout.largeListOffsets;
	/**
	 * Y position of the shade bar drawn by drawTopShade, taken from modeOffsets, smallListOffsets
	 * or largeListOffsets for the selected row.
	 */
	private int overlayOffset;
	private static final int[][] tempoArrowPositions = Layout.tempoArrowPositions;
	private static final int[][] pitchArrowPositions = Layout.pitchArrowPositions;
	private static final int[][] guitarArrowPositions = Layout.guitarArrowPositions;

	public PracticeCanvas(MusicMate midlet, Image background)
	{
		// Passing false keeps key events going to keyPressed, keyReleased and keyRepeated instead
		// of suppressing them.
		super(false);
		lastMenuIndex = 0;
		slideLeft = true;
		metronomePlayers = new Player[3];
		pitchPending = false;
		pitchCountdown = 1;
		lastPitchMode = 0;
		stringPlucked = new boolean[6];
		stringActive = new boolean[6];
		stringFrames = new int[]
		{
		  0, 0, 0, 0, 0, 0
		};
		panelBackdrop = new int[196];
		shadowStrip = new int[168];
		screenFade = new int[256];
		arrowPressed = new boolean[]
		{
		  false, false, false, false
		};
		menuIcons = new Image[3];
		menuThumbs = new Image[2][3];
		metroBoxHalves = new Image[2];
		metroBeatImages = new Image[2];
		bpmDigits = new Sprite[3];
		pitchKeysUp = new Image[12];
		pitchKeysDown = new Image[12];
		pitchKeysPressed = new Image[12];
		keyCovers = new Image[5];
		fretDots = new Image[5];
		fretImages = new Image[6];
		stringImages = new Image[6];
		fingerMarkers = new Image[2][6];
		arrowImages = new Image[4];
		arrowPressedImages = new Image[4];
		// Starting slideIndex at the last frame means the first paint shows the menu icons at
		// rest, with no slide.
		slideFrameMax = menuSlideOffsets.length - 1;
		slideIndex = slideFrameMax;
		// Shade bar begins on submenu row 0.
		overlayOffset = modeOffsets[0];
		frameToggle = true;
		
		this.midlet = midlet;
		this.background = background;
		
		// Splash progress is advanced between loading stages here and inside the loaders.
		midlet.advanceSplash();
		midlet.advanceSplash();
		
		// The canvas opens with the guitar mode (index 1) selected.
		menuIndex = 1;
		{
			submenuIndex = 0;
			chordGroup = 0;
			chordIndex = 0;
			lastFrameTime = System.currentTimeMillis();
		}
		// Order matters: initChordLists creates the group vectors and pitchFiles that
		// loadChordFile and loadPitchPlayer later fill and read.
		createChordLibrary();
		loadImages();
		loadSprites();
		initChordLists();
		
		midlet.advanceSplash();

		{
			// Restores the list row kept by the midlet.
			listIndex = midlet.selectedIndex;
			screen = 1;
			chordLibrary.setLanguage(midlet.language);
			// (1, 2) is the main-menu soft key pair, restored wherever a screen returns to the
			// menu.
			setSoftKeys(1, 2);
			exitArmed = true;
			setOverlayOffset(false, 0);
			// Width and height are read after switching to full screen, so paint's layout covers
			// the whole display.
			setFullScreenMode(true);
			screenWidth = getWidth();
			screenHeight = getHeight();
		}
		
		// The constructor does not return until midlet.splashDone becomes true, calling
		// advanceSplash on each pass.
		while(!midlet.splashDone)
		{
			midlet.advanceSplash();
		}
	}

	/**
	 * Called when the canvas becomes visible. It puts the slide at rest, rebuilds the four
	 * metronome players that hideNotify may have closed, and then hands the canvas to the midlet.
	 */
	public final void showNotify()
	{
		slideIndex = slideFrameMax;
		createMetronomePlayers();
		midlet.startGameScreen(this);
	}

	/**
	 * Called when the canvas is hidden. It ends the run loop and stops the audio of the visible
	 * mode.
	 */
	public final void hideNotify()
	{
		running = false;
		// For an overlay the underlying mode is used; for example, the submenu over the metronome
		// (screen 5, previousScreen 2) is treated as 2.
		int shownScreen = screen >= 5 ? previousScreen : screen;
		if(shownScreen == 1)
			stopMenuMusic();
		else
			if(shownScreen == 2)
			{
				stopMetronome();
				try
				{
					// State 400 is Player.STARTED, so only a running player is stopped. Each stop
					// sits in its own try, so one failure does not skip the rest.
					if(metronomePlayerA.getState() == 400)
						metronomePlayerA.stop();
				}
				catch(MediaException e)
				{
					e.printStackTrace();
				}
				try
				{
					if(metronomePlayerB.getState() == 400)
						metronomePlayerB.stop();
				}
				catch(MediaException e)
				{
					e.printStackTrace();
				}
				try
				{
					if(metronomePlayerC.getState() == 400)
						metronomePlayerC.stop();
				}
				catch(MediaException e)
				{
					e.printStackTrace();
				}
				try
				{
					if(metronomePlayerD.getState() == 400)
						metronomePlayerD.stop();
				}
				catch(MediaException e)
				{
					e.printStackTrace();
				}
				// All four metronome players are closed here, and showNotify's
				// createMetronomePlayers builds new ones.
				metronomePlayerA.close();
				metronomePlayerB.close();
				metronomePlayerC.close();
				metronomePlayerD.close();
			} else
				if(shownScreen == 3)
					stopGuitarPlayer();
				else
					if(shownScreen == 4)
					{
						stopPitchPlayer();
						if(pitchPlayer != null)
							pitchPlayer.close();
					}
		midlet.stopGameScreen(this);
	}

	/**
	 * Each pass ticks the metronome if it is on, sleeps 15 ms, requests a repaint and, with the
	 * metronome on, waits out the rest of the beat. At tempo 120 a tick at time t is followed by
	 * about 15 ms of sleep and then about 485 ms in waitForFrame. With the metronome off, repaints
	 * are requested roughly every 15 ms.
	 */
	public final void run()
	{
		
		while(running) 
		{
			if(metronomeOn)
				tickMetronome();
			try
			{
				Thread.sleep(15L);
			}
			catch(Exception e) { }
			repaint();
			if(metronomeOn)
				waitForFrame();
		}
	}

	/**
	 * Draws in layers: background, the mode screen, any overlay on top of its underlying screen,
	 * then the title and soft key labels last.
	 */
	public final void paint(Graphics g)
	{
		// Anchor 20 is Graphics.TOP | LEFT, 17 is TOP | HCENTER, 36 is BOTTOM | LEFT and 40 is
		// BOTTOM | RIGHT.
		g.drawImage(background, 0, 0, 20);
		g.setFont(normalFont);
		
		label0:
		{
			switch(screen)
			{
			case 1: // '\001'
				drawMenuSlide(g);
				break;

			case 2: // '\002'
				drawMetronomeScreen(g);
				break;

			case 3: // '\003'
				drawGuitarScreen(g);
				break;

			case 4: // '\004'
				drawPitchScreen(g);
				break;

			// Overlay screens first draw the screen they were opened from, so the fade and panel
			// drawn afterwards lie over it.
			case 5: // '\005'
				switch(previousScreen)
				{
				case 1: // '\001'
					drawMenuSlide(g);
					break;

				case 2: // '\002'
					drawMetronomeScreen(g);
					break;

				case 3: // '\003'
					drawGuitarScreen(g);
					break;

				case 4: // '\004'
					drawPitchScreen(g);
					break;
				}
				drawMenuList(g);
				break;

			case 6: // '\006'
				switch(previousScreen)
				{
				case 1: // '\001'
					drawMenuSlide(g);
					break;

				case 2: // '\002'
					drawMetronomeScreen(g);
					break;

				case 3: // '\003'
					drawGuitarScreen(g);
					break;

				case 4: // '\004'
					drawPitchScreen(g);
					break;
				}
				drawListScreen(g);
				break;

			case 7: // '\007'
				switch(previousScreen)
				{
				case 1: // '\001'
					drawMenuSlide(g);
					break;

				case 2: // '\002'
					drawMetronomeScreen(g);
					break;

				case 3: // '\003'
					drawGuitarScreen(g);
					break;

				case 4: // '\004'
					drawPitchScreen(g);
					break;
				}
				drawTextScreen(g);
				break;

			default:
				break label0;
			}
		}
		
		label1:
		{
			g.setColor(0xffffff);
			// While midlet.running is true, fixed Select and Exit labels replace the soft key
			// table.
			if(midlet.running)
			{
				g.setFont(normalFont);
				g.drawString("Select", 2, screenHeight - 2, 36);
				g.drawString("Exit", screenWidth - 2, screenHeight - 2, 40);
				break label1;
			}
			// Titles appear only on the four main screens, not on overlays.
			if(screen == 1 || screen == 2 || screen == 4 || screen == 3)
			{
				g.setFont(titleFont);
				// Two black copies offset by 1 and 2 pixels sit under the white title on the
				// guitar screen.
				if(screen == 3)
				{
					g.setColor(0);
					g.drawString((String)tempoLabels.elementAt(menuIndex), (screenWidth >> 1) + 1, 6, 17);
					g.drawString((String)tempoLabels.elementAt(menuIndex), (screenWidth >> 1) + 2, 7, 17);
					g.setColor(0xffffff);
				}
				g.drawString((String)tempoLabels.elementAt(menuIndex), screenWidth >> 1, 5, 17);
			}
			g.setFont(normalFont);
			g.drawString((String)softKeyLabels.elementAt(leftSoftKey), 2, screenHeight - 2, 36);
			g.drawString((String)softKeyLabels.elementAt(rightSoftKey), screenWidth - 2, screenHeight - 2, 40);
		}
	}

	/**
	 * Restarts the slide at frame 0 and rotates menuOrder one step. A left move goes [0,1,2] to
	 * [2,0,1] to [1,2,0] and back to [0,1,2], and a right move runs the same cycle in reverse.
	 */
	private void startMenuSlide(boolean left)
	{
		slideLeft = left;
		sliding = true;
		slideIndex = 0;
		if(slideLeft)
		{
			if(menuOrder[0] == 0)
			{
				menuOrder[0] = 2;
				menuOrder[1] = 0;
				menuOrder[2] = 1;
			}
			else
				if(menuOrder[0] == 2)
				{
					menuOrder[0] = 1;
					menuOrder[1] = 2;
					menuOrder[2] = 0;
				}
				else
					if(menuOrder[0] == 1)
					{
						menuOrder[0] = 0;
						menuOrder[1] = 1;
						menuOrder[2] = 2;
					}
		} else
			if(menuOrder[0] == 0)
			{
				menuOrder[0] = 1;
				menuOrder[1] = 2;
				menuOrder[2] = 0;
			} else
				if(menuOrder[0] == 2)
				{
					menuOrder[0] = 0;
					menuOrder[1] = 1;
					menuOrder[2] = 2;
				} else
					if(menuOrder[0] == 1)
					{
						menuOrder[0] = 2;
						menuOrder[1] = 0;
						menuOrder[2] = 1;
					}
	}

	/**
	 * Advances the slide by one frame on each paint, so the slide speed follows the paint rate
	 * driven by run.
	 */
	private void drawMenuSlide(Graphics g) 
	{
		if(sliding)
		{
			// On the paint after the last frame the slide ends and slideDone is cleared, returning
			// to the normal offset table.
			if(slideIndex < slideFrameMax)
				slideIndex++;
			else
				if(sliding)
				{
					sliding = false;
					slideDone = false;
				}
		}
		if(!slideDone) 
		{
			if(slideLeft) 
			{
				// Sliding left places the three icons 220 pixels apart, with the last slot at the
				// table offset plus 30.
				g.drawImage(menuIcons[menuOrder[0]], (-440 + (menuSlideOffsets[slideIndex]+30)), 31, 20);
				g.drawImage(menuIcons[menuOrder[1]], (-220 + (menuSlideOffsets[slideIndex]+30)), 31, 20);
				g.drawImage(menuIcons[menuOrder[2]], (menuSlideOffsets[slideIndex]+30), 31, 20);
			} 
			else 
			{
				// Sliding right mirrors this, with the first slot at 30 minus the offset and the
				// others 220 and 440 pixels to its right.
				g.drawImage(menuIcons[menuOrder[0]], (-menuSlideOffsets[slideIndex]+30), 31, 20);
				g.drawImage(menuIcons[menuOrder[1]], (220 - menuSlideOffsets[slideIndex]+30), 31, 20);
				g.drawImage(menuIcons[menuOrder[2]], (440 - menuSlideOffsets[slideIndex]+30), 31, 20);
			}
		} 
		else 
		{
			if(slideLeft) 
			{
				g.drawImage(menuIcons[menuOrder[0]], (-440+(detailSlideOffsets[slideIndex]+30)), 31, 20);
				g.drawImage(menuIcons[menuOrder[1]], (-220+(detailSlideOffsets[slideIndex]+30)), 31, 20);
				g.drawImage(menuIcons[menuOrder[2]], (detailSlideOffsets[slideIndex]+30), 31, 20);
			}
			else 
			{
				g.drawImage(menuIcons[menuOrder[0]], (-detailSlideOffsets[slideIndex]+30), 31, 20);
				g.drawImage(menuIcons[menuOrder[1]], (220-detailSlideOffsets[slideIndex]+30), 31, 20);
				g.drawImage(menuIcons[menuOrder[2]], (440-detailSlideOffsets[slideIndex]+30), 31, 20);
			}
		}
		
		// All thumbnails are drawn plain first, then the selected one is drawn over its own slot.
		for(int i = 0; i < 3; i++)
			g.drawImage(menuThumbs[0][i], thumbXPositions[i], 164, 17);
		g.drawImage(menuThumbs[1][menuIndex], thumbXPositions[menuIndex], 164, 17);
	}

	/**
	 * Draws the box with one half chosen by frameToggle. The beat image, tempo digits and arrows
	 * appear only when the metronome is the top screen.
	 */
	private void drawMetronomeScreen(Graphics g) // draw metronome art
	{
		g.drawImage(metroBox, metroBoxPos[0], metroBoxPos[1], 17);
		if(frameToggle) 
		{
			g.drawImage(metroBoxHalves[0], metroBoxHalfPositions[0][0], metroBoxHalfPositions[0][1], 20);
		} 
		else 
		{
			g.drawImage(metroBoxHalves[1], metroBoxHalfPositions[1][0], metroBoxHalfPositions[1][1], 20);
		}
		if(screen == 2) 
		{
			// beatsPerBar 3 selects image 0 and beatsPerBar 4 selects image 1.
			g.drawImage(metroBeatImages[beatsPerBar - 3], metroImagePos[0], metroImagePos[1], 20);
			for(int i = 0; i < 3; i++) 
			{
				bpmDigits[i].paint(g);
			}
			for(int i = 0; i < 2; i++) 
			{
				if(arrowPressed[i]) 
				{
					g.drawImage(arrowPressedImages[i], tempoArrowPositions[i][0], tempoArrowPositions[i][1], 20);
					arrowPressed[i] = false;
				} 
				else 
				{
					g.drawImage(arrowImages[i], tempoArrowPositions[i][0], tempoArrowPositions[i][1], 20);
				}
			}
		}
	}

	/**
	 * Sets each digit sprite's frame from the tempo; 120 gives frames 1, 2 and 0, and 95 gives 0,
	 * 9 and 5, so a leading zero is shown.
	 */
	private void updateBpmDigits() // update tempo label
	{
		bpmDigits[0].setFrame(tempo / 100);
		bpmDigits[1].setFrame((tempo % 100) / 10);
		bpmDigits[2].setFrame((tempo % 100) % 10);
	}
	
	/**
	 * Also ends playback: a pitch playing for more than 1500 ms is stopped on the next paint and
	 * the soft keys revert to (5, 2).
	 */
	private void drawPitchScreen(Graphics g) 
	{
		label0:
		{
			int pitchDuration = (int)(System.currentTimeMillis() - pitchStartTime);
			if(pitchPlaying && pitchDuration > 1500)
			{
				try
				{
					pitchPlayer.stop();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				setSoftKeys(5, 2);
				pitchPlaying = false;
			}
			// Arrows and the note name appear only when the pitch screen is on top; the arrow
			// positions use indices 0 and 1 for arrows 2 and 3.
			if(screen == 4)
			{
				for(int i = 2; i < 4; i++) 
				{
					if(arrowPressed[i]) 
					{
						g.drawImage(arrowPressedImages[i], pitchArrowPositions[i - 2][0], pitchArrowPositions[i - 2][1], 20);
						arrowPressed[i] = false;
					} 
					else 
					{
						g.drawImage(arrowImages[i], pitchArrowPositions[i - 2][0], pitchArrowPositions[i - 2][1], 20);
					}
				}
	
				g.setColor(0xffffff);
				g.drawString(noteNames[pitchKey], (screenWidth >> 1), 166, 17);
			}
			g.drawImage(keyboardBackground, Layout.keyboardPos[0], Layout.keyboardPos[1], 20);
			// Keys are drawn from 11 down to 0, so lower-indexed keys are painted over higher ones
			// where they overlap.
			for(int i = 11; i >= 0; i--) 
			{
				if(i == pitchKey) 
				{
					label1:
					{
						// While playing, the first pitchCountdown paints show the raised image and
						// decrement the counter, then the pressed image is shown.
						if(pitchPlaying) 
						{
							if(pitchCountdown > 0) 
							{
								g.drawImage(pitchKeysDown[pitchKey], pitchKeyPositions[i][0], pitchKeyPositions[i][1], 20);
								pitchCountdown--;
								break label1;
							}
							g.drawImage(pitchKeysPressed[pitchKey], pitchKeyPositions[i][0], pitchKeyPositions[i][1], 20);
							break label1;
						}
						g.drawImage(pitchKeysDown[pitchKey], pitchKeyPositions[i][0], pitchKeyPositions[i][1], 20);
					}
				}
				if(i != pitchKey) 
				{
					g.drawImage(pitchKeysUp[i], pitchKeyPositions[i][0], pitchKeyPositions[i][1], 20);
				}
			}
	
			// Covers are drawn over keys 2, 4, 7, 9 and 11 after all the keys, except over the
			// selected one, which stays uncovered.
			if(pitchKey != 2)
				g.drawImage(keyCovers[0], keyCoverPositions[0][0], keyCoverPositions[0][1], 20);
			if(pitchKey != 4)
				g.drawImage(keyCovers[1], keyCoverPositions[1][0], keyCoverPositions[1][1], 20);
			if(pitchKey != 7)
				g.drawImage(keyCovers[2], keyCoverPositions[2][0], keyCoverPositions[2][1], 20);
			if(pitchKey != 9)
				g.drawImage(keyCovers[3], keyCoverPositions[3][0], keyCoverPositions[3][1], 20);
			if(pitchKey != 11)
				g.drawImage(keyCovers[4], keyCoverPositions[4][0], keyCoverPositions[4][1], 20);
			// The cover highlight marks a selected covered key only while nothing is playing.
			if(pitchPlaying)
				break label0;
			
			switch(pitchKey)
			{
			case 2: // '\002'
				g.drawImage(keyCoverHighlight, keyCoverPositions[0][0], keyCoverPositions[0][1], 20);
				break;

			case 4: // '\004'
				g.drawImage(keyCoverHighlight, keyCoverPositions[1][0], keyCoverPositions[1][1], 20);
				break;

			case 7: // '\007'
				g.drawImage(keyCoverHighlight, keyCoverPositions[2][0], keyCoverPositions[2][1], 20);
				break;

			case 9: // '\t'
				g.drawImage(keyCoverHighlight, keyCoverPositions[3][0], keyCoverPositions[3][1], 20);
				break;

			case 11: // '\013'
				g.drawImage(keyCoverHighlight, keyCoverPositions[4][0], keyCoverPositions[4][1], 20);
				break;
			}
		}

	}

	/**
	 * Draws the neck, frets and strings, advances each string's vibration frame once per paint,
	 * then draws markers, finger dots and, when on top, the labels and arrows.
	 */
	private void drawGuitarScreen(Graphics g)
	{
		g.drawImage(neckImage, 0, 0, 20);
		for(int i = 0; i < 5; i++)
			g.drawImage(fretImages[i], 16, fretRowY[i], 20);

		// Each string image is drawn 125 times, on rows y = 65 to 189.
		for(int i = 0; i < 125; i++)
		{
			g.drawImage(stringImages[stringFrames[0]], stringX[0], 65 + i, 20);
			g.drawImage(stringImages[stringFrames[1]], stringX[1], 65 + i, 20);
			g.drawImage(stringImages[stringFrames[2]], stringX[2], 65 + i, 20);
			g.drawImage(stringImages[stringFrames[3]], stringX[3], 65 + i, 20);
			g.drawImage(stringImages[stringFrames[4]], stringX[4], 65 + i, 20);
			g.drawImage(stringImages[stringFrames[5]], stringX[5], 65 + i, 20);
		}

		// A plucked string steps 0 to 5 and then rests. From frame 1 onward each step also plucks
		// string i + 1 up to lastString, and since i rises in the loop that string starts in the
		// same pass, giving a strum across the fingered strings.
		for(int i = 0; i < 6; i++)
			if(stringPlucked[i])
				if(stringFrames[i] < 1)
					stringFrames[i]++;
				else
				{
					if(stringFrames[i] < 5)
						stringFrames[i]++;
					else
					{
						stringFrames[i] = 0;
						stringPlucked[i] = false;
					}
					if(i < lastString)
						stringPlucked[i + 1] = true;
				}

		for(int i = 0; i < 6; i++)
			if(stringActive[i])
				g.drawImage(fingerMarkers[1][i], stringX[i] + 1, 60, 20);
			else
				g.drawImage(fingerMarkers[0][i], stringX[i] - 1, 60, 20);

		// Each int[3] is 1-based; for example {3, 1, 5} draws fretDots[2] at stringX[4] - 4 and
		// fretRowY[0] - 16.
		for(int i = 0; i < fretPositions.size(); i++)
			g.drawImage(fretDots[((int[])fretPositions.elementAt(i))[0] - 1], stringX[((int[])fretPositions.elementAt(i))[2] - 1] - 4, fretRowY[((int[])fretPositions.elementAt(i))[1] - 1] - 16, 20);

		if(screen == 3)
		{
			// For any capo other than 1, noNeckImage is drawn over the neck and dots, with
			// chordLabel at titlePos.
			if(capo != 1)
			{
				g.drawImage(noNeckImage, 0, 0, 20);
				g.setColor(0xffffff);
				g.drawString(chordLabel, titlePos[0], titlePos[1], 17);
			}
			for(int i = 0; i < 4; i++)
				if(arrowPressed[i])
				{
					g.drawImage(arrowPressedImages[i], guitarArrowPositions[i][0], guitarArrowPositions[i][1], 20);
					arrowPressed[i] = false;
				}
				else
					g.drawImage(arrowImages[i], guitarArrowPositions[i][0], guitarArrowPositions[i][1], 20);

			g.setColor(0xffffff);
			g.drawString(chordTitle, guitarArrowPositions[0][0] + 6, guitarArrowPositions[0][1] + 19, 17);
			g.drawString(chordSubtitle, guitarArrowPositions[0][0] + 7, guitarArrowPositions[3][1] - 3, 17);
		}
	}

	/**
	 * Rows are 20 pixels apart starting at y 75, with the submenuIndex row drawn in white with
	 * selectedFont.
	 */
	private void drawMenuList(Graphics g)
	{
		drawBackdrop(g);
		drawTopShade(g);
		for(int i = 0; i < menuItems.size(); i++)
		{
			if(i == submenuIndex)
			{
				g.setFont(selectedFont);
				g.setColor(0xffffff);
			}
			else
			{
				g.setFont(normalFont);
				g.setColor(0);
			}
			if(previousScreen == 1)
				g.drawString((String)menuItems.elementAt(i), (screenWidth >> 1), 75 + 20 * i, 17);
			else
				g.drawString((String)submenuItems.elementAt(i), (screenWidth >> 1), 75 + 20 * i, 17);
		}
	}

	/**
	 * Shade bar 20 pixels high at overlayOffset, drawn from x 16 at width screenWidth - 32;
	 * shadowStrip's 168 entries bound that width.
	 */
	private void drawTopShade(Graphics g)
	{
		int oy = 0;
		int barTop = overlayOffset - oy;
		g.drawRGB(shadowStrip, 0, 0, 16, barTop, screenWidth - 32, 20, true);
	}

	/**
	 * Dims the whole screen, then draws a panel twice: outer at x 10 and inner inset 6 pixels on
	 * each side. The doubled alpha gives the inner area a lighter fill.
	 */
	private void drawBackdrop(Graphics g)
	{
		int oy = 0;
		g.drawRGB(screenFade, 0, 0, 0, 0, screenWidth, screenHeight, true);
		
		int bx = 10;
		int bw = 0;
		int by = oy;
		int bh = 0;
		// Panel sizes per overlay: the submenu at y 63 and height 85, the list from Layout by list
		// size, and the text page at y 18 and height 166.
		if(screen == 5)
		{
			by = 63;
			bw = screenWidth - 20;
			bh = 85;
		} else
		if(screen == 6)
		{
			if(listItems.size() == 2)
			{
				by = Layout.listBoxY[0];
				bw = screenWidth - 20;
				bh = Layout.listBoxHeight[0];
			} else
			{
				by = Layout.listBoxY[1];
				bw = screenWidth - 20;
				bh = Layout.listBoxHeight[1];
			}
		} else
		if(screen == 7)
		{
			by = 18;
			bw = screenWidth - 20;
			bh = 166;
		}
		{
			g.drawRGB(panelBackdrop, 0, 0, bx, by, bw, bh, true);
		}
		
		// For a 176-pixel-wide screen the submenu panels are 156x85 at (10,63) and 144x73 at
		// (16,69).
		if(screen == 5)
			by += 6;
		else
		if(screen == 6)
		{
			by += 6;
		} else
		if(screen == 7)
		{
			by += 6;
		} else
		{
			// Other screen values leave width and height at 0, so the panel call draws nothing and
			// the method returns.
			g.drawRGB(panelBackdrop, 0, 0, bx, by, bw, bh, true);
			return;
		}
		bx = 16;
		bw -= 12;
		bh -= 12;
		g.drawRGB(panelBackdrop, 0, 0, bx, by, bw, bh, true);
	}

	/**
	 * A two-item list is drawn from y 86, while other sizes start at y 46, with rows 20 pixels
	 * apart.
	 */
	private void drawListScreen(Graphics g)
	{
		drawBackdrop(g);
		drawTopShade(g);
		for(int i = 0; i < listItems.size(); i++)
		{
			if(i == listIndex)
			{
				g.setFont(selectedFont);
				g.setColor(0xffffff);
			}
			else
			{
				g.setFont(normalFont);
				g.setColor(0);
			}
			if(listItems.size() == 2)
				g.drawString((String)listItems.elementAt(i), (screenWidth >> 1), 86 + i * 20, 17);
			else
				g.drawString((String)listItems.elementAt(i), (screenWidth >> 1), 46 + i * 20, 17);
		}
	}

	private void drawTextScreen(Graphics g)
	{
		drawBackdrop(g);
		g.setColor(0);
		g.setFont(normalFont);
		// Shows at most eight lines from scrollOffset; with 12 lines scrollOffset runs 0 to 4 and
		// the down arrow disappears at 4.
		int count = lineCount < 8 ? lineCount : 8;
		for(int i = scrollOffset; i < count + scrollOffset; i++)
			g.drawString((String)textLines.elementAt(i), 22, 25 + 19 * (i - scrollOffset), 20);

		if(scrollOffset > 0)
			if(arrowPressed[0])
			{
				g.drawImage(arrowPressedImages[0], 146, 25, 20);
				arrowPressed[0] = false;
			}
			else
				g.drawImage(arrowImages[0], 146, 25, 20);
		if(scrollOffset < lineCount - 8)
			if(arrowPressed[1])
			{
				g.drawImage(arrowPressedImages[1], 146, 163, 20);
				arrowPressed[1] = false;
			}
			else
				g.drawImage(arrowImages[1], 146, 163, 20);
	}

	/**
	 * Rebuilds textLines from the help page of previousScreen, wrapped at width 125 in normalFont,
	 * and resets scrolling to the top.
	 */
	private void wrapText()
	{
		scrollOffset = 0;
		textLines = new Vector();
		String page = "";
		if(previousScreen == 1)
			page = pageTextOne;
		else
		if(previousScreen == 2)
			page = pageTextTwo;
		else
		if(previousScreen == 3)
			page = pageTextThree;
		else
		if(previousScreen == 4)
			page = pageTextFour;
		String lines[] = ChordStore.wrapLines(page, 125, normalFont);
		for(int i = 0; i < lines.length; i++)
			textLines.addElement(lines[i]);
		lineCount = textLines.size();
	}

	private void setSoftKeys(int left, int right)
	{
		leftSoftKey = left;
		rightSoftKey = right;
	}

	/**
	 * Returns from a mode to the main menu. Turning off metronomeOn stops the ticks but leaves the
	 * metronome players open.
	 */
	private void goBack()
	{
		if(screen == 2)
		{
			screen = 1;
			setSoftKeys(1, 2);
			metronomeOn = false;
		} else
		if(screen == 3)
		{
			screen = 1;
			setSoftKeys(1, 2);
			stopGuitarPlayer();
		} else
		if(screen == 4)
		{
			// The pitch player is stopped and then rebuilt for the current key, so a later play
			// starts from a freshly prefetched player.
			try
			{
				if(pitchPlayer != null)
					pitchPlayer.stop();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			loadPitchPlayer();
			pitchPlaying = false;
			screen = 1;
			setSoftKeys(1, 2);
		}
	}

	/**
	 * With detail set, mode is the list size: 2 uses smallListOffsets and 5 uses largeListOffsets,
	 * while any other size leaves overlayOffset unchanged. Otherwise it uses the submenu row's
	 * offset.
	 */
	private void setOverlayOffset(boolean detail, int mode)
	{
		if(detail)
			switch(mode)
			{
			case 2: // '\002'
				overlayOffset = smallListOffsets[listIndex];
				break;

			case 5: // '\005'
				overlayOffset = largeListOffsets[listIndex];
				break;
			}
		else
			overlayOffset = modeOffsets[submenuIndex];
	}
	
	/* INPUTS */
	
	protected final void keyPressed(int keyCode) 
	{
		// Each screen block handles the code and returns, so a key changes at most one screen's
		// state even when it switches screens.
		if(screen == 1) // main menu
		{
			this.keyCode = keyCode;
			// Codes -6 and -5 open the selected mode; menu music stops and the slide snaps to
			// rest.
			if(this.keyCode == -6 || this.keyCode == -5) // go to selected menu
			{
				stopMenuMusic();
				slideIndex = menuSlideOffsets.length - 1;
				exitArmed = false;
				if(menuIndex == 2)
				{
					screen = 2;
					setSoftKeys(3, 2);
					updateBpmDigits();
				} else if(menuIndex == 1)
				{
					// Entering the guitar mode parses the chord file and shows the current group
					// and index.
					loadChordFile();
					loadChord();
					 
					screen = 3;
					setSoftKeys(5, 2);
				} else if(menuIndex == 0)
				{
					screen = 4;
					setSoftKeys(5, 2);
				}
			} else if(this.keyCode == -7) // show sub menu
			{
				// Code -7 opens the small submenu over the main menu.
				exitArmed = false;
				previousScreen = screen;
				screen = 5;
				setSoftKeys(1, 6);
				setOverlayOffset(false, 0);
			} else if(keyCode == -3) // next menu option
			{
				lastMenuIndex = menuIndex;
				if(menuIndex == 0)
					menuIndex = 2;
				else if(menuIndex == 1)
					menuIndex = 0;
				else if(menuIndex == 2)
					menuIndex = 1;
				playMenuMusic();
				// A move during a slide switches that slide to the detail offset table.
				if(sliding)
					slideDone = true;
				startMenuSlide(true);
			} else if(keyCode == -4) // previous menu option
			{
				lastMenuIndex = menuIndex;
				if(menuIndex == 0)
					menuIndex = 1;
				else if(menuIndex == 1)
					menuIndex = 2;
				else if(menuIndex == 2)
					menuIndex = 0;
				playMenuMusic();
				if(sliding)
					slideDone = true;
				startMenuSlide(false);
			}
			
			this.keyCode = 0;
			return;
		}
		if(screen == 2) // metronome
		{
			this.keyCode = keyCode;
			if(this.keyCode == -6 || this.keyCode == -5) // play metronome
			{
				if(! metronomeOn) 
				{
					startMetronome();
				} 
				else 
				{
					stopMetronome();
				}
			} 
			else if(this.keyCode == -7) // show sub menu
			{
				// The submenu opens only while the metronome is stopped.
				if(!metronomeOn)
				{
					setOverlayOffset(false, 0);
					previousScreen = screen;
					screen = 5;
					setSoftKeys(1, 6);
				}
			} 
			else if(this.keyCode == -1) // increase tempo
			{
				// Recomputing frameDelay lets a running metronome use the new tempo on its next
				// wait; toggling the arrow flag alternates the arrow image.
				if(tempo < 160) 
				{
					tempo++;
					frameDelay = 1000000 / (tempo * 1000 / 60);
					arrowPressed[0] = !arrowPressed[0];
					updateBpmDigits();
				}
			} 
			else if(this.keyCode == -2) // decrease tempo
			{
				if(tempo > 80) 
				{
					tempo--;
					frameDelay = 1000000 / (tempo * 1000 / 60);
					arrowPressed[1] = !arrowPressed[1];
					updateBpmDigits();
				}
			} 
			else if(keyCode == -3) // use triple beat
			{
				// Resetting playerIndex to beatsPerBar makes the next tick a first beat of the new
				// meter.
				if(beatsPerBar == 4) 
				{
					beatsPerBar = 3;
					playerIndex = beatsPerBar;
				}
			} 
			else if(keyCode == -4) // use quad beat
			{
				if(beatsPerBar == 3) 
				{
					beatsPerBar = 4;
					playerIndex = beatsPerBar;
				}
			}
			
			this.keyCode = 0;
			return;
		}
		if(screen == 3) // guitar voicings
		{
			this.keyCode = keyCode;
			// Codes -6 and -5 play the chord's recording and start the strum animation.
			if(this.keyCode == -6 || this.keyCode == -5)
				loadGuitarPlayer();
			else
			if(this.keyCode == -7)
			{
				previousScreen = screen;
				screen = 5;
				setSoftKeys(1, 6);
				// String animation is cleared before the submenu covers the guitar.
				clearStringStates();
				setOverlayOffset(false, 0);
			} else
			if(this.keyCode == -1)
			{
				// Up and down cycle 0 to 7, and left and right cycle the group 0 to 3, each
				// reloading the chord and lighting its arrow.
				chordIndex = chordIndex >= 7 ? 0 : chordIndex + 1;
				loadChord();
				arrowPressed[0] = true;
			} else
			if(this.keyCode == -2)
			{
				chordIndex = chordIndex <= 0 ? 7 : chordIndex - 1;
				loadChord();
				arrowPressed[1] = true;
			} else
			if(this.keyCode == -3)
			{
				chordGroup = chordGroup <= 0 ? 3 : chordGroup - 1;
				loadChord();
				arrowPressed[2] = true;
			} else
			if(this.keyCode == -4)
			{
				chordGroup = chordGroup >= 3 ? 0 : chordGroup + 1;
				loadChord();
				arrowPressed[3] = true;
			}
			
			this.keyCode = 0;
			return;
		}
		if(screen == 4) // guitar pitch
		{
			this.keyCode = keyCode;
			// Keypad codes map to notes: '1' to '9' give 0 to 8 (C.mid to G#.mid), '*' gives 42 -
			// 33 = 9 (A.mid), '0' gives 48 - 38 = 10 (Bb.mid) and '#' gives 35 - 24 = 11 (B.mid).
			switch(keyCode) 
			{
			case 48: // '0'
				pitchKey = this.keyCode - 38;
				selectPitch(keyCode);
				break;

			case 49: // '1'
			case 50: // '2'
			case 51: // '3'
			case 52: // '4'
			case 53: // '5'
			case 54: // '6'
			case 55: // '7'
			case 56: // '8'
			case 57: // '9'
				pitchKey = this.keyCode - 49;
				selectPitch(keyCode);
				break;

			case 35: // '#'
				pitchKey = this.keyCode - 24;
				selectPitch(keyCode);
				break;

			case 42: // '*'
				pitchKey = this.keyCode - 33;
				selectPitch(keyCode);
				break;
			}
			// Codes -6 and -5 toggle playback of the selected pitch.
			if(this.keyCode == -6 || this.keyCode == -5) // play pitch
			{
				if(! pitchPlaying) 
				{
					// State 0 is Player.CLOSED; in either case a fresh player is loaded just
					// before starting.
					if(pitchPlayer != null && pitchPlayer.getState() == 0) 
					{
						loadPitchPlayer();
					}
					loadPitchPlayer();
					startPitchPlayer();
					pitchPlaying = true;
					setSoftKeys(4, 0);
				} else 
				{
					stopPitchPlayer();
				}
			} else if(this.keyCode == -7) // show sub menu
			{
				if(!pitchPlaying)
				{
					setOverlayOffset(false, 0);
					previousScreen = screen;
					screen = 5;
					setSoftKeys(1, 6);
				}
			} 
			else if(this.keyCode == -1 || this.keyCode == -2)
			{
			} 
			else if(this.keyCode == -3) // move to previous pitch
			{
				// Left and right wrap the key between 0 and 11 and stop any pitch that is playing.
				pitchKey = pitchKey > 0 ? pitchKey - 1 : 11;
				if(pitchPlaying)
					try
					{
						pitchPlayer.stop();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[2] = true;
			} 
			else if(this.keyCode == -4) // move to next pitch
			{
				pitchKey = pitchKey < 11 ? pitchKey + 1 : 0;
				if(pitchPlaying)
					try
					{
						pitchPlayer.stop();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[3] = true;
			}
			this.keyCode = 0;
			return;
		}
		if(screen == 5) // small sub menu
		{
			this.keyCode = keyCode;
			if(this.keyCode == -6 || this.keyCode == -5)
			{
				// Row 0 opens the list with the shade on its current row, and row 1 wraps and
				// shows the help page.
				if(submenuIndex == 0) 
				{
					screen = 6;
					setSoftKeys(1, 6);
					setOverlayOffset(true, listItems.size());
				} 
				else if(submenuIndex == 1) 
				{
					wrapText();
					screen = 7;
					setSoftKeys(0, 6);
				} 
				else if(submenuIndex == 2) 
				{
					// Row 2 quits from the main menu and otherwise returns to the main menu with
					// its soft keys.
					if(previousScreen == 1) 
					{
						midlet.quit();
					} 
					else if(previousScreen == 2) 
					{
						screen = 1;
						setSoftKeys(1, 2);
					} 
					else if(previousScreen == 3) 
					{
						screen = 1;
						setSoftKeys(1, 2);
					} 
					else if(previousScreen == 4) 
					{
						pitchPlaying = false;
						screen = 1;
						setSoftKeys(1, 2);
					}
				}
			} 
			else if(this.keyCode == -7)
			{
				// Code -7 closes the submenu and restores the soft keys of the screen underneath;
				// only the main menu re-arms exit.
				screen = previousScreen;
				if(screen == 1)
				{
					setSoftKeys(1, 2);
					exitArmed = true;
				} else
				if(screen == 2)
					setSoftKeys(3, 2);
				else
				if(screen == 3)
					setSoftKeys(5, 2);
				else
				if(screen == 4)
					setSoftKeys(5, 2);
			} else
			if(this.keyCode == -1)
			{
				// The submenu row stays within 0 to 2, and the shade follows it.
				if(submenuIndex > 0)
				{
					submenuIndex--;
					overlayOffset = modeOffsets[submenuIndex];
				}
			} else
			if(this.keyCode == -2)
				if(submenuIndex < 2)
				{
					submenuIndex++;
					overlayOffset = modeOffsets[submenuIndex];
				}
			this.keyCode = 0;
			return;
		}
		if(screen == 6) // large sub menu
		{
			this.keyCode = keyCode;
			if(this.keyCode == -6 || this.keyCode == -5)
			{
				try
				{
					// The chosen entry is saved through the midlet and applied to the chord
					// library; if this throws, the old setting stays.
					String special = chordLibrary.getChordFile(listIndex);
					midlet.saveLanguage(special);
					chordLibrary.setLanguage(special);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// While midlet.running is true, confirming goes straight to the main menu,
				// preloads the pitch player and clears the flag.
				if(midlet.running)
				{
					screen = 1;
					setSoftKeys(1, 2);
					loadPitchPlayer();
					midlet.running = false;
				} else
				{
					screen = 5;
					setSoftKeys(1, 6);
					setOverlayOffset(false, 0);
					// The guitar's chord strings are rebuilt after the setting changes.
					if(previousScreen == 3)
						loadChord();
				}
			} else
			if(this.keyCode == -7)
			{
				// While midlet.running is true, code -7 on the list quits instead of going back.
				if(midlet.running)
					midlet.quit();
				else
				{
					screen = 5;
					setSoftKeys(1, 6);
					setOverlayOffset(false, 0);
				}
			} else
			if(this.keyCode == -1)
			{
				// The list row stays within the list and the shade follows it, using the offset
				// table that matches a five- or two-item list.
				if(listIndex > 0)
				{
					listIndex--;
					if(listItems.size() == 5)
						overlayOffset = largeListOffsets[listIndex];
					else
					if(listItems.size() == 2)
						overlayOffset = smallListOffsets[listIndex];
				}
			} else
			if(this.keyCode == -2)
				if(listIndex < listItems.size() - 1)
				{
					listIndex++;
					if(listItems.size() == 5)
						overlayOffset = largeListOffsets[listIndex];
					else
					if(listItems.size() == 2)
						overlayOffset = smallListOffsets[listIndex];
				}
			this.keyCode = 0;
			return;
		}
		if(screen == 7) // text screen
		{
			this.keyCode = keyCode;
			// Code -6 does nothing on the text page.
			if(this.keyCode == -6)
			{
			} else
			if(this.keyCode == -7)
			{
				screen = 5;
				setSoftKeys(1, 6);
			} else
			if(this.keyCode == -1)
				if(scrollOffset > 0)
				{
					scrollOffset--;
					arrowPressed[0] = true;
				} else
				{
					arrowPressed[0] = false;
				} else
			if(this.keyCode == -2)
				if(scrollOffset < lineCount - 8)
				{
					if(lineCount > 8)
					{
						scrollOffset++;
						arrowPressed[1] = true;
					}
				} else
				{
					arrowPressed[1] = false;
				}
			this.keyCode = 0;
			return;
		}
	}

	/**
	 * Treats a release of key code -11 as a back action on every screen.
	 */
	protected final void keyReleased(int keyCode) 
	{
		if(screen == 1) // main menu
		{
			this.keyCode = keyCode;
			if(this.keyCode == -11) 
			{
				if(exitArmed)
				{
					midlet.quit();
				} 
				else if(!exitArmed)
				{
					exitArmed = true;
				} 
				else 
				{
					stopMenuMusic();
				}
			}
			this.keyCode = 0;
		} 
		else if(screen == 2 || screen == 3 || screen == 4) // in menu
		{
			this.keyCode = keyCode;
			if(this.keyCode == -11)
			{
				goBack();
			}
			this.keyCode = 0;
		}
		else if(screen == 5) // small subMenu
		{
			this.keyCode = keyCode;
			if(this.keyCode == -11) 
			{
				// Unlike code -7, this return to the main menu leaves exitArmed unchanged.
				screen = previousScreen;
				if(screen == 1)
					setSoftKeys(1, 2);
				else if(screen == 2)
					setSoftKeys(3, 2);
				else if(screen == 3 || screen == 4)
					setSoftKeys(5, 2);
			}
			this.keyCode = 0;
		} 
		else if(screen == 6) // large submenu
		{
			this.keyCode = keyCode;
			if(this.keyCode == -11) 
			{
				if(midlet.running)
				{
					midlet.quit();
				} 
				else
				{
					screen = 5;
					setSoftKeys(1, 6);
					setOverlayOffset(false, 0);
				}
			}
			this.keyCode = 0;
		} 
		else if(screen == 7) // text screen
		{
			this.keyCode = keyCode;
			if(this.keyCode == -11)
			{
				screen = 5;
				setSoftKeys(1, 6);
			}
			this.keyCode = 0;
		}
	}

	/**
	 * Held keys repeat the tempo, pitch and scroll actions. Toggling an arrow flag on each repeat
	 * makes the arrow flash while held.
	 */
	protected final void keyRepeated(int keyCode) 
	{
		if(screen == 2) // metronome
		{
			this.keyCode = keyCode;
			if(this.keyCode == -1) 
			{
				if(tempo < 160) 
				{
					tempo++;
					frameDelay = 1000000 / (tempo * 1000 / 60);
					arrowPressed[0] = !arrowPressed[0];
					updateBpmDigits();
				}
			} 
			else if(this.keyCode == -2) 
			{
				if(tempo > 80) 
				{
					tempo--;
					frameDelay = 1000000 / (tempo * 1000 / 60);
					arrowPressed[1] = !arrowPressed[1];
					updateBpmDigits();
				}
			}
		} 
		else if(screen == 4) // pitch
		{
			this.keyCode = keyCode;
			if(this.keyCode == -3) 
			{
				pitchKey = pitchKey > 0 ? pitchKey - 1 : 11;
				if(pitchPlaying)
					try
					{
						pitchPlayer.stop();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[2] = true;
			} 
			else if(this.keyCode == -4) 
			{
				pitchKey = pitchKey < 11 ? pitchKey + 1 : 0;
				if(pitchPlaying)
					try
					{
						pitchPlayer.stop();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				setSoftKeys(5, 2);
				pitchPlaying = false;
				arrowPressed[3] = true;
			}
		}
		else if(screen == 7) // text screen
		{
			this.keyCode = keyCode;
			if(this.keyCode == -1) 
			{
				if(scrollOffset > 0) 
				{
					scrollOffset--;
					arrowPressed[0] = !arrowPressed[0];
				}
				else
				{
					arrowPressed[0] = false;
				}
			} 
			else if(this.keyCode == -2) 
			{
				if(scrollOffset < lineCount - 8) 
				{
					if(lineCount > 8) 
					{
						scrollOffset++;
						arrowPressed[1] = !arrowPressed[1];
					}
				}
				else
				{
					arrowPressed[1] = false;
				}
			}
		}
	}

	/**
	 * Closes the music of the previously selected mode, then loads, realizes, prefetches and
	 * starts the MIDI clip for menuIndex into its slot.
	 */
	private void playMenuMusic() // start page music
	{
		if(metronomePlayers[lastMenuIndex] != null)
			try
			{
				metronomePlayers[lastMenuIndex].close();
				metronomePlayers[lastMenuIndex] = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		InputStream is = null;
		switch(menuIndex)
		{
		case 1: // '\001'
			is = getClass().getResourceAsStream("/audio/mainMenu/mmGuitar.mid");
			break;

		case 2: // '\002'
			is = getClass().getResourceAsStream("/audio/mainMenu/mmMetronome.mid");
			break;

		case 0: // '\0'
			is = getClass().getResourceAsStream("/audio/mainMenu/mmPitch.mid");
			break;
		}
		try
		{
			metronomePlayers[menuIndex] = Manager.createPlayer(is, "audio/midi");
			metronomePlayers[menuIndex].realize();
			metronomePlayers[menuIndex].prefetch();
			metronomePlayers[menuIndex].start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes and drops the current mode's menu music, if any.
	 */
	private void stopMenuMusic() // stop page music
	{
		if(metronomePlayers[menuIndex] != null)
		{
			try
			{
				metronomePlayers[menuIndex].close();
				metronomePlayers[menuIndex] = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/* INITIALIZERS & LOADING */
	
	private void createMetronomePlayers() 
	{
		boolean shouldStart;
		// Clears metronomeOn before the players are replaced.
		stopMetronome();
		shouldStart = false;
		
		try
		{
			// Existing players are closed before the four are created again.
			if(metronomePlayerA != null)
			{
				metronomePlayerA.close();
				metronomePlayerA = null;
			}
			if(metronomePlayerB != null)
			{
				metronomePlayerB.close();
				metronomePlayerB = null;
			}
			if(metronomePlayerC != null)
			{
				metronomePlayerC.close();
				metronomePlayerC = null;
			}
			if(metronomePlayerD != null)
			{
				metronomePlayerD.close();
				metronomePlayerD = null;
			}
			
			String audioFileA = "/audio/metronome/Metronome1.mid"; // sound for first beat
			String audioFileB = "/audio/metronome/Metronome2.mid"; // sound for other beats
			String audioType = "audio/midi";
			
			metronomePlayerA = Manager.createPlayer(getClass().getResourceAsStream(audioFileA), audioType);
			metronomePlayerA.realize();
			// Each player is set to full volume where a VolumeControl exists, then prefetched.
			volumeControl = (VolumeControl)metronomePlayerA.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(100);
			metronomePlayerA.prefetch();
			
			metronomePlayerB = Manager.createPlayer(getClass().getResourceAsStream(audioFileB), audioType);
			metronomePlayerB.realize();
			volumeControl = (VolumeControl)metronomePlayerB.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(100);
			metronomePlayerB.prefetch();
			
			metronomePlayerC = Manager.createPlayer(getClass().getResourceAsStream(audioFileB), audioType);
			metronomePlayerC.realize();
			volumeControl = (VolumeControl)metronomePlayerC.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(100);
			metronomePlayerC.prefetch();
			
			metronomePlayerD = Manager.createPlayer(getClass().getResourceAsStream(audioFileB), audioType);
			metronomePlayerD.realize();
			volumeControl = (VolumeControl)metronomePlayerD.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(100);
			metronomePlayerD.prefetch();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// start the first player muted, retrying up to 20 times on failure
		int tries = 0;
		// tries counts failures: the first 20 failures raise it to 20 and the 21st ends the loop,
		// so there are at most 21 start attempts.
		while(! shouldStart)
		{
			volumeControl = (VolumeControl)metronomePlayerA.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setMute(true);
			try
			{
				metronomePlayerA.start();
				shouldStart = true;
				System.out.println("GUI.createMetronomePlayers() - Successfully played muted player, returning");
				// A successful muted start returns at once; startMetronome later unmutes the
				// player.
				return;
			}
			catch(MediaException e)
			{
				if(tries < 20)
				{
					tries++;
				}
				else
				{
					shouldStart = true;
				}
				System.out.println((new StringBuffer("GUI.createMetronomePlayers() - EXCEPTION starting muted player, will try ")).append( 20 - tries).append(" more times").toString());
				e.printStackTrace();
			}
		}
	}

	private void tickMetronome() 
	{
		// The tick time is recorded before the sound starts, so waitForFrame measures the whole
		// beat from here.
		lastFrameTime = System.currentTimeMillis();

		try 
		{
			if(metronomeOn)
			{
				frameToggle = !frameToggle;
				// In 4/4 the counter runs 4 (A), 1 (B), 2 (C), 3 (D) and then 4 again. In 3/4 it
				// runs 3 (A), 1 (B), 2 (C) and then 3 again.
				if(playerIndex == beatsPerBar)
					metronomePlayerA.start();
				else if(playerIndex == 1)
					metronomePlayerB.start();
				else if(playerIndex == 2)
					metronomePlayerC.start();
				else if(playerIndex == 3)
					metronomePlayerD.start();
				if(playerIndex >= beatsPerBar)
					playerIndex = 1;
				else
					playerIndex++;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unmutes player A, which createMetronomePlayers left muted, and sets playerIndex so the first
	 * tick is a first beat.
	 */
	private void startMetronome() 
	{
		volumeControl = (VolumeControl)metronomePlayerA.getControl("VolumeControl");
		if(volumeControl != null)
			volumeControl.setMute(false);
		setSoftKeys(4, 0);
		playerIndex = beatsPerBar;
		frameDelay = 1000000 / (tempo * 1000 / 60);
		metronomeOn = true;
	}

	/**
	 * Sleeps only for the part of frameDelay not yet used since the tick; at 500 ms with 20 ms
	 * elapsed it sleeps 480 ms, and if the beat is already over it does not sleep.
	 */
	private void waitForFrame() 
	{
		try
		{
			System.gc();
			long currentTime = System.currentTimeMillis();
			long timeSinceLastFrame = (int)(currentTime - lastFrameTime);
			if(timeSinceLastFrame < frameDelay)
				Thread.sleep(frameDelay - timeSinceLastFrame);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops ticking and, on the metronome screen, restores the (3, 2) soft keys.
	 */
	private void stopMetronome() 
	{
		if(screen == 2)
			setSoftKeys(3, 2);
		metronomeOn = false;
	}

	private void startPitchPlayer()

	{
		try
		{
			// The start time is taken before start, so the 1500 ms limit counts from this call.
			pitchStartTime = System.currentTimeMillis();
			pitchPlayer.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the pitch player with a prefetched player for pitchKey; for example, key 4 loads
	 * /audio/pitch/E.mid.
	 */
	private void loadPitchPlayer()
	{
		if(pitchPlayer != null)
			try
			{
				pitchPlayer.close();
				pitchPlayer = null;
				System.gc();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		String audioFile = (new StringBuffer("/audio/pitch/")).append((String)pitchFiles.elementAt(pitchKey)).toString();
		String audioType = "audio/midi";
		try
		{
			pitchPlayer = Manager.createPlayer(getClass().getResourceAsStream(audioFile), audioType);
			pitchPlayer.realize();
			volumeControl = (VolumeControl)pitchPlayer.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(100);
			pitchPlayer.prefetch();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Receives a key code, not a pitch index. The same key while playing resets pitchCountdown;
	 * any other case clears pitchPending and starts the new pitch.
	 */
	private void selectPitch(int pitchIndex)
	{
		if(lastPitchMode == pitchIndex && pitchPlaying)
			pitchCountdown = 1;
		else
			pitchPending = false;
		if(! pitchPending)
		{
			loadPitchPlayer();
			startPitchPlayer();
			pitchPlaying = true;
			setSoftKeys(4, 0);
		} 
		else if(pitchPlaying && pitchPending)
		{
			try
			{
				pitchPlayer.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			setSoftKeys(5, 2);
			pitchPlaying = false;
			pitchPending = false;
		}
		lastPitchMode = pitchIndex;
	}

	/**
	 * Stops a pitch that may still be playing and restores the pitch screen's soft keys.
	 */
	private void stopPitchPlayer()
	{
		try
		{
			if(pitchPlayer != null)
				pitchPlayer.stop();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		setSoftKeys(5, 2);
		pitchPlaying = false;
	}

	/**
	 * Replaces the guitar player, plays the chord's MP3 and restarts the strum from the first
	 * fingered string.
	 */
	private void loadGuitarPlayer() 
	{
		if(guitarPlayer != null) 
		{
			try 
			{
				guitarPlayer.close();
				guitarPlayer = null;
				System.gc();
			} catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		String audioType = "audio/mpeg";
		try 
		{
			guitarPlayer = Manager.createPlayer(getClass().getResourceAsStream((new StringBuffer("/audio/guitar/")).append(guitarFileName).toString()), audioType);
			guitarPlayer.realize();
			volumeControl = (VolumeControl)guitarPlayer.getControl("VolumeControl");
			if(volumeControl != null)
				volumeControl.setLevel(100);
			guitarPlayer.prefetch();
			guitarPlayer.start();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		for(int i = 0; i < 6; i++) 
		{
			stringPlucked[i] = false;
			stringFrames[i] = 0;
		}

		// Fingering text is 1-based, so a first entry of "3" plucks string index 2.
		String s = (String)fingerings.elementAt(0);
		int i = Integer.parseInt(s) - 1;
		stringPlucked[i] = true;
	}

	/**
	 * Clears string animation, then stops and closes the player only if it is in the STARTED
	 * state.
	 */
	private void stopGuitarPlayer() 
	{
		clearStringStates();
		if(guitarPlayer != null && guitarPlayer.getState() == 400) 
		{
			try
			{
				guitarPlayer.stop();
			}
			catch(MediaException e)
			{
				e.printStackTrace();
			}
			guitarPlayer.close();
		}
	}

	/**
	 * Loads the chord at chordIndex from the group list chosen by chordGroup into the display
	 * fields and string flags.
	 */
	private void loadChord() 
	{
		if(chordGroup == 0)
			chordVoicing = (Vector)majorChords.elementAt(chordIndex);
		else if(chordGroup == 1)
			chordVoicing = (Vector)minorChords.elementAt(chordIndex);
		else if(chordGroup == 2)
			chordVoicing = (Vector)dominantChords.elementAt(chordIndex);
		else if(chordGroup == 3)
			chordVoicing = (Vector)minor7Chords.elementAt(chordIndex);
		chordTitle = chordLibrary.formatTitle((String)chordVoicing.elementAt(0));
		chordSubtitle = chordLibrary.formatSubtitle((String)chordVoicing.elementAt(1));
		guitarFileName = (String)chordVoicing.elementAt(2);
		fretPositions = (Vector)chordVoicing.elementAt(3);
		fingerings = (Vector)chordVoicing.elementAt(4);
		capo = Integer.parseInt((String)chordVoicing.elementAt(5));
		for(int i = 0; i < 6; i++)
		{
			stringPlucked[i] = false;
			stringFrames[i] = 0;
			stringActive[i] = false;
			// A string is active if any fingering names it; fingerings "1,3,5" activate strings 0,
			// 2 and 4 and set lastString to 4.
			for(int j = 0; j < fingerings.size(); j++)
			{
				int fretsPressed = Integer.parseInt((String) fingerings.elementAt(j)) - 1;
				if(fretsPressed == i) 
					stringActive[i] = true;
			}
		}
		lastString = Integer.parseInt((String) fingerings.lastElement()) - 1;
		chordLabel = new StringBuffer().append(chordRoot).append(" ").append(capo).toString();
	}

	private void clearStringStates() 
	{
		for(int i = 0; i < 6; i++) 
		{
			stringPlucked[i] = false;
			stringFrames[i] = 0;
		}
	}

	/**
	 * Loads every screen image inside one try, so a failed load leaves the remaining images
	 * unloaded.
	 */
	private void loadImages() // load all images
	{
		try 
		{
			menuIcons[1] = Image.createImage("/images/mainMenu/mm_guitar.png");
			midlet.advanceSplash();
			menuIcons[2] = Image.createImage("/images/mainMenu/mm_metronome.png");
			midlet.advanceSplash();
			menuIcons[0] = Image.createImage("/images/mainMenu/mm_pitch.png");
			midlet.advanceSplash();
			
			midlet.advanceSplash();
			menuThumbs[0][2] = Image.createImage("/images/mainMenu/mm_thumb_metronome.png");
			midlet.advanceSplash();
			menuThumbs[0][1] = Image.createImage("/images/mainMenu/mm_thumb_guitar.png");
			midlet.advanceSplash();
			menuThumbs[0][0] = Image.createImage("/images/mainMenu/mm_thumb_pitch.png");

			midlet.advanceSplash();
			midlet.advanceSplash();
			menuThumbs[1][2] = Image.createImage("/images/mainMenu/mm_thumb_metronomeS.png");
			midlet.advanceSplash();
			menuThumbs[1][1] = Image.createImage("/images/mainMenu/mm_thumb_guitarS.png");
			midlet.advanceSplash();
			menuThumbs[1][0] = Image.createImage("/images/mainMenu/mm_thumb_pitchS.png");

			midlet.advanceSplash();
			midlet.advanceSplash();
			midlet.advanceSplash();
			
			metroBeatImages[0] = Image.createImage("/images/metronome/metro3_4.png");
			midlet.advanceSplash();
			metroBeatImages[1] = Image.createImage("/images/metronome/metro4_4.png");

			midlet.advanceSplash();			
			midlet.advanceSplash();
			
			metroBox = Image.createImage("/images/metronome/metroBox.jpg");
			metroBoxHalves[0] = Image.createImage("/images/metronome/metroBoxLeft.jpg");
			midlet.advanceSplash();
			metroBoxHalves[1] = Image.createImage("/images/metronome/metroBoxRight.jpg");
			
			midlet.advanceSplash();
			midlet.advanceSplash();
			
			neckImage = Image.createImage("/images/guitar/neck.jpg");
			midlet.advanceSplash();
			noNeckImage = Image.createImage("/images/guitar/noNeck.jpg");
			midlet.advanceSplash();
			// One fret image is shared by all six slots.
			fretImages[0] = Image.createImage("/images/guitar/frets.png");
			for(int i = 1; i < 6; i++)
				fretImages[i] = fretImages[0];
			
			midlet.advanceSplash();
			stringImages[0] = Image.createImage("/images/guitar/w0.png");
			stringImages[1] = Image.createImage("/images/guitar/w1.png");
			stringImages[2] = Image.createImage("/images/guitar/w2.png");
			midlet.advanceSplash();
			stringImages[3] = Image.createImage("/images/guitar/w3.png");
			stringImages[4] = Image.createImage("/images/guitar/w4.png");
			stringImages[5] = Image.createImage("/images/guitar/w5.png");
			
			midlet.advanceSplash();
			midlet.advanceSplash();
			
			fretDots[0] = Image.createImage("/images/guitar/f1.png");
			fretDots[1] = Image.createImage("/images/guitar/f2.png");
			fretDots[2] = Image.createImage("/images/guitar/f3.png");
			
			midlet.advanceSplash();
			fretDots[3] = Image.createImage("/images/guitar/f4.png");
			fretDots[4] = Image.createImage("/images/guitar/f5.png");
			
			midlet.advanceSplash();
			midlet.advanceSplash();
			
			fingerMarkers[0][0] = Image.createImage("/images/guitar/x.png");
			fingerMarkers[1][0] = Image.createImage("/images/guitar/o.png");
			for(int i = 1; i < 6; i++) 
			{
				fingerMarkers[0][i] = fingerMarkers[0][0];
				fingerMarkers[1][i] = fingerMarkers[1][0];
			}
			
			midlet.advanceSplash();
			midlet.advanceSplash();
			
			// Four loaded key shapes are shared by index: 0 and 5; 1, 3, 6, 8 and 10; 2, 7 and 9;
			// and 4 and 11. The same pattern repeats for the down and pressed images.
			pitchKeysUp[0] = Image.createImage("/images/pitch/k1uw.png");
			midlet.advanceSplash();
			pitchKeysUp[1] = Image.createImage("/images/pitch/k4uw.png");
			midlet.advanceSplash();
			pitchKeysUp[2] = Image.createImage("/images/pitch/k2uw.png");
			midlet.advanceSplash();
			pitchKeysUp[4] = Image.createImage("/images/pitch/k3uw.png");
			midlet.advanceSplash();
			pitchKeysUp[3] = pitchKeysUp[1];
			pitchKeysUp[5] = pitchKeysUp[0];
			pitchKeysUp[6] = pitchKeysUp[1];
			pitchKeysUp[7] = pitchKeysUp[2];
			pitchKeysUp[8] = pitchKeysUp[1];
			pitchKeysUp[9] = pitchKeysUp[2];
			pitchKeysUp[10] = pitchKeysUp[1];
			pitchKeysUp[11] = pitchKeysUp[4];
			midlet.advanceSplash();
			
			midlet.advanceSplash();
			midlet.advanceSplash();
			
			pitchKeysDown[0] = Image.createImage("/images/pitch/k1ub.png");
			midlet.advanceSplash();
			pitchKeysDown[1] = Image.createImage("/images/pitch/k4ub.png");
			midlet.advanceSplash();
			pitchKeysDown[2] = Image.createImage("/images/pitch/k2ub.png");
			midlet.advanceSplash();
			pitchKeysDown[4] = Image.createImage("/images/pitch/k3ub.png");
			midlet.advanceSplash();
			pitchKeysDown[3] = pitchKeysDown[1];
			pitchKeysDown[5] = pitchKeysDown[0];
			pitchKeysDown[6] = pitchKeysDown[1];
			pitchKeysDown[7] = pitchKeysDown[2];
			pitchKeysDown[8] = pitchKeysDown[1];
			pitchKeysDown[9] = pitchKeysDown[2];
			pitchKeysDown[10] = pitchKeysDown[1];
			pitchKeysDown[11] = pitchKeysDown[4];
			midlet.advanceSplash();
			
			midlet.advanceSplash();
			
			pitchKeysPressed[0] = Image.createImage("/images/pitch/k1d.png");
			midlet.advanceSplash();
			pitchKeysPressed[1] = Image.createImage("/images/pitch/k4d.png");
			midlet.advanceSplash();
			pitchKeysPressed[2] = Image.createImage("/images/pitch/k2d.png");
			midlet.advanceSplash();
			pitchKeysPressed[4] = Image.createImage("/images/pitch/k3d.png");
			midlet.advanceSplash();
			pitchKeysPressed[3] = pitchKeysPressed[1];
			pitchKeysPressed[5] = pitchKeysPressed[0];
			pitchKeysPressed[6] = pitchKeysPressed[1];
			pitchKeysPressed[7] = pitchKeysPressed[2];
			pitchKeysPressed[8] = pitchKeysPressed[1];
			pitchKeysPressed[9] = pitchKeysPressed[2];
			pitchKeysPressed[10] = pitchKeysPressed[1];
			pitchKeysPressed[11] = pitchKeysPressed[4];
			midlet.advanceSplash();
			
			keyCovers[0] = Image.createImage("/images/pitch/kCover.png");
			for(int i = 1; i < 5; i++)
				keyCovers[i] = keyCovers[0];
			keyCoverHighlight = Image.createImage("/images/pitch/kCoverB.png");
			
			midlet.advanceSplash();
			
			keyboardBackground = Image.createImage("/images/pitch/keyboardBgFill.png");
			
			midlet.advanceSplash();
			
			arrowImages[0] = Image.createImage("/images/ArrowUp.png");
			midlet.advanceSplash();
			arrowImages[1] = Image.createImage("/images/ArrowDown.png");
			midlet.advanceSplash();
			arrowImages[2] = Image.createImage("/images/ArrowLeft.png");
			midlet.advanceSplash();
			arrowImages[3] = Image.createImage("/images/ArrowRight.png");

			midlet.advanceSplash();
			arrowPressedImages[0] = Image.createImage("/images/ArrowUpP.png");
			midlet.advanceSplash();
			arrowPressedImages[1] = Image.createImage("/images/ArrowDownP.png");
			midlet.advanceSplash();
			arrowPressedImages[2] = Image.createImage("/images/ArrowLeftP.png");
			midlet.advanceSplash();
			arrowPressedImages[3] = Image.createImage("/images/ArrowRightP.png");
			
			midlet.advanceSplash();
			// Fills the pixel rows read by drawBackdrop and drawTopShade: dim black for the fade,
			// translucent white for the panel and translucent black for the shade.
			for(int i = 0; i < screenFade.length; i++)
				screenFade[i] = 0x66000000;
			
			midlet.advanceSplash();
			{
				for(int i = 0; i < panelBackdrop.length; i++)
					panelBackdrop[i] = 0x88ffffff;
			}

			midlet.advanceSplash();
			for(int i = 0; i < shadowStrip.length; i++)
				shadowStrip[i] = 0x88000000;
			
			midlet.advanceSplash();
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the three tempo digit sprites and positions them.
	 */
	private void loadSprites()
	{
		try
		{
			Image font = Image.createImage("/images/font0_9.png");
			// Each sprite cuts the strip into 10x14 frames, and updateBpmDigits selects a frame by
			// digit value.
			bpmDigits[0] = new Sprite(font, 10, 14);
			bpmDigits[1] = new Sprite(font, 10, 14);
			bpmDigits[2] = new Sprite(font, 10, 14);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		midlet.advanceSplash();
		midlet.advanceSplash();
		
		for(int i = 0; i < 3; i++)
		{
			// Digits are placed 7 pixels apart, starting 10 pixels left of and 4 pixels below
			// bpmDigitsPos.
			bpmDigits[i].setPosition(-10 + bpmDigitsPos[0] + i * 7, 4 + bpmDigitsPos[1]);
		}
		midlet.advanceSplash();

	}

	private void createChordLibrary()
	{
		// The library receives both the midlet and this canvas.
		chordLibrary = new ChordStore(midlet, this);
	}

	/**
	 * Creates the empty chord group lists, fills pitchFiles in pitchKey order and sets the 4/4,
	 * 120 bpm defaults.
	 */
	private void initChordLists()
	{
		chordVoicing = new Vector();
		majorChords = new Vector();
		minorChords = new Vector();
		dominantChords = new Vector();
		minor7Chords = new Vector();
		midlet.advanceSplash();
		
		pitchFiles = new Vector();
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
		
		beatsPerBar = 4;
		tempo = 120;
	}

	/**
	 * Reads chords.txt and parses it only if any bytes were read.
	 */
	private void loadChordFile() 
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte b[] = new byte[0];
		String data = "";
		try 
		{
			InputStream inputStream = getClass().getResourceAsStream("/data/guitar/chords.txt");
			int ch;
			// Bytes are copied one at a time until the end of the stream.
			while((ch = inputStream.read()) != -1)
				baos.write(ch);
			inputStream.close();
			b = baos.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(b.length > 0)
		{
			try 
			{
				// Decoded with the platform's default character encoding.
				data = new String(b);
			} 
			catch (Exception e) { }
			parseChordData(data);
		}
	}

	  /**
	   * Scans for blocks between <chord> and </chord>. Each block has fields ending in ';'; a
	   * field containing ':' becomes a list of int[3], a field with ',' but no ':' becomes a list
	   * of strings, and any other field is kept as trimmed text. Records are appended to the group
	   * list named by field 1.
	   */
	  private void parseChordData(String data)
	  {
	    int finalDataLength = data.length();
	    int nextStart = 0;
	    Vector chordData = null;
	    for(int i = 0; i < finalDataLength; i++)
	    {
	      if(data.startsWith("<chord>", i))
	      {
	        // Searches from just past the opening tag for the matching closing tag.
	        int imax = i + 7;
	        while(imax < finalDataLength) 
	        {
	          if(!data.startsWith("</chord>", imax))
	            imax++;
	          else
	          {
	            // Parsing resumes 8 characters past the closing tag, after the "</chord>" text.
	            nextStart = imax + 8;
	            String chordString = data.substring(7 + i, imax);
	            int chordStringLength = chordString.length();
	            chordData = new Vector();
	            int pvmax;
	            String pv;
	            for(int pvi = 0; pvi < chordStringLength; pvi++)
	            {
	              // Each ';' ends a field, and the text left after the last ';' is not stored.
	              if(chordString.startsWith(";", pvi))
	              {
	                pv = chordString.substring(0, pvi);
	                pv = pv.trim();
	                // Fret entries end with ':' and are read as single digits at positions 0, 2
	                // and 4; "3,1,5:2,2,4:" gives {3,1,5} and {2,2,4}.
	                if(pv.indexOf(":") != -1)
	                {
	                  pvmax = pv.length();
	                  Vector data4Vector = new Vector();
	                  for(int a = 0; a < pvmax; a++)
	                  {
	                    int fret[] = new int[3];
	                    if(pv.startsWith(":", a))
	                    {
	                      String fretData = pv.substring(0, a);
	                      fret[0] = Integer.parseInt((new StringBuffer(String.valueOf(fretData.charAt(0)))).append("").toString());
	                      fret[1] = Integer.parseInt((new StringBuffer(String.valueOf(fretData.charAt(2)))).append("").toString());
	                      fret[2] = Integer.parseInt((new StringBuffer(String.valueOf(fretData.charAt(4)))).append("").toString());
	                      data4Vector.addElement(fret);
	                      pv = pv.substring(a + 1, pvmax);
	                      pvmax = pv.length();
	                      a = 0;
	                    }
	                  }
	                  chordData.addElement(data4Vector);
	                } 
	                else
	                if(pv.indexOf(":") == -1 && pv.indexOf(",") != -1)
	                {
	                  Vector data4Vector = new Vector();
	                  int stopValue = pv.length();
	                  for(int a = 0; a < stopValue; a++)
	                    if(pv.startsWith(",", a))
	                    {
	                      String stringData = pv.substring(0, a);
	                      data4Vector.addElement(stringData);
	                      pv = pv.substring(a + 1, stopValue);
	                      stopValue = pv.length();
	                      a = 0;
	                    }
	                  chordData.addElement(data4Vector);
	                } 
	                else
	                {
	                  chordData.addElement(pv);
	                }
	                chordString = chordString.substring(pvi + 1, chordStringLength);
	                chordStringLength = chordString.length();
	                pvi = 0;
	              }
	            }
	            // Field 1 chooses the group list, and records with any other group value are not
	            // kept.
	            if(((String)chordData.elementAt(1)).equals("major"))
	              majorChords.addElement(chordData);
	            else
	            if(((String)chordData.elementAt(1)).equals("minor"))
	              minorChords.addElement(chordData);
	            else
	            if(((String)chordData.elementAt(1)).equals("7"))
	              dominantChords.addElement(chordData);
	            else
	            if(((String)chordData.elementAt(1)).equals("m7"))
	              minor7Chords.addElement(chordData);
	            // Ends the closing-tag search once the record is stored.
	            break;
	          }
	        }
	        // Drops the parsed block and restarts the scan on the remaining text.
	        data = data.substring(nextStart, finalDataLength);
	        finalDataLength = data.length();
	        i = 0;
	      }
	    }

	  }

	/* OTHER */
	  
	public final void saveChordFile(String path) 
	{
		// Forwards the path to the chord library as its language setting.
		chordLibrary.setLanguage(path);
	}
}
