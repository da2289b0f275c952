/*
 * Runs as a worker that holds its own monitor for the whole pass. It drops the previous module's
 * images from the shared settings object, loads one image set through LocalStorage.loadImage or
 * from the JAR, and moves a percentage counter after each image. advance caps that counter at 100,
 * mirrors it into settings as a fraction, repaints, and blocks while paused is set; resume clears
 * the flag and wakes it. When loading succeeds and a hint is showing, run passes the chosen option
 * to settings.handleAction, then resets the bar and calls LocalStorage.clearWorker(null).
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Clears the module images held in settings, then loads the set chosen by selectedOption. It
 * reports progress as 0..100 through settings.downloadProgress and repaint.
 */
public final class ImageLoader implements Runnable {
	/**
	 * Used only for loadImage calls; every field written goes through the static
	 * LocalStorage.getSettings() rather than through this reference.
	 */
	private final LocalStorage game;
	/**
	 * Percentage from 0 to 100 built up by advance; run resets it to 0 at the start of each pass.
	 */
	private int progress;
	/**
	 * Package-private flag that makes advance block. run clears it at the start, and resume clears
	 * it before notifying.
	 */
	boolean paused;

	/*
	 * Instantiates the class and maintains a reference to LocalStorage.
	 */
	protected ImageLoader(final LocalStorage g) {
		game = g;
		paused = false;
		progress = 0;
	}

	/*
	 * Wait if paused. Increase the progress up to a maximum of 100 and update the system repaint indication.
	 */
	private void advance(final int amount) {
		// wait() needs this object's monitor, which is held because advance is reached only from
		// inside run's synchronized block. The loop rechecks the flag after every wakeup, and an
		// interrupt is only printed before it waits again.
		while (paused) {
			try {
				wait();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// The inner += stores the sum and Math.min then caps it, so 96 + 10 leaves 100 rather than
		// 106; once at 100, further calls keep it there.
		progress = Math.min(100, progress += amount);
		// Settings receives a fraction, e.g. progress 40 becomes 0.4.
		LocalStorage.getSettings().downloadProgress = progress / 100.0;
		LocalStorage.getSettings().repaint();
	}

	public final void run() {
		// The lock is held for the whole load and released only while advance waits. So resume's
		// notify can only reach a waiting loader, and a second run of the same instance blocks
		// until this one ends.
		synchronized (this) {
			// Clearing paused here discards a pause that was set before this pass began.
			paused = false;
			progress = 0;
			// Read the resource path
			String resourcePath = LocalStorage.getSettings().basePath;

			// Reset system variables
			LocalStorage.getSettings().sampleReady = false;
			// Reset BeatBox variables
			LocalStorage.getSettings().beatboxBackground = null;
			LocalStorage.getSettings().sliderKnob = null;
			LocalStorage.getSettings().beatboxLit = null;
			// Reset Metronome variables
			LocalStorage.getSettings().metroBoxSides = null;
			LocalStorage.getSettings().metroBox = null;
			LocalStorage.getSettings().metroDigital = null;
			LocalStorage.getSettings().metroLightSides = null;
			LocalStorage.getSettings().metroDigitRight = null;
			LocalStorage.getSettings().metroDigitLeft = null;
			// Reset BeatDetector variables
			LocalStorage.getSettings().beatDetectorFrames = null;
			// Reset Guitar variables
			LocalStorage.getSettings().neckImages = null;
			LocalStorage.getSettings().fretImagesRight = null;
			LocalStorage.getSettings().stringImages = null;
			LocalStorage.getSettings().fretImages = null;
			LocalStorage.getSettings().markerImages = null;
			// Reset Keyboard variables
			LocalStorage.getSettings().keyMapper.reset();
			LocalStorage.getSettings().coverHighlights = null;
			LocalStorage.getSettings().covers = null;
			LocalStorage.getSettings().keyStripsA = null;
			LocalStorage.getSettings().keyStripsB = null;
			LocalStorage.getSettings().keyStripsC = null;
			LocalStorage.getSettings().keyStripsD = null;
			LocalStorage.getSettings().padTable.clear();
			// Reset Motionsensor variables
			LocalStorage.getSettings().planesBg = null;
			LocalStorage.getSettings().planeSprites = null;
			LocalStorage.getSettings().noneIcon = null;
			// Reset Tuner variables
			LocalStorage.getSettings().tunerImage = null;
			// Unlike the fields above, these arrays are emptied in place rather than set to null,
			// since loadTunerImages writes into them without allocating them; the bounds 10 and 6
			// match the slots it fills.
			for (int i = 0; i < 10; ++i) {
				LocalStorage.getSettings().ledImages[i] = null;
			}
			for (int j = 0; j < 6; ++j) {
				LocalStorage.getSettings().lightImages[j] = null;
			}
			// Requested once every old image reference above is dropped and before any new image
			// is decoded.
			System.gc();
			// Stays false unless the switch and the filling loop finish without an exception; its
			// value becomes sampleReady and gates handleAction.
			boolean loaded = false;

			try {
				// -1 loads shared icons and arrows from the JAR and then switches selectedOption to
				// 0. Values 0..4 load a module's images under basePath. Any other value loads
				// nothing, and the loop below just fills the bar.
				switch (LocalStorage.getSettings().selectedOption) {
					case -1:
						Log.print("> LOADING DEFAULT");
						// These sixteen images come from the JAR through Image.createImage, not
						// from basePath through loadImage. At ten points each, the bar reaches 100
						// after the tenth image and the other six leave it there.
						LocalStorage.getSettings().iconImages[1] = Image.createImage("/images/manager/mark.png");
						advance(10);
						LocalStorage.getSettings().iconImages[0] = Image.createImage(
								"/images/manager/download_icon.png");
						advance(10);
						LocalStorage.getSettings().guitarImages[0] = Image.createImage(
								"/images/manager/guitar_1.png");
						advance(10);
						LocalStorage.getSettings().guitarImages[1] = Image.createImage(
								"/images/manager/guitar_1d.png");
						advance(10);
						LocalStorage.getSettings().guitarImages[2] = Image.createImage(
								"/images/manager/guitar_2.png");
						advance(10);
						LocalStorage.getSettings().guitarImages[3] = Image.createImage(
								"/images/manager/guitar_2d.png");
						advance(10);
						LocalStorage.getSettings().guitarImages[4] = Image.createImage(
								"/images/manager/guitar_3.png");
						advance(10);
						LocalStorage.getSettings().guitarImages[5] = Image.createImage(
								"/images/manager/guitar_3d.png");
						advance(10);
						LocalStorage.getSettings().arrowImages[0] = Image.createImage("/images/ArrowLeft.png");
						advance(10);
						LocalStorage.getSettings().arrowImages[1] = Image.createImage("/images/ArrowRight.png");
						advance(10);
						LocalStorage.getSettings().arrowImages[2] = Image.createImage("/images/ArrowDown.png");
						advance(10);
						LocalStorage.getSettings().arrowImages[3] = Image.createImage("/images/ArrowUp.png");
						advance(10);
						LocalStorage.getSettings().arrowPressedImages[0] = Image.createImage(
								"/images/ArrowLeftP.png");
						advance(10);
						LocalStorage.getSettings().arrowPressedImages[1] = Image.createImage(
								"/images/ArrowRightP.png");
						advance(10);
						LocalStorage.getSettings().arrowPressedImages[2] = Image.createImage(
								"/images/ArrowDownP.png");
						advance(10);
						LocalStorage.getSettings().arrowPressedImages[3] = Image.createImage(
								"/images/ArrowUpP.png");
						advance(10);
						LocalStorage.getSettings().beatboxBackground = null;
						LocalStorage.getSettings().metroBox = null;
						// handleAction below receives this new value 0, not -1. A module chosen with
						// Left or Right during the load is kept.
						if (LocalStorage.getSettings().selectedOption == -1)
							LocalStorage.getSettings().selectedOption = 0;
						break;
					// Four advance(5) calls give 20 points, and the loop after the switch supplies
					// the other 80 in steps of 10.
					case 0:
						// Motionsensor module
						// Load the Motionsensor's images
						String imageDir = resourcePath + "module_motionsensor/images/";
						// Slots 2 and 3 are cut from sprite sheets, while 0 and 1 are Sprite
						// copies of them drawn through a transform, so each pair shares one
						// decoded image.
						LocalStorage.getSettings().planeSprites = new Sprite[4];
						LocalStorage.getSettings().planesBg = game.loadImage(imageDir + "planes_bg.png");
						advance(5);
						Image normalSprite = game.loadImage(imageDir + "planes_vt.png");
						advance(5);
						// planes_vt.png is read as four frames stacked vertically, each full width
						// and a quarter of the height, e.g. a 40x160 sheet gives 40x40 frames.
						LocalStorage.getSettings().planeSprites[2] = new Sprite(normalSprite, normalSprite
								.getWidth(),
								normalSprite.getHeight() / 4);
						LocalStorage.getSettings().planeSprites[2].setPosition(Layout.posP[0], Layout.posP[1]);
						// Copies slot 2's image and frame layout, is placed at posQ, and is drawn
						// mirrored and rotated 180 degrees.
						LocalStorage.getSettings().planeSprites[0] = new Sprite(
								LocalStorage.getSettings().planeSprites[2]);
						LocalStorage.getSettings().planeSprites[0].setPosition(Layout.posQ[0], Layout.posQ[1]);
						LocalStorage.getSettings().planeSprites[0].setTransform(Sprite.TRANS_MIRROR_ROT180);
						System.gc();

						Image flippedSprite = game.loadImage(imageDir + "planes_hz.png");
						advance(5);
						// planes_hz.png holds four frames side by side, each a quarter of the
						// width, e.g. 160x40 gives 40x40 frames; slot 1 below is its mirror image
						// at posS.
						LocalStorage.getSettings().planeSprites[3] = new Sprite(flippedSprite, flippedSprite
								.getWidth() / 4,
								flippedSprite.getHeight());
						LocalStorage.getSettings().planeSprites[3].setPosition(Layout.posR[0], Layout.posR[1]);
						LocalStorage.getSettings().planeSprites[1] = new Sprite(
								LocalStorage.getSettings().planeSprites[3]);
						LocalStorage.getSettings().planeSprites[1].setPosition(Layout.posS[0], Layout.posS[1]);
						LocalStorage.getSettings().planeSprites[1].setTransform(Sprite.TRANS_MIRROR);
						System.gc();

						Image noneImage = game.loadImage(imageDir + "icons/_none.png");
						// The frame size comes from Layout.sizes, not from the image. Sprite
						// rejects an image whose dimensions are not whole multiples of that size,
						// and the catch in run turns the rejection into a failed load.
						LocalStorage.getSettings().noneIcon = new Sprite(noneImage, Layout.sizes[0],
								Layout.sizes[1]);
						advance(5);
						break;
					// The steps add up past 100: the bar reads 99 after the three BeatBox images,
					// the first Metronome step is capped to 100, and every step after that changes
					// nothing visible.
					case 1:
						// BeatBox module
						// Load the BeatBox images
						String beatboxImageDir = resourcePath + "module_beatbox/beats/images/";
						LocalStorage.getSettings().beatboxBackground = game.loadImage(beatboxImageDir
								+ "beatbox.jpg");
						advance(33);
						LocalStorage.getSettings().sliderKnob = game.loadImage(beatboxImageDir
								+ "sliderknob.png");
						advance(33);
						LocalStorage.getSettings().beatboxLit = game.loadImage(beatboxImageDir
								+ "beatbox_lit.jpg");
						advance(33);

						// Load the Metronome images
						String metronomeImageDir = resourcePath + "module_beatbox/metronome/images/";
						LocalStorage.getSettings().metroBoxSides = new Image[2];
						LocalStorage.getSettings().metroLightSides = new Image[2];
						LocalStorage.getSettings().metroBox = game
								.loadImage(metronomeImageDir + "metroBox.png");
						advance(10);
						LocalStorage.getSettings().metroBoxSides[0] = game.loadImage(metronomeImageDir
								+ "metroBoxLeft.png");
						advance(10);
						LocalStorage.getSettings().metroBoxSides[1] = game.loadImage(metronomeImageDir
								+ "metroBoxRight.png");
						advance(10);
						LocalStorage.getSettings().metroDigital = game.loadImage(metronomeImageDir
								+ "metroDigital.png");
						advance(10);
						LocalStorage.getSettings().metroLightSides[0] = game.loadImage(metronomeImageDir
								+ "metroDigital_lightLeft.jpg");
						advance(10);
						LocalStorage.getSettings().metroLightSides[1] = game
								.loadImage(metronomeImageDir + "metroDigital_lightRight.jpg");
						advance(10);
						// Each digit strip is cut into frames sized by Layout.leftRange and starts
						// on frame 0 at its labelCoords position; the left strip below uses the
						// same frame size.
						LocalStorage.getSettings().metroDigitRight = new Sprite(game
								.loadImage(metronomeImageDir + "metroDigital_digitRight.jpg"),
								Layout.leftRange[0], Layout.leftRange[1]);
						LocalStorage.getSettings().metroDigitRight.setPosition(Layout.labelCoords[0][0],
								Layout.labelCoords[0][1]);
						LocalStorage.getSettings().metroDigitRight.setFrame(0);
						advance(10);
						LocalStorage.getSettings().metroDigitLeft = new Sprite(game
								.loadImage(metronomeImageDir + "metroDigital_digitLeft.jpg"),
								Layout.leftRange[0], Layout.leftRange[1]);
						LocalStorage.getSettings().metroDigitLeft.setPosition(Layout.labelCoords[1][0],
								Layout.labelCoords[1][1]);
						LocalStorage.getSettings().metroDigitLeft.setFrame(0);
						advance(10);

						// Load the BeatDetector images
						String beatdetectorImageDir = resourcePath + "module_beatbox/beatdetector/images/";
						LocalStorage.getSettings().beatDetectorFrames = new Image[3];
						LocalStorage.getSettings().beatDetectorFrames[0] = game.loadImage(beatdetectorImageDir
								+ "core.png");
						advance(33);
						LocalStorage.getSettings().beatDetectorFrames[1] = game.loadImage(beatdetectorImageDir
								+ "glow.png");
						advance(33);
						LocalStorage.getSettings().beatDetectorFrames[2] = game.loadImage(beatdetectorImageDir
								+ "idle.png");
						advance(33);
						break;
					// loadGuitarImages makes 24 steps of 4, i.e. 96, so one step of the filling
					// loop takes the bar to 100.
					case 2:
						// Load the Guitar images
						loadGuitarImages(resourcePath + "module_guitar/images/");
						break;
					// loadPianoImages makes 15 steps of 6, i.e. 90, and the filling loop adds the
					// last 10.
					case 3:
						// Load the Piano images
						String pianoImageDir = resourcePath + "module_piano/images/";
						loadPianoImages(pianoImageDir);
						break;
					// loadTunerImages makes 16 steps of 5, i.e. 80, and the filling loop adds the
					// last 20 in two steps.
					case 4:
						// Load the Tuner images
						String tunerImageDir = resourcePath + "module_tuner/images/";
						loadTunerImages(tunerImageDir);
						break;
				}

				// Brings every option to 100 in steps of 10, including unknown values that loaded
				// nothing, e.g. 96 becomes 100 in one step. A pause still blocks here.
				while (progress < 100) {
					advance(10);
				}
				loaded = true;
			} catch (Exception ex) {
				// Any Exception from a load, a Sprite constructor or an image crop lands here and
				// leaves loaded false, while images already stored in settings stay set. An Error
				// such as OutOfMemoryError is not caught and skips the steps below.
				ex.printStackTrace();
			}
			// sampleReady is set before handleAction, so the callback sees the load as finished.
			// showingHint is cleared only after the callback returns.
			LocalStorage.getSettings().sampleReady = loaded;
			// Check if a function call is waiting for the loading to finish
			if (loaded && LocalStorage.getSettings().showingHint) {
				Log.print("Done loading, calling function...)");
				LocalStorage.getSettings().handleAction(LocalStorage.getSettings().selectedOption);
				LocalStorage.getSettings().showingHint = false;
			}
			// Runs after both success and failure, so the bar is cleared either way.
			LocalStorage.getSettings().downloadProgress = 0;
			// Called on both outcomes, after the progress reset, while this loader's monitor is
			// still held.
			LocalStorage.clearWorker(null);
		}
	}

	/**
	 * Allocates fresh arrays before filling them, since run's reset set these fields to null; each
	 * image adds 4 points.
	 */
	private void loadGuitarImages(final String guitarImageDir) {
		LocalStorage.getSettings().neckImages = new Image[3];
		LocalStorage.getSettings().markerImages = new Image[2][6];
		LocalStorage.getSettings().stringImages = new Image[6];
		LocalStorage.getSettings().fretImagesRight = new Image[6];
		LocalStorage.getSettings().fretImages = new Image[6];
		// The three neck variants come from numbered subfolders 0, 1 and 2, while the string, fret
		// and marker images share the top folder.
		LocalStorage.getSettings().neckImages[0] = game.loadImage(guitarImageDir + "0/neck.png");
		advance(4);
		LocalStorage.getSettings().neckImages[1] = game.loadImage(guitarImageDir + "1/neck.png");
		advance(4);
		LocalStorage.getSettings().neckImages[2] = game.loadImage(guitarImageDir + "2/neck.png");
		advance(4);
		LocalStorage.getSettings().stringImages[0] = game.loadImage(guitarImageDir + "w0.png");
		advance(4);
		LocalStorage.getSettings().stringImages[1] = game.loadImage(guitarImageDir + "w1.png");
		advance(4);
		LocalStorage.getSettings().stringImages[2] = game.loadImage(guitarImageDir + "w2.png");
		advance(4);
		LocalStorage.getSettings().stringImages[3] = game.loadImage(guitarImageDir + "w3.png");
		advance(4);
		LocalStorage.getSettings().stringImages[4] = game.loadImage(guitarImageDir + "w4.png");
		advance(4);
		LocalStorage.getSettings().stringImages[5] = game.loadImage(guitarImageDir + "w5.png");
		advance(4);
		LocalStorage.getSettings().fretImages[0] = game.loadImage(guitarImageDir + "f1.png");
		advance(4);
		LocalStorage.getSettings().fretImages[1] = game.loadImage(guitarImageDir + "f2.png");
		advance(4);
		LocalStorage.getSettings().fretImages[2] = game.loadImage(guitarImageDir + "f3.png");
		advance(4);
		LocalStorage.getSettings().fretImages[3] = game.loadImage(guitarImageDir + "f4.png");
		advance(4);
		LocalStorage.getSettings().fretImages[4] = game.loadImage(guitarImageDir + "f5.png");
		advance(4);
		// Slot 5 of both fret arrays holds the barre image instead of a sixth numbered fret.
		LocalStorage.getSettings().fretImages[5] = game.loadImage(guitarImageDir + "barre.png");
		advance(4);
		LocalStorage.getSettings().fretImagesRight[0] = game.loadImage(guitarImageDir + "f1r.png");
		advance(4);
		LocalStorage.getSettings().fretImagesRight[1] = game.loadImage(guitarImageDir + "f2r.png");
		advance(4);
		LocalStorage.getSettings().fretImagesRight[2] = game.loadImage(guitarImageDir + "f3r.png");
		advance(4);
		LocalStorage.getSettings().fretImagesRight[3] = game.loadImage(guitarImageDir + "f4r.png");
		advance(4);
		LocalStorage.getSettings().fretImagesRight[4] = game.loadImage(guitarImageDir + "f5r.png");
		advance(4);
		LocalStorage.getSettings().fretImagesRight[5] = game.loadImage(guitarImageDir + "barrer.png");
		advance(4);
		LocalStorage.getSettings().markerImages[0][0] = game.loadImage(guitarImageDir + "x.png");
		advance(4);
		LocalStorage.getSettings().markerImages[1][0] = game.loadImage(guitarImageDir + "o.png");
		advance(4);
		// Row 0 holds x.png and row 1 holds o.png, each referenced from all six columns instead of
		// being loaded six times.
		for (int i = 1; i < 6; i++) {
			LocalStorage.getSettings().markerImages[0][i] = LocalStorage.getSettings().markerImages[0][0];
			LocalStorage.getSettings().markerImages[1][i] = LocalStorage.getSettings().markerImages[1][0];
		}
		advance(4);
	}

	/**
	 * Builds key strips by cutting each sheet into equal-width, full-height columns, one column
	 * per strip array. Integer division drops leftover pixels, e.g. a 403-pixel sheet split four
	 * ways gives 100-pixel strips and ignores the last 3 pixels.
	 */
	private void loadPianoImages(final String pianoImageDir) {
		Image keyboardTempImage;
		int keyboardTempImageWidth;
		int hx;
		LocalStorage.getSettings().keyStripsC = new Image[2][4];
		LocalStorage.getSettings().keyStripsD = new Image[2];
		LocalStorage.getSettings().keyStripsB = new Image[2][4];
		LocalStorage.getSettings().keyStripsE = new Image[2][4];
		LocalStorage.getSettings().keyStripsA = new Image[2][4];
		LocalStorage.getSettings().covers = new Image[3];
		LocalStorage.getSettings().coverHighlights = new Image[3];
		LocalStorage.getSettings().keypadDigits = new Image[12];
		keyboardTempImage = game.loadImage(pianoImageDir + "0/k1.png");
		advance(6);
		// For layout 0, sheet k1 has four columns that go to A, B, C and D, e.g. a 200-pixel sheet
		// gives 50-pixel strips starting at x 0, 50, 100 and 150.
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 4;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[0][0] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[0][0] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[0][0] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsD[0] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 3, 0,
				keyboardTempImageWidth, hx, 0);
		// Sheets k2, k3 and k4 of layout 0 have three columns, A, B and C, stored at index 2, 3
		// and 1 respectively; layout 0 fills no E strips.
		keyboardTempImage = game.loadImage(pianoImageDir + "0/k2.png");
		advance(6);
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 3;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[0][2] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[0][2] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[0][2] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		keyboardTempImage = game.loadImage(pianoImageDir + "0/k3.png");
		advance(6);
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 3;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[0][3] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[0][3] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[0][3] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		keyboardTempImage = game.loadImage(pianoImageDir + "0/k4.png");
		advance(6);
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 3;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[0][1] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[0][1] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[0][1] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		// For layout 1, sheet k1 has five columns that go to A, B, E, C and D, so E sits between B
		// and C in the sheet.
		keyboardTempImage = game.loadImage(pianoImageDir + "1/k1.png");
		advance(6);
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 5;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[1][0] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[1][0] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsE[1][0] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[1][0] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 3,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsD[1] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 4, 0,
				keyboardTempImageWidth, hx, 0);
		keyboardTempImage = game.loadImage(pianoImageDir + "1/k2.png");
		advance(6);
		// Sheets k2, k3 and k4 of layout 1 have four columns, A, B, E and C, stored at index 2, 3
		// and 1 as in layout 0.
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 4;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[1][2] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[1][2] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsE[1][2] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[1][2] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 3,
				0, keyboardTempImageWidth, hx, 0);
		keyboardTempImage = game.loadImage(pianoImageDir + "1/k3.png");
		advance(6);
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 4;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[1][3] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[1][3] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsE[1][3] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[1][3] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 3,
				0, keyboardTempImageWidth, hx, 0);
		keyboardTempImage = game.loadImage(pianoImageDir + "1/k4.png");
		advance(6);
		keyboardTempImageWidth = keyboardTempImage.getWidth() / 4;
		hx = keyboardTempImage.getHeight();
		LocalStorage.getSettings().keyStripsA[1][1] = Image.createImage(keyboardTempImage, 0, 0,
				keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsB[1][1] = Image.createImage(keyboardTempImage, keyboardTempImageWidth,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsE[1][1] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 2,
				0, keyboardTempImageWidth, hx, 0);
		LocalStorage.getSettings().keyStripsC[1][1] = Image.createImage(keyboardTempImage, keyboardTempImageWidth * 3,
				0, keyboardTempImageWidth, hx, 0);
		keyboardTempImage = game.loadImage(pianoImageDir + "num/keypad.png");
		advance(6);
		// Twelve 7x7 cells lie side by side from x = 0, with cell 11 starting at x 77, so the
		// keypad sheet must be at least 84 pixels wide and 7 tall. A smaller sheet makes
		// createImage throw and fails the whole load.
		for (int i = 0; i < LocalStorage.getSettings().keypadDigits.length; i++) {
			LocalStorage.getSettings().keypadDigits[i] = Image.createImage(keyboardTempImage, i * 7, 0, 7, 7, 0);
		}
		LocalStorage.getSettings().covers[0] = game.loadImage(pianoImageDir + "0/kCover.png");
		advance(6);
		LocalStorage.getSettings().covers[1] = game.loadImage(pianoImageDir + "1/kCover.png");
		advance(6);
		// covers[2] reuses layout 1's cover file, while coverHighlights[2] below loads a separate
		// kCoverR image.
		LocalStorage.getSettings().covers[2] = game.loadImage(pianoImageDir + "1/kCover.png");
		advance(6);
		LocalStorage.getSettings().coverHighlights[0] = game.loadImage(pianoImageDir + "0/kCoverB.png");
		advance(6);
		LocalStorage.getSettings().coverHighlights[1] = game.loadImage(pianoImageDir + "1/kCoverB.png");
		advance(6);
		LocalStorage.getSettings().coverHighlights[2] = game.loadImage(pianoImageDir + "1/kCoverR.png");
		advance(6);
	}

	/**
	 * Writes into ledImages and lightImages without allocating them, so those arrays must already
	 * exist with at least 10 and 6 slots.
	 */
	private void loadTunerImages(final String tunerImageDir) {
		LocalStorage.getSettings().lightImages[0] = game.loadImage(tunerImageDir + "lightE.png");
		advance(5);
		LocalStorage.getSettings().lightImages[1] = game.loadImage(tunerImageDir + "lightA.png");
		advance(5);
		LocalStorage.getSettings().lightImages[2] = game.loadImage(tunerImageDir + "lightD.png");
		advance(5);
		LocalStorage.getSettings().lightImages[3] = game.loadImage(tunerImageDir + "lightG.png");
		advance(5);
		LocalStorage.getSettings().lightImages[4] = game.loadImage(tunerImageDir + "lightB.png");
		advance(5);
		// Slot 5 reuses slot 0's image instead of a sixth file, so both slots show the same light.
		LocalStorage.getSettings().lightImages[5] = LocalStorage.getSettings().lightImages[0];
		// The LED files are led0.png to led9.png, one per slot, each adding 5 points.
		for (int i = 0; i < 10; i++) {
			LocalStorage.getSettings().ledImages[i] = game.loadImage(tunerImageDir + "leds/led" + i + ".png");
			advance(5);
		}
		LocalStorage.getSettings().tunerImage = game.loadImage(tunerImageDir + "tuner.png");
		advance(5);
	}

	/**
	 * Clears the flag before taking the lock, then notifies while holding it. If run is loading
	 * rather than waiting, resume blocks on the monitor until advance waits or run ends. A notify
	 * with no waiter has no effect, and nothing is lost, because advance checks the cleared flag
	 * before it waits.
	 */
	static void resume(final ImageLoader loader) {
		loader.paused = false;
		synchronized (loader) {
			loader.notify();
		}
	}
}
