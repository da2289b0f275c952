package com.sonyericsson.musicmate;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * Records microphone PCM on its own thread, runs a 4096-point FFT over the newest 2048 samples and
 * maps the strongest bin near the selected string to a knob position from -9 to 9. The FFT keeps
 * its loop state in fields rather than locals.
 */
public final class GuitarTuner implements Runnable {

    /** The Canvas to be repainted */
    private MainCanvas canvas;

    /** The thread calculating the FFTs */
    private Thread thread = null;

    /** Index of the string currently tuned */
    private int stringIndex = 1;

    /** Flag for the thread to stop */
    private boolean stopRequested = true;

    /** Flag for a detected pitch being shown */
    private boolean pitchDetected = false;

    /** Flag for the selected string having changed */
    private boolean stringChanged = false;

    /** Current difference between string and target */
    private int centsOffset;

    /** The byte stream to record PCM audio */
    private ByteArrayOutputStream audioBuffer;

    /** The recording player */
    private Player player;

    /** The recording controls */
    private RecordControl recordControl;

    /** A very temporary storage when recorded bytes have to be re-written */
    private byte[] rawAudio = null;

    /** A matrix with all FFT samples */
    private float[][] fftBuffer;

    /** The highest bin to scan */
    private int highBin;

    /** Keeps track of next element to extract from the byte array "rawAudio" */
    private int readPosition;

    /** The high byte of the current sample, the lowest bin to scan and the in-tune bin */
    private int highByte, lowBin, targetBin;

    /** The detected max value in the scan of the spectrum */
    private float peakMagnitude;

    /** The frequency bin in the FFT matrix that has peak strength */
    private int peakBin;

    /** Length of the current recorded data */
    private int audioLength;

    /** Time until which the detected pitch remains on screen */
    private long pitchTimeout;

    /** Flag for discarding the first recorded bytes */
    private boolean needsFlush;

    /** Working variables of the FFT */
    private int bottomIndex;
    private int topIndex;
    private int log2Size;
    private int stageSize;
    private int index;
    private int innerIndex;
    private int bitResult;
    private int mask;
    private int bit;
    private int maskLimit;
    private int halfStage;
    private int blockCount;
    private int maskedBit;
    private float[] swap = {0.0F, 0.0F};
    private float[] twiddle = {0.0F, 0.0F};
    private float[] product = {0.0F, 0.0F};
    private double angle;
    private float partial;

    /** Per string: frequencies half a step flat, in tune and half a step sharp */
    private static final double[][] stringFrequencies = { { 77.781, 82.406, 87.307 },
                                                         { 103.826, 110.0, 116.54 },
                                                         { 138.591, 146.832, 155.563 },
                                                         { 184.997, 195.997, 207.652 },
                                                         { 233.081, 246.941, 261.625 },
                                                         { 311.126, 329.627, 349.228 } };


    public GuitarTuner(final MainCanvas c) {
        canvas = c;

        // Bins are frequency times 2.048, truncated; for string 1 this gives low 212, target 225
        // and high 238. The run loop recomputes them whenever the string changes.
        highBin = (int) (stringFrequencies[stringIndex][2] * 2.048); // The samples we want
        lowBin = (int) (stringFrequencies[stringIndex][0] * 2.048);
        targetBin = (int) (stringFrequencies[stringIndex][1] * 2.048);
        try {
            // Opens, starts and closes a capture player once, only to learn early whether PCM
            // capture works; run creates its own player.
            player = Manager.createPlayer("capture://audio?encoding=pcm");
            player.realize();
            recordControl = (RecordControl) player.getControl("RecordControl");
            player.start();
            audioBuffer = new ByteArrayOutputStream(8000);
            recordControl.setRecordStream(audioBuffer);
            player.close();
            player = null;
            recordControl = null;
            audioBuffer = null;
        } catch (Exception e) {
            if (player != null) {
                player.close();
                player = null;
            }
            System.out.println("Unable to create PCM recording stream: Guitar Tuner will not function.");
            return;
        }
    }

    public final synchronized void startTuner() {
        // Wait for a stopping thread to finish before a new one starts, so two threads never share
        // the buffers and player fields.
        if (stopRequested && thread != null) {
            try {
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (stopRequested) {
            stopRequested = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    public final synchronized void stopRecording() {
        MusicMate.releaseBacklight();
        try {
            if (recordControl != null) {
                recordControl.commit();
                recordControl = null;
            }
            if (player != null) {
                player.close();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set only now: the worker thread nulls player and recordControl once it sees the flag.
        stopRequested = true;
        try {
            // wait releases this monitor for up to 50 ms, giving the worker thread time to see the
            // stop flag.
            wait(50);
        } catch (Exception e) {
            // interrupted - fall through.
            e.printStackTrace();
        }
    }

    private synchronized void cleanup(final boolean recordSizeMet) {
        stopRecording();
    }

    public final void run() {
        Log.print("Tuner start");
        try {
            readPosition = 0;
            fftBuffer = null;
            fftBuffer = new float[4096][2]; // First index is the sample, second index is the complex number
            pitchDetected = false;
            player = Manager.createPlayer("capture://audio?encoding=pcm");
            player.realize();
            recordControl = (RecordControl) player.getControl("RecordControl");
            // 16000 bytes is only the starting capacity; the loop empties the stream once it
            // passes 4096 bytes.
            audioBuffer = new ByteArrayOutputStream(16000);
            player.start();
            recordControl.setRecordStream(audioBuffer);
            recordControl.startRecord();
            rawAudio = null;
            needsFlush = true;
            // The backlight is kept on only after recording has started; stopRecording releases it
            // again.
            MusicMate.keepBacklightOn();
        } catch (Exception e) {
            System.out.println("Unable to create PCM recording stream: Guitar Tuner will not function.");
            thread = null;
            fftBuffer = null;
            rawAudio = null;
            if (player != null) {
                player.close();
            }
            player = null;
            recordControl = null;
            audioBuffer = null;
            return;
        }

        while (true) {
            if (stopRequested) {
                break;
            }
            // Should we change the current string?
            if (stringChanged) {
                stringChanged = false;

                // Fix all parameters
                index = stringIndex;
                highBin = (int) (stringFrequencies[index][2] * 2.048); // The samples we want.
                lowBin = (int) (stringFrequencies[index][0] * 2.048);
                targetBin = (int) (stringFrequencies[index][1] * 2.048);
                pitchDetected = false;
            }
            // The first recorded bytes are dropped once, as soon as more than 844 have arrived;
            // later blocks are kept.
            if (needsFlush && audioBuffer.size() > 844) {
                needsFlush = false;
                audioBuffer.reset();
            }
            // Only the newest 4096 bytes of each block are analysed: 2048 two-byte samples, read
            // up to exactly audioLength. Older bytes in the block are discarded.
            if (audioBuffer.size() > 4096) {
                rawAudio = null;       // the old bytes are thrown away to preserve memory
                rawAudio = audioBuffer.toByteArray(); // the most recent bytes
                audioBuffer.reset();
                audioLength = rawAudio.length;
                // Since the size exceeded 4096, this start is at least 1.
                readPosition = audioLength - 4 * 1024;  // Make sure we get latest round
                detectPitch();
                canvas.repaint();
                rawAudio = null; // clear whatever that is left
                System.gc();
            } else if (!stopRequested) {
                // Quick nap
                synchronized (this) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            }
            // The shown pitch disappears 3 s after the last detection, even when no new block
            // arrives.
            if (pitchDetected && System.currentTimeMillis() > pitchTimeout) {
                // Timeout
                pitchDetected = false;
                canvas.repaint();
            }
        }
        fftBuffer = null;

        // Clean-up
        rawAudio = null;
        player = null;
        recordControl = null;
        audioBuffer = null;
        thread = null;
        Log.print("Tuner exit");
    }

    /**
     * Runs an FFT over the latest recorded samples and picks the strongest bin.
     */
    private void detectPitch() {
        // Convert 16 bit PCM samples to the real parts of a complex array
        int i = 0;
        // Each sample takes two bytes, first then second; the second byte's top bit is the sign
        // and subtracts 32768, its other 7 bits are shifted up by 8. Only the real part is filled.
        while (i < 2048) {
            fftBuffer[i][0] = rawAudio[readPosition++] & 0xff;
            highByte = rawAudio[readPosition++];
            fftBuffer[i][0] += (highByte & 0x7f) << 8;
            fftBuffer[i][0] -= (highByte & 0x80) == 0 ? 0.0F : 32768.0F;
            fftBuffer[i++][1] = 0.0f;
        } // for

        // Zero-pad the rest of the buffer
        while (i < 4096) {
            fftBuffer[i][0] = 0.0f;
            fftBuffer[i++][1] = 0.0f;
        }

        // Fast Fourier Transformation
        GuitarTuner tuner = this;
        tuner.log2Size = 1;
        int n = tuner.log2Size;

        // Count the shifts down to the transform size
        tuner.bitResult = 1;
        tuner.mask = 0x40000000;
        while (tuner.mask > 4096) {
            tuner.mask >>>= 1;
            tuner.bitResult++;
        } // while
        tuner.log2Size = n + tuner.bitResult;

        // First bit-swapping
        tuner.index = 0;
        while (tuner.index < 4096) {

            // Get current index
            int localIndex = tuner.index;
            int shift = tuner.log2Size;

            // Bit reverse original index
            tuner.bitResult = 0;
            // Reverses the low 12 bits: mask walks down from bit 11 while bit walks up from bit 0,
            // so index 1 becomes 2048 and 3 becomes 3072.
            tuner.mask = (0x80000000);
            tuner.mask >>>= shift;
            tuner.maskLimit = tuner.mask;
            tuner.maskLimit <<= 1;
            tuner.bit = 1;
            while (tuner.bit < tuner.maskLimit) {
                tuner.maskedBit = localIndex;
                tuner.maskedBit &= tuner.mask;
                if (tuner.maskedBit != 0) {
                    tuner.bitResult |= tuner.bit;
                }
                tuner.mask >>>= 1;
                tuner.bit <<= 1;
            } // while
            tuner.innerIndex = tuner.bitResult;

            // Perform swapping, only if mirrorIndex > localIndex
            if (tuner.innerIndex > tuner.index) {
                tuner.swap[0] = tuner.fftBuffer[tuner.innerIndex][0];
                tuner.swap[1] = tuner.fftBuffer[tuner.innerIndex][1];
                tuner.fftBuffer[tuner.innerIndex][0] = tuner.fftBuffer[tuner.index][0];
                tuner.fftBuffer[tuner.innerIndex][1] = tuner.fftBuffer[tuner.index][1];
                tuner.fftBuffer[tuner.index][0] = tuner.swap[0];
                tuner.fftBuffer[tuner.index][1] = tuner.swap[1];
            }
            tuner.index++;

        } // while

        // Perform butterflies
        tuner.stageSize = 2;
        // Twelve stages, stageSize 2, 4, ..., 4096; each combines blockCount pairs that lie
        // halfStage apart.
        while (tuner.stageSize <= 4096) {

            tuner.halfStage = tuner.stageSize;
            tuner.halfStage >>= 1;

            // Form groups
            tuner.index = 0;
            while (tuner.index < tuner.halfStage) {

                // Calculate twiddle factors
                tuner.angle = -2.0;
                tuner.angle *= tuner.index;
                tuner.angle *= Math.PI;
                tuner.angle /= tuner.stageSize;
                tuner.twiddle[0] = (float) Math.cos(tuner.angle);
                tuner.twiddle[1] = (float) Math.sin(tuner.angle);

                // Do butterflies for current group
                tuner.blockCount = 4096;
                tuner.blockCount /= tuner.stageSize;
                tuner.innerIndex = 0;
                while (tuner.innerIndex < tuner.blockCount) {
                    tuner.topIndex = tuner.innerIndex;
                    tuner.topIndex *= tuner.stageSize;
                    tuner.topIndex += tuner.index;
                    tuner.bottomIndex = tuner.stageSize;
                    tuner.bottomIndex >>= 1;
                    tuner.bottomIndex += tuner.topIndex;

                    // Perform butterfly calculations
                    tuner.partial = tuner.twiddle[1];
                    tuner.partial *= tuner.fftBuffer[tuner.bottomIndex][1];
                    tuner.product[0] = tuner.twiddle[0];
                    tuner.product[0] *= tuner.fftBuffer[tuner.bottomIndex][0];
                    tuner.product[0] -= tuner.partial;
                    tuner.partial = tuner.twiddle[1];
                    tuner.partial *= tuner.fftBuffer[tuner.bottomIndex][0];
                    tuner.product[1] = tuner.twiddle[0];
                    tuner.product[1] *= tuner.fftBuffer[tuner.bottomIndex][1];
                    tuner.product[1] += tuner.partial;

                    // Subtract result part
                    tuner.fftBuffer[tuner.bottomIndex][0] = tuner.fftBuffer[tuner.topIndex][0];
                    tuner.fftBuffer[tuner.bottomIndex][0] -= tuner.product[0];
                    tuner.fftBuffer[tuner.bottomIndex][1] = tuner.fftBuffer[tuner.topIndex][1];
                    tuner.fftBuffer[tuner.bottomIndex][1] -= tuner.product[1];

                    // Add result part
                    tuner.fftBuffer[tuner.topIndex][0] += tuner.product[0];
                    tuner.fftBuffer[tuner.topIndex][1] += tuner.product[1];

                    // Go forward to next calculation
                    tuner.innerIndex++;
                } // while
                tuner.index++;
            } // while
            tuner.stageSize += tuner.stageSize;
        } // for
        // Calculation done
        // Post processing

        // Find maximum
        peakMagnitude = 0.0f;
        // Only bins lowBin to highBin are scanned, and each bin's strength is the magnitude of
        // the complex value, written back into the buffer; the next call refills the buffer.
        for (int n3 = lowBin; n3 <= highBin; n3++) {
            fftBuffer[n3][1] = (float) Math.sqrt(fftBuffer[n3][0] * fftBuffer[n3][0]
                                                 + fftBuffer[n3][1] * fftBuffer[n3][1]);
            if (fftBuffer[n3][1] > peakMagnitude) {
                peakMagnitude = fftBuffer[n3][1];
                peakBin = n3;
            }
        }

        // Sensitivity level
        if (peakMagnitude > 250000) {
            // Within 2 bins of target counts as in tune. Otherwise lowBin maps to -9 and highBin
            // to 9, target-3 to -1 and target+3 to 1. String 1: peak 220 gives floor(9 * -3 / 11)
            // = -3.
            if (Math.abs(peakBin - targetBin) <= 2) {
                centsOffset = 0;
            } else if (peakBin < targetBin) {
                centsOffset = (int) Math.floor(9.0 * (peakBin - targetBin + 2) / (targetBin - lowBin - 2));
            } else {
                centsOffset = (int) Math.ceil(9.0 * (peakBin - targetBin - 2) / (highBin - targetBin - 2));
            }

            // Show the detected knob position for 3 seconds after each detection
            pitchTimeout = System.currentTimeMillis() + 3000;
            pitchDetected = true;
        }
    }

    /**
     * Draws the guitar tuner corresponding to the given Graphics object.
     */
    public final void draw(final Graphics g) {

        g.drawImage(canvas.tunerImage, Layout.tunerPos[0], Layout.tunerPos[1], 0);
        g.drawImage(canvas.lightImages[stringIndex], (Layout.tunerPos[0] + Layout.stringImageX[stringIndex]),
                    (Layout.tunerPos[1] + 118), 0);
        if (pitchDetected) {

            // Exact pitch was found
            if (centsOffset == 0) {
                g.drawImage(canvas.ledImages[0], Layout.tunerPos[0] + Layout.centerKnobPos[0],
                            Layout.tunerPos[1] + Layout.centerKnobPos[1], 0);
            } else if (centsOffset < 0) {
                // The offset's absolute value 1..9 indexes the knob images directly, while the
                // left and right position tables start at 0, hence the -1.
                g.drawImage(canvas.ledImages[-centsOffset],
                            Layout.tunerPos[0] + Layout.knobPosLeft[-centsOffset - 1][0],
                            Layout.tunerPos[1] + Layout.knobPosLeft[-centsOffset - 1][1], 0);
            } else {
                g.drawImage(canvas.ledImages[centsOffset],
                            Layout.tunerPos[0] + Layout.knobPosRight[centsOffset - 1][0],
                            Layout.tunerPos[1] + Layout.knobPosRight[centsOffset - 1][1], 0);
            }
        }

        g.setFont(Layout.largeFont);
        g.setColor(0xFFFFFF);
        g.drawString((String) canvas.labelStrings.elementAt(4), (canvas.screenWidth >> 1),
                     5, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Layout.largeBoldFont);
        g.setColor(0);
        g.drawString(MainCanvas.stringNames[stringIndex], Layout.tunerPos[0] + Layout.stringNamePos[0],
                     Layout.tunerPos[1] + Layout.stringNamePos[1], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Stops the guitar tuner.
     */
    public final void stopTuner() {
        cleanup(false);
    }

    /**
     * Changes to the next string.
     */
    public final void nextString() {
        // Six strings, indices 0 to 5; the worker thread sees stringChanged and recomputes the
        // bins on its next pass.
        if (stringIndex < 5) {
            stringIndex++;
            stringChanged = true;
        }
    }

    /**
     * Changes to the previous string according to <code>stringIndex</code>.
     */
    public final void previousString() {
        // Stops at index 0; the bins are recomputed by the worker thread, not here.
        if (stringIndex > 0) {
            stringIndex--;
            stringChanged = true;
        }
    }
}
