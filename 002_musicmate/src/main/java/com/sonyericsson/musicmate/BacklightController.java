/*
 * Runs a singleton background thread that, while in flash state, sleeps seven seconds between
 * brief backlight flashes on the attached Display. attachDisplay stores the display and starts the
 * thread. enableFlash and shutdown set the state under the monitor and wake an idle thread, while
 * disableFlash only sets it. Once run sees the exit state, its loop ends for good.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Display;

public final class BacklightController extends Thread {
	private Display display = null;

	private int stateIdle = 0;
	private int stateFlash = 1;
	private int stateExit = 2;

	private int flashInterval = 7000; // time in ms
	/**
	 * Volatile so the loop sees state written by other threads without taking the lock.
	 */
	private volatile int state = stateIdle;
	
	// SINGLETON	
	private static BacklightController instance;
	private BacklightController() { instance = this; }
	public static final BacklightController getInstance() {
		if (instance == null)
			instance = new BacklightController();
		return instance;
	}
	/**
	 * A second call makes Thread.start throw IllegalThreadStateException.
	 */
	public final void attachDisplay(Display d) {
		display = d;
		start();
	}
	// ----------------------------------
	
	public final void run() {
		while (true) {
			// if idle, wait for a new command
			if (state == stateIdle) {
				try {
					synchronized (this) {
						// Rechecked under the lock, so a notify sent between the outer check and
						// here is not missed.
						if (state == stateIdle)
							this.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// if flashing light, wait flashInterval time
			// turn light off/on at end, continue
			if (state == stateFlash) {
				try {
					Thread.sleep(flashInterval);
					display.flashBacklight(1);
					display.flashBacklight(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	
			// if stop state, exit thread
			if (state == stateExit) {
				state = stateIdle;
				display = null;
				Log.log("Backlight: exiting");
				break;
			}
		} 
	}
	
	public final void enableFlash() {
		synchronized (this) {
			state = stateFlash;
			this.notify();
		}
	}
	
	public final void disableFlash() {
		state = stateIdle;
	}
	
	public final void shutdown() {
		synchronized (this) {
			state = stateExit;
			this.notify();
		}
	}
}
