/*
 * Timer task that asks the ChordKeyboard's canvas to repaint each time the timer fires.
 */
package com.sonyericsson.musicmate;

import java.util.TimerTask;

final class CanvasRepaintTask
  extends TimerTask
{
  private final ChordKeyboard owner;
  
  CanvasRepaintTask(ChordKeyboard owner) {
    this.owner = owner;
  }
  public final void run() {
    ChordKeyboard.getCanvas(this.owner).repaint();
  }
}
