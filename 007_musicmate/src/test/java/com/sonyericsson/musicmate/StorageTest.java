package com.sonyericsson.musicmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import stubs.ContentServer;

/**
 * Storage (issue 11): the memory card (file mode) and the JAR plus record stores (record-store
 * mode, no card) give every module the same data and images; downloads, unpacked guitars and
 * removals go to the record stores, whose index in se_musicmate_global survives a restart.
 */
public class StorageTest {

    private static final File SERVER = new File(Phone.MODULE, "../stubs/server");
    private static final File SHIPPED = new File(Phone.MODULE, "src/main/resources/musicmate5");
    private static final String BASE = "file:///c/musicmate5/";

    private final List<Phone> phones = new ArrayList<>();
    private ContentServer server;

    @After
    public void tearDown() {
        for (Phone p : phones) {
            p.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static int screen(Phone p) {
        return Phone.intField(p.canvas(), "currentScreen");
    }

    /** First start: English from the language list, then the main menu with its images. */
    private Phone start(boolean card) {
        Phone p = new Phone().language("xx").memoryCard(card);
        phones.add(p);
        p.start().pickLanguage(0);
        assertEquals(!card, Phone.boolField(p.app(), "storageOnRms"));
        // The first package MainCanvas's start-up loadSample asks for is shipped in neither mode: read as empty.
        assertArrayEquals(new byte[0], (byte[]) Phone.call(p.callStatic("LocalStorage", "getInstance"), "readFile",
                BASE + "module_guitar/audio/0.bin"));
        return p;
    }

    /** From the main menu, carousel slot `moves` to the right of the current one; waits for its screen. */
    private static void open(Phone p, int moves, int screenId) {
        for (int i = 0; i < moves; i++) {
            p.click(Phone.RIGHT);
        }
        Phone.pause(300);
        p.click(Phone.SELECT);
        // The guitar screen may be opened by the loader thread: wait until its favourites store is set too.
        Phone.waitFor("screen " + screenId, () -> screen(p) == screenId
                && (screenId != 3 || Phone.field(p.canvas(), "guitarView.store") != null), 20000);
    }

    /** The screen once two paints in a row agree (the carousel and flashes have settled). */
    private static int[] settled(Phone p, String name) {
        int[] last = null;
        for (int i = 0; i < 20; i++) {
            int[] px = p.screenshot(name).getRGB(0, 0, Phone.WIDTH, Phone.HEIGHT, null, 0, Phone.WIDTH);
            if (Arrays.equals(px, last)) {
                return px;
            }
            last = px;
            Phone.pause(200);
        }
        return last;
    }

    /** The beat and guitar lists read at start-up, then each module's screen, opened in turn from the main menu. */
    private List<Object> everyModule(Phone p, String mode) {
        Object c = p.canvas();
        List<Object> seen = new ArrayList<>();
        seen.add(Phone.field(c, "beatboxView.playback.rockBeats").toString()
                + Phone.field(c, "beatboxView.playback.danceBeats") + Phone.field(c, "guitarView.allGuitars"));
        String[] names = {"drums", "beats", "guitar", "keyboard", "tuner"};
        int[] screens = {8, 2, 3, 4, 17};
        for (int slot = 0; slot < 5; slot++) {
            open(p, slot == 0 ? 0 : 1, screens[slot]);
            seen.add(settled(p, "StorageTest-" + mode + "-" + names[slot]));
            p.click(Phone.BACK);
            Phone.waitFor("the main menu again", () -> screen(p) == 1, 10000);
        }
        return seen;
    }

    @Test
    public void cardAndRecordStoreModesShowTheSameModules() {
        Phone card = start(true);
        List<Object> fromCard = everyModule(card, "card");
        card.stop();
        Phone rms = start(false);
        assertFalse("no memory card folder", rms.storage().exists());
        List<Object> fromJar = everyModule(rms, "rms");

        assertEquals(fromCard.get(0), fromJar.get(0));
        assertEquals(4, ((Vector<?>) Phone.field(rms.canvas(), "beatboxView.playback.popBeats")).size());
        assertEquals(3, ((Vector<?>) Phone.field(rms.canvas(), "guitarView.allGuitars")).size());
        for (int i = 1; i <= 5; i++) {
            assertArrayEquals("module screen " + i, (int[]) fromCard.get(i), (int[]) fromJar.get(i));
        }
        assertEquals(12, ((Vector<?>) Phone.field(rms.canvas(), "guitarView.minor7Chords")).size());
        assertEquals(13, ((Vector<?>) Phone.field(rms.canvas(), "keyboardView.dimChords")).size());
    }

    private static String text(byte[] b) {
        return new String(b);
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** The record index as the program keeps it: store name -> (file url -> record id). */
    private static Hashtable<?, ?> index(Phone p) {
        return (Hashtable<?, ?>) p.staticField("LocalStorage", "recordIndex");
    }

    private static String beatFlag(Phone p, int row) {
        return (String) ((Vector<?>) ((Vector<?>) Phone.field(p.canvas(), "beatboxView.playback.rockBeats")).elementAt(row))
                .elementAt(3);
    }

    /** Beat player: row 1 to the third rock beat, play; returns the started player. */
    private static Player playThirdRockBeat(Phone p) {
        p.click(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        Player player = (Player) Phone.field(p.canvas(), "beatboxView.playback.player");
        Phone.waitFor("the beat playing", () -> player.getState() == Player.STARTED, 3000);
        p.click(Phone.SELECT);
        return player;
    }

    @Test
    public void recordStoreModeKeepsDownloadsAcrossARestartAndRemovesAGuitar() throws Exception {
        server = ContentServer.start(SERVER, 0);
        Phone p = new Phone().language("xx").memoryCard(false).jad("serverPath", "http://127.0.0.1:" + server.getPort() + "/");
        phones.add(p);
        p.start();
        Phone.waitFor("the splash language list", () -> "SplashCanvas".equals(p.currentName()), 20000);
        p.click(Phone.SELECT);
        p.mainMenu();
        // First start: record 1 of the index store maps the two lists copied from the JAR.
        assertEquals(index(p).toString(), p.recordStrings("se_musicmate_global").get(0));
        String beats = text(read(new File(SHIPPED, "module_beatbox/beats/data/beats.txt")));
        String guitars = text(read(new File(SHIPPED, "module_guitar/data/guitars.txt")));
        assertEquals(Arrays.asList(beats), p.recordStrings("se_musicmate_beatbox"));
        assertEquals(Arrays.asList(guitars), p.recordStrings("se_musicmate_guitar"));

        // A beat download lands in se_musicmate_beatbox, flips its beats.txt flag and plays.
        open(p, 1, 2);
        p.click(Phone.SOFT2, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals("download prompt", 11, screen(p));
        p.click(Phone.SELECT);
        Phone.waitFor("the beat download", () -> screen(p) == 9 && "1".equals(beatFlag(p, 2)), 10000);
        byte[] beat3 = read(new File(SERVER, "module_beatbox/beats/audio/0/3.mid"));
        String beatsAfter = beats.replace("0;beat3;140;", "1;beat3;140;");
        Phone.waitFor("beats.txt marked", () -> p.recordStrings("se_musicmate_beatbox").contains(beatsAfter), 3000);
        List<byte[]> beatRecords = p.records("se_musicmate_beatbox");
        assertEquals(2, beatRecords.size());
        assertTrue(Arrays.equals(beat3, beatRecords.get(0)) || Arrays.equals(beat3, beatRecords.get(1)));
        p.click(Phone.BACK, Phone.BACK);
        assertEquals(3428568L, playThirdRockBeat(p).getDuration());

        // A guitar download is unpacked into se_musicmate_guitar_classic, beside the kept package.
        p.click(Phone.BACK);
        Phone.waitFor("the main menu again", () -> screen(p) == 1, 10000);
        open(p, 1, 3);
        p.click(Phone.SOFT2, Phone.SELECT, Phone.DOWN, Phone.SELECT);
        assertEquals("download prompt", 11, screen(p));
        p.click(Phone.SELECT);
        Phone.waitFor("the unpacked guitar", () -> screen(p) == 13, 30000);
        assertEquals(LocalizedStrings.downloadCompletedLabels[0], Phone.field(p.canvas(), "errorMessage"));
        List<byte[]> classic = p.records("se_musicmate_guitar_classic");
        assertEquals(61, classic.size());
        assertArrayEquals(read(new File(SERVER, "module_guitar/audio/1/1.bin")), classic.get(0));
        assertEquals(Arrays.asList(guitars.replace("classic;1.bin;0;", "classic;1.bin;1;")), p.recordStrings("se_musicmate_guitar"));
        assertFalse("no memory card folder", p.storage().exists());

        // After a restart the index is read back from record 1: the beat and the guitar play.
        p.restart();
        p.mainMenu();
        Hashtable<?, ?> classicIds = (Hashtable<?, ?>) index(p).get("se_musicmate_guitar_classic");
        assertTrue("the guitar's package and clips mapped again", classicIds != null && classicIds.size() == 61);
        assertEquals("ids parsed from the stored text", String.class,
                classicIds.get(BASE + "module_guitar/audio/1/c_major.wav").getClass());
        open(p, 1, 2);
        assertEquals(3428568L, playThirdRockBeat(p).getDuration());
        p.click(Phone.BACK);
        Phone.waitFor("the main menu again", () -> screen(p) == 1, 10000);
        open(p, 1, 3);
        p.click(Phone.RIGHT);
        Object guitar = Phone.field(p.canvas(), "guitarView");
        assertEquals(1, Phone.call(guitar, "detectType"));
        p.press(Phone.SELECT);
        Object player = Phone.field(guitar, "player");
        assertEquals("the classic clip from its record", Player.STARTED, Phone.call(player, "getState"));
        p.release(Phone.SELECT);
        Phone.waitFor("the end of the clip", () -> (Integer) Phone.call(player, "getState") == GuitarTest.PREFETCHED, 5000);

        // Removing the guitar drops its store and index entry and clears its flag.
        p.click(Phone.SOFT2, Phone.SELECT, Phone.DOWN, Phone.CLEAR);
        assertEquals("remove prompt", 12, screen(p));
        p.click(Phone.SELECT);
        Phone.waitFor("the guitar removed", () -> screen(p) == 9 && p.records("se_musicmate_guitar_classic") == null, 10000);
        assertNull(index(p).get("se_musicmate_guitar_classic"));
        assertEquals(index(p).toString(), p.recordStrings("se_musicmate_global").get(0));
        assertEquals(Arrays.asList(guitars), p.recordStrings("se_musicmate_guitar"));
    }
}
