package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/** Guitar module (issue 6): a chord chosen and played, favourites, and the chords.txt / guitars.txt rules. */
public class GuitarTest {

    static final String[] ROOTS = {"C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B"};
    /** GuitarTrainer's chordQuality order (loadChordData). */
    static final String[] QUALITIES = {"major", "maj7", "7", "minor", "minor7"};
    static final int STARTED = 400, PREFETCHED = 300, PLAY = 5, STOP = 4;

    private final Phone phone = new Phone().language("xx");

    @After
    public void tearDown() {
        phone.stop();
    }

    /** First start: picks the splash language at the given row (0 English, 2 Spanish) and opens the guitar. */
    static Object startInGuitar(Phone phone, int languageRow) {
        phone.start().pickLanguage(languageRow);
        return openGuitar(phone);
    }

    /** From the main menu: carousel slot 2, select, and wait until the guitar screen (3) shows. */
    static Object openGuitar(Phone phone) {
        Object c = phone.mainMenu();
        assertEquals(0, Phone.intField(c, "selectedOption"));
        phone.click(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, Phone.intField(c, "selectedOption"));
        Phone.pause(500);
        phone.click(Phone.SELECT);
        // the loader thread may open it: wait until showGuitarMenu has also set the favourites store
        Phone.waitFor("the guitar screen", () -> Phone.intField(c, "currentScreen") == 3
                && Phone.field(c, "guitarView.store") != null, 20000);
        return c;
    }

    /** Length in microseconds of a PCM WAV file (data chunk size / byte rate). */
    static long wavMicros(File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        long byteRate = le32(b, 28);
        int data = new String(b, "ISO-8859-1").indexOf("data");
        return le32(b, data + 4) * 1000000L / byteRate;
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (long) (b[i + 3] & 0xff) << 24;
    }

    /** Presses select on the guitar screen and checks the started clip is the given file; waits for its end. */
    static void playAndWaitForEnd(Phone phone, Object c, File clip) throws IOException {
        phone.press(Phone.SELECT);
        Object player = Phone.field(c, "guitarView.player");
        assertEquals("the chord's clip player is started", STARTED, Phone.call(player, "getState"));
        assertEquals("the clip is " + clip.getName(), wavMicros(clip), Phone.call(player, "getDuration"));
        assertEquals("soft key Stop while playing", STOP, Phone.intField(c, "leftLabelIndex"));
        phone.release(Phone.SELECT);
        Phone.waitFor("the end of the clip", () -> (Integer) Phone.call(player, "getState") == PREFETCHED, 5000);
        Phone.waitFor("soft key Play again", () -> Phone.intField(c, "leftLabelIndex") == PLAY, 2000);
        assertFalse("the pluck animation has ended with the clip", Phone.boolField(c, "guitarView.playing"));
        assertTrue(Arrays.equals(new boolean[6], (boolean[]) Phone.field(c, "guitarView.plucked")));
    }

    @Test
    public void chordChosenPlayedAndKeptAsFavouriteAcrossRestart() throws Exception {
        Object c = startInGuitar(phone, 2); // Spanish
        // rows guitar / root / chord type: root one left of C = B, type two left of major = minor
        phone.click(Phone.DOWN, Phone.LEFT, Phone.DOWN, Phone.LEFT, Phone.LEFT);
        assertEquals(11, Phone.intField(c, "guitarView.rootNote"));
        assertEquals(3, Phone.intField(c, "guitarView.chordQuality"));
        assertEquals("Si", Phone.field(c, "guitarView.chordName"));
        assertEquals("menor", Phone.field(c, "guitarView.chordFamily"));
        assertEquals("b_minor.wav", Phone.field(c, "guitarView.audioFile"));

        // B minor plays strings 2-6: string 1 shows the muted mark (x.png), the others o.png
        BufferedImage screen = phone.screenshot("GuitarTest-bminor");
        File images = new File(phone.storage(), "module_guitar/images");
        BufferedImage x = ImageIO.read(new File(images, "x.png"));
        BufferedImage o = ImageIO.read(new File(images, "o.png"));
        int[] stringX = (int[]) phone.staticField("MainCanvas", "stringX");
        for (int s = 0; s < 6; s++) {
            BufferedImage mark = s == 0 ? x : o;
            assertEquals("string " + (s + 1), mark.getRGB(mark.getWidth() / 2, mark.getHeight() / 2) & 0xffffff,
                    Phone.rgb(screen, stringX[s] + mark.getWidth() / 2, 88 + mark.getHeight() / 2));
        }

        File clip = new File(phone.storage(), "module_guitar/audio/0/b_minor.wav");
        playAndWaitForEnd(phone, c, clip);

        // hold '1' over a second: B minor (slot value 59) goes to slot 1 of the type-0 store
        phone.hold(Phone.KEY0 + 1, 1300);
        Phone.waitFor("favourite saved", () -> phone.records("MusicMate5_RMS_GuitarPreset0").get(0)[1] == 59, 3000);
        phone.click(Phone.RIGHT); // minor7: the screen moves away from the favourite

        phone.restart();
        c = openGuitar(phone);
        assertEquals(0, Phone.intField(c, "guitarView.rootNote"));
        phone.click(Phone.KEY0 + 1); // a short press recalls and plays it
        assertEquals(11, Phone.intField(c, "guitarView.rootNote"));
        assertEquals(3, Phone.intField(c, "guitarView.chordQuality"));
        assertEquals("Si", Phone.field(c, "guitarView.chordName"));
        assertEquals(STARTED, Phone.call(Phone.field(c, "guitarView.player"), "getState"));
        assertEquals(wavMicros(clip), Phone.call(Phone.field(c, "guitarView.player"), "getDuration"));
    }

    @Test
    public void chordsAndGuitarsFollowTheirFileRules() throws Exception {
        // guitars.txt: fields trimmed, ACTIVE 1 puts a guitar in the guitar row, the id is the ACTIVE digit
        File card = Files.createTempDirectory(new File(Phone.MODULE, "target").toPath(), "card").toFile();
        copy(new File(Phone.MODULE, "src/main/resources/musicmate5"), card);
        String guitars = "<type> acoustic ;0.bin;1;</type>\n<type>classic; 1.bin ;1;</type>\n<type>distorted;2.bin;0;</type>\n";
        Files.write(new File(card, "module_guitar/data/guitars.txt").toPath(), guitars.getBytes("ISO-8859-1"));
        Object c = startInGuitar(phone.cardSource(card), 0);
        Object view = Phone.field(c, "guitarView");
        Vector<?> all = (Vector<?>) Phone.field(view, "allGuitars");
        assertEquals(3, all.size());
        String[] labels = {"acoustic", "classic", "distorted"};
        for (int g = 0; g < 3; g++) {
            Vector<?> entry = (Vector<?>) all.elementAt(g);
            assertEquals(labels[g], entry.elementAt(0));
            assertEquals(g + ".bin", entry.elementAt(3));
            assertEquals(entry.elementAt(1), "" + guitars.charAt((Integer) entry.elementAt(2)));
        }
        // chords.txt: each field ends in ';', each event in ':', each list value in ','; the
        // record's type picks its list and unknown types are dropped
        Phone.call(view, "parseChords", "x<chord>C;major;c.wav;1,1,2:3,2,3:;2,3,4,;1;1;</chord>\n"
                + "<chord>D;sus4;d.wav;1,1,1:;1,2,;1;9;</chord>\n"
                + "<chord>C;minor;cm.wav;1,1,2:3,2,3;2,3,4;2;4;tail</chord>");
        Vector<?> major = (Vector<?>) Phone.field(view, "majorChords");
        Vector<?> minor = (Vector<?>) Phone.field(view, "minorChords");
        assertEquals(1, major.size());
        assertEquals(1, minor.size());
        for (String other : new String[] {"dominant7Chords", "major7Chords", "minor7Chords"}) {
            assertEquals(0, ((Vector<?>) Phone.field(view, other)).size());
        }
        assertEquals("[C, major, c.wav, [[1, 1, 2], [3, 2, 3]], [2, 3, 4], 1, 1]", describe(major.elementAt(0)));
        assertEquals("[C, minor, cm.wav, [[1, 1, 2]], [2, 3], 2, 4]", describe(minor.elementAt(0)));

        // the shipped chords.txt of every guitar: 12 records per type in root order C..B, each
        // naming <root>_<type>.wav, its events inside the neck grid, and a favourites value that
        // onValue decodes back to the same root and type
        for (int type = 0; type < 3; type++) {
            String text = new String(Files.readAllBytes(new File(phone.storage(), "module_guitar/data/" + type + "/chords.txt").toPath()));
            Phone.call(view, "parseChords", text);
            String[] lists = {"majorChords", "major7Chords", "dominant7Chords", "minorChords", "minor7Chords"};
            for (int q = 0; q < 5; q++) {
                Vector<?> list = (Vector<?>) Phone.field(view, lists[q]);
                assertEquals(lists[q] + " of type " + type, 12, list.size());
                for (int r = 0; r < 12; r++) {
                    Vector<?> chord = (Vector<?>) list.elementAt(r);
                    String where = "type " + type + " " + chord;
                    assertEquals(where, ROOTS[r], chord.elementAt(0));
                    assertEquals(where, QUALITIES[q], chord.elementAt(1));
                    assertEquals(where, ROOTS[r].toLowerCase().replace('#', 's') + "_" + QUALITIES[q] + ".wav", chord.elementAt(2));
                    int offset = Integer.parseInt((String) chord.elementAt(5));
                    for (Object e : (Vector<?>) chord.elementAt(3)) {
                        int[] ev = (int[]) e;
                        assertTrue(where, ev[0] >= 1 && ev[0] <= 5 && ev[2] >= 1 && ev[2] <= 6 && ev[1] >= 1 && ev[1] - 1 + offset <= 6);
                    }
                    Phone.call(view, "onValue", Integer.parseInt((String) chord.elementAt(6)));
                    assertEquals(where, r, Phone.intField(view, "rootNote"));
                    assertEquals(where, q, Phone.intField(view, "chordQuality"));
                }
            }
        }

        assertEquals(2, ((Vector<?>) Phone.field(view, "availableGuitars")).size());
        phone.click(Phone.RIGHT); // the guitar row moves on to the classic guitar (type 1)
        assertEquals(1, Phone.call(view, "detectType"));
    }

    /** A parsed chord record as text, event arrays written out. */
    private static String describe(Object record) {
        List<Object> out = new ArrayList<>();
        for (Object f : (Vector<?>) record) {
            if (f instanceof Vector && !((Vector<?>) f).isEmpty() && ((Vector<?>) f).elementAt(0) instanceof int[]) {
                List<String> events = new ArrayList<>();
                for (Object e : (Vector<?>) f) {
                    events.add(Arrays.toString((int[]) e));
                }
                out.add(events);
            } else {
                out.add(f);
            }
        }
        return out.toString();
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String n : from.list()) {
                copy(new File(from, n), new File(to, n));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }
}
