/*
 * Routes each user action to one of three screens by an integer mode: 0 for the BeatBoxPlayer, 1
 * for the Metronome and 2 for the TempoScreen. Every public action method branches on mode, so a
 * call reaches only the screen now shown, and some actions do nothing in some modes. After
 * construction, mode changes only in toggleMode. It stops the current screen first and then picks
 * the next one from the direction flags in the canvas's buttonPressed array, which
 * TempoScreen.setMode sets before calling back.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Graphics;

/**
 * Objects of the <CODE>ModeManager</CODE> class contain the three
 * main screens of the application.
 */
public final class ModeManager
{
    /**
     * Static, yet assigned in each constructor. Because TempoScreen keeps a single instance, every
     * ModeManager holds the same object, still bound to the first controller and canvas passed in.
     */
    public static TempoScreen tempo = null;

    private int mode;
    private MainCanvas display;
    public Metronome browse;
    public BeatBoxPlayer playback;

    /**
     * Creates a <CODE>ModeManager</CODE> for switching
     * between the three main screens in the application.
     *
     * @param   display  The <CODE>MainCanvas</CODE> instance of the
     *          application.
     */
    public ModeManager(MainCanvas display)
    {
        this.playback = new BeatBoxPlayer(display, this);
        this.browse = new Metronome(display, this);
        this.tempo = TempoScreen.getInstance(display, this);
        this.display = display;
        this.mode = 0;
    }

    public final int getSelection()
    {
        // In modes 1 and 2 the selection comes from the Metronome, since only mode 0 reads the
        // player's menu index.
        if (this.mode == 0) {
            return this.playback.menuIndex;
        }

        return this.browse.selectedItem;
    }

    /**
     * Tempo mode (2) has nothing to suspend here. The Metronome is marked halted before its
     * playback and timer are stopped.
     */
    public final void suspend()
    {
        if (this.mode == 0) {
            this.playback.leave();
        } else if (this.mode == 1) {
            this.browse.halted = true;
            this.browse.stop();
            this.browse.cancelTimer();
        }
    }

    public final void resetToStart()
    {
        if (this.mode == 0) {
            this.playback.resetToStart();
        } else if (this.mode == 1) {
            this.browse.resetCounters();
        }
    }

    /**
     * Only modes 0 and 1 run a timer, so in tempo mode this does nothing.
     */
    public final void startTimer()
    {
        switch (this.mode) {

            case 0:
                this.playback.startTimer();
                break;

            case 1:
                this.browse.scheduleTimer();
                break;

            default:
                break;

        }
    }

    public final void pause()
    {
        if (this.mode == 0) {
            this.playback.stopTimer();
        } else if (this.mode == 1) {
            this.browse.cancelTimer();
        } else if (this.mode == 2) {
            this.tempo.stop();
        }
    }

    public final void moveHorizontal(boolean right)
    {
        if (this.mode == 0) {

            this.playback.moveSelection(right);

        } else if (this.mode == 1) {

            this.browse.adjustSelected(right);

        } else if (this.mode == 2) {

            this.tempo.setMode(right);

        }
    }

    /**
     * Vertical keys are ignored in tempo mode.
     */
    public final void moveVertical(boolean up)
    {
        if (this.mode == 0) {
            this.playback.changeMenu(up);
        } else if (this.mode == 1) {
            this.browse.moveSelection(up);
        }
    }

    public final boolean isPlaying()
    {
        if (this.mode == 0) {
            return this.playback.isPlaying();
        }

        if (this.mode == 1) {
            return this.browse.isRunning();
        }

        if (this.mode == 2) {
            return this.tempo.isCounting();
        }

        return false;
    }

    public final void stop()
    {
        if (this.mode == 0) {
            this.playback.stopPlayback();
        } else if (this.mode == 1) {
            this.browse.stop();
        } else if (this.mode == 2) {
            this.tempo.stop();
        }
    }

    public final void play()
    {
        if (this.mode == 0) {
            this.playback.play();
        } else if (this.mode == 1) {
            this.browse.start();
        } else if (this.mode == 2) {
            this.tempo.start();
        }
    }

    /**
     * Closes the player whatever the current mode is.
     */
    public final void closePlayer()
    {
        this.playback.closePlayer();
    }

    // Switches to the neighbouring screen in the direction of the pressed key.
    public final void toggleMode() {
        // Stopping first means the screen being left always gets its own stop before mode changes.
        this.stop();

        // buttonPressed[0] cycles 0→2→1→0 and buttonPressed[1] cycles 0→1→2→0. buttonPressed[0]
        // wins if both are set.
        if (this.display.buttonPressed[0]) {
            switch (this.mode) {

                case 0:
                    this.mode = 2;
                    break;

                case 1:
                    this.mode = 0;
                    // Returning to playback from either neighbour rewinds the player to its start.
                    this.playback.resetToStart();
                    break;

                case 2:
                    // Leaving tempo for browse sends a MIDI note-off status (128) with zero data
                    // bytes. Entry from this side sets the browse mode to 2 and resets its
                    // counters, while entry from playback sets mode 1 and keeps them.
                    MainCanvas.midiControl.shortMidiEvent(128, 0, 0);
                    this.mode = 1;
                    this.browse.mode = 2;
                    this.browse.resetCounters();
                    break;

                default:
                    break;

            }
        } else if (this.display.buttonPressed[1]) {
            switch (this.mode) {

                case 0:
                    // Same note-off as on the tempo-to-browse path, sent here when leaving
                    // playback for browse.
                    MainCanvas.midiControl.shortMidiEvent(128, 0, 0);
                    this.mode = 1;
                    this.browse.mode = 1;
                    break;

                case 1:
                    this.mode = 2;
                    break;

                case 2:
                    this.mode = 0;
                    this.playback.resetToStart();
                    break;

                default:
                    break;

            }
        }
    }

    public final void paint(Graphics g)
    {
        if (this.mode == 0) {

            this.playback.paint(g);

        } else if (this.mode == 1) {

            this.browse.paint(g);

        } else if (this.mode == 2) {

            this.tempo.paintTempo(g);

        }
    }

    public final boolean isBrowsing()
    {
        if (this.mode == 1) {
            return true;
        }

        return false;
    }

    public final boolean isTempoMode()
    {
        if (this.mode == 2) {
            return true;
        }

        return false;
    }

    /**
     * Only the playback screen can be locked; other modes ignore this call.
     */
    public final void setPaused(boolean paused)
    {
        if (this.mode == 0) {
            this.playback.setLocked(paused);
        }
    }
}
