/*
 * Drives a piano-keyboard screen with two modes: mode 1 sounds one of twelve notes directly
 * through a MIDIControl on the device MIDI player, and mode 2 plays a MIDI file for a chord chosen
 * from lists parsed out of tagged text. Navigation methods change the selected row, note, chord
 * index or chord type and stop any sound first. paint dispatches to a per-mode renderer that
 * slides the row marker, stops playback three seconds after it started, and in chord mode lights
 * the chord's keys one beat at a time from a counter advanced by a timer task. Preset-store
 * callbacks arrive through onValue, which selects a chord and restarts playback.
 */
package com.sonyericsson.musicmate;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Receives player events as a PlayerListener, to stop the beat timer, and preset selections as a
 * ValueListener.
 */
public final class PianoKeyboard implements PlayerListener, ValueListener {

	// key image shape for each note of the octave
	private static final int[] keyShapes = { 0, 1, 2, 1, 3, 0, 1, 2, 1, 2, 1, 3 };

	/**
	 * Range 0..6, wrapping in moveChordType; selectChordList maps 0 major, 1 maj7, 2 dominant 7, 3
	 * minor, 4 minor7, 5 aug, 6 dim.
	 */
	private int chordType = 0; // chord type index

	/**
	 * Range 0..11, wrapping in moveNote; playNote sounds MIDI note keyIndex + 72.
	 */
	public int keyIndex; // selected note
	/**
	 * Range 0..12, wrapping in moveChordIndex; used directly as an element index, so every chord
	 * list needs an entry at each index reached.
	 */
	public int chordIndex = 0; // selected chord index

	/**
	 * Each element is a field Vector from parseChords: [0] name key, [1] type text, [2] audio file
	 * name, [3] Vector of Integer note numbers, [4] program number as text.
	 */
	private Vector majorChords; // major chord list
	private Vector minorChords; // minor chord list
	private Vector dominant7Chords; // dominant 7 chord list
	private Vector maj7Chords; // major 7 chord list
	private Vector minor7Chords; // minor 7 chord list
	private Vector augChords; // augmented chord list
	private Vector dimChords; // diminished chord list

	PresetStore presets;
	private boolean reverse;
	private boolean animating;

	private boolean manualMode;
	int mode = 2; // 1 = single note, 2 = chord

	private MainCanvas canvas;
	private VolumeControl volumeControl;

	public String nameKey;
	public String subKey;
	public byte program;
	public Vector notes;

	public Player player;
	public MIDIControl midiControl;
	/**
	 * Row 0 switches mode, row 1 moves the chord index (or the note in mode 1), row 2 moves the
	 * chord type.
	 */
	public int row; // current row
	public int rowCount;
	/**
	 * previousRow and animStep let the renderers slide the marker from the old row towards the new
	 * one over successive frames.
	 */
	private int previousRow; // previous row (for animation)
	private int animStep; // animation step
	private boolean isBlackKey;

	private int frameCounter = 0;
	/**
	 * Index i is note number i + 1, because chord note numbers are 1-based; rebuilt by
	 * loadChordData.
	 */
	private boolean[] keyHeld = new boolean[24]; // tracks which notes are in current chord
	private int heldIndex; // index into notes vector for next held key
	private Vector chordData; // raw chord data vector
	/**
	 * Zero means no note is sounding, so stopPlayback sends a note-off only when this is nonzero.
	 */
	private int midiNote; // currently sounding note

	public long startTime; // start time of playback
	/**
	 * Frames left to draw the pressed image of the played key before the renderers switch it to
	 * the lit image.
	 */
	public int flashCount = 1; // note flash counter on press
	public boolean playing; // is playing
	/**
	 * While true, togglePreset closes the player instead of starting a note.
	 */
	boolean pendingStop = false; // stop requested

	int lastSelection = 0; // last selected preset
	/**
	 * Incremented by the beat task every 280 ms; the chord renderer lights held keys whose
	 * countdown position is below it.
	 */
	private int beatCount; // beats elapsed
	/**
	 * 3 or 4, written by paintFull from the chord type, so the beat task sees the note count of
	 * the chord on screen.
	 */
	private int beatLimit;
	private Timer repaintTimer;
	private TimerTask repaintTask;
	private Timer beatTimer;
	private TimerTask beatTask;

	// Constructor
	public PianoKeyboard(MainCanvas canvas) {
		this.canvas = canvas;
		// mode starts at 2, so this call only requests garbage collection; the chord-mode player
		// is created later by loadAudio.
		initMidi(mode);
		majorChords = new Vector();
		minorChords = new Vector();
		dominant7Chords = new Vector();
		maj7Chords = new Vector();
		minor7Chords = new Vector();
		row = 0;
		animating = false;
		manualMode = false;
		previousRow = row;
		animStep = 0;
		// Chord mode has three rows (mode, chord, type); single-note mode has two (mode, note).
		rowCount = mode == 2 ? 3 : 2;
	}

	// Get chord name string
	private String getNameLabel() {
		return canvas.resources.nameFor(nameKey);
	}

	// Get chord type string
	private String getSubLabel() {
		return canvas.resources.typeFor(subKey);
	}

	// Initialize MIDI/Player for given mode
	private void initMidi(int mode) {
		// Only single-note mode needs the device MIDI player; any previous player is released and
		// closed before it is replaced.
		if (mode == 1) {
			try {
				if (player != null) {
					player.deallocate();
					player.close();
					player = null;
				}
				player = Manager.createPlayer("device://midi");
				// Prefetching acquires the device so its MIDIControl can send events immediately.
				player.prefetch();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			midiControl = null;
			midiControl = (MIDIControl) player
					.getControl("javax.microedition.media.control.MIDIControl");
			// Channel 0, bank -1 (the default bank), program 0, which General MIDI defines as
			// acoustic grand piano.
			midiControl.setProgram(0, -1, 0);
		}
		System.gc();
	}

	// Select the appropriate chord vector based on chordType
	private Vector selectChordList() {
		Vector res = null;
		if (chordType == 0)
			res = majorChords;
		else if (chordType == 1)
			res = maj7Chords;
		else if (chordType == 2)
			res = dominant7Chords;
		else if (chordType == 3)
			res = minorChords;
		else if (chordType == 4)
			res = minor7Chords;
		else if (chordType == 5)
			res = augChords;
		else if (chordType == 6)
			res = dimChords;
		else
			return res;
		// Picks the chordIndex-th definition of the chosen type, which must have been loaded by
		// parseChords; a chordType outside 0..6 returns null before this line.
		res = (Vector) res.elementAt(chordIndex);
		return res;
	}

	// Load current chord data
	private void loadChordData() {
		// Copies fields of the selected definition into the public fields the renderers and preset
		// lookups read.
		int field = 0;
		chordData = selectChordList();
		nameKey = (String) chordData.elementAt(field);
		field++;
		subKey = (String) chordData.elementAt(field);
		field++;
		chordData.elementAt(field);
		field++;
		notes = (Vector) chordData.elementAt(field);
		field++;
		// Throws NumberFormatException unless field 4 is an integer in byte range.
		program = Byte.parseByte((String) chordData.elementAt(field));
		heldIndex = 0;
		// Merge walk with one cursor: the note list must be ascending and within 1..24, or later
		// notes are missed; e.g. notes 1,5,8 set keyHeld[0], keyHeld[4] and keyHeld[7].
		for (int i = 0; i < 24; i++) {
			if (heldIndex < notes.size()
					&& new Integer(i + 1).equals((Integer) notes
							.elementAt(heldIndex))) {
				keyHeld[i] = true;
				heldIndex++;
			} else
				keyHeld[i] = false;
		}

	}

	// Parse chord data from raw bytes
	public final void loadChords(byte[] data) {
		String s = "";
		// Empty data leaves the existing chord lists as they are; the bytes are decoded with the
		// platform default encoding.
		if (data.length > 0) {
			try {
				s = new String(data);
			} catch (Exception exception1) {
			}
			parseChords(s);
		}
	}

	// Parse chord data from a flat tag-like text format
	private void parseChords(String text) {
		String s = text;
		majorChords = new Vector();
		minorChords = new Vector();
		dominant7Chords = new Vector();
		maj7Chords = new Vector();
		minor7Chords = new Vector();
		augChords = new Vector();
		dimChords = new Vector();
		int textLen = s.length();
		int nextStart = 0;
		int i = 0;
		// Text outside chord blocks is skipped a character at a time; an opening tag with no
		// closing tag is passed over without output.
		while (i < textLen) {
			if (s.startsWith("<chord>", i)) {
				int j = i + 7;
				while (j < textLen) {
					if (s.startsWith("</chord>", j)) {
						int end = j + 8;
						String s1;
						int fieldLen = (s1 = s.substring(i + 7, j)).length();
						Vector fields = new Vector();
						int k = 0;
						while (k < fieldLen) {
							if (s1.startsWith(";", k)) {
								String piece = s1.substring(0, k).trim();
								// A field containing a comma becomes a Vector of Integers parsed
								// from the text before each comma; any other field stays a trimmed
								// String.
								if (piece.indexOf(",") != -1) {
									int pieceLen = piece.length();
									Vector values = new Vector();
									int l = 0;
									while (l < pieceLen) {
										if (piece.startsWith(",", l)) {
											String number = piece.substring(0, l);
											values
													.addElement(new Integer(Integer
															.parseInt(number)));
											piece = piece.substring(l + 1, pieceLen);
											pieceLen = piece.length();
											l = 0;
										}
										l++;
									}
									fields.addElement(values);
								} else
									fields.addElement(piece);
								// After each field the scan resumes at offset 1 of the remainder,
								// so an empty field does not split from the next one.
								fieldLen = (s1 = s1.substring(k + 1, fieldLen))
										.length();
								k = 0;
							}
							k++;
						}
						// Field 1 picks the list; a definition whose type matches none of the
						// seven names is dropped.
						if (((String) fields.elementAt(1)).equals("major"))
							majorChords.addElement(fields);
						else if (((String) fields.elementAt(1)).equals("minor"))
							minorChords.addElement(fields);
						else if (((String) fields.elementAt(1)).equals("7"))
							dominant7Chords.addElement(fields);
						else if (((String) fields.elementAt(1)).equals("maj7"))
							maj7Chords.addElement(fields);
						else if (((String) fields.elementAt(1))
								.equals("minor7"))
							minor7Chords.addElement(fields);
						else if (((String) fields.elementAt(1)).equals("aug"))
							augChords.addElement(fields);
						else if (((String) fields.elementAt(1)).equals("dim"))
							dimChords.addElement(fields);
						nextStart = end;
						break;
					}
					j++;
				}
				// Cuts the consumed block off the text; setting i to -1 makes the loop's increment
				// restart at 0 of the shortened string.
				s = s.substring(nextStart, textLen);
				textLen = s.length();
				i = nextStart > 0 ? -1 : i;
				nextStart = 0;
			}
			i++;
		}
	}

	// Start playback
	public final void startPlayback() {
		// Shows the same footer labels togglePreset sets while playing.
		if (canvas.compactLayout)
			canvas.setFooterLabels(4, 0);
		else
			canvas.setFooterLabelsWithCenter(0, 4, 13);

		// The beat timer starts before the player so beat counting begins with the chord audio.
		if (mode == 2) {
			startBeatTimer();
		}
		try {
			// Read by the renderers, which stop playback 3000 ms after this time.
			startTime = System.currentTimeMillis();
			if (mode == 2) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Play current note via MIDI
	public final void playNote() {
		midiNote = keyIndex + 72;
		// Status 144 is MIDI note-on for channel 0, with velocity 100; keyIndex 0 gives note 72
		// and 11 gives 83.
		midiControl.shortMidiEvent(144, midiNote, 100);
		System.gc();
	}

	// PlayerListener callback
	public final void playerUpdate(Player player, String event, Object obj) {
		// PlayerListener reports "stopped" after Player.stop, so the beat counter resets when
		// chord audio is stopped.
		if (event.equals("stopped")) {
			stopBeatTimer();
		}
	}

	// Load audio file for current chord
	public final void loadAudio() {
		if (player != null) {
			try {
				player.close();
				player = null;
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Field 2 of the selected definition names the MIDI file, loaded from the
		// module_piano/audio/1 folder under canvas.basePath.
		String s = (String) selectChordList().elementAt(2);
		String s1 = canvas.basePath + "module_piano/audio/1/" + s;
		String s2 = "audio/midi";
		FileStore fs = FileStore.getInstance();
		try {
			player = fs.createPlayer(s1, s2);
			player.addPlayerListener(this);
			volumeControl = (VolumeControl) player
					.getControl("VolumeControl");
			// VolumeControl levels run 0..100, so this sets full volume when the control exists.
			if (volumeControl != null)
				volumeControl.setLevel(100);
			player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	// Toggle preset (play/stop)
	public final void togglePreset(int selection) {
		// Reselecting the same preset while playing only restarts the key flash; any other case
		// clears pendingStop, which selects the play branch below.
		if (lastSelection == selection && playing) {
			flashCount = 1;
		} else {
			pendingStop = false;
		}

		if (pendingStop) {
			if (playing && pendingStop) {
				try {
					player.close();
				} catch (Exception exception1) {
					exception1.printStackTrace();
				}
				if (canvas.compactLayout)
					canvas.setFooterLabels(5, 2);
				else
					canvas.setFooterLabelsWithCenter(2, 5, 13);
				playing = false;
				pendingStop = false;
			}
		} else {
			// Sends the note-on through midiControl, then starts chord audio in mode 2 and marks
			// the keyboard as playing.
			playNote();
			startPlayback();
			playing = true;
			if (canvas.compactLayout)
				canvas.setFooterLabels(4, 0);
			else
				canvas.setFooterLabelsWithCenter(0, 4, 13);
		}
		lastSelection = selection;
	}

	// Stop playback
	public final void stopPlayback() {
		if (canvas.compactLayout)
			canvas.setFooterLabels(5, 2);
		else
			canvas.setFooterLabelsWithCenter(2, 5, 13);
		animating = false;
		try {
			if (player != null) {
				// Status 128 is MIDI note-off for channel 0; clearing midiNote keeps a later stop
				// from sending it twice.
				if (midiNote != 0) {
					midiControl.shortMidiEvent(128, midiNote, 0);
					midiNote = 0;
				}
				// Only the chord-mode file player is stopped; the device MIDI player stays
				// prefetched for the next note.
				if (mode == 2) {
					player.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		playing = false;
	}

	// Stop (alias for stopPlayback)
	public final void stop() {
		stopPlayback();
	}

	// Toggle between single note and chord mode
	private void switchMode() {
		if (player != null) {
			// Player state 400 is Player.STARTED; in single-note mode the stop is made
			// unconditionally to silence any held note.
			if (player.getState() == 400 || mode == 1) {
				stopPlayback();
			}
		}
		row = 0;
		if (mode == 1) {
			mode = 2;
			rowCount = 3;
		} else {
			mode = 1;
			rowCount = 2;
		}
		// Runs after the flip, so entering mode 1 creates the device MIDI player.
		initMidi(mode);
	}

	// Set manual mode (no animation)
	public final void setManualMode(boolean manual) {
		manualMode = manual;
	}

	// Get current mode
	public final int getMode() {
		return mode;
	}

	// Navigate chord index forward/backward
	private void moveChordIndex(boolean forward) {
		if (forward) {
			// buttonHeld index is row * 2 plus 0 for left or 1 for right; the renderers draw that
			// arrow pressed for one frame and clear the flag.
			canvas.buttonHeld[3] = true;
			// Wraps through 13 positions: forward from 12 goes to 0, back from 0 goes to 12.
			if (chordIndex < 12)
				chordIndex++;
			else
				chordIndex = 0;
		} else {
			canvas.buttonHeld[2] = true;
			if (chordIndex > 0)
				chordIndex--;
			else
				chordIndex = 12;
		}
		stopPlayback();
	}

	// Move vertical selection row
	public final void moveRow(boolean backward) {
		// Wraps within rowCount rows; the old row is kept so the renderer can slide the marker,
		// and manual mode skips the slide.
		reverse = backward;
		previousRow = row;
		if (!backward) {
			if (row < rowCount - 1)
				row++;
			else
				row = 0;
		} else {
			if (row > 0)
				row--;
			else
				row = rowCount - 1;
		}
		animating = manualMode ? false : true;
	}

	// Navigate left/right
	public final void navigate(boolean forward) {
		// Each branch sets a row's arrow as pressed, then changes the mode, the chord index or
		// note, or the chord type.
		if (mode == 2) {
			switch (row) {
			case 0:
				if (forward) {
					canvas.buttonHeld[1] = true;
				} else {
					canvas.buttonHeld[0] = true;
				}
				switchMode();
				break;
			case 1:
				moveChordIndex(forward);
				break;
			case 2:
				moveChordType(forward);
				break;
			}

			lookupSetting();
		} else {
			switch (row) {
			case 0:
				if (!forward) {
					canvas.buttonHeld[0] = true;
				} else {
					canvas.buttonHeld[1] = true;
				}
				switchMode();
				break;
			case 1:
				moveNote(forward);
				break;
			}

		}
	}

	// Move chord type selection
	private void moveChordType(boolean forward) {
		if (forward) {
			canvas.buttonHeld[5] = true;
			if (chordType < 6)
				chordType++;
			else
				chordType = 0;
		} else {
			canvas.buttonHeld[4] = true;
			if (chordType > 0)
				chordType--;
			else
				chordType = 6;
		}
		stopPlayback();
	}

	// Move note selection
	private void moveNote(boolean forward) {
		if (forward) {
			canvas.buttonHeld[3] = true;
			if (keyIndex < 11)
				keyIndex++;
			else
				keyIndex = 0;
		} else {
			canvas.buttonHeld[2] = true;
			if (keyIndex > 0)
				keyIndex--;
			else
				keyIndex = 11;
		}
		stopPlayback();
	}

	// Start repaint timer
	public final void startRepaintTimer() {
		// Repaints every 15 ms; the null checks keep a second call from starting another timer.
		if (repaintTimer == null && repaintTask == null) {
			repaintTimer = new Timer();
			repaintTask = new TimerTask() {
				public final void run() {
					canvas.repaint();
				}
			};
			repaintTimer.scheduleAtFixedRate(repaintTask, 0L, 15L);
		}
	}

	// Start beat timer
	private void startBeatTimer() {
		// The counter resets on every start, but a new task is created only after stopBeatTimer
		// has cleared the old one.
		beatCount = 0;
		if (beatTimer == null && beatTask == null) {
			beatTimer = new Timer();
			beatTask = new TimerTask() {
				int ticks = 0;

				public final void run() {
					// Per-task tick count: ticks 1..6 give beatCount 1..6, tick 7 resets it to 0
					// and tick 8 sets it to beatLimit, after which it keeps rising.
					ticks++;
					beatCount++;
					if (beatLimit == 3) {
						if (ticks >= 7 && ticks < 8) {
							beatCount = 0;
						}
						if (ticks == 8) {
							beatCount = 3;
						}
					} else if (beatLimit == 4) {
						if (ticks >= 7 && ticks < 8) {
							beatCount = 0;
						}
						if (ticks == 8) {
							beatCount = 4;
						}
					}
				}
			};
			repaintTimer.scheduleAtFixedRate(beatTask, 0L, 280L);
		}
	}

	// Stop repaint timer
	public final void stopRepaintTimer() {
		// Both references are nulled so startRepaintTimer can create a fresh timer later.
		if (repaintTimer != null && repaintTask != null) {
			if (repaintTimer != null) {
				repaintTimer.cancel();
			}
			if (repaintTask != null) {
				repaintTask.cancel();
			}
			repaintTimer = null;
			repaintTask = null;
		}
	}

	// Stop beat timer
	private void stopBeatTimer() {
		// Clearing the timer and task lets startBeatTimer build a new task with its tick count
		// back at zero.
		beatCount = 0;
		if (beatTimer != null && beatTask != null) {
			if (beatTimer != null) {
				beatTimer.cancel();
			}
			if (beatTask != null) {
				beatTask.cancel();
			}
			beatTimer = null;
			beatTask = null;
		}
	}

	// Single note mode rendering
	private void paintCompact(Graphics g) {
		g.setFont(ScreenLayout.fontSmall);
		g.setColor(16777215);
		int panelWidth;
		// Panel width is the larger of 76 and the label width, plus 48; e.g. a 60-pixel label on a
		// 240-pixel screen gives width 124 at x 58.
		if ((panelWidth = 76) < ScreenLayout.fontSmall
				.stringWidth(Strings.modeLabels[canvas.languageIndex]))
			panelWidth = ScreenLayout.fontSmall
					.stringWidth(Strings.modeLabels[canvas.languageIndex]);
		panelWidth += 48;
		int panelX;
		int panelRight = (panelX = (canvas.screenWidth - panelWidth) / 2) + panelWidth;
		canvas.drawPanel(g, panelX, ScreenLayout.gridPositionsB[0][1], panelWidth,
				50, true);
		int markY = 0;
		if (animating) {
			// Moves the marker 2 * stepOffsets[animStep] pixels from the previous row each frame;
			// wrapping from the first row enters from 30 pixels below the last row, and from the
			// last row from 30 pixels above the first.
			if (animStep < ScreenLayout.stepOffsets.length - 1) {
				animStep++;
				if (reverse) {
					if (previousRow != 0)
						markY = ScreenLayout.gridPositionsB[previousRow * 2][1]
								- 2 * ScreenLayout.stepOffsets[animStep];
					else
						markY = ScreenLayout.gridPositionsB[(rowCount - 1) * 2][1]
								+ 30 - 2 * ScreenLayout.stepOffsets[animStep];
				} else if (previousRow != rowCount - 1)
					markY = ScreenLayout.gridPositionsB[previousRow * 2][1]
							+ 2 * ScreenLayout.stepOffsets[animStep];
				else
					markY = ScreenLayout.gridPositionsB[0][1] - 30
							+ 2 * ScreenLayout.stepOffsets[animStep];
			} else if (animating) {
				animating = false;
				animStep = 0;
				markY = ScreenLayout.gridPositionsB[row * 2][1] - 1;
			}
		} else
			markY = ScreenLayout.gridPositionsB[row * 2][1] - 1;
		canvas.drawSideMarks(g, panelX, markY, panelWidth,
				ScreenLayout.gridPositionsB[0][1], 50);
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		int i;
		// Buttons of unselected rows and any arrow flagged in buttonHeld use the pressed image;
		// clearing the flag keeps a press visible for one frame.
		if (canvas.state == 4) {
			for (i = 0; i < 4; i++) {
				if (canvas.buttonHeld[i] || i / 2 != row) {
					if (i % 2 == 0)
						g.drawImage(canvas.pressedButtons[i % 2], panelX + 2,
								ScreenLayout.gridPositionsB[i][1], 20);
					else
						g.drawImage(canvas.pressedButtons[i % 2], panelRight - 20,
								ScreenLayout.gridPositionsB[i][1], 20);
					canvas.buttonHeld[i] = false;
				} else if (i % 2 == 0)
					g.drawImage(canvas.normalButtons[i % 2], panelX + 2,
							ScreenLayout.gridPositionsB[i][1], 20);
				else
					g.drawImage(canvas.normalButtons[i % 2], panelRight - 20,
							ScreenLayout.gridPositionsB[i][1], 20);
			}

		} else {
			for (i = 0; i < 4; i++)
				if (i / 2 == row) {
					if (i % 2 == 0)
						g.drawImage(
								canvas.normalButtons[i % 2],
								panelX + 2,
								ScreenLayout.gridPositionsB[i][1], 20);
					else
						g.drawImage(
								canvas.normalButtons[i % 2],
								panelRight - 20,
								ScreenLayout.gridPositionsB[i][1], 20);
				} else if (i % 2 == 0)
					g.drawImage(canvas.pressedButtons[i % 2],
							panelX + 2, ScreenLayout.gridPositionsB[i][1],
							20);
				else
					g.drawImage(canvas.pressedButtons[i % 2],
							panelRight - 20, ScreenLayout.gridPositionsB[i][1],
							20);

		}
		// mode label
		g.setColor(row != 0 ? 8750469 : 0xffffff);
		g.drawString(Strings.modeLabels[canvas.languageIndex],
				canvas.screenWidth / 2, ScreenLayout.gridPositionsB[0][1], 17);

		// stop after three seconds
		if (playing && System.currentTimeMillis() - startTime > 3000L)
			stopPlayback();

		// note label
		g.setColor(row != 1 ? 8750469 : 0xffffff);
		g.drawString(MainCanvas.labelBuffer[keyIndex],
				canvas.screenWidth / 2, ScreenLayout.gridPositionsB[2][1], 17);

		// Keys are drawn from 11 down to 0; the selected key shows the pressed image for
		// flashCount frames while playing, then the lit image.
		for (int l = 11; l >= 0; l--) {
			if (l == keyIndex)
				if (playing) {
					if (flashCount > 0) {
						g.drawImage(
								canvas.stepImages[0][keyShapes[keyIndex]],
								MainCanvas.tabTable[l][0],
								MainCanvas.tabTable[l][1], 20);
						flashCount--;
					} else {
						g.drawImage(
								canvas.chordImages[0][keyShapes[keyIndex]],
								MainCanvas.tabTable[l][0],
								MainCanvas.tabTable[l][1], 20);
					}
				} else {
					g.drawImage(
							canvas.stepImages[0][keyShapes[keyIndex]],
							MainCanvas.tabTable[l][0], MainCanvas.tabTable[l][1],
							20);
				}
			if (l == keyIndex)
				continue;
			g.drawImage(
					l == 0 ? canvas.tabImages[0]
							: canvas.pianoKeyImages[0][keyShapes[l]],
					MainCanvas.tabTable[l][0], MainCanvas.tabTable[l][1],
					20);
		}

		// Five positions carry a strum image unless their note (2, 4, 7, 9 or 11) is selected;
		// that slot gets a knob image only when not playing.
		if (keyIndex != 2) {
			g.drawImage(canvas.strumImages[0],
					MainCanvas.tuningTable[0][0], MainCanvas.tuningTable[0][1], 20);
		}
		if (keyIndex != 4) {
			g.drawImage(canvas.strumImages[0],
					MainCanvas.tuningTable[1][0], MainCanvas.tuningTable[1][1], 20);
		}
		if (keyIndex != 7) {
			g.drawImage(canvas.strumImages[0],
					MainCanvas.tuningTable[2][0], MainCanvas.tuningTable[2][1], 20);
		}
		if (keyIndex != 9) {
			g.drawImage(canvas.strumImages[0],
					MainCanvas.tuningTable[3][0], MainCanvas.tuningTable[3][1], 20);
		}
		if (keyIndex != 11) {
			g.drawImage(canvas.strumImages[0],
					MainCanvas.tuningTable[4][0], MainCanvas.tuningTable[4][1], 20);
		}

		if (!playing) {
			// highlight the selected key at its position
			switch (keyIndex) {
			case 2:
				g.drawImage(canvas.knobImages[0],
						MainCanvas.tuningTable[0][0], MainCanvas.tuningTable[0][1], 20);
				break;

			case 4:
				g.drawImage(canvas.knobImages[0],
						MainCanvas.tuningTable[1][0], MainCanvas.tuningTable[1][1], 20);
				break;

			case 7:
				g.drawImage(canvas.knobImages[0],
						MainCanvas.tuningTable[2][0], MainCanvas.tuningTable[2][1], 20);
				break;

			case 9:
				g.drawImage(canvas.knobImages[0],
						MainCanvas.tuningTable[3][0], MainCanvas.tuningTable[3][1], 20);
				break;

			case 11:
				g.drawImage(canvas.knobImages[0],
						MainCanvas.tuningTable[4][0], MainCanvas.tuningTable[4][1], 20);
				break;
			}
		}

		// key caps
		for (int i1 = 0; i1 < 12; i1++)
			if (i1 != keyIndex || !playing || flashCount != 0) {
				g.drawImage(canvas.keyCapImages[i1], ScreenLayout.boxCorners[i1][0],
						ScreenLayout.boxCorners[i1][1], 3);
			}

	}

	// Chord mode rendering
	private void paintFull(Graphics g) {
		g.setFont(ScreenLayout.fontSmall);
		g.setColor(16777215);
		int panelWidth;
		if ((panelWidth = 76) < ScreenLayout.fontSmall
				.stringWidth(Strings.modeTitles[canvas.languageIndex]))
			panelWidth = ScreenLayout.fontSmall
					.stringWidth(Strings.modeTitles[canvas.languageIndex]);

		// Same sizing as paintCompact, with an 80-pixel panel for three rows.
		panelWidth += 48;
		int panelX = (canvas.screenWidth - panelWidth) / 2;
		canvas.drawPanel(g, panelX, ScreenLayout.gridPositionsB[0][1], panelWidth,
				80, true);
		int markY = 0;
		if (animating) {
			if (animStep < ScreenLayout.stepOffsets.length - 1) {
				animStep++;
				if (reverse)
					if (previousRow != 0)
						markY = ScreenLayout.gridPositionsB[previousRow * 2][1]
								- 2 * ScreenLayout.stepOffsets[animStep];
					else
						markY = ScreenLayout.gridPositionsB[rowCount * 2][1]
								- 2 * ScreenLayout.stepOffsets[animStep];
				else if (previousRow != rowCount - 1)
					markY = ScreenLayout.gridPositionsB[previousRow * 2][1]
							+ 2 * ScreenLayout.stepOffsets[animStep];
				else
					markY = ScreenLayout.gridPositionsB[9][1]
							+ 2 * ScreenLayout.stepOffsets[animStep];
			} else if (animating) {
				animating = false;
				animStep = 0;
				markY = ScreenLayout.gridPositionsB[row * 2][1] - 1;
			}
		} else
			markY = ScreenLayout.gridPositionsB[row * 2][1] - 1;
		canvas.drawSideMarks(g, panelX, markY, panelWidth,
				ScreenLayout.gridPositionsB[0][1], 80);
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		g.setColor(row == 0 ? 0xffffff : 8750469);
		g.drawString(Strings.modeTitles[canvas.languageIndex],
				canvas.screenWidth / 2, ScreenLayout.gridPositionsB[0][1], 17);

		if (playing && System.currentTimeMillis() - startTime > 3000L)
			stopPlayback();

		g.setColor(3355443);

		int i;
		int j;
		if (canvas.state == 4) {
			for (i = 0; i < 6; i++) {
				if (canvas.buttonHeld[i] || i / 2 != row) {
					if (i % 2 == 0)
						g.drawImage(canvas.pressedButtons[i % 2], panelX + 2,
								ScreenLayout.gridPositionsB[i][1], 20);
					else
						g.drawImage(canvas.pressedButtons[i % 2], panelX + panelWidth
								- 20, ScreenLayout.gridPositionsB[i][1],
								20);
					canvas.buttonHeld[i] = false;
				} else if (i % 2 == 0)
					g.drawImage(canvas.normalButtons[i % 2], panelX + 2,
							ScreenLayout.gridPositionsB[i][1], 20);
				else
					g.drawImage(canvas.normalButtons[i % 2], panelX + panelWidth
							- 20, ScreenLayout.gridPositionsB[i][1],
							20);
			}

		} else {
			for (j = 0; j < 6; j++)
				if (j / 2 == row)
					g.drawImage(canvas.normalButtons[j % 2],
							ScreenLayout.gridPositionsB[j][0], ScreenLayout.gridPositionsB[j][1], 20);
				else
					g.drawImage(canvas.pressedButtons[j % 2],
							ScreenLayout.gridPositionsB[j][0], ScreenLayout.gridPositionsB[j][1], 20);

		}
		// Reloaded every frame so the labels, program and keyHeld follow chordIndex and chordType
		// as soon as they change.
		loadChordData();
		g.setColor(row == 1 ? 0xffffff : 8750469);
		g.drawString(getNameLabel(), canvas.screenWidth >> 1,
				ScreenLayout.gridPositionsB[2][1], 17);
		g.setColor(row == 2 ? 0xffffff : 8750469);
		g.drawString(getSubLabel(), canvas.screenWidth >> 1,
				ScreenLayout.gridPositionsB[4][1], 17);
		// Seventh chords (types 1, 2 and 4) hold four notes, the others three.
		int heldLeft = chordType != 0 && chordType != 3 && chordType != 5 && chordType != 6 ? 4 : 3;
		isBlackKey = false;
		// heldLeft counts down as held keys are met from the top, and a key is lit when heldLeft <
		// beatCount; for a triad beat 1 lights the lowest note, beat 2 the lowest two, and beat 3
		// all three.
		for (j = 23; j >= 0; j--) {
			if (keyHeld[j]) {
				heldLeft--;
				Image[][] images;
				if (playing) {
					if (flashCount > 0) {
						g.drawImage(
								canvas.stepImages[1][keyShapes[j % 12]],
								canvas.fretTable[j][0],
								canvas.fretTable[j][1], 20);
						flashCount--;
					}
					if (heldLeft < beatCount) {
						// The preset image set replaces the normal one whenever the preset store
						// reports the chord's program as pressed.
						images = presets.isPressed(program) ? canvas.presetImages
								: canvas.chordImages;
					} else {
						images = presets.isPressed(program) ? canvas.presetImages
								: canvas.stepImages;
					}
				} else
					images = presets.isPressed(program) ? canvas.presetImages
							: canvas.stepImages;
				g.drawImage(images[1][keyShapes[j % 12]],
						canvas.fretTable[j][0], canvas.fretTable[j][1], 20);
			} else
				g.drawImage(
						j == 0 ? canvas.tabImages[1]
								: canvas.pianoKeyImages[1][keyShapes[j % 12]],
						canvas.fretTable[j][0], canvas.fretTable[j][1], 20);
		}

		int limit;
		// beatLimit is set here for the beat task, which needs this renderer to have run once.
		if (chordType != 0 && chordType != 3 && chordType != 5 && chordType != 6)
			beatLimit = limit = 4;
		else
			beatLimit = limit = 3;
		int blackHeldLeft = limit;
		// Each of the ten listed key indices takes the next sessionTable slot, from 9 for key 23
		// down to 0 for key 2.
		int blackIndex = 10;
		for (j = 23; j >= 0; j--) {
			if (j == 2 || j == 4 || j == 7 || j == 9 || j == 11 || j == 14 || j == 16 || j == 19 || j == 21 || j == 23) {
				blackIndex--;
				isBlackKey = true;
			} else {
				isBlackKey = false;
			}
			if (keyHeld[j]) {
				blackHeldLeft--;
				if (playing) {
					// The knob image stays on a held key until that key's beat arrives, using the
					// same countdown as the first loop.
					if (blackHeldLeft >= beatCount && isBlackKey) {
						g.drawImage(
								canvas.knobImages[presets.isPressed(program) ? 2 : 1],
								MainCanvas.sessionTable[blackIndex][0],
								MainCanvas.sessionTable[blackIndex][1], 20);
					}
				} else if (isBlackKey)
					g.drawImage(
							canvas.knobImages[presets.isPressed(program) ? 2 : 1],
							MainCanvas.sessionTable[blackIndex][0],
							MainCanvas.sessionTable[blackIndex][1], 20);
			} else if (isBlackKey)
				g.drawImage(
						canvas.strumImages[presets.isPressed(program) ? 2 : 1],
						MainCanvas.sessionTable[blackIndex][0],
						MainCanvas.sessionTable[blackIndex][1], 20);
		}

	}

	// Paint method
	public final void paint(Graphics g) {
		// Draws the active mode's screen, then the header text at the top centre.
		if (mode == 1) {
			paintCompact(g);
		} else if (mode == 2) {
			paintFull(g);
		}
		g.setFont(ScreenLayout.fontLarge);
		g.setColor(16777215);
		g.drawString((String) canvas.headerLabels.elementAt(3),
				canvas.screenWidth >> 1, 5, 17);
		frameCounter++;
		// At the 15 ms repaint rate this requests collection about every 1.5 seconds.
		if (frameCounter == 100) {
			System.gc();
			frameCounter = 0;
		}
	}

	// Set settings
	public final void setSettings(PresetStore settings) {
		presets = settings;
		// Opens the keyboard's preset record store under a fixed name, passing this keyboard to
		// the store.
		presets.openStore(this, "MusicMate4_RMS_KeyboardPreset");
	}

	// Send key press/release to settings
	public final void sendKey(boolean pressed, int note) {
		// Press events carry the current chord's program so the store can associate the note with
		// it.
		if (pressed)
			presets.onPress(note, program);
		else
			presets.onRelease(note);
	}

	// Look up the preset for the current chord's program
	private int lookupSetting() {
		Vector chord = selectChordList();
		// Field 4 of the selected definition is the program number used to find its preset.
		byte chordProgram = Byte.parseByte((String) chord.elementAt(4));
		return presets.findPreset(chordProgram);
	}

	// Handle chord selection callback
	public final void onValue(int value) {
		// -1 means no selection.
		if (value == -1)
			return;
		stopPlayback();
		// The beat timer is cleared first so startPlayback can create a fresh task, and the audio
		// is loaded before startPlayback starts it.
		stopBeatTimer();
		canvas.repaint();
		canvas.repaint();
		canvas.repaint();
		setChordFromIndex(value);
		loadAudio();
		startPlayback();
		playing = true;
	}

	// Set chord type and index from settings value
	private void setChordFromIndex(int index) {
		// Values are 1-based, seven per chord index, in the order dominant 7, aug, dim, major,
		// maj7, minor, minor7; e.g. 10 gives index 9, chordIndex 1 and remainder 2, so dim. A
		// value of 0 gives remainder -1, which leaves chordType unchanged.
		index--;
		chordIndex = index / 7;
		index %= 7;
		if (index == 0) {
			chordType = 2;
		}
		if (index == 1) {
			chordType = 5;
		}
		if (index == 2) {
			chordType = 6;
		}
		if (index == 3) {
			chordType = 0;
		}
		if (index == 4) {
			chordType = 1;
		}
		if (index == 5) {
			chordType = 3;
		}
		if (index == 6) {
			chordType = 4;
		}
	}
}
