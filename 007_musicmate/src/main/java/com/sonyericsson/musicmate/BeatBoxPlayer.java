/*
 * Runs a beat-box screen: it parses a beat index text into per-genre row lists, lets the keypad
 * pick genre, beat and tempo, plays the chosen MIDI file through a Media API Player, and paints
 * the panel. parseBeats builds, for each of four genres, a full list and a list of rows flagged
 * selected, and getBeats picks one of the eight from typeIndex and showAll. The navigation,
 * playback and paint methods read rows through it, using displayIndex in the selected view and
 * beatIndex in the show-all view. resetToStart builds the first player; play rebuilds and starts
 * it, then starts a thread on a TimerLoop built with this object, which can read the timing and
 * pulse fields through the static accessors at the end. END_OF_MEDIA calls play again, and
 * deleting a beat's file runs run() on its own thread from startThread.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.VolumeControl;

public final class BeatBoxPlayer implements Runnable, PlayerListener
{
	private MainCanvas canvas;
	private ModeManager host;

	private Player player;
	private VolumeControl volumeControl;
	private TempoControl tempoControl;
	private TimerLoop ticker;
	/**
	 * Set to null by stopPlayback, leave and playerUpdate; play wraps ticker in a new Thread only
	 * when this is null.
	 */
	private Thread thread;

	/**
	 * Static so stopDownload can reach it without an instance; assigned only by downloadBeat.
	 */
	private static Downloader downloader;

	/**
	 * Number of pulse bars paint draws while playing; play resets it to subdivisions and
	 * decrementPulseCount lowers it by one.
	 */
	private int pulseCount = 0;
	private int subdivisions = 32;

	private static int typeCount = 4; // Number of types of Beats of the same mode

	private int menuCount = 3;
	/**
	 * Focused row: 0 genre, 1 beat, 2 tempo, matching the dispatch in moveSelection.
	 */
	int menuIndex = 0;

	/**
	 * moveSelection only steps this by 10 within 80 to 280; it is reset to the row's file tempo
	 * whenever the beat or genre changes.
	 */
	private int bpm;
	private int defaultBpm;

	/**
	 * animating, reverse, previousMenuIndex and animFrame drive the focus-bar slide that paint
	 * draws after changeMenu; locked suppresses the slide.
	 */
	private boolean animating;
	private boolean locked;
	private boolean reverse;

	private int previousMenuIndex;
	private int animFrame;

	/**
	 * Each row is a Vector [name, bpm string, file name, flag string, Integer id]; the Selected
	 * lists below hold the same row objects whose flag was "1" at parse time.
	 */
	private Vector rockBeats;
	private Vector hipHopBeats;
	private Vector popBeats;
	private Vector danceBeats;
	
	private Vector rockSelected;
	private Vector hipHopSelected;
	private Vector popSelected;
	private Vector danceSelected;

	/**
	 * beatIndex is the row in the show-all list, displayIndex the row in the selected list;
	 * scrollOffset is the first visible row of the show-all list.
	 */
	private int beatIndex = 0;
	public int scrollOffset = 0; // Use in beat selector visualization
	private int displayIndex = 0;
	public boolean showAll = false;

	private int typeIndex = 0;

	private Vector currentList;
	private Vector currentRow;

	private String audioPath;

	private int redrawCount = 0;

	private long beatPeriod;
	private long sixteenthPeriod;

	private Timer timer;
	private TimerTask timerTask;

	public BeatBoxPlayer(MainCanvas canvas, ModeManager host)
	{
		this.beatIndex = 0;
		this.scrollOffset = 0;
		this.displayIndex = 0;

		this.host = host;

		this.animating = false;
		this.locked = false;

		// With RMS storage the bundled index is copied to the path loadBeats reads, before
		// loading.
		if (MusicMate.getInstance().storageOnRms)
		{
			LocalStorage.getInstance().copyResource("/musicmate5/module_beatbox/beats/data/beats.txt", canvas.basePath + canvas.beatIndexPath);
		}

		// canvas must be assigned before loadBeats, which builds its path from this.canvas.
		this.canvas = canvas;
		loadBeats();

		//Extract the default tempo of each beat
		Vector myList = getBeats();
		Vector myVector = (Vector) myList.elementAt(this.displayIndex);
		defaultBpm = Integer.parseInt((String) myVector.elementAt(1));
		bpm = defaultBpm;
	}

	/**
	 * Runs on the thread from startThread. File name, id and genre are copied under the lock
	 * first, so the storage work after it acts on one consistent beat even if the selection moves
	 * meanwhile.
	 */
	public final void run() //Delete the beat from resident storage in a separate thread
	{
		String fileName;
		int beatId;
		int type;
		synchronized (this)
		{
			fileName = this.getCurrentFileName();
			beatId = this.getCurrentBeatId();
			type = typeIndex;
			audioPath = canvas.basePath + "module_beatbox/beats/audio/" + type + "/"
			        + fileName;
		}

		LocalStorage storage;
		storage = LocalStorage.getInstance();
		storage.setParams(true, beatId, type, fileName);
		storage.deleteFile(audioPath);
		storage.updateFileIndex(true, 0);
		// The row's flag becomes "0", so isBeatEnabled then reports this beat as not selected.
		markBeat(false, type, fileName);
		canvas.refresh();
		System.gc();
	}

	/**
	 * Row 0 changes genre, row 1 changes beat, row 2 changes tempo; for tempo, backward raises bpm
	 * and lights button 5, the other direction lowers it and lights button 4.
	 */
	public final synchronized void moveSelection(boolean backward) // DPAD Left/Right
	{
		switch (menuIndex)
		{
		case 0:
			changeType(backward);
			break;
		case 1:
			changeBeat(backward);
			break;
		case 2:
			if (backward)
			{
				canvas.buttonPressed[5] = true;
				if (bpm < 280)
					bpm += 10; // Sets how manny BPM increase when pressing the arrow
				// At 120 bpm: beatPeriod = 60000/120 = 500 ms; sixteenthPeriod = 500/32 = 15, then
				// 15/2 = 7 ms, all integer division. The tempo control takes milli-beats per
				// minute, hence bpm * 1000.
				beatPeriod = 60000 / bpm;
				sixteenthPeriod = 60000 / bpm / subdivisions / 2;
				(this).setTempo(bpm * 1000);
			}
			else
			{
				canvas.buttonPressed[4] = true;
				if (bpm > 80)
					bpm -= 10; // Sets how manny BPM decrease when pressing the arrow
				beatPeriod = 60000 / bpm;
				sixteenthPeriod = 60000 / bpm / subdivisions / 2;
				(this).setTempo(bpm * 1000);

			}
		}
	}

	// Utility for parsing XML
	private void parseBeats(String beats)
	{
		String aux = "";
		String aux2 = "";
		Vector beatAux = null;


		int position2 = 0;
		int contents2 = beats.length();
		int typeEnd = 0;
		int beatEnd = 0;
		int typeTag = 6;
		int beatTag = 0;
		int typeCounter = 0;
		int beatCounter = 0;
		String beatName = "";
		String bpm = "";
		String fileName = "";
		String beatSelected = "";
		String type = "";

		rockBeats = new Vector();
		hipHopBeats = new Vector();
		popBeats = new Vector();
		danceBeats = new Vector();
		
		rockSelected = new Vector();
		hipHopSelected = new Vector();
		popSelected = new Vector();
		danceSelected = new Vector();

		Vector beatRc = new Vector();

		int contents4;
		int beatPosition = 0;

		// First pass: each beat's id is the character offset just before the ';' that ends its
		// first field.
		while (beats.indexOf("<beat>", beatPosition) > 0)
		{
			contents4 = beats.indexOf("<beat>", beatPosition);
			contents4 = beats.indexOf(";", contents4);
			Integer valor = new Integer(contents4 - 1);
			beatRc.addElement(valor);
			beatPosition = contents4;
		}
		// Second pass over <type> blocks; after each block the text is cut at its </type> and the
		// scan restarts near the front of what remains.
		for (int i = 0; i < contents2; i++)
		{
			if (beats.startsWith("<type>", i))
			{
				for (int j = i + typeTag; j < contents2; j++)
				{
					boolean firstPass = true;
					if (beats.startsWith("</type>", j))
					{
						beatAux = new Vector();
						typeEnd = j;

						aux = beats.substring(i + typeTag, typeEnd);
						aux2 = aux.trim();
						int typeLength = aux2.length();

						for (int k = 0; k < typeLength; k++)
						{
							if (aux2.startsWith("<beat>", k))
							{
								// On the first <beat> the preceding text becomes the genre name
								// and aux2 is shortened to start at that tag.
								if (firstPass)
								{
									type = aux2.substring(0, k);
									type = type.trim();

									aux2 = aux2.substring(k, typeLength);
									aux2.trim();
									typeLength = aux2.length();
									k = 0;
									firstPass = false;
								}
								beatTag = 6;
							}
							if (aux2.startsWith("</beat>", k))
							{
								beatEnd = k;
								// beatTag is 6, the length of "<beat>", so the substring holds
								// only the fields.
								aux = aux2.substring(beatTag, beatEnd);
								aux = aux.trim();
								int contents3 = aux.length();
								int tagCounter = 0;
								for (int b = 0; b < contents3; b++)
								{
									// Each ';' ends a field: 0 flag, 1 name, 2 bpm, 3 file; the
									// consumed field is cut off and the scan restarts on the rest.
									if (aux.startsWith(";", b))
									{
										if (tagCounter == 0)
										{
											beatSelected = aux.substring(0, b);
											beatSelected = beatSelected.trim();
										}
										else if (tagCounter == 1)
										{
											beatName = aux.substring(0, b);
											beatName = beatName.trim();
										}
										else if (tagCounter == 2)
										{
											bpm = aux.substring(0, b);
											bpm = bpm.trim();
										}
										else if (tagCounter == 3)
										{
											fileName = aux.substring(0, b);
											fileName = fileName.trim();
										}
										aux = aux.substring(b + 1, contents3);
										aux = aux.trim();
										contents3 = aux.length();
										b = 0;
										tagCounter++;
									}
								}

								// Row order differs from field order: name, bpm, file, flag, then
								// the id.
								beatAux.addElement(beatName);
								beatAux.addElement(bpm);
								beatAux.addElement(fileName);
								beatAux.addElement(beatSelected);

								// beatCounter runs across all genres in file order, as the first
								// pass did, so the nth beat gets the nth offset.
								beatAux.addElement(beatRc.elementAt(beatCounter)); //Add the id to the row.

								// Genre is matched by prefix; a selected row is the same Vector in
								// both lists, so a later change to its flag shows through either.
								if (type.startsWith("rock"))
								{
									rockBeats.addElement(beatAux);
									if (beatSelected.equals("1"))
										rockSelected.addElement(beatAux);
								}
								else if (type.startsWith("hiphop"))
								{
									hipHopBeats.addElement(beatAux);
									if (beatSelected.equals("1"))
										hipHopSelected.addElement(beatAux);
								}
								else if (type.startsWith("pop"))
								{
									popBeats.addElement(beatAux);
									if (beatSelected.equals("1"))
										popSelected.addElement(beatAux);
								}
								else if (type.startsWith("dance"))
								{
									danceBeats.addElement(beatAux);
									if (beatSelected.equals("1"))
										danceSelected.addElement(beatAux);
								}
								else
									Log.print("Type " + type + " cant be used!!");

								beatAux = new Vector();

								// Skips past "</beat>" (7 characters) and rescans the shortened
								// text for the next beat.
								aux2 = aux2.substring(beatEnd + 7, typeLength);
								aux2 = aux2.trim();
								typeLength = aux2.length();
								k = 0;
								beatCounter++;
							}
						}
						break;
					}
				}
				beats = beats.substring(typeEnd, contents2);
				beats = beats.trim();
				contents2 = beats.length();
				i = 0;
			}
		}
	}

	/**
	 * showAll false gives the genre's selected list, true its full list; an out-of-range typeIndex
	 * gives a new empty Vector.
	 */
	public final synchronized Vector getBeats()
	{
		if (!this.showAll)
		{
			switch (typeIndex)
			{
			case 0:
				return rockSelected;
			case 1:
				return hipHopSelected;
			case 2:
				return popSelected;
			case 3:
				return danceSelected;
			default:
				break;
			}
		}
		else
		{
			switch (typeIndex)
			{
			case 0:
				return rockBeats;
			case 1:
				return hipHopBeats;
			case 2:
				return popBeats;
			case 3:
				return danceBeats;
			default:
				break;
			}
			
		}
		return new Vector(); //Avoid a NullPointer.
	}

	/**
	 * Reads basePath + beatIndexPath and decodes it with the platform default charset. A read
	 * error is printed and leaves bytes null; the lists are rebuilt only from non-empty bytes,
	 * otherwise the previous ones stay.
	 */
	public final void loadBeats()
	{

		byte[] bytes = null;

		String rmsName = this.canvas.basePath + this.canvas.beatIndexPath;
		LocalStorage storage = LocalStorage.getInstance();
		try
		{
			bytes = storage.readFile(rmsName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		Log.print("LOAD BEATS");
		String aux = "";

		if (bytes != null && bytes.length > 0)
		{
			try
			{
				aux = new String(bytes);
			}
			catch (Exception ex)
			{

			}
			this.parseBeats(aux);
		}
		System.gc();
	}

	/**
	 * Finds the row by file name in the given genre's full list, borrowing typeIndex and showAll
	 * for getBeats and restoring them and both indices before returning. Only the flag element
	 * changes; which rows the selected lists hold stays as parsed.
	 */
	public final synchronized void markBeat(boolean enabled, int type, String name)
	{
		int originalType = typeIndex;
		int originalIndex = beatIndex;
		int originalDisplay = displayIndex;

		typeIndex = type;

		boolean aux = this.showAll;
		this.showAll = true;

		Vector bl = getBeats();
		Vector bva = null;
		String bname = "";
		int blLength = bl.size();
		boolean found = false;
		int j = 0;

		for (j = 0; j < blLength; j++)
		{
			bva = (Vector) bl.elementAt(j);
			bname = (String) bva.elementAt(2);
			if (bname.equals(name))
			{
				found = true;
				break;
			}
		}

		if (found)
		{
			beatIndex = j;
			displayIndex = j;

			// enabled false writes "0" and enabled true writes "1". Only the first row whose file
			// name matches changes; with no match nothing changes.
			if (!enabled)
			{
				bva.setElementAt("0", 3);
				bl.setElementAt(bva, beatIndex);
			}
			else
			{
				bva.setElementAt("1", 3);
				bl.setElementAt(bva, beatIndex);
			}
		}
		typeIndex = originalType;
		beatIndex = originalIndex;
		displayIndex = originalDisplay;
		this.showAll = aux;
	}

	/**
	 * The id comes from the row at beatIndex, while the file name follows displayIndex or
	 * beatIndex depending on showAll.
	 */
	public final void downloadBeat()
	{
		Log.print("DOWNLOADING BEAT");

		int entryId = this.getCurrentBeatId();
		String url = this.canvas.serverPath + "module_beatbox/beats/audio/" + typeIndex + "/"
		        + this.getCurrentFileName();
		String rmsName = canvas.basePath + "module_beatbox/beats/audio/" + typeIndex + "/"
		        + this.getCurrentFileName();
		LocalStorage storage = LocalStorage.getInstance();
		// Storage params are set before the download starts. The URL and the local path share one
		// relative path under serverPath and basePath.
		storage.setParams(true, entryId, typeIndex, this.getCurrentFileName());
		downloader = Downloader.start(url, rmsName, storage);
	}

	public final void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	/**
	 * Only valid after downloadBeat has assigned the static downloader.
	 */
	public static void stopDownload()
	{
		Log.print("STOPPING BEAT DOWNLOAD");
		downloader.cancel();
	}

	/**
	 * Starts run() on a new thread to delete the current beat's file.
	 */
	public final void startThread()
	{
		Log.print("UNINSTALLING");
        Thread deleter = new Thread(this);
        deleter.start();
	}

	/**
	 * Reads the row at beatIndex in the list getBeats chooses and parses its flag; only 1 counts
	 * as selected, and a non-numeric flag makes parseInt throw.
	 */
	public final synchronized boolean isBeatEnabled() // Checks whether the current beat is marked as selected
	{
		Vector allBeats = this.getBeats();
		int beatCount = allBeats.size();
		Vector beat;
		if (beatCount > 0)
		{
			beat = (Vector) allBeats.elementAt(this.beatIndex);
			String selected = (String) beat.elementAt(3);
			
			int selValue = Integer.parseInt(selected);
	
			if (selValue == 1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else //In case there are/is no beat of the selected type
		{
			Log.print("There are no available beats for this type");
			return false;
		}
	}

	public final synchronized int getBeatCount()
	{
		return getBeats().size();
	}

	public final void leave()
	{
		if (canvas.twoSoftkeyLayout)
		{
			canvas.setLabels(3, 2);
		}
		else
		{
			canvas.setLabels3(2, 3, 13);
		}
		// A Thread can only be started once: dropping the reference ends the ticker and lets
		// play() build a new one.
		thread = null;
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	/**
	 * Returns to the selected view and builds the player for the row at displayIndex, which play
	 * requires.
	 */
	public final void resetToStart()
	{
		showAll = false;
		createPlayer();
	}

	private void createPlayer()
	{
		String midiContentType = "audio/midi";

		Vector allBeats = this.getBeats();
		LocalStorage storage = LocalStorage.getInstance();
		
		if (allBeats.size() == 0)
		{
			Log.print("There are no available beats for this type!");
		}
		else
		{
			try
			{
				// Extract the full filename to use on the URI
				Vector currentBeat = (Vector) allBeats.elementAt(this.displayIndex);
				String beatPath = canvas.basePath + "module_beatbox/beats/audio/" + typeIndex + "/"
				        + currentBeat.elementAt(2);

				System.out.println(beatPath);

				// Release any existing player before loading another one
				if (player != null)
				{
					if(player.getState() != Player.CLOSED) 
					{
						player.deallocate();
						player.close();
					}
					player = null;
				}
				player = storage.createPlayer(beatPath, midiContentType);

				// Reset the control before fetching it again
				volumeControl = null;

				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if (volumeControl != null)
				{
					volumeControl.setLevel(100);
				}
				else
				{
					Log.print("BeatBox.createBeatBoxPlayers() _ NULL VOLUME RC");
				}

				player.prefetch();

				player.addPlayerListener(this);
			}
	
			catch (Exception e)
			{
				Log.print("createBeatBoxPlayers error");
				e.printStackTrace();
			}
		}
		System.gc();
	}

	public final void closePlayer()
	{
		try
		{
			if (player != null)
			{
				player.close();
				player = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * In the selected view this stops playback and asks host to switch mode instead of changing
	 * genre. In the show-all view backward goes to the next genre (3 wraps to 0) and the other
	 * direction to the previous (0 wraps to 3), resetting indices and scroll and loading the first
	 * row's tempo.
	 */
	public final void changeType(boolean backward) // From HOME
	{
		if (!showAll)
		{
			stopPlayback();
			if (backward)
			{
				canvas.buttonPressed[1] = true;
				canvas.buttonPressed[0] = false;
			}
			else
			{
				canvas.buttonPressed[0] = true;
				canvas.buttonPressed[1] = false;
			}

			host.toggleMode();
		}
		// Otherwise change beat type
		else
		{
			this.scrollOffset = 0;
			if (backward)
			{
				canvas.buttonPressed[1] = true;
				if (typeIndex < typeCount - 1)
					typeIndex++;
				else
					typeIndex = 0;
			}
			else
			{
				canvas.buttonPressed[0] = true;
				if (typeIndex > 0)
					typeIndex--;
				else
					typeIndex = typeCount - 1;
			}
			displayIndex = 0;
			beatIndex = 0;
			if (!showAll)
			{
				if (canvas.twoSoftkeyLayout)
				{
					canvas.setLabels(3, 2);
				}
				else
				{
					canvas.setLabels3(2, 3, 13);
				}
			}
			else
			{
				if (canvas.twoSoftkeyLayout)
				{
					canvas.setLabels(0, 2);
				}
				else
				{
					canvas.setLabels3(2, 0, 13);
				}
			}
			
			//Extract the default tempo of each beat
			Vector myList = getBeats();
			Vector selectedRow = (Vector) myList.elementAt(this.displayIndex);
			defaultBpm = Integer.parseInt((String) selectedRow.elementAt(1));
			bpm = defaultBpm;
		}
	}

	/**
	 * Steps through selected rows, crossing genres at the ends: backward past the last row goes to
	 * row 0 of the next genre, forward from row 0 to the last row of the previous one, e.g. from
	 * rock row 0 to the last dance row. Playback stops first and bpm takes the new row's tempo.
	 */
	private void changeBeat(boolean backward) // From HOME using the locker and LR key
	{
		Vector myList = getBeats();
		stopPlayback();

		if (backward)
		{
			canvas.buttonPressed[3] = true;
			if (displayIndex < myList.size() - 1)
			{
				displayIndex++;
			}
			else
			{
				if (typeIndex < typeCount - 1)
					typeIndex++;
				else
					typeIndex = 0;
				displayIndex = 0;
			}
		}
		else
		{
			canvas.buttonPressed[2] = true;
			if (displayIndex > 0)
			{
				displayIndex--;
			}
			else
			{
				if (typeIndex > 0)
					typeIndex--;
				else
					typeIndex = typeCount - 1;
				// getBeats already reads the new genre's list here because typeIndex changed
				// above.
				displayIndex = this.getBeats().size() - 1;
			}
		}
		if (canvas.twoSoftkeyLayout)
		{
			canvas.setLabels(3, 2);
		}
		else
		{
			canvas.setLabels3(2, 3, 13);
		}
		
		//Extract the default tempo of each beat
		Vector myList2 = getBeats();
		Vector myVector = (Vector) myList2.elementAt(this.displayIndex);
		defaultBpm = Integer.parseInt((String) myVector.elementAt(1));
		bpm = defaultBpm;
	}

	public final void resetBeatIndex()
	{
		displayIndex = 0;
		if (canvas.twoSoftkeyLayout)
		{
			canvas.setLabels(3, 2);
		}
		else
		{
			canvas.setLabels3(2, 3, 13);
		}

		//Extract the default tempo of each beat
		Vector myList2 = getBeats();
		Vector myVector = (Vector) myList2.elementAt(this.displayIndex);
		defaultBpm = Integer.parseInt((String) myVector.elementAt(1));
		bpm = defaultBpm;
	}

	/**
	 * Moves beatIndex in the show-all list, both directions wrapping; downPressed false goes to
	 * the next row, true to the previous. scrollOffset keeps the cursor inside a window of
	 * MainCanvas.rowHeight rows, and the soft-key labels then follow the new row.
	 */
	public final synchronized void moveCursor(boolean downPressed)
	{
		Vector myList = getBeats();
		if (!downPressed)
		{
			// The window scrolls once the cursor is more than rowHeight - 3 rows below its top,
			// but not for the last two rows. Wrapping to the top resets the window.
			if (beatIndex < (myList.size() - 1))
			{
				if (beatIndex < myList.size() - 2)
				{
					// E.g. rowHeight 5, ten rows, offset 0: leaving row 3 gives 3 - 0 > 2, so the
					// offset becomes 1 as beatIndex becomes 4.
					if (beatIndex - scrollOffset > MainCanvas.rowHeight - 3)
						scrollOffset++;
				}
				beatIndex++;
			}
			else
			{
				beatIndex = 0;
				scrollOffset = 0;
			}
		}
		else
		{
			if (beatIndex > 0)
			{
				if (scrollOffset > 0)
				{
					if (beatIndex == scrollOffset + 1)
						scrollOffset--;
				}
				beatIndex--;
				if (beatIndex == 0)
					scrollOffset = 0;
			}
			else
			{
				// E.g. ten rows with rowHeight 5 give scrollOffset 5, showing rows 5 to 9.
				beatIndex = myList.size() - 1;
				if (myList.size() > MainCanvas.rowHeight)
				{
					scrollOffset = (myList.size() - 1) - (MainCanvas.rowHeight - 1);
				}
			}
		}

		String beat = getCurrentFileName();

		// Files 1.mid and 2.mid get their own label; other beats get one label when selected and
		// another when not.
		if (beat.equals("1.mid") || beat.equals("2.mid"))
		{
			if (canvas.twoSoftkeyLayout)
			{
				canvas.setLabels(0, 2);
			}
			else
			{
				canvas.setLabels3(2, 0, 13);
			}
		}
		else
		{
			if (this.isBeatEnabled())
			{
				if (canvas.twoSoftkeyLayout)
				{
					canvas.setLabels(9, 2);
				}
				else
				{
					canvas.setLabels3(2, 9, 13);
				}
			}
			else
			{
				if (canvas.twoSoftkeyLayout)
				{
					canvas.setLabels(8, 2);
				}
				else
				{
					canvas.setLabels3(2, 8, 13);
				}
			}
		}
	}

	/**
	 * The row follows displayIndex in the selected view and beatIndex in the show-all view; an
	 * empty list makes elementAt throw.
	 */
	public final synchronized String getCurrentFileName()
	{
		currentList = getBeats();
		currentRow = null;
		if (!showAll)
		{
			currentRow = (Vector) currentList.elementAt(displayIndex);
		}
		else
		{
			currentRow = (Vector) currentList.elementAt(beatIndex);
		}
		return (String) currentRow.elementAt(2);
	}

	/**
	 * Same row choice as getCurrentFileName, but an empty list yields "-". In the selected view a
	 * displayIndex past the end is first stepped back one through changeBeat(false), which also
	 * stops playback and resets bpm.
	 */
	private String getCurrentBeatName()
	{
		currentList = getBeats();

		if (currentList.size() > 0)
		{
			currentRow = null;
			if (!showAll)
			{
				if (displayIndex >= currentList.size())
					changeBeat(false);
				
				currentRow = (Vector) currentList.elementAt(displayIndex);
			}
			else
			{
				currentRow = (Vector) currentList.elementAt(beatIndex);
			}
			return (String) currentRow.elementAt(0);
		}
		else
		{	
			return "-";
		}
	}

	/**
	 * E.g. a four-character name becomes empty.
	 */
	private String getShortBeatName()
	{
		String name = getCurrentBeatName();
		return name.length() >= 4 ? name.substring(4) : name;
	}

	/**
	 * Reads the row at beatIndex whatever showAll is, and returns the Integer offset parseBeats
	 * stored.
	 */
	private int getCurrentBeatId()
	{
		currentList = getBeats();
		currentRow = (Vector) currentList.elementAt(beatIndex);

		//Bring the ID of the current beat. It should be on beats.txt
		if (currentRow != null)
		{
			return ((Integer) currentRow.elementAt(4)).intValue();
		}
		else
		{
			return new Integer(-1).intValue();
		}
	}

	public final int getScrollOffset()
	{
		return scrollOffset;
	}

	public final String getTypeName()
	{
		switch (typeIndex)
		{
		case 0:
			return LocalizedStrings.rockLabels[this.canvas.languageIndex];
		case 1:
			return LocalizedStrings.hipHopLabels[this.canvas.languageIndex];
		case 2:
			return LocalizedStrings.popLabels[this.canvas.languageIndex];
		case 3:
			return LocalizedStrings.danceLabels[this.canvas.languageIndex];
		default:
			return "Error when getting type name";
		}
	}

	public final int getBeatIndex()
	{
		return beatIndex;
	}

	/**
	 * Resets labels and drops thread, then stops the player, stops it again if it still reports
	 * STARTED, and rewinds it to 0; each call has its own try so one failure does not skip the
	 * rest. The player stays open.
	 */
	public final void stopPlayback()
	{
		if (canvas.twoSoftkeyLayout)
		{
			canvas.setLabels(3, 2);
		}
		else
		{
			canvas.setLabels3(2, 3, 13);
		}

		thread = null;
		if (player != null)
		{
			MusicMate.releaseBacklight();
			try
			{
				player.stop();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			if (player.getState() == Player.STARTED)
			{
				try
				{
					player.stop();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			try
			{
				player.setMediaTime(0L);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Does nothing without a player from resetToStart or an earlier play. The player is rebuilt so
	 * the beat starts from the beginning, tempo is applied around start, and pulseCount is reset
	 * before the thread starts; thread must be null or unstarted here.
	 */
	public final void play()
	{
		if (player != null) //No beat to play
		{
			MusicMate.keepBacklightOn();
			createPlayer(); //Reset to the beggining
			
			if (player != null)
			{
				try
				{
					this.setTempo(bpm * 1000);
					player.start();
					this.setTempo(bpm * 1000);
				}

				catch (MediaException e)
				{
					e.printStackTrace();
				}
			}

			if (canvas.twoSoftkeyLayout)
			{
				canvas.setLabels(4, 0);
			}
			else
			{
				canvas.setLabels3(0, 4, 13);
			}
			beatPeriod = 60000 / bpm;
			sixteenthPeriod = 60000 / bpm / subdivisions / 2; // Every beat is divided in 32 Notes but we need to
			// beat on each 16 so we divide by 2
			pulseCount = subdivisions;
			if (ticker == null)
				ticker = new TimerLoop(this);
			if (thread == null)
				thread = new Thread(ticker);
			thread.start();
		}
	}

	/**
	 * Fetches the TempoControl afresh from the current player each call and does nothing when the
	 * player or control is missing.
	 */
	private void setTempo(int tempo)
	{
		if (this.player != null)
		{
			// Reset the tempo control before fetching it again
			tempoControl = null;

			tempoControl = (TempoControl) player.getControl("TempoControl");
			if (tempoControl != null)
			{
				tempoControl.setTempo(tempo);
			}
		}
	}

	/**
	 * Not backwards moves focus to the next row (2 wraps to 0), backwards to the previous (0 wraps
	 * to 2). The old row and direction are kept for the slide in paint, which runs only when not
	 * locked.
	 */
	public final void changeMenu(boolean backwards) // Use UD to move
	{
		previousMenuIndex = menuIndex;
		this.reverse = backwards;
		if (!backwards)
		{
			canvas.buttonPressed[1] = true;
			if (menuIndex < menuCount - 1)
			{
				menuIndex++;
			}
			else
			{
				menuIndex = 0;
			}
		}
		else
		{
			canvas.buttonPressed[0] = true;
			if (menuIndex > 0)
			{
				menuIndex--;
			}
			else
			{
				menuIndex = menuCount - 1;
			}
		}
		if (locked)
			animating = false;
		else
			animating = true;
	}

	public final boolean isPlaying()
	{
		if (this.player != null)
		{
			if (this.player.getState() == Player.STARTED)
			{
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * At end of media the thread reference is cleared and play rebuilds and restarts the player,
	 * so the beat loops until stopped.
	 */
	public final void playerUpdate(Player p, String property, Object value)
	{
		if (property.equals(PlayerListener.END_OF_MEDIA))
		{
			thread = null;
			this.play();
		}
	}


	/**
	 * Runs RepaintTask every 15 ms at a fixed rate, starting at once. The fields hold one timer at
	 * a time, so stopTimer cancels only the most recent.
	 */
	public final void startTimer()
	{
		this.timer = new Timer();
		this.timerTask = new RepaintTask(this);

		this.timer.scheduleAtFixedRate(this.timerTask, 0, 15);
	}

	public final void stopTimer()
	{
		if (this.timer != null && this.timerTask != null)
		{
			if (this.timer != null)
			{
				this.timer.cancel();
			}
			if (this.timerTask != null)
			{
				this.timerTask.cancel();
			}

			this.timer = null;
			this.timerTask = null;
		}
	}
	
	public final synchronized void paint(Graphics g) // Repaint method
	{
		g.setFont(Layout.smallFont);
		int startWidth = Layout.smallFont.stringWidth(getTypeName() + " " + getShortBeatName());
		int defaultWidth = 76;
		if (startWidth > defaultWidth)
    	{
    		defaultWidth = startWidth;
    	}
		int currentWidth = Layout.smallFont.stringWidth(LocalizedStrings.beatboxLabels[this.canvas.languageIndex]);
		if (currentWidth > defaultWidth)
    	{
    		defaultWidth = currentWidth;
    	}
		
		// Width is the largest of 76 and both label widths, plus 48; e.g. a 100 px label on a 240
		// px screen gives width 148 at x 46.
		int rectWidth = defaultWidth + 48; //From each side is half padding
		int rectX = (this.canvas.screenWidth - rectWidth) / 2;
		
		this.canvas.drawPanel(g, rectX, Layout.bodyPositions[0][1], rectWidth, 80, true);

		int yPos = 0;
		// Each animated paint advances one entry of Layout.steps and offsets the bar from the
		// previous row by twice that step; wrapping slides start 30 px beyond the last or first
		// row. At the last step the bar snaps to the focused row and the slide ends.
		if (animating)
		{
			if (animFrame < Layout.steps.length - 1)
			{
				animFrame++;
				if (reverse)
					if (previousMenuIndex != 0)
						yPos = Layout.bodyPositions[previousMenuIndex << 1][1] - (2 * Layout.steps[animFrame]);
					else
						yPos = (Layout.bodyPositions[(menuCount - 1) << 1][1] + 30) - (2 * Layout.steps[animFrame]);
				else
					if (previousMenuIndex != menuCount - 1)
						yPos = Layout.bodyPositions[previousMenuIndex << 1][1] + (2 * Layout.steps[animFrame]);
					else
						yPos = (Layout.bodyPositions[0][1] - 30) + (2 * Layout.steps[animFrame]);
			}
			else
			{
				if (animating)
				{
					animating = false;
					animFrame = 0;
					// menuIndex << 1 maps menu rows 0, 1, 2 to body positions 0, 2, 4.
					yPos = Layout.bodyPositions[menuIndex << 1][1] - 1;
				}
			}
		}
		else
		{
			yPos = Layout.bodyPositions[menuIndex << 1][1] - 1;
		}

		this.canvas.drawBorder(g, rectX, yPos, rectWidth, Layout.bodyPositions[0][1], 80);
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);

		g.setColor(0x222222);
		g.drawImage(this.canvas.beatboxBackground, Layout.hitX[0], Layout.hitX[1], 20);
		if (this.isPlaying())
		{
			g.drawImage(this.canvas.beatboxLit, Layout.yRange[0], Layout.yRange[1], 20);
		}

		g.setColor(0x888888);

		// Arrows come in pairs: even i is the left arrow, odd the right, and i / 2 is the row.
		// Arrows 4 and 5 are hidden at the 80 and 280 tempo limits.
		if (this.canvas.currentScreen == 2)
		{
			for (int i = 0; i < 6; i++)
			{
				if ((i != 4 || bpm != 80) && (i != 5 || bpm != 280))
				{
					if (!this.canvas.buttonPressed[i] && i / 2 == menuIndex)
					{
						if (i % 2 == 0)
							g.drawImage(this.canvas.arrowImages[i % 2], rectX + 2, Layout.bodyPositions[i][1], 20);
						else
							g.drawImage(this.canvas.arrowImages[i % 2], rectX + rectWidth - 20, Layout.bodyPositions[i][1], 20);
					}
					else
					{
						if (i % 2 == 0)
							g.drawImage(this.canvas.arrowPressedImages[i % 2], rectX + 2, Layout.bodyPositions[i][1], 20);
						else
							g.drawImage(this.canvas.arrowPressedImages[i % 2], rectX + rectWidth - 20, Layout.bodyPositions[i][1], 20);
	
						// The flag is cleared once drawn, so a key press shows the pressed arrow
						// for one frame.
						this.canvas.buttonPressed[i] = false;
					}
				}
			}
		}
		else
		{
			// On other screens the focused row gets the normal arrows and the rest the pressed
			// images, regardless of buttonPressed.
			for (int i = 0; i < 6; i++)
			{
				if ((i != 4 || bpm != 80) && (i != 5 || bpm != 280))
				{
					if (i / 2 == menuIndex)
					{
						if (i % 2 == 0)
							g.drawImage(this.canvas.arrowImages[i % 2], rectX + 2, Layout.bodyPositions[i][1], 20);
						else
							g.drawImage(this.canvas.arrowImages[i % 2], rectX + rectWidth - 20, Layout.bodyPositions[i][1], 20);
					}
					else
					{
						if (i % 2 == 0)
							g.drawImage(this.canvas.arrowPressedImages[i % 2], rectX + 2, Layout.bodyPositions[i][1], 20);
						else
							g.drawImage(this.canvas.arrowPressedImages[i % 2], rectX + rectWidth - 20, Layout.bodyPositions[i][1], 20);
					}
				}
			}
		}

		g.setColor(0xFFFFFF);

		// The focused row's text is white, the others grey.
		if (menuIndex == 1 || menuIndex == 2)
			g.setColor(0x858585);
		else
			g.setColor(0xFFFFFF);
		g.drawString(LocalizedStrings.beatboxLabels[this.canvas.languageIndex], canvas.screenWidth / 2, Layout.bodyPositions[0][1],17);

		if (menuIndex == 0 || menuIndex == 2)
			g.setColor(0x858585);
		else
			g.setColor(0xFFFFFF);

		// substring(4) drops the first four characters of the name; shorter names are shown
		// whole.
		g.drawString(getTypeName() + " " + getShortBeatName(), canvas.screenWidth / 2, Layout.bodyPositions[2][1],
				17);

		if (menuIndex == 0 || menuIndex == 1)
			g.setColor(0x858585);
		else
			g.setColor(0xFFFFFF);

		g.drawString("" + bpm, canvas.screenWidth / 2, Layout.bodyPositions[4][1],17);

		// Knob x is linear in tempo over 80 to 280, e.g. 180 bpm puts it halfway between xRange[0]
		// and xRange[1].
		g.drawImage(this.canvas.sliderKnob, Layout.xRange[0]
				+ (int) ((Layout.xRange[1] - Layout.xRange[0]) * ((bpm - 80) / 200d)), 242, 20);

		g.setFont(Layout.titleFont);
		g.setColor(0x006B6B);
		g.drawString("" + bpm, Layout.zRange[0], Layout.zRange[1],24);

		if (this.isPlaying())
		{
			// While playing, pulseCount bars are drawn 4 px apart from x 98; otherwise a single
			// bar.
			for (int i = 0; i < this.pulseCount; i++)
			{
				g.fillRect(98 + (i << 2), Layout.aRange[0], 2, 8);
				g.fillRect(98 + (i << 2), Layout.aRange[1], 2, 8);
			}
		}
		else
		{
			g.fillRect(98, Layout.aRange[0], 2, 8);
			g.fillRect(98, Layout.aRange[1], 2, 8);
		}

		g.setFont(Layout.largeFont);
		g.setColor(0xFFFFFF);
		g.drawString((String) this.canvas.labelStrings.elementAt(1), canvas.screenWidth >> 1, 5, 17);

		// Every 100 paints a garbage collection is requested.
		this.redrawCount++;
		if (this.redrawCount == 100)
		{
			System.gc();
			this.redrawCount = 0;
		}
	}

	/**
	 * Static accessors that take the instance explicitly give classes in this package access to
	 * the private thread, timing and pulse fields.
	 */
	static Thread getThread(BeatBoxPlayer player)
	{
		return player.thread;
	}

	static long getSixteenthPeriod(BeatBoxPlayer player)
	{
		return player.sixteenthPeriod;
	}

	static int getPulseCount(BeatBoxPlayer player)
	{
		return player.pulseCount;
	}

	static void decrementPulseCount(BeatBoxPlayer player)
	{
		player.pulseCount--;
	}

	static void setPulseCount(BeatBoxPlayer player, int pulseCount)
	{
		player.pulseCount = pulseCount;
	}

	static long getBeatPeriod(BeatBoxPlayer player)
	{
		return player.beatPeriod;
	}

	static int getSubdivisions(BeatBoxPlayer player)
	{
		return player.subdivisions;
	}

	static MainCanvas getCanvas(BeatBoxPlayer player)
	{
		return player.canvas;
	}
}
