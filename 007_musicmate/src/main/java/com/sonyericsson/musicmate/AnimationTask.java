/*
 * Timer task that advances a ChordKeyboard by one step on every run and counts how many times it
 * has run.
 */
package com.sonyericsson.musicmate;

import java.util.TimerTask;

final class AnimationTask
  extends TimerTask
{
  private int ticks;
  private final ChordKeyboard owner;
  
  AnimationTask(ChordKeyboard owner)
  {
    this.owner = owner;
    this.ticks = 0;
  }
  
  public final void run()
  {
    this.ticks += 1;
    ChordKeyboard.nextStep(this.owner);
    
    // Only limits 3 and 4 are handled: run 7 sets the step count to 0 and run 8 sets it back to
    // the limit; later runs only step.
    if (ChordKeyboard.getLimit(this.owner) == 3) {
      if ((this.ticks >= 7) && 
        (this.ticks < 8)) {
        ChordKeyboard.setStepCount(this.owner, 0);
      }
      
      if (this.ticks == 8)
      {
        ChordKeyboard.setStepCount(this.owner, 3);
      }
    }
    else if (ChordKeyboard.getLimit(this.owner) == 4)
    {
      if ((this.ticks >= 7) && 
        (this.ticks < 8)) {
        ChordKeyboard.setStepCount(this.owner, 0);
      }
      
      if (this.ticks == 8) {
        ChordKeyboard.setStepCount(this.owner, 4);
      }
    }
  }
}
