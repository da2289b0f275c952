/*
 * Drives the application's start flow through a Phone harness by pressing keys and reading private
 * fields and static members by name. Each test builds its own Phone with a locale, starts it and
 * waits for the main menu on the canvas. It then checks the language records in the
 * "MusicMate5_RMS" store, the carousel, help paging, pause/resume, exit and module loading.
 * tearDown stops the phone and clears the global MIDI receiver after every test, so one test's
 * receiver never collects another test's notes.
 */
package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The start job: splash and language list, the language store, the main menu carousel, the
 * options overlay (Language, Help, Exit), pause/resume, and a module opening after its images load.
 */
public class StartTest {

    /**
     * This locale leaves the language unset, so the splash list appears; tests that need a
     * matching locale replace this field before starting.
     */
    private Phone phone = new Phone().language("xx"); // no supported locale starts with "xx"

    @After
    public void tearDown() {
        phone.stop();
        // The MIDI receiver is global, so resetting it keeps later tests from writing into an
        // earlier test's list.
        Manager.setMidiReceiver(null);
    }

    private boolean languageUnset() {
        // Calls the app's static method with the app instance, so the state can be polled while
        // the splash is still showing.
        return (Boolean) phone.callStatic("MusicMate", "isLanguageUnset", phone.app());
    }

    private void waitForMainMenu() {
        // Polls for up to 30 seconds; the null check comes first so the field reads never run
        // before a canvas exists.
        Phone.waitFor("MainCanvas on the main menu (currentScreen 1)", () -> phone.canvas() != null
                && "MainCanvas".equals(phone.currentName()) && screen() == 1, 30000);
    }

    private int screen() {
        return Phone.intField(phone.canvas(), "currentScreen");
    }

    private Object canvas(String path) {
        return Phone.field(phone.canvas(), path);
    }

    /** Element i of a canvas label Vector. */
    private Object label(String vector, int i) {
        return ((Vector<?>) canvas(vector)).elementAt(i);
    }

    /** Entry i of a LocalizedStrings label array. */
    private String text(String array, int i) {
        return ((String[]) phone.staticField("LocalizedStrings", array))[i];
    }

    @Test
    public void languageChosenOnFirstStartIsStoredUsedAndChangedFromOptions() {
        phone.start();
        Phone.waitFor("the splash language list", () -> "SplashCanvas".equals(phone.currentName()) && languageUnset(), 20000);
        // With no locale match, nothing is written until the user picks a language.
        assertEquals("no language stored for locale xx", 0, phone.records("MusicMate5_RMS").size());
        phone.screenshot("StartTest-languages");

        // The list starts on row 0, so one DOWN reaches row 1, which the record and languageIndex
        // below show to be "de-DE".
        phone.click(Phone.DOWN);
        assertEquals(1, Phone.intField(phone.app(), "navDepth"));
        phone.click(Phone.SELECT);

        // The record is written asynchronously, so the test waits for it before reading.
        Phone.waitFor("language saved", () -> phone.recordStrings("MusicMate5_RMS").size() == 1, 10000);
        assertEquals(Arrays.asList("de-DE"), phone.recordStrings("MusicMate5_RMS"));
        waitForMainMenu();
        assertEquals(1, Phone.intField(phone.canvas(), "languageIndex"));
        assertEquals(text("selectLabels", 1), label("labelTexts", 1));
        phone.screenshot("StartTest-mainmenu");

        // Options > Language > Français (two rows below Deutsch): every label follows.
        phone.click(Phone.SOFT2);
        // SOFT2 opens screen 5; SELECT on its first row opens screen 6, and choosing a language
        // returns to 5.
        assertEquals(5, screen());
        phone.click(Phone.SELECT);
        assertEquals(6, screen());
        phone.click(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(5, screen());
        // From row 1, two DOWN presses reach row 3; three separate label vectors are each compared
        // with row 3 of their arrays.
        assertEquals(3, Phone.intField(phone.canvas(), "languageIndex"));
        assertEquals(text("selectLabels", 3), label("labelTexts", 1));
        assertEquals(text("languageLabels", 3), label("mainMenuList", 0));
        assertEquals(text("beatsLabels", 3), label("labelStrings", 1));
        // Each choice appends a record instead of replacing the earlier one.
        assertEquals(Arrays.asList("de-DE", "fr-FR"), phone.recordStrings("MusicMate5_RMS"));

        // The last stored language wins, and the list is not shown again.
        phone.restart();
        assertFalse("a stored language must skip the list", languageUnset());
        assertEquals("fr-FR", Phone.field(phone.app(), "language"));
        waitForMainMenu();
        assertFalse(Phone.boolField(phone.app(), "firstLaunch"));
        assertEquals(3, Phone.intField(phone.canvas(), "languageIndex"));
        assertEquals(text("selectLabels", 3), label("labelTexts", 1));
        phone.screenshot("StartTest-restart");
    }

    @Test
    public void matchingLocaleIsTakenWithoutAskingThenCarouselHelpPauseAndExit() throws Exception {
        // "it" matches a supported locale, so start skips the list and stores "it-IT" at once, at
        // index 4.
        phone = new Phone().language("it");
        final List<String> midi = new ArrayList<>();
        Manager.setMidiReceiver(new Receiver() {
            public void send(MidiMessage m, long t) {
                synchronized (midi) {
                    // Only the first three bytes are kept, as a string, so messages compare by
                    // value; Arrays.copyOf pads shorter messages with zeros.
                    midi.add(Arrays.toString(Arrays.copyOf(m.getMessage(), 3)));
                }
            }

            public void close() {
            }
        });
        phone.start();
        assertFalse("a matching locale is taken without asking", languageUnset());
        assertEquals(Arrays.asList("it-IT"), phone.recordStrings("MusicMate5_RMS"));
        waitForMainMenu();
        assertEquals(4, Phone.intField(phone.canvas(), "languageIndex"));
        // Carousel input is tested only after the default images are ready.
        Phone.waitFor("default images loaded", () -> Phone.boolField(phone.canvas(), "sampleReady"), 10000);

        // Carousel: right runs 1, 2, 3, 4 and wraps to 0; left from 0 wraps to 4. Each move plays a note.
        int[] seen = new int[5];
        for (int i = 0; i < 5; i++) {
            phone.click(Phone.RIGHT);
            seen[i] = Phone.intField(phone.canvas(), "selectedOption");
        }
        assertEquals("[1, 2, 3, 4, 0]", Arrays.toString(seen));
        // After wrapping back to option 0, the rotation array starts at the selected option; after
        // LEFT it starts at 4 and continues cyclically.
        assertEquals("[0, 1, 2, 3, 4]", Arrays.toString((int[]) canvas("rotation")));
        phone.click(Phone.LEFT);
        assertEquals(4, Phone.intField(phone.canvas(), "selectedOption"));
        assertEquals("[4, 0, 1, 2, 3]", Arrays.toString((int[]) canvas("rotation")));
        synchronized (midi) {
            // The six moves (five RIGHT, one LEFT) are expected to yield twelve messages of these
            // two kinds.
            assertEquals(12, midi.stream().filter(s -> s.equals("[-112, 72, 127]") || s.equals("[-64, 115, 0]")).count());
        }

        // Options > Help: the main menu's help text, paged one line per key, 8 lines shown.
        phone.click(Phone.SOFT2, Phone.DOWN, Phone.SELECT);
        assertEquals(7, screen());
        int lines = Phone.intField(phone.canvas(), "menuSize");
        // Paging can only be tested when the help has more than the 8 visible lines.
        assertTrue("help longer than one page: " + lines, lines > 8);
        String help = (String) canvas("mainHelpText");
        assertTrue(help, help.startsWith(text("appDescriptionLabels", 4)) && help.startsWith(((String) label("textLines", 0)).trim()));
        for (int i = 0; i < lines; i++) {
            phone.click(Phone.DOWN);
        }
        // Scrolling stops where the last page is full: with 12 lines, 12 DOWN presses stop at 4,
        // and one UP then gives 3.
        assertEquals(lines - 8, Phone.intField(phone.canvas(), "menuScroll"));
        phone.click(Phone.UP);
        assertEquals(lines - 9, Phone.intField(phone.canvas(), "menuScroll"));
        phone.screenshot("StartTest-help");
        // A word wider than the help's 125 px is cut; its rest and the next words keep every letter.
        String[] wrapped = (String[]) phone.callStatic("TextUtil", "wrapText",
                "Metronomgeschwindigkeitseinstellungen Taktartauswahl da", 125, canvas("currentFont"));
        // Joining the pieces and dropping spaces must give back the input without its spaces,
        // which proves no letters were lost at a cut.
        assertEquals(Arrays.toString(wrapped), "MetronomgeschwindigkeitseinstellungenTaktartauswahlda", String.join("", wrapped).replace(" ", ""));
        // The first SOFT2 leaves help and the second leaves options, returning to screen 1.
        phone.click(Phone.SOFT2, Phone.SOFT2);
        assertEquals(1, screen());

        // Pause and resume keep the menu, and the carousel still moves and plays afterwards.
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet());
        // Calls the lifecycle methods directly through the emulator bridge; sync then lets the UI
        // settle before state is read.
        access.pauseApp();
        access.startApp();
        phone.sync();
        assertEquals(1, screen());
        assertEquals(4, Phone.intField(phone.canvas(), "selectedOption"));
        synchronized (midi) {
            midi.clear();
        }
        phone.click(Phone.RIGHT);
        // From 4, RIGHT wraps to 0, so the rotation returns to its starting order.
        assertEquals(0, Phone.intField(phone.canvas(), "selectedOption"));
        assertEquals("[0, 1, 2, 3, 4]", Arrays.toString((int[]) canvas("rotation")));
        synchronized (midi) {
            assertTrue("carousel note after resume: " + midi, midi.contains("[-112, 72, 127]"));
        }

        // Options > Exit ends the MIDlet.
        phone.click(Phone.SOFT2, Phone.DOWN, Phone.DOWN);
        phone.press(Phone.SELECT);
        Phone.waitFor("MIDlet destroyed", () -> !phone.isRunning(), 5000);
    }

    @Test
    public void selectOnAModuleLoadsItsImagesBehindTheProgressHintThenOpensIt() {
        phone = new Phone().language("en").start();
        waitForMainMenu();
        Phone.waitFor("default images loaded", () -> Phone.boolField(phone.canvas(), "sampleReady"), 10000);
        phone.click(Phone.RIGHT); // Beats
        // The Beats background stays unloaded until the module is selected.
        assertNull(canvas("beatboxBackground"));

        Object loader = phone.staticField("LocalStorage", "loader");
        // The test thread holds the loader's monitor, which stalls loading, so the hint state can
        // be inspected and the ignored key press checked.
        synchronized (loader) { // the worker waits for this monitor before it loads anything
            phone.click(Phone.SELECT);
            assertTrue(Phone.boolField(phone.canvas(), "showingHint"));
            assertFalse(Phone.boolField(phone.canvas(), "sampleReady"));
            assertEquals(1, screen());
            phone.click(Phone.LEFT); // ignored while the hint shows
            assertEquals(1, Phone.intField(phone.canvas(), "selectedOption"));
            phone.screenshot("StartTest-loading");
        }
        // Once the block releases the monitor, loading finishes and the canvas moves to screen 2.
        Phone.waitFor("beats opened, hint gone", () -> screen() == 2 && !Phone.boolField(phone.canvas(), "showingHint"), 10000);
        assertNotNull(canvas("beatboxBackground"));
        assertTrue(Phone.boolField(phone.canvas(), "sampleReady"));
        phone.screenshot("StartTest-beats");
    }
}
