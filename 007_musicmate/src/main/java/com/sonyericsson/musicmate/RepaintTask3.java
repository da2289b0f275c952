package com.sonyericsson.musicmate;

import java.util.TimerTask;

/**
 * Objects of the <CODE>RepaintTask3</CODE> class trigger a
 * repaint of the canvas that belongs to a <CODE>Metronome</CODE>.
 */
final class RepaintTask3 extends TimerTask {

    private final Metronome canvas;

    RepaintTask3(Metronome canvas) {
        this.canvas = canvas;
    }

    /**
     * Runs on the Timer thread and only asks the Metronome's canvas to repaint.
     */
    public final void run() {
        Metronome.getCanvas(this.canvas).repaint();
    }
}
