/*
 * Plays a MIDI click metronome and draws its settings panel. start spawns a thread that runs run,
 * which loops through tick, a 50 ms pause, a repaint and a sleep until tickDelay ms after the last
 * tick; stop clears playing and thread so that loop ends. While stopped, a Timer repaints every 15
 * ms to animate the selection bar; run cancels that timer when it begins and restarts it after a
 * stop. moveSelection and changeSetting edit mode, tempo and beats per bar, and set
 * MainCanvas.buttonHeld flags that paint reads and clears to show a pressed button.
 */
package com.sonyericsson.musicmate;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;

public final class Metronome implements Runnable {
	public static final int MODE_TRADITIONAL = 1;

	public static final int MODE_CHASING = 2;

	public static final int MODE_PRESENTATION = 3;

	public static final int MAX_TEMPO = 160;

	public static final int MIN_TEMPO = 80;

	/**
	 * Number of selectable rows (mode, tempo, time signature); selectedIndex stays in
	 * 0..itemCount-1 and wraps in moveSelection.
	 */
	int itemCount = 3;

	int selectedIndex = 0;

	int previousIndex = 0;

	public int mode;

	private MainCanvas display;

	private ModeSwitcher host;

	/**
	 * Bar counter cycling 1..4, used as the frame of rightSprite.
	 */
	private int beatStep = 0;

	/**
	 * After a tick, holds the beat just played, 1..beatsPerBar; 0 right after start, stop or
	 * reset.
	 */
	public int beat;

	private boolean playing;

	public int beatsPerBar;

	public int tempo;

	/**
	 * Set by tick in chasing mode and cleared by run after its 50 ms pause, so paint draws the
	 * flash images only during that window.
	 */
	public boolean blinking = false;

	public boolean phase = true;

	/**
	 * Set by run so the first tick of a session zeroes beat and beatStep.
	 */
	public boolean restartPending;

	public boolean stopped;

	private long lastTickTime;

	/**
	 * Milliseconds from the start of one tick to the next.
	 */
	public int tickDelay;

	private boolean scrolling;

	private boolean paused;

	private boolean reverse;

	private int scrollStep;

	private int frameCount = 0;

	Timer repaintTimer;

	TimerTask repaintTask;

	private Thread thread;

	private MIDIControl midiControl;

	private Player midiPlayer;


	/**
	 * If the MIDI player cannot be created or prefetched, midiControl stays null and playClick
	 * returns at once, so the beat still advances without sound.
	 */
	public Metronome( MainCanvas d, ModeSwitcher mS ) {
		display = d;
		host = mS;
		playing = false;
		lastTickTime = System.currentTimeMillis();
		mode = MODE_TRADITIONAL;
		scrolling = false;
		paused = false;
		scrollStep = 0;
		beat = 0;
		beatsPerBar = 4;
		tempo = 120;
		stopped = true;

		try {
			midiPlayer = Manager.createPlayer( "device://midi" );
			midiPlayer.prefetch();
		} catch ( IOException e1 ) {
			e1.printStackTrace();
		} catch ( MediaException e1 ) {
			e1.printStackTrace();
		}

		// Prefetch leaves the player in PREFETCHED, which is at least REALIZED, as getControl
		// requires.
		if ( midiPlayer != null && midiPlayer.getState() >= Player.REALIZED ) {
			midiControl = (MIDIControl) midiPlayer.getControl( "javax.microedition.media.control.MIDIControl" );
		}

	}


	public final boolean isPlaying() {
		return playing;
	}


	public final void run() {
		stopAnimation();
		stopped = false;
		restartPending = true;
		// The loop runs only while this thread is the one stored in thread, so a newer start or a
		// stop makes an older loop exit.
		while ( playing && thread == Thread.currentThread() ) {
			if ( playing ) {
				tick();

				try {
					Thread.sleep( 50L );
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}

			blinking = false;
			display.repaint();

			if ( playing ) {
				sleepUntilNextTick();
			}
		}
		// Only a loop ended by stop restarts the idle animation; a loop replaced by a newer start
		// leaves the timer off.
		if ( thread == null ) {
			stopped = true;
			startAnimation();
		}
	}


	/**
	 * With beatsPerBar 4: beat 0 is stressed and sets beatStep to 1, then beats 1, 2, 3 are plain,
	 * and beat 4 wraps to 0 and is stressed again with beatStep 2; beatStep goes 4, then 0, then
	 * 1.
	 */
	private void tick() {
		lastTickTime = System.currentTimeMillis();
		if ( restartPending ) {
			restartPending = false;
			beatStep = 0;
			beat = 0;
		}
		if ( playing ) {
			phase = !phase;

			beat %= beatsPerBar;
			if ( beat == 0 ) {
				beatStep %= 4;
				beatStep++;
				playClick( true );
			} else {
				playClick( false );
			}

			beat = beat < beatsPerBar ? beat + 1 : 1;

			if ( mode == MODE_CHASING ) {
				blinking = true;
				display.repaint();
			}
		}

	}


	/**
	 * Sets the instrument on channel 0 (program 115 in traditional mode, 34 otherwise), sends
	 * note-on for note 77 (stressed) or 72, holds it 100 ms, then sends note-off. The hold blocks
	 * the player thread, but that time still counts toward tickDelay because lastTickTime is set
	 * at the start of tick.
	 */
	private void playClick( boolean stress ) {
		if ( midiControl == null ) {
			System.out.println( "MC is null" );
			return;
		}
		if ( mode == 1 ) {
			midiControl.shortMidiEvent( 0xC0, 115, 0 );
		} else {
			midiControl.shortMidiEvent( 0xC0, 34, 0 );
		}

		if ( stress ) {
			midiControl.shortMidiEvent( 0x90, 77, 127 );
		} else
			midiControl.shortMidiEvent( 0x90, 72, 127 );
		try {
			Thread.sleep( 100 );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		if ( stress )
			midiControl.shortMidiEvent( 0x80, 77, 127 );
		else
			midiControl.shortMidiEvent( 0x80, 72, 127 );
	}


	private void increaseTempo() {
		if ( tempo < MAX_TEMPO ) {
			display.buttonHeld[3] = true;
			tempo++;
			// Integer milliseconds per beat: tempo 120 gives 120*1000/60 = 2000 and 1000000/2000 =
			// 500 ms; at 160 it is 1000000/2666 = 375 ms.
			tickDelay = 1000000 / ( tempo * 1000 / 60 );
		}
	}


	private void decreaseTempo() {
		if ( tempo > MIN_TEMPO ) {
			display.buttonHeld[2] = true;
			tempo--;
			tickDelay = 1000000 / ( tempo * 1000 / 60 );
		}
	}


	public final void start() {
		// Resets the counters and derives tickDelay before the thread starts, so the first tick
		// uses the current tempo.
		MusicMate.metronomeStarted();

		beatStep = 0;
		beat = 0;

		// beat length in milliseconds
		tickDelay = 1000000 / ( tempo * 1000 / 60 );

		playing = true;

		thread = null;
		thread = new Thread( this );
		thread.start();

		if ( display.compactLayout ) {
			display.setFooterLabels( 4, 0 );
		} else {
			display.setFooterLabelsWithCenter( 0, 4, 13 );
		}
	}


	/**
	 * Sends note-off for both notes in case one is still sounding. Clearing thread ends run's
	 * loop, but this does not wait for it; release does.
	 */
	public final void stop() {
		MusicMate.metronomeStopped();

		if ( midiControl != null ) {
			midiControl.shortMidiEvent( 0x80, 77, 127 );
			midiControl.shortMidiEvent( 0x80, 72, 127 );
		}

		playing = false;

		if ( display.compactLayout ) {
			display.setFooterLabels( 3, 2 );
		} else {
			display.setFooterLabelsWithCenter( 2, 3, 13 );
		}

		thread = null;

		beatStep = 0;
		beat = 0;
		System.gc();
	}


	/**
	 * Sleeps only for the rest of tickDelay measured from the tick's start; if the work already
	 * took longer, the next tick follows at once.
	 */
	private void sleepUntilNextTick() {
		try {
			System.gc();
			int delta = (int) ( System.currentTimeMillis() - lastTickTime );
			if ( delta < tickDelay ) {
				Thread.sleep( tickDelay - delta );
			} else {
				System.out.println( "Too slow" );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}


	/**
	 * Steps beatsPerBar within 2..4. At a limit it returns unchanged, but the buttonHeld flag is
	 * already set.
	 */
	private void changeTimeSignature( boolean up ) {
		if ( up ) {
			display.buttonHeld[5] = true;
			if ( beatsPerBar == 2 ) {
				beatsPerBar = 3;
			} else if ( beatsPerBar == 3 ) {
				beatsPerBar = 4;
			} else
				return;
		} else {
			display.buttonHeld[4] = true;
			if ( beatsPerBar == 4 ) {
				beatsPerBar = 3;
			} else if ( beatsPerBar == 3 ) {
				beatsPerBar = 2;
			} else
				return;
		}
	}


	private void stopAndNotify() {
		// Any mode change stops playback; when the new mode is MODE_PRESENTATION, the host's
		// toggleMode is called as well.
		stop();
		if ( mode == MODE_PRESENTATION ) {
			host.toggleMode();
		}
	}


	private String getModeLabel() {
		return mode == MODE_TRADITIONAL ? Texts.traditionalModeNames[display.languageIndex]
				: Texts.visualModeNames[display.languageIndex];
	}


	/**
	 * Forward wraps 2 to 0 and reverse wraps 0 to 2; the scroll animation is requested only when
	 * neither playing nor paused.
	 */
	public final void moveSelection( boolean reverse ) {
		previousIndex = selectedIndex;
		this.reverse = reverse;
		if ( !reverse ) {
			selectedIndex = selectedIndex < itemCount - 1 ? selectedIndex + 1 : 0;
		} else {
			selectedIndex = ( ( selectedIndex > 0 ) ? selectedIndex : itemCount ) - 1;
		}
		scrolling = !playing && !paused;
	}


	public final void changeSetting( boolean increase ) {
		switch ( selectedIndex ) {
		case 0:
			if ( increase ) {
				// Mode cycles 1, 2, 3, 1 forward and the reverse way backward.
				if ( ++mode > MODE_PRESENTATION ) {
					mode = MODE_TRADITIONAL;
				}
				display.buttonHeld[1] = true;
			} else {
				if ( --mode < MODE_TRADITIONAL ) {
					mode = MODE_PRESENTATION;
				}
				display.buttonHeld[0] = true;
			}
			stopAndNotify();
			break;

		case 1:
			if ( increase ) {
				increaseTempo();
			} else {
				decreaseTempo();
			}
			break;
		case 2:
			changeTimeSignature( increase );
			break;
		}
	}


	/**
	 * Guards against a second timer; the anonymous task reaches the canvas through the static
	 * getDisplay.
	 */
	public final void startAnimation() {
		if ( repaintTimer == null && repaintTask == null ) {
			repaintTimer = new Timer();
			repaintTask = new TimerTask() {
				public final void run() {
					getDisplay( Metronome.this ).repaint();
				}

			};

			repaintTimer.scheduleAtFixedRate( repaintTask, 0, 15 );
		}
	}


	public final void stopAnimation() {
		if ( repaintTimer == null || repaintTask == null )
			return;

		if ( repaintTimer != null )
			repaintTimer.cancel();
		if ( repaintTask != null )
			repaintTask.cancel();

		repaintTimer = null;
		repaintTask = null;
	}


	public final void release() {
		// Captures the thread before stop clears it, then joins it so that the animation run
		// restarts on exit exists before stopAnimation cancels it.
		Thread t = thread;
		stop();
		if ( t != null ) {
			try {
				t.join();
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
		stopAnimation();
	}


	public final void resetCounters() {
		beatStep = 0;
		beat = 0;
	}


	public final void paint( Graphics g ) {
		// UP/DOWN + BUTTONS
		int a = 76;
		int w;

		if ( ( w = Layout.fontSmall.stringWidth( getModeLabel() ) ) > a ) {
			a = w;
		}

		// Panel width is the wider of 76 and the mode label, plus 48 for the arrow buttons,
		// centred on screen.
		a += 48;
		int panelX = ( display.screenWidth - a ) / 2;

		// PANEL
		display.drawPanel( g, panelX, Layout.rowPositions[0][1], a, 80, true );

		int ofs;
		// Each frame advances scrollStep and moves the bar from the previous row by 2*stepOffsets;
		// wrapping between the last and first rows starts 30 px beyond the edge row. When the
		// steps run out, the bar snaps to rowPositions[selectedIndex*2].
		if ( scrolling && !playing ) {
			if ( scrollStep < Layout.stepOffsets.length - 1 ) {
				scrollStep++;
				if ( reverse ) {
					if ( previousIndex != 0 ) {
						ofs = Layout.rowPositions[previousIndex * 2][1] - ( 2 * Layout.stepOffsets[scrollStep] );
					} else {
						ofs = Layout.rowPositions[( itemCount - 1 ) * 2][1] + 30 - ( 2 * Layout.stepOffsets[scrollStep] );
					}
				} else {
					ofs = ( previousIndex != itemCount - 1 ) ? ( Layout.rowPositions[previousIndex * 2][1] + ( 2 * Layout.stepOffsets[scrollStep] ) )
							: ( Layout.rowPositions[0][1] - 30 + 2 * Layout.stepOffsets[scrollStep] );
				}
			} else {
				scrolling = false;
				if ( playing ) {
					stopAnimation();
				}
				scrollStep = 0;
				ofs = Layout.rowPositions[selectedIndex * 2][1] - 1;
			}
		} else {
			ofs = Layout.rowPositions[selectedIndex * 2][1] - 1;
		}

		display.drawSelectionBar( g, panelX, ofs, a, Layout.rowPositions[0][1], 80 );

		g.setClip( 0, 0, display.screenWidth, display.screenHeight );
		g.setFont( Layout.fontSmall );

		if ( mode == MODE_TRADITIONAL ) {

			g.drawImage( display.bannerImage, display.screenWidth / 2, MainCanvas.bannerPosition[1],
					Graphics.HCENTER | Graphics.TOP );
			if ( phase ) {
				g.drawImage( display.frameImages[0], MainCanvas.framePositions[0][0], MainCanvas.framePositions[0][1],
						Graphics.LEFT | Graphics.TOP );
			} else {
				g.drawImage( display.frameImages[1], MainCanvas.framePositions[1][0], MainCanvas.framePositions[1][1],
						Graphics.LEFT | Graphics.TOP );
			}

		} else { // Chasing and presentation
			g.drawImage( display.bannerImageAlt, Layout.cursorAnchor[0],
					Layout.cursorAnchor[1], Graphics.LEFT | Graphics.TOP );

			if ( blinking ) {
				// The extra flash image appears only on the first beat of the bar.
				if ( beat == 1 ) {
					g.drawImage( display.frameImagesAlt[0],
							Layout.panelRects[0][0], Layout.panelRects[0][1],
							Graphics.LEFT | Graphics.TOP );
				}
				g.drawImage( display.frameImagesAlt[1], Layout.panelRects[1][0],
						Layout.panelRects[1][1], Graphics.LEFT | Graphics.TOP );
			}

			g.setColor( 0x3E4241 );
			display.rightSprite.setFrame( beatStep );
			display.rightSprite.paint( g );
			display.leftSprite.setFrame( beat );
			display.leftSprite.paint( g );
		}

		g.setFont( Layout.fontSmall );
		g.setColor( 0x454545 );

		// MODE
		g.setColor( 0x333333 );

		g.setColor( selectedIndex == 0 ? 0xFFFFFF : 0x858585 );
		g.drawString( getModeLabel(), display.screenWidth / 2, Layout.rowPositions[0][1],
				Graphics.HCENTER | Graphics.TOP );

		// TEMPO
		g.setColor( selectedIndex == 1 ? 0xFFFFFF : 0x858585 );
		g.drawString( "" + tempo, display.screenWidth / 2, Layout.rowPositions[2][1],
				Graphics.HCENTER | Graphics.TOP );

		// TIME SIGNATURE
		g.setColor( selectedIndex == 2 ? 0xFFFFFF : 0x858585 );
		g.drawString( beatsPerBar == 2 ? Texts.twoBeatNames[display.languageIndex]
				: ( beatsPerBar == 3 ? Texts.threeBeatNames[display.languageIndex]
						: Texts.fourBeatNames[display.languageIndex] ), display.screenWidth / 2,
				Layout.rowPositions[4][1], Graphics.HCENTER | Graphics.TOP );

		// BUTTONS
		if ( display.state == 9 ) {
			// Button i belongs to row i/2, with even i on the left and odd i on the right; buttons
			// at a limit are skipped (i 2 at tempo 80, 3 at 160, 4 at two beats, 5 at four). On
			// the selected row a held flag draws the pressed image once and then clears, so a
			// press shows for one frame.
			for ( int i = 0; i < 6; ++i ) {
				if ( ( i == 2 && tempo == 80 ) || ( i == 3 && tempo == 160 )
						|| ( i == 4 && beatsPerBar == 2 )
						|| ( i == 5 && beatsPerBar == 4 ) )
					continue;
				else if ( !display.buttonHeld[i] && i / 2 == selectedIndex ) {
					if ( i % 2 == 0 )
						g.drawImage( display.normalButtons[i % 2], panelX + 2,
								Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
					else
						g.drawImage( display.normalButtons[i % 2], panelX + a
								- 20, Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
				} else {
					if ( i % 2 == 0 )
						g.drawImage( display.pressedButtons[i % 2], panelX + 2,
								Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
					else
						g.drawImage( display.pressedButtons[i % 2], panelX + a
								- 20, Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
					display.buttonHeld[i] = false;
				}
			}
		} else {
			// Same layout without held-flag handling: the selected row uses normal images and the
			// others use pressed ones.
			for ( int i = 0; i < 6; ++i ) {
				if ( ( i == 2 && tempo == 80 ) || ( i == 3 && tempo == 160 )
						|| ( i == 4 && beatsPerBar == 2 )
						|| ( i == 5 && beatsPerBar == 4 ) )
					continue;
				else if ( i / 2 == selectedIndex ) {
					if ( i % 2 == 0 )
						g.drawImage( display.normalButtons[i % 2], panelX + 2,
								Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
					else
						g.drawImage( display.normalButtons[i % 2], panelX + a
								- 20, Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
				} else {
					if ( i % 2 == 0 )
						g.drawImage( display.pressedButtons[i % 2], panelX + 2,
								Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
					else
						g.drawImage( display.pressedButtons[i % 2], panelX + a
								- 20, Layout.rowPositions[i][1], Graphics.LEFT | Graphics.TOP );
				}
			}
		}

		// TITLEBAR
		g.setFont( Layout.fontLarge );
		g.setColor( 0xFFFFFF );
		g.drawString( (String) display.headerLabels.elementAt( 1 ),
				display.screenWidth >> 1, 5, Graphics.HCENTER
						| Graphics.TOP );

		// Requests garbage collection every 100 painted frames.
		if ( ( ++frameCount ) == 100 ) {
			System.gc();
			frameCount = 0;
		}
	}


	static MainCanvas getDisplay( Metronome m ) {
		return m.display;
	}
}
