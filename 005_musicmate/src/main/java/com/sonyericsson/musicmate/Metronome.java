/*
 * Drives a metronome screen. start() launches a thread on run(), which calls playBeat() and
 * waitForBeat() in turn while running is true. Each tick starts one of eight prefetched MIDI
 * players, chosen by mode and soundIndex, and ticks are paced by beatDelay. moveSelection() and
 * adjustSetting() change the mode, tempo or subdivision row and set screen.keyHeld flags, which
 * paint() later reads to draw pressed buttons. While the beat thread runs it triggers repaints
 * itself; after the loop ends, a 15 ms Timer repaints instead. Beats are silent until reload() has
 * created the players.
 */
package com.sonyericsson.musicmate;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Metronome implements Runnable
{
    /**
     * Milliseconds from the start of one sound to the next, derived from tempo; it stays 0 until
     * start() or a tempo change sets it.
     */
    public int beatDelay;
    /**
     * Set at the top of each playBeat(), so the 50 ms flash sleep and the repaint in run() count
     * toward the beat period that waitForBeat() measures.
     */
    private long lastTickTime;
    private MainCanvas screen;
    private boolean running;
    /**
     * Flipped once per sound in playBeat(); in mode 1, paint() uses it to alternate between the
     * two toggle images.
     */
    public boolean toggle = true;
    private Thread thread;
    public int tempo;
    /**
     * Used by moveSelection() and paint() as the number of selectable rows (mode, tempo,
     * subdivision), not as a musical bar length.
     */
    int beatsPerBar = 3;
    /**
     * Cycles 1..4 on each bar sound and is used as the beat sprite frame; 0 appears only before
     * the first bar sound after a reset.
     */
    private int beatCounter;
    /**
     * Index of the next sound to play: 0 or subdivision plays the bar sound, and 1..3 play the
     * click players.
     */
    public int soundIndex;
    public int subdivision;
    public boolean highlight = false;
    private int mode;
    /**
     * Highlighted row: 0 is mode, 1 is tempo, 2 is subdivision; it also picks the label colour and
     * which button pair paint() treats as selected.
     */
    int selection = 0;
    int lastSelection = 0;
    public boolean finished;
    /**
     * Set by run() so that the first playBeat() on the beat thread zeroes the counters before
     * playing.
     */
    public boolean needsReset;
    private boolean reverse;
    private boolean animating;
    private boolean paused;
    /**
     * Step into Layout.frameOffsets for the sliding strip; paint() advances it and resets it to 0
     * when the slide ends.
     */
    private int animFrame;
    private VolumeControl volumeControl;
    private Player classicBar = null;
    private Player classicClick1 = null;
    private Player classicClick2 = null;
    private Player classicClick3 = null;
    private Player modernBar = null;
    private Player modernClick1 = null;
    private Player modernClick2 = null;
    private Player modernClick3 = null;
    private Player introPlayer = null;
    private int paintCount = 0;
    /**
     * Set only by shutdown(), so that run() does not restart the repaint timer after the final
     * loop.
     */
    private boolean shutDown = false;
    Timer timer;
    TimerTask repaintTask;

    public Metronome(final MainCanvas screen) {
        this.beatCounter = 0;
        this.soundIndex = 0;
        this.finished = false;
        this.needsReset = false;
        this.screen = screen;
        this.running = false;
        // The defaults give classic mode at 120 bpm with 4 subdivisions; finished starts true
        // because no beat thread is running yet.
        this.lastTickTime = System.currentTimeMillis();
        this.mode = 1;
        this.animating = false;
        this.paused = false;
        this.animFrame = 0;
        this.soundIndex = 0;
        this.subdivision = 4;
        this.tempo = 120;
        this.finished = true;
    }
    
    /**
     * Player state 400 is Player.STARTED, so only players that are currently playing get stop().
     * Each stop has its own try so that one failure does not prevent the others from stopping.
     * With b true, every player, including introPlayer, is then closed and its field nulled, which
     * forces loadPlayers() to recreate them.
     */
    public final void stopPlayers(final boolean b) {
        try {
            try {
                if (this.classicBar != null && this.classicBar.getState() == 400) {
                    this.classicBar.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.classicClick1 != null && this.classicClick1.getState() == 400) {
                    this.classicClick1.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.classicClick2 != null && this.classicClick2.getState() == 400) {
                    this.classicClick2.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.classicClick3 != null && this.classicClick3.getState() == 400) {
                    this.classicClick3.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.modernBar != null && this.modernBar.getState() == 400) {
                    this.modernBar.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.modernClick1 != null && this.modernClick1.getState() == 400) {
                    this.modernClick1.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.modernClick2 != null && this.modernClick2.getState() == 400) {
                    this.modernClick2.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            try {
                if (this.modernClick3 != null && this.modernClick3.getState() == 400) {
                    this.modernClick3.stop();
                }
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
            if (b) {
                if (this.introPlayer != null) {
                    this.introPlayer.close();
                    this.introPlayer = null;
                }
                if (this.classicBar != null) {
                    this.classicBar.close();
                    this.classicBar = null;
                }
                if (this.classicClick1 != null) {
                    this.classicClick1.close();
                    this.classicClick1 = null;
                }
                if (this.classicClick2 != null) {
                    this.classicClick2.close();
                    this.classicClick2 = null;
                }
                if (this.classicClick3 != null) {
                    this.classicClick3.close();
                    this.classicClick3 = null;
                }
                if (this.modernBar != null) {
                    this.modernBar.close();
                    this.modernBar = null;
                }
                if (this.modernClick1 != null) {
                    this.modernClick1.close();
                    this.modernClick1 = null;
                }
                if (this.modernClick2 != null) {
                    this.modernClick2.close();
                    this.modernClick2 = null;
                }
                if (this.modernClick3 != null) {
                    this.modernClick3.close();
                    this.modernClick3 = null;
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Closes any existing players first, then builds one bar player and three click players per
     * mode. The three clicks share one file but use separate Player instances, one per soundIndex
     * 1..3. Each player has its own try block, so one that fails is left null (if createPlayer
     * threw) or unprefetched, while the rest still load. volumeControl ends up holding the last
     * player's control.
     */
    private void loadPlayers() {
        this.stopPlayers(true);
        final ResourceLoader instance = ResourceLoader.getInstance();
        try {
            final String string = new StringBuffer().append(this.screen.basePath).append("module_metronome/audio/classic1.mid").toString();
            final String string2 = new StringBuffer().append(this.screen.basePath).append("module_metronome/audio/classic2.mid").toString();
            final String s = "audio/midi";
            try {
                (this.classicBar = instance.createPlayer(string, s)).realize();
                // VolumeControl levels run from 0 to 100, so this sets full volume on players that
                // expose the control.
                this.volumeControl = (VolumeControl)this.classicBar.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                // prefetch() acquires the player's resources in advance, so start() in playBeat()
                // does not have to load anything on the beat.
                this.classicBar.prefetch();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                (this.classicClick1 = instance.createPlayer(string2, s)).realize();
                this.volumeControl = (VolumeControl)this.classicClick1.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.classicClick1.prefetch();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            try {
                (this.classicClick2 = instance.createPlayer(string2, s)).realize();
                this.volumeControl = (VolumeControl)this.classicClick2.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.classicClick2.prefetch();
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
            try {
                (this.classicClick3 = instance.createPlayer(string2, s)).realize();
                this.volumeControl = (VolumeControl)this.classicClick3.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.classicClick3.prefetch();
            }
            catch (Exception ex4) {
                ex4.printStackTrace();
            }
            final String string3 = new StringBuffer().append(this.screen.basePath).append("module_metronome/audio/modern1.mid").toString();
            final String string4 = new StringBuffer().append(this.screen.basePath).append("module_metronome/audio/modern2.mid").toString();
            try {
                (this.modernBar = instance.createPlayer(string3, s)).realize();
                this.volumeControl = (VolumeControl)this.modernBar.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.modernBar.prefetch();
            }
            catch (Exception ex5) {
                ex5.printStackTrace();
            }
            try {
                (this.modernClick1 = instance.createPlayer(string4, s)).realize();
                this.volumeControl = (VolumeControl)this.modernClick1.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.modernClick1.prefetch();
            }
            catch (Exception ex6) {
                ex6.printStackTrace();
            }
            try {
                (this.modernClick2 = instance.createPlayer(string4, s)).realize();
                this.volumeControl = (VolumeControl)this.modernClick2.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.modernClick2.prefetch();
            }
            catch (Exception ex7) {
                ex7.printStackTrace();
            }
            try {
                (this.modernClick3 = instance.createPlayer(string4, s)).realize();
                this.volumeControl = (VolumeControl)this.modernClick3.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(100);
                }
                this.modernClick3.prefetch();
            }
            catch (Exception ex8) {
                ex8.printStackTrace();
            }
        }
        catch (Exception ex9) {
            ex9.printStackTrace();
        }
        System.gc();
    }
    
    public final boolean isRunning() {
        return this.running;
    }
    
    /**
     * The repaint timer is stopped here because the loop below repaints after each tick itself.
     */
    public final void run() {
        this.stopRepaintTimer();
        this.finished = false;
        this.needsReset = true;
        // running is rechecked before each step, so a stop() that lands during a sleep skips the
        // remaining sound and wait. The thread is never interrupted, though, so it can still
        // finish its current sleep before exiting.
        while (this.running) {
            if (this.running) {
                this.playBeat();
            }
            if (this.running) {
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // Clearing highlight 50 ms after playBeat() set it makes the mode 2 highlight a brief
            // flash on each sound.
            this.highlight = false;
            this.screen.repaint();
            if (this.running) {
                this.waitForBeat();
            }
        }
        this.finished = true;
        // Once the loop ends, the timer takes over repainting again, unless shutdown() was called.
        if (!this.shutDown) {
            this.startRepaintTimer();
        }
    }
    
    /**
     * Picks a player from mode and soundIndex, then advances soundIndex. With subdivision 4, the
     * indices go 0(bar),1,2,3,4(bar),1,2,3,4(bar)…, so after the first cycle each cycle has four
     * sounds with the bar sound last. With subdivision 2 they go 0(bar),1,2(bar),1,2…. A player
     * that failed to load is null; the NullPointerException from start() is caught below, so that
     * tick is silent.
     */
    private void playBeat() {
        this.lastTickTime = System.currentTimeMillis();
        if (this.needsReset) {
            this.needsReset = false;
            this.beatCounter = 0;
            this.soundIndex = 0;
        }
        try {
            if (this.running) {
                this.toggle = !this.toggle;
                if (this.mode == 1) {
                    if (this.soundIndex == this.subdivision || this.soundIndex == 0) {
                        // Taking the modulo before the increment keeps beatCounter within 1..4,
                        // for example 4 → 0 → 1.
                        this.beatCounter %= 4;
                        ++this.beatCounter;
                        this.classicBar.start();
                    }
                    else if (this.soundIndex == 1) {
                        this.classicClick1.start();
                    }
                    else if (this.soundIndex == 2) {
                        this.classicClick2.start();
                    }
                    else if (this.soundIndex == 3) {
                        this.classicClick3.start();
                    }
                }
                else if (this.soundIndex == this.subdivision || this.soundIndex == 0) {
                    this.beatCounter %= 4;
                    ++this.beatCounter;
                    this.modernBar.start();
                }
                else if (this.soundIndex == 1) {
                    this.modernClick1.start();
                }
                else if (this.soundIndex == 2) {
                    this.modernClick2.start();
                }
                else if (this.soundIndex == 3) {
                    this.modernClick3.start();
                }
                // Once the bar sound has played at soundIndex == subdivision, the index wraps to 1
                // rather than 0, so 0 occurs only once after each reset.
                this.soundIndex = ((this.soundIndex < this.subdivision) ? (this.soundIndex + 1) : 1);
                if (this.mode == 2) {
                    this.highlight = true;
                    this.screen.repaint();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }
    
    private void increaseTempo() {
        // Tempo is limited to 80..160. At 120, 120*1000/60 = 2000 and 1000000/2000 = 500 ms. At
        // 160, the integer steps give 2666 and then 375 ms.
        if (this.tempo < 160) {
            // keyHeld[3] makes paint() draw the increase button pressed on its next frame.
            this.screen.keyHeld[3] = true;
            ++this.tempo;
            this.beatDelay = 1000000 / (this.tempo * 1000 / 60);
        }
    }
    
    private void decreaseTempo() {
        // At the lower bound of 80, 80*1000/60 truncates to 1333, and 1000000/1333 gives a
        // beatDelay of 750 ms.
        if (this.tempo > 80) {
            this.screen.keyHeld[2] = true;
            --this.tempo;
            this.beatDelay = 1000000 / (this.tempo * 1000 / 60);
        }
    }
    
    public final void start() {
        MusicMate.startBacklightFlash();
        this.beatCounter = 0;
        this.soundIndex = 0;
        // beatDelay is recomputed here because it stays 0 until a tempo change or a start.
        this.beatDelay = 1000000 / (this.tempo * 1000 / 60);
        this.shutDown = false;
        this.running = true;
        // Any earlier thread is only dropped, not joined. If it is still finishing its last sleep,
        // it may run briefly alongside the new one.
        this.thread = null;
        (this.thread = new Thread(this)).start();
        if (this.screen.hasPanel) {
            this.screen.setLabels(4, 0);
        }
        else {
            this.screen.setLabelsThree(0, 4, 13);
        }
    }
    
    /**
     * Only clears running; the beat thread notices this at its next check and then restarts the
     * repaint timer itself. b additionally stops the repaint timer.
     */
    public final void stop(final boolean b) {
        MusicMate.stopBacklightFlash();
        this.running = false;
        if (this.screen.hasPanel) {
            this.screen.setLabels(3, 2);
        }
        else {
            this.screen.setLabelsThree(2, 3, 13);
        }
        if (b) {
            this.stopRepaintTimer();
        }
        this.thread = null;
        this.beatCounter = 0;
        this.soundIndex = 0;
        System.gc();
    }
    
    /**
     * Sleeps only the part of beatDelay not already spent since lastTickTime. For example, at 500
     * ms with 80 ms elapsed it sleeps 420 ms; if the tick overran, it does not sleep at all.
     */
    private void waitForBeat() {
        try {
            System.gc();
            final long currentTimeMillis = System.currentTimeMillis();
            final int elapsed = (int)(currentTimeMillis - this.lastTickTime);
            if (elapsed < this.beatDelay) {
                Thread.sleep(this.beatDelay - elapsed);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * b true raises the subdivision 2 → 3 → 4, and b false lowers it 4 → 3 → 2. At either end the
     * value stays, but the key flag is still set, so paint() can show the press.
     */
    private void changeSubdivision(final boolean b) {
        if (b) {
            this.screen.keyHeld[5] = true;
            if (this.subdivision == 2) {
                this.subdivision = 3;
            }
            else if (this.subdivision == 3) {
                this.subdivision = 4;
            }
        }
        else {
            this.screen.keyHeld[4] = true;
            if (this.subdivision == 4) {
                this.subdivision = 3;
            }
            else if (this.subdivision == 3) {
                this.subdivision = 2;
            }
        }
    }
    
    /**
     * Stops the beat and any playing players without closing them, so the other mode's players
     * stay prefetched and ready.
     */
    private void toggleMode() {
        this.stop(false);
        this.stopPlayers(false);
        this.mode = ((this.mode == 1) ? 2 : 1);
    }
    
    private String currentLabel() {
        // Both label arrays are indexed by screen.menuIndex, as are the subdivision labels in
        // paint().
        return (this.mode == 1) ? Strings.classicLabels[this.screen.menuIndex] : Strings.modernLabels[this.screen.menuIndex];
    }
    
    /**
     * The selection wraps in both directions. With beatsPerBar 3, moving forward from 2 gives 0,
     * and moving back from 0 gives (3)-1 = 2. The slide animation is armed only when the metronome
     * is neither running nor paused.
     */
    public final void moveSelection(final boolean reverse) {
        this.lastSelection = this.selection;
        this.reverse = reverse;
        if (!reverse) {
            this.selection = ((this.selection < this.beatsPerBar - 1) ? (this.selection + 1) : 0);
        }
        else {
            this.selection = ((this.selection > 0) ? this.selection : this.beatsPerBar) - 1;
        }
        this.animating = (!this.running && !this.paused);
    }
    
    /**
     * Each row maps to a pair of keyHeld slots: 0/1 for mode, 2/3 for tempo, 4/5 for subdivision.
     * For the mode row, both directions switch mode, and only the flagged slot differs.
     */
    public final void adjustSetting(final boolean b) {
        switch (this.selection) {
            case 0: {
                final boolean[] keyHeld = this.screen.keyHeld;
                final int n = b ? 1 : 0;
                keyHeld[n] = true;
                this.toggleMode();
                break;
            }
            case 1:
                if (b) {
                    this.increaseTempo();
                    break;
                }
                this.decreaseTempo();
                break;
            case 2:
                this.changeSubdivision(b);
                break;
        }
    }
    
    /**
     * The null checks make repeated calls harmless, since a second timer is never created while
     * one exists. Every 15 ms the task calls screen.repaint(), which drives the strip animation
     * while the metronome is idle.
     */
    public final void startRepaintTimer() {
        if (this.timer == null && this.repaintTask == null) {
            this.timer = new Timer();
            this.repaintTask = new TimerTask() {
                public final void run() {
                    Metronome.this.screen.repaint();
                }
            };
            this.timer.scheduleAtFixedRate(this.repaintTask, 0L, 15L);
        }
    }
    
    /**
     * Both the timer and its task are cancelled and nulled, so startRepaintTimer() can create
     * fresh ones later.
     */
    public final void stopRepaintTimer() {
        if (this.timer != null && this.repaintTask != null) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.repaintTask != null) {
                this.repaintTask.cancel();
            }
            this.timer = null;
            this.repaintTask = null;
        }
    }
    
    /**
     * shutDown is set before stop() so that the exiting beat thread does not restart the repaint
     * timer, and passing true closes every player.
     */
    public final void shutdown() {
        this.shutDown = true;
        this.stop(true);
        this.stopPlayers(true);
    }
    
    /**
     * Both counters are zeroed so that the next tick starts on the bar sound with sprite frame 1.
     */
    public final void reload() {
        this.loadPlayers();
        this.beatCounter = 0;
        this.soundIndex = 0;
    }
    
    public final void paint(final Graphics graphics) {
        graphics.drawImage(this.screen.metronomeBody, this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[0][1], 0);
        // The clip keeps the sliding strip inside the metronome body image, so it disappears at
        // the edges while wrapping.
        graphics.setClip(this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[0][1], this.screen.metronomeBody.getWidth(), this.screen.metronomeBody.getHeight());
        // while the selection strip slides, only the moving strip is drawn
        boolean stripDrawn = false;
        if (this.animating && !this.running) {
            // Each paint advances one frame and offsets the strip by twice frameOffsets from the
            // previous row. After the last frame, the strip is drawn at rest on the new row.
            if (this.animFrame < Layout.frameOffsets.length - 1) {
                ++this.animFrame;
                stripDrawn = true;
                if (this.reverse) {
                    if (this.lastSelection != 0) {
                        graphics.drawImage(this.screen.highlightStrip, this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[this.lastSelection * 2][1] - 2 * Layout.frameOffsets[this.animFrame], 0);
                    }
                    else {
                        // Moving back from row 0 to the last row starts the strip 30 pixels below
                        // the last row, so it slides up into place.
                        graphics.drawImage(this.screen.highlightStrip, this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[(this.beatsPerBar - 1) * 2][1] + 30 - 2 * Layout.frameOffsets[this.animFrame], 0);
                    }
                }
                else if (this.lastSelection != this.beatsPerBar - 1) {
                    graphics.drawImage(this.screen.highlightStrip, this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[this.lastSelection * 2][1] + 2 * Layout.frameOffsets[this.animFrame], 0);
                }
                else {
                    // Moving forward from the last row to row 0 starts the strip 30 pixels above
                    // row 0, so it slides down into place.
                    graphics.drawImage(this.screen.highlightStrip, this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[0][1] - 30 + 2 * Layout.frameOffsets[this.animFrame], 0);
                }
            }
            else {
                this.animating = false;
                if (this.running) {
                    this.stopRepaintTimer();
                }
                this.animFrame = 0;
            }
        }
        if (!stripDrawn) {
            // Rows are at the even indices of Layout.positions (0, 2, 4); the odd entries are only
            // used as button positions.
            graphics.drawImage(this.screen.highlightStrip, this.screen.screenWidth / 2 - this.screen.metronomeBody.getWidth() / 2, Layout.positions[this.selection * 2][1] - 1, 0);
        }
        graphics.setClip(0, 0, this.screen.screenWidth, this.screen.screenHeight);
        graphics.setFont(Layout.mainFont);
        if (this.mode == 1) {
            graphics.drawImage(this.screen.classicPanel, this.screen.screenWidth / 2, MainCanvas.panelPos[1], 17);
            // Because toggle flips on every sound, the image drawn here alternates with each tick.
            if (this.toggle) {
                graphics.drawImage(this.screen.toggleImages[0], MainCanvas.togglePos[0][0], MainCanvas.togglePos[0][1], 20);
            }
            else {
                graphics.drawImage(this.screen.toggleImages[1], MainCanvas.togglePos[1][0], MainCanvas.togglePos[1][1], 20);
            }
        }
        else {
            graphics.drawImage(this.screen.modernPanel, Layout.modePanelPos[0], Layout.modePanelPos[1], 20);
            if (this.highlight) {
                // soundIndex has already been advanced in playBeat(), so 1 here means the bar
                // sound just played; that is when the first highlight image is added.
                if (this.soundIndex == 1) {
                    graphics.drawImage(this.screen.highlightImages[0], Layout.highlightPos[0][0], Layout.highlightPos[0][1], 20);
                }
                graphics.drawImage(this.screen.highlightImages[1], Layout.highlightPos[1][0], Layout.highlightPos[1][1], 20);
            }
            graphics.setColor(4080193);
            this.screen.beatSprite.setFrame(this.beatCounter);
            this.screen.beatSprite.paint(graphics);
            // The sound sprite also shows the advanced index, i.e. the sound that will play next.
            this.screen.soundSprite.setFrame(this.soundIndex);
            this.screen.soundSprite.paint(graphics);
        }
        graphics.setFont(Layout.mainFont);
        graphics.setColor(4539717);
        graphics.setColor(3355443);
        // The selected row's label uses one colour and the other rows use another; the same
        // pattern repeats for tempo and subdivision below.
        if (this.selection == 0) {
            graphics.setColor(16777215);
        }
        else {
            graphics.setColor(8750469);
        }
        graphics.drawString(this.currentLabel(), this.screen.screenWidth / 2, Layout.positions[0][1], 17);
        if (this.selection == 1) {
            graphics.setColor(16777215);
        }
        else {
            graphics.setColor(8750469);
        }
        graphics.drawString(new StringBuffer().append("").append(this.tempo).toString(), this.screen.screenWidth / 2, Layout.positions[2][1], 17);
        if (this.selection == 2) {
            graphics.setColor(16777215);
        }
        else {
            graphics.setColor(8750469);
        }
        String[] as;
        if (this.subdivision == 2) {
            as = Strings.subdivisionLabels2;
        }
        else if (this.subdivision == 3) {
            as = Strings.subdivisionLabels3;
        }
        else {
            as = Strings.subdivisionLabels4;
        }
        graphics.drawString(as[this.screen.menuIndex], this.screen.screenWidth / 2, Layout.positions[4][1], 17);
        // Buttons that cannot act are hidden: decrease at tempo 80, increase at 160, lower at
        // subdivision 2, and raise at subdivision 4. Button i belongs to row i/2, and i%2 picks
        // the left or right image.
        if (this.screen.screenState == 9) {
            for (int i = 0; i < 6; ++i) {
                if ((i != 2 || this.tempo != 80) && (i != 3 || this.tempo != 160) && (i != 4 || this.subdivision != 2) && (i != 5 || this.subdivision != 4)) {
                    // In this screen state, a held flag shows the buttonsFocused image for one
                    // paint and is then cleared. As a result, a key press appears for one frame,
                    // and buttons outside the selected row always use that image.
                    if (!this.screen.keyHeld[i] && i / 2 == this.selection) {
                        graphics.drawImage(this.screen.buttonsNormal[i % 2], Layout.positions[i][0], Layout.positions[i][1], 20);
                    }
                    else {
                        graphics.drawImage(this.screen.buttonsFocused[i % 2], Layout.positions[i][0], Layout.positions[i][1], 20);
                        this.screen.keyHeld[i] = false;
                    }
                }
            }
        }
        else {
            for (int j = 0; j < 6; ++j) {
                if ((j != 2 || this.tempo != 80) && (j != 3 || this.tempo != 160) && (j != 4 || this.subdivision != 2) && (j != 5 || this.subdivision != 4)) {
                    // Outside that screen state, keyHeld flags are neither shown nor cleared, so
                    // they remain set until a paint in that state.
                    graphics.drawImage((j / 2 == this.selection) ? this.screen.buttonsNormal[j % 2] : this.screen.buttonsFocused[j % 2], Layout.positions[j][0], Layout.positions[j][1], 20);
                }
            }
        }
        graphics.setFont(Layout.labelFont);
        graphics.setColor(16777215);
        // Label 2 is drawn horizontally centred (anchor 17, HCENTER|TOP) near the top of the
        // screen.
        graphics.drawString((String)this.screen.labels.elementAt(2), this.screen.screenWidth >> 1, 5, 17);
        ++this.paintCount;
        // Garbage collection is requested once every 100 paints, after which the count restarts
        // from 0.
        if (this.paintCount == 100) {
            System.gc();
            this.paintCount = 0;
        }
    }
}
