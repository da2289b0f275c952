/*
 * Part of the stand-in for the phone's JSR-135 media system (see Manager): the player for a clip
 * given as an InputStream (MIDI, WAV, MP3). It plays through javax.sound where the machine can;
 * otherwise it runs silently for the clip's length. Either way it keeps its own clock, offers a
 * VolumeControl (and a TempoControl for MIDI), and sends endOfMedia at the end.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;

import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;

/**
 * Keeps the clip's media time on its own clock rather than the audio line's: the current time is
 * worked out from the last position, the System.nanoTime of that moment and the tempo rate. A
 * daemon clock thread for each start waits on the player's lock until the computed end, then loops
 * the clip or ends it. Stops, seeks and tempo changes wake that thread, and the generation counter
 * makes an outdated thread quit. As a result, media time and endOfMedia follow wall time even
 * while javax.sound is actually playing, and a silent clip reports the same times as one that
 * sounds.
 */
final class ClipPlayer extends BasePlayer {

    /** Whether javax.sound can play MIDI / sampled audio here; null until first tried. */
    private static Boolean midiOut;
    private static Boolean sampledOut;

    private final byte[] data;

    private final boolean midi;

    /** Length of the clip in microseconds at its own tempo. */
    private final long length;

    /** The clip's own tempo and the current one, in milli-beats per minute (MIDI only). */
    private final int baseTempo;
    private int tempo;

    /** Media time advanced per microsecond of real time. */
    private double rate = 1.0;

    /** Media time at wallBase, and the System.nanoTime of that moment while running. */
    private long position;
    private long wallBase;
    private boolean running;

    /** Counts starts and stops, so an old clock thread knows to quit. */
    private int generation;

    private int playsLeft;

    private int level = 100;
    private boolean muted;

    private Sequencer sequencer;
    private Clip clip;

    private ClipPlayer(String type, byte[] data, boolean midi, long length, int baseTempo) {
        super(type);
        this.data = data;
        this.midi = midi;
        this.length = length;
        this.baseTempo = baseTempo;
        this.tempo = baseTempo;
        if (midi) {
            setControls(new Control[] { new Volume(), new Tempo() });
        } else {
            setControls(new Control[] { new Volume() });
        }
    }

    /** Builds a player from the whole clip; WAV and MIDI data are recognised whatever the type. */
    static ClipPlayer create(byte[] data, String type) throws MediaException {
        String t = type == null ? "" : type.toLowerCase();
        if (startsWith(data, 0, "RIFF") && startsWith(data, 8, "WAVE")) {
            return new ClipPlayer(type, data, false, wavLength(data), 0);
        }
        if (startsWith(data, 0, "MThd") || t.indexOf("midi") >= 0 || t.endsWith("/mid")) {
            Sequence sequence;
            try {
                sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
            } catch (Exception e) {
                throw new MediaException("Cannot read MIDI data: " + e);
            }
            return new ClipPlayer(type, data, true, sequence.getMicrosecondLength(), firstTempo(sequence));
        }
        if (t.indexOf("mpeg") >= 0 || t.indexOf("mp3") >= 0) {
            return new ClipPlayer(type, data, false, mp3Length(data), 0);
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            long frames = in.getFrameLength();
            float frameRate = in.getFormat().getFrameRate();
            // An unknown frame count or frame rate gives a length of 0, so duration() reports 0
            // where a JSR-135 player reports TIME_UNKNOWN for a duration it cannot tell.
            long len = frames < 0 || frameRate <= 0 ? 0 : (long) (frames * 1000000.0 / frameRate);
            return new ClipPlayer(type, data, false, len, 0);
        } catch (Exception e) {
            throw new MediaException("Unsupported content type " + type);
        }
    }

    private static boolean startsWith(byte[] data, int offset, String tag) {
        if (data.length < offset + tag.length()) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            if (data[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }

    /** Length of RIFF WAVE data from its fmt byte rate and data chunk size. */
    private static long wavLength(byte[] data) {
        long byteRate = 0;
        long size = 0;
        int pos = 12;
        while (pos + 8 <= data.length) {
            long chunk = le32(data, pos + 4) & 0xffffffffL;
            if (startsWith(data, pos, "fmt ") && pos + 16 <= data.length) {
                byteRate = le32(data, pos + 16) & 0xffffffffL;
            } else if (startsWith(data, pos, "data")) {
                size = Math.min(chunk, data.length - pos - 8);
                break;
            }
            pos += 8 + chunk + (chunk & 1);
        }
        return byteRate == 0 ? 0 : size * 1000000L / byteRate;
    }

    private static final int[][] MP3_BITRATES = {
            { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }, // MPEG-1 layer I
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }, // MPEG-1 layer II
            { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 }, // MPEG-1 layer III
            { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 }, // MPEG-2 layer I
            { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } }; // MPEG-2 layers II, III

    private static final int[] MP3_RATES = { 44100, 48000, 32000 };

    /** Rough MP3 length: walks the frame headers (skipping an ID3v2 tag and garbage). */
    private static long mp3Length(byte[] data) {
        int pos = 0;
        if (startsWith(data, 0, "ID3") && data.length >= 10) {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        double seconds = 0;
        int frames = 0;
        while (pos + 4 <= data.length) {
            int h = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8
                    | (data[pos + 3] & 0xff);
            int version = (h >> 19) & 3; // 0 MPEG-2.5, 2 MPEG-2, 3 MPEG-1
            int layer = 4 - ((h >> 17) & 3); // 1..3, 4 = reserved
            int bitrateIndex = (h >> 12) & 15;
            int rateIndex = (h >> 10) & 3;
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || layer == 4 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int table = mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4);
            int bitrate = MP3_BITRATES[table][bitrateIndex] * 1000;
            int sampleRate = MP3_RATES[rateIndex] >> (mpeg1 ? 0 : (version == 2 ? 1 : 2));
            int padding = (h >> 9) & 1;
            int samples;
            int size;
            if (layer == 1) {
                samples = 384;
                size = (12 * bitrate / sampleRate + padding) * 4;
            } else {
                samples = layer == 3 && !mpeg1 ? 576 : 1152;
                size = samples / 8 * bitrate / sampleRate + padding;
            }
            seconds += (double) samples / sampleRate;
            frames++;
            pos += Math.max(size, 1);
        }
        if (frames == 0) {
            // When no valid frame header is found, the length is estimated from the byte count at
            // 128 kbit/s rather than read from the stream; for example, 16000 bytes give 16000 * 8
            // / 128000 = 1 second.
            seconds = data.length * 8 / 128000.0;
        }
        return (long) (seconds * 1000000);
    }

    /** The first tempo set in the sequence, 120 bpm if none; in milli-beats per minute. */
    private static int firstTempo(Sequence sequence) {
        long tick = Long.MAX_VALUE;
        int perQuarter = 500000;
        Track[] tracks = sequence.getTracks();
        for (int t = 0; t < tracks.length; t++) {
            for (int i = 0; i < tracks[t].size(); i++) {
                MidiEvent event = tracks[t].get(i);
                if (event.getMessage() instanceof MetaMessage && event.getTick() < tick) {
                    MetaMessage m = (MetaMessage) event.getMessage();
                    byte[] d = m.getData();
                    if (m.getType() == 0x51 && d.length >= 3) {
                        tick = event.getTick();
                        perQuarter = (d[0] & 0xff) << 16 | (d[1] & 0xff) << 8 | (d[2] & 0xff);
                    }
                }
            }
        }
        return perQuarter <= 0 ? 120000 : (int) Math.round(60000000000.0 / perQuarter);
    }

    void doPrefetch() {
        if (midi) {
            if (midiOut != Boolean.FALSE) {
                try {
                    Sequencer s = MidiSystem.getSequencer();
                    s.open();
                    try {
                        s.setSequence(new ByteArrayInputStream(data));
                    } catch (Exception e) {
                        s.close();
                        throw e;
                    }
                    sequencer = s;
                    midiOut = Boolean.TRUE;
                } catch (MidiUnavailableException e) {
                    midiOut = Boolean.FALSE;
                    System.out.println("Media: no MIDI output (" + e.getMessage() + "), MIDI clips run silently");
                } catch (Exception e) {
                    // this clip stays silent
                }
            }
        } else if (sampledOut != Boolean.FALSE) {
            Clip c = null;
            try {
                c = AudioSystem.getClip();
                c.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
                clip = c;
                sampledOut = Boolean.TRUE;
                applyVolume();
            } catch (IllegalArgumentException e) {
                sampledOut = Boolean.FALSE;
                System.out.println("Media: no audio output (" + e.getMessage() + "), clips run silently");
            } catch (LineUnavailableException e) {
                sampledOut = Boolean.FALSE;
                System.out.println("Media: no audio output (" + e.getMessage() + "), clips run silently");
            } catch (Exception e) {
                // data javax.sound cannot decode (MP3): this clip stays silent
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    void doDeallocate() {
        try {
            if (sequencer != null) {
                sequencer.close();
            }
            if (clip != null) {
                clip.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        sequencer = null;
        clip = null;
    }

    /** Current media time; call under lock. */
    private long position() {
        if (!running) {
            return position;
        }
        long p = position + (long) ((System.nanoTime() - wallBase) / 1000 * rate);
        return p > length ? length : p;
    }

    private void rebase() {
        position = position();
        wallBase = System.nanoTime();
    }

    void doStart() {
        if (position >= length) {
            position = 0;
        }
        if (position == 0) {
            playsLeft = loopCount;
        }
        wallBase = System.nanoTime();
        running = true;
        final int myGeneration = ++generation;
        soundFrom(position);
        Thread clock = new Thread("MediaClock") {
            public void run() {
                runClock(myGeneration);
            }
        };
        clock.setDaemon(true);
        clock.start();
    }

    void doStop() {
        rebase();
        running = false;
        generation++;
        lock.notifyAll();
        try {
            if (sequencer != null) {
                sequencer.stop();
            }
            if (clip != null) {
                clip.stop();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void soundFrom(long microseconds) {
        try {
            if (sequencer != null) {
                sequencer.setMicrosecondPosition(microseconds);
                sequencer.setTempoFactor((float) rate);
                sequencer.start();
            }
            if (clip != null) {
                clip.setMicrosecondPosition(microseconds);
                clip.start();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Waits for the end of the clip, loops it or reports the end. */
    private void runClock(int myGeneration) {
        synchronized (lock) {
            while (running && generation == myGeneration) {
                long remaining = (long) ((length - position()) / rate);
                if (remaining > 0) {
                    try {
                        lock.wait(remaining / 1000 + 1);
                    } catch (InterruptedException e) {
                        // check again
                    }
                } else if (loopCount == -1 || --playsLeft > 0) {
                    post(PlayerListener.END_OF_MEDIA, Long.valueOf(length));
                    position = 0;
                    wallBase = System.nanoTime();
                    soundFrom(0);
                } else {
                    doStop();
                    position = length;
                    ended();
                }
            }
        }
    }

    long doSetMediaTime(long now) {
        long t = now < 0 ? 0 : (now > length ? length : now);
        position = t;
        wallBase = System.nanoTime();
        lock.notifyAll();
        try {
            if (sequencer != null) {
                sequencer.setMicrosecondPosition(t);
            }
            if (clip != null) {
                clip.setMicrosecondPosition(t);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return t;
    }

    long mediaTime() {
        return position();
    }

    long duration() {
        return length;
    }

    private void applyVolume() {
        if (clip == null) {
            return;
        }
        try {
            if (clip.isControlSupported(BooleanControl.Type.MUTE)) {
                ((BooleanControl) clip.getControl(BooleanControl.Type.MUTE)).setValue(muted);
            }
            if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                float db = level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
                gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private final class Volume implements VolumeControl {
        public void setMute(boolean mute) {
            synchronized (lock) {
                if (mute != muted) {
                    muted = mute;
                    applyVolume();
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
            }
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            synchronized (lock) {
                int l = newLevel < 0 ? 0 : (newLevel > 100 ? 100 : newLevel);
                if (l != level) {
                    level = l;
                    applyVolume();
                    post(PlayerListener.VOLUME_CHANGED, this);
                }
                return level;
            }
        }

        public int getLevel() {
            return level;
        }
    }

    private final class Tempo implements TempoControl {
        /** Scales the run length by the clip's own tempo over the new one (10 to 300 bpm). */
        public int setTempo(int millitempo) {
            synchronized (lock) {
                rebase();
                tempo = millitempo < 10000 ? 10000 : (millitempo > 300000 ? 300000 : millitempo);
                rate = tempo / (double) baseTempo;
                lock.notifyAll();
                if (sequencer != null) {
                    try {
                        sequencer.setTempoFactor((float) rate);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                return tempo;
            }
        }

        public int getTempo() {
            return tempo;
        }
    }
}
