/*
 * Runs a guitar chord screen: it reads a list of guitar types from a text file, parses the chord
 * file for the chosen type into five shape lists, plays the chosen chord's audio through an MMAPI
 * Player, and draws the strings and finger dots on the canvas. cycleGroup picks one of three rows
 * and navigate changes that row's index (type, root or shape). The change then flows through
 * loadChordData, which rebuilds the shape lists, and loadChord, which unpacks one chord into the
 * per-string arrays. startPlayback opens the audio and activates the first fingered string, and
 * each paint call, driven every 15 ms by startRepaint's timer, advances the string frames until
 * none is active. Most methods first call resolveChordType, which picks the type record from
 * typeIndex or chordIndex. presetStore must be set before navigate, paint or updatePreset run.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Acts as the Player's listener so the footer resets when audio stops, as the Runnable for the
 * removal thread started by removeType, and as a ValueListener whose onValue selects and plays a
 * chord.
 */
public final class GuitarChordPlayer implements PlayerListener, Runnable, ValueListener {

    private MainCanvas canvas;
    private Strings strings;
    public Player player;
    private VolumeControl volumeControl;

    /**
     * Number of selectable rows; cycleGroup wraps selectedGroup within 0 to groupCount - 1, and
     * paint uses (groupCount - 1) * 2 as the grid entry of the last row.
     */
    int groupCount = 3;
    /**
     * Row that navigate acts on: 0 moves the type (moveGroup), 1 the root, 2 the shape; paint also
     * draws that row's text in white.
     */
    private int selectedGroup = 0;
    /**
     * Set by cycleGroup unless suspended; while true, paint slides the selection box one step per
     * frame and clears it when the steps run out.
     */
    private boolean scrolling;
    private boolean suspended;
    /**
     * Direction of the last cycleGroup call; paint uses it to slide the box up (true) or down
     * (false).
     */
    private boolean reverseDirection;
    private int previousGroup;
    /**
     * Index into ScreenLayout.stepOffsets; it grows by one per painted frame during a slide and
     * returns to 0 at the end.
     */
    private int scrollStep;

    /**
     * Set by startPlayback and cleared by clearFingers; paint draws the string animation only
     * while it is true.
     */
    private boolean showingChord;
    /**
     * Index into simpleTypes used by resolveChordType when showAllTypes is false; moveGroup wraps
     * it and removeType resets it to 0.
     */
    public int chordIndex; //the current chord index
    /**
     * Root position 0 to 11, wrapped by moveRoot, used as the element index in whichever shape
     * list loadChord reads.
     */
    public int rootIndex;
    /**
     * Shape 0 to 4, which loadChord maps to major, maj7, 7, minor and minor7 in that order.
     */
    public int shapeIndex;

    //data
    private Vector currentChord;
    /**
     * The five lists are rebuilt by parseChords. Each element is a chord Vector holding name,
     * type, audio file, a Vector of int[3] notes, a Vector of finger strings, base fret and level,
     * in that order.
     */
    private Vector majorChords;
    private Vector minorChords;
    private Vector seventhChords;
    private Vector majorSevenChords;
    private Vector minorSevenChords;

    private String rootName;
    private String typeName;
    /**
     * File name within the type's audio folder; startPlayback appends it to the URL.
     */
    private String audioFileName;
    /**
     * Parsed from field 6 of the chord; passed to presetStore as the value to store, look up and
     * test with isHalf.
     */
    public byte level;

    /**
     * Notes of the current chord as int[3] {note type, fret, string number from 1}; note type 1
     * marks a barre note.
     */
    private Vector strumSteps;
    /**
     * String numbers from 1, kept as strings; startPlayback activates the first one, and the last
     * one sets lastString.
     */
    private Vector fingerPositions;
    private int baseFret;
    /**
     * Zero-based index of the last fingered string; the strum animation passes activation on to
     * higher strings only below this index.
     */
    private int lastString;
    /**
     * Six flags, one per string, for strings currently animating; paint advances them and passes
     * activation to the next string.
     */
    private boolean[] stringActive = new boolean[6];
    /**
     * Marks strings listed in fingerPositions; paint picks the pressed fret image for them.
     */
    private boolean[] stringPressed = new boolean[6];
    /**
     * Current animation frame 0 to 5 per string, used to index canvas.rhythmImages.
     */
    private int[] stringFrame = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Per-string fret row, used as an index into MainCanvas.keyColors to find where that string's
     * animation starts drawing.
     */
    private int[] stringY = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * 0, 1 or 2 for the type prefixes matched in resolveChordType, or -1 when none matches;
     * labels, drawing and loading check it before using chord data.
     */
    private int currentType;

    /**
     * {string number, fret} of the note paint is drawing, reused for each note.
     */
    private int[] barrePosition = {
        0, 0
    };

    /**
     * Size text for the type at typeIndex, set by moveType for indexes 0 to 2 and empty otherwise.
     */
    public String beatSize;

    /**
     * When true, activeTypes returns allTypes and resolveChordType picks by typeIndex instead of
     * chordIndex.
     */
    public boolean showAllTypes;
    private int typeIndex = 0;
    /**
     * Each type record is a Vector {name, flag string, Integer id, file name}; the order differs
     * from the file, which lists name, file, flag.
     */
    private Vector allTypes;
    /**
     * The records whose flag read "1" when loadTypes ran; they are the same Vector objects as in
     * allTypes, so flag changes show here, but membership is not updated afterwards.
     */
    private Vector simpleTypes;
    private Vector activeTypes;
    private Downloader downloader;

    private Vector typeRecord;
    private Vector chordRecord;
    /**
     * Holds two things in turn: resolveChordType stores the type record's name in it, and
     * loadChordData then overwrites it with the chord file path.
     */
    private String chordFilePath;
    private Vector chordList;

    /**
     * Set once paint has drawn the single barre image for this frame, so later barre notes draw
     * nothing.
     */
    private boolean barreDrawn;

    /**
     * Counts painted frames; every 100th frame triggers a garbage collection and resets it.
     */
    private int frameCounter = 0;

    Timer timer;
    TimerTask timerTask;

    PresetStore presetStore;

    /**
     * Sets the indexes to 0 and leaves the shape lists empty, so loadChordData must run before
     * loadChord can find a chord. When the application asks for it, the guitar type list is first
     * copied out of the resources, because loadTypes reads it from basePath.
     */
    public GuitarChordPlayer(MainCanvas p_canvas, Strings p_strings) {
        canvas = p_canvas;
        strings = p_strings;

        shapeIndex = 0;
        rootIndex = 0;

        currentChord = new Vector();
        majorChords = new Vector();
        minorChords = new Vector();
        seventhChords = new Vector();
        majorSevenChords = new Vector();
        minorSevenChords = new Vector();

        suspended = false;
        scrolling = false;
        showAllTypes = false;
        selectedGroup = 0;
        scrolling = false;
        previousGroup = 0;
        showingChord = false;

        chordIndex = 0;

        if ( MusicMate.getInstance().extractGuitarData ) {
            FileStore.getInstance().copyResource( "/musicmate4/module_guitar/data/guitars.txt", canvas.basePath + "module_guitar/data/guitars.txt" );
        }

        loadTypes();
    }

    /**
     * Runs on the thread started by removeType, alongside that method. For the current typeIndex
     * it fetches, removes the .bin file and its audio folder, marks the type as not downloaded and
     * stops the canvas.
     */
    public final void run() {
        // typeIndex is read when this thread runs, while removeType keeps running on the caller's
        // thread.
        FileStore fileStore;

        (fileStore = FileStore.getInstance()).fetch( false, getChordId(), typeIndex, typeIndex + ".bin" );

        fileStore.deletePath( canvas.basePath + "module_guitar/audio/" + typeIndex + ".bin" );

        fileStore.deletePath( canvas.basePath + "module_guitar/audio/" + typeIndex + "/" );

        fileStore.prepare( false, 0 );
        // Finds the record whose file name equals typeIndex + ".bin" (for example "2.bin" for
        // index 2) and sets its flag to "0".
        setTypeDownloaded( false, typeIndex + ".bin" );
        canvas.stop();

        System.gc();
    }

    public final void startPlayback() {
        // The URL below is built from currentType, so for type 1 it reads basePath +
        // "module_guitar/audio/1/" + audioFileName.
        currentType = resolveChordType();

        showingChord = true;
        if ( canvas.compactLayout ) {
            canvas.setFooterLabels( 4, 0 );
        } else {
            canvas.setFooterLabelsWithCenter( 0, 4, 13 );
        }

        // Any earlier player is released and closed before a new one is opened, so a single Player
        // holds the audio at a time.
        if ( player != null ) {
            try {
                player.deallocate();
                player.close();
                player = null;
                System.gc();
            } catch ( Exception err ) {
                err.printStackTrace();
            }
        }

        String mimeType = "audio/mpeg";
        String url = canvas.basePath
        + "module_guitar/audio/"
        + currentType
        + "/"
        + audioFileName;

        FileStore fileStore = FileStore.getInstance();
        try {
            // On any failure while opening, prefetching or starting, the stack trace is printed
            // and the string animation below still starts; player may then be null.
            player = fileStore.openPlayer( url, mimeType );
            player.addPlayerListener( this );
            volumeControl = (VolumeControl) player.getControl( "VolumeControl" );
            if ( volumeControl != null ) {
                volumeControl.setLevel( 90 );
            }
            player.prefetch();
            player.start();

        } catch ( Exception err ) {
            err.printStackTrace();
        }
        for ( int i = 0; i < 6; ++i ) {
            stringActive[i] = false;
            stringFrame[i] = 0;
        }

        // Strings are numbered from 1 in the data, so a first finger entry of "3" activates
        // stringActive[2]; the strum starts from that string.
        stringActive[ Integer.parseInt( (String) fingerPositions.elementAt( 0 ) ) - 1] = true;

        System.gc();
    }

    public final boolean isPlaying() {
        if ( player != null ) {
            // 400 is Player.STARTED, so a prefetched or paused player counts as not playing.
            if ( player.getState() == 400 ) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final int resolveChordType() {
        activeTypes = activeTypes();
        if ( activeTypes.size() > 0 ) {
            // The record name's prefix picks the type: a name starting "classic" gives 1. An empty
            // list, or a name with none of the three prefixes, gives -1. As a side effect it sets
            // chordRecord and chordFilePath.
            int index = showAllTypes ? typeIndex : chordIndex;
            chordRecord = (Vector) activeTypes.elementAt( index );
            chordFilePath = (String) chordRecord.elementAt( 0 );
            if ( chordFilePath.startsWith( "acoustic" ) ) {
                return 0;
            } else if ( chordFilePath.startsWith( "classic" ) ) {
                return 1;
            } else if ( chordFilePath.startsWith( "distorted" ) ) {
                return 2;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public final void stopPlayback() {

        // Resets frames and activity but leaves showingChord set; clearFingers is the call that
        // also hides the animation.
        if ( canvas.compactLayout ) {
            canvas.setFooterLabels( 5, 2 );
        } else {
            canvas.setFooterLabelsWithCenter( 2, 5, 13 );
        }
        resetFingers();

        if ( player != null ) {
            // The player is stopped only while it is started. It is closed in any state.
            if ( player.getState() == 400 ) {
                try { player.stop(); } catch ( MediaException err ) { err.printStackTrace(); }
            }
            player.close();
            player = null;
        }
    }

    private Vector activeTypes() {
        if ( !showAllTypes ) {
            //return basic type
            return simpleTypes;
        }
        return allTypes;
    }

    public final void loadChord() {
        // A shapeIndex outside 0 to 4 leaves currentChord unchanged. rootIndex must be below the
        // chosen list's size or elementAt throws.
        if ( shapeIndex == 0 ) {
            currentChord = (Vector) majorChords.elementAt( rootIndex );
        } else if ( shapeIndex == 1 ) {
            currentChord = (Vector) majorSevenChords.elementAt( rootIndex );
        } else if ( shapeIndex == 2 ) {
            currentChord = (Vector) seventhChords.elementAt( rootIndex );
        } else if ( shapeIndex == 3 ) {
            currentChord = (Vector) minorChords.elementAt( rootIndex );
        } else if ( shapeIndex == 4 ) {
            currentChord = (Vector) minorSevenChords.elementAt( rootIndex );
        }

        rootName = strings.localize( (String) currentChord.elementAt( 0 ) );
        typeName = strings.localizeSub( (String) currentChord.elementAt( 1 ) );
        audioFileName = (String) currentChord.elementAt( 2 );
        strumSteps = (Vector) currentChord.elementAt( 3 );
        fingerPositions = (Vector) currentChord.elementAt( 4 );
        baseFret = Integer.parseInt( (String) currentChord.elementAt( 5 ) );
        level = Byte.parseByte( (String) currentChord.elementAt( 6 ) );
        // Clears every string's animation, then marks a string pressed when some finger entry
        // minus 1 equals its index.
        for ( int i = 0; i < 6; ++i ) {
            stringActive[i] = false;
            stringFrame[i] = 0;
            stringPressed[i] = false;
            for ( int k = 0; k < fingerPositions.size(); ++k ) {
                if ( Integer.parseInt( (String) fingerPositions.elementAt( k ) ) - 1 == i ) {
                    stringPressed[i] = true;
                }
            }
        }
        lastString = Integer.parseInt( (String) fingerPositions.lastElement() ) - 1;
        // firstBarre starts at 7, above any string number, so the first barre note that reaches
        // the check always passes.
        int barreCount = 0;
        int firstBarre = 7;

        for ( int i = 0; i < 6; i++ ) {
            stringY[i] = 0;
        }

        // Computes each string's fret row as fret - 1 + baseFret. A plain note sets its string's
        // row. The first barre note raises its string's row only when higher. A later barre note
        // on a lower string sets every string from string - 1 upward; for example with baseFret 1,
        // a second barre {1,1,1} sets all six rows to 1.
        for ( int i = 0; i < strumSteps.size(); ++i ) {
            int noteType = ((int[]) strumSteps.elementAt( i ))[0];
            int string = ((int[]) strumSteps.elementAt( i ))[2] - 1;
            int fret = ((int[]) strumSteps.elementAt( i ))[1];
            int fretY = fret - 1 + baseFret;
            if ( noteType == 1 ) {
                // a second barre note further up the neck covers all strings from there on
                if ( ++barreCount > 1 && string + 1 < firstBarre ) {
                    firstBarre = string;
                    for ( int j = Math.max( string - 1, 0 ); j < 6; ++j ) {
                        stringY[j] = fretY;
                    }
                    continue;
                }
                if ( fretY <= stringY[string] ) {
                    continue;
                }
            }
            stringY[string] = fretY;
        }
    }

    public final void loadChordData() {
        currentType = resolveChordType();
        chordFilePath = "";
        // Each branch builds basePath + "module_guitar/data/" + type + "/chords.txt"; for -1 the
        // path stays empty.
        if ( currentType == 0 ) {
            chordFilePath = canvas.basePath
            + "module_guitar/data/"
            + currentType
            + "/chords.txt";
        } else if ( currentType == 1 ) {
            chordFilePath = canvas.basePath
            + "module_guitar/data/"
            + currentType
            + "/chords.txt";
        } else if ( currentType == 2 ) {
            chordFilePath = canvas.basePath
            + "module_guitar/data/"
            + currentType
            + "/chords.txt";
        }

        byte[] data = null;
        FileStore fileStore = FileStore.getInstance();
        try { data = fileStore.readFile( chordFilePath ); }catch ( Exception err ) { err.printStackTrace(); }
        String str = "";
        // When the read throws or yields no bytes, parseChords is skipped and the shape lists from
        // the previous type remain.
        if ( data != null && data.length >0 ) {
            try { str = new String(data); } catch ( Exception err ) { }
            parseChords( str );
        }
        System.gc();
    }

    /**
     * Reads entries shaped "<type>name;file;flag;</type>", each needing three semicolons. An empty
     * or unreadable file leaves both lists empty.
     */
    public final void loadTypes() {
        allTypes = new Vector();
        simpleTypes = new Vector();
        String file = canvas.basePath + "module_guitar/data/guitars.txt";
        byte[] data = null;
        FileStore fileStore = FileStore.getInstance();
        try { data = fileStore.readFile( file ); } catch ( Exception err ) { err.printStackTrace(); }
        String str = "";
        if ( data != null && data.length > 0 ) {
            try { str = new String(data); }catch ( Exception err ) { err.printStackTrace(); }
        }
        int length = str.length();
        String part = null;
        String name = null;
        String flag = null;
        String fileName = null;

        for ( int i = 0; i < length; ++i ) {
            if ( str.startsWith( "<type>", i ) ) {
                i += 6;
                int first = str.indexOf( ";", i );
                int second = str.indexOf( ";", first + 1 );
                int third = str.indexOf( ";", second + 1 );
                // The id is the position in the text just before the third semicolon; getChordId
                // returns it and it is passed to FileStore.fetch.
                int id = third-1;
                part = str.substring( i, first );
                name = part.trim();
                part = str.substring( first + 1, second );
                fileName = part.trim();
                part = str.substring( second + 1, third );
                flag = part.trim();
                Vector type;
                (type = new Vector()).addElement( name );
                type.addElement( flag );
                type.addElement( new Integer( id ) );
                type.addElement( fileName );
                allTypes.addElement( type );
                // Only types flagged "1" are offered when showAllTypes is false.
                if ( flag.equals( "1" ) ) {
                    simpleTypes.addElement( type );
                }
            }
            if ( str.startsWith( "</type>", i ) ) {
                i += 7;
            }
        }
        System.gc();

    }

    /**
     * Each "<chord>...</chord>" body is a run of fields ended by ";". A field containing ":"
     * becomes a Vector of int[3] notes, one with "," becomes a Vector of strings, and any other
     * stays a String. Text after the last ";" is dropped.
     */
    private void parseChords( String str ) {
        majorChords = new Vector();
        minorChords = new Vector();
        seventhChords = new Vector();
        majorSevenChords = new Vector();
        minorSevenChords = new Vector();

        int length = str.length();
        int next = 0;
        for ( int i = 0; i < length; ++i ) {
            if ( str.startsWith( "<chord>", i ) ) {
                int end = i + 7;
                while ( end < length ) {
                    if ( !str.startsWith( "</chord>", end ) ) {
                        ++end;
                        continue;
                    }
                    next = end + 8;
                    String body = str.substring( i + 7, end );
                    int bodyLength = body.length();
                    Vector chord = new Vector();
                    for ( int j = 0; j < bodyLength; ++j ) {
                        if ( body.startsWith( ";", j ) ) {
                            String field = body.substring( 0, j );
                            field = field.trim();
                            Object value;
                            if ( field.indexOf( ":" ) != -1 ) {
                                int fieldLength = field.length();
                                Vector notes = new Vector();
                                for ( int k = 0; k < fieldLength; ++k ) {
                                    int[] note = {
                                        0, 0, 0
                                    };
                                    // Each note token ends with ":" and takes single digits at
                                    // positions 0, 2 and 4, so "2,1,4:" becomes {2,1,4}: note type
                                    // 2, fret 1, string 4. After a split the remainder is
                                    // rescanned.
                                    if ( field.startsWith( ":", k ) ) {
                                        String token = field.substring( 0, k );
                                        note[0] = Integer.parseInt( token.charAt( 0 ) + "" );
                                        note[1] = Integer.parseInt( token.charAt( 2 ) + "" );
                                        note[2] = Integer.parseInt( token.charAt( 4 ) + "" );
                                        notes.addElement( note );
                                        fieldLength = (field = field.substring( k + 1, fieldLength )).length();
                                        k = 0;
                                    }
                                }
                                value = notes;
                            } else if ( field.indexOf( ":" ) == -1 && field.indexOf( "," ) != -1 ) {
                                Vector items = new Vector();
                                int fieldLength = field.length();
                                for ( int k = 0; k < fieldLength; ++k ) {
                                    // Each item ends with ",", so "4,3," gives "4" and "3"; text
                                    // after the last comma is dropped.
                                    if ( field.startsWith( ",", k ) ) {
                                        items.addElement( field.substring( 0, k ) );
                                        fieldLength = (field = field.substring( k + 1, fieldLength )).length();
                                        k = 0;
                                    }
                                }
                                value = items;
                            } else {
                                value = field;
                            }
                            chord.addElement( value );
                            bodyLength = (body = body.substring( j + 1, bodyLength )).length();
                            j = 0;
                        }
                    }
                    // Field 1 picks the list; any other type text drops the chord. Within a list,
                    // chords keep file order, which is what rootIndex indexes.
                    if ( ((String) chord.elementAt( 1 )).equals( "major" ) ) {
                        majorChords.addElement( chord );
                    } else if ( ((String) chord.elementAt( 1 )).equals( "minor" ) ) {
                        minorChords.addElement( chord );
                    } else if ( ((String) chord.elementAt( 1 )).equals( "7" ) ) {
                        seventhChords.addElement( chord );
                    } else if ( ((String) chord.elementAt( 1 )).equals( "maj7" ) ) {
                        majorSevenChords.addElement( chord );
                    } else if ( ((String) chord.elementAt( 1 )).equals( "minor7" ) ) {
                        minorSevenChords.addElement( chord );
                    }
                    break;
                }
                // Parsing continues on the text after the closing tag, with the scan position
                // reset.
                str = str.substring( next, length );
                length = str.length();
                i = 0;
            }
        }
    }

    public final boolean hasBeat() {
        Vector types;
        if (( types = getTypes()).size() > 0 ) {
            // Reads allTypes at typeIndex and reports whether its flag is "1"; setTypeDownloaded
            // changes that flag.
            Vector type = (Vector) types.elementAt( typeIndex );
            String flag = (String) type.elementAt( 1 );
            int value = Integer.parseInt( flag );
            if ( value == 1 ) {
                return true;
            }
            return false;
        } else {
            Log.log( "There are no available beats for this type" );
        }
        return false;
    }

    public final Vector getTypes() {
        return allTypes;
    }

    public final int getTypeIndex() {
        return typeIndex;
    }

    public final void downloadGuitar() {
        Log.log("DOWNLOADING GUITAR");

        // For typeIndex 1 the file goes from cachePath + "module_guitar/audio/1/1.bin" to basePath
        // + "module_guitar/audio/1.bin".
        String source = canvas.cachePath
        + "module_guitar/audio/"
        + typeIndex
        + "/"
        + typeIndex + ".bin";

        String target = canvas.basePath
        + "module_guitar/audio/"
        + typeIndex + ".bin";

        FileStore fileStore;
        (fileStore = FileStore.getInstance()).fetch( false, getChordId(), typeIndex, typeIndex + ".bin" );
        downloader = Downloader.startDownload( source, target, fileStore);
    }

    public final void cancelDownload() {
        Log.log("STOPPING GUITAR DOWNLOAD");
        // downloader is set by downloadGuitar, so this must follow it.
        downloader.cancel();
    }

    public final void removeType() {
        Thread thread;
        (thread = new Thread( this )).start();
        stopPlayback();
        chordIndex = 0;
        loadChordData();
        loadChord();

        setPresetStore( presetStore );

        System.gc();
    }

    public final void setSuspended( boolean p_bool ) {
        suspended = p_bool;
    }

    private int getChordId() {
        // Also stores the record in typeRecord; typeIndex must be within allTypes.
        typeRecord = (Vector) allTypes.elementAt( typeIndex );
        return ((Integer) typeRecord.elementAt( 2 )).intValue();
    }

    public final void setTypeDownloaded( boolean p_bool, String p_url ) {
        Vector type = null;
        int size = allTypes.size();
        boolean found = false;

        // Matches on the record's file name and stops at the first match; with no match nothing
        // changes.
        for ( int i = 0; i < size; ++i ) {
            type = (Vector) allTypes.elementAt( i );
            String fileName = (String) type.elementAt( 3 );
            if ( fileName.equals( p_url ) ) {
                found = true;
                break;
            }
        }

        if ( found ) {
            if ( !p_bool ) {
                type.setElementAt( "0", 1 );
            } else {
                type.setElementAt( "1", 1 );
            }
            // The same record goes back at its own index; since simpleTypes shares it, the flag
            // change is visible there too.
            allTypes.setElementAt( type, allTypes.indexOf( type ) );
        }
    }

    private void moveRoot( boolean p_bool ) {
        stopPlayback();
        clearFingers();
        // Root changes only while a type resolves; otherwise playback still stops and the fingers
        // clear.
        if ( resolveChordType() > -1 ) {
            if ( p_bool ) {
                // buttonHeld makes paint show this arrow pressed for one frame.
                canvas.buttonHeld[3] = true;
                // Wraps over the twelve roots: 11 goes to 0 and, going back, 0 goes to 11.
                rootIndex = rootIndex < 11 ? rootIndex + 1 : 0;
            } else {
                canvas.buttonHeld[2] = true;
                rootIndex = rootIndex > 0 ? rootIndex - 1 : 11;
            }
            loadChord();
        }
    }

    private void moveShape( boolean p_bool ) {
        stopPlayback();
        clearFingers();
        if ( resolveChordType() > -1 ) {
            if ( p_bool ) {
                canvas.buttonHeld[5] = true;
                // Wraps over the five shapes in the order loadChord maps them.
                shapeIndex = shapeIndex < 4 ? shapeIndex + 1 : 0;
            } else {
                canvas.buttonHeld[4] = true;
                shapeIndex = shapeIndex > 0 ? shapeIndex - 1 : 4;
            }
            loadChord();
        }
    }

    private void moveGroup( boolean p_bool ) {
        stopPlayback();
        activeTypes = activeTypes();
        if ( p_bool ) {
            canvas.buttonHeld[1] = true;
            // With three active types, forward goes 0, 1, 2, 0. Going back, index 0 is first set
            // to the size and then decremented, giving 2. With no types it ends at 0 forward and
            // -1 back, and resolveChordType then yields -1.
            chordIndex = chordIndex < activeTypes.size() - 1 ? chordIndex + 1 : 0;
        } else {
            canvas.buttonHeld[0] = true;
            chordIndex = chordIndex > 0 ? chordIndex : activeTypes.size();
            --chordIndex;
        }

        loadChordData();
        loadChord();

        // Each type has its own preset record store, so the store is reopened after the type
        // changes.
        setPresetStore( presetStore );

        System.gc();
    }

    public final void moveType( boolean p_bool ) {
        Vector types = activeTypes();
        // The direction is inverted compared with the other move methods: false moves forward and
        // true moves back, both wrapping within the active list.
        if ( !p_bool ) {
            typeIndex = typeIndex < types.size() -1 ? typeIndex + 1 : 0;
        } else {
            typeIndex= typeIndex> 0 ? typeIndex : types.size();
            --typeIndex;
        }

        switch ( typeIndex ) {
            case 0:
                beatSize = "311kB";
                break;
            case 1:
                beatSize = "236kB";
                break;
            case 2:
                beatSize = "273kB";
                break;
            default:
                beatSize = "";
                break;
        }

        // Index 0 always gets one footer. Other indexes get a footer that depends on whether
        // hasBeat reports the type's flag as "1".
        if ( typeIndex != 0 ) {
            if ( hasBeat() ) {
                if ( canvas.compactLayout ) {
                    canvas.setFooterLabels( 9, 2 );
                } else {
                    canvas.setFooterLabelsWithCenter( 2, 9, 13 );
                }
            } else {
                if ( canvas.compactLayout ) {
                    canvas.setFooterLabels( 8, 2 );
                } else {
                    canvas.setFooterLabelsWithCenter( 2, 8, 13 );
                }
            }
        } else {
            if ( canvas.compactLayout ) {
                canvas.setFooterLabels( 0, 2 );
            } else {
                canvas.setFooterLabelsWithCenter( 2, 0, 13 );
            }
        }
    }

    /**
     * Hides the string animation as well as resetting it; resetFingers alone leaves showingChord
     * set.
     */
    public final void clearFingers() {
        showingChord = false;
        resetFingers();
    }

    private void resetFingers() {
        for ( int i = 0; i < 6; i++ ) {
            stringActive[i] = false;
            stringFrame[i] = 0;
        }
    }

    private String getRootLabel() {
        if ( currentType > -1 ) {
            return rootName;
        } else {
            return "-";
        }
    }

    private String getChordLabel() {
        if ( currentType > -1 ) {
            return typeName;
        } else {
            return "-";
        }
    }

    private String getTypeLabel() {
        int type = resolveChordType();
        String label = null;
        if ( type == 0 ) {
            // The label arrays are indexed by the canvas language, so each must have an entry per
            // language.
            label = Strings.acousticLabels[ canvas.languageIndex ];
        } else if ( type == 1 ) {
            label = Strings.classicLabels[ canvas.languageIndex ];
        } else if ( type == 2 ) {
            label = Strings.distortedLabels[ canvas.languageIndex ];
        } else {
            label = "-";
        }
        return label;
    }

    public final void startRepaint() {
        // Creates a timer only when none exists, so repeated calls share one 15 ms repaint loop.
        if ( timer == null && timerTask == null ) {
            timer = new Timer();
            timerTask = new TimerTask() {
                public final void run() {
                    // An anonymous TimerTask reaches the private canvas field through the static
                    // accessor at the end of the class.
                    getCanvas( GuitarChordPlayer.this ).repaint();
                }
            };
            timer.scheduleAtFixedRate( timerTask, 0L, 15L );
        }
    }

    public final void stopRepaint() {
        if ( timer != null && timerTask != null ) {
            if ( timer != null ) {
                timer.cancel();
            }

            if ( timerTask != null ) {
                timerTask.cancel();
            }

            // Both are cleared so a later startRepaint can create a new pair.
            timer = null;
            timerTask = null;
        }
    }

    public final void playerUpdate( Player p_player, String p_event, Object p_data ) {
        // Natural end or stop restores the footer that stopPlayback sets.
        if (p_event == PlayerListener.STOPPED || p_event == PlayerListener.END_OF_MEDIA ) {
            if ( canvas.compactLayout ) {
                canvas.setFooterLabels( 5, 2 );
            } else {
                canvas.setFooterLabelsWithCenter( 2, 5, 13 );
            }
        }
    }

    public final void stop() {
        stopPlayback();
    }

    public final void navigate( boolean p_up ) {
        switch (selectedGroup ) {
            case 0:
                moveGroup( p_up );
                break;
            case 1:
                moveRoot( p_up );
                break;
            case 2:
                moveShape( p_up );
                break;
        }

        // The looked-up preset index is not used here; the call needs presetStore to be set.
        getPresetIndex();
    }

    public final void cycleGroup( boolean p_reverse ) {
        reverseDirection = p_reverse;
        previousGroup = selectedGroup;
        // With three rows, forward goes 2 to 0, and reverse goes 0 to 2 and 2 to 1. previousGroup
        // keeps the old row as the start of the slide.
        selectedGroup = !p_reverse ? ( selectedGroup < groupCount - 1 ? selectedGroup + 1 : 0 ) : ( selectedGroup > 0 ? selectedGroup : groupCount ) - 1;
        scrolling = !suspended;
    }

    public final void paint( Graphics p_gfx ) {
        p_gfx.setFont( ScreenLayout.fontSmall );
        currentType = resolveChordType();
        //draw title device
        p_gfx.drawImage( canvas.drumImages[ currentType > -1 ? currentType : 0], 0, 0, Graphics.TOP|Graphics.LEFT );

        // draw buttons
        for ( int i = 0; i < 6; ++i ) {
            if ( stringPressed[i] ) {
                p_gfx.drawImage( canvas.fretImages[1][i], ( 0 + MainCanvas.keyLengths[i]), 88, Graphics.TOP|Graphics.LEFT );
            } else {
                p_gfx.drawImage( canvas.fretImages[0][i], ( 0 + MainCanvas.keyLengths[i]), 88, Graphics.TOP|Graphics.LEFT );
            }
        }

        // black box
        canvas.drawPanel( p_gfx, ScreenLayout.gridPositionsC[0][0] - 10, ScreenLayout.gridPositionsC[0][1], 124, 80, true );

        //long grey box
        if ( scrolling ) {
            // During a slide the box's Y is the old row's Y minus (reverse) or plus (forward)
            // twice the current step offset. When the slide wraps, it starts 30 pixels beyond the
            // other end: below the last row going up, or above the first row going forward.
            if ( scrollStep < ScreenLayout.stepOffsets.length - 1 ) {
                ++scrollStep;
                if ( reverseDirection ) {
                    if ( previousGroup != 0) {
                        canvas.drawSelectionBox( p_gfx, ScreenLayout.gridPositionsC[previousGroup * 2][0] - 10, ScreenLayout.gridPositionsC[previousGroup * 2][1] - 2 * ScreenLayout.stepOffsets[scrollStep], 124, ScreenLayout.gridPositionsC[0][1], 80 );
                    } else {
                        canvas.drawSelectionBox( p_gfx, ScreenLayout.gridPositionsC[previousGroup * 2][0] - 10, ScreenLayout.gridPositionsC[( groupCount - 1) * 2][1] + 30 - 2 * ScreenLayout.stepOffsets[scrollStep], 124, ScreenLayout.gridPositionsC[0][1], ScreenLayout.gridPositionsC[0][1] + 80 );
                    }
                } else {
                    if ( previousGroup != groupCount - 1) {
                        canvas.drawSelectionBox( p_gfx, ScreenLayout.gridPositionsC[previousGroup * 2][0] - 10, ScreenLayout.gridPositionsC[previousGroup * 2][1] + 2 * ScreenLayout.stepOffsets[scrollStep], 124, ScreenLayout.gridPositionsC[0][1], 80 );
                    } else {
                        canvas.drawSelectionBox( p_gfx, ScreenLayout.gridPositionsC[previousGroup * 2][0] - 10, ScreenLayout.gridPositionsC[0][1] - 30 + 2 * ScreenLayout.stepOffsets[scrollStep], 124, ScreenLayout.gridPositionsC[0][1], 80 );
                    }
                }
            } else {
                scrolling = false;
                scrollStep = 0;
                // After the last step the box settles one pixel above the selected row, as in the
                // idle case below.
                canvas.drawSelectionBox( p_gfx, ScreenLayout.gridPositionsC[previousGroup * 2][0] -10, ScreenLayout.gridPositionsC[selectedGroup * 2][1] - 1, 124, ScreenLayout.gridPositionsC[0][1], 80 );
            }
        } else {
            canvas.drawSelectionBox( p_gfx, ScreenLayout.gridPositionsC[previousGroup * 2][0] - 10, ScreenLayout.gridPositionsC[selectedGroup * 2][1] - 1, 124, ScreenLayout.gridPositionsC[0][1], 80 );
        }

        //foreground arrows
        if ( canvas.state == 3) {
            // Arrow i belongs to row i / 2, and i % 2 picks its left or right image. The two type
            // arrows are skipped when simpleTypes holds exactly one entry.
            for ( int i = 0; i < 6; ++i ) {
                if ( ( i != 0 && i != 1 ) || simpleTypes.size() != 1 ) {
                    // In state 3 the selected row's arrows are drawn normal. An arrow flagged in
                    // buttonHeld, or any arrow of another row, is drawn pressed, and the flag is
                    // cleared after one frame.
                    if ( !canvas.buttonHeld[i] && i / 2 == selectedGroup ) {
                        p_gfx.drawImage( canvas.normalButtons[i % 2], ScreenLayout.gridPositionsC[i][0], ScreenLayout.gridPositionsC[i][1], Graphics.HCENTER|Graphics.TOP );
                    } else {
                        p_gfx.drawImage( canvas.pressedButtons[i % 2], ScreenLayout.gridPositionsC[i][0], ScreenLayout.gridPositionsC[i][1], Graphics.HCENTER|Graphics.TOP );
                        canvas.buttonHeld[i] = false;
                    }
                }
            }
        } else {
            for ( int i = 0; i < 6; ++i ) {
                if ( ( i != 0 && i != 1 ) || simpleTypes.size() != 1 ) {
                    if ( i / 2 == selectedGroup ) {
                        p_gfx.drawImage( canvas.normalButtons[i % 2], ScreenLayout.gridPositionsC[i][0], ScreenLayout.gridPositionsC[i][1], Graphics.HCENTER|Graphics.TOP );
                    } else {
                        p_gfx.drawImage( canvas.pressedButtons[i % 2], ScreenLayout.gridPositionsC[i][0], ScreenLayout.gridPositionsC[i][1], Graphics.HCENTER|Graphics.TOP );
                    }
                }
            }
        }

        //type text
        p_gfx.setColor( selectedGroup == 0 ? 0xFFFFFF : 0x858585);
        p_gfx.drawString( getTypeLabel(), ScreenLayout.gridPositionsC[0][0] + 50, ScreenLayout.gridPositionsC[0][1] + 0, Graphics.HCENTER|Graphics.TOP );
        //root text
        p_gfx.setColor( selectedGroup == 1 ? 0xFFFFFF : 0x858585);
        p_gfx.drawString( getRootLabel(), ScreenLayout.gridPositionsC[0][0] + 50, ScreenLayout.gridPositionsC[3][1] + 0, Graphics.HCENTER|Graphics.TOP );
        //chord text
        p_gfx.setColor( selectedGroup == 2 ? 0xFFFFFF : 0x858585);
        p_gfx.drawString( getChordLabel(), ScreenLayout.gridPositionsC[0][0] + 50, ScreenLayout.gridPositionsC[5][1] + 0, Graphics.HCENTER|Graphics.TOP );

        // Draws each string's rhythm image once per pixel row over 192 rows from y 97. A row shows
        // at the string's x only below the fretted point, where keyColors[row] - 20 < y - 3;
        // otherwise it is drawn at twice the screen width, off screen. For keyColors 140 that
        // means offsets above 26.
        if ( showingChord && currentType > -1) { // shows the rhythm slider ups

            p_gfx.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );

            // shows the fretboard animation ups
            for ( int offset = 0; offset < 192; ++offset ) {
                if ( MainCanvas.keyColors[stringY[0]] - 20 < ( offset + 97 - 3 )) {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[0]], ( 0 + MainCanvas.keyLengths[0]), 97 + offset, Graphics.TOP|Graphics.LEFT );
                } else {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[0]], ( 0 + 2 * canvas.screenWidth), 97 + offset, Graphics.TOP|Graphics.LEFT );
                }
                if ( MainCanvas.keyColors[stringY[1]] - 20 < (offset + 97 - 3 )) {
                    p_gfx.drawImage(canvas.rhythmImages[stringFrame[1]], ( 0 + MainCanvas.keyLengths[1]), 97 + offset, Graphics.TOP|Graphics.LEFT );
                } else {
                    p_gfx.drawImage(canvas.rhythmImages[stringFrame[1]], ( 0 + 2 * canvas.screenWidth), 97 + offset, Graphics.TOP|Graphics.LEFT );
                }
                if ( MainCanvas.keyColors[stringY[2]] - 20 < (offset + 97 - 3 )) {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[2]], ( 0 + MainCanvas.keyLengths[2]), 97 + offset, Graphics.TOP|Graphics.LEFT );
                } else {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[2]], ( 0 + 2 * canvas.screenWidth), 97 + offset, Graphics.TOP|Graphics.LEFT );
                }
                if ( MainCanvas.keyColors[stringY[3]] - 20 < (offset + 97 - 3 )) {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[3]], ( 0 + MainCanvas.keyLengths[3]), 97 + offset, Graphics.TOP|Graphics.LEFT );
                } else {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[3]], ( 0 + 2 * canvas.screenWidth), 97 + offset, Graphics.TOP|Graphics.LEFT );
                }
                if ( MainCanvas.keyColors[stringY[4]] - 20 < (offset + 97 - 3 )) {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[4]], ( 0 + MainCanvas.keyLengths[4]), 97 + offset, Graphics.TOP|Graphics.LEFT );
                } else {
                    p_gfx.drawImage( canvas.rhythmImages[stringFrame[4]], ( 0 + 2 * canvas.screenWidth), 97 + offset, Graphics.TOP|Graphics.LEFT );
                }
                if ( MainCanvas.keyColors[stringY[5]] - 20 < (offset + 97 - 3) ) {
                    p_gfx.drawImage( canvas.rhythmImages[ stringFrame[5]], ( 0 + MainCanvas.keyLengths[5]), 97 + offset, Graphics.TOP|Graphics.LEFT );
                } else {
                    p_gfx.drawImage(canvas.rhythmImages[stringFrame[5]], ( 0 + 2 * canvas.screenWidth), 97 + offset, Graphics.TOP|Graphics.LEFT );
                }
            }

            int activeCount = 0;

            // An active string steps from frame 0 to 1. From frame 1 on, each frame it also
            // activates the next string up to lastString, and it stops after frame 5. Since the
            // loop runs upward, the newly activated string moves to frame 1 in the same pass, so
            // the strum spreads one string per frame.
            for ( int i = 0; i < 6; ++i ) {
                if ( stringActive[i] ) {
                    ++activeCount;
                    if ( stringFrame[i] < 1 ) {
                        ++stringFrame[i];
                    } else {
                        if ( stringFrame[i] < 5 ) {
                            ++stringFrame[i];
                        } else {
                            stringFrame[i] = 0;
                            stringActive[i] = false;
                        }

                        if ( i < lastString ) {
                            stringActive[i + 1] = true;
                        }
                    }
                }
            }

            // When no string is active the strum is over and the animation is hidden.
            if ( activeCount == 0 ) {
                clearFingers();
            }
        }

        p_gfx.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );

        // first barre get fret position
        barreDrawn = false;
        int barreCount = 0;
        int firstBarre = canvas.screenWidth;
        if ( currentType > -1) {
            // Clips the finger dots to the 108-pixel-wide fretboard area. Dots use the pad image
            // set when presetStore.isHalf(level) holds, and the beat set otherwise.
            p_gfx.setClip( 0, 0, 108, canvas.screenHeight);
            for ( int i = 0; i < strumSteps.size(); ++i ) {
                int noteType = ((int[])strumSteps.elementAt(i))[0];
                barrePosition[0] = ((int[])strumSteps.elementAt(i))[2];
                barrePosition[1] = ((int[])strumSteps.elementAt(i))[1];
                if (noteType == 1) {
                    if ( barrePosition[0] < firstBarre) {
                        firstBarre = barrePosition[0];
                    }
                    ++barreCount;
                }
                // A plain note draws image noteType - 1 at its string and fret. The first barre
                // note draws a single dot until a second one appears. The second then draws image
                // 5 once, from the lowest barre string number seen, and later barre notes draw
                // nothing.
                if ( barreCount > 1 && !barreDrawn ) {
                    p_gfx.drawImage((presetStore.isHalf(level) ? canvas.padImages : canvas.beatImages)[5], MainCanvas.keyLengths[ firstBarre -1] - 4, MainCanvas.keyColors[ baseFret + barrePosition[1] - 1] - 20, Graphics.TOP|Graphics.LEFT );
                    barreDrawn = true;
                } else if ( noteType != 1 ) {
                    p_gfx.drawImage((presetStore.isHalf(level) ? canvas.padImages : canvas.beatImages)[noteType - 1], MainCanvas.keyLengths[ barrePosition[0] -1 ] - 4, MainCanvas.keyColors[baseFret+ barrePosition[1] - 1] - 20, Graphics.TOP|Graphics.LEFT );
                } else if ( !barreDrawn ) {
                    p_gfx.drawImage(( presetStore.isHalf(level) ?canvas.padImages : canvas.beatImages )[noteType - 1], MainCanvas.keyLengths[ barrePosition[0] - 1] - 4, MainCanvas.keyColors[baseFret + barrePosition[1] - 1] - 20, Graphics.TOP|Graphics.LEFT);
                }
            }
            p_gfx.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight);
        }

        p_gfx.setClip( 0, 0, canvas.screenWidth, canvas.screenHeight );

        p_gfx.setFont( ScreenLayout.fontLarge );
        p_gfx.setColor( 0);
        // The header is drawn twice in black, offset by one and two pixels, before the white copy
        // on top, giving a shadow.
        p_gfx.drawString(( String ) canvas.headerLabels.elementAt( 2 ), ( canvas.screenWidth >> 1 ) + 1, 6, Graphics.HCENTER|Graphics.TOP);
        p_gfx.drawString( ( String ) canvas.headerLabels.elementAt(2), ( canvas.screenWidth >> 1 ) + 2 , 7, Graphics.HCENTER|Graphics.TOP );
        p_gfx.setColor(0xFFFFFF);
        p_gfx.drawString( (String) canvas.headerLabels.elementAt( 2 ), canvas.screenWidth >> 1, 5, Graphics.HCENTER|Graphics.TOP );

        ++frameCounter;
        if ( frameCounter == 100 ) {
            System.gc();
            frameCounter = 0;
        }
    }

    public final void setPresetStore( PresetStore p_store ) {
        presetStore = p_store;
        // The store name ends with the type, for example "MusicMate4_RMS_GuitarPreset2" for type
        // 2, or "-1" when none resolves.
        presetStore.openStore( this, "MusicMate4_RMS_GuitarPreset" + resolveChordType() );
    }

    public final void updatePreset( boolean p_add, int p_value ) {
        if ( p_add ) {
            // A press stores the current chord's level under the given value; a release passes
            // only the value.
            presetStore.onPress( p_value, level );
        } else {
            presetStore.onRelease( p_value );
        }
    }

    private int getPresetIndex() {
       return presetStore.findPreset( level );
    }

    public final void onValue( int p_value ) {
        // -1 means no value, and nothing changes.
        if ( p_value == -1 ) {
            return;
        }

        // Playback starts only when a type resolves, since otherwise the chord lists may hold no
        // usable data.
        setChordIndex( p_value );
        if ( resolveChordType() > -1 ) {
            loadChord();
            startPlayback();
        }
    }

    private void setChordIndex( int p_value ) {
        // Values are numbered from 1, five per root. For example 13 becomes 12, giving root 2 and
        // remainder 2, which selects shape 1 (maj7). Remainder 1 selects shape 2. A value of 0
        // gives remainder -1, which sets root 0 and leaves shapeIndex unchanged.
        --p_value;
        rootIndex = p_value / 5;
        int remainder;
        if (( remainder = p_value % 5 ) == 0) {
            shapeIndex = 0;
        }

        if ( remainder == 1) {
            shapeIndex = 2;
        }

        if ( remainder == 2) {
            shapeIndex = 1;
        }

        if ( remainder == 3) {
            shapeIndex = 3;
        }

        if ( remainder == 4) {
            shapeIndex = 4;
        }
    }

    public final int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Lets the anonymous repaint task in startRepaint reach the canvas.
     */
    static MainCanvas getCanvas( GuitarChordPlayer p_param ) {
        return p_param.canvas;
    }
}
