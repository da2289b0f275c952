package com.sonyericsson.musicmate;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** 
 * MusicMate is a standard MIDlet and acts as a container for other modules. 
 * The MIDlet contains a {@link MusicMate.SplashCanvas SplashCanvas} and a 
 * {@link MainCanvas MainCanvas}.
 *  
 * <p>The MIDlet implements the {@link Runnable Runnable} interface.
 * A thread is created for executing all the code required to start the
 * application.</p>
 * 
 */
public class MusicMate extends MIDlet implements Runnable {
	
	/** True once the main screen has been shown. */  
	public boolean started;
	
	/** Contains the application locale string. */
	public String language;
	/** Select soft button menu label. */
	public String selectLabel = "Select"; 
	/** Right soft button menu label. */
	public String cancelLabel = "Cancel"; 
	/** The selected item in FirstLaunch menu. */
	private int selectedIndex = 0;
	/** The Y position of the menu highlight in FirstLaunch menu. */
	private int highlightY;
	/** Index of the current language in the string tables. */
	public int languageIndex = 0;
	
	/** True until a language has been stored or chosen. */
	private boolean firstLaunch;
	/** True until a language has been loaded or chosen. */	
	public boolean loading;
	/** True if the application is running in the emulator. */
	public boolean emulate; 

	/** The RecordStore object for storing application properties. */
	private RecordStore recordStore;
	/** The name of the application RecordStore. */
	private String recordStoreName;	
	
	/** Reference to the display. */
	private Display display;

	/** Thread to run the {@link #SplashCanvas splash}. */
	private Thread splashThread;
	/** Thread for doing things untill started. */
	private Thread mainThread;
	/** Reference not used for now. */
	private Thread playerThread;

	/** The {@link SplashCanvas SplashCanvas} that shows up directly. */
	private SplashCanvas splash;
	/** The main application screen. */
	private MainCanvas mainScreen;

	/** Background image used by SplashCanvas and MainCanvas. */
	private Image background;
	/** Image used to frame text boxes. */
	public Image[] cornerImages = new Image[4];
	/** Base image used by selection highlight bars. */
	public Image shadeTop;
	/** Image used to fill the frame of the menu box. */
	public Image shadeBottom;
	
	/** True once the splash progress bar is full. */  
	public boolean splashDone = false; 	
	
	/** Loading progress bar width. */
	public int progress = 0;
	
	/** True once the splash screen has been painted. */
	private boolean initialized;	
	
	/** The default constructor.
	 * Calls the {@link #loadAppSettings() loadAppSettings} method. */
	public MusicMate() {
		Log.print("MusicMate()");	

		long freeMemory = Runtime.getRuntime().freeMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long usedMemory = totalMemory - freeMemory;
		System.out.println("Free: "+ freeMemory + " Total: " + totalMemory
				+ " Used: " + usedMemory);
		
		instance = this;
		
		display = Display.getDisplay(this);
		try {
			background = Image.createImage("/images/mm_bg.jpg");
			cornerImages[0] = Image.createImage("/images/corner0.png");
			cornerImages[1] = Image.createImage("/images/corner1.png");
			cornerImages[2] = Image.createImage("/images/corner2.png");
			cornerImages[3] = Image.createImage("/images/corner3.png");
			Image.createImage("/images/mark.png");
			shadeTop = Image.createImage("/images/shader0.png");
			shadeBottom =  Image.createImage("/images/shader.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		backlightTask = new BacklightTask(this);
		
		recordStoreName = "mmStore";

		language = "";
		loading = true;		
		started = false;
		firstLaunch = true;

		loadAppSettings();
		// Must follow loadAppSettings, which reads semcParadigm from the JAD.
		KeyMapper.setSemcParadigm(semcParadigm);
		FileConnection fconn = null;
		try{
			// The presence of the first metronome MIDI file under storagePath selects file-system
			// storage. If the open throws, rmsStorage keeps its default of false.
			fconn = (FileConnection)Connector.open(storagePath+"module_metronome/audio/1.mid");
			if (!fconn.exists()) {
				rmsStorage = true;
			}else {
				rmsStorage = false;
			}
			fconn.close();
		}catch (Exception e) {
			e.printStackTrace();
			if (fconn != null) try { fconn.close(); } catch (Exception ce) { }
		}
		Log.print(rmsStorage ? "---RUNNING ON RMS STORAGE---" : "---RUNNING ON FILE SYSTEM STORAGE---");
				
		findLanguageIndex();
		Log.print("MusicMate() DONE");
	}
	
	
	/** Application entry point method. */
	public void startApp() {
		// startApp can be called again after pauseApp; the null checks keep it from starting a
		// second splash or loader thread.
		if(!started) {
			if (splash == null) splash = new SplashCanvas(); 
			if (splashThread == null) {
				splashThread = new Thread(splash);
				splashThread.start(); }
			if(mainThread==null) {
				mainThread = new Thread(this); //Hang-on and do the rest!
				mainThread.start();
			}
		}
	}

	public void pauseApp() {
		if (mainScreen != null) mainScreen.hideNotify();
	}
	
	/** Destroys the application.
	 * @param unconditional ignored, the application is always destroyed */
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/** Waits until the splash screen is up, then shows the main screen. */
	public void run(){
		
		// Spins until the splash has painted its progress view; initialized is only set there, so
		// the main screen cannot appear while the first-launch language menu is showing.
		while(!initialized)
			Thread.yield();

		if (mainScreen == null) mainScreen = new MainCanvas(this, background);
		display.setCurrent(mainScreen);
		// The display is switched to the main screen before the resources load.
		ResourceLoader.load();
		
		
		mainScreen.repaint();
		
		if (playerThread == null) 
			mainScreen.start();
		splash = null;
		splashThread = null;
		started = true;
		
	}

	
	/** Quits the application. */
	public final void quit() {
		System.out.println("Max used: "+MainCanvas.peakMemory);
		destroyApp(true);
	}	
	

// Settings, Configuration ------------------------------------------------
	
	/** Load application settings. */
	public final void loadAppSettings() {
		storagePath = getAppProperty("storagePath");
		localBeatIndexFile = getAppProperty("localBeatIndexFile");
		localGuitarIndexFile = getAppProperty("localGuitarIndexFile");
		serverPath = getAppProperty("serverPath");
		// EMULATE and SEMC-2SK-PARADIGM must both be in the JAD; getAppProperty returns null for a
		// missing attribute and this line then throws.
		emulate = getAppProperty("EMULATE").equals("true");
		semcParadigm = (getAppProperty("SEMC-2SK-PARADIGM").compareTo("Y") == 0);
		
		int numRecords;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			
			// Runs only when the store holds no language yet. A platform locale matches a table
			// code either exactly or when it equals that code's first two characters. If nothing
			// matches, nothing is saved and the menu appears on the first launch.
			if ((numRecords=recordStore.getNumRecords()) == 0) {
				int l;
				String platformLocale = System.getProperty("microedition.locale");
				Log.print("No language stored and platform locale is: "+ platformLocale);
				// only use platform language if supported by app
				for (l=0; l<Strings.localeCodes.length; l++) {
					if (platformLocale.equals(Strings.localeCodes[l])
							|| platformLocale.equals(Strings.localeCodes[l].substring(0,2))) {
						Log.print(" Phone language is '" + platformLocale + "' and will be used.");
						saveLanguage(Strings.localeCodes[l]);
						break;
					}
				}
			}
			numRecords = recordStore.getNumRecords();
			
			// Any stored record ends the first-launch state. Each record overwrites language, and
			// ids are read as 1..n, so the last one appended by saveLanguage wins.
			for (int i=0; i < numRecords; i++) {
				
				firstLaunch = false;
				loading = false;
				
				try {
					language = new String(recordStore.getRecord(i+1));
				} catch (Exception e) { e.printStackTrace(); }
			}
			recordStore.closeRecordStore();
		}
		catch (Exception e) {
			e.printStackTrace();
			try { recordStore.closeRecordStore(); } catch (Exception ce) { }
		}

		Log.print("MusicMate.loadAppSettings() - JAD settings");
		Log.print("------------------------------------------");
		Log.print(" storagePath:          " + storagePath);
		Log.print(" serverPath:           " + serverPath);
		Log.print("");
		Log.print(" localBeatIndexFile:   " + localBeatIndexFile);
		Log.print(" localGuitarIndexFile: " + localGuitarIndexFile);
		Log.print("");
		Log.print(" SEMC-2SK-PARADIGM:    " + getAppProperty("SEMC-2SK-PARADIGM"));
		Log.print(" EMULATE:              " + emulate);
		Log.print("------------------------------------------");
	}

	/** Save the user selected language. */
	public final void saveLanguage(String loc) {
		boolean opened = false;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			opened = true;
			String rData = loc; //newly selected language
			// The byte count is taken from the character count, so locale codes must be
			// single-byte characters.
			recordStore.addRecord(rData.getBytes(), 0, rData.length());
			opened = false;
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (opened) try { recordStore.closeRecordStore(); } catch (Exception ce) { }
		}
	}
	/** Match the stored language setting to a global string index. */
	public final void findLanguageIndex() {
		for (int lp = 0; lp < Strings.localeCodes.length; lp++) {
			if(language.compareTo(Strings.localeCodes[lp]) == 0) {
				cancelLabel = Strings.cancelLabels[lp];
				languageIndex=lp;
				// Forcing lp to the table length stops the loop at the first match. With no match,
				// languageIndex keeps its previous value and only cancelLabel is touched.
				lp=Strings.localeCodes.length;
			}
		}
		
	}
	
	/** Disposes of the splash screen and splash thread and continues to load 
	 * the main application. */
	public final void showMainScreen() {
		display.setCurrent(mainScreen);
		if(playerThread==null)
			mainScreen.start();
		splash = null;
		splashThread = null;
		started = true;
	}
	
	public final void applyLanguageLabels(){
		
		for (int lp = 0; lp < Strings.localeCodes.length; lp++) {
			if(language.compareTo(Strings.localeCodes[lp]) == 0) {
				selectLabel = Strings.selectLabels[lp];
				cancelLabel = Strings.cancelLabels[lp];
				languageIndex=lp;
				return;
			}			
		}
		// A language missing from the table falls back to English labels and index 0.
		selectLabel = "Select"; //defaults in English
		cancelLabel = "Cancel";
		languageIndex = 0;
		
	}
	
	public final void advanceSplash() {
		if (splash != null) splash.advanceProgress();
	}
	

	private static BacklightTask backlightTask;
	private static Thread backlightThread;

	/** Flashes the backlight every five seconds while running. */
	private static final class BacklightTask implements Runnable{

		public boolean running;
		private final MusicMate owner;

		BacklightTask(MusicMate musicmate){
			owner = musicmate;
		}

		public final void run(){
			running = true;
			
			while(running){
				try {
					// The backlight is pulsed every 5 s. An exception does not end the loop.
					Thread.sleep(5000);
					MusicMate.getDisplay(owner).flashBacklight(1);
					MusicMate.getDisplay(owner).flashBacklight(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}

	}

	/**
	 * @return the instance
	 */
	public static MusicMate getInstance() {
		return instance;
	}

	/**
	 * The reference to the application owner instance.
	 */
	private static MusicMate instance;
	/** 
	 * True if the SEMC 2-softkey paradigm is used (SEMC-2SK-PARADIGM is Y).
	 **/
	public boolean semcParadigm;
	/**
	 * The path to where non-MIDI or device specific data files are to be 
	 * stored.
	 */
	public String storagePath;
	/**
	 * The URL to the back-end server
	 */
	public String serverPath;

	/** The path to the local guitar index file.
	 * @see #loadAppSettings */
	public String localGuitarIndexFile;
	/** The path to local beat files index.
	 * @see #loadAppSettings */
	public String localBeatIndexFile;
	/** set to true if running on RMS storage.
	 */
	public boolean rmsStorage;
	
	public static void startBacklightFlash() {
		// Each start makes a new thread on a new task, so a stopped thread keeps its own flag.
		backlightTask = new BacklightTask(backlightTask.owner);
		backlightThread = new Thread(backlightTask);		
		backlightThread.start();
	}
	
	public static void stopBacklightFlash() {
		// The running thread sees the flag only after its current sleep, so it may flash once more
		// up to 5 s later.
		backlightTask.running = false;
		backlightThread = null;
		System.gc();		
	}

	public final class SplashCanvas extends Canvas implements Runnable{

		/** The splash image. */
		private Image splashImage;
		/** The Canvas width. */
		private int canvasWidth;
		/** The Canvas height. */
		private int canvasHeight;

		private final MusicMate owner;

		public SplashCanvas(){
			owner=MusicMate.this;

			try {
				splashImage = Image.createImage("/images/splashNotes.jpg");
			} catch (IOException e) {
				e.printStackTrace();
			}

			System.gc();

			setFullScreenMode(true);
			canvasHeight = getHeight();
			canvasWidth = getWidth();

			// The initial highlight sits on the first entry of whichever layout matches the menu
			// size.
			if(Strings.languageNames.length == 5) {
				setHighlightY(owner, Layout.fiveItemHighlightY[0]);
			}else {
				setHighlightY(owner, Layout.twoItemHighlightY[0]);
			}

		}

		public final void advanceProgress() {
			// The bar grows one pixel per call and is capped at 176, the inner width of the
			// outline drawn in paint.
			owner.progress = (owner.progress<176) ? owner.progress+1 : 176;
			repaint();			
		}

		public final void run(){
			MusicMate.getDisplay(owner).setCurrent(this);
		}



		/**
		 * A release with action 2 quits on every splash state, including the menu.
		 */
		public final void keyReleased(int keyCode){
			int action = KeyMapper.getAction(keyCode);
			if (action==2)
				quit();
		}

		public final void keyRepeated(int keyCode){
			keyPressed(keyCode);
		}


		/** Key handling for cases when on FirstLaunch menu or not. */
		public final void keyPressed(int keyCode){
			int action = KeyMapper.getAction(keyCode);

			if(firstLaunch){
				if(action==1
						|| action==21) 
				{
					try{
						language = Strings.localeCodes[getSelectedIndex(owner)];
						saveLanguage(language);
					} catch (Exception e) { e.printStackTrace(); }
					
					loading = false;
					// Once the splash is done, the main screen is shown now. Otherwise clearing
					// firstLaunch lets paint show the progress bar and later release run().
					if (splashDone) {
						owner.showMainScreen();
					}else {
						applyLanguageLabels();
						firstLaunch = false;
					}
					
				}
				else if (keyCode == -7) quit();
				// Key code -1 moves the selection back, wrapping from the first entry to the last.
				if(keyCode==-1){
					if(getSelectedIndex(owner) > 0){
						decrementSelectedIndex(owner);
					}else{
						setSelectedIndex(owner, Strings.languageNames.length-1);
					}

					// Highlight positions exist only for two- or five-entry menus; any other count
					// leaves the highlight where it was.
					if(Strings.languageNames.length == 5) {
						setHighlightY(owner, Layout.fiveItemHighlightY[getSelectedIndex(owner)]);
					}else if (Strings.languageNames.length == 2) {
						setHighlightY(owner, Layout.twoItemHighlightY[getSelectedIndex(owner)]);
					}
				}
				else if(keyCode==-2){
					if(getSelectedIndex(owner) < Strings.languageNames.length-1){
						incrementSelectedIndex(owner);
					}else{
						setSelectedIndex(owner, 0);
					}

					if(Strings.languageNames.length == 5) {
						setHighlightY(owner, Layout.fiveItemHighlightY[getSelectedIndex(owner)]);
					}else if (Strings.languageNames.length == 2) {
						setHighlightY(owner, Layout.twoItemHighlightY[getSelectedIndex(owner)]);
					}
				}
			}else {
				// After the menu, only actions 3 and 22 quit from the splash.
				if (action==3 
						|| action==22)
					owner.quit();
			}
			repaint();

		}

		protected final void paint(Graphics g){

			g.drawImage(getBackground(owner), 0, 0, Graphics.TOP | Graphics.LEFT);
			
			if (isFirstLaunch(owner)) {
			
				drawMenu(g);
				
				// Menu buttons label text.
				g.setColor(0xffffff);
				g.setFont(Layout.font);
				// With two soft keys, Select goes in the bottom-left corner; with three it is
				// centred.
				if (owner.semcParadigm) { // SEMC 2-softkey paradigm: select label on the left
					g.drawString(owner.selectLabel, 2,
							canvasHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
					g.drawString(owner.cancelLabel, canvasWidth - 2, 
							canvasHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
				} else { // 3-softkey paradigm
					g.drawString(owner.selectLabel, canvasWidth>>1,
							canvasHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawString(owner.cancelLabel, canvasWidth - 2,
							canvasHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
				}
				
			}else {
				// Menu buttons label text.
				g.setColor(0xffffff);
				g.setFont(Layout.font);
				if (owner.semcParadigm) {
				}
				g.drawString(owner.cancelLabel, canvasWidth - 2,
						canvasHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
				
				g.drawImage(splashImage, Layout.splashImagePos[0], Layout.splashImagePos[1], Graphics.TOP | Graphics.LEFT);


				// Loading progress bar
				g.setColor(0xffffff);
				// The outline spans x 30..209 and y 226..238. The fill starts at 32,228, and at
				// its full width of 176 it ends at 207, leaving a one-pixel gap on each side.
				g.drawRect(30, 226, 179, 12);
				g.setColor(0xDDDFDE);
				g.fillRect(32, 228, owner.progress, 9);
				// A full bar marks the splash as done, so a language chosen afterwards goes
				// straight to the main screen.
				if (owner.progress>=176) owner.splashDone = true;
				// This is the only place initialized becomes true, which releases the busy wait in
				// run().
				setInitialized(owner, true);
			}
		}

		/** Draws the FirstLaunch menu. */
		private void drawMenu(Graphics g){
			// Background
			drawMenuBackground(g);

			// Menu highlight and options text
			drawHighlight(g);
			g.setFont(Layout.font);
			for(int i=0;i<Strings.languageNames.length;i++){
				g.setColor(i==getSelectedIndex(owner) ? 0xffffff : 0x000000);

				if (Strings.languageNames.length == 2) {
					g.drawString(Strings.languageNames[i], 
							canvasWidth>>1,
							120+i*24, Graphics.HCENTER | Graphics.TOP);
				}else {
					g.drawString(Strings.languageNames[i],
							canvasWidth>>1,
							86+i*24, Graphics.HCENTER | Graphics.TOP);

				}
			}
		}

		/** Draws the menu highlight bar. */
		private void drawHighlight(Graphics g) {
			// The bar is 25 px tall and centred on the text. With a 15 px font, the offset is
			// (25-15)/2 = 5 px above the text top.
			int hlh = 25;
			int hightY = (hlh-Layout.font.getHeight()) / 2 ;
			// The clip cuts the shadeTop image down to the bar, inset 38 px from each side.
			g.setClip(38, getHighlightY(owner)-hightY, canvasWidth-76, hlh);			
			g.drawImage(owner.shadeTop, 0,0, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, canvasWidth, canvasHeight);

		}
		/** draws and frames the menu background-box. */
		private void drawMenuBackground(Graphics g) {
			g.setClip(0, 0, canvasWidth, canvasHeight);
			int x=38;
			int w=0; int y=0; int h=0;
			if(Strings.languageNames.length == 2) {
				y = Layout.menuBoxY[0];
				w = canvasWidth-64;
				h = Layout.menuBoxHeight[0];
			}else {
				y = Layout.menuBoxY[1];
				w = canvasWidth-64;
				h = Layout.menuBoxHeight[1];
			}
			// The box is shrunk by 6 px on each edge from the layout box. On a 240 px wide canvas,
			// w is 176 and the frame is drawn 164 px wide.
			drawFramedBox(g,x,y+6, w-12,h-12);
		}

		private void drawFramedBox(Graphics g,int x,int y,int w,int h) {
			g.setClip(x,y,w,h);
			g.drawImage(owner.cornerImages[1],x,y, Graphics.TOP | Graphics.LEFT);
			g.drawImage(owner.cornerImages[2],x+w,y,Graphics.TOP | Graphics.RIGHT);		
			g.drawImage(owner.cornerImages[0],x,y+h, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(owner.cornerImages[3],x+w,y+h, Graphics.BOTTOM | Graphics.RIGHT);
			// Every corner is assumed to be the size of cornerImages[0]. Edges and middle are
			// filled by clipping shadeBottom, drawn at the origin, to each strip.
			g.setClip(x+owner.cornerImages[0].getWidth(), y, 
					w-(owner.cornerImages[0].getWidth()<<1), h);
			g.drawImage(owner.shadeBottom, 0,0, Graphics.TOP | Graphics.LEFT);
			g.setClip(x, y+owner.cornerImages[0].getHeight(), 
					owner.cornerImages[0].getWidth(),h-(owner.cornerImages[0].getHeight()<<1));
			g.drawImage(owner.shadeBottom, 0,0, Graphics.TOP | Graphics.LEFT);		
			g.setClip(x+w-owner.cornerImages[0].getWidth(), y+owner.cornerImages[0].getHeight(), 
					owner.cornerImages[0].getWidth(),h-(owner.cornerImages[0].getHeight()<<1));
			g.drawImage(owner.shadeBottom, 0,0, Graphics.TOP | Graphics.LEFT);
			// Restores the full clip so later drawing in paint is not cut to the last strip.
			g.setClip(0, 0, canvasWidth, canvasHeight);

		}

	}


	// Accessors used by the nested classes.

	static int setHighlightY(MusicMate owner, int hlY) {
		return owner.highlightY=hlY;
	}


	static Display getDisplay(MusicMate owner) {
		return owner.display;
	}


	static boolean isFirstLaunch(MusicMate owner) {
		return owner.firstLaunch;
	}


	static int getSelectedIndex(MusicMate owner) {
		return owner.selectedIndex;
	}


	static boolean setFirstLaunch(MusicMate owner, boolean b) {
		return owner.firstLaunch = b;
	}


	static int decrementSelectedIndex(MusicMate owner) {
		// Returns the value before the decrement.
		return owner.selectedIndex--;
	}


	static int setSelectedIndex(MusicMate owner, int i) {
		return owner.selectedIndex = i;
	}


	static int incrementSelectedIndex(MusicMate owner) {
		// Returns the value before the increment.
		return owner.selectedIndex++;
	}


	static Image getBackground(MusicMate owner) {
		return owner.background;
	}


	static boolean setInitialized(MusicMate owner, boolean b) {
		return owner.initialized = b;
	}


	static int getHighlightY(MusicMate owner) {
		return owner.highlightY;
	}
	

	
}
