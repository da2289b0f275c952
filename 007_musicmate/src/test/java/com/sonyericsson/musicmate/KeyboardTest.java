/*
 * Drives the keyboard screen of the running MIDlet through Phone and checks it by three means:
 * MIDI messages caught by a receiver that the first test installs, pixels from screenshots
 * compared with single pixels of the canvas's own images, and the favourites record store. The
 * first test fills canvas and kb, which the image and strip helpers then read, so those helpers
 * work only after the keyboard is open. The second test builds ChordKeyboard by itself and checks
 * how chords.txt is parsed, first on made-up text and then on the shipped file.
 */
package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.junit.After;
import org.junit.Test;

/** Keyboard (screen 4): a chord with its animation, a favourite, the pitch keys, chords.txt. */
public class KeyboardTest {

    /**
     * "xx" is not a supported language, so the first start shows the splash language list that
     * pickLanguage waits for.
     */
    private final Phone phone = new Phone().language("xx");
    /**
     * The receiver is called off the test thread, so the list is synchronized; each entry is the
     * status byte in hex and then data1, e.g. "90 72" for a note-on of 72.
     */
    private final List<String> midi = Collections.synchronizedList(new ArrayList<String>());
    private Object canvas;
    private Object kb;

    @After
    public void tearDown() {
        // Clears the global receiver so a later test does not feed this list.
        Manager.setMidiReceiver(null);
        phone.stop();
    }

    @Test
    public void pitchKeysSendNotesChordAnimatesAndStopsFavouriteIsRecalled() {
        // Set before start so that the program change sent on entering pitch mode is caught as
        // well.
        Manager.setMidiReceiver(new Receiver() {
            public void send(MidiMessage m, long t) {
                ShortMessage s = (ShortMessage) m;
                midi.add(Integer.toHexString(s.getStatus()) + " " + s.getData1());
            }

            public void close() {
            }
        });
        canvas = phone.start().pickLanguage(0);
        phone.click(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        phone.click(Phone.SELECT); // opens the keyboard once its images are loaded
        kb = Phone.field(canvas, "keyboardView");
        Phone.waitFor("the keyboard and its favourites", () -> Phone.intField(canvas, "currentScreen") == 4
                && Phone.field(kb, "presetStore.presets") != null, 30000);
        assertEquals("starts in chord mode", 2, Phone.intField(kb, "mode"));

        // Row 0 switches to pitch mode (program 0), where 1-9, *, 0, # play C5 to B5.
        midi.clear();
        phone.click(Phone.RIGHT);
        assertEquals(1, Phone.intField(kb, "mode"));
        assertTrue(midi.toString(), midi.contains("c0 0"));
        midi.clear();
        int[][] white = (int[][]) phone.staticField("MainCanvas", "pianoKeyPositions");
        int[][] covers = (int[][]) phone.staticField("MainCanvas", "pianoBlackKeyPositions");
        int[] codes = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            phone.click(codes[i]);
            // Each key after the first sends a note-off for the previous note and then its own
            // note-on: for i = 3 ('4') that is "80 74", "90 75".
            expected.addAll(i == 0 ? Arrays.asList("90 72") : Arrays.asList("80 " + (71 + i), "90 " + (72 + i)));
            if (i == 1) { // C# lifts its black key
                // The offset (6, 14) is a point of the cover image; when that point no longer
                // matches the screen there, the black key is drawn lifted.
                assertFalse(shows(phone.screenshot("KeyboardTest-pitch-cs"), image("covers", 0), covers[0], new int[] {6, 14}));
            } else if (i == 2) { // D is drawn pressed, and C# is covered again
                BufferedImage shot = phone.screenshot("KeyboardTest-pitch-d");
                assertFalse(shows(shot, strip("keyStripsA", 0, 2), white[2], new int[] {14, 4}));
                assertTrue(shows(shot, image("covers", 0), covers[0], new int[] {6, 14}));
            }
        }
        // Twelve keys send 1 + 11 × 2 = 23 messages, so the 24th can only be B5's note-off, which
        // comes after the play time.
        Phone.waitFor("B5 off after the play time", () -> midi.size() >= 24, 10000);
        expected.add("80 83");
        assertEquals(expected, midi);
        phone.click(Phone.RIGHT);
        assertEquals("back in chord mode", 2, Phone.intField(kb, "mode"));

        // C major (keys 0, 4, 7): the player starts and the keys light from the bottom up.
        phone.click(Phone.SELECT);
        assertEquals(Player.STARTED, ((Player) Phone.field(kb, "player")).getState());
        int[][] keys = (int[][]) Phone.field(canvas, "chordKeyPositions");
        int[][] at = {keys[0], keys[4], keys[7]};
        int[][] offset = {{6, 30}, {8, 14}, {9, 13}};
        List<String> seen = new ArrayList<>();
        // Samples frames for 1.5 s to catch each step of the chord animation.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            int step = Phone.intField(kb, "stepCount");
            BufferedImage frame = phone.screenshot();
            // A frame is dropped if stepCount changed while it was painted, because it could mix
            // two steps.
            if (step != Phone.intField(kb, "stepCount")) {
                continue;
            }
            StringBuilder lit = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                int shape = new int[] {0, 3, 2}[i]; // IMAGE_INDEX of keys 0, 4, 7 (C, E, G)
                // 'x' means the lit strip (keyStripsC) shows at that pixel, '-' the plain one
                // (keyStripsB), and '?' neither.
                lit.append(shows(frame, strip("keyStripsC", 1, shape), at[i], offset[i]) ? 'x'
                        : shows(frame, strip("keyStripsB", 1, shape), at[i], offset[i]) ? '-' : '?');
            }
            // Only changes of state are kept, so the list reads as a sequence of distinct frames.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(lit.toString())) {
                seen.add(lit.toString());
            }
        }
        // The three states must appear one after another: C alone, then C and E, then all three.
        assertTrue("keys lit in turn: " + seen, String.join(" ", seen).contains("x-- xx- xxx"));
        Phone.waitFor("the chord stopped", () -> !Phone.boolField(kb, "playing")
                && Phone.field(kb, "stopTimer") == null, 10000);
        assertEquals(Player.PREFETCHED, ((Player) Phone.field(kb, "player")).getState());
        assertEquals(0, Phone.intField(kb, "stepCount"));

        // D major (slot 18, keys 2, 6, 9): the black key F# is highlighted, C# is not.
        phone.click(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        Phone.pause(100);
        int[][] black = (int[][]) phone.staticField("MainCanvas", "chordBlackKeyPositions");
        BufferedImage shot = phone.screenshot("KeyboardTest-d-major");
        assertTrue("F# highlighted", shows(shot, image("coverHighlights", 1), black[2], new int[] {4, 10}));
        assertTrue("C# plain", shows(shot, image("covers", 1), black[0], new int[] {4, 10}));

        // Holding '4' stores D major in slot 4; a short press recalls it after another chord.
        phone.hold('4', 1300);
        // Byte 4 of the first record is slot 4 of the favourites store.
        Phone.waitFor("favourite stored", () -> phone.records("MusicMate5_RMS_KeyboardPreset").get(0)[4] == 18, 3000);
        phone.click(Phone.DOWN, Phone.RIGHT);
        assertEquals("D maj7 chosen", 1, Phone.intField(kb, "chordType"));
        // Waits for the favourite-key controller to go back to state 0, so the next press starts a
        // new short press.
        Phone.waitFor("favourite keys idle", () -> Phone.intField(canvas, "controller.state") == 0, 3000);
        phone.click('4');
        assertEquals(2, Phone.intField(kb, "root"));
        assertEquals("major again", 0, Phone.intField(kb, "chordType"));
        assertTrue(Phone.boolField(kb, "playing"));
        assertEquals(Player.STARTED, ((Player) Phone.field(kb, "player")).getState());
    }

    /**
     * Returns one entry of an image array held by the canvas.
     */
    private Object image(String field, int index) {
        return ((Object[]) Phone.field(canvas, field))[index];
    }

    /**
     * Returns one image of a two-level strip array: first the set, then the shape.
     */
    private Object strip(String field, int set, int shape) {
        return ((Object[][]) Phone.field(canvas, field))[set][shape];
    }

    /** The screen shows image's pixel at (dx, dy) when the image is drawn at pos. */
    private static boolean shows(BufferedImage shot, Object image, int[] pos, int[] d) {
        // Reads the single pixel at (d[0], d[1]) of the MIDP image and compares it with the screen
        // pixel at pos + d, with alpha masked off on both sides.
        int[] px = new int[1];
        ((Image) image).getRGB(px, 0, 1, d[0], d[1], 1, 1);
        return (px[0] & 0xffffff) == Phone.rgb(shot, pos[0] + d[0], pos[1] + d[1]);
    }

    /**
     * Parsing rules, then the shipped file: every quality of the screen has roots 0..12 in order,
     * with ascending 1-based notes, an installed MIDI file and a favourite slot that onValue decodes
     * back to the same root and list.
     */
    @Test
    public void chordsTxtParsing() throws Exception {
        // Parsing runs here on a bare instance, with no phone started; tearDown's stop then
        // returns at once.
        ChordKeyboard parsed = new ChordKeyboard(null);
        // The input carries junk before the first tag, padded fields, a trailing comma and a
        // record of unknown quality (sus4), and the next assertions check how each of these comes
        // out.
        parsed.loadChordData((" x <chord> C ;major; c.mid ;1,5,8,9;4;</chord><chord>C;sus4;s.mid;1,6,8,;5;</chord>\n"
                + "<chord>C#;major;cs.mid;2,6,9,;11;</chord>").getBytes());
        Vector major = (Vector) Phone.field(parsed, "majorChords");
        assertEquals("unknown quality dropped", 2, major.size());
        // A parsed record is root, quality, file name, the notes as Integers (1, 5, 8 kept from
        // "1,5,8,9") and the favourite slot as a string.
        assertEquals(Arrays.asList("C", "major", "c.mid", new Vector<>(Arrays.asList(1, 5, 8)), "4"), major.get(0));
        assertEquals("C#", ((Vector) major.get(1)).get(0));
        // With empty input the lists keep their earlier contents.
        parsed.loadChordData(new byte[0]);
        assertEquals("empty data keeps the lists", major, Phone.field(parsed, "majorChords"));

        File piano = new File(Phone.MODULE, "src/main/resources/musicmate5/module_piano");
        parsed.loadChordData(Files.readAllBytes(new File(piano, "data/1/chords.txt").toPath()));
        String[] lists = {"seventhChords", "augChords", "dimChords", "majorChords", "maj7Chords", "minorChords",
                "minor7Chords"}; // in the order of onValue's (slot - 1) % 7
        List<String> roots = Arrays.asList("C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B", "C");
        for (int q = 0; q < 7; q++) {
            Vector list = (Vector) Phone.field(parsed, lists[q]);
            // Thirteen roots per list: C to B, then C again.
            assertEquals(lists[q], 13, list.size());
            for (int root = 0; root < 13; root++) {
                Vector chord = (Vector) list.get(root);
                assertEquals(roots.get(root), chord.get(0));
                assertTrue(chord.get(2) + "", new File(piano, "audio/1/" + chord.get(2)).isFile());
                Vector notes = (Vector) chord.get(3);
                // Notes are 1-based from C, so the first note of root r is r + 1.
                assertEquals(root + 1, notes.get(0));
                for (int n = 1; n < notes.size(); n++) {
                    assertTrue(chord.toString(), (Integer) notes.get(n) > (Integer) notes.get(n - 1));
                }
                // The slot is root × 7 + q + 1, e.g. Bb (10) in majorChords (q 3) gives 74; the
                // largest, 91, still fits the byte that parseByte needs.
                assertEquals(chord.toString(), root * 7 + q + 1, Byte.parseByte((String) chord.get(4)));
            }
        }
    }
}
