/*
 * Drives a guitar chord trainer screen. Guitar types come from a guitars.txt catalogue, and each
 * type's chords come from a chords.txt file that is parsed into five chord-quality lists. A root
 * note (0–11) and a quality (0–4) select one chord record, which supplies a display name, an MPEG
 * clip, fret markers, fingered strings and a preset slot. startPlayback starts the clip and marks
 * the first fingered string as plucked; each paintScreen call then advances the pluck frames so
 * the following strings are plucked one after another. loadChordFile must run before
 * loadChordData, and setStore must run before adjustSetting or paintScreen, because both use the
 * PresetSaver.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Serves as a ValueListener (onValue plays a stored chord), as a Runnable (run removes the
 * selected guitar's downloaded audio) and as a PlayerListener (playerUpdate restores the softkeys
 * when a clip stops).
 */
public final class GuitarTrainer implements ValueListener, Runnable, PlayerListener
{
	private MainCanvas display;
	private LocalizedStrings strings;
	
	//music
	public Player player;
	/**
	 * Taken from each new player; stays null when the player offers no VolumeControl.
	 */
	private VolumeControl volumeControl;
	
	//animation 
	private int typeCount = 3;
	/**
	 * Focused row: 0 is guitar, 1 is root note, 2 is chord quality. moveFocus wraps it within
	 * 0..typeCount-1.
	 */
	private int focusIndex = 0;
	private boolean animating;
	private boolean animationSuspended;
	/**
	 * Direction and starting row of the last focus move; paintScreen uses them to slide the
	 * border.
	 */
	private boolean movingBackward;
	private int previousIndex;
	/**
	 * Index into Layout.steps for the current border animation frame; it goes back to 0 when the
	 * slide ends.
	 */
	private int animStep;
	
	//state
	private boolean playing;
	/**
	 * Index into activeGuitars() used by detectType when filterEnabled is false; adjustSetting
	 * cycles it.
	 */
	public int presetIndex;
	/**
	 * Root note from 0 to 11; indexes the chosen quality list, so each list needs an entry per
	 * root in use.
	 */
	private int rootNote;
	/**
	 * Quality used by loadChordData: 0 major, 1 maj7, 2 dominant 7, 3 minor, 4 minor7.
	 */
	private int chordQuality;
	
	/**
	 * A parsed chord record with fields 0 name key, 1 quality word, 2 audio file, 3 note events, 4
	 * fingerings, 5 row offset, 6 preset slot.
	 */
	private Vector currentChord;
	private Vector majorChords;
	private Vector minorChords;
	private Vector dominant7Chords;
	private Vector major7Chords;
	private Vector minor7Chords;
	
	private String chordName;
	private String chordFamily;
	private String audioFile;
	
	/**
	 * Slot from field 6 of the chord; passed to the PresetSaver for lookup, press and cooling
	 * checks.
	 */
	private byte storageSlot;
	/**
	 * Each element is an int[3] of {command, row, 1-based string}; command 1 marks a span across
	 * strings, and other commands pick fret image command-1.
	 */
	private Vector noteEvents;
	/**
	 * 1-based string numbers as strings; the first is plucked first and the last sets lastString.
	 */
	private Vector fingerings;
	
	/**
	 * Added to event rows before indexing MainCanvas.stringY.
	 */
	private int timeOffset;
	/**
	 * Zero-based string where the pluck cascade stops.
	 */
	private int lastString;
	
	//visual
	private boolean[] plucked = new boolean[6];
	/**
	 * Chooses marker image set 1 (fingered) or 0 for each string.
	 */
	private boolean[] fingered = new boolean[6];
	/**
	 * Current frame, 0 to 5, of each string's image in display.stringImages.
	 */
	private int[] pluckFrames = {0, 0, 0, 0, 0, 0};
	/**
	 * Per string, the stringY row index that sets where the plucked string image starts to be
	 * drawn; filled by loadChordData.
	 */
	private int[] stringEnds = {0, 0, 0, 0, 0, 0};
	
	/**
	 * 0 acoustic, 1 classic, 2 distorted, -1 when there is no guitar to use.
	 */
	private int guitarType;
	/**
	 * Scratch {string, row} for the event being drawn.
	 */
	private int[] noteBuffer = {0, 0};
	
	/**
	 * Download size text that moveSelection sets for guitar indexes 0 to 2; other indexes get an
	 * empty string.
	 */
	public String sizeLabel;
	/**
	 * When true, activeGuitars() returns every guitar and detectType indexes it with
	 * selectedGuitar; when false, it returns only the active ones and uses presetIndex.
	 */
	public boolean filterEnabled;
	/**
	 * Index used to pick the guitar to download, delete or check with hasSingleBeat, and cycled by
	 * moveSelection.
	 */
	private int selectedGuitar = 0;
	/**
	 * Each entry is a Vector {label, active flag "0"/"1", Integer file id, key}.
	 */
	private Vector allGuitars;
	/**
	 * Entries whose flag was "1" when loadGuitars ran; setGuitarEnabled changes the flag in the
	 * shared Vector but does not change this list.
	 */
	private Vector availableGuitars;
	private Downloader downloader;
	private Vector currentGuitar;
	private Vector selectedEntry;
	/**
	 * Holds the guitar label after detectType, but loadChordFile overwrites it with the chord file
	 * path.
	 */
	private String typeLabel;
	private Vector visibleGuitars;
	private boolean markerDrawn;
	private int frameCounter = 0;
        Timer timer;
        TimerTask timerTask;
        
	/**
	 * Null until setStore; adjustSetting and paintScreen call it directly.
	 */
	PresetSaver store;
	
	// ------------------------------------------------------------------------------
	// Invoked only once when class object gets created
	// ------------------------------------------------------------------------------
	public GuitarTrainer(MainCanvas canvas, LocalizedStrings locale)
	{
		display = canvas;
		strings = locale;
		
		// initialization
		chordQuality = 0;
		rootNote = 0;
		currentChord = new Vector();
		majorChords = new Vector();
		minorChords = new Vector();
		dominant7Chords = new Vector();
		major7Chords = new Vector();
		minor7Chords = new Vector();
		animating = false;
		animationSuspended = false;
		filterEnabled = false;
                
		// animation
		focusIndex = 0;
		animating = false;
		previousIndex = 0;
		
		//music
		playing = false;
                
		// data
		presetIndex = 0;
		
		// guitars.txt is read from basePath, so when storage is on RMS the bundled copy is first
		// copied there.
		if(MusicMate.getInstance().storageOnRms) LocalStorage.getInstance().copyResource("/musicmate5/module_guitar/data/guitars.txt", display.basePath + "module_guitar/data/guitars.txt");
		loadGuitars();
	}
	
	/**
	 * Removes the selected guitar's audio file and its audio directory, updates the file index,
	 * and clears the active flag of the entry whose key is selectedGuitar + ".bin" (for example
	 * "1.bin" when it is 1). getGuitarFileId requires selectedGuitar to be a valid index into
	 * allGuitars.
	 */
	public final void run()
	{
		LocalStorage store = LocalStorage.getInstance();
		store.setParams(false, getGuitarFileId(), selectedGuitar, selectedGuitar + ".bin");
		store.deleteFile(display.basePath + "module_guitar/audio/" + selectedGuitar + ".bin");
		store.deleteFile(display.basePath + "module_guitar/audio/" + selectedGuitar + "/");
		store.updateFileIndex(false, 0);
		setGuitarEnabled(false, selectedGuitar + ".bin");
		
		display.refresh();
		System.gc();
	}
	
	// ------------------------------------------------------------------------------
	// Starts playback of the current chord's audio
	// ------------------------------------------------------------------------------
	public final void startPlayback()
	{
		// The type picks the audio directory: basePath/module_guitar/audio/<type>/<audioFile>.
		guitarType = detectType();
		playing = true;
				
		// commands
                if(display.twoSoftkeyLayout) display.setLabels(4, 0);
		else display.setLabels3(0, 4, 13);
		
		// sound
		if(player != null)
		{
			// The previous clip is released before a new player is created for this chord.
			try
			{
				player.deallocate();
				player.close();
				player = null;
				System.gc();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		String format = "audio/mpeg";
		String url = display.basePath + "module_guitar/audio/" + guitarType + "/" + audioFile;
		LocalStorage store = LocalStorage.getInstance();
		try
		{
			// Any exception is printed and playback is left as it is, so player can be null after
			// this block.
			player = store.createPlayer(url, format);
			player.addPlayerListener(this);
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			if(volumeControl != null)
			{
				// Level 90 on the 0–100 VolumeControl scale.
				volumeControl.setLevel(90);
			}
			// Prefetch acquires the resources first, then start begins playing.
			player.prefetch();
			player.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The pluck animation restarts from rest whether or not audio started.
		for(int i = 0; i < 6; i++)
		{
			plucked[i] = false;
			pluckFrames[i] = 0;
		}
		
		// Fingerings are 1-based, so "2" marks index 1. loadChordData must have run so fingerings
		// holds at least one entry.
		plucked[Integer.parseInt((String)fingerings.elementAt(0)) - 1] = true;
		System.gc();
	}
	
	/**
	 * Maps the label of the current active-list entry to a guitar type by its prefix. The index,
	 * selectedGuitar or presetIndex depending on filterEnabled, must be below the list size or
	 * elementAt throws.
	 */
	public final int detectType()
	{
		visibleGuitars = activeGuitars();
		if(visibleGuitars.size() > 0)
		{
                        int index;
                        if(filterEnabled) index = selectedGuitar;
                        else index = presetIndex;

			selectedEntry = (Vector)visibleGuitars.elementAt(index);
			typeLabel = (String)selectedEntry.elementAt(0);
		}
		// An empty list returns -1 without touching typeLabel or selectedEntry.
		if(visibleGuitars.size() > 0)
		{
			if(typeLabel.startsWith("acoustic")) return 0;
			else if(typeLabel.startsWith("classic")) return 1;
			else if(typeLabel.startsWith("distorted")) return 2;
			else return -1;
		}
		else return -1;
	}
        	
	public final void stopPlayback()
	{
		// The same softkey layout is restored by playerUpdate when the clip stops or ends on its
		// own.
		if(display.twoSoftkeyLayout) display.setLabels(5, 2);
		else display.setLabels3(2, 5, 13);
		
		clearPluckState();
		
		// Only a started player is stopped. Any player is closed; startPlayback makes a new one.
		if(player != null && player.getState() == Player.STARTED)
		{
			try
			{
				player.stop();
			}
			catch (MediaException me)
			{
				me.printStackTrace();
			}
		}
		if(player != null)
		{
			player.close();
			player = null;
		}
	}
	
	/**
	 * filterEnabled true returns all guitars; false returns only those that were active at load.
	 */
	private Vector activeGuitars()
	{
		if(!filterEnabled)
		{
			return availableGuitars;
		}
		else
		{
			return allGuitars;
		}
	}
	
	/**
	 * Picks a chord record by quality and root and unpacks it into the fields used for drawing and
	 * playback. The quality lists must be filled by loadChordFile; after releaseChordData they are
	 * null. A quality outside 0..4 leaves currentChord unchanged.
	 */
	public final void loadChordData()
	{
		if(chordQuality == 0) currentChord = (Vector)majorChords.elementAt(rootNote);
		else if(chordQuality == 1) currentChord = (Vector)major7Chords.elementAt(rootNote); 
		else if(chordQuality == 2) currentChord = (Vector)dominant7Chords.elementAt(rootNote);
		else if(chordQuality == 3) currentChord = (Vector)minorChords.elementAt(rootNote);
		else if(chordQuality == 4) currentChord = (Vector)minor7Chords.elementAt(rootNote);
		
		chordName = strings.getChordName((String)currentChord.elementAt(0));
		chordFamily = strings.getChordTypeName( (String )currentChord.elementAt(1) );
		audioFile = (String)currentChord.elementAt(2);
		noteEvents = (Vector)currentChord.elementAt(3);
		fingerings = (Vector)currentChord.elementAt(4);
		timeOffset = Integer.parseInt((String)currentChord.elementAt(5));
		storageSlot = Byte.parseByte((String)currentChord.elementAt(6));
		
		// A string is fingered when any fingering equals its index + 1; fingerings "2","3","4"
		// mark indexes 1, 2 and 3.
		for(int i = 0; i < 6; i++)
		{
			plucked[i] = false;
			pluckFrames[i] = 0;
			fingered[i] = false;
			for(int j = 0; j < fingerings.size(); j++)
			{
				if(Integer.parseInt((String)fingerings.elementAt(j)) - 1 == i)
				{
					fingered[i] = true;
				}
			}
		}
		
		// The last fingering ends the cascade; "4" gives lastString 3.
		lastString = Integer.parseInt( (String) fingerings.lastElement()) - 1;
		
		// last row reached on each string
		int counter = 0;
		// previous starts at 7, above any 1-based string, so the first span event always passes
		// the previous-string check.
		int previous = 7;
		for(int i = 0; i < 6; i++)
		{
			stringEnds[i] = 0;
		}
		
		// Each event raises its string's end row to y = row + timeOffset. From the second
		// command-1 event on, when its 1-based string is below previous, every string from one
		// index below it up to index 5 gets that y. Example with timeOffset 2: {1,1,5} sets index
		// 4 to 2, {1,1,1} sets indexes 0–5 to 2, and {3,3,4} sets index 3 to 4.
		for(int i = 0; i < noteEvents.size(); i++)
		{
			int command = ((int[])noteEvents.elementAt(i))[0];
			int stringIndex = ((int[])noteEvents.elementAt(i))[2] - 1;
			int row = ((int[])noteEvents.elementAt(i))[1] - 1;
			int y = row + timeOffset;
			
			if(command == 1)
			{
				counter++;
				if(counter > 1 && stringIndex + 1 < previous)
				{
					previous = stringIndex;
					for(int j = Math.max(stringIndex - 1, 0); j < 6; j++)
					{
						stringEnds[j] = y;
					}
					
					continue;
				}
				else
				{
					// A command-1 event that does not widen the span only raises its own string,
					// and only when y exceeds the stored row.
					if(y <= stringEnds[stringIndex]) continue;
				}
			}
			
			stringEnds[stringIndex] = y;
		}
	}
	
	/**
	 * Drops the chord lists; loadChordFile must run before loadChordData is called again.
	 */
	public final void releaseChordData()
	{
		majorChords = null;
		minorChords = null;
		dominant7Chords = null;
		major7Chords = null;
		minor7Chords = null;
		
		System.gc();
	}
	
	public final void loadChordFile()
	{
		// typeLabel is reused to hold the path of chords.txt under data/<type>/.
		guitarType = detectType();
		typeLabel = "";
		if(guitarType == 0)
		{
			typeLabel = display.basePath + "module_guitar/data/" + guitarType + "/chords.txt";
		}
		else if(guitarType == 1)
		{
			typeLabel = display.basePath + "module_guitar/data/" + guitarType + "/chords.txt";
		}
		else if(guitarType == 2)
		{
			typeLabel = display.basePath + "module_guitar/data/" + guitarType + "/chords.txt";
		}
		
		byte[] buffer = null;
		LocalStorage store = LocalStorage.getInstance();
		try
		{
			buffer = store.readFile(typeLabel);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		String data = "";
		// Only a non-empty read replaces the five lists; otherwise the previous lists stay in
		// place.
		if(buffer != null && buffer.length > 0)
		{
			try
			{
				// new String(byte[]) decodes with the platform's default encoding.
				data = new String(buffer);
			}
			catch(Exception e)
			{
			}
			
			parseChords(data);
		}
		System.gc();
	}
	
	public final void loadGuitars()
	{
		// Both lists are rebuilt from scratch, so earlier setGuitarEnabled changes are lost on
		// reload.
		allGuitars = new Vector();
		availableGuitars = new Vector();
		String path = display.basePath + "module_guitar/data/guitars.txt";
		byte[] buffer = null;
		LocalStorage store = LocalStorage.getInstance();
		try
		{
			buffer = store.readFile(path);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		String data = "";
		if(buffer != null && buffer.length > 0)
		{
			try
			{
				data = new String(buffer);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		int size = data.length();
		String label = null;
		String active = null;
		String key = null;
		
		for(int i = 0; i < size; i++)
		{
			// Each record is "<type>label;key;active;". Three semicolons must follow the tag or
			// substring throws. For example, "<type>acoustic;0.bin;1;" gives label "acoustic", key
			// "0.bin" and active "1".
			if(data.startsWith("<type>", i))
			{
				int startIndex = i + 6;
				int index1 = data.indexOf(";", startIndex);
				int index2 = data.indexOf(";", index1 + 1);
				int index3 = data.indexOf(";", index2 + 1);
				label = data.substring(startIndex, index1);
				label = label.trim();
				key = data.substring(index1 + 1, index2);
				key = key.trim();
				active = data.substring(index2 + 1, index3);
				active = active.trim();
				
				Vector guitar = new Vector();
				guitar.addElement(label);
                                guitar.addElement(active);
				// The stored Integer is the character offset just before the third semicolon;
				// getGuitarFileId returns it as the file id.
				guitar.addElement(new Integer(index3 - 1));
				guitar.addElement(key);
                                
				allGuitars.addElement(guitar);
				if(active.equals("1"))
				{
					availableGuitars.addElement(guitar);
				}
				
				// Scanning resumes just after the tag; the loop increment then steps forward one
				// character.
				i = startIndex;
			}
			
			if(data.startsWith("</type>", i))
			{
				i = i + 7;
			}
		}
                System.gc();
	}
	
	private void parseChords(String data)
	{
		// Splits every <chord>…</chord> block into semicolon-ended fields and files each record by
		// its second field. Recognised words are "major", "minor", "7", "maj7" and "minor7"; a
		// record with any other word is dropped.
		majorChords = new Vector();
		minorChords = new Vector();
		dominant7Chords = new Vector();
		major7Chords = new Vector();
		minor7Chords = new Vector();
		
		int size = data.length();
		String chord = null;
		int previous = 0;
		
		for(int i = 0; i < size; i++)
		{
			if(data.startsWith("<chord>", i))
			{
				// Scans forward for the closing tag; the record is the text between the two tags.
				int index1 = i + 7;
				while(index1 < size)
				{
					if(!data.startsWith("</chord>", index1))
					{
						index1++;
						continue;
					}
					
					int index2 = index1 + 8;	
					previous = index2;
					chord = data.substring(i + 7, index1);
					
					int notePos_min1 = chord.length();
					
					Vector chordInfo = new Vector();
					for(int j = 0; j < notePos_min1; j++)
					{
						String attribute;
						// Each ';' ends a field. The field is cut off, the remainder becomes chord
						// and j restarts, so text after the last ';' is ignored.
						if(chord.startsWith(";", j))
						{
							attribute = chord.substring(0, j);
							attribute = attribute.trim();
					
							// A field containing ':' holds events written as "c,r,s:" with single
							// digits at positions 0, 2 and 4. For example, "1,1,5:3,3,4:" gives
							// {1,1,5} and {3,3,4}.
							if(attribute.indexOf(":") != -1)
							{
								int endPos = attribute.length();
								Vector attributePairs = new Vector();
								for(int k = 0; k < endPos; k++)
								{
									int[] pair = new int[3];
									if(attribute.startsWith(":", k))
									{
										String event = attribute.substring(0, k);
										pair[0] = Integer.parseInt(event.charAt(0) + "");//event command
										pair[1] = Integer.parseInt(event.charAt(2) + "");//row
										pair[2] = Integer.parseInt(event.charAt(4) + "");//column
										
										attributePairs.addElement(pair);
										attribute = attribute.substring(k + 1, endPos);
										endPos = attribute.length();
										k = 0;
									}
								}
								
								chordInfo.addElement(attributePairs);
							}
							else if(attribute.indexOf(":") == -1 && attribute.indexOf(",") != -1)
							{
								// A field with ',' but no ':' becomes a list of strings, each
								// ended by ','. For example, "2,3,4," gives "2", "3" and "4"; text
								// after the last comma is dropped.
								String value = null;
								Vector numbers = new Vector();
								int end = attribute.length();
								for(int k = 0; k < end; k++)
								{
									if(attribute.startsWith(",", k))
									{
										value = attribute.substring(0, k);
										numbers.addElement(value);
										attribute = attribute.substring(k + 1, end);
										end = attribute.length();
										k = 0;
									}
								}
								
								chordInfo.addElement(numbers);
							}
							else
							{
								// Any other field stays a trimmed string, such as the name,
								// quality word, audio file, offset or slot.
								chordInfo.addElement(attribute);
							}
							
							chord = chord.substring(j + 1, notePos_min1);
							notePos_min1 = chord.length();
							j = 0;
						}
					}
					
					if(((String)chordInfo.elementAt(1)).equals("major"))
					{
						majorChords.addElement(chordInfo);
					}
					else if(((String)chordInfo.elementAt(1)).equals("minor"))
					{
						minorChords.addElement(chordInfo);
					}
					else if(((String)chordInfo.elementAt(1)).equals("7"))
					{
						dominant7Chords.addElement(chordInfo);
					}
					else if(((String)chordInfo.elementAt(1)).equals("maj7"))
					{
						major7Chords.addElement(chordInfo);
					}
					else if(((String)chordInfo.elementAt(1)).equals("minor7"))
					{
						minor7Chords.addElement(chordInfo);
					}
					
					break;
				}
				
				// Parsing continues on the text after the closing tag, with the index reset.
				data =  data.substring(previous, size);
				size = data.length();
				i = 0;
			}
		}
		System.gc();
	}
	
	public final boolean hasSingleBeat()
	{
		// Returns whether the active flag of allGuitars[selectedGuitar] is "1". A non-numeric flag
		// makes parseInt throw.
		if(allGuitars.size() > 0)
		{
			Vector guitarData = (Vector)allGuitars.elementAt(selectedGuitar);
			String singleBeat = (String)guitarData.elementAt(1);
			int beat = Integer.parseInt(singleBeat);//activity of beat 1,0
			if(beat == 1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
                    Log.print("There are no available beats for this type");
                    return false;
		}
	}
	
	public final Vector getGuitars()
	{
		return allGuitars;
	}
	
	public final int getSelectedGuitar()
	{
		return selectedGuitar;
	}
        
	// download
	public final void downloadGuitar()
	{
                Log.print("DOWNLOADING GUITAR");
                // The server file sits in a per-guitar directory, for example
                // module_guitar/audio/1/1.bin. It is saved locally as module_guitar/audio/1.bin.
                String remotePath = display.serverPath + "module_guitar/audio/" + selectedGuitar + "/" + selectedGuitar + ".bin";
		String localPath = display.basePath + "module_guitar/audio/" + selectedGuitar +".bin";
		LocalStorage store = LocalStorage.getInstance();
		
		store.setParams(false, getGuitarFileId(), selectedGuitar, selectedGuitar + ".bin");
		
		downloader = Downloader.start(remotePath, localPath, store);
	}
	
	public final void stopDownload()
	{
            Log.print("STOPPING GUITAR DOWNLOAD");
            // downloadGuitar must have run first, or downloader is null.
            downloader.cancel();
	}
	
	public final void setAnimationSuspended(boolean value)
	{
		animationSuspended = value;
	}
	
	private int getGuitarFileId()
	{
		// selectedGuitar indexes allGuitars here, not the active list.
		currentGuitar = (Vector)allGuitars.elementAt(selectedGuitar);
		return ((Integer)currentGuitar.elementAt(2)).intValue();
	}
	
	public final void setGuitarEnabled(boolean active, String guitarPath)
	{
		// Finds the first entry whose key equals guitarPath and writes "1" or "0" to its flag;
		// when no key matches, nothing changes.
		Vector guitarData = null;
		int size = allGuitars.size();
		boolean found = false;
		for(int i = 0; i < size; i++)
		{
			guitarData = (Vector)allGuitars.elementAt(i);
			String path = (String)guitarData.elementAt(3);
			if(path.equals(guitarPath))
			{
				found = true;
				break;
			}
		}
		
		if(found)
		{
			if(!active)
			{
				guitarData.setElementAt("0", 1);
			}
			else
			{
				guitarData.setElementAt("1", 1);
			}
		}
	}
	
	// ------------------------------------------------------------------------------
	// Interface methods
	// ------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------
	// Changes spinner
	// ------------------------------------------------------------------------------
	public final void moveSelection(boolean backward)
	{
		// Steps selectedGuitar through activeGuitars() and wraps at both ends; with three guitars,
		// forward from 2 gives 0.
		Vector data = activeGuitars();
		if(!backward)
		{
			if(selectedGuitar < data.size() - 1)
			{
				selectedGuitar++;
			}
			else
			{
				selectedGuitar = 0;
			}
		}
		else
		{
			if(selectedGuitar > 0)
			{
				selectedGuitar--;
			}
			else
			{
				selectedGuitar = data.size() - 1;
			}
		}
			
		switch(selectedGuitar)//sets size
		{
			case 0: sizeLabel = "311kB"; break;
			case 1: sizeLabel = "236kB"; break;
			case 2: sizeLabel = "273kB"; break;
			default: sizeLabel = "";
		}
			
		// Index 0 always gets softkey 0. Other indexes get 9 when hasSingleBeat is true and 8
		// otherwise. hasSingleBeat reads allGuitars at the same index, so it matches the walked
		// list only when that list is allGuitars.
		if(selectedGuitar != 0)//sets softkeys
		{
			if(hasSingleBeat())
			{
                            if(display.twoSoftkeyLayout) display.setLabels(9, 2);
                            else display.setLabels3(2, 9, 13);
			}
			else
			{
                            if(display.twoSoftkeyLayout) display.setLabels(8, 2);
                            else display.setLabels3(2, 8, 13);
			}
		}
		else
		{
                    if(display.twoSoftkeyLayout) display.setLabels(0, 2);
                    else display.setLabels3(2, 0, 13);
		}
	}
	
	public final void stopPlaying()
	{
		// Ends only the pluck animation; the player is left alone.
		playing = false;
		clearPluckState();
	}
        
        private void clearPluckState()
       {
           for(int i = 0; i < 6; i++)
           {
               plucked[i] = false;
               pluckFrames[i] = 0;
           }
       }
	
	public final void playerUpdate(Player player, String event, Object data)
	{
		// When a clip stops or reaches its end, the softkeys return to the stopped layout.
		if(event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA)
		{
                    if(display.twoSoftkeyLayout) display.setLabels(5, 2);
                    else display.setLabels3(2, 5, 13);
		}
	}
	
	public final void adjustSetting(boolean forward)
	{
		// Changes the focused row's value, reloads what depends on it, and then always calls
		// store.findPreset(storageSlot) for the new chord, so store must already be set. A
		// focusIndex outside 0..2 reaches only that final call.
		switch(focusIndex)
		{
			case 0:
			{
				// Changing guitar reloads that type's chord file and chord, and reopens the store
				// under the new type's name.
				stopPlayback();
				
				// input
				visibleGuitars = activeGuitars();
				if(forward)
				{
                                        // buttonPressed holds two flags per row, back then forward: 0
                                        // and 1 for guitar, 2 and 3 for root, 4 and 5 for quality.
                                        display.buttonPressed[1] = true;
					if(presetIndex < visibleGuitars.size() - 1)
					{
						presetIndex++;
					}
					else
					{
						presetIndex = 0;
					}
				}
				else
				{
                                        display.buttonPressed[0] = true;
					if(presetIndex > 0)
					{
						presetIndex--;
					}
					else
					{
						presetIndex = visibleGuitars.size() - 1;
					}
				}
				
				// data
				loadChordFile();
                                // ui
				loadChordData();
				setStore(store);
				System.gc();
                                break;
			}
			
			case 1:
			{
				stopPlayback();
				stopPlaying();
				
				// With no usable guitar no chords are loaded, so the root note is left unchanged.
				int type = detectType();
				if(type > -1)
				{
					// input
					if(forward)
					{
                                                display.buttonPressed[3] = true;
						// Root wraps between 11 and 0; backward from 0 gives 11.
						if(rootNote < 11)
						{
							rootNote++;
						}
						else
						{
							rootNote = 0;
						}
					}
					else
					{
                                                display.buttonPressed[2] = true;
						if(rootNote > 0)
						{
							rootNote--;
						}
						else
						{
							rootNote = 11;
						}
					}
					
					// ui
					loadChordData();
				}
				break;
			}
			
			case 2:
			{
				stopPlayback();
				stopPlaying();
				
				int type = detectType();
				if(type > -1)
				{
					// input
					if(forward)
					{
                                                display.buttonPressed[5] = true;
						// Quality wraps between 4 and 0, covering the five lists.
						if(chordQuality < 4)
						{
							chordQuality++;
						}
						else
						{
							chordQuality = 0;
						}
					}
					else
					{
                                                display.buttonPressed[4] = true;
						if(chordQuality > 0)
						{
							chordQuality--;
						}
						else
						{
							chordQuality = 4;
						}
					}
					
					// ui
					loadChordData();
				}
			    break;
			}
		}
                // storage
		store.findPreset(storageSlot);
	}
	
	public final void moveFocus(boolean backward)
	{
		// Direction and previous row are kept for paintScreen's border slide.
		movingBackward = backward;
		previousIndex = focusIndex;
		
		if(!backward)
		{
			if(focusIndex < typeCount - 1)
			{
				focusIndex++;
			}
			else
			{
				focusIndex = 0;
			}
		}
		else
		{
			if(focusIndex > 0)
			{
				focusIndex--;
			}
			else
			{
				focusIndex = typeCount - 1;
			}
		}

		// While suspended, the border jumps straight to the new row instead of sliding.
		if(animationSuspended)
		{
			animating = false;
		}
		else
		{
			animating = true;
		}
	}
	
	// ------------------------------------------------------------------------------
	// Paint calls
	// ------------------------------------------------------------------------------
	public final void paintScreen(Graphics g)
	{
		// font
		g.setFont(Layout.smallFont);
		// type icon
		guitarType = detectType();
		// With no usable guitar the first neck image is drawn.
		if(guitarType > -1)
		{
			g.drawImage(display.neckImages[guitarType], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.drawImage(display.neckImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		// interactive finger grid - rows of strings containing plucked and unplucked finger graphic representations
		for(int i = 0; i < 6; i++)
		{
			if(fingered[i])
			{
				g.drawImage(display.markerImages[1][i], MainCanvas.stringX[i], 88, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawImage(display.markerImages[0][i], MainCanvas.stringX[i], 88, Graphics.TOP | Graphics.LEFT);
			}
		}
				
		// panels
		display.drawPanel(g, Layout.buttonPositions[0][0] - 10, Layout.buttonPositions[0][1], 124, 80, true);
		
                if(animating)
		{
			// Each frame advances one step. The border's y moves from the previous row by twice
			// the step value, upward when moving backward and downward when moving forward.
			if(animStep < Layout.steps.length - 1)
			{
				animStep++;
				
				if(movingBackward)
				{
					if(previousIndex != 0)
					{
						display.drawBorder(g, Layout.buttonPositions[previousIndex << 1][0] - 10, Layout.buttonPositions[previousIndex << 1][1] - (Layout.steps[animStep] << 1), 124, Layout.buttonPositions[0][1], 80);
					}
					else
					{
						// Wrapping from row 0 backward starts the slide 30 pixels below the last
						// row.
						display.drawBorder(g, Layout.buttonPositions[previousIndex << 1][0] - 10, Layout.buttonPositions[(typeCount - 1) << 1][1] + 30 - (Layout.steps[animStep] << 1), 124, Layout.buttonPositions[0][1], 80);
					}
				}
				else
				{
					if(previousIndex != typeCount-1)
					{
						display.drawBorder(g, Layout.buttonPositions[previousIndex << 1][0] - 10, Layout.buttonPositions[previousIndex << 1][1] + (Layout.steps[animStep] << 1), 124, Layout.buttonPositions[0][1], 80);
					}
					else
					{
						// Wrapping from the last row forward starts the slide 30 pixels above the
						// first row.
						display.drawBorder(g, Layout.buttonPositions[previousIndex << 1][0] - 10, Layout.buttonPositions[0][1] - 30 + (Layout.steps[animStep] << 1), 124, Layout.buttonPositions[0][1], 80);
					}
				}
			}
			else if(animating)
			{
				// After the last step the slide ends and the static border is drawn in this same
				// frame.
				animating = false;
				animStep = 0;
			}
		}
		if(!animating)
		{
			display.drawBorder(g, Layout.buttonPositions[previousIndex << 1][0] - 10, Layout.buttonPositions[(focusIndex << 1)][1] - 1, 124, Layout.buttonPositions[0][1], 80);
		}
		
		// buttons
		if(display.currentScreen == 3)
		{
			// Button i belongs to row i / 2, and i % 2 picks the back or forward arrow. The guitar
			// row's arrows are hidden when only one guitar is available.
			for(int i = 0; i < 6; i++)
			{
				if(i == 0 || i == 1)
				{
					if(availableGuitars.size() == 1)
					{
						continue;
					}
				}
				
				// On screen 3, a button flagged by adjustSetting shows its pressed image for one
				// frame and is then cleared. Unfocused rows always use the pressed image.
				if(display.buttonPressed[i] == false && i / 2 == focusIndex)
				{
					g.drawImage(display.arrowImages[i % 2], Layout.buttonPositions[i][0], Layout.buttonPositions[i][1], Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					g.drawImage(display.arrowPressedImages[i % 2], Layout.buttonPositions[i][0], Layout.buttonPositions[i][1], Graphics.TOP | Graphics.HCENTER);
					display.buttonPressed[i] = false;
				}
			}
		}
		else
		{
			for(int i = 0; i < 6; i++)
			{
				if(i == 0 || i == 1)
				{
					if(availableGuitars.size() == 1)
					{
						continue;
					}
				}
				
				if(i / 2 == focusIndex)
				{
					g.drawImage(display.arrowImages[i % 2], Layout.buttonPositions[i][0], Layout.buttonPositions[i][1], Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					g.drawImage(display.arrowPressedImages[i % 2], Layout.buttonPositions[i][0], Layout.buttonPositions[i][1], Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		

		// labels
		if(focusIndex == 0)
		{
			// White marks the focused row's label and grey the others.
			g.setColor(0xffffff);
		}
		else
		{
			g.setColor(0x858585);
		}
		
		int type = detectType();
		String label = null;
		
		if(type == 0)
		{
			label = LocalizedStrings.acousticLabels[display.languageIndex];
		}
		else if(type == 1)
		{
			label = LocalizedStrings.classicLabels[display.languageIndex];
		}
		else if(type == 2)
		{
			label = LocalizedStrings.distortedLabels[display.languageIndex];
		}
		else
		{
			label = "-";
		}
		
		g.drawString(label, Layout.buttonPositions[0][0] + 50, Layout.buttonPositions[0][1], Graphics.TOP | Graphics.HCENTER);
		

		// labels
		if(focusIndex == 1)
		{
			g.setColor(0xffffff);
		}
		else
		{
			g.setColor(0x858585);
		}
		
		// Without a usable guitar no chord is loaded, so "-" is shown.
		g.drawString(guitarType >-1 ? chordName : "-", Layout.buttonPositions[0][0] + 50, Layout.buttonPositions[3][1], Graphics.TOP | Graphics.HCENTER);
		
		if(focusIndex == 2)
		{
			g.setColor(0xffffff);
		}
		else
		{
			g.setColor(0x858585);
		}
                
		g.drawString(guitarType > -1 ? chordFamily : "-", Layout.buttonPositions[0][0] + 50, Layout.buttonPositions[5][1], Graphics.TOP | Graphics.HCENTER);
		
		// plucks
		if(playing && guitarType > -1)
		{
			g.setClip(0, 0, display.screenWidth, display.screenHeight);
			int size = 192;
			// Draws 192 one-pixel rows from y = 97. A string's current frame image is drawn at its
			// own x only below its stringEnds row, that is where y > stringY[end] - 17; other rows
			// go to twice the screen width, outside the clip.
			for(int i = 0; i < size; i++)
			{
				// plucked string rows
				if(MainCanvas.stringY[ stringEnds[0] ] - 20 < i + 97 - 3)
				{
					g.drawImage(display.stringImages[pluckFrames[0]], MainCanvas.stringX[0], i + 97, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(display.stringImages[pluckFrames[0]], display.screenWidth << 1, i + 97, Graphics.TOP | Graphics.LEFT);
				}
				
				if(MainCanvas.stringY[stringEnds[1]] - 20 < i + 97 - 3)
				{
					g.drawImage(display.stringImages[pluckFrames[1]], MainCanvas.stringX[1], i + 97, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(display.stringImages[pluckFrames[1]], display.screenWidth << 1, i + 97, Graphics.TOP | Graphics.LEFT);
				}
				
				if(MainCanvas.stringY[stringEnds[2]] - 20 < i +97-3)
				{
					g.drawImage(display.stringImages[pluckFrames[2]], MainCanvas.stringX[2], i + 97, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(display.stringImages[pluckFrames[2]], display.screenWidth << 1, i + 97, Graphics.TOP | Graphics.LEFT);
				}
				
				if(MainCanvas.stringY[stringEnds[3]] - 20 < i + 97 - 3)
				{
					g.drawImage(display.stringImages[pluckFrames[3]], MainCanvas.stringX[3], i + 97, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(display.stringImages[pluckFrames[3]], display.screenWidth << 1, i + 97, Graphics.TOP | Graphics.LEFT);
				}
				
				if(MainCanvas.stringY[stringEnds[4]] - 20 < i + 97 - 3)
				{
					g.drawImage(display.stringImages[pluckFrames[4]], MainCanvas.stringX[4], i + 97, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(display.stringImages[pluckFrames[4]], display.screenWidth << 1, i + 97, Graphics.TOP | Graphics.LEFT);
				}
				
				if(MainCanvas.stringY[stringEnds[5]] - 20 < i + 97 - 3)
				{
					g.drawImage(display.stringImages[pluckFrames[5]], MainCanvas.stringX[5], i + 97, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(display.stringImages[pluckFrames[5]], display.screenWidth << 1, i + 97, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			// A plucked string moves from frame 0 to 1 without spreading. From then on, each frame
			// advances it up to 5, after which it resets and stops. While at frame 1 or more it
			// also plucks the next string until lastString. Because i rises, that string starts
			// the same frame, so each string lags the previous by one frame.
			int count = 0;
			for(int i = 0; i < 6; i++)
			{
				if(plucked[i])
				{
					count++;
					if(pluckFrames[i] < 1)
					{
						pluckFrames[i]++;
					}
					else
					{
						if(pluckFrames[i] < 5)
						{
							pluckFrames[i]++;
						}
						else
						{
							pluckFrames[i] = 0;
							plucked[i] = false;
						}
						
						if(i < lastString)
						{
							plucked[i + 1] = true;
						}
					}
				}
			}
			
			// Once no string is plucked, playing ends and the strings are no longer drawn.
			if(count == 0)
			{
				stopPlaying();
			}
		}
				
		g.setClip(0, 0, display.screenWidth, display.screenHeight);
		
		// interactive animated range and finger grid markers
		markerDrawn = false;
		// baseline is the lowest string of the command-1 events seen so far. The second such event
		// draws a single span image, fret image 5, from that string at its own row; later
		// command-1 events draw nothing.
		int matches = 0;
		int indexFinger = 0;
		int baseline = display.screenWidth;
		
		if(guitarType > -1)
		{
			// Markers are clipped to the 108-pixel-wide neck area.
			g.setClip(0, 0, 108, display.screenHeight);//clip
                        		
			int size = noteEvents.size();
			for(int i = 0; i < size; i++)
			{
				int command = ((int[])noteEvents.elementAt(i))[0];
				noteBuffer[0] = ((int[])noteEvents.elementAt(i))[2];//column
				noteBuffer[1] = ((int[])noteEvents.elementAt(i))[1];//row
				
				if(command == 1)
				{
					if(noteBuffer[0] < baseline)
					{
						baseline = noteBuffer[0];
					}
					
					matches++;
				}
				
				if(matches > 1 && !markerDrawn)
				{
					indexFinger = 5;
                                        
                                        Image toPaint;
					// The alternate fret images are used while the store reports cooling for this
					// chord's slot.
					if(store.isCoolingFor(storageSlot)) toPaint = display.fretImagesRight[indexFinger];
                                        else toPaint = display.fretImages[indexFinger];
					
					g.drawImage(toPaint, MainCanvas.stringX[baseline - 1] - 4, MainCanvas.stringY[  timeOffset + noteBuffer[1] - 1] - 20, Graphics.TOP | Graphics.LEFT);
					markerDrawn = true;
				}
				else if(command != 1)
				{
					// Other commands draw fret image command-1 at their own string and row, offset
					// 4 pixels left and 20 up.
					indexFinger = command - 1;
                                        
					Image toPaint;
                                        if(store.isCoolingFor(storageSlot)) toPaint = display.fretImagesRight[indexFinger];
					else toPaint = display.fretImages[indexFinger];
                                        
					g.drawImage(toPaint, MainCanvas.stringX[noteBuffer[0] - 1] - 4, MainCanvas.stringY[  timeOffset + noteBuffer[1] - 1] - 20, Graphics.TOP | Graphics.LEFT);
				}				
				else if(!markerDrawn)
				{
					// The first command-1 event, before a span is drawn, uses fret image 0.
					indexFinger = command - 1;
                                        
					Image toPaint;
					if(store.isCoolingFor(storageSlot)) toPaint = display.fretImagesRight[indexFinger];
					else toPaint = display.fretImages[indexFinger];
					
					g.drawImage(toPaint, MainCanvas.stringX[noteBuffer[0] - 1] - 4, MainCanvas.stringY[  timeOffset + noteBuffer[1] - 1] - 20, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setClip(0, 0, display.screenWidth, display.screenHeight);
		}
		
		g.setClip(0, 0, display.screenWidth, display.screenHeight);
		
		//title label and shadow
		g.setFont(Layout.largeFont);
		// Two black copies offset by one and two pixels form a shadow under the white title.
		g.setColor(0x000000);
		g.drawString((String)display.labelStrings.elementAt(2), (display.screenWidth >> 1) + 1, 6, Graphics.TOP | Graphics.HCENTER);
		g.drawString((String)display.labelStrings.elementAt(2), (display.screenWidth >> 1) + 2, 7, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.drawString((String)display.labelStrings.elementAt(2), display.screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
		// Forces a collection once every 100 painted frames.
		frameCounter++;
		if(frameCounter == 100)
		{
			System.gc();
			frameCounter = 0;
		}
	}
	
	// storage
	public final void setStore(PresetSaver st)
	{
		store = st;
		// The store name ends with the guitar type, for example "MusicMate5_RMS_GuitarPreset1" for
		// type 1, so each type keeps separate presets.
		store.openStore(this, "MusicMate5_RMS_GuitarPreset" + detectType());
	}
	
	public final void updateStoreSlot(boolean req, int index)
	{
		// A press is recorded with the current chord's slot; a release needs only the index.
		if(req)
		{
			store.press(index, storageSlot);
		}
		else
		{
			store.release(index);
		}
	}
	
	// callback
	public final void onValue(int value)
	{
		// -1 carries no preset and is ignored.
		if(value == -1)
		{
			return;
		}
		
		int chord = value;
		chord--;
		// value - 1 = root * 5 + slot. For example, value 13 gives 12, so root 2 and slot 2.
		// Values 1 to 60 cover roots 0 to 11.
		rootNote = chord / 5;
		
		// Slot order differs from chordQuality: slot 1 is dominant 7 (quality 2) and slot 2 is
		// maj7 (quality 1); the others match.
		chord = chord % 5;
		if(chord == 0)
		{
			chordQuality = 0;
		}
		if(chord == 1)
		{
			chordQuality = 2;
		}
		if(chord == 2)
		{
			chordQuality = 1;
		}
		if(chord == 3)
		{
			chordQuality = 3;
		}
		if(chord == 4)
		{
			chordQuality = 4;
		}
	
		// The chord is loaded and played only when a guitar type is available.
		if(detectType() > -1)
		{
			loadChordData();
			startPlayback();
		}
	}
	
	public final int getFocusIndex()
	{
		return focusIndex;
	}

	/**
	 * Gives same-package code access to the trainer's canvas.
	 */
	static MainCanvas getDisplay(GuitarTrainer trainer)
	{
		return trainer.display;
	}
}
