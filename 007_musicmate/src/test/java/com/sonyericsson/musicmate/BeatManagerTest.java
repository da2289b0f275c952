/*
 * Drives the beatbox manager end to end with emulated key presses against a local HTTP server. It
 * then checks the app's fields, read by reflection, and the files the app leaves in the phone's
 * storage. Each test reaches the beats screen through BeatsTest.openBeats and the manager list
 * through openManager. It walks the prompt and error screens with download and errorShown,
 * asserting the screen number after every step. The first test downloads, plays and removes a beat
 * and sees a built-in beat refused. The second covers no server, no free space, a cancelled
 * download and a body sent without Content-Length.
 */
package com.sonyericsson.musicmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The beat manager (beats options, Manage beatbox): download and remove beats. */
public class BeatManagerTest {

    /**
     * Root of the files the stub server serves; downloaded files are compared byte for byte
     * against the same files here.
     */
    private static final File SERVER = new File(Phone.MODULE, "../stubs/server");

    /**
     * Each test gets a fresh phone, so storage and beats.txt start from the module's initial
     * content.
     */
    private final Phone phone = new Phone().language("xx");
    /**
     * Null unless a test starts one; tearDown stops only the servers that were started.
     */
    private stubs.ContentServer server;
    /**
     * Raw JDK server used when the response must arrive in pieces without a length header.
     */
    private HttpServer streamer;

    @After
    public void tearDown() {
        phone.stop();
        if (server != null) {
            server.stop();
        }
        if (streamer != null) {
            // A delay of 0 closes open exchanges at once, so a handler still pausing mid-body does
            // not hold up teardown.
            streamer.stop(0);
        }
    }

    private int screen() {
        return BeatsTest.screen(phone);
    }

    private Object playback() {
        return Phone.field(phone.canvas(), "beatboxView.playback");
    }

    /**
     * Read with the platform charset and compared as a whole string, so any unintended rewrite of
     * another row fails the exact-match checks.
     */
    private String beatsTxt() throws Exception {
        return new String(Files.readAllBytes(new File(phone.storage(), "module_beatbox/beats/data/beats.txt").toPath()));
    }

    private byte[] card(String path) throws Exception {
        return Files.readAllBytes(new File(phone.storage(), path).toPath());
    }

    /** The manager row's installed flag (the list icon) of beat n of a type. */
    private String flag(String type, int n) {
        // Row layout as the test relies on it: element 3 is the installed flag, "1" or "0", and n
        // counts from 0, so beat3 is n = 2.
        return (String) ((Vector<?>) ((Vector<?>) Phone.field(playback(), type + "Beats")).elementAt(n)).elementAt(3);
    }

    private void openManager() {
        phone.click(Phone.SOFT2); // beat player options; first row: Manage beatbox
        phone.click(Phone.SELECT);
        assertEquals(9, screen());
        // The manager is the same playback view with showAll set, so the not-installed beats are
        // listed too.
        assertTrue(Phone.boolField(playback(), "showAll"));
    }

    private void download() {
        phone.click(Phone.SELECT);
        assertEquals("download prompt", 11, screen());
        phone.click(Phone.SELECT);
    }

    /**
     * labels[0] is compared with the canvas's wrappedText, so the error screen must show the first
     * entry of the localized array; Select returns to the list (9).
     */
    private void errorShown(String[] labels) {
        Phone.waitFor("the error screen", () -> screen() == 13, 5000);
        phone.screenshot("BeatManagerTest-" + labels[0]);
        assertEquals(labels[0], Phone.field(phone.canvas(), "wrappedText"));
        phone.click(Phone.SELECT);
        assertEquals(9, screen());
    }

    @Test
    public void downloadedBeatPlaysAndRemovedBeatGoes() throws Exception {
        // Port 0 lets the server take any free port, which is then written into the JAD so the app
        // downloads from it.
        server = stubs.ContentServer.start(SERVER, 0);
        phone.jad("serverPath", "http://127.0.0.1:" + server.getPort() + "/");
        BeatsTest.openBeats(phone);
        byte[] guitars = card("module_guitar/data/guitars.txt");
        // Snapshot used twice: the download must flip only this file's "0;beat3;140;" flag to 1,
        // and removal must restore it exactly.
        String before = beatsTxt();
        openManager();

        phone.click(Phone.DOWN, Phone.DOWN); // rock beat3, not installed
        phone.screenshot("BeatManagerTest-list");
        download();
        // Both conditions are needed: the screen returns to 9 before or after the flag changes,
        // and the list row is the app's own view of success.
        Phone.waitFor("the download", () -> screen() == 9 && "1".equals(flag("rock", 2)), 5000);
        phone.screenshot("BeatManagerTest-downloaded");
        assertArrayEquals(Files.readAllBytes(new File(SERVER, "module_beatbox/beats/audio/0/3.mid").toPath()),
                card("module_beatbox/beats/audio/0/3.mid"));
        Phone.waitFor("beats.txt marked", () -> beatsTxt().equals(before.replace("0;beat3;140;", "1;beat3;140;")), 3000);
        assertArrayEquals("guitars.txt untouched", guitars, card("module_guitar/data/guitars.txt"));

        // Back to the player: the new beat is the third rock beat and plays.
        phone.click(Phone.BACK, Phone.BACK);
        assertEquals(2, screen());
        // Two rock beats were installed before, so three selected rows means the download joined
        // the player's list.
        assertEquals(3, ((Vector<?>) Phone.field(playback(), "rockSelected")).size());
        // Down to the beat row, right twice from the first rock beat to the third (index 2), then
        // Select plays it.
        phone.click(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        Player player = (Player) Phone.field(playback(), "player");
        Phone.waitFor("the beat playing", () -> player.getState() == Player.STARTED, 3000);
        assertEquals("rock 3.mid at 140 bpm", 3428568L, player.getDuration());
        phone.click(Phone.SELECT);

        // Remove it again: file, flag and both lists follow.
        openManager();
        // The manager reopens on the beat last played, so Select here targets the downloaded beat.
        assertEquals(2, Phone.intField(playback(), "beatIndex"));
        phone.click(Phone.SELECT);
        assertEquals("remove prompt", 12, screen());
        phone.click(Phone.SELECT);
        Phone.waitFor("the removal", () -> screen() == 9 && "0".equals(flag("rock", 2)), 5000);
        assertFalse(new File(phone.storage(), "module_beatbox/beats/audio/0/3.mid").exists());
        Phone.waitFor("beats.txt marked", () -> beatsTxt().equals(before), 3000);

        // The built-ins cannot be removed, and the manager says so.
        phone.click(Phone.UP, Phone.UP, Phone.CLEAR);
        assertEquals(16, screen());
        phone.screenshot("BeatManagerTest-builtin");
        String[] refusal = (String[]) phone.staticField("LocalizedStrings", "beatRemoveErrorLabels");
        // The refusal must appear wrapped to 180 pixels in the small font, exactly as
        // TextUtil.wrapText lays it out.
        assertEquals(Arrays.asList((String[]) phone.callStatic("TextUtil", "wrapText", refusal[0], 180, phone.staticField("Layout", "smallFont"))),
                Arrays.asList((String[]) Phone.field(phone.canvas(), "helpLines")));
        assertTrue(new File(phone.storage(), "module_beatbox/beats/audio/0/1.mid").exists());
        phone.click(Phone.SELECT, Phone.BACK, Phone.BACK);
        assertEquals(2, screen());
        assertEquals(2, Phone.call(playback(), "getBeatCount"));
    }

    @Test
    public void downloadErrorsCancelAndStreamWithoutLength() throws Exception {
        // Nothing listens on this port yet, so the first download fails to connect; later servers
        // reuse the same port, because the JAD path is fixed.
        int port = Phone.freePort();
        phone.jad("serverPath", "http://127.0.0.1:" + port + "/");
        BeatsTest.openBeats(phone);
        String before = beatsTxt();
        openManager();
        phone.click(Phone.DOWN, Phone.DOWN); // rock beat3

        // No server.
        download();
        errorShown((String[]) phone.staticField("LocalizedStrings", "connectionFailedLabels"));

        // No room: the free-space query finds 0 bytes (here the hiphop audio folder is gone).
        server = stubs.ContentServer.start(SERVER, port);
        // The folder must be emptied first, because File.delete removes only an empty directory.
        for (File f : new File(phone.storage(), "module_beatbox/beats/audio/1").listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(new File(phone.storage(), "module_beatbox/beats/audio/1").delete());
        phone.click(Phone.RIGHT, Phone.DOWN, Phone.DOWN); // hiphop beat3
        download();
        errorShown((String[]) phone.staticField("LocalizedStrings", "downloadFullLabels"));
        assertEquals("0", flag("hipHop", 2));
        server.stop();
        // Cleared so tearDown does not stop it a second time.
        server = null;

        // A server that streams the file without Content-Length, pausing after the first bytes.
        streamer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        streamer.createContext("/", ex -> {
            byte[] b = Files.readAllBytes(new File(SERVER, ex.getRequestURI().getPath()).toPath());
            // Length 0 makes the JDK server send a chunked body, so the app gets no
            // Content-Length. This assumes the served file is longer than 100 bytes.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(b, 0, 100);
            out.flush();
            Phone.pause(1500);
            out.write(b, 100, b.length - 100);
            out.close();
        });
        streamer.start();
        phone.click(Phone.LEFT, Phone.DOWN, Phone.DOWN); // rock beat3
        download();
        // By 500 ms the first 100 bytes are in and the server is inside its 1.5 s pause, so the
        // download is still running (screen 10).
        Phone.pause(500);
        assertEquals("downloading", 10, screen());
        phone.click(Phone.SOFT2); // Cancel
        assertEquals(9, screen());
        // Waits past the rest of the stream, so a cancelled download that still wrote its file or
        // flag would show up in the checks below.
        Phone.pause(2000);
        assertEquals("0", flag("rock", 2));
        assertFalse(new File(phone.storage(), "module_beatbox/beats/audio/0/3.mid").exists());
        assertEquals(before, beatsTxt());

        // The same stalling server, now left to finish: the app must assemble the chunked body
        // into an exact copy of the file.
        download();
        Phone.waitFor("the download", () -> screen() == 9 && "1".equals(flag("rock", 2)), 5000);
        assertArrayEquals(Files.readAllBytes(new File(SERVER, "module_beatbox/beats/audio/0/3.mid").toPath()),
                card("module_beatbox/beats/audio/0/3.mid"));
    }
}
