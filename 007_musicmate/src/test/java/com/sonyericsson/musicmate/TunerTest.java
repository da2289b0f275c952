package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Test;

/** Guitar tuner: the capture stand-in records a WAV tone, GuitarTuner shows its string and offset. */
public class TunerTest {

    private static final String WAV = "musicmate.capture.wav";

    private final Phone phone = new Phone().language("xx");
    private File tones;
    private Object canvas, tuner;

    @After
    public void tearDown() {
        phone.stop();
        System.clearProperty(WAV);
    }

    /** One second of a sine tone, 8000 samples/s 16-bit mono. */
    private String tone(double hz) throws Exception {
        byte[] b = new byte[16000];
        for (int i = 0; i < 8000; i++) {
            int s = (int) Math.round(8000 * Math.sin(2 * Math.PI * hz * i / 8000));
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        File f = new File(tones, hz + ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(8000, 16, 1, true, false), 8000),
                AudioFileFormat.Type.WAVE, f);
        return f.getPath();
    }

    private void screen(int id) {
        Phone.waitFor("screen " + id, () -> Phone.intField(canvas, "currentScreen") == id, 20000);
    }

    /** Waits until the tuner has analysed a block of the recording (detectPitch sets peakMagnitude). */
    private void analysed() {
        Phone.setField(tuner, "peakMagnitude", -1f);
        Phone.waitFor("a block analysed", () -> (Float) Phone.field(tuner, "peakMagnitude") >= 0, 10000);
    }

    /** Leaves the tuner, records the given tone on re-entering and returns the knob offset shown. */
    private int reading(double hz) throws Exception {
        phone.click(Phone.BACK);
        screen(1);
        System.setProperty(WAV, tone(hz));
        Phone.setField(tuner, "pitchDetected", false); // still set from the last tone; a new run clears it too
        phone.click(Phone.SELECT);
        screen(17);
        Phone.waitFor(hz + " Hz detected", () -> Phone.boolField(tuner, "pitchDetected"), 10000);
        return Phone.intField(tuner, "centsOffset");
    }

    @Test
    public void recordedToneShowsItsStringInTuneSharpOrFlat() throws Exception {
        tones = Files.createTempDirectory("tones").toFile();
        canvas = phone.start().pickLanguage(0); // English
        phone.click(Phone.LEFT); // carousel slot 4
        assertEquals(4, Phone.intField(canvas, "selectedOption"));
        phone.click(Phone.SELECT);
        screen(17);
        tuner = Phone.field(canvas, "settingsView");
        assertEquals("A string first", 1, Phone.intField(tuner, "stringIndex"));
        assertEquals("no Select label on the 2-soft-key tuner", 0, Phone.intField(canvas, "leftLabelIndex"));

        // Silence (no WAV named) is analysed and shows no note.
        analysed();
        assertFalse(Phone.boolField(tuner, "pitchDetected"));
        Object capture = Phone.field(tuner, "player");

        assertEquals("110 Hz on the A string is in tune", 0, reading(110));
        assertEquals("leaving closed the capture player", 0, Phone.call(capture, "getState"));
        BufferedImage shot = phone.screenshot("TunerTest-A-in-tune");
        BufferedImage led = ImageIO.read(new File(Phone.MODULE, "src/main/resources/musicmate5/module_tuner/images/leds/led0.png"));
        assertEquals("centre LED lit", led.getRGB(7, 7) & 0xffffff, Phone.rgb(shot, 9 + 104 + 7, 63 + 27 + 7));

        int sharp = reading(113);
        assertTrue("113 Hz reads sharp: " + sharp, sharp > 0 && sharp < 9);
        int flat = reading(107);
        assertTrue("107 Hz reads flat: " + flat, flat < 0 && flat > -9);

        // A D tone on the A string shows nothing; right, right, left selects D, which is in tune.
        System.setProperty(WAV, tone(146.83));
        phone.click(Phone.BACK, Phone.SELECT);
        screen(17);
        analysed();
        assertFalse("146.83 Hz is outside the A string's range", Phone.boolField(tuner, "pitchDetected"));
        phone.click(Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(2, Phone.intField(tuner, "stringIndex"));
        Phone.waitFor("D detected", () -> Phone.boolField(tuner, "pitchDetected"), 10000);
        assertEquals("146.83 Hz on the D string is in tune", 0, Phone.intField(tuner, "centsOffset"));
        phone.screenshot("TunerTest-D-in-tune");
    }
}
