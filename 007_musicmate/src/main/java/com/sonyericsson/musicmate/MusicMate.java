/*
 * Runs the application lifecycle. The constructor loads shared images, starts the backlight
 * controller, reads JAD properties and the stored language, and chooses between file-system and
 * record-store storage. startApp starts a splash thread and a main thread. The main thread waits
 * until the ready flag is set through setReady, then builds MainCanvas, shows it and starts its
 * threads; later startApp and pauseApp calls forward to the canvas's showNotify and hideNotify.
 * Static helpers expose private fields to other classes in the package.
 */
package com.sonyericsson.musicmate;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MusicMate extends MIDlet implements Runnable {

    private MainCanvas canvas;
    private Display display;
    private SplashCanvas loaderTask;
    private Thread loaderThread;
    private Thread mainThread;

    public boolean fastMode = false;
    private boolean started;
    public boolean firstLaunch;
    private boolean languageUnset;
    private boolean ready;

    private String recordStoreName;
    public String language;
    private RecordStore recordStore;

    private Image background;
    public Image[] corners;
    public Image shaderTop;
    public Image shaderBottom;

    public int loadProgressWidth = 0;
    public int languageIndex = 0;

    public String storagePath;
    public String localBeatIndexPath;
    public String localGuitarIndexPath;
    public String serverPath;

    /**
     * Set in the constructor, so getInstance returns null until the platform has created the
     * MIDlet.
     */
    private static MusicMate instance;
    public boolean emulate = true;
    public boolean simulate256 = true;

    public String cancelLabel = "Cancel";
    public String selectLabel = "Select";

    public boolean storageOnRms;
    public boolean semcParadigm;
    public boolean keyFeedback = true;
    public boolean invertKeys = false;

    private int languageHighlightY;
    private int navDepth = 0;

    /**
     * Static so keepBacklightOn and releaseBacklight work without an instance; it is assigned in
     * the constructor.
     */
    private static Backlight backlight;

    /** Creates a new instance of MusicMate */
    public MusicMate() {
        corners = new Image[4];

        Log.print("MusicMate()");
        long free = Runtime.getRuntime().freeMemory();
        long total = Runtime.getRuntime().totalMemory();
        long used = total - free;

        System.out.println("Free: " + free + " Total: " + total + " Used: " + used);

        instance = this;
        display = Display.getDisplay(this);

        // A single IOException skips the remaining loads and leaves those images null. mark.png is
        // loaded and then discarded.
        try {
            background = Image.createImage("/images/mm_bg.jpg");
            corners[0] = Image.createImage("/images/corner0.png");
            corners[1] = Image.createImage("/images/corner1.png");
            corners[2] = Image.createImage("/images/corner2.png");
            corners[3] = Image.createImage("/images/corner3.png");

            Image.createImage("/images/mark.png");

            shaderTop = Image.createImage("/images/shader0.png");
            shaderBottom = Image.createImage("/images/shader1.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        backlight = Backlight.getInstance();
        backlight.start();

        recordStoreName = "MusicMate5_RMS";
        language = "";
        firstLaunch = true;
        started = false;
        languageUnset = true;

        // Must run before KeyTable.initTable and the file probe below, which read the semcParadigm
        // and storagePath values it sets.
        loadAppSettings();

        KeyTable.initTable(semcParadigm);
        FileConnection fCon = null;
        // Storage mode follows from one probe file: missing selects record-store storage and
        // present selects the file system. If the open throws, storageOnRms keeps its earlier
        // value.
        try {
            // Open a sound file in the file system
            fCon = (FileConnection) Connector.open(this.storagePath + "module_beatbox/metronome/audio/classic1.mid");
            if (!fCon.exists()) storageOnRms = true;
            else storageOnRms = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fCon != null) {
                try {
                    fCon.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // Report which storage paradigm is used
        if (storageOnRms) Log.print("---RUNNING ON RMS STORAGE---");
        else Log.print("---RUNNING ON FILE SYSTEM STORAGE---");

        // Resolve the language
        resolveLanguageIndex();

        Log.print("MusicMate() DONE");

    }

    public static MusicMate getInstance() {
        return instance;
    }

    public void startApp() {
                
        // These guards let startApp run again after a pause without starting duplicate threads;
        // once started, a resume rebuilds the canvas screen that pauseApp's hideNotify stopped.
        if (started) {
            canvas.showNotify();
        } else {
            if (loaderTask == null) {
                loaderTask = new SplashCanvas(this);
            }
            if (loaderThread == null) {
                loaderThread = new Thread(loaderTask);
                loaderThread.start();
            }
            if(mainThread== null){
                mainThread=new Thread(this);
                mainThread.start();
            }
        }
    }

    public void pauseApp() {
        
        if (canvas != null) {
            canvas.hideNotify();
        }
        
    }

    /**
     * beatboxView is stopped only if the canvas was built, and the backlight is terminated before
     * the platform is notified.
     */
    public void destroyApp(boolean unconditional) {

        if(canvas!= null){
            canvas.beatboxView.stop();
        }
        backlight.terminate();
        notifyDestroyed();

    }

    /**
     * Spins with Thread.yield until setReady marks the app ready. The canvas is built once and
     * reused.
     */
    public void run() {
        // busy wait as long as loader screen doesn't come up...
        while (!ready) {
            Thread.yield();
        }
        if (canvas == null) {
            canvas = new MainCanvas(this,background);

        }
        display.setCurrent(canvas);
        LocalStorage.startWorker();
        canvas.repaint();
        canvas.startThread();
        // Dropping the loader references and setting started sends later startApp calls down the
        // resume branch instead of starting new threads.
        loaderTask = null;
        loaderThread = null;
        started = true;
    }

    /**
     * Prints MainCanvas.peakMemory, then tears down as an unconditional destroyApp.
     */
    public final void shutdown() {
        System.out.println("Max used: " + MainCanvas.peakMemory);
        destroyApp(true);
    }

    private void loadAppSettings() {
        ///////////////////////////////////////////////
        // General paths
        //////////////////////////////////////////////
        storagePath = getAppProperty("storagePath");
        localBeatIndexPath = getAppProperty("localBeatIndexFile");
        localGuitarIndexPath = getAppProperty("localGuitarIndexFile");
        serverPath = getAppProperty("serverPath");
        // getAppProperty returns null for a missing property, which makes equals or compareTo
        // throw here. The catch then leaves emulate and simulate256 at their defaults of true, or
        // only simulate256 if SIMULATE256 alone is missing.
        try {
            String emul = getAppProperty("EMULATE");

            if (emul.equals("true")) emulate = true;
            else emulate = false;

            emul = getAppProperty("SIMULATE256");
            if (emul.compareTo("Y") == 0) simulate256 = true;
            else simulate256 = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //////////////////////////////////////////////
        // 2sk-paradigm
        String semcParadigmSetting = getAppProperty("SEMC-2SK-PARADIGM");
        // Unlike the two properties above, SEMC-2SK-PARADIGM must be present, because a null here
        // is not caught. Only an exact "Y" enables it.
        if (semcParadigmSetting.compareTo("Y") == 0) semcParadigm = true;
        else semcParadigm = false;



        //////////////////////////////////////////////
        // Open the record store and get the language
        try {
            // Passing true creates the store if it does not exist yet, in which case it has no
            // records.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            // If there is no stores language, try to set phone language as default if it is Supported
            int numRecords = recordStore.getNumRecords();
            if (numRecords == 0) {
                // Closed around saveLanguage and opened again, so the count below sees the saved
                // record also where each open returns a separate instance.
                recordStore.closeRecordStore();
                String pLang = System.getProperty("microedition.locale");
                Log.print("No language stored and platform locale is: " + pLang);
                int testIndex = 0;
                // Picks the first locale code equal to the platform locale or whose first two
                // characters equal it; for example, a platform locale of "de" matches a code
                // starting with "de". With no match nothing is saved, and language stays empty.
                while (testIndex < LocalizedStrings.localeCodes.length) {
                    if (pLang.equals(LocalizedStrings.localeCodes[testIndex]) || pLang.equals(LocalizedStrings.localeCodes[testIndex].substring(0, 2))) {
                        Log.print(" Phone language is '" + pLang + "' and will be used.");
                        saveLanguage(LocalizedStrings.localeCodes[testIndex]);
                        break;
                    }
                    testIndex++;
                }
                recordStore = RecordStore.openRecordStore(recordStoreName, true);
            }

            //
            // Check for stored language.
            //
            numRecords = recordStore.getNumRecords();
            // Record IDs are read as 1 to numRecords. Any record clears both first-launch flags,
            // and the last readable record sets the language; because saveLanguage appends, that
            // is the latest save.
            for (int i = 0; i < numRecords; i++) {

                languageUnset = false;
                firstLaunch = false;
                try {
                    byte[] bytetempLang = recordStore.getRecord(i + 1);
                    language = new String(bytetempLang);

                } catch (Exception e) {e.printStackTrace();}
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.print("MusicMate.loadAppSettings() - JAD settings");
        Log.print("------------------------------------------");
        Log.print(" version:              " + getAppProperty("MIDlet-Version"));
        Log.print("");
        Log.print(" storagePath:          " + storagePath);
        Log.print(" serverPath:           " + serverPath);
        Log.print("");
        Log.print(" localBeatIndexFile:   " + localBeatIndexPath);
        Log.print(" localGuitarIndexFile: " + localGuitarIndexPath);
        Log.print("");
        Log.print(" SEMC-2SK-PARADIGM:    " + getAppProperty("SEMC-2SK-PARADIGM"));
        Log.print(" EMULATE:              " + emulate);
        Log.print(" SIMULATE256:          " + simulate256);
        Log.print("------------------------------------------");

    }

    /**
     * Appends a new record rather than replacing one, so the store grows with each save. On
     * failure the store is still closed, and any error from that close is ignored.
     */
    public final void saveLanguage(String languageCode) {
        //Save the language to the record store
        try {
            // Open store and add the languagecode.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            recordStore.addRecord(languageCode.getBytes(), 0, languageCode.length());

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception ce) {
            }
        }
    }

    /**
     * Matches language exactly against localeCodes. If nothing matches (an empty language, for
     * example), languageIndex stays 0 and cancelLabel keeps its default.
     */
    private void resolveLanguageIndex() {
        int i = 0;
        while (i < LocalizedStrings.localeCodes.length) {
            if (language.compareTo(LocalizedStrings.localeCodes[i]) == 0) {
                cancelLabel = LocalizedStrings.cancelLabels[i];
                languageIndex = i;
                break;
            }
            i++;
        }
    }

    /**
     * Same hand-over as the end of run, but without building the canvas or starting the
     * LocalStorage worker, so canvas must already exist.
     */
    public final void showCanvas() {
        display.setCurrent(canvas);
        canvas.startThread();
        loaderTask = null;
        loaderThread = null;
        started = true;
    }

    /**
     * Forwards to the splash screen only while it exists; after run or showCanvas clears
     * loaderTask, this does nothing.
     */
    protected final void advanceLoader() {
        if (loaderTask != null) {
            loaderTask.advance();
        }
    }

    public static void keepBacklightOn() {
        backlight.wake();
    }

    /**
     * Besides releasing the backlight, this asks the VM to collect garbage.
     */
    public static void releaseBacklight() {
        backlight.hold();
        System.gc();
    }

    /**
     * These static accessors give other package classes access to the private state of the
     * instance passed in; none of them checks app for null.
     */
    static boolean isReady(MusicMate app) {
        return app.ready;
    }

    static void setReady(MusicMate app, boolean ready) {
        app.ready = ready;
    }

    static int getNavDepth(MusicMate app) {
        return app.navDepth;
    }

    static void setNavDepth(MusicMate app, int navDepth) {
        app.navDepth = navDepth;
    }

    /**
     * navDepth moves by one per call with no bounds, so increments and decrements must be paired
     * by callers.
     */
    static void incrementNavDepth(MusicMate app) {
        app.navDepth++;
    }

    static void decrementNavDepth(MusicMate app) {
        app.navDepth--;
    }

    static int getLanguageHighlightY(MusicMate app) {
        return app.languageHighlightY;
    }

    static void setLanguageHighlightY(MusicMate app, int languageHighlightY) {
        app.languageHighlightY = languageHighlightY;
    }

    static boolean isLanguageUnset(MusicMate app) {
        return app.languageUnset;
    }

    /**
     * Stores the given value as is, so passing true marks the language as unset again.
     */
    static void clearLanguageUnset(MusicMate app, boolean languageUnset) {
        app.languageUnset = languageUnset;
    }

    static Image getBackground(MusicMate app) {
        return app.background;
    }

    static Display getDisplay(MusicMate app) {
        return app.display;
    }

}
