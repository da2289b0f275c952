/*
 * Routes input actions and painting to one of two screens built in the constructor: a BeatBox list
 * (mode 0) or a Metronome player (mode 1). Each action checks mode and calls the matching method
 * on that screen. toggleMode first stops the current screen through activate, then switches. When
 * entering player mode, it sets a count mode from the canvas's held buttons.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Graphics;

public final class ModeSwitcher {
	// 0: beat list, 1: player
	private int mode;
	private MainCanvas appState;

	public BeatBox listScreen;
	public Metronome playerScreen;
	
	public ModeSwitcher(MainCanvas mc) {
		listScreen = new BeatBox(mc, this);
		playerScreen = new Metronome(mc, this);
		appState = mc;
		mode = 0;
	}
	
	public final int getSelection() {
		if (mode == 0)
			return listScreen.selected;
		else
			return playerScreen.selectedIndex;
	}
	
	public final void moveUp() {
		if (mode == 0)
			listScreen.returnToMenu();
		else if (mode == 1)
			playerScreen.release();
	}

	public final void moveDown() {
		if (mode == 0)
			listScreen.useFeaturedBeats();
		else if (mode == 1)
			playerScreen.resetCounters();
	}

	public final void select() {
		if (mode == 0)
			listScreen.startRepaintTimer();
		else if (mode == 1)
			playerScreen.startAnimation();
	}

	public final void back() {
		if (mode == 0)
			listScreen.stopRepaintTimer();
		else if (mode == 1)
			playerScreen.stopAnimation();
	}

	public final void setLocked(boolean enable) {
		if (mode == 0)
			listScreen.changeSelected(enable);
		else if (mode == 1)
			playerScreen.changeSetting(enable);
	}

	public final void setActive(boolean enable) {
		if (mode == 0)
			listScreen.changeSlot(enable);
		else if (mode == 1)
			playerScreen.moveSelection(enable);
	}

	/**
	 * Falls back to false only for a mode other than 0 or 1, which the shown code never sets.
	 */
	public final boolean isBusy() {
		if (mode == 0)
			return listScreen.isPlaying();
		else if (mode == 1)
			return playerScreen.isPlaying();
		return false;
	}
	
	public final void activate() {
		if (mode == 0)
			listScreen.stopPlayback();
		else if (mode == 1)
			playerScreen.stop();
	}

	public final void cancelAction() {
		if (mode == 0)
			listScreen.startPlayback();
		else if (mode == 1)
			playerScreen.start();
	}

	/**
	 * Always acts on the list screen, whatever the mode.
	 */
	public final void reset() {
		listScreen.closePlayer();
	}
	
	/**
	 * Has no effect in player mode.
	 */
	public final void setEnabled(boolean enable) {
		if (mode == 0)
			listScreen.setAutoAdvance(enable);
	}
	
	public final boolean isPlayerMode() {
		return mode == 1;
	}
	
	public final void toggleMode() {
		// Stops playback on the screen being left before mode changes.
		activate();
		if (mode == 1) {
			mode = 0;
			listScreen.useFeaturedBeats();
		} else {
			mode = 1;
			// buttonHeld[0] takes precedence over buttonHeld[1]. If neither is held, countMode
			// keeps its previous value.
			if (appState.buttonHeld[0])
				playerScreen.countMode = 2;
			else if (appState.buttonHeld[1])
				playerScreen.countMode = 1;
			playerScreen.resetCounters();
		}
		
	}
	
	public final void paint(Graphics g) {
		if (mode == 0)
			listScreen.drawBeatBox(g);
		else if (mode == 1)
			playerScreen.paint(g);
	}
	
	/**
	 * Returns the same result as isPlayerMode.
	 */
	public final boolean isPlayerVisible() {
		return mode == 1;
	}
}
