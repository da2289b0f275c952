/*
 * Drives the beat-box screen: it parses a text catalogue of MIDI beats into per-style lists, keeps
 * the cursors and tempo the user changes, plays the chosen beat through a MIDI Player, and draws
 * the panel each frame. loadBeatFile feeds loadBeats and parseBeats, which fill the lists.
 * getBeatList, getBeatFile and the cursor methods read those lists, and createPlayers,
 * startPlayback and stopPlayback manage the player and an animator thread. The animator thread and
 * the repaint timer both call host.repaint, so drawBeatBox runs repeatedly and reads pulses, bpm
 * and the slide fields those paths update. Install and uninstall hand the selected beat's
 * catalogue offset, type and file name to FileStore.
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

public final class BeatBox implements Runnable, PlayerListener {

	private MainCanvas host;

	private ModeSwitcher callback;

	private Player player;

	private VolumeControl volumeControl;

	private TempoControl tempoControl;

	private Runnable animator;

	private Thread playThread;

	/**
	 * Static so stopBeatDownload can cancel it without an instance; it is set only by
	 * startBeatDownload.
	 */
	private static Downloader downloader;

	/**
	 * Countdown drawn as pulse bars; the animator refills it to subdivisions on every beat and
	 * lowers it by one per pulse period.
	 */
	private int pulses = 0;

	private int subdivisions = 32;
	
	/**
	 * Number of beat styles; typeIndex wraps within 0..typeCount-1.
	 */
	private static int typeCount = 4;
	
	/**
	 * Number of panel rows (type, beat, tempo) that selected cycles through.
	 */
	private int slotCount = 3;

	/**
	 * Focused row: 0 changes the type, 1 the beat, 2 the tempo (see changeSelected and
	 * drawBeatBox).
	 */
	int selected = 0;

	/**
	 * Current tempo in beats per minute; the arrow methods move it in steps of 10 between about 80
	 * and 280.
	 */
	private int bpm;

	private int defaultBpm;

	private boolean slideActive;
	
	/**
	 * When set, setSlideDirection jumps to the new row instead of animating the slide.
	 */
	private boolean autoAdvance;

	/**
	 * True when the last row move was upwards; it picks the direction of the slide animation.
	 */
	private boolean reverseSlide;

	/**
	 * Row focused before the last move; the slide animation starts from it.
	 */
	private int prevSlot;

	/**
	 * Index into Layout.stepOffsets for the running slide; it advances by one per drawn frame.
	 */
	private int slideStep;
	
	/**
	 * Full beat lists per style. Each element is a Vector holding title, artist, file name, show
	 * flag ("1" or "0") and an Integer catalogue offset, in that order.
	 */
	public Vector rockBeats;
	public Vector hipHopBeats;
	public Vector popBeats;
	public Vector danceBeats;
	
	/**
	 * Featured subsets: the beats whose show flag was "1" when parsed. They hold the same record
	 * objects as the full lists.
	 */
	public Vector rockFeatured;
	public Vector hipHopFeatured;
	public Vector popFeatured;
	public Vector danceFeatured;
	
	private int beatPos = 0; //The selected beat is stored

	/**
	 * First list row shown when all beats are listed; stepBeat scrolls it with beatPos.
	 */
	public int windowStart = 0;

	public int beatIndex = 0; //This is used when changing type, if not all beats are used
	
	public boolean useAllBeats = false;

	/**
	 * Selected style: 0 rock, 1 hip hop, 2 pop, 3 dance, as mapped by getBeatList and getTypeName.
	 */
	public int typeIndex = 0;

	/**
	 * Scratch copies of the list and record last read by getBeatFile, getBeatTitle and
	 * getBeatOffset.
	 */
	public Vector currentBeats;

	public Vector currentBeat;

	public String audioPath;

	private int frameCount = 0;
	/**
	 * Timing for the animator thread, derived from bpm in startPlayback and the tempo methods.
	 */
	private long beatPeriodMs;
	private long pulsePeriodMs;
	
	private Timer repaintTimer;
	private TimerTask repaintTask;

	/**
	 * Resets the cursors, loads the catalogue and sets the tempo from the first record of the
	 * featured list for type 0. That list must not be empty, or elementAt fails.
	 */
	public BeatBox( MainCanvas host, ModeSwitcher callback ){
		beatPos = 0;
		windowStart = 0;
		beatIndex = 0;
		
		this.callback = callback;
		
		slideActive = false;
		autoAdvance = false;
		
		// When caching is on, FileStore is asked to cache the catalogue before it is read.
		if ( MusicMate.getInstance().cacheEnabled ){
			//Precache beats.txt file (contains all beat titles)
			FileStore.getInstance().cacheFile( "/musicmate4/module_beatbox/beats/data/beats.txt", host.basePath + host.cardPath );
		}
		this.host = host;
		
		loadBeatFile();
		
		// Element 1 of the record is parsed as an integer to give the starting tempo.
		Vector beats = getBeatList();
		Vector beat = (Vector)beats.elementAt( beatIndex );
		defaultBpm = Integer.parseInt( (String)beat.elementAt( 1 ) );
		bpm = defaultBpm;
	}

	/**
	 * Uninstall body, run on its own thread by uninstallBeats. The audio path is built from the
	 * current type and file before any state changes.
	 */
	public final void run(){
		audioPath = host.basePath + "module_beatbox/beats/audio/" + typeIndex + "/" + getBeatFile();
		FileStore f = FileStore.getInstance();
		// FileStore receives the beat's catalogue offset, type and file before the audio file is
		// deleted and the change is committed.
		f.setBeatState( true, getBeatOffset(), typeIndex, getBeatFile() );
		f.deleteFile( audioPath );
		f.commit( true, 0 );
		// The in-memory show flag becomes "0" so isBeatEnabled reports the beat as not installed
		// without a reload.
		setBeatEnabled( false, typeIndex, getBeatFile() );
		host.reopenManager();
		System.gc();
	}

	/**
	 * Parses only non-empty data. On null or empty input the lists keep whatever they held before.
	 */
	private void loadBeats( byte[] data ) {
		Log.log( "LOAD BEATS" );
		String beatFile = "";

		// Convert array of bytes to String
		if ( data != null && data.length > 0 ){
			try {
				beatFile = new String( data );
			} catch ( Exception e ) {
			}

			parseBeats( beatFile );
		}
	}

	/**
	 * Routes an arrow press to the row in focus; a selected value outside 0..2 does nothing.
	 */
	public final void changeSelected( boolean up ) {
		// beatbox selection lister
		switch ( selected ) {
		case 0:
			changeType( up );
			break;
		case 1:
			changeBeat( up );
			break;
		case 2:
			if ( up )
				increaseTempo();
			else
				decreaseTempo();
			break;
		}
	}

	// Expected layout: <type>NAME<beat>f0;f1;f2;f3;</beat>...</type>
	private void parseBeats( String in ){

		//Init vectors
		rockBeats = new Vector();
		// All eight lists are rebuilt on every parse, so a reload replaces the old catalogue
		// rather than adding to it.
		hipHopBeats = new Vector();
		popBeats = new Vector();
		danceBeats = new Vector();
		
		rockFeatured = new Vector();
		hipHopFeatured = new Vector();
		popFeatured = new Vector();
		danceFeatured = new Vector();
	
		String type = "";
		String beatStart = "<beat>";
		String beatEnd = "</beat>";
		String typeStart = "<type>";
		String typeEnd = "</type>";
		String separator = ";";

		//Fields of the current beat
		String showBeat = "";
		String title = "";
		String artist = "";
		String file = "";

		int startIndex = 0;
		int endIndex = 0;

		int typeStartIndex = 0;
		int typeEndIndex = 0;

		Vector beatPosition = new Vector();
		Vector beat;
		
		int l = in.length();

		int index = 0;
		int charIndex = 0;

		boolean parseNow = false;
		
		int index2 = 0;
		
		String content = "";
		int contentLength = 0;
		String tempString = "";
		int tempLength = 0;
		
		//Collect the offset of the character before the first separator of each beat
		
		int beatStartIndex = 0;
		
		// First pass over the whole text: for each "<beat>" found after position 0, record the
		// index just before the next ";", which is the last character of the show flag. Example:
		// "<beat>" at 40 gives the flag "1" at 46 and ";" at 47, so 46 is stored. Offsets refer to
		// the untrimmed input.
		while(true){
			if(in.indexOf ( beatStart , beatStartIndex) > 0){
				beatStartIndex = in.indexOf ( separator , in.indexOf ( beatStart , beatStartIndex));
				beatPosition.addElement ( new Integer(beatStartIndex - 1) );
			} else {
				break;
			}
		}
		
		int beatCounter = 0;
		
		// Second pass: each "<type>...</type>" block is cut out and its beats are parsed in text
		// order, so beatCounter lines up with the offsets from the first pass.
		while ( charIndex < l ){
			if ( in.startsWith ( typeStart , charIndex ) ){
				//Type found
				parseNow = true;
				typeStartIndex = charIndex + typeStart.length();
				index = typeStartIndex;
				
				while( index < l ){
					if(in.startsWith ( typeEnd , index )){
						//Full type
						beat = new Vector();
						typeEndIndex = index;
						content = in.substring( typeStartIndex , typeEndIndex );
						content = content.trim();
						contentLength = content.length();
						index2 = 0;
						while ( index2 < contentLength ){
							if ( content.startsWith(beatStart, index2)){
								if ( parseNow ){
									// Text before the first "<beat>" in a block is the style name;
									// content is then cut so it starts at "<beat>".
									type = content.substring( 0 , index2);
									type = type.trim();
									parseNow = false;

									content = content.substring( index2 , contentLength);

									contentLength = content.length();
									index2 = 0;
								}
								// Every remaining content string starts with "<beat>", so the beat
								// body always begins at offset 6.
								startIndex = beatStart.length();

							}
							// At "</beat>", the body is split on ";": field 0 is the show flag,
							// then title, artist and file. Text after the fourth separator is
							// ignored.
							if (content.startsWith(beatEnd, index2)){
								//Beat here
								endIndex = index2;
									
								tempString = content.substring( startIndex , endIndex);
								
								tempString = tempString.trim();
								tempLength = tempString.length();
								int fieldIndex = 0;
								int partIndex = 0;
								
								while( partIndex < tempLength ){
									if ( tempString.startsWith(separator, partIndex)){
										if ( fieldIndex == 0 ){
											showBeat = tempString.substring( 0 , partIndex );
										} else if (fieldIndex == 1){
											title = tempString.substring( 0 , partIndex );
											title = title.trim();
										} else if (fieldIndex == 2){
											artist = tempString.substring( 0 , partIndex );
											artist = artist.trim();
										} else if (fieldIndex == 3){
											file = tempString.substring( 0 , partIndex );
											file = file.trim();
										}
										fieldIndex++;
										
										tempString = tempString.substring( partIndex + 1 , tempLength );
										tempString = tempString.trim();
										
										tempLength = tempString.length();
										partIndex = 0;
										
										partIndex++;
									} else {
										partIndex++;
									}
								}
								
								// Stored order differs from file order: title, artist, file, show
								// flag, then the offset.
								beat.addElement ( title );
								beat.addElement ( artist );
								beat.addElement ( file );
								beat.addElement ( showBeat );
								
								// beatCounter counts beats across all blocks, including beats
								// whose style is not recognised, so offsets stay aligned with the
								// first pass.
								beat.addElement ( beatPosition.elementAt ( beatCounter ) );
								
								// Styles match by prefix, so any name starting with "rock" counts
								// as rock. The same record goes into the featured list only when
								// its flag is exactly "1".
								if ( type.startsWith ( "rock" ) ) {
									rockBeats.addElement(beat);
									if(showBeat.equals ( "1" )){
										rockFeatured.addElement(beat);
									}
								} else if ( type.startsWith ( "hiphop" ) ) {
									hipHopBeats.addElement(beat);
									if(showBeat.equals ( "1" )){
										hipHopFeatured.addElement(beat);
									}
								} else if ( type.startsWith ( "pop" ) ) {
									popBeats.addElement(beat);
									if(showBeat.equals ( "1" )){
										popFeatured.addElement(beat);
									}
								} else if ( type.startsWith ( "dance" ) ) {
									danceBeats.addElement(beat);
									if(showBeat.equals ( "1" )){
										danceFeatured.addElement(beat);
									}
								} else {
									Log.log( "Type " + type + " cant be used!!" );
								}

								beat = new Vector();
								
								// Drops the parsed beat and its end tag, so the next "<beat>" sits
								// at the start of content again.
								content = content.substring( index2 + beatEnd.length(), contentLength);
								
								content = content.trim();
								contentLength = content.length();
								index2 = 0;
								beatCounter++;
							}

							index2++;
						}
						break;
					} else {
						index++;
					}
				}
				in = in.substring ( typeEndIndex, l );
				
				in = in.trim();
				// The input is cut at the end of the type block and rescanned from the start,
				// which makes charIndex local to the shortened string.
				l = in.length();
				charIndex = 0;
			}
			charIndex++;
		}
	}
	
	/**
	 * Returns the featured or full list for typeIndex depending on useAllBeats. An unknown
	 * typeIndex yields a new empty Vector, not one of the stored lists.
	 */
	public final Vector getBeatList() {
		if ( !useAllBeats ) {
			switch ( typeIndex ) {
			case 0:
				return rockFeatured;
			case 1:
				return hipHopFeatured;
			case 2:
				return popFeatured;
			case 3:
				return danceFeatured;
			}
		} else {
			return getAllBeats( typeIndex );
		}
		return new Vector();
	}

	private Vector getAllBeats( int itemType ) {
		switch ( itemType ) {
		case 0:
			return rockBeats;
		case 1:
			return hipHopBeats;
		case 2:
			return popBeats;
		case 3:
			return danceBeats;
		}
		return new Vector();
	}

	/**
	 * The catalogue path is basePath + cardPath. A read error is printed and leaves the data null,
	 * so parsing is skipped.
	 */
	public final void loadBeatFile() {
		byte[] beatBytes = null;
		String beatFileName;

		beatFileName = host.basePath + host.cardPath;

		FileStore f = FileStore.getInstance();
		
		try {
			beatBytes = f.readFile( beatFileName );
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		loadBeats( beatBytes );

		//Get garbage collector to free memory
		System.gc();
	}

	public final void setBeatEnabled( boolean enabled, int itemType, String itemSrc ) {
		// Searches the full list of itemType so that beats which are not featured are found too.
		// The caller's type, cursors and mode are left untouched.
		boolean found = false;
		Vector beats = getAllBeats( itemType );
		Vector beat = null;
		int itemCount = beats.size();
		String src = null;

		int itemIndex = 0;
		// Compares against element 2, the file name, and stops at the first match.
		for ( itemIndex = 0; itemIndex < itemCount; itemIndex++ ) {
			beat = (Vector) beats.elementAt( itemIndex );
			src = (String) beat.elementAt( 2 );
			if ( src.equals( itemSrc ) ) {
				found = true;
				break;
			}
		}

		// Featured and full lists share record objects, so this flag change also shows through
		// getBeatList in featured mode.
		if ( found ) {
			if ( !enabled ) {
				beat.setElementAt( "0", 3 );
			} else {
				beat.setElementAt( "1", 3 );
			}
			beats.setElementAt( beat, itemIndex );
		}
	}

	/**
	 * The download is tried from cachePath, with the same relative path under basePath passed as
	 * the second location. FileStore gets the beat state before the download starts.
	 */
	public final void startBeatDownload() {
		Log.log( "DOWNLOADING BEAT" );
		
		int seconds = getBeatOffset();
		
		String downloadUrl = host.cachePath
				+ "module_beatbox/beats/audio/" + typeIndex + "/" + getBeatFile();
		
		String downloadUrlBackup = host.basePath + "module_beatbox/beats/audio/" + typeIndex + "/" + getBeatFile();
		
		FileStore f = FileStore.getInstance();
		f.setBeatState(true, seconds, typeIndex, getBeatFile() );
		
		downloader = Downloader.startDownload( downloadUrl, downloadUrlBackup, f );
	}
	
	public final void setAutoAdvance( boolean enabled ) {
		autoAdvance = enabled;
	}

	/**
	 * Requires an earlier startBeatDownload; otherwise downloader is still null.
	 */
	public static void stopBeatDownload() {
		Log.log( "STOPPING BEAT DOWNLOAD" );
		downloader.cancel();
	}

	/**
	 * Runs this object's run() on a new thread, so the delete and commit happen off the caller's
	 * thread.
	 */
	public final void uninstallBeats() {
		Log.log( "UNINSTALLING" );
		Thread uninstall = new Thread( this );
		uninstall.start();
	}

	/**
	 * Reads the record at beatPos, the all-beats cursor, and treats only a show flag of "1" as
	 * enabled. A non-numeric flag makes parseInt throw.
	 */
	public final boolean isBeatEnabled() {
		Vector beats = getBeatList();
		if ( beats.size() > 0 ) {
			Vector beat = (Vector) beats.elementAt( beatPos );
			int status = Integer.parseInt( (String) beat.elementAt( 3 ) );
			if ( status != 1 )
				return false;
			return true;
		} else {
			Log.log( "There are no available beats for this type" );
			return false;
		}
	}
	
	public final int getBeatCount(){
		return getBeatList().size();
	}
	
	/**
	 * The player is closed but the field is kept; createPlayers later sees CLOSED and skips the
	 * deallocate call.
	 */
	public final void returnToMenu() {
		if(host.compactLayout){
			host.setFooterLabels( 3, 2 );
		} else {
			host.setFooterLabelsWithCenter( 2, 3, 13 );
		}
		
		if ( player != null ) {
			player.close();
		}
	}

	/**
	 * Switches back to the featured lists and builds a player for the record at beatIndex.
	 */
	public final void useFeaturedBeats() {
		useAllBeats = false;
		createPlayers();
	}

	private void createPlayers() {
		String mimeType = "audio/midi";
		Vector beats = getBeatList();
		FileStore f = FileStore.getInstance();
		if ( beats.size() == 0 ) {
			Log.log( "There are no available beats for this type!" );
		} else {
			try {
				Vector beat = (Vector) beats.elementAt( beatIndex );
				String path = host.basePath + "module_beatbox/beats/audio/" + typeIndex + "/" + beat.elementAt( 2 );
				System.out.println( path );
				// Any earlier player is released first unless it is already closed, since calling
				// deallocate on a closed player is not allowed.
				if ( player != null ) {
					if ( player.getState() != Player.CLOSED ) {
						player.deallocate();
						player.close();
					}
					player = null;
				}
				player = f.createPlayer( path, mimeType );
				volumeControl = null;
				// VolumeControl levels run from 0 to 100, so 100 is full volume. A device without
				// the control still plays at its default level.
				volumeControl = (VolumeControl) player.getControl( "VolumeControl" );
				if ( volumeControl != null ) {
					volumeControl.setLevel( 100 );
				} else {
					Log.log( "BeatBox.createBeatBoxPlayers() _ NULL VOLUME RC" );
				}
				// Prefetching here keeps start latency low. The listener lets playerUpdate restart
				// the beat at end of media.
				player.prefetch();
				player.addPlayerListener( this );
			} catch ( Exception e ) {
				Log.log( "createBeatBoxPlayers error" );
				e.printStackTrace();
			}
		}
		System.gc();
	}

	public final void closePlayer(){
		try
		{
			if ( player != null ){
				player.close();
				player = null;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * In featured mode this does not change the type: it stops playback, marks the arrow as held
	 * and asks the callback to toggle mode. Only in all-beats mode does it cycle the type.
	 */
	public final void changeType( boolean up ) {
		// Change playertype
		boolean[] heldDirection = host.buttonHeld;
		if ( !useAllBeats ) {
			stopPlayback();
			if ( up ) {
				heldDirection[1] = true;
				heldDirection[0] = false;
			} else {
				heldDirection[0] = true;
				heldDirection[1] = false;
			}
			callback.toggleMode();
		} else {
			// Wraps over the four styles, e.g. typeIndex 3 going up becomes 0 and 0 going down
			// becomes 3. Both cursors reset because the old positions refer to the previous list.
			windowStart = 0;
			if ( up ) {
				heldDirection[1] = true;
				if ( typeIndex < typeCount - 1 )
					typeIndex++;
				else
					typeIndex = 0;
			} else {
				heldDirection[0] = true;
				if ( typeIndex > 0 )
					typeIndex--;
				else
					typeIndex = typeCount - 1;
			}

			beatIndex = 0;
			beatPos = 0;

			if ( !useAllBeats ) {
				if(host.compactLayout){
					host.setFooterLabels( 3, 2 );
				} else {
					host.setFooterLabelsWithCenter( 2, 3, 13 );
				}
			} else {
				if(host.compactLayout){
					host.setFooterLabels( 0, 2 );
				} else {
					host.setFooterLabelsWithCenter( 2, 0, 13 );
				}
			}
			// The tempo resets to the first record of the new list, which must not be empty.
			Vector beats = getBeatList();
			Vector beat = (Vector)beats.elementAt( beatIndex );
			defaultBpm = Integer.parseInt( (String)beat.elementAt( 1 ) );
			bpm = defaultBpm;
		}
	}

	/**
	 * Walks beatIndex through the featured list and crosses into the next or previous style at
	 * either end, stopping playback first.
	 */
	private void changeBeat( boolean up ) {
		Vector beats = getBeatList();
		int beatSize = beats.size();
		
		stopPlayback();
		if ( up ) {
			host.buttonHeld[3] = true;
			// Past the last beat it moves to the next style at index 0, wrapping from dance back
			// to rock.
			if ( beatIndex < beatSize - 1 ) {
				beatIndex++;
			} else {
				beatIndex = 0;
				if ( typeIndex < typeCount - 1 ) {
					typeIndex++;
				} else {
					typeIndex = 0;
				}
			}
		} else {
			host.buttonHeld[2] = true;
			if ( beatIndex > 0 ) {
				beatIndex--;
			} else {
				// Before the first beat it moves to the previous style and lands on that list's
				// last beat. Example: rock index 0 going down gives dance with beatIndex =
				// danceFeatured.size() - 1.
				if ( typeIndex > 0 ) {
					typeIndex--;
				} else {
					typeIndex = typeCount - 1;
				}
				beats = getBeatList();
				beatSize = beats.size();
				beatIndex = beatSize - 1;
			}
		}

		if(host.compactLayout){
			host.setFooterLabels( 3, 2 );
		} else {
			host.setFooterLabelsWithCenter( 2, 3, 13 );
		}
		
		// The tempo restarts from the new record's value, dropping any manual change.
		Vector beat = (Vector)getBeatList().elementAt( beatIndex );
		defaultBpm = Integer.parseInt( (String)beat.elementAt( 1 ) );
		bpm = defaultBpm;
	}

	/**
	 * Returns the featured cursor to the first beat and reloads its tempo; the current list must
	 * not be empty.
	 */
	public final void resetBeat() {
		beatIndex = 0;
		if(host.compactLayout){
			host.setFooterLabels( 3, 2 );
		} else {
			host.setFooterLabelsWithCenter( 2, 3, 13 );
		}
		Vector beats = getBeatList();
		Vector beat = (Vector)beats.elementAt( beatIndex );
		defaultBpm = Integer.parseInt( (String)beat.elementAt( 1 ) );
		bpm = defaultBpm;
	}

	/**
	 * Moves the all-beats cursor beatPos by one, wrapping at both ends and scrolling windowStart
	 * so the cursor stays inside a page of MainCanvas.rowsPerPage rows.
	 */
	public final void stepBeat( boolean up ) {
		Vector beats = getBeatList();

		if ( !up ) {
			// Moving down scrolls once the cursor is more than rowsPerPage - 3 rows below
			// windowStart, except near the end. Example with 6 rows: beatPos 4, windowStart 0
			// gives 4 > 3, so windowStart becomes 1 and beatPos 5.
			if ( beatPos < beats.size() - 1 ) {
				if ( beatPos < beats.size() - 2 ) {
					if ( beatPos - windowStart > MainCanvas.rowsPerPage - 3 ){
						windowStart++;
					}
				}
				beatPos++;
			} else {
				beatPos = 0;
				windowStart = 0;
			}
		} else {
			// Moving up scrolls back when the cursor is on the second visible row, and reaching
			// row 0 always resets the window.
			if ( beatPos > 0 ) {
				if ( windowStart > 0 ) {
					if ( beatPos == windowStart + 1 ){
						windowStart--;
					}
				}
				beatPos--;
				if ( beatPos == 0 ){
					windowStart = 0;
				}
			} else {
				// Wrapping to the last beat shows the final page. Example: 10 beats and 6 rows
				// give beatPos 9 and windowStart 4. Short lists keep their window.
				beatPos = beats.size() - 1;
				if ( beats.size() > MainCanvas.rowsPerPage ){
					windowStart = beats.size() - 1 - ( MainCanvas.rowsPerPage - 1 );
				}
			}
		}
		// The footer depends on the file: "1.mid" and "2.mid" get their own label, and other beats
		// get one label when enabled and another when not.
		String file = getBeatFile();
		if(file.equals ( "1.mid" ) || file.equals ( "2.mid" )){
			if(host.compactLayout){
				host.setFooterLabels( 0, 2 );
			} else {
				host.setFooterLabelsWithCenter( 2, 0, 13 );
			}
		} else {
			if ( isBeatEnabled() ){
				if(host.compactLayout){
					host.setFooterLabels( 9, 2 );
				} else {
					host.setFooterLabelsWithCenter( 2, 9, 13 );
				}
			} else {
				if(host.compactLayout){
					host.setFooterLabels( 8, 2 );
				} else {
					host.setFooterLabelsWithCenter( 2, 8, 13 );
				}
			}
		}
	}

	/**
	 * Featured mode reads the record at beatIndex and all-beats mode the one at beatPos. Element 2
	 * is the file name.
	 */
	public final String getBeatFile() {
		currentBeats = getBeatList();
		currentBeat = null;
		if ( !useAllBeats )
			currentBeat = (Vector) currentBeats.elementAt( beatIndex );
		else {
			currentBeat = (Vector) currentBeats.elementAt( beatPos );
		}
		return (String) currentBeat.elementAt( 2 );
	}

	/**
	 * Returns "-" for an empty list. In featured mode an out-of-range beatIndex is first moved by
	 * changeBeat(false).
	 */
	private String getBeatTitle(){
		currentBeats = getBeatList();
		if ( currentBeats.size() > 0 ) {
			currentBeat = null;
			if ( !useAllBeats ) {
				if ( beatIndex >= currentBeats.size() ) {
					changeBeat( false );
					
				}
				currentBeat = (Vector) currentBeats.elementAt( beatIndex );
			} else {
				currentBeat = (Vector) currentBeats.elementAt( beatPos );
			}

			return (String) currentBeat.elementAt( 0 );
		} else {
			return "-";
		}
	}

	/**
	 * Drops the first four characters, e.g. "abcdGroove" shows as "Groove". A shorter title is
	 * shown whole, and a four-character title becomes empty.
	 */
	private String getShownTitle(){
		String title = getBeatTitle();
		return title.length() < 4 ? title : title.substring( 4 );
	}

	/**
	 * Always reads at beatPos, whatever the mode, and returns the catalogue offset stored by
	 * parseBeats.
	 */
	private int getBeatOffset(){
		currentBeats = getBeatList();
		currentBeat = (Vector)currentBeats.elementAt( beatPos );
		if ( currentBeat != null ){
			return ( (Integer)currentBeat.elementAt( 4 ) ).intValue();
		} else {
			return new Integer(-1).intValue();
		}
	}
	
	/**
	 * Style names come from the Texts tables for the host's current language.
	 */
	public final String getTypeName() {
		switch ( typeIndex ) {
		case 0:
			return Texts.typeRock[host.languageIndex];
		case 1:
			return Texts.typeHipHop[host.languageIndex];
		case 2:
			return Texts.typePop[host.languageIndex];
		case 3:
			return Texts.typeDance[host.languageIndex];
		}

		return "Error when getting type name";
	}

	public final int getBeatPos() {
		return beatPos;
	}

	/**
	 * Resets the footer, stops the animator and rewinds the player so the next start plays from
	 * the beginning.
	 */
	public final void stopPlayback() {
		if(host.compactLayout){
			host.setFooterLabels( 3, 2 );
		} else {
			host.setFooterLabelsWithCenter( 2, 3, 13 );
		}
		// The animator loop runs only while playThread is its own thread, so clearing it ends that
		// thread after its current sleep.
		playThread = null;

		if ( player != null ) {
			MusicMate.playbackStopped();
			
			try {
				player.stop();
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			// If the player still reports STARTED after the first stop, stop is tried once more.
			int result = player.getState();
			if ( result == Player.STARTED) {
				try {
					player.stop();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			// Each step has its own catch, so a failed stop does not prevent the rewind.
			try {
				player.setMediaTime( 0 );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs an existing player, so createPlayers or useFeaturedBeats must have run first. The
	 * player is rebuilt for the current beat and then started.
	 */
	public final void startPlayback() {
		if ( player != null ) {
			
			MusicMate.playbackStarted();
			// Rebuilding picks up a beat chosen since the last player was made.
			createPlayers();
			startPlayer();

			if(host.compactLayout){
				host.setFooterLabels( 4, 0 );
			} else {
				host.setFooterLabelsWithCenter( 0, 4, 13 );
			}
			// Integer timing: at 120 bpm a beat is 60000/120 = 500 ms and a pulse is 500/32 = 15,
			// halved to 7 ms. The 32 pulses therefore drain in about 224 ms, roughly half a beat,
			// and the bars stay empty until the next beat refills them.
			beatPeriodMs = 60000 / ( bpm );
			pulsePeriodMs = ( 60000 / ( bpm ) ) / subdivisions / 2;
			pulses = subdivisions;

			// The animator is created once and reused, so its lastBeat starts at the time of the
			// first playback.
			if ( animator == null ) {
				animator = new Runnable() {
					private long lastBeat;
					private long now;
					
					{
						lastBeat = System.currentTimeMillis();
						now = System.currentTimeMillis();
					}
					
					public final void run() {
						Thread thread = Thread.currentThread();
						while ( playThread == thread ) {
							try {
								Thread.sleep( pulsePeriodMs );
							} catch ( Exception e ) {
								e.printStackTrace();
							}
							
							if ( pulses > 0 ) {
								pulses--;
							}

							now = System.currentTimeMillis();

							// Measured against wall-clock time, so a late sleep does not shift
							// later beats: the bars refill as soon as a full beat period has
							// passed.
							if ( now - lastBeat >= beatPeriodMs ) {
								lastBeat = System.currentTimeMillis();
								pulses = subdivisions;
							}
							host.repaint();
						}
					}
				};
			}

			// Only one animator thread is started; playerUpdate clears playThread before calling
			// here so a new thread takes over.
			if ( playThread == null ) {
				playThread = new Thread( animator );
				playThread.start();
			}

		}
	}

	/**
	 * Raises bpm by 10 only while it is below 280 and marks the right tempo arrow as pressed for
	 * one frame.
	 */
	private void increaseTempo() {
		host.buttonHeld[5] = true;
		if ( bpm < 280 )
			bpm += 10;
		beatPeriodMs = 60000 / ( bpm );
		pulsePeriodMs = ( 60000 / ( bpm ) ) / subdivisions / 2;
		// TempoControl takes milli-beats per minute, so 120 bpm is passed as 120000.
		setTempo( bpm * 1000 );
	}

	private void decreaseTempo() {
		host.buttonHeld[4] = true;
		if ( bpm > 80 )
			bpm -= 10;
		beatPeriodMs = 60000 / ( bpm );
		pulsePeriodMs = ( 60000 / ( bpm ) ) / subdivisions / 2;
		setTempo( bpm * 1000 );
	}

	/**
	 * Does nothing without a player or when the player has no TempoControl; the animator timing is
	 * updated by the callers either way.
	 */
	private void setTempo( int millirate ) {
		if ( player != null ) {
			tempoControl = null;
			tempoControl = (TempoControl) player.getControl( "TempoControl" );
			if ( tempoControl != null ) {
				tempoControl.setTempo( millirate );
			}
		}
	}

	/**
	 * The tempo is applied both before and after start(), and a MediaException from start is only
	 * printed.
	 */
	private void startPlayer() {
		if ( player != null ) {
			try {
				setTempo( bpm * 1000 );
				player.start();
				setTempo( bpm * 1000 );
			} catch ( MediaException e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves the focused row with wrap-around, e.g. from row 0 going up to row 2. The previous row
	 * and direction are kept for the slide animation.
	 */
	public final void setSlideDirection( boolean up ) {
		prevSlot = selected;

		reverseSlide = up;
		if ( !up ){
			host.buttonHeld[1] = true;
			if ( selected < slotCount - 1 ){
				selected++;
			} else {
				selected = 0;
			}
		} else {
			host.buttonHeld[0] = true;
			if ( selected > 0 ){
				selected--;
			} else {
				selected = slotCount - 1;
			}
		}

		// The slide runs only when auto-advance is off; otherwise the highlight jumps straight to
		// the new row.
		if(autoAdvance){
			slideActive = false;
		} else {
			slideActive = true;
		}
	}

	public final boolean isPlaying() {
		if ( player != null ) {
			int result = player.getState();
			if ( result == Player.STARTED ) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * At end of media the animator is detached and startPlayback rebuilds and restarts the player,
	 * so the beat loops until stopPlayback.
	 */
	public final void playerUpdate( Player player, String event, Object eventData ) {
		if ( event.equals( PlayerListener.END_OF_MEDIA ) ) {
			playThread = null;
			startPlayback();
		}
	}
	
	/**
	 * Repaints every 15 ms at fixed rate, starting at once, so animations keep running while no
	 * beat is playing.
	 */
	public final void startRepaintTimer(){
		repaintTimer = new Timer();
		repaintTask = new TimerTask(){
	      public void run(){
	        host.repaint();
	      }
	    };
	    repaintTimer.scheduleAtFixedRate(repaintTask, 0, 15);
	}
	
	/**
	 * Cancels both the timer and its task and clears them, so a later start begins fresh.
	 */
	public final void stopRepaintTimer(){
		if(repaintTimer != null && repaintTask != null){
			if(repaintTimer != null){
				repaintTimer.cancel();
			}
			if(repaintTask != null){
				repaintTask.cancel();
			}
			repaintTimer = null;
			repaintTask = null;
		}
	}
	
	/**
	 * Draws the panel, the focus marks, the six arrows, the three rows of text, the tempo slider
	 * and the pulse bars. During a slide, each call also advances that animation by one step.
	 */
	public final void drawBeatBox( Graphics g ) {
		g.setFont( Layout.menuFont );

		int endX = 76;

		// The first 4 characters of every title are dropped; a shorter title is shown whole.
		String text = getTypeName() + " " + getShownTitle();
		// Panel width is the widest of 76 px, the type-and-title text and the label, plus 48 px
		// for the arrows. Example: 100 px text on a 240 px screen gives width 148 and startX 46.
		int textWidth = Layout.menuFont.stringWidth( text );
		if ( textWidth > endX ) {
			endX = textWidth;
		}

		textWidth = Layout.menuFont.stringWidth( Texts.beatBoxLabel[host.languageIndex] );
		if ( textWidth > endX ) {
			endX = textWidth;
		}

		endX += 48;

		int startX = ( host.screenWidth - endX ) / 2;
		host.drawPanel( g, startX, Layout.gridPositionsD[0][1], endX, 80, true );

		int yOffset = 0;
		int slideOffset = 1;

		// Without a slide the marks sit on the selected row; rows are at gridPositionsD entries 0,
		// 2 and 4.
		if ( !slideActive ) {
			yOffset = Layout.gridPositionsD[selected * 2][1] - slideOffset;
		} else {
			// Each frame moves the marks stepOffsets[slideStep] * 2 px away from the previous row.
			// A wrap starts 30 px beyond the opposite end row, so the marks enter from outside the
			// panel.
			if ( slideStep < Layout.stepOffsets.length - 1 ) {
				slideStep++;
				if ( reverseSlide ) {
					if ( prevSlot != 0 ){
						yOffset = Layout.gridPositionsD[prevSlot * 2][1] - ( slideOffset * Layout.stepOffsets[slideStep] * 2 );
					} else {
						yOffset = ( Layout.gridPositionsD[( slotCount - 1 ) * 2][1] + 30 ) - ( slideOffset * Layout.stepOffsets[slideStep] * 2 );
					}
				} else {
					if ( prevSlot != slotCount - 1 ) {
						yOffset = ( Layout.gridPositionsD[prevSlot * 2][1] ) + ( slideOffset * Layout.stepOffsets[slideStep] * 2 );
					} else {
						yOffset = ( Layout.gridPositionsD[0][1] - 30 ) + ( slideOffset * Layout.stepOffsets[slideStep] * 2 );
					}
				}
			} else if ( slideActive ) {
				slideActive = false;
				slideStep = 0;
				yOffset = Layout.gridPositionsD[selected * 2][1] - slideOffset;
			}
		}

		host.drawSideMarks(g, startX, yOffset, endX, Layout.gridPositionsD[0][1], 80 );

		g.setClip( 0, 0, host.screenWidth, host.screenHeight );
		g.setColor( 0x222222 );

		g.drawImage( host.instrumentImage, Layout.originTop[0], Layout.originTop[1], Graphics.TOP | Graphics.LEFT );
		if ( isPlaying() ) {
			g.drawImage( host.pressedImage, Layout.originBottom[0], Layout.originBottom[1], Graphics.TOP | Graphics.LEFT );
		}

		g.setColor( 0x888888 );
		int j;
		if ( host.state == 2 ) {
			// Arrow j belongs to row j / 2, left when j is even and right when odd. The tempo
			// arrows are hidden at exactly 80 and 280 bpm.
			for ( j = 0; j < 6; j++ ) {
				if ( ( j == 4 && bpm == 80 ) || ( j == 5 && bpm == 280 ) ) {
				} else {
					// In state 2 a held arrow on the focused row is drawn pressed, and each drawn
					// arrow's held flag is cleared, so a press shows for one frame.
					if ( !host.buttonHeld[j] && j / 2 == selected ) {
						if ( j % 2 == 0 ) {
							g.drawImage( host.normalButtons[j % 2], startX + 2, Layout.gridPositionsD[j][1],
									Graphics.TOP | Graphics.LEFT );
						} else {
							g.drawImage( host.normalButtons[j % 2], startX + endX - 20, Layout.gridPositionsD[j][1],
									Graphics.TOP | Graphics.LEFT );
						}
					} else {
						if ( j % 2 == 0 ){
							g.drawImage( host.pressedButtons[j % 2], startX + 2, Layout.gridPositionsD[j][1], Graphics.TOP
									| Graphics.LEFT );
						} else {
							g.drawImage( host.pressedButtons[j % 2], startX + endX - 20, Layout.gridPositionsD[j][1],
									Graphics.TOP | Graphics.LEFT );
						}
						host.buttonHeld[j] = false;
					}
				}
			}
		} else {
			for ( j = 0; j < 6; j++ ) {
				if ( ( j == 4 && bpm == 80 ) || ( j == 5 && bpm == 280 ) ) {
				} else {
					// In other states the arrows on the focused row use the normal image and the
					// rest the pressed one, and held flags are left alone.
					if ( j / 2 == selected ) {
						if ( j % 2 == 0 )
							g.drawImage( host.normalButtons[j % 2], startX + 2, Layout.gridPositionsD[j][1],
									Graphics.TOP | Graphics.LEFT );
						else
							g.drawImage( host.normalButtons[j % 2], startX + endX - 20, Layout.gridPositionsD[j][1],
									Graphics.TOP | Graphics.LEFT );
					} else {
						if ( j % 2 == 0 )
							g.drawImage( host.pressedButtons[j % 2], startX + 2, Layout.gridPositionsD[j][1], Graphics.TOP
									| Graphics.LEFT );
						else
							g.drawImage( host.pressedButtons[j % 2], startX + endX - 20, Layout.gridPositionsD[j][1],
									Graphics.TOP | Graphics.LEFT );
					}
				}
			}
		}

		g.setColor( 0xFFFFFF );
		// Only the focused row's text is white; the other two are grey.
		if ( selected == 1 || selected == 2 ) {
			g.setColor( 0x858585 );
		} else {
			g.setColor( 0xFFFFFF );
		}
		g.drawString( Texts.beatBoxLabel[host.languageIndex], host.screenWidth / 2, Layout.gridPositionsD[0][1], (Graphics.TOP | Graphics.HCENTER) );

		if ( selected == 0 || selected == 2 ) {
			g.setColor( 0x858585 );
		} else {
			g.setColor( 0xFFFFFF );
		}
		g.drawString( getTypeName() + " " + getShownTitle(), host.screenWidth / 2, Layout.gridPositionsD[2][1], (Graphics.TOP | Graphics.HCENTER) );

		if ( selected == 0 || selected == 1 ) {
			g.setColor( 0x858585 );
		} else {
			g.setColor( 0xFFFFFF );
		}
		g.drawString( "" + bpm, host.screenWidth / 2, Layout.gridPositionsD[4][1], (Graphics.TOP | Graphics.HCENTER) );

		// The slider moves linearly from originMiddle[0] at 80 bpm to originMiddle[1] at 280 bpm.
		// At 180 bpm it sits halfway.
		g.drawImage( host.overlayImage, Layout.originMiddle[0]
				+ (int) ( ( Layout.originMiddle[1] - Layout.originMiddle[0] ) * ( ( bpm - 80 ) / 200.0 ) ), 242,
				Graphics.TOP | Graphics.LEFT );
		g.setFont( Layout.defaultFont );
		g.setColor( 0x006B6B );

		g.drawString( "" + bpm, Layout.originRight[0], Layout.originRight[1], (Graphics.TOP | Graphics.RIGHT) );

		if ( isPlaying() ) {
			// One 2 px bar per remaining pulse at a 4 px pitch from x 98, on both lines. When
			// stopped, a single bar is drawn on each line.
			for ( int i = 0; i < pulses; i++ ) {
				g.fillRect( 98 + i * 4, Layout.originLeft[0], 2, 8 );
				g.fillRect( 98 + i * 4, Layout.originLeft[1], 2, 8 );
			}
		} else {
			g.fillRect( 98, Layout.originLeft[0], 2, 8 );
			g.fillRect( 98, Layout.originLeft[1], 2, 8 );
		}

		g.setFont( Layout.fontLarge );
		g.setColor( 0xFFFFFF );
		g.drawString( (String) host.headerLabels.elementAt( 1 ), host.screenWidth >> 1, 5,
				(Graphics.TOP | Graphics.HCENTER ) );

		// Garbage collection is requested once every 100 draws.
		frameCount++;
		if ( frameCount == 100 ) {
			System.gc();
			frameCount = 0;
		}
	}
	
	
}
