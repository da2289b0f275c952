/*
 * Drives a four-pad drum screen where each pad is a MidiChannel holding one PadEntry, chosen from
 * a scrollable pop-up list of labels and entries. Pad choices persist as four two-byte records
 * (note, instrument number) in a record store. The store is read once at construction and
 * rewritten one record at a time on save or clear. A thread begun by start() ticks the pads every
 * 50 ms, fires hits flagged in the pendingPad fields and ends the selection blink. paint2 draws
 * pads, pop-up and title from that shared state, while moveCursor and assignView keep cursor and
 * viewStart in step with visibleRows.
 */
package com.sonyericsson.musicmate;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class DrumPadScreen implements Runnable {

	
	public boolean active = false;
	private boolean sensorEnabled;
	/**
	 * Set by selectPad; run turns blinkOn off once more than 1000 ms have passed since this time.
	 */
	private long lastTouchTime;
	private boolean blinkOn =false;
	private MainCanvas canvas;
	private MidiChannel[] pads;
	private MidiChannel currentPad;
	/**
	 * Always changed together with currentPad in selectPad, so pads[selectedPad] and currentPad
	 * name the same pad.
	 */
	private int selectedPad;
	/**
	 * Index into entries of the highlighted row; moveCursor never leaves it on a MenuLabel other
	 * than index 0.
	 */
	private int cursor = 0;
	/**
	 * Index of the first entry drawn in the pop-up list.
	 */
	private int viewStart = 0;
	private boolean viewOpen = false;
	/**
	 * Index 0 is the row that saveSelection treats as "clear"; each other MenuLabel heads the
	 * PadEntry rows after it.
	 */
	public Vector entries;
	private RecordStore store;
	/**
	 * Static, so it is shared by every instance and recomputed by each constructor.
	 */
	private static int visibleRows;
	private static DownloadListener motionSensor;
	
	public DrumPadScreen(MainCanvas canvasInstance) {
		canvas = canvasInstance;

		sensorEnabled = canvas.motionSensorAvailable;
		// When the sensor is off, motionSensor keeps its static value, so start, stop and pause
		// also test it for null.
		if (sensorEnabled) motionSensor = MotionSensorHandler.getInstance(this, canvas);

		pads = new MidiChannel[4];
		pads[0] = new MidiChannel(this, 0);
		pads[1] = new MidiChannel(this, 1);
		pads[2] = new MidiChannel(this, 2);
		pads[3] = new MidiChannel(this, 3);

		selectedPad = 0;
		currentPad = pads[selectedPad];

		// Must be filled before loadInstruments, because findInstrument looks up stored notes in
		// this list.
		entries = new Vector();
		entries.addElement(new MenuLabel(this, 18));
		entries.addElement(new MenuLabel(this, 1, true));
		entries.addElement(new PadEntry(this, 35, true, 1));
		entries.addElement(new PadEntry(this, 36, true, 1));
		entries.addElement(new MenuLabel(this, 2, true));
		entries.addElement(new PadEntry(this, 38, true, 2));
		entries.addElement(new MenuLabel(this, 3, true));
		entries.addElement(new PadEntry(this, 40, true, 3));
		entries.addElement(new MenuLabel(this, 4, true));
		entries.addElement(new PadEntry(this, 41, true, 4));
		entries.addElement(new PadEntry(this, 43, true, 4));
		entries.addElement(new MenuLabel(this, 5, true));
		entries.addElement(new PadEntry(this, 45, true, 5));
		entries.addElement(new PadEntry(this, 47, true, 5));
		entries.addElement(new PadEntry(this, 48, true, 5));
		entries.addElement(new PadEntry(this, 50, true, 5));
		entries.addElement(new MenuLabel(this, 6, true));
		entries.addElement(new PadEntry(this, 42, true, 6));
		entries.addElement(new PadEntry(this, 44, true, 6));
		entries.addElement(new PadEntry(this, 46, true, 6));
		entries.addElement(new MenuLabel(this, 7, true));
		entries.addElement(new PadEntry(this, 49, true, 7));
		entries.addElement(new PadEntry(this, 57, true, 7));
		entries.addElement(new PadEntry(this, 55, true, 7));
		entries.addElement(new MenuLabel(this, 8, true));
		entries.addElement(new PadEntry(this, 51, true, 8));
		entries.addElement(new PadEntry(this, 59, true, 8));
		entries.addElement(new PadEntry(this, 53, true, 8));
		entries.addElement(new MenuLabel(this, 9, true));
		entries.addElement(new PadEntry(this, 54, true, 9));
		entries.addElement(new MenuLabel(this, 10, true));
		entries.addElement(new PadEntry(this, 56, true, 10));
		entries.addElement(new MenuLabel(this, 11, true));
		entries.addElement(new PadEntry(this, 60, true, 11));
		entries.addElement(new PadEntry(this, 61, true, 11));
		entries.addElement(new MenuLabel(this, 12, true));
		entries.addElement(new PadEntry(this, 37, true, 12));
		entries.addElement(new MenuLabel(this, 13, true));
		entries.addElement(new PadEntry(this, 39, true, 13));
		entries.addElement(new MenuLabel(this, 14, true));
		entries.addElement(new PadEntry(this, 65, true, 14));
		entries.addElement(new PadEntry(this, 66, true, 14));
		entries.addElement(new MenuLabel(this, 15, true));
		entries.addElement(new PadEntry(this, 80, true, 15));
		entries.addElement(new PadEntry(this, 81, true, 15));
		entries.addElement(new MenuLabel(this, 16, true));
		entries.addElement(new PadEntry(this, 67, true, 16));
		entries.addElement(new PadEntry(this, 68, true, 16));

		loadInstruments();

		// Counts whole rows of the bold small font that fit in managerBackground. For example, a height
		// of 100 with a font 14 high gives 7.
		visibleRows = (canvas.managerBackground.getHeight() / Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
				.getHeight());

		// Needs visibleRows set first. From cursor 0 it steps to index 1, a MenuLabel, and
		// recurses on to index 2, the first PadEntry.
		moveCursor(true);
		canvas.repaint();
	}
	

	public final void run() {
		while (!stopped) {
			for (int i = 0; i < 4; i++) {
				// These tick counts drive paint2, which shows a pad's hit frame while its count is
				// above 0.
				pads[i].decrementTicks();
			}
			// Motion sensor screen without the assign pop-up
			if(canvas.currentScreen == 8 && viewOpen != true) {
				// At most one pending hit fires per 50 ms pass, in the order 2, 1, 3, 0, so flags
				// raised together play on successive passes.
				if(pendingPad2) {					
					triggerPad(2, velocity, 0);
					pendingPad2 = false;
				} else if(pendingPad1) {					
					triggerPad(1, velocity, 0);
					pendingPad1 = false;
				} else if(pendingPad3) {					
					triggerPad(3, velocity, 0);
					pendingPad3 = false;
				} else if(pendingPad0) {					
					triggerPad(0, velocity, 0);
					pendingPad0 = false;
				}
				canvas.repaint();
			}	
			if(System.currentTimeMillis() - lastTouchTime > 1000){
				blinkOn = false;
			}
			
			try {
				// An interrupt only shortens this sleep; the loop ends only through stopped.
				Thread.sleep(50L);
			} catch (Exception e) {}
		}
		// Clearing the field lets a later start() create a new thread. A start() that came after
		// the loop saw stopped gets a new thread here, because the field is still set.
		synchronized (this) {
			thread = null;
			if (!stopped) {
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	/**
	 * Record ids start at 1, so pad i uses record i + 1; the store is created if missing and is
	 * closed in finally even after an error.
	 */
	private void loadInstruments() {
		try {
			store = RecordStore.openRecordStore("MusicMate5_RMS_MsInstruments", true);
			if (store.getNumRecords() == 0) {
				Log.print("MotionsSensor: No record store data found, creating default instrument setup.");
				// Each default pairs a note with the instrument number it has in entries, e.g. 49
				// with 7.
				byte[] def0 = new byte[] { 49, 7 };
				byte[] def1 = new byte[] { 38, 2 };
				byte[] def2 = new byte[] { 35, 1 };
				byte[] def3 = new byte[] { 41, 4 };
				store.addRecord(def0, 0, def0.length);
				store.addRecord(def1, 0, def1.length);
				store.addRecord(def2, 0, def2.length);
				store.addRecord(def3, 0, def3.length);
			}
			for (int i = 0; i < 4; i++) {
				// If the store holds fewer than four records, getRecord throws, the catch below
				// ends the loop, and later pads keep their state.
				byte[] rec = store.getRecord(i + 1);
				// A 0 in either byte, as clearBank writes, marks the pad as having no instrument.
				if (rec[0] == 0 || rec[1] == 0) {
					pads[i].clearInstrument();
				} else {
					pads[i].setInstrument(findInstrument(rec[0], rec[1]));
				}
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public final void clearBank() {
		Log.print("bank cleared");

		currentPad.clearInstrument();
		byte[] rec = { 0, 0 };
		// saveInstrument adds 1, so this rewrites record getChannel() + 1 with the empty marker.
		saveInstrument(currentPad.getChannel(), rec);
	}

	public final void saveSelection() {
		// Cursor 0 is the only MenuLabel the cursor can rest on, so every other index is a
		// PadEntry and the cast holds.
		if (cursor == 0) {
			clearBank();
		} else {
			PadEntry option = (PadEntry) entries.elementAt(cursor);
			pads[selectedPad].setInstrument(option);
			// Notes (35 to 81) and instrument numbers (1 to 16) in entries all fit in a signed
			// byte.
			byte[] rec = { (byte) option.getNote(), (byte) option.getInstrument() };
			saveInstrument(selectedPad, rec);
		}
		// Closes the pop-up and moves the cursor back to the current pad's row.
		assignView(false);
	}

	/**
	 * Scans entries in order and returns the first named PadEntry whose note equals the given
	 * note, or null when none matches.
	 */
	private PadEntry findInstrument(byte note, byte program) {
		PadEntry foundEntry = null;

		for (int iterator = 0; iterator < entries.size(); iterator++) {
			if (!(entries.elementAt(iterator) instanceof PadEntry)) {
				continue;
			}
			PadEntry tmpOption = (PadEntry) entries.elementAt(iterator);
			if (!tmpOption.isNamed())
				continue;
			if (note == tmpOption.getNote()) {
				foundEntry = tmpOption;
				break;
			}
		}
		return foundEntry;
	}

	private void saveInstrument(int index, byte[] rec) {
		try {
			// Opened without create, so it throws RecordStoreNotFoundException unless
			// loadInstruments has already made the store.
			store = RecordStore.openRecordStore("MusicMate5_RMS_MsInstruments", false);
			store.setRecord(index + 1, rec, 0, rec.length);
			store.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final boolean isViewOpen() {
		return this.viewOpen;
	}

	public final void assignView(boolean reopen) {
		cursor = currentPad.indexInList();
		// Puts the cursor three rows below the top, but no lower than the last window. With 48
		// entries and visibleRows 7: cursor 20 gives min(17, 42) = 17, and cursor 2 gives 0.
		viewStart = Math.min(Math.max(0, cursor - 3), entries.size() - (visibleRows - 1));
		Log.print("assignview " + cursor);
		this.viewOpen = reopen;
	}

	private Thread thread = null;
	private boolean stopped = false;
	
	public final void start() {
		// Shares this lock with the end of run, so at most one loop thread exists; if one is still
		// running, clearing stopped keeps it going.
		synchronized (this) {
			stopped = false;
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
				if (sensorEnabled) MusicMate.keepBacklightOn();
			}
		}
		if (sensorEnabled && motionSensor != null) motionSensor.onError();
	}

	/**
	 * Only stop() calls releaseBacklight; pause() leaves that step out.
	 */
	public final void stop() {
		// The run loop sees this within one 50 ms pass and exits.
		stopped = true;
		if (sensorEnabled && motionSensor != null) {
			motionSensor.onUpdate();
			MusicMate.releaseBacklight();
		}
	}

	public final void pause() {
		stopped = true;
		if (sensorEnabled && motionSensor != null) motionSensor.onUpdate();
	}

	String[] bitmapNames = { "bassdrum.png", "snaredrum.png", "synthdrum.png", "tom_one.png", "tom_two.png",
			"hihat.png", "cymbal.png", "cymbal.png", "tambourine.png", "cowbells.png", "bongo.png", "sidestick.png",
			"handclap.png", "timbale.png", "triangle.png", "agogo.png" };

	public final void paint2(Graphics g) {
		int w = canvas.getWidth();

		/* Background */
		g.drawImage(canvas.planesBg, Layout.zeroPos[0],Layout.zeroPos[1], Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < 4; i++) {
			// Each plane sprite moves one frame per paint and is drawn only until its last frame;
			// triggerPad resets it to frame 0 to replay it.
			if (canvas.planeSprites[i].getFrame() < (canvas.planeSprites[i].getFrameSequenceLength() - 1)) {
				canvas.planeSprites[i].nextFrame();
				canvas.planeSprites[i].paint(g);
			}
		}

		g.setColor(0xFF0000);		
		for (int i=0; i<4; i++) {
			Sprite s;
			// Assigned pads show frame 1 while hit, frame 2 while selected and blinking, else 0.
			// Empty pads share noneIcon, so it is positioned and painted once per pad.
			if(pads[i].hasInstrument()) {
				s = pads[i].getSprite();
				if (s != null) {	
					if(pads[i].getTicks() > 0) {
						s.setFrame(1);
					} else if(pads[i].isCurrentChannel() && blinkOn) {
						s.setFrame(2);	
					} else {
						s.setFrame(0);
					}
				}
			} else {
				s = canvas.noneIcon;
				if(pads[i].isCurrentChannel() && blinkOn) {
					s.setFrame(1);
				} else {
					s.setFrame(0);
				}
			}
			int xx = 0;
			int yy = 0;

			// Pad 0 is centred at labelXs[0], pad 1 sits at the left and pad 3 at the right edge
			// at labelXs[1], and pad 2 is centred at labelXs[2].
			switch (i) {
				case 0:
					xx = (w - s.getWidth())/2;
					yy = Layout.labelXs[0];
					break;
				case 1:
					yy = Layout.labelXs[1];
					break;
				case 3:
					xx = w - s.getWidth();
					yy = Layout.labelXs[1];
					break;
				case 2:
					xx = (w - s.getWidth())/2;
					yy = Layout.labelXs[2];
					break;
			}
			// yy is the sprite's vertical centre, so half its height is taken off to get its top.
			s.setPosition(xx, yy - s.getHeight() / 2);
			s.paint(g);
		}

		/* Pop-up for assign instrument */
		if (viewOpen == true) {
			g.drawImage(canvas.shaderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

			g.drawImage(canvas.shaderImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

			g.setColor(0xFFFFFF);
			g.setFont(Layout.mediumFont);
			g.drawString(LocalizedStrings.assignInstrumentLabels[canvas.languageIndex], canvas.screenWidth / 2, 54, Graphics.TOP
					| Graphics.HCENTER);
			g.drawImage(canvas.managerBackground, canvas.screenWidth / 2, 80, Graphics.TOP | Graphics.HCENTER);

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// Clips to the list box so rows and the highlight bar stop at managerBackground's
			// edges.
			g.setClip(0, 80, canvas.screenWidth, canvas.managerBackground.getHeight());
			// Places the bar on the cursor's visible row and centres it. With font height 14, bar
			// height 20 and cursor three rows below viewStart: 90 + 42 - 3 = 129.
			g.drawImage(canvas.selectionImage, canvas.screenWidth / 2 - (canvas.managerBackground.getWidth() / 2), 90
					+ (g.getFont().getHeight() * (cursor - viewStart))
					- ((canvas.selectionImage.getHeight() - g.getFont().getHeight()) / 2), Graphics.TOP | Graphics.LEFT);

			int vHeight = canvas.managerBackground.getHeight();
			int rows = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
			int written = 0;
			int drawn = 0;

			g.setColor(0xFFFFFF);
			// Every row advances by the bold font height. The loop stops before a row would
			// overflow managerBackground or the list runs out.
			while (written + rows < vHeight && drawn + viewStart < entries.size()) {
				String chosen = null;
				// Labels are drawn at x 30 and PadEntry rows, after the +10 below, at x 40.
				int centered = -20;
				if (entries.elementAt(drawn + viewStart) instanceof MenuLabel) {
					// Row 0 is drawn in the plain font; every other label is bold.
					if (drawn + viewStart != 0)
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
					else
						g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					chosen = ((MenuLabel) entries.elementAt(drawn + viewStart)).getLabel();
				}
				if (entries.elementAt(drawn + viewStart) instanceof PadEntry) {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					chosen = ((PadEntry) entries.elementAt(drawn + viewStart)).getName();
					centered += 10;
				}
				g.drawString(chosen, 50 + centered, 90 + written, Graphics.LEFT | Graphics.TOP);
				drawn++;
				written += rows;
			}
			// Restores the full clip before the scroll bar and title, which lie outside the list
			// box.
			g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
			canvas.drawScrollBar(g, entries.size(), drawn, viewStart);
		}

		/* Label */
		g.setFont(Layout.largeFont);
		g.setColor(0xFFFFFF);
		g.drawString((String) canvas.labelStrings.elementAt(0), (canvas.screenWidth >> 1), 5, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * 127, the largest value a 7-bit MIDI velocity can take, used for every pending hit.
	 */
	private byte velocity = 0x7f;

	/**
	 * Set from outside and cleared by run once the hit has been sent.
	 */
	public boolean pendingPad0 = false;
	public boolean pendingPad2 = false;
	public boolean pendingPad3 = false;
	public boolean pendingPad1 = false;
	
	public final void triggerPad(int selpad, byte vol, int b) {
		// With no MainCanvas instance the hit is dropped, and the flag is still cleared by run.
		if (MainCanvas.instance == null)
			return;
		pads[selpad].sendNote(vol, 0);
		canvas.planeSprites[selpad].setFrame(0);
	}

	public final void selectPad(int i) {
		// Starts the blink that run ends 1000 ms after this call.
		selectedPad = i;
		currentPad = pads[selectedPad];
		blinkOn = true;
		lastTouchTime = System.currentTimeMillis();
	}

	public final void moveCursor(boolean dir) {
		if (dir) {
			if (cursor < entries.size() - 1) {
				// Scrolls down one row when the cursor reaches the second-to-last visible row and
				// more rows remain. With visibleRows 7 and viewStart 0, cursor 5 moves viewStart
				// to 1.
				if (cursor < (entries.size() - 2)) {
					if (cursor == viewStart + visibleRows - 2) {
						if (viewStart + visibleRows <= entries.size()) {
							viewStart++;
						}
					}
				}
				cursor++;
			} else {
				// Past the last entry the cursor wraps to the top.
				viewStart = 0;
				cursor = 0;
			}
		} else {
			if (cursor > 0) {
				// Scrolls up when the cursor sits just below the top row, but only while viewStart
				// is above 1.
				if (viewStart > 1) {
					if (cursor == viewStart + 1) {
						viewStart--;
					}
				}
				cursor--;
				if (cursor == 0) {
					viewStart = 0;
				}
			} else {
				cursor = entries.size() - 1;
				// Wrapping to the end shows the last visibleRows - 1 rows. With 48 entries and
				// visibleRows 7, 48 > 10, so viewStart = 42.
				if (entries.size() > visibleRows + 3) {
					viewStart = entries.size() - (visibleRows - 1);
				}
			}
		}
		// Skips labels by moving on. This ends because index 0 is exempt and every other label
		// sits next to a PadEntry or index 0.
		if (cursor != 0 && (entries.elementAt(cursor) instanceof MenuLabel)) {
			moveCursor(dir);
		}
	}

	public final void onMenu() {
		if(canvas.twoSoftkeyLayout) {	
			canvas.setLabels(3, 2);
		} else {
			canvas.setLabels3(2, 3, 13);
		}

		// Runs after the screen switch; with motion enabled it also releases the backlight.
		stop();
	}

	/**
	 * Static accessor for the pad index last set by selectPad.
	 */
	static int getSelectedPad(DrumPadScreen screen) {
		return screen.selectedPad;
	}

	/**
	 * PadEntry.getName reads languageIndex through this accessor.
	 */
	static MainCanvas getCanvas(DrumPadScreen screen) {
		return screen.canvas;
	}
}
