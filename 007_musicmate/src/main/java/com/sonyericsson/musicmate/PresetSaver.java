/*
 * Keeps twelve byte presets, one per key 0-9, * and #, in record 1 of a named store, using its own
 * thread as a small state machine. press moves idle to pending and wakes the thread. A release
 * within 500 ms sends the stored preset to the listener. If the key stays held for over 1000 ms,
 * the thread saves the pressed value into that key's slot instead. Cooldown then lasts until 2000
 * ms after the press, and isCoolingFor reports it for the saved value.
 */
package com.sonyericsson.musicmate;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PresetSaver extends Thread
{
  private RecordStore store;
  private byte[] presets;
  private ValueListener listener;
  private int pressedPad;
  private long pressTime;
  private byte pressedValue;
  /**
   * idleState, pendingState and cooldownState are the three values state takes: 0, 1 and 2.
   */
  private int idleState = 0;
  private int pendingState = 1;
  private int cooldownState = 2;
  private int state = 0;
  
  public PresetSaver()
  {
    // The thread starts here and waits while idle, so openStore can follow before any press.
    start();
  }
  
  public final void openStore(ValueListener forListener, String storeName) {
    this.listener = forListener;
    try
    {
      this.store = RecordStore.openRecordStore(storeName, true);
      if (this.store.getNumRecords() == 0) {
        // A new store gets one record of twelve -1 bytes, so every key starts with -1.
        this.presets = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        
        this.store.addRecord(this.presets, 0, this.presets.length);
      }
      this.presets = this.store.getRecord(1);
    }
    catch (RecordStoreFullException e)
    {
      e.printStackTrace();
    } catch (RecordStoreNotFoundException e) {
      e.printStackTrace();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    // Any store error still leaves twelve -1 slots, so presets is not null after this method.
    if (this.presets == null) {
      this.presets = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    }
  }
  
  /**
   * Maps ASCII key codes to slots: '1'-'9' give 1-9, '0' gives 0, '*' (42) gives 10, '#' (35)
   * gives 11, anything else -1.
   */
  private static int keyToIndex(int keyCode) {
    int i = -1;
    if ((keyCode >= 49) && (keyCode <= 57)) {
      i = keyCode - 48;
    }
    else if (keyCode == 48) {
      i = keyCode - 48;
    }
    else if (keyCode == 42) {
      i = keyCode - 32;
    }
    else if (keyCode == 35) {
      i = keyCode - 24;
    }
    return i;
  }
  
  public final boolean isCoolingFor(int keyCode)
  {
    if ((this.pressedValue == keyCode) && (this.state == this.cooldownState))
      return true;
    return false;
  }
  
  /**
   * Returns the first slot holding this value; fresh presets are all -1, so findPreset(-1) returns
   * 0.
   */
  public final int findPreset(byte pressed) {
    for (int i = 0; i < this.presets.length; i++) {
      if (pressed == this.presets[i]) {
        Log.print("found preset at " + i);
        return i;
      }
    }
    return -1;
  }
  
  public final void press(int pad, byte value) {
    // Presses during pending or cooldown are ignored, so only one key is tracked at a time.
    if (this.state == this.idleState) {
      this.pressedPad = pad;
      this.pressedValue = value;
      this.pressTime = System.currentTimeMillis();
      this.state = this.pendingState;
      synchronized (this) {
        notify();
      }
    }
  }
  
  public final void release(int pad) {
    // After a long press the state is already cooldown, so its release does nothing here.
    if ((this.pressedPad == pad) && (this.state == this.pendingState)) {
      this.state = this.idleState;
      if (System.currentTimeMillis() - this.pressTime < 500L)
      {
        int i = keyToIndex(pad);
	
        this.listener.onValue(this.presets[i]);
      }
    }
  }
  
  public final void run() {
    for (;;) {
      if (this.state == this.idleState) {
        try {
          synchronized (this) {
            // Checked again under the lock, so a press that ran notify before this point is not
            // missed by wait.
            if (this.state == this.idleState) {
              wait();
            }
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (this.state == this.pendingState) {
        // Polled every 50 ms; e.g. with a press at time t, the save happens on the first pass
        // after t + 1000.
        if (System.currentTimeMillis() - this.pressTime > 1000L) {
          int i = keyToIndex(this.pressedPad);
          this.presets[i] = this.pressedValue;
          try {
            if (this.store != null) {
              this.store.setRecord(1, this.presets, 0, this.presets.length);
            }
          } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
          } catch (InvalidRecordIDException e) {
            e.printStackTrace();
          } catch (RecordStoreFullException e) {
            e.printStackTrace();
          } catch (RecordStoreException e) {
            e.printStackTrace();
          }
          this.state = this.cooldownState;
        }
        try {
          Thread.sleep(50L); } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (this.state == this.cooldownState) {
        // Measured from the press, so cooldown ends about 1000 ms after the save.
        if (System.currentTimeMillis() - this.pressTime > 2000L) {
          this.state = this.idleState;
        }
        try {
          Thread.sleep(50L); } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
