/*
 * Stand-in for the JSR-135 MIDIControl, which MicroEmulator 2.0.4 lacks: only the members the
 * MIDlet calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {
    void setProgram(int channel, int bank, int program);

    void shortMidiEvent(int type, int data1, int data2);
}
