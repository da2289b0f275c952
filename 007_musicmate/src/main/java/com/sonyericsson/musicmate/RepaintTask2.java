/*
 * Timer task that repaints the display obtained from its GuitarTrainer owner every time the timer
 * fires.
 */
package com.sonyericsson.musicmate;

import java.util.TimerTask;

final class RepaintTask2 extends TimerTask {
	private final GuitarTrainer owner;
	
	RepaintTask2(GuitarTrainer owner) {
		this.owner=owner;
	}
	public void run() {
		GuitarTrainer.getDisplay(owner).repaint();
	}
}
