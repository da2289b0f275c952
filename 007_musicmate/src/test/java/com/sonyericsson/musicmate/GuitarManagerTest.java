package com.sonyericsson.musicmate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import stubs.ContentServer;

/** Guitar manager (issue 7): download, unpack, play and remove a guitar; refused packages. */
public class GuitarManagerTest {

    private final Phone phone = new Phone().language("xx");
    private ContentServer server;

    @After
    public void tearDown() {
        phone.stop();
        if (server != null) {
            server.stop();
        }
    }

    private Object startWithServer(File root) throws Exception {
        server = ContentServer.start(root, 0);
        phone.jad("serverPath", "http://127.0.0.1:" + server.getPort() + "/");
        return GuitarTest.startInGuitar(phone, 0);
    }

    /** Guitar screen: options, "Manage guitars" (row 0): the manager list (screen 9). */
    private void openManager(Object c) {
        phone.click(Phone.SOFT2);
        assertEquals(5, Phone.intField(c, "currentScreen"));
        assertEquals(0, Phone.intField(c, "selectedIndex"));
        phone.click(Phone.SELECT);
        assertEquals(9, Phone.intField(c, "currentScreen"));
        assertTrue(Phone.boolField(c, "guitarView.filterEnabled"));
    }

    private String guitarsTxt() throws Exception {
        return new String(Files.readAllBytes(new File(phone.storage(), "module_guitar/data/guitars.txt").toPath()), "ISO-8859-1");
    }

    private File audio(String name) {
        return new File(phone.storage(), "module_guitar/audio/" + name);
    }

    /** Waits for the end screen of a download (13) and returns its message. */
    private String waitForEndScreen(Object c) {
        Phone.waitFor("the download's end screen", () -> Phone.intField(c, "currentScreen") == 13, 30000);
        return (String) Phone.field(c, "errorMessage");
    }

    @Test
    public void guitarDownloadedUnpackedPlayedAndRemoved() throws Exception {
        Object c = startWithServer(new File(Phone.MODULE, "../stubs/server"));
        byte[] beats = Files.readAllBytes(new File(phone.storage(), "module_beatbox/beats/data/beats.txt").toPath());
        openManager(c);
        phone.click(Phone.DOWN); // classic, not installed: select asks to download it
        phone.click(Phone.SELECT);
        assertEquals(11, Phone.intField(c, "currentScreen"));
        assertEquals("236kB", Phone.field(c, "guitarView.sizeLabel"));
        phone.click(Phone.SELECT); // Yes
        assertEquals(10, Phone.intField(c, "currentScreen"));
        Phone.waitFor("download progress", () -> Phone.intField(c, "currentScreen") != 10
                || (Double) Phone.field(c, "downloadProgress") > 0, 10000);
        phone.screenshot("GuitarManagerTest-progress");
        assertEquals(LocalizedStrings.downloadCompletedLabels[0], waitForEndScreen(c));
        phone.screenshot("GuitarManagerTest-completed");

        // unpacked into audio/1/, flag set in guitars.txt (and only there), package kept
        assertEquals(60, audio("1").list().length);
        assertTrue(audio("1.bin").isFile());
        assertEquals("<type>acoustic;0.bin;1;</type>\n<type>classic;1.bin;1;</type>\n<type>distorted;2.bin;0;</type>\n", guitarsTxt());
        assertArrayEquals(beats, Files.readAllBytes(new File(phone.storage(), "module_beatbox/beats/data/beats.txt").toPath()));
        phone.click(Phone.SELECT); // OK: back to the list, classic marked installed
        assertEquals(9, Phone.intField(c, "currentScreen"));
        assertEquals("1", ((Vector<?>) ((Vector<?>) Phone.field(c, "guitarView.allGuitars")).elementAt(1)).elementAt(1));
        assertEquals(9, Phone.intField(c, "leftLabelIndex")); // Remove

        // back to the guitar: the classic guitar is in the guitar row and plays its own clips
        phone.click(Phone.BACK);
        phone.click(Phone.SOFT2);
        assertEquals(3, Phone.intField(c, "currentScreen"));
        phone.click(Phone.RIGHT);
        assertEquals(1, Phone.call(Phone.field(c, "guitarView"), "detectType"));
        assertEquals("c_major.wav", Phone.field(c, "guitarView.audioFile"));
        GuitarTest.playAndWaitForEnd(phone, c, audio("1/c_major.wav"));

        // remove it: clear on its row, a prompt, Yes
        openManager(c);
        assertEquals(1, Phone.intField(c, "guitarView.selectedGuitar"));
        phone.click(Phone.CLEAR);
        assertEquals(12, Phone.intField(c, "currentScreen"));
        phone.click(Phone.BACK); // back works again after a download
        assertEquals(9, Phone.intField(c, "currentScreen"));
        phone.click(Phone.CLEAR);
        phone.click(Phone.SELECT);
        Phone.waitFor("the list after removing", () -> Phone.intField(c, "currentScreen") == 9, 10000);
        assertFalse(audio("1").exists());
        assertFalse(audio("1.bin").exists());
        assertEquals("<type>acoustic;0.bin;1;</type>\n<type>classic;1.bin;0;</type>\n<type>distorted;2.bin;0;</type>\n", guitarsTxt());
        assertEquals(8, Phone.intField(c, "leftLabelIndex")); // Download

        // the built-in guitar cannot be removed and says so
        phone.click(Phone.UP);
        phone.click(Phone.CLEAR);
        assertEquals(16, Phone.intField(c, "currentScreen"));
        assertEquals(LocalizedStrings.guitarRemoveErrorLabels[0].replaceAll("\\s+", " ").trim(),
                String.join(" ", (String[]) Phone.field(c, "helpLines")).replaceAll("\\s+", " ").trim());
        phone.screenshot("GuitarManagerTest-builtin");
        assertTrue(audio("0").isDirectory());
        phone.click(Phone.SELECT);
        phone.click(Phone.BACK); // options, then back to the guitar: only the acoustic guitar is left
        phone.click(Phone.SOFT2);
        assertEquals(3, Phone.intField(c, "currentScreen"));
        assertEquals(1, ((Vector<?>) Phone.field(c, "guitarView.availableGuitars")).size());
    }

    @Test
    public void cancelledOrFailedDownloadsLeaveTheGuitarOut() throws Exception {
        File root = Files.createTempDirectory(new File(Phone.MODULE, "target").toPath(), "server").toFile();
        GuitarTest.copy(new File(Phone.MODULE, "../stubs/server/module_guitar/audio/1"), new File(root, "module_guitar/audio/1"));
        new File(root, "module_guitar/audio/2").mkdirs();
        byte[] notAPackage = new byte[3000];
        System.arraycopy("RIFF binary package".getBytes("ISO-8859-1"), 0, notAPackage, 0, 19);
        Files.write(new File(root, "module_guitar/audio/2/2.bin").toPath(), notAPackage);
        Object c = startWithServer(root);
        String before = guitarsTxt();
        openManager(c);

        // classic: cancelled while downloading, nothing is saved
        phone.click(Phone.DOWN, Phone.SELECT, Phone.SELECT);
        Phone.waitFor("download progress", () -> (Double) Phone.field(c, "downloadProgress") > 0, 10000);
        phone.click(Phone.SOFT2); // Cancel
        assertEquals(9, Phone.intField(c, "currentScreen"));
        Phone.pause(1000);
        assertEquals(9, Phone.intField(c, "currentScreen"));
        assertFalse(audio("1.bin").exists());

        // distorted: the package lacks the signature, so nothing is unpacked or marked
        phone.click(Phone.DOWN, Phone.SELECT, Phone.SELECT);
        waitForEndScreen(c);
        assertFalse(audio("2").exists());
        assertEquals(before, guitarsTxt());
        assertEquals("0", ((Vector<?>) ((Vector<?>) Phone.field(c, "guitarView.allGuitars")).elementAt(2)).elementAt(1));

        // classic again, now missing on the server: the connection error screen
        phone.click(Phone.SELECT);
        assertTrue(new File(root, "module_guitar/audio/1/1.bin").delete());
        phone.click(Phone.UP, Phone.SELECT, Phone.SELECT);
        assertEquals(LocalizedStrings.connectionFailedLabels[0], waitForEndScreen(c));
        assertFalse(audio("1.bin").exists());
    }
}
