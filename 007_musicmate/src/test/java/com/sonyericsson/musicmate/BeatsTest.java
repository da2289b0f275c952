/*
 * Exercises the three beats modes (beat player, metronome and beat detector) by pressing keys on
 * the emulated phone. It reads the canvas and its views by reflection, and MIDI traffic through a
 * receiver installed on the media Manager. openBeats and screen are static so that other tests use
 * them to reach the beats screen (screen 2). The tests cover the beats.txt listing and tempo
 * looping, pausing the MIDlet while a beat or metronome note plays, metronome timing in 3/4, and
 * tempo detection from key taps and from a sensor file named by a system property. arcTempo reads
 * the detected tempo back from a screenshot of the dial.
 */
package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The beats module (main menu slot 1): beat player, metronome and beat detector. */
public class BeatsTest {

    private final Phone phone = new Phone().language("xx");

    @After
    public void tearDown() {
        // The MIDI receiver and the sensor property are process-wide, so they are reset to keep
        // them from leaking into later tests.
        javax.microedition.media.Manager.setMidiReceiver(null);
        System.clearProperty("musicmate.sensor.file");
        phone.stop();
    }

    /** Starts the phone, picks English, and opens the beats module from the main menu as a user does. */
    static void openBeats(Phone p) {
        p.start().pickLanguage(0);
        // The wait allows up to 20 s because the module opens only once its images are loaded.
        p.click(Phone.RIGHT, Phone.SELECT); // carousel slot 1: beats, opened once its images are loaded
        Phone.waitFor("the beats module", () -> screen(p) == 2, 20000);
    }

    static int screen(Phone p) {
        return Phone.intField(p.canvas(), "currentScreen");
    }

    private int mode() {
        return Phone.intField(phone.canvas(), "beatboxView.mode");
    }

    private Player player() {
        return (Player) Phone.field(phone.canvas(), "beatboxView.playback.player");
    }

    private static int tempo(Player p) {
        // TempoControl reports milli-beats per minute, so 280 bpm reads as 280000.
        return (Integer) Phone.call(p.getControl("TempoControl"), "getTempo");
    }

    @Test
    public void beatPlayerLoopsTheBeatAtTheChosenTempo() throws Exception {
        openBeats(phone);
        Object playback = Phone.field(phone.canvas(), "beatboxView.playback");
        assertEquals(0, mode());

        // beats.txt: every row's id is the offset of its installed flag, which the manager rewrites;
        // outside the manager only the installed beats are listed.
        String text = new String(Files.readAllBytes(new File(phone.storage(), "module_beatbox/beats/data/beats.txt").toPath()));
        String[] types = {"rock", "hipHop", "pop", "dance"};
        for (String type : types) {
            Vector<?> all = (Vector<?>) Phone.field(playback, type + "Beats");
            Vector<?> installed = (Vector<?>) Phone.field(playback, type + "Selected");
            assertEquals(type, 4, all.size());
            int count = 0;
            for (Object o : all) {
                Vector<?> row = (Vector<?>) o;
                int id = (Integer) row.elementAt(4);
                // startsWith(prefix, id) checks that the file text at offset id begins with this
                // row's flag and fields. That is how the manager finds the flag to rewrite in
                // place.
                assertTrue(type + " " + row, text.startsWith(row.elementAt(3) + ";" + row.elementAt(0) + ";" + row.elementAt(1) + ";"
                        + row.elementAt(2) + ";", id));
                if ("1".equals(row.elementAt(3))) {
                    assertTrue(installed.contains(row));
                    count++;
                }
            }
            // Each type lists four beats in all and two installed; only installed rows reach the
            // type's Selected vector.
            assertEquals(2, count);
            assertEquals(2, installed.size());
        }

        // Tempo row: 10 per step, bounded to 80..280.
        phone.click(Phone.DOWN, Phone.DOWN);
        assertEquals(2, Phone.intField(playback, "menuIndex"));
        assertEquals(120, Phone.intField(playback, "bpm"));
        // Holding repeats the step: 120 needs 16 steps of 10 to reach 280, and the hold keeps
        // going past that to show the upper bound.
        phone.hold(Phone.RIGHT, 2500);
        assertEquals(280, Phone.intField(playback, "bpm"));

        phone.click(Phone.SELECT);
        Player first = player();
        Phone.waitFor("the beat playing", () -> first.getState() == Player.STARTED, 3000);
        assertEquals(280000, tempo(first));
        // TimerLoop drives the pulse lights.
        Set<Integer> pulses = new HashSet<>();
        // Twenty samples 20 ms apart (about 400 ms) must see more than two pulse values, showing
        // the timer advances the lights while the beat plays.
        for (int i = 0; i < 20; i++) {
            pulses.add(Phone.intField(playback, "pulseCount"));
            Phone.pause(20);
        }
        assertTrue("pulse lights move: " + pulses, pulses.size() > 2);
        phone.screenshot("BeatsTest-player");

        // rock 1.mid lasts 8 beats (1.7 s at 280): at its end the beat starts again, at the same tempo.
        Phone.waitFor("the beat looping", () -> player() != first && player().getState() == Player.STARTED, 5000);
        assertEquals(280000, tempo(player()));
        assertEquals(Player.CLOSED, first.getState());

        phone.click(Phone.SELECT);
        assertFalse(player().getState() == Player.STARTED);
        // Stopping the beat also clears the loop thread.
        assertNull(Phone.field(playback, "thread"));

        // Holding left past the 200 bpm span from 280 ends at the lower bound of 80.
        phone.hold(Phone.LEFT, 2800);
        assertEquals(80, Phone.intField(playback, "bpm"));

        // Leaving the module stops the beat.
        phone.click(Phone.SELECT);
        Player last = player();
        assertEquals(Player.STARTED, last.getState());
        phone.click(Phone.BACK);
        assertEquals(1, screen(phone));
        // Back must close the playing Player, not just leave it running behind the main menu
        // (screen 1).
        assertEquals(Player.CLOSED, last.getState());
    }

    @Test
    public void pauseWhileABeatOrTheMetronomePlaysThenStartStopAndBackStillWork() throws Exception {
        openBeats(phone);
        phone.click(Phone.SELECT);
        Phone.waitFor("the beat playing", () -> player().getState() == Player.STARTED, 3000);

        // An incoming call: the phone pauses the MIDlet, then resumes it.
        MIDletBridge.getMIDletAccess(phone.midlet()).pauseApp();
        MIDletBridge.getMIDletAccess(phone.midlet()).startApp();
        assertTrue(phone.sync());

        // Press and release are split so the sync between them proves Start does not block key
        // handling while the new beat starts.
        phone.press(Phone.SELECT);
        assertTrue("key events still run after Start", phone.sync());
        phone.release(Phone.SELECT);
        Player again = player();
        assertEquals(Player.STARTED, again.getState());
        phone.click(Phone.SELECT);
        assertFalse(again.getState() == Player.STARTED);

        // The metronome, paused while its thread holds a note: Select starts it again.
        phone.click(Phone.RIGHT, Phone.SELECT);
        Object metronome = Phone.field(phone.canvas(), "beatboxView.browse");
        Thread clicks = (Thread) Phone.field(metronome, "thread");
        // Waits until the metronome thread's stack is inside playNote, so the pause lands while a
        // note is held.
        Phone.waitFor("a note held", () -> Arrays.toString(clicks.getStackTrace()).contains("playNote"), 3000);
        MIDletBridge.getMIDletAccess(phone.midlet()).pauseApp();
        // The join lets the thread end or wait out 2 s before resuming, so Select must restart a
        // metronome whose thread may already be gone.
        clicks.join(2000); // the call lasts longer than the beat
        MIDletBridge.getMIDletAccess(phone.midlet()).startApp();
        phone.click(Phone.SELECT);
        assertTrue(Phone.boolField(metronome, "running"));
        phone.click(Phone.SELECT);
        phone.click(Phone.BACK);
        assertEquals(1, screen(phone));
    }

    @Test
    public void metronomeClicksThreeFourAndStyleRowSwitchesModes() {
        openBeats(phone);
        phone.click(Phone.RIGHT); // mode row of the player: to the metronome
        assertEquals(1, mode());
        Object metronome = Phone.field(phone.canvas(), "beatboxView.browse");
        assertEquals("classic", 1, Phone.intField(metronome, "mode"));

        // Down twice to the time-signature row; left lowers 4/4 to 3/4.
        phone.click(Phone.DOWN, Phone.DOWN, Phone.LEFT); // time signature 4/4 -> 3/4
        assertEquals(3, Phone.intField(metronome, "beatsPerBar"));
        phone.screenshot();
        // Index 4 of buttonPressed is read here as the left arrow; it must be false again by the
        // time of the screenshot.
        assertFalse("the pressed arrow flashes once", ((boolean[]) Phone.field(phone.canvas(), "buttonPressed"))[4]);

        final List<long[]> events = new ArrayList<>();
        javax.microedition.media.Manager.setMidiReceiver(new Receiver() {
            public void send(MidiMessage m, long t) {
                ShortMessage s = (ShortMessage) m;
                synchronized (events) {
                    events.add(new long[] {s.getCommand(), s.getData1(), s.getData2(), System.currentTimeMillis()});
                }
            }

            public void close() {
            }
        });
        phone.click(Phone.SELECT);
        // At 120 bpm a beat lasts 500 ms, so 3.3 s gives about seven clicks. The assertions below
        // need only six.
        Phone.pause(3300); // 120 bpm: 7 beats
        phone.screenshot("BeatsTest-metronome-classic");
        phone.click(Phone.SELECT);
        assertFalse(Phone.boolField(metronome, "running"));

        List<long[]> on = new ArrayList<>();
        synchronized (events) {
            for (long[] e : events) {
                if (e[0] == ShortMessage.NOTE_ON) {
                    on.add(e);
                }
            }
            // Program 115 on a program change is how the classic sound is selected; other events
            // are ignored.
            assertTrue("the classic sound is set", events.stream().anyMatch(e -> e[0] == ShortMessage.PROGRAM_CHANGE && e[1] == 115));
        }
        assertTrue("beats played: " + on.size(), on.size() >= 6);
        for (int i = 0; i < 6; i++) {
            // In 3/4 every third click (0 and 3) is the accented note 77; the others are 72.
            assertEquals("beat " + i, i % 3 == 0 ? 77 : 72, on.get(i)[1]);
            if (i > 0) {
                long gap = on.get(i)[3] - on.get(i - 1)[3];
                // A window of plus or minus 80 ms around 500 ms allows for timer and thread
                // scheduling jitter.
                assertTrue("500 ms between beats, was " + gap, gap > 420 && gap < 580);
            }
        }

        // Style row: classic -> modern -> on to the beat detector; back left to the player.
        phone.click(Phone.UP, Phone.UP, Phone.RIGHT);
        assertEquals("modern", 2, Phone.intField(metronome, "mode"));
        phone.screenshot("BeatsTest-metronome-modern");
        phone.click(Phone.RIGHT);
        assertEquals(2, mode());
        phone.click(Phone.LEFT);
        assertEquals(1, mode());
        // The metronome keeps its modern style after a round trip through the detector.
        assertEquals(2, Phone.intField(metronome, "mode"));
        phone.click(Phone.LEFT, Phone.LEFT);
        assertEquals(0, mode());
    }

    @Test
    public void beatDetectorTakesTheTempoFromTapsAndFromMotion() throws Exception {
        openBeats(phone);
        phone.click(Phone.LEFT); // mode row of the player: to the beat detector
        assertEquals(2, mode());
        Object detector = phone.staticField("ModeManager", "tempo");

        phone.click(Phone.SELECT);
        assertTrue(Phone.boolField(detector, "counting"));
        long start = System.currentTimeMillis();
        for (int i = 1; i <= 6; i++) {
            // Each wait is measured from a fixed start, so the taps land at 500, 1000, … 3000 ms
            // without drift; six taps 500 ms apart mean 120 bpm.
            Phone.pause(start + i * 500 - System.currentTimeMillis());
            phone.press('2').release('2');
        }
        assertEquals(6, Phone.intField(detector, "beatCount"));
        // The arc read from the screenshot must be within 6 degrees (6 bpm) of 120.
        assertEquals(120, arcTempo(phone.screenshot("BeatsTest-detector-taps")), 6);
        phone.click(Phone.SELECT);
        assertFalse(Phone.boolField(detector, "counting"));

        // An up-and-down swing every 500 ms (one sample per 50 ms) taps through BeatListener.
        File samples = new File(Phone.MODULE, "target/swing.txt");
        StringBuilder sb = new StringBuilder();
        // Ten samples at 50 ms span 500 ms: z rests at 1000, rises to 2000 and 3200, then falls
        // back, giving one swing per cycle.
        for (int z : new int[] {1000, 1000, 1000, 1000, 1000, 1000, 1000, 2000, 3200, 1000}) {
            sb.append("0 0 ").append(z).append('\n');
        }
        Files.write(samples.toPath(), sb.toString().getBytes());
        // Set before Select so the detector opens its sensor on this file instead of taking only
        // key taps.
        System.setProperty("musicmate.sensor.file", samples.getPath());
        phone.click(Phone.SELECT);
        Phone.waitFor("beats from the motion", () -> Phone.intField(detector, "beatCount") >= 7, 6000);
        assertEquals(120, arcTempo(phone.screenshot("BeatsTest-detector-motion")), 6);
        phone.click(Phone.SELECT);
    }

    /**
     * The tempo of the last taps as the dial shows it: an arc from 12 o'clock, one degree per bpm,
     * read on the ring outside the dial images (r 63, visible from 60 to 127 degrees).
     */
    private static int arcTempo(BufferedImage img) {
        // Stays -1 when no arc pixel is found, which fails the tolerance check.
        int last = -1;
        for (int deg = 60; deg <= 127; deg++) {
            double a = Math.toRadians(deg);
            // The dial centre is (120, 170) and the ring radius 63, with 0 degrees at 12 o'clock.
            // At 90 degrees x = 183 and y = 170; at 120 degrees x = 175 and y = 202.
            int x = (int) Math.round(120 + 63 * Math.sin(a));
            int y = (int) Math.round(170 - 63 * Math.cos(a));
            // The colour must match exactly; the last matching degree is the arc's end, so gaps
            // earlier in the arc do not matter.
            if (Phone.rgb(img, x, y) == 0x00DCFF) {
                last = deg;
            }
        }
        return last;
    }
}
