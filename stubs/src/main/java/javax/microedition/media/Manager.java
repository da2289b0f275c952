/*
 * Stand-in for the phone's JSR-135 media system: replaces MicroEmulator 2.0.4's Manager, which
 * answers every locator with null and cannot play without a sound device. This class goes on the
 * JVM class path ahead of the emulator jar so it wins.
 *
 *  - "device://midi": a player whose MIDIControl sends each event to the MIDI receiver (see
 *    setMidiReceiver).
 *  - "capture://audio[?encoding=pcm][&rate=N]": a player whose RecordControl writes 16-bit
 *    little-endian mono PCM at 2000 samples/s (the rate GuitarTuner's FFT bins assume) or N,
 *    read from the WAV file named by the system property musicmate.capture.wav.
 *  - createPlayer(InputStream, type): reads the whole clip at once and plays it through
 *    javax.sound where the machine can, otherwise silently for the clip's length.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    /** Samples per second of capture players unless the locator asks for another rate. */
    private static final int CAPTURE_RATE = 2000;

    private static final Object midiLock = new Object();

    /** A test's receiver, or null for the default one. */
    private static Receiver testReceiver;

    private static Receiver defaultReceiver;
    private static boolean defaultTried;

    private static PCTone tone;

    private Manager() {
    }

    /**
     * Test hook: sends all later device://midi events (also those of MIDIControls handed out
     * before) to the given receiver; null returns to javax.sound.midi's default receiver.
     */
    public static void setMidiReceiver(Receiver receiver) {
        synchronized (midiLock) {
            testReceiver = receiver;
        }
    }

    /** Hands one short MIDI message to the receiver, or drops it when there is none. */
    static void sendMidi(int status, int data1, int data2) {
        synchronized (midiLock) {
            Receiver receiver = testReceiver;
            if (receiver == null) {
                if (!defaultTried) {
                    defaultTried = true;
                    try {
                        defaultReceiver = MidiSystem.getReceiver();
                    } catch (Exception e) {
                        System.out.println("Media: no MIDI receiver (" + e.getMessage() + "), MIDI events are dropped");
                    }
                }
                receiver = defaultReceiver;
            }
            if (receiver == null) {
                return;
            }
            ShortMessage message = new ShortMessage();
            try {
                message.setMessage(status, data1, data2);
            } catch (InvalidMidiDataException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            receiver.send(message, -1);
        }
    }

    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null) {
            return new String[] { "audio/midi", "audio/x-wav", "audio/mpeg" };
        } else if (protocol.equals("device")) {
            return new String[] { "audio/midi" };
        } else if (protocol.equals("capture")) {
            return new String[] { "audio/x-wav" };
        }
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null) {
            return new String[] { "device", "capture" };
        } else if (contentType.equals("audio/midi")) {
            return new String[] { "device" };
        } else if (contentType.equals("audio/x-wav")) {
            return new String[] { "capture" };
        }
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        Player player;
        if (locator.equals("device://midi")) {
            player = new MidiDevicePlayer();
        } else if (locator.startsWith("capture://audio")) {
            player = new CapturePlayer(captureRate(locator));
        } else {
            throw new MediaException("Unsupported locator " + locator);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /** The rate parameter of a capture locator; only PCM is offered. */
    private static int captureRate(String locator) throws MediaException {
        int rate = CAPTURE_RATE;
        int query = locator.indexOf('?');
        if (query < 0) {
            return rate;
        }
        String[] params = locator.substring(query + 1).split("&");
        for (int i = 0; i < params.length; i++) {
            String p = params[i];
            if (p.startsWith("encoding=") && !p.equals("encoding=pcm")) {
                throw new MediaException("Unsupported capture " + p);
            } else if (p.startsWith("rate=")) {
                try {
                    rate = Integer.parseInt(p.substring(5));
                } catch (NumberFormatException e) {
                    throw new MediaException("Bad capture " + p);
                }
            }
        }
        return rate;
    }

    /** Reads the whole stream now: callers close it right after realize. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("null stream");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        Player player = ClipPlayer.create(bytes.toByteArray(), type);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127 || duration <= 0) {
            throw new IllegalArgumentException("playTone(" + note + ", " + duration + ", " + volume + ")");
        }
        try {
            if (tone == null) {
                tone = new PCTone();
            }
            tone.play(note, duration, volume < 0 ? 0 : (volume > 100 ? 100 : volume));
        } catch (RuntimeException e) {
            throw new MediaException("Cannot play tone: " + e);
        }
    }
}
