package com.sonyericsson.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Smoke test: first start shows the language list, the choice is stored, a later start skips it. */
public class StartTest {

    private final Phone phone = new Phone().language("xx"); // no supported locale starts with "xx"

    @After
    public void tearDown() {
        phone.stop();
    }

    private boolean languageUnset() {
        return (Boolean) phone.callStatic("MusicMate", "isLanguageUnset", phone.app());
    }

    private void waitForMainMenu() {
        Phone.waitFor("MainCanvas on the main menu (currentScreen 1)", () -> phone.canvas() != null
                && "MainCanvas".equals(phone.currentName())
                && Phone.intField(phone.canvas(), "currentScreen") == 1, 30000);
    }

    @Test
    public void languageChosenOnFirstStartIsStoredAndSkippedLater() {
        phone.start();
        Phone.waitFor("the splash language list", () -> "SplashCanvas".equals(phone.currentName()) && languageUnset(), 20000);
        assertEquals("no language stored for locale xx", 0, phone.records("MusicMate5_RMS").size());
        phone.screenshot("StartTest-languages");

        phone.click(Phone.DOWN);
        assertEquals(1, Phone.intField(phone.app(), "navDepth"));
        phone.click(Phone.SELECT);

        Phone.waitFor("language saved", () -> phone.recordStrings("MusicMate5_RMS").size() == 1, 10000);
        assertEquals(Arrays.asList("de-DE"), phone.recordStrings("MusicMate5_RMS"));
        waitForMainMenu();
        assertNotNull(phone.staticField("MainCanvas", "instance"));
        phone.screenshot("StartTest-mainmenu");

        phone.restart();
        assertFalse("a stored language must skip the list", languageUnset());
        assertEquals("de-DE", Phone.field(phone.app(), "language"));
        waitForMainMenu();
        assertFalse(Phone.boolField(phone.app(), "firstLaunch"));
        assertEquals(Arrays.asList("de-DE"), phone.recordStrings("MusicMate5_RMS"));
        phone.screenshot("StartTest-restart");
    }
}
