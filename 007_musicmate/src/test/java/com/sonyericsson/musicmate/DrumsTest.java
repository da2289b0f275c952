package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drum pads (main menu slot 0): keys strike pads, pad assignments are stored, tilts strike pads. */
public class DrumsTest {

    private static final String STORE = "MusicMate5_RMS_MsInstruments";
    private static final String SENSOR = "musicmate.sensor.file";

    private final Phone phone = new Phone().language("xx");
    /** Notes of the drum-channel note-ons (status 0x99) received since the last clear. */
    private final List<Integer> drums = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void listen() {
        Manager.setMidiReceiver(new Receiver() {
            public void send(MidiMessage m, long t) {
                ShortMessage s = (ShortMessage) m;
                if (s.getStatus() == 0x99 && s.getData2() == 127) {
                    drums.add(s.getData1());
                }
            }

            public void close() {
            }
        });
    }

    @After
    public void tearDown() {
        phone.stop();
        Manager.setMidiReceiver(null);
        System.clearProperty(SENSOR);
    }

    /** From the first start (language list) through the main menu into the drum screen. */
    private void openDrums(boolean firstStart) {
        phone.start();
        if (firstStart) {
            phone.pickLanguage(0);
        } else {
            phone.mainMenu();
        }
        assertEquals("carousel slot 0", 0, Phone.intField(phone.canvas(), "selectedOption"));
        phone.click(Phone.SELECT);
        Phone.waitFor("the drum screen", () -> Phone.intField(phone.canvas(), "currentScreen") == 8, 20000);
        drums.clear();
    }

    private List<Integer> strike(int... keys) {
        drums.clear();
        for (int k : keys) {
            phone.click(k);
        }
        return new ArrayList<Integer>(drums);
    }

    private List<String> records() {
        List<String> out = new ArrayList<String>();
        for (byte[] r : phone.records(STORE)) {
            out.add(Arrays.toString(r));
        }
        return out;
    }

    @Test
    public void keysStrikePadsAndAssignmentsSurviveRestart() throws Exception {
        openDrums(true); // no sensor file: no accelerometer, the pads work by keys
        assertEquals(Arrays.asList("[49, 7]", "[38, 2]", "[35, 1]", "[41, 4]"), records());

        int idle = Phone.rgb(phone.screenshot("DrumsTest-pads"), 120, 70);
        phone.press('2');
        int lit = Phone.rgb(phone.screenshot("DrumsTest-pad0-lit"), 120, 70);
        phone.release('2');
        assertNotEquals("the struck top pad lights", idle, lit);
        // 2 top (crash 49), 4 left (snare 38), 6 right (tom 41), 8 bottom (bass drum 35)
        assertEquals(Arrays.asList(38, 41, 35), strike('4', '6', '8'));

        // Right pad: open the list at its tom (41), down past the next label to 45, select.
        phone.click(Phone.RIGHT, Phone.SELECT, Phone.DOWN, Phone.DOWN);
        phone.screenshot("DrumsTest-assign");
        phone.click(Phone.SELECT);
        // Top pad: clear it.
        phone.click(Phone.UP, Phone.CLEAR);
        assertEquals(Arrays.asList("[0, 0]", "[38, 2]", "[35, 1]", "[45, 5]"), records());

        phone.stop();
        openDrums(false);
        assertEquals(Arrays.asList(45), strike('2', '6'));

        // An emptied store gives the code's defaults again.
        phone.stop();
        RecordStore.deleteRecordStore(STORE);
        openDrums(false);
        assertEquals(Arrays.asList("[49, 7]", "[38, 2]", "[35, 1]", "[41, 4]"), records());
        assertEquals(Arrays.asList(49, 41), strike('2', '6'));
    }

    private void samples(File f, String... blocks) throws IOException {
        try (Writer w = new FileWriter(f)) {
            for (String b : blocks) {
                String[] p = b.split("\\*");
                for (int i = Integer.parseInt(p[1]); i > 0; i--) {
                    w.write(p[0] + "\n");
                }
            }
        }
    }

    @Test
    public void eachTiltStrikesItsPadOnceAndStillStrikesNone() throws Exception {
        File f = new File(phone.home(), "accel.txt");
        samples(f, "0 0 1000*4", "30 -20 1010*1", "-20 10 990*3"); // lying still, a little noise
        System.setProperty(SENSOR, f.getPath());
        openDrums(true);
        Phone.pause(1500);
        assertEquals("still: no pad", Collections.emptyList(), new ArrayList<Integer>(drums));

        // Pushes held 8 samples (400 ms) each: +x right, -x left, +z, -z. The assign list
        // closes and reopens the sensor, which reads the file again.
        samples(f, "0 0 1000*8", "1300 0 1000*8", "0 0 1000*8", "-1300 0 1000*8", "0 0 1000*8", "0 0 2300*8",
                "0 0 1000*8", "0 0 -300*8");
        phone.click(Phone.SELECT, Phone.BACK);
        drums.clear();
        Phone.waitFor("four strikes", () -> drums.size() >= 4, 10000);
        // right pad (tom 41), left pad (snare 38), top pad (crash 49), bottom pad (bass drum 35)
        assertEquals(Arrays.asList(41, 38, 49, 35), new ArrayList<Integer>(drums).subList(0, 4));
    }
}
