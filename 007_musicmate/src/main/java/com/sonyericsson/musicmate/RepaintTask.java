/*
 * Timer task whose every run calls repaint on whatever BeatBoxPlayer.getCanvas returns for the
 * owner given at construction.
 */
package com.sonyericsson.musicmate;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final BeatBoxPlayer owner;

    RepaintTask(final BeatBoxPlayer owner) {
        this.owner = owner;
    }

    public final void run() {
        BeatBoxPlayer.getCanvas(owner).repaint();
    }
}
