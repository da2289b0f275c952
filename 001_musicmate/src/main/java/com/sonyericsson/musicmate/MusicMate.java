package com.sonyericsson.musicmate;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
* This is a MIDP MIDlet. On first start it shows a language menu, otherwise a
* splash progress bar, before the practice canvas is shown.
*/


public class MusicMate extends MIDlet implements Runnable{
	private boolean 	started;
	public 	boolean 	running;
	public 	int 		progress=0;
	public 	boolean 	splashDone=false;
	private boolean 	loaded;
	private boolean 	firstRun;
	private String 		storeName;
	public 	String 		language;
	public 	String 		cancelLabel="Cancel";
	public 	String 		selectLabel="Select";
	public	int			selectedIndex=0;
	private PracticeCanvas 	gameCanvas;
	private LanguageCanvas 	menuCanvas;
	private Display 	display;
	private Image 		background;
	private Thread 		mainThread;
	private Thread 		screenThread;
	private Thread 		canvasThread;
	private RecordStore recordStore;
	
	/*
	* Called when the MIDlet is constructed by the system.
	*/
	public MusicMate(){
		display		=Display.getDisplay(this);
		// create background image
		try{
			background = Image.createImage("/images/mm_bg.jpg");
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		// set initial values for important booleans
		storeName	="mmStore";
		language	="";
		running		=true;
		started		=false;
		firstRun	=true;
		// Load the chosen language from the Record Store
		loadLanguage();
		applyLanguage();
	}
	/*
	 * Called when the MIDlet is started.
	 */
	public void startApp(){
		// started stays true after showGame, so a restart after pauseApp creates no new threads.
		if(!started){
			// Create menu canvas
			if(menuCanvas==null){menuCanvas = new LanguageCanvas();}
			if(canvasThread==null){
				canvasThread = new Thread((Runnable)menuCanvas);
				canvasThread.start();
			}
			// Create main thread
			if(mainThread==null){
				mainThread = new Thread(this);
				mainThread.start();
			}
		}
	}
	/*
	 * Called when the MIDlet is paused.
	 */
	public void pauseApp(){
		if(gameCanvas!=null){gameCanvas.hideNotify();}
	}
	//Called by the system to indicate that a MIDlet is to be destroyed.
	public void destroyApp(boolean unconditional){
		notifyDestroyed();
	}
	// Main method
	public void run(){
		//wait for the menu canvas to be painted before building the game canvas
		while(loaded==false){Thread.yield();}
		if(gameCanvas==null){gameCanvas	=new PracticeCanvas(this,background);}
		if(!firstRun){showGame(language);}
	}
	/*
	* Show the game canvas and start its thread.
	*/
	public final void showGame(String language){
		display.setCurrent(gameCanvas);
		gameCanvas.running=true;
		gameCanvas.saveChordFile(language);
		if(screenThread==null){
			screenThread=new Thread((Runnable)gameCanvas);
			screenThread.start();
		}
		menuCanvas 	=null;
		canvasThread=null;
		started=true;
	}
	public final void startGameScreen(PracticeCanvas canvas){
		canvas.running=true;
		if(screenThread==null){
			screenThread = new Thread((Runnable)canvas);
			screenThread.start();
		}	
	}
	public final void stopGameScreen(PracticeCanvas canvas){
			canvas.running 	= false;
			// Clearing the reference lets the next startGameScreen start a fresh thread.
			screenThread	= null;
	}
	
	public final void quit(){
		destroyApp(true);
	}
	/*
	* Load the selected language from the Record Store, or if it is empty,
	* match the device locale against the configured languages of the MIDlet.
	*/
	public final void loadLanguage(){
		try{
			recordStore = RecordStore.openRecordStore(storeName, true);
			// The store is closed before saveLanguage can run, because deleteRecordStore throws
			// while the store is still open.
			int numRecords=recordStore.getNumRecords();
			recordStore.closeRecordStore();
			String locale="";
			// if no store data yet
			if(numRecords==0){ 
				// detect from device
				locale = System.getProperty("microedition.locale");
				// compare to configured languages
				for(int i=0;i<ChordStore.table[0].length;i++){
					String prop=ChordStore.table[0][i];
					// A match is either exact or on the locale's first two characters, so every
					// configured language code needs at least two characters. If the locale
					// property is null, the outer catch leaves language empty and firstRun true,
					// so the menu is shown.
					if(locale.compareTo(prop)==0 || locale.compareTo(prop.substring(0,2))==0){
						// set to default language
						language=prop;
						// save language to record store
						saveLanguage(language);		
						running=false;
						// skip language menu
						firstRun=false;				
						break;
					}
				}
			}
			// if store data exists
			else{
				recordStore = RecordStore.openRecordStore(storeName, true);
				int nrRecords = recordStore.getNumRecords();
				// Record IDs start at 1, and when there are several records only the last one read
				// is kept.
				for(int i=0; i<nrRecords; i++){
					running		=false;
					firstRun	=false;	
					// read the record and turn it in to a string
					try{
						language=new String(recordStore.getRecord(i + 1));
					}	
					catch(Exception e){
						e.printStackTrace();
					}
				}
				recordStore.closeRecordStore();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// save selected language to Record Store
	public final void saveLanguage(String language){
		try{
			// Deleting first leaves the re-created store with a single record whose ID is 1, the
			// ID loadLanguage reads. The delete throws if the store is absent, which skips the
			// save. loadLanguage opens the store with create set, so it exists by this point.
			RecordStore.deleteRecordStore(storeName);
			recordStore = RecordStore.openRecordStore(storeName, true);
			byte[] recData=language.getBytes();
			int len = language.length();
			recordStore.addRecord(recData, 0, len);
			recordStore.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// set strings for cancel and select labels
	public final void applyLanguage(){
		for(int i=0;i<ChordStore.table[0].length;i++){
			if(language.compareTo(ChordStore.table[0][i])==0){
				selectLabel		= ChordStore.table[1][i];
				// Each language is a column of the table. Row 0 holds codes, row 1 the select
				// label, row 7 the cancel label and row 43 the menu names.
				cancelLabel		= ChordStore.table[7][i];
				selectedIndex	= i;
				return;
			}
		}
		// return default cancel and select labels
		selectLabel		= "Select";
		cancelLabel		= "Cancel";
		selectedIndex	= 0;
	}
	// advances the progress bar on the menu canvas
	public final void advanceSplash(){
		menuCanvas.advanceProgress();
	}
	// inner class used for the menu and language splash canvas
	public final class LanguageCanvas extends Canvas implements Runnable{
		
		private 	Image	splashImage;
		private 	int	height;
		private 	int	width;
		/**
		 * drawRGB is called with a scanlength of 0, so one buffer row is repeated down the area.
		 * The buffers must be at least as long as the drawn width: 196 covers width-20 up to a
		 * width of 216, and 168 covers width-32 up to 200.
		 */
		private 	int[]	noteBuffer	= new int[196];
		private 	int[]	fadeBuffer	= new int[168];
		private 	int 	menuOffset	= Layout.menuOffsets5[0];
		private 	int 	selectedIndex = 0;

		public LanguageCanvas(){
			// load splash image (for the progress bar)
			try{
				splashImage = Image.createImage("/images/splashNotes.jpg");
			}catch(IOException e){
				e.printStackTrace();
			}
			System.gc();
			setFullScreenMode(true);
			height=getHeight();
			width=getWidth();
			if(noteBuffer.length<width){noteBuffer=new int[width];}
			if(fadeBuffer.length<width){fadeBuffer=new int[width];}
			// initialize rgb buffers
			for(int i=0;i<noteBuffer.length;i++){noteBuffer[i]=0x88FFFFFF;}
			for(int i=0;i<fadeBuffer.length;i++){fadeBuffer[i]=0x88000000;}
			// set menu offset depending on the number of available languages
			if(ChordStore.table[0].length==5){
				// Only menus of 5 or 2 languages have offset tables. Any other count keeps
				// menuOffsets5[0].
				menuOffset=Layout.menuOffsets5[selectedIndex];
			}
			else if(ChordStore.table[0].length==2){
				menuOffset=Layout.menuOffsets2[selectedIndex];
			}
		}
		// advance the splash screen progress bar
		public final void advanceProgress(){
			// Clamped at 128 so the fill, starting at x=24, ends at x=151 inside the frame drawn
			// from x=22 to 153.
			progress=progress<128?progress+1:128;
			repaint();
		}
		public final void run(){
			display.setCurrent(this);
		}
		// stop the MIDlet on key code -11
		public final void keyReleased(int keyCode){
			if(keyCode==-11){quit();}
		}
		// device key codes: -6 left soft key, -5 select, -7 right soft key, -1 up, -2 down
		public final void keyPressed(int keyCode){
			if(firstRun){
				//confirm the highlighted language
				if(keyCode==-6||keyCode==-5){
					try{
						language = ChordStore.table[0][selectedIndex];
						saveLanguage(language);
					}
					catch(Exception e){e.printStackTrace();}
					running=false;
					// When the bar is already full, the game is shown at once. Otherwise the next
					// branch keeps the splash running.
					if(splashDone){showGame(language);}
					else{
						// continue with the splash progress bar
						applyLanguage();
						// Clearing firstRun switches paint to the progress bar and makes the
						// select keys quit.
						firstRun=false;
					}
				}
				else if(keyCode==-7){quit();}
				//set highlighting and scrolling
				if(keyCode==-1){
					if(selectedIndex>0){
						selectedIndex--;
						if(ChordStore.table[0].length==5){
							menuOffset = Layout.menuOffsets5[selectedIndex];
						}
						else if(ChordStore.table[0].length==2){
							menuOffset = Layout.menuOffsets2[selectedIndex];
						}			
					}
				}	
				else if(keyCode==-2){
					if(selectedIndex<ChordStore.table[0].length-1){
						selectedIndex++;
						if(ChordStore.table[0].length==5){
							menuOffset = Layout.menuOffsets5[selectedIndex];
						}
						else if(ChordStore.table[0].length==2){
							menuOffset = Layout.menuOffsets2[selectedIndex];
						}
					}
				}			
			}
			else{
				if(keyCode==-6||keyCode==-5){quit();}
			}
			repaint();
		}
		protected final void paint(Graphics g){
			// draw background image
			g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);
			if(firstRun){
				// draw language list and note bars
				drawMenu(g);
				// draw select and cancel labels
				g.setColor(0xFFFFFF);
				g.setFont(Layout.regularFont);
				g.drawString(selectLabel, 2, height-2, Graphics.BOTTOM|Graphics.LEFT);
				g.drawString(cancelLabel, width-2, height-2, Graphics.BOTTOM|Graphics.RIGHT);
			}
			else{
				// show cancel string instead of select, because the list is gone
				g.setColor(0xFFFFFF);
				g.setFont(Layout.regularFont);
				g.drawString(cancelLabel, 2, height-2, Graphics.BOTTOM|Graphics.LEFT);
				g.drawImage(splashImage, Layout.splashPos[0], Layout.splashPos[1], Graphics.TOP|Graphics.LEFT);	
				//paint progress bar frame and fill
				g.setColor(0xFFFFFF);
				g.drawRect(22, 145, 131, 10);
				g.setColor(0xDDDFDE);
				g.fillRect(24, 147, progress , 7);
			}
			// splashDone is only set here, so keyPressed goes straight to the game only after a
			// paint has seen a full bar.
			if(progress>=128){splashDone=true;}
			loaded=true;
		}
		// draw RGB buffer notes and transparent blackish background
		// draw menu element highlighting
		private void drawMenu(Graphics g){
			// draw faded notes behind the text
			drawNotes(g);
			// draw highlighting of the selected language
			drawSelectionBar(g);
			// draw menu items
			for(int i=0;i<ChordStore.table[0].length;i++){
				if(i==selectedIndex){
					g.setFont(Layout.selectedFont);
					g.setColor(0xFFFFFF);
				}
				else{
					g.setFont(Layout.regularFont);				
					g.setColor(0x000000);
				}
				// draw menu items
				if(ChordStore.table[0].length==2){
					// Rows are 20 pixels apart, matching the selection bar height. Two languages
					// start at y=86 and five start at y=46, so rows run from 46 to 126.
					g.drawString(ChordStore.table[43][i], width>>1, 86 + i * 20, Graphics.TOP | Graphics.HCENTER);
				}
				else{
					g.drawString(ChordStore.table[43][i], width>>1, 46 + i * 20, Graphics.TOP | Graphics.HCENTER);
				}
			}		
		}
		// show semi transparent dark bar behind the selected item
		private void drawSelectionBar(Graphics g){
			int offset=menuOffset-0;
			g.drawRGB(fadeBuffer, 0, 0, 16, offset, width-32, 20, true);
		}
		// show semi transparent white panels behind the menu
		private void drawNotes(Graphics g){
			int bary=0;
			int barh=0;
			int barw=0;
			if(ChordStore.table[0].length==2){
				bary=Layout.barTop[0];
				barw=width-20;
				barh=Layout.barHeight[0];
			}
			else{
				bary=Layout.barTop[1];
				barw=width-20;
				barh=Layout.barHeight[1];
			}
			g.drawRGB(noteBuffer, 0, 0, 10, bary, barw, barh, true);
			// The inner panel is inset 6 pixels on each side. At width 176, the outer panel is 156
			// wide at x=10 and the inner one is 144 wide at x=16.
			g.drawRGB(noteBuffer, 0, 0, 16, bary+6, barw-12, barh-12, true);
		}
	}
}
