/*
 * Part of the stand-in for the phone's JSR-135 media system (see Manager): the "device://midi"
 * player. Its MIDIControl hands each event to the receiver Manager chooses (a test's, or
 * javax.sound.midi's default where one opens, else the event is dropped).
 */
package javax.microedition.media;

import javax.microedition.media.control.MIDIControl;

final class MidiDevicePlayer extends BasePlayer {

    MidiDevicePlayer() {
        super("audio/midi");
        setControls(new Control[] { new Midi() });
    }

    void doStart() {
    }

    void doStop() {
    }

    private final class Midi implements MIDIControl {
        /** Bank -1 keeps the current bank; otherwise bank select (MSB, LSB) precedes the change. */
        public void setProgram(int channel, int bank, int program) {
            checkPrefetched();
            if (channel < 0 || channel > 15 || program < 0 || program > 127 || bank < -1 || bank > 16383) {
                throw new IllegalArgumentException("setProgram(" + channel + ", " + bank + ", " + program + ")");
            }
            if (bank != -1) {
                Manager.sendMidi(0xB0 | channel, 0, bank >> 7);
                Manager.sendMidi(0xB0 | channel, 32, bank & 0x7F);
            }
            Manager.sendMidi(0xC0 | channel, program, 0);
        }

        public void shortMidiEvent(int type, int data1, int data2) {
            checkPrefetched();
            if (type < 0x80 || type > 0xFF || type == 0xF0 || type == 0xF7 || data1 < 0 || data1 > 127
                    || data2 < 0 || data2 > 127) {
                throw new IllegalArgumentException("shortMidiEvent(" + type + ", " + data1 + ", " + data2 + ")");
            }
            Manager.sendMidi(type, data1, data2);
        }

        private void checkPrefetched() {
            int state = getState();
            if (state != PREFETCHED && state != STARTED) {
                throw new IllegalStateException("MIDI player is not prefetched");
            }
        }
    }
}
