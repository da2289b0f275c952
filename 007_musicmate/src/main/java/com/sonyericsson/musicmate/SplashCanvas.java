/*
 * Shows the splash screen, which has two views. While the app's language is unset, it shows a
 * language menu. Otherwise it shows a splash image with a loading slider. advance grows
 * app.loadProgressWidth up to 176 and repaints. paint sets fastMode once the width reaches 176 and
 * marks the app ready on every paint of the loading view. keyPressed moves the menu selection,
 * which is stored as the app's nav depth and wraps at both ends. On OK it saves the chosen locale,
 * then either looks up the button labels or, in fastMode, shows the main canvas. run makes this
 * canvas current.
 */
package com.sonyericsson.musicmate;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
   Splash screen with loading progress and language selection menu.
   **/
public final class SplashCanvas
	extends Canvas
	implements Runnable {

	private Image splashImage;
	
	private final MusicMate app;
	
	private int screenWidth;
	private int screenHeight;

	public SplashCanvas(MusicMate app) {
		this.app=app;
		try {
			this.splashImage=Image.createImage("/images/splashNotes.jpg");
		} catch(IOException e) {
			e.printStackTrace();
		}
		System.gc();
		setFullScreenMode(true);
		
		screenHeight=getHeight();
		screenWidth=getWidth();
		
		// Five languages take their highlight rows from rowsX; any other count uses rangeG.
		if(LocalizedStrings.languageNames.length==5)
		{
			MusicMate.setLanguageHighlightY(app, Layout.rowsX[0]);
		}
		else
		{
			MusicMate.setLanguageHighlightY(app, Layout.rangeG[0]);
		}
	}
	
	public void advance() {
		// loadProgressWidth is the slider fill width in pixels. The cap of 176 keeps the fill,
		// drawn from x 32, inside the 179-wide frame drawn from x 30.
		if(app.loadProgressWidth<176) app.loadProgressWidth++;
		else app.loadProgressWidth=176;
		
		repaint();
	}
	public void run(){
		MusicMate.getDisplay(app).setCurrent(this);
	}

	public void keyReleased(int key) {
		int code;
		// Code 2 from KeyTable shuts the app down on release, in either view.
		if((code=KeyTable.findCode(key))==2) app.shutdown();
	} 
	
	/**
	 * Treating repeats as presses lets a held arrow keep moving the highlight.
	 */
	public void keyRepeated(int key) {
		keyPressed(key);
	} 
	
	public void keyPressed(int key) {
		int code;
		code=KeyTable.findCode(key);
		
		if(MusicMate.isLanguageUnset(this.app)) {
			// Codes 1 and 21 are the two OK entries. KeyTable.initTable disables one set or the
			// other, depending on the key layout.
			if(code==1 || code==21) {
				// persist the selected language
				try {
					// The nav depth doubles as the language index, so localeCodes needs at least
					// as many entries as languageNames.
					app.language=LocalizedStrings.localeCodes[MusicMate.getNavDepth(this.app)];
					app.saveLanguage(app.language);
				} catch(Exception e) {
					e.printStackTrace();
				}

				app.firstLaunch=false;
				
				if(!app.fastMode)
				{
					int i;
					// If no locale code matches, the loop ends with i equal to the length, and the
					// fallback below uses index 0 with English labels.
					for(i=0;i<LocalizedStrings.localeCodes.length;i++) {
						if(app.language.compareTo(LocalizedStrings.localeCodes[i])==0) {
							app.selectLabel=LocalizedStrings.selectLabels[i];
							app.cancelLabel=LocalizedStrings.cancelLabels[i];
							app.languageIndex=i;
							break;
						}
					}
					if(i>=LocalizedStrings.localeCodes.length) {
						app.selectLabel="Select";
						app.cancelLabel="Cancel";
						app.languageIndex=0;
					}
					MusicMate.clearLanguageUnset(this.app, false);
				}
				else
				{
					app.showCanvas();
				}
				
			}
			else if(key==-7) {
				app.shutdown();
			}

			// Up wraps from the first language to the last, e.g. depth 0 becomes 4 with five
			// languages. The highlight Y is updated only for five or two languages; for any other
			// count it stays put.
			if(key==-1) {
				if(MusicMate.getNavDepth(this.app)>0) MusicMate.decrementNavDepth(app);
				else MusicMate.setNavDepth(app, LocalizedStrings.languageNames.length-1);
				
				if(LocalizedStrings.languageNames.length==5)
				{
					MusicMate.setLanguageHighlightY(app, Layout.rowsX[MusicMate.getNavDepth(app)]);
				}
				else if(LocalizedStrings.languageNames.length==2)
				{
					MusicMate.setLanguageHighlightY(app, Layout.rangeG[MusicMate.getNavDepth(app)]);
				}
			}
			else if(key==-2) {
				// Down wraps from the last language back to 0.
				if(MusicMate.getNavDepth(this.app)<(LocalizedStrings.languageNames.length-1)) MusicMate.incrementNavDepth(this.app);
				else MusicMate.setNavDepth(this.app, 0);
				
				if(LocalizedStrings.languageNames.length==5)
				{
					MusicMate.setLanguageHighlightY(app, Layout.rowsX[MusicMate.getNavDepth(app)]);
				}
				else if(LocalizedStrings.languageNames.length==2)
				{
					MusicMate.setLanguageHighlightY(app, Layout.rangeG[MusicMate.getNavDepth(app)]);
				}
			}
		}
		else {
			// Once a language is set, codes 3 and 22 exit instead.
			if(code==3 || code==22) {
				app.shutdown();
			}
		}

		repaint();
	}
	
	protected void paint(Graphics g) {
		g.drawImage(MusicMate.getBackground(this.app), 0, 0, Graphics.TOP|Graphics.LEFT);
		
		// language selection menu
		if(MusicMate.isLanguageUnset(this.app)) {
			
			//reset the clip
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			
			// draw the menu bar background box
			int x=38;
			int y=0;
			int w=0;
			int h=0;
			
			// The box starts at x 38 and is the screen width less 64. Its top and height come from
			// index 0 of iconPos and iconRange for two languages, and index 1 otherwise.
			if(LocalizedStrings.languageNames.length==2)
			{
				y=Layout.iconPos[0];
				w=(this.screenWidth-64);
				h=Layout.iconRange[0];
			}
			else
			{
				y=Layout.iconPos[1];
				w=(this.screenWidth-64);
				h=Layout.iconRange[1];
			}
			
			// Insets the box, e.g. on a 240-wide screen the width becomes 176-12 = 164.
			y+=6;
			w-=12;
			h-=12;
			
			
			// draw the corners of the box
			g.setClip(x, y, w, h);
			g.drawImage(app.corners[1], x, y, Graphics.TOP|Graphics.LEFT);
			g.drawImage(app.corners[2], x+w, y, Graphics.TOP|Graphics.RIGHT);
			g.drawImage(app.corners[0], x, y+h, Graphics.BOTTOM|Graphics.LEFT);
			g.drawImage(app.corners[3], x+w, y+h, Graphics.BOTTOM|Graphics.RIGHT);
			
			// Each clip limits the full shaderBottom draw at the origin to one strip. The strips
			// are the band between the corners, then the left edge and the right edge.
			g.setClip(x+app.corners[0].getWidth(), y, w-(app.corners[0].getWidth()<<1), h);
			g.drawImage(app.shaderBottom, 0, 0, Graphics.TOP|Graphics.LEFT);
			
			g.setClip(x, y+app.corners[0].getHeight(), app.corners[0].getWidth(), h-(app.corners[0].getHeight()<<1));
			
			g.drawImage(app.shaderBottom, 0, 0, Graphics.TOP|Graphics.LEFT);
			
			
			
			g.setClip(x+w-app.corners[0].getWidth(), y+app.corners[0].getHeight(), app.corners[0].getWidth(), h-(app.corners[0].getHeight()<<1));
			
			g.drawImage(app.shaderBottom, 0, 0, Graphics.TOP|Graphics.LEFT);

			//clear the clip
			g.setClip(0,0,this.screenWidth, this.screenHeight);

			
			// Centres the font in the 25-pixel highlight band, e.g. a 15-pixel font gives an
			// offset of 5.
			int offset=(25-Layout.mediumFont.getHeight())/2;
			g.setClip(x, MusicMate.getLanguageHighlightY(app)-offset, this.screenWidth-76, 25);

			g.drawImage(app.shaderTop, 0, 0, Graphics.TOP|Graphics.LEFT);
			
			//clear the clip
			g.setClip(0,0,this.screenWidth, this.screenHeight);
			
			g.setFont(Layout.mediumFont);
			
			// draw strings
			for(int i=0;i<LocalizedStrings.languageNames.length;i++) {
				// The selected row is white and the others black. Rows are 24 pixels apart,
				// starting at y 120 for two languages and at 86 otherwise.
				if(i==MusicMate.getNavDepth(this.app))
					g.setColor(0xffffff);
				else
					g.setColor(0x0);
				if(LocalizedStrings.languageNames.length==2)
					g.drawString(LocalizedStrings.languageNames[i], this.screenWidth>>1, 120+(i*24), Graphics.TOP|Graphics.HCENTER);
				else
					g.drawString(LocalizedStrings.languageNames[i], this.screenWidth>>1, 86+(i*24), Graphics.TOP|Graphics.HCENTER);
					
			}

			g.setColor(0xffffff);

			
			// draw the rest of the UI
			g.setFont(Layout.mediumFont);
			
			// semcParadigm puts select at bottom left and cancel at bottom right. Otherwise select
			// is centred and cancel uses the small font.
			if(app.semcParadigm) {
				g.drawString(app.selectLabel, 2, this.screenHeight-2, Graphics.BOTTOM|Graphics.LEFT);
				g.drawString(app.cancelLabel, this.screenWidth-2, this.screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);
			}
			else {
				g.drawString(app.selectLabel, this.screenWidth/2, this.screenHeight-2, Graphics.BOTTOM|Graphics.HCENTER);
				g.setFont(Layout.smallFont);
				g.drawString(app.cancelLabel, this.screenWidth-2, this.screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
		else {
			g.setColor(0xffffff);
			g.setFont(Layout.mediumFont);
			if(app.semcParadigm) {
				g.drawString(app.cancelLabel, this.screenWidth-2, this.screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);
			}
			else {
				g.setFont(Layout.smallFont);
				g.drawString(app.cancelLabel, this.screenWidth-2, this.screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);
			}
			g.drawImage(this.splashImage, Layout.sliderBounds[0], Layout.sliderBounds[1], Graphics.TOP|Graphics.LEFT);

			// draw slider
			g.setColor(0xffffff);
			// The frame is 179 by 12 at (30,226). The fill inside it is 9 high from (32,228), with
			// a width of loadProgressWidth.
			g.drawRect(30, 226, 179, 12);
			g.setColor(0xdddfde);
			g.fillRect(32, 228, app.loadProgressWidth, 9);
			
			
			//on final (complete) slider position, mark loading as complete
			if(app.loadProgressWidth>=176)
			{
				// With fastMode set, a later OK in the menu calls showCanvas instead of loading
				// the labels.
				app.fastMode=true;
			}
			MusicMate.setReady(app, true);
		}
	}

}
