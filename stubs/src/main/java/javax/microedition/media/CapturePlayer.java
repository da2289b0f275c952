/*
 * Part of the stand-in for the phone's JSR-135 media system (see Manager): the "capture://audio"
 * player. Its RecordControl writes signed 16-bit little-endian mono PCM in real time (small
 * chunks from a thread) while recording and started. The sound comes from the WAV file named by
 * the system property musicmate.capture.wav, resampled to the capture rate and looped; silence
 * when none is named or it cannot be read.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class CapturePlayer extends BasePlayer {

    static final String WAV_PROPERTY = "musicmate.capture.wav";

    /** Samples per second written to the record stream. */
    private final int rate;

    private OutputStream stream;
    private boolean recording;

    /** The sound to record (null = silence) and the next sample of it. */
    private short[] source;
    private int sourcePos;

    /** Counts feeding runs, so an old feeding thread knows to quit. */
    private int generation;

    CapturePlayer(int rate) {
        super("audio/x-wav");
        this.rate = rate;
        setControls(new Control[] { new Recorder() });
    }

    void doStart() {
        if (recording) {
            startFeeding();
        }
    }

    void doStop() {
        generation++;
        lock.notifyAll();
    }

    void doClose() {
        recording = false;
        stream = null;
    }

    private void startFeeding() {
        final int myGeneration = ++generation;
        Thread feeder = new Thread("CaptureFeeder") {
            public void run() {
                feed(myGeneration);
            }
        };
        feeder.setDaemon(true);
        feeder.start();
    }

    /** Writes the samples due since the start every 20 ms, until stopped. */
    private void feed(int myGeneration) {
        long start = System.nanoTime();
        long written = 0;
        synchronized (lock) {
            while (generation == myGeneration) {
                long due = (System.nanoTime() - start) / 1000 * rate / 1000000;
                int n = (int) (due - written);
                if (n > 0) {
                    byte[] chunk = new byte[n * 2];
                    for (int i = 0; i < n; i++) {
                        int sample = 0;
                        if (source != null && source.length > 0) {
                            sample = source[sourcePos];
                            sourcePos = (sourcePos + 1) % source.length;
                        }
                        chunk[2 * i] = (byte) sample;
                        chunk[2 * i + 1] = (byte) (sample >> 8);
                    }
                    try {
                        stream.write(chunk);
                    } catch (IOException e) {
                        e.printStackTrace();
                        generation++;
                        return;
                    }
                    written = due;
                }
                try {
                    lock.wait(20);
                } catch (InterruptedException e) {
                    // go on
                }
            }
        }
    }

    /** Reads the WAV named by the property as mono samples at the capture rate; null = silence. */
    static short[] loadSource(int rate) {
        String name = System.getProperty(WAV_PROPERTY);
        if (name == null || name.length() == 0) {
            return null;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(name));
            AudioFormat f = in.getFormat();
            int channels = f.getChannels();
            AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16, channels,
                    2 * channels, f.getSampleRate(), false);
            if (!f.matches(pcm)) {
                in = AudioSystem.getAudioInputStream(pcm, in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] b = bytes.toByteArray();
            int frames = b.length / (2 * channels);
            double[] mono = new double[frames];
            for (int i = 0; i < frames; i++) {
                double sum = 0;
                for (int c = 0; c < channels; c++) {
                    int at = 2 * (i * channels + c);
                    sum += (short) ((b[at] & 0xff) | b[at + 1] << 8);
                }
                mono[i] = sum / channels;
            }
            return resample(mono, f.getSampleRate(), rate);
        } catch (Exception e) {
            System.out.println("Capture: cannot read " + name + " (" + e + "), recording silence");
            return null;
        }
    }

    /** Averages over each output period when going down, interpolates when going up. */
    static short[] resample(double[] in, float inRate, int outRate) {
        double step = inRate / outRate;
        int n = (int) (in.length / step);
        short[] out = new short[n];
        for (int i = 0; i < n; i++) {
            double v;
            if (step > 1) {
                int a = (int) (i * step);
                int b = Math.min(Math.max((int) ((i + 1) * step), a + 1), in.length);
                double sum = 0;
                for (int k = a; k < b; k++) {
                    sum += in[k];
                }
                v = sum / (b - a);
            } else {
                double p = i * step;
                int a = (int) p;
                double next = a + 1 < in.length ? in[a + 1] : in[a];
                v = in[a] + (next - in[a]) * (p - a);
            }
            out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
        }
        return out;
    }

    private final class Recorder implements RecordControl {
        public void setRecordStream(OutputStream out) {
            if (out == null) {
                throw new IllegalArgumentException("null stream");
            }
            synchronized (lock) {
                checkNotClosed();
                if (recording) {
                    throw new IllegalStateException("recording in progress");
                }
                stream = out;
            }
        }

        public void startRecord() {
            synchronized (lock) {
                checkNotClosed();
                if (stream == null) {
                    throw new IllegalStateException("no record stream set");
                }
                if (recording) {
                    return;
                }
                recording = true;
                source = loadSource(rate);
                sourcePos = 0;
                if (getState() == STARTED) {
                    startFeeding();
                }
            }
        }

        /** Ends the recording; a new stream must be set before recording again. */
        public void commit() throws IOException {
            synchronized (lock) {
                checkNotClosed();
                generation++;
                lock.notifyAll();
                OutputStream out = stream;
                recording = false;
                stream = null;
                if (out != null) {
                    out.flush();
                }
            }
        }
    }
}
