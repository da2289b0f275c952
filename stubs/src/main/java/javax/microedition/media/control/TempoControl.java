/*
 * Stand-in for the JSR-135 TempoControl, which MicroEmulator 2.0.4 lacks: only the member the
 * MIDlet calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface TempoControl extends Control {
    /** Tempo in milli-beats per minute; returns the tempo that was set. */
    int setTempo(int millitempo);
}
