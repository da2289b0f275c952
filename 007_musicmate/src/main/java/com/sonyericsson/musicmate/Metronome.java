/*
 * Runs a metronome: a beat thread plays a MIDI click on each beat and asks the canvas to repaint.
 * A settings panel lets the user pick a style, a tempo of 80 to 160 beats per minute, and two,
 * three or four beats per bar. start() computes the beat delay and launches run() on a new thread,
 * and stop() clears running so the loop ends after its current wait. While the loop runs it
 * cancels the 15 ms repaint timer and repaints by itself; when it ends it restarts that timer
 * unless hideNotify set halted. moveSelection and adjustSelected change the state that paint
 * draws, including a short scroll animation of the highlight.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class Metronome implements Runnable
{
  private int itemCount = 3;

  /**
   * Row of the settings panel: 0 is style, 1 is tempo, 2 is beats per bar; moveSelection keeps it
   * within 0..itemCount-1.
   */
  int selectedItem = 0; //current selection point

  private int previousItem = 0;

  /**
   * Bar counter shown by the left digit in modern mode; it cycles 1 to 4 while running and is 0
   * when stopped.
   */
  private int barIndex = 0; //current bar number

  /**
   * True only for the 50 ms after each beat in mode 2, which is when paint draws the flash images.
   */
  private boolean flashing = false;

  /**
   * Mode 1 draws the pendulum box and mode 2 the digital display; mode 3 appears only briefly in
   * adjustSelected, which then toggles the menu mode.
   */
  public int mode; //switch between classic/modern styles of graphics

  private boolean running;

  private Thread thread;

  private int beat;

  /** milliseconds between beats */
  private int beatDelay;

  private MainCanvas canvas;

  private ModeManager menu;

  /**
   * Inverted on every beat; paint chooses one of the two pendulum side images from it, so the
   * pendulum swings once per beat.
   */
  private boolean flip = true;

  private int beatsPerBar;

  private int tempo;

  /**
   * False from the start of run() until its loop has fully ended, so after stop() it tells whether
   * a beat thread is still alive.
   */
  public boolean idle;

  /** Set when hideNotify stops the beat, so the ending loop leaves the repaint timer off. */
  boolean halted;

  /**
   * Set by moveSelection only while stopped; paint then animates the highlight over the following
   * frames and clears this flag.
   */
  private boolean moving;

  private boolean pending;

  /**
   * Direction of the last selection move; true means up.
   */
  private boolean direction;

  private long now;

  /**
   * Index into Layout.steps for the current scroll frame; 0 when no scroll is under way.
   */
  private int scrollOffset;

  private int frameCount = 0;

  /**
   * MIDI program chosen in run() from mode and sent before every note.
   */
  private int instrument;

  private Timer timer;

  private TimerTask timerTask;
  
  /**
   * Sends standard MIDI program change (192), note-on (144) and note-off (128) on channel 0. The
   * 100 ms hold blocks the beat thread, so it has to stay shorter than the 375 ms gap at the top
   * tempo. hideNotify closes the MIDI player while a note may still be held; stop() has sent its
   * note-off, so the loop goes on to its end and sets idle, which the next Start needs.
   */
  private void playNote(int note) {
    if(MainCanvas.midiControl == null)
      return;
    try
    {
	MainCanvas.midiControl.shortMidiEvent(192, instrument, 0);
	MainCanvas.midiControl.shortMidiEvent(144, note, 127);
    try
    {
      Thread.sleep(100);
    } catch (Exception e){
    	e.printStackTrace();
    }
    MainCanvas.midiControl.shortMidiEvent(128, note, 127);
    } catch (IllegalStateException e) {
    }
  }

  /**
   * Starts stopped and idle, in classic mode, at 120 beats per minute with four beats per bar.
   * beatDelay stays 0 until start() or a tempo change sets it.
   */
  public Metronome(MainCanvas canvas, ModeManager menu)
  {
	this.canvas = canvas;
    this.menu = menu;
    running = false;
    mode = 1;
    moving = false;
    pending = false;
    scrollOffset = 0;
    beat = 0;
    beatsPerBar = 4;
    tempo = 120;
    idle = true;
  }

  public final boolean isRunning()
  {
    return running;
  }

  /**
   * Keeps a fixed schedule: each target time is the previous target plus beatDelay, not the
   * current time plus beatDelay. This way the 100 ms note hold and the 50 ms flash inside a beat
   * do not push later beats back. At 120 bpm the first beat sounds at once and the next ones at
   * t0+500, t0+1000 and so on, with the thread spinning on the clock between them. beatDelay is
   * read on each pass, so a tempo change made while running applies from the next target.
   */
  public final void run()
  {
	// The beat thread repaints by itself, so the fixed-rate repaint timer is off for as long as
	// the loop runs.
	cancelTimer();
    idle = false;
    barIndex = 0;
    beat = 0;
    // setup instrument based on selected mode
    if(mode == 1)
      instrument = 115;
    else
      instrument = 52;
    // mark time for first beat
    long nextBeatTimeStamp = System.currentTimeMillis();
    // run loop while metronome is running
    while(running)
    {
      // advance time stamp by desired beat delay
      nextBeatTimeStamp += beatDelay;
      // blink screen indicator on beat
      flip = !flip;
      // advance beat counter, wrapping back to one after beatsPerBar
      beat = 1+ beat % beatsPerBar;
      // play classic metronome click
      if(beat==1)
      {
        // beat steps 1, 2, 3, 1 with three beats per bar. Each time it returns to 1 the bar
        // counter steps through 1 to 4 the same way. The first beat of each bar sounds note 77 and
        // the others note 72.
        barIndex = 1+ barIndex % 4;
        playNote(77);
      }
      else
        playNote(72);

      // Only the modern style draws the flash, so only it needs a repaint at the start of the 50
      // ms window.
      if(mode==2)
      {
        flashing = true;
        canvas.repaint();
      }
      //Delay before clearing
      try
      {
        Thread.sleep(50);
      } catch (InterruptedException e1)
      {
        e1.printStackTrace();
      }
      // The repaint after clearing the flag removes the flash; in classic mode it also shows the
      // swung pendulum.
      flashing = false;
      canvas.repaint();

      // fixed rate delaying of repeat
      while(true)
      {
        // get current time
        now = System.currentTimeMillis();
        // break waiting when time stamp is reached
        if(now>=nextBeatTimeStamp)
          break;
      }
    }
    // Zeroes the counters so the modern digits show 0 once stopped; idle is set only after the
    // loop has exited.
    barIndex = 0;
    beat = 0;
    idle = true;
    // Restores the periodic repaint used by the panel animation, except after hideNotify, which
    // needs the timer to stay off.
    if(!halted)
      scheduleTimer();
  }

  public final void start()
  {
	MusicMate.keepBacklightOn();
    barIndex = 0;
    beat = 0;
    // Computed before the thread starts because run() adds it to its first target; integer
    // division gives 500 ms at 120, 375 at 160 and 750 at 80.
    beatDelay = 60000 / tempo;
    halted = false;
    // Must be true before the thread starts, or run() would skip its loop and end at once.
    running = true;
    thread = null;
    thread = new Thread(this);
    thread.start();
    if(canvas.twoSoftkeyLayout)
      canvas.setLabels(4, 0);
    else
      canvas.setLabels3(0, 4, 13);
  }

  public final void stop()
  {
    MusicMate.releaseBacklight();
    // Sends note-off for both click notes in case the beat thread is in the middle of its 100 ms
    // hold.
    if(MainCanvas.midiControl != null)
    {
      MainCanvas.midiControl.shortMidiEvent(128, 77, 127); //Switch off MIDI audio ports
      MainCanvas.midiControl.shortMidiEvent(128, 72, 127); //Switch off MIDI audio ports
    }
    // Only signals the loop; the beat thread finishes its current beat and wait, then resets the
    // counters and sets idle itself.
    running = false;
    if(canvas.twoSoftkeyLayout)
      canvas.setLabels(3, 2);
    else
      canvas.setLabels3(2, 3, 13);
    thread = null;
    barIndex = 0;
    beat = 0;
    System.gc();
  }

  private String getLabel()
  {
    if(mode == 1)
      return LocalizedStrings.classicStyleLabels[canvas.languageIndex];
    else
      return LocalizedStrings.modernLabels[canvas.languageIndex];
  }

  /**
   * Wraps at both ends: down from row 2 goes to row 0, and up from row 0 goes to row 2.
   * previousItem and direction are kept for paint's scroll animation, which runs only while the
   * metronome is stopped.
   */
  public final void moveSelection(boolean up)
  {
    previousItem = selectedItem;
    direction = up;
    if(!direction)
    {
      if(selectedItem < itemCount-1)
        selectedItem += 1;
      else
        selectedItem = 0;
    }
    else
    {
      if(selectedItem > 0)
        selectedItem -= 1;
      else
        selectedItem = itemCount-1;
    }

    if(running)
      moving = false;
    else
      moving = true;
  }

  /**
   * Changes the selected setting by one step. Style wraps 1, 2, 3, 1 and always stops the
   * metronome, with mode 3 handing over through menu.toggleMode(). Tempo moves by one within
   * 80..160 and recomputes beatDelay at once; beats per bar moves within 2..4. At a tempo limit
   * nothing changes and no button is marked.
   */
  public final void adjustSelected(boolean up)
  {
    // Sets buttonPressed at 2*row, plus 1 for up. Even indexes are the left (down) arrow and odd
    // ones the right (up) arrow, which matches the lookup in paint.
    switch(selectedItem)
    {
      case 0: //style mode
        if(up)
        {
          mode++;
          if(mode > 3)
            mode = 1;
          canvas.buttonPressed[1] = true;
        }
        else
        {
          mode--;
          if(mode < 1)
            mode = 3;
          canvas.buttonPressed[0] = true;
        }
        // Stops on every style change, so the new instrument is picked up only by the next
        // start().
        stop();
        if(mode ==3)
          menu.toggleMode();
        break;

      case 1: //tempo
        if(up)
        {
          if(tempo < 160)
          {
            canvas.buttonPressed[3] = true;
            tempo++;
            beatDelay = 60000 / tempo;
          }
        }
        else
        {
          if(tempo > 80)
          {
            canvas.buttonPressed[2] = true;
            tempo--;
            beatDelay = 60000 / tempo;
          }
        }
        break;

      case 2: //beats per signature
        if(up)
        {
          canvas.buttonPressed[5] = true;
          if(beatsPerBar==2)
            beatsPerBar = 3;
          else
            if(beatsPerBar==3)
              beatsPerBar = 4;
        }
        else
        {
          canvas.buttonPressed[4] = true;

          if(beatsPerBar==4)
            beatsPerBar = 3;
          else
            if(beatsPerBar==3)
              beatsPerBar = 2;
        }
        break;
    }
  }

  /**
   * Creates a timer only when none exists, so repeated calls never start a second 15 ms repaint
   * task.
   */
  public final void scheduleTimer()
  {
    if (timer == null && timerTask == null)
    {
      timer = new Timer();
      timerTask = new RepaintTask3(this);
      timer.scheduleAtFixedRate(timerTask, 0, 15);
    }
  }

  /**
   * Both fields are nulled together so scheduleTimer can build a fresh pair later; a cancelled
   * java.util.Timer cannot schedule again.
   */
  public final void cancelTimer()
  {
    if (timer != null && timerTask != null)
    {
      if (timer != null)
        timer.cancel();
      if (timerTask != null)
        timerTask.cancel();
      timer = null;
      timerTask = null;
    }
  }

  public final void resetCounters() {
	    barIndex = 0;
	    beat = 0;
	  }

  public final void paint(Graphics g)
  {
    //Set the highlight
    int posX;

    int mw = 76;
    int w;
    // Panel width is the label width or 76, whichever is larger, plus 48 for the arrows, and posX
    // centres the panel. With a 240-pixel screen and a 60-pixel label, mw = 124 and posX = (240 -
    // 124) / 2 = 58.
    if ((w = Layout.smallFont.stringWidth(getLabel())) > 76)
    {
      posX = (canvas.screenWidth - w-48)/2;
      mw = w;
    }
    else
      posX = (canvas.screenWidth - 76-48)/2;
    mw += 48;
    canvas.drawPanel(g, posX, Layout.itemPositions[0][1], mw, 80, true);

    int hlY = 0;

    // During a scroll each frame places hlY at the previous row's y plus or minus 2 *
    // steps[scrollOffset], covering 6 to 30 pixels over five frames. Moving up from row 0 starts
    // 30 below the last row (97 + 30 = 127) and ends at 97. Moving down from the last row starts
    // at 7 and ends at 37. The sixth frame ends the scroll and rests on the selected row.
    if(moving && !running)
    {
      if (scrollOffset < Layout.steps.length-1)
      {
        scrollOffset++;
        if(direction)
        {
          if(previousItem !=0)
            hlY = Layout.itemPositions[previousItem<<1][1] - 2 * Layout.steps[scrollOffset];
          else
            hlY = Layout.itemPositions[(itemCount-1)<<1][1] + 30 - 2 * Layout.steps[scrollOffset];
        }
        else
        {
          if(previousItem != itemCount-1)
            hlY = Layout.itemPositions[previousItem<<1][1]+2*Layout.steps[scrollOffset];
          else
            hlY = Layout.itemPositions[0][1]-30+2*Layout.steps[scrollOffset];
        }
      }
      else
      {
          moving = false;
          if(running)
        	cancelTimer();
          scrollOffset = 0;
          hlY = Layout.itemPositions[selectedItem<<1][1]-1;
      }
    }
    else
      hlY = Layout.itemPositions[selectedItem<<1][1]-1;
    canvas.drawBorder(g, posX, hlY, mw, Layout.itemPositions[0][1], 80);
    g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
    g.setFont(Layout.smallFont);

    if(mode == 1)
    {
      g.drawImage(canvas.metroBox, canvas.screenWidth/2, MainCanvas.classicImagePos[1], Graphics.HCENTER | Graphics.TOP);
      // flip alternates on each beat, so the two side images alternate with it.
      if(!flip)
        g.drawImage(canvas.metroBoxSides[1], MainCanvas.pendulumPositions[1][0], MainCanvas.pendulumPositions[1][1], Graphics.LEFT | Graphics.TOP);
      else
        g.drawImage(canvas.metroBoxSides[0], MainCanvas.pendulumPositions[0][0], MainCanvas.pendulumPositions[0][1], Graphics.LEFT | Graphics.TOP);
    }
    else
    {
      g.drawImage(canvas.metroDigital, Layout.labelPos[0], Layout.labelPos[1], Graphics.LEFT | Graphics.TOP);

      if(flashing)
      {
        if(beat == 1)
          g.drawImage(canvas.metroLightSides[0], Layout.pageCoords[0][0], Layout.pageCoords[0][1], Graphics.LEFT | Graphics.TOP);
        g.drawImage(canvas.metroLightSides[1], Layout.pageCoords[1][0], Layout.pageCoords[1][1], Graphics.LEFT | Graphics.TOP);
      }
      g.setColor(0x3E4241);
      // Frame 0 shows when stopped, since run() zeroes both counters at its end.
      canvas.metroDigitLeft.setFrame(barIndex);
      canvas.metroDigitLeft.paint(g);

      canvas.metroDigitRight.setFrame(beat);
      canvas.metroDigitRight.paint(g);
    }
    g.setFont(Layout.smallFont);
    g.setColor(0x454545);

    g.setColor(0x333333);
    if(selectedItem==0)
      g.setColor(0xFFFFFF);
    else
      g.setColor(0x858585);

    g.drawString(getLabel(), canvas.screenWidth/2, Layout.itemPositions[0][1], Graphics.HCENTER | Graphics.TOP);

    //Draw tempo
    if(selectedItem==1)
      g.setColor(0xFFFFFF);
    else
      g.setColor(0x858585);
    g.drawString(Integer.toString(tempo), canvas.screenWidth/2, Layout.itemPositions[2][1], Graphics.HCENTER | Graphics.TOP);

    //Draw signatures
    if(selectedItem==2)
      g.setColor(0xFFFFFF);
    else
      g.setColor(0x858585);

    if(beatsPerBar == 2)
      g.drawString(LocalizedStrings.timeSignature24Labels[canvas.languageIndex], canvas.screenWidth/2, Layout.itemPositions[4][1], Graphics.HCENTER | Graphics.TOP);
    else if(beatsPerBar == 3)
      g.drawString(LocalizedStrings.timeSignature34Labels[canvas.languageIndex], canvas.screenWidth/2, Layout.itemPositions[4][1], Graphics.HCENTER | Graphics.TOP);
    else
      g.drawString(LocalizedStrings.timeSignature44Labels[canvas.languageIndex], canvas.screenWidth/2, Layout.itemPositions[4][1], Graphics.HCENTER | Graphics.TOP);

    // On this screen a pressed arrow is drawn with its pressed image for a single frame and its
    // flag is then cleared, so a key press gives a brief flash. Arrows of unselected rows are also
    // drawn pressed. On other screens the selected row gets normal arrows and the other rows
    // pressed images, and the flags are left as they are.
    if(canvas.currentScreen == 2)
    {
      for(int i = 0; i < 6; i++)
      {
    	// Hides the arrow for a step that cannot be taken: no down arrow at tempo 80 and no up
    	// arrow at 160, and likewise at 2 and 4 beats per bar. Style arrows (i 0 and 1) always
    	// show.
    	if((i==2)&&tempo==80)
    	  continue;
    	if((i==3)&&tempo==160)
          continue;
        if((i==4)&&beatsPerBar==2)
          continue;
        if((i==5)&&beatsPerBar==4)
          continue;
        if(!canvas.buttonPressed[i] && i/2==selectedItem)
        {
          if(i%2 == 0)
            g.drawImage(canvas.arrowImages[i%2], posX + 2, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
          else
        	g.drawImage(canvas.arrowImages[i%2], posX + mw - 20, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
        }
        else
        {
          if(i%2 == 0)
            g.drawImage(canvas.arrowPressedImages[i%2], posX + 2, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
          else
            g.drawImage(canvas.arrowPressedImages[i%2], posX + mw - 20, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
          canvas.buttonPressed[i] = false;
        }
      }
    }
    else
    {
      for(int i = 0; i < 6; i++)
      {
    	if((i==2)&&tempo==80)
          continue;
        if((i==3)&&tempo==160)
          continue;
        if((i==4)&&beatsPerBar==2)
          continue;
        if((i==5)&&beatsPerBar==4)
          continue;
        if(i/2==selectedItem)
        {
          if(i%2 == 0)
            g.drawImage(canvas.arrowImages[i%2], posX + 2, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
          else
            g.drawImage(canvas.arrowImages[i%2], posX + mw - 20, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
        }
        else
        {
          if(i%2 == 0)
            g.drawImage(canvas.arrowPressedImages[i%2], posX + 2, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
          else
            g.drawImage(canvas.arrowPressedImages[i%2], posX + mw - 20, Layout.itemPositions[i][1], Graphics.LEFT | Graphics.TOP);
        }
      }
    }
    g.setFont(Layout.largeFont);
    g.setColor(0xFFFFFF);
    g.drawString((String)canvas.labelStrings.elementAt(1), canvas.screenWidth>>1, 5, Graphics.TOP | Graphics.HCENTER);
    frameCount++;
    // Forces a garbage collection every 100 painted frames, about every 1.5 s when the 15 ms timer
    // drives painting.
    if(frameCount == 100)
    {
      System.gc();
      frameCount=0;
    }
  }

  /**
   * Static accessor for the canvas this metronome draws on.
   */
  static MainCanvas getCanvas(Metronome metronome)
  {
    return metronome.canvas;
  }
}
