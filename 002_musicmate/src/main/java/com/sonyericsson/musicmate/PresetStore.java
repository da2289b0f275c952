/*
 * Keeps twelve byte presets, one per keypad key, in record 1 of a RecordStore, and tells short
 * taps from long holds with a thread started by the constructor. openStore must run before any
 * press, since it sets the listener and loads presets. onPress saves the key, value and time and
 * wakes the thread. A release under 500 ms sends the stored preset to the listener. A press held
 * past 1000 ms saves the pending value into that key's slot and enters hold, which returns to idle
 * 2000 ms after the press.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PresetStore extends Thread {
	RecordStore rs;
	
	ValueListener listener;
	
	byte[] presets;

	int stateIdle = 0;
	int statePressed = 1;
	int stateHold = 2;
	int state = stateIdle;
	
	long pressTime;
	int pendingKey;
	byte pendingValue;
	
	public PresetStore() {
		start();
	}
	
	final public void openStore(ValueListener listener, String win) {
		this.listener = listener;
		try {
			rs = RecordStore.openRecordStore(win, true);
			
			// A new store gets one record of twelve -1 bytes. As the first record it takes ID 1,
			// which every later read and write uses.
			if (rs.getNumRecords() == 0) {
				int n = 12;
				presets = new byte[n];
				for (int i = 0; i < n; i++)
					presets[i] = (byte) -1;
				rs.addRecord(presets, 0, presets.length);
			}
			
			presets = rs.getRecord(1);
			
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
	}
	
	private void writePresets() {
		int idx = keyToIndex(pendingKey);
		presets[idx] = pendingValue;
		try {
			rs.setRecord(1, presets, 0, presets.length);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	// keys 0-9 map to slots 0-9, '*' to 10, '#' to 11
	private static int keyToIndex(int keyCode) {
		int i = -1;
		if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)
			i = keyCode-'0';
		else if (keyCode == '0')
			i = keyCode-'0';
		else if (keyCode == '*')
			i = keyCode-32;
		else if (keyCode == '#')
			i = keyCode-24;
		return i;
	}
	
	final public boolean isPressed(int btn) {
		// True only while in hold, that is from the save until 2000 ms after the press.
		if (pendingValue == btn && this.state == stateHold)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the first matching slot or -1. Empty slots hold -1, so searching for -1 finds the
	 * first empty slot.
	 */
	final public int findPreset(byte val) {
		for (int i = 0; i < presets.length; i++)
			if (val == presets[i]) {
				Log.log("found preset at " + i);
				return i;
			}
		return -1;
	}
	
	final public void onPress(int keyCode, byte value) {
		// Presses are ignored unless idle, so a new press during hold is dropped.
		if (state == stateIdle) {
			pendingKey = keyCode;
			pendingValue = value;
			pressTime = System.currentTimeMillis();
			state = statePressed;
			synchronized (this) {
				notify();
			}
		}
	}

	final public void onRelease(int keyCode) {
		if (pendingKey == keyCode) {
			if (this.state == statePressed) {
				this.state = stateIdle;
				
				// Example: a release at 300 ms sends the preset. A release at 700 ms returns to
				// idle with no action. After a hold, state is no longer pressed, so the release
				// does nothing.
				if (System.currentTimeMillis()-pressTime<500) {

					int idx = keyToIndex(keyCode);
					listener.onValue(presets[idx]);
				}
			}
		}
	}
	
	final public void run() {
		while (true) {
			if (state == stateIdle) {
				try {
					synchronized (this) {
						if (state == stateIdle)
							this.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (state == statePressed) {
				// if press length > 1 sec, set state hold
				if (System.currentTimeMillis() - pressTime > 1000) {
					writePresets();
					state = stateHold;
				}
				
				try {
					Thread.sleep(50); // give small check-up loop time
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (state == stateHold) {
				if (System.currentTimeMillis() - pressTime > 2000)
					state = stateIdle;
				try {
					Thread.sleep(50); // give small check-up loop time
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
