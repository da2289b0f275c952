/*
 * Runs the MIDlet: the constructor reads the saved language code from a record store and maps it
 * to a list index and a cancel label. startApp starts two threads, one that shows a splash with a
 * progress bar and one that waits for the splash's first paint, then shows a PracticeCanvas and
 * starts its loop thread. resumeScreen and pauseScreen start and stop that loop through the
 * canvas's running flag, and saveLanguage replaces the stored code.
 */
package com.sonyericsson.musicmate;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main midlet class, handles splash screen and language loading and saving
 * 
 * 
 */
public class MusicMate extends MIDlet implements Runnable {
	
	private PracticeCanvas screen;
	private Display display;
	private Thread splashThread, initThread, mainThread;
	private SplashCanvas splash;
	public boolean isFirstRun, splashFinished = false;
	private boolean splashDone, started;
	private String storeName;
	public String language;
	private RecordStore store;
	private Image background;
	public int progress=0;
	public String cancelLabel="Cancel";
	public int languageIndex;
	
	public MusicMate() {
		
		languageIndex = 0;
		
		display = Display.getDisplay(this);
		try {
			background = Image.createImage("/images/mm_bg.jpg");
		}
		catch (IOException error) {
			error.printStackTrace();
		}
		
		storeName = "mmStore";
		
		language = "";
		
		isFirstRun = true;
		
		started = false;
		
		loadLanguage();
		applyLanguage();
	}
	
	public void startApp() {
		// After run() has finished, started stays true, so a resume after pauseApp creates no new
		// splash or canvas; before that, the null checks stop a repeat call from starting a second
		// pair of threads.
		if (started == false) {
			if (splash == null) {
				splash = new SplashCanvas();
			}
			if (splashThread == null) {
				splashThread = new Thread(splash);
				splashThread.start();
			}
			if (initThread == null) {
				initThread = new Thread(this);
				initThread.start();
			}
		}
	}
	
	public void pauseApp() {
		if (screen != null) {
			screen.hideNotify();
		}
	}
	
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
	public void run() {
		// Spins until SplashCanvas.paint sets splashDone, that is, until the splash has painted
		// once.
		while (splashDone == false) {
			Thread.yield();
		}
		if (screen == null) {
			screen = new PracticeCanvas(this, background);
		}
		display.setCurrent(screen);
		screen.running = true;
		if (mainThread == null) {
			mainThread = new Thread(screen);
			mainThread.start();
		}
		
		// From here splash is null, so advanceSplash would throw NullPointerException.
		splash = null;
		splashThread = null;
		started = true;
	}
	
	public void resumeScreen(PracticeCanvas screen) {
		// Waits for a stopped loop thread to end before starting another; the join is skipped when
		// the caller is that thread, since joining itself would never return, and mainThread then
		// stays set, so no new thread starts.
		if (mainThread != null && !screen.running && mainThread != Thread.currentThread()) {
			try {
				mainThread.join();
			}
			catch (InterruptedException error) {
				error.printStackTrace();
			}
			mainThread = null;
		}
		screen.running = true;
		if (mainThread == null) {
			mainThread = new Thread(screen);
			mainThread.start();
		}
	}
	
	/**
	 * Keeping mainThread lets the next resumeScreen wait for it to end before starting a new thread on the canvas.
	 */
	public void pauseScreen(PracticeCanvas screen) {
		screen.running = false;
	}
	
	public void exit() {
		destroyApp(true);
	}
	
	private void loadLanguage() {		
		try {
			store = RecordStore.openRecordStore(storeName, true);
			int recordCount = store.getNumRecords();
			// Reads record ids 1 to getNumRecords(); any record clears isFirstRun and the last
			// readable one wins, while a failure leaves language as "".
			for (int i=0;i<recordCount;i++) {
				isFirstRun = false;
				try {
					language = new String(store.getRecord(i+1));
				}
				catch (Exception error) {
					error.printStackTrace();
				}
			}
			store.closeRecordStore();
		}
		catch (Exception error) {
			error.printStackTrace();
		}
	}
	
	public void saveLanguage(String language) {
		try {
			// Deleting the store first leaves exactly one record after the add; an exception at
			// any step skips the remaining steps, and closing store is then attempted.
			RecordStore.deleteRecordStore(storeName);
			store = RecordStore.openRecordStore(storeName, true);
			store.addRecord(language.getBytes(), 0, language.length());
			store.closeRecordStore();
		}
		catch (Exception error) {
			error.printStackTrace();
			try {
				if (store != null) store.closeRecordStore();
			}
			catch (Exception closeError) {
				closeError.printStackTrace();
			}
		}
	}
	
	private void applyLanguage() {
		// A code matching none of these, "" included, keeps languageIndex 0 and cancelLabel
		// "Cancel".
		if (language.compareTo("en-UK")==0) {
			cancelLabel="Cancel";
			languageIndex = 0;
		}
		else if (language.compareTo("de-DE")==0) {
			cancelLabel="Abbrechen";
			languageIndex = 1;
		}
		else if (language.compareTo("es-ES")==0) {
			cancelLabel="Cancelar";
			languageIndex = 2;
		}
		else if (language.compareTo("fr-FR")==0) {
			cancelLabel="Annuler";
			languageIndex = 3;
		}
		else if (language.compareTo("it-IT")==0) {
			cancelLabel="Annulla";
			languageIndex = 4;
		}
		else if (language.compareTo("zh-ZS")==0) {
			cancelLabel="取消";
			languageIndex = 1;
		}
		else if (language.compareTo("zh-ZH")==0) {
			cancelLabel="取消";
			languageIndex = 1;
		}
		else if (language.compareTo("zh-ZT")==0) {
			cancelLabel="取消";
			languageIndex = 1;
		}
	}
	
	public void advanceSplash() {
		splash.advanceProgress();
	}
	
	public final class SplashCanvas extends Canvas implements Runnable {
		
		private Image splashImage;
		
		public SplashCanvas() {
			try {
				splashImage = Image.createImage("/images/splashNotes.jpg");
			}
			catch (IOException error) {
				error.printStackTrace();
			}
		}
		
		public final void advanceProgress() {
			// Caps progress at 176, the fill width from x=32 that stays inside the 179-pixel
			// outline drawn from x=30.
			if (progress < 176) {
				progress++;
			}
			else {
				progress = 176;
			}
			repaint();
		}
		
		public final void run() {
			setFullScreenMode(true);
			MusicMate.getDisplay(MusicMate.this).setCurrent(this);
		}
		
		public final void keyPressed(int keyCode) {
			if (keyCode == -6 || keyCode == -11) MusicMate.this.exit();
		}
		
		protected final void paint(Graphics g) {
			
			g.drawImage(MusicMate.getBackground(MusicMate.this), 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(16777215);
			g.drawString(cancelLabel, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
			
			g.drawImage(splashImage, 30, 106, Graphics.TOP | Graphics.LEFT);
			g.setColor(16777215);
			g.drawRect(30, 226, 179, 12);
			g.setColor(14540766);
			g.fillRect(32, 228, progress, 9);
			// splashDone is set on every paint, so the first paint releases run(), while
			// splashFinished waits for a full bar.
			if (progress >= 176) splashFinished = true;
			MusicMate.setSplashDone(MusicMate.this, true);
		}
	}

	static Display getDisplay(MusicMate instance) {
		return instance.display;
	}

	static Image getBackground(MusicMate instance) {
		return instance.background;
	}

	static boolean setSplashDone(MusicMate instance, boolean splashDone) {
		return instance.splashDone = splashDone;
	}
}
