package com.sonyericsson.musicmate;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Music Mate - a musical utility with three functions: metronome, guitar chords and pitch.
 * Shows a splash screen while starting, then the main canvas.
 */
public class MusicMate extends MIDlet implements Runnable {
    /**
     * canvasReady is set by SplashCanvas.paint and released by the busy-wait in run(); started
     * turns true only after run() has shown the main canvas.
     */
    private boolean canvasReady, started;
    public boolean defaultLanguage, splashDone;
    public int progress;
    public String cancelLabel, language;
    public int languageIndex;
    private Display display;
    private Image backgroundImage;
    private Thread splashThread, mainThread, canvasThread;
    private PracticeCanvas mainCanvas;
    private SplashCanvas splashScreen;
    private RecordStore recordStore;
    private String storeName;

    /**
     * These defaults must be set before applyLanguage, which changes cancelLabel and languageIndex
     * only for a recognised code and otherwise keeps "Cancel" and index 0.
     */
    public MusicMate() {
        // Initialize variables.
        progress = 0;
        splashDone = false;
        cancelLabel = "Cancel";
        languageIndex = 0;

        // Load the background image.
        display = Display.getDisplay(this);
        try {
            backgroundImage = Image.createImage("/images/mm_bg.jpg");
        } catch (IOException ioExc) {
            ioExc.printStackTrace();
        }

        // Read previous language selection from persistent storage.
        storeName = "mmStore";
        // Starting empty means that, with nothing stored, applyLanguage matches no code and the
        // defaults above stay.
        language = "";              // Assume not previously stored at startup.
        defaultLanguage = true;     // No stored language read yet.
        started = false;            // Is the app. already started?
        loadLanguage();             // get the previous language (if available) and save in string.
        applyLanguage();            // set cancel label and language index according to language.
    }

    /**
     * startApp is called again after each pauseApp; started and the null checks keep it from
     * creating a second splash or main thread.
     */
    public void startApp() {        // Start the MIDlet, including showing a splash screen.
        if (!started) { // Splash screen preparations only if not already shown.
            if (splashScreen == null) splashScreen = new SplashCanvas();
            if (splashThread == null) {
                splashThread = new Thread(splashScreen);
                splashThread.start();
            }
            if (mainThread == null) {
                mainThread = new Thread(this);
                mainThread.start();
            }
        }
    }

    public void pauseApp() {        // Pause the MIDlet.
        if (mainCanvas != null) mainCanvas.hideNotify();    // Forcefully calls the canvas hide routine.
    }

    public void destroyApp(boolean destroyApp) {
        notifyDestroyed();
    }

    /**
     * This runs on mainThread. The main canvas is built only after the splash has been painted
     * once, so the splash stays visible while it is constructed.
     */
    public void run() {
        // The splash screen is currently running. Wait for it to be painted, then show the main canvas.
        while (!canvasReady) Thread.yield();
        if (mainCanvas == null) mainCanvas = new PracticeCanvas(this, backgroundImage);
        display.setCurrent(mainCanvas);
        mainCanvas.running = true;
        if (canvasThread == null) {
            canvasThread = new Thread(mainCanvas);
            canvasThread.start();
        }
        // After this point splashScreen is null, so advanceSplashProgress must not be called any
        // more.
        splashScreen = null;
        splashThread = null;
        started = true;
    }

    /**
     * A new thread starts only after pauseCanvas has cleared canvasThread; resuming twice without
     * a pause starts nothing new.
     */
    public final void resumeCanvas(PracticeCanvas canvas) {     // Resume the main canvas.
        canvas.running = true;
        if (canvasThread == null) {
            canvasThread = new Thread(canvas);
            canvasThread.start();
        }
    }

    /**
     * Clearing canvasThread is what lets the next resumeCanvas start a fresh thread.
     */
    public final void pauseCanvas(PracticeCanvas canvas) {      // Pause the main canvas.
        canvas.running = false;
        canvasThread = null;
    }

    public final void exitApp() {   // Exit the application.
        destroyApp(true);
    }

    /**
     * RecordStore record IDs start at 1, hence i + 1. Every record is read in turn, so the last
     * one wins. A record that fails to read is skipped and the previous value kept.
     * defaultLanguage turns false as soon as the store holds any record.
     */
    public final void loadLanguage() {
        int numRecords;

        try {
            recordStore = RecordStore.openRecordStore(storeName, true); // Open/create record storage.
            numRecords = recordStore.getNumRecords();
            for (int i = 0; i < numRecords; i++) {      // Read any records there may be from persistent memory.
                defaultLanguage = false;
                try {
                    language = new String(recordStore.getRecord(i + 1));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public final void saveLanguage(String language) {
        try {
            // Deleting the whole store first leaves exactly one record after the add, so
            // loadLanguage reads only this value.
            RecordStore.deleteRecordStore(storeName);                           // Delete persistent memory copy.
            recordStore = RecordStore.openRecordStore(storeName, true);         // Open/create record storage.
            recordStore.addRecord(language.getBytes(), 0, language.length());   // Write to persistent memory.
            recordStore.closeRecordStore();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * A code not listed here leaves cancelLabel and languageIndex as they were. The three Chinese
     * codes share one branch.
     */
    public final void applyLanguage() {
        if (language.compareTo("en-UK") == 0) {
            cancelLabel = "Cancel";
            languageIndex = 0;
        } else if (language.compareTo("de-DE") == 0) {
            cancelLabel = "Abbrechen";
            languageIndex = 1;
        } else if (language.compareTo("es-ES") == 0) {
            cancelLabel = "Cancelar";
            languageIndex = 2;
        } else if (language.compareTo("fr-FR") == 0) {
            cancelLabel = "Annuler";
            languageIndex = 3;
        } else if (language.compareTo("it-IT") == 0) {
            cancelLabel = "Annulla";
            languageIndex = 4;
        } else if ((language.compareTo("zh-ZH") == 0 || (language.compareTo("zh-ZT") == 0) ||
            (language.compareTo("zh-ZS") == 0))) {
            cancelLabel = "取消";
            languageIndex = 1;
        }
    }

    public final void advanceSplashProgress() {     // Advance the splash screen progress bar.
        splashScreen.growProgress();
    }

    // Draws a representing image for the splash screen.
    public final class SplashCanvas extends Canvas implements Runnable {
        private Image splashImage;
        private int textY;
        private final MusicMate owner;

        public SplashCanvas() {
            // Load the splash image.
            owner = MusicMate.this;
            try {
                splashImage = Image.createImage("/images/splashNotes.jpg");
            } catch (IOException ioExc) {
                ioExc.printStackTrace();
            }
            // Garbage collection.
            System.gc();

            // Initialize the canvas.
            setFullScreenMode(true);
            // Read after setFullScreenMode, so this is the full-screen height and the label sits
            // at the bottom edge.
            textY = getHeight();
        }

        /**
         * Each call adds one pixel. At 128 the fill spans the inner width of the outline drawn in
         * paint.
         */
        public final void growProgress() {              // Increase splash screen loading progressbar.
            owner.progress = owner.progress < 128 ?  owner.progress + 1 : 128;  // Limit progressbar at fixed length.
            repaint();
        }

        public final void run() {                       // Ensure splash screen is displayed first.
            owner.display.setCurrent(this);
        }

        /**
         * Only these two key codes are handled. Both end the whole application, not just the
         * splash.
         */
        public final void keyPressed(int keyCode) {     // Exit intro screen if CANCEL is pressed.
            switch (keyCode) {
                case -6:
                case -11:
                    owner.exitApp();
            }
        }

        protected final void paint(Graphics canvasGraphics) {
            // Draw the background image.
            canvasGraphics.drawImage(owner.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Draw menu item CANCEL, cancels and exits.
            canvasGraphics.setColor(0xffffff);
            canvasGraphics.setFont(ScreenLayout.fontPlain);
            canvasGraphics.drawString(owner.cancelLabel, 2, textY - 2,
                Graphics.LEFT | Graphics.BOTTOM);

            // Image
            canvasGraphics.drawImage(splashImage, ScreenLayout.sliderBounds[0], ScreenLayout.sliderBounds[1],
                Graphics.TOP | Graphics.LEFT);
            canvasGraphics.setColor(0xffffff);
            // The outline covers x 22 to 153 and y 145 to 155. The fill starts at 24,147 and is at
            // most 128 wide and 7 high, so it ends at x 152, y 154, inside the outline.
            canvasGraphics.drawRect(22, 145, 131, 10);

            // Progressbar.
            canvasGraphics.setColor(0xdddfde);
            canvasGraphics.fillRect(24, 147, owner.progress, 7);

            // Notify when progress has reached the end of loading bar, and that the splash has been painted.
            if (owner.progress >= 128) owner.splashDone = true;
            // This is set on every paint; the first paint unblocks run() in the outer class.
            owner.canvasReady = true;
        }
    }
}
