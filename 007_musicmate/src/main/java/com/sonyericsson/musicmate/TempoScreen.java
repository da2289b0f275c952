/*
 * Counts tapped beats and draws the resulting tempo, with one shared instance. start() clears a
 * ten-slot circular array of timestamps, records the start time and sets counting. recordBeat()
 * then stores one timestamp per beat and raises a flash flag that paintTempo consumes. paintTempo
 * derives a recent tempo from the stored timestamps, drawn as a number and an arc, plus an average
 * over the whole session.
 */
package com.sonyericsson.musicmate;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that counts tapped beats and shows the resulting tempo.
 */
public final class TempoScreen {
    private static TempoScreen instance = null;
    /**
     * Created only when the canvas has beat detection on, and then notified on start and stop.
     */
    private static DownloadListener beatListener;
    private ModeManager controller;
    private MainCanvas display;
    private int beatCount;
    private boolean counting;
    private long startTime;
    private boolean beatFlash;
    /**
     * Holds the last ten beat times in ms. index is the next slot to write, so after wrap-around
     * it also points at the oldest entry.
     */
    private long[] beatTimes;
    private int index;

    private TempoScreen(MainCanvas display, ModeManager controller) {
        this.beatCount = 0;
        this.counting = false;
        this.beatFlash = false;
        this.index = 0;
        this.beatTimes = new long[10];
        this.display = display;
        this.controller = controller;

        if (display.beatDetection) {
            beatListener = BeatListener.getInstance(this);
        }
    }

    public final void paintTempo(Graphics g) {
        String text = null;

        g.setFont(Layout.smallFont);

        int panelWidth = Layout.smallFont.stringWidth(
                    LocalizedStrings
                        .beatDetectorLabels[this.display.languageIndex]);

        // The panel is the label width plus 48 px, with the label width floored at 76: a 60 px
        // label gives 124 px and a 100 px label gives 148 px. rectX then centres it.
        if (panelWidth > 76) {
            panelWidth += 48;
        } else {
            panelWidth = 76+48;
        }

        int rectX = (display.screenWidth-panelWidth) / 2;
        int rectY = Layout.bodyPositions[0][1]-1;

        this.display.drawPanel(
                    g,
                    rectX,
                    Layout.bodyPositions[0][1],
                    panelWidth,
                    20,
                    true);

        this.display.drawBorder(
                    g,
                    rectX,
                    rectY,
                    panelWidth,
                    Layout.bodyPositions[0][1],
                    20);

        g.setClip(0, 0, this.display.screenWidth, this.display.screenHeight);
        g.setColor(0xFFFFFF);

        // Anchor 0x11 is HCENTER|TOP; below, 0x21 is HCENTER|BOTTOM, 0x14 is LEFT|TOP and 0x18 is
        // RIGHT|TOP.
        g.drawString(
                    LocalizedStrings
                        .beatDetectorLabels[this.display.languageIndex],
                    this.display.screenWidth/2,
                    Layout.bodyPositions[0][1],
                    0x11);

        g.drawImage(
                    this.display.arrowImages[0],
                    rectX+2,
                    Layout.bodyPositions[0][1],
                    20);

        g.drawImage(
                    this.display.arrowImages[1],
                    rectX+panelWidth-20,
                    Layout.bodyPositions[0][1],
                    20);

        g.setColor(0xDCFF);

        text = LocalizedStrings
                    .totalLabels[this.display.languageIndex];

        g.drawString(text, this.display.screenWidth/2, 275, 0x21);

        // Face 64, style 1 and size 8 are the proportional face, bold style and small size
        // constants.
        g.setFont(Font.getFont(64, 1, 8));

        int currentTempo = 0;

        // The span from the oldest stored time (at index) to the newest (just before index, or
        // slot 9 after a wrap) covers nine intervals, and 54000*10 equals 9*60000. Beats 600 ms
        // apart give a 5400 ms span and 540000/5400 = 100.
        if (this.beatCount >= 10) {
            // tempo over the last ten beats (nine intervals)
            long totalTime;
            if (this.index > 0) {
                totalTime = this.beatTimes[this.index -1] -
                        this.beatTimes[index];
            } else {
                totalTime = this.beatTimes[9] - this.beatTimes[index];
            }
            currentTempo = (int) (54000*10/totalTime);
        } else if (this.beatCount >= 5) {
            long totalTime = this.beatTimes[(this.index-1)] - this.beatTimes[0];
            currentTempo = (int)((this.index-1)*60000/totalTime);
        }

        // The arc starts at 12 o'clock (90 degrees) and the negative sweep runs clockwise, one
        // degree per beat per minute, capped at a full circle at 360.
        g.fillArc(Layout.rangeC[0]-65,
                Layout.rangeC[1]-65,
                130,
                130,
                90,
                -Math.min(360, currentTempo));

        g.setColor(0xFFFFFF);

        // Right after start() all slots are 0, so elapsed is negative and the average below stays
        // 0 until the first beat.
        long elapsed = 0;
        if (this.index > 0) {
            elapsed = this.beatTimes[this.index -1] - this.startTime;
        } else {
            elapsed = this.beatTimes[9] - this.startTime;
        }

        int avgMetric = 0;
        if (elapsed > 0) {
            // The session average is beats since start over elapsed time: four beats with the last
            // at 2000 ms give 4*60000/2000 = 120.
            avgMetric = (int) (this.beatCount * 60000 / elapsed);
        }

        text = "" + Math.min(360, avgMetric)
                    + " " + LocalizedStrings
                                .bpmLabels[this.display.languageIndex];

        g.drawString(text, 30, 275, 0x14);

        text = "" + this.beatCount
                    + " " + LocalizedStrings
                                .beatsUnitLabels[this.display.languageIndex];

        g.drawString(text, this.display.screenWidth-30, 275, 0x18);

        g.drawImage(
                this.display.beatDetectorFrames[0],
                Layout.rangeC[0] - (this.display.beatDetectorFrames[0].getWidth() >> 1),
                Layout.rangeC[1] - (this.display.beatDetectorFrames[0].getHeight() >> 1),
                20);

        if (this.beatFlash) {
            g.drawImage(this.display.beatDetectorFrames[1],
                    Layout.rangeC[0] - (this.display.beatDetectorFrames[1].getWidth() >> 1),
                    Layout.rangeC[1] - (this.display.beatDetectorFrames[1].getHeight() >> 1),
                    20);
        } else {
            g.drawImage(this.display.beatDetectorFrames[2],
                    Layout.rangeC[0] - (this.display.beatDetectorFrames[2].getWidth() >> 1),
                    Layout.rangeC[1] - (this.display.beatDetectorFrames[2].getHeight() >> 1),
                    20);
        }

        text = "" + Math.min(360, currentTempo) +
                " " + LocalizedStrings
                            .bpmLabels[this.display.languageIndex];

        g.drawString(text, Layout.rangeC[0],
                Layout.rangeC[1] + (g.getFont().getHeight() >> 1),
            0x21);

        g.setFont(Layout.largeFont);

        g.drawString((String) this.display.labelStrings.elementAt(1), display.screenWidth >> 1, 5, 0x11);

        // Clearing the flag here makes each recorded beat show the flash frame for a single paint.
        beatFlash = false;
    }

    /**
     * Beats are ignored unless start() has set counting, and writing slot 9 wraps index back to 0.
     */
    public final void recordBeat()
    {
        if (this.counting) {
            this.beatCount += 1;

            this.beatTimes[this.index] = System.currentTimeMillis();
            this.index += 1;

            if (index >= 10) {
                index = 0;
            }

            this.beatFlash = true;
        }
    }

    /**
     * Arguments are used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static TempoScreen getInstance(MainCanvas v, ModeManager c) {
        if (instance == null) {
            instance = new TempoScreen(v, c);
        }
        return instance;
    }

    public final boolean isCounting()
    {
        return this.counting;
    }

    /**
     * true sets buttonPressed[1] (tempo to playback) and false sets buttonPressed[0] (tempo to
     * browse); toggleMode then reads those flags.
     */
    public final void setMode(boolean toBeat)
    {
        if (toBeat) {
            this.display.buttonPressed[1] = true;
            this.display.buttonPressed[0] = false;
        } else {
            this.display.buttonPressed[0] = true;
            this.display.buttonPressed[1] = false;
        }

        this.controller.toggleMode();
    }

    public final void start()
    {
        // Paired with releaseBacklight in stop().
        MusicMate.keepBacklightOn();

        if (this.display.beatDetection) {
            beatListener.onStart();
        }

        // Clearing every slot keeps timestamps from an earlier session out of the next tempo.
        for (int i = 0; i < this.beatTimes.length; i++) {
            this.beatTimes[i] = 0L;
        }

        this.beatCount = 0;
        this.index = 0;

        this.startTime = 0;

        if (this.display.twoSoftkeyLayout) {
            this.display.setLabels(4, 0);
        } else {
            display.setLabels3(0, 4, 0xD);
        }

        this.counting = true;

        this.startTime = System.currentTimeMillis();
    }

    public final void stop()
    {
        if (this.display.twoSoftkeyLayout) {
            this.display.setLabels(3, 2);
        } else {
            display.setLabels3(2, 3, 0xD);
        }

        if (this.display.beatDetection) {
            beatListener.onFinish();
        }

        MusicMate.releaseBacklight();

        this.counting = false;
    }

    public final void clearBeatFlash()
    {
        this.beatFlash = false;
    }
}
