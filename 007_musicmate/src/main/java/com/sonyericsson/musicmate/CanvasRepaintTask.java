package com.sonyericsson.musicmate;

import java.util.TimerTask;

/**
 * Repaints the ChordKeyboard's canvas on each timer run.
 */
final class CanvasRepaintTask
  extends TimerTask
{
  private final ChordKeyboard owner;
  
  CanvasRepaintTask(ChordKeyboard paramChordKeyboard) {
    this.owner = paramChordKeyboard;
  }
  public final void run() {
    ChordKeyboard.getCanvas(this.owner).repaint();
  }
}
