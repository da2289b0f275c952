/*
 * Part of the stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator 2.0.4 lacks: the open
 * accelerometer connection; it plays the samples of a file to its DataListener (see Connection).
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

final class AccelerometerConnection implements SensorConnection {

    /** Milliseconds between samples. */
    static final int INTERVAL = 50;

    private final String file;

    private boolean closed;

    /** Counts listener changes, so an old delivery thread knows to quit. */
    private int generation;

    AccelerometerConnection(String file) {
        this.file = file;
    }

    public synchronized void setDataListener(final DataListener listener, final int bufferSize) {
        if (closed) {
            throw new IllegalStateException("connection closed");
        }
        if (listener == null || bufferSize < 1) {
            throw new IllegalArgumentException("setDataListener(" + listener + ", " + bufferSize + ")");
        }
        final int[][] samples = readSamples();
        final int myGeneration = ++generation;
        Thread thread = new Thread("SensorData") {
            public void run() {
                deliver(listener, bufferSize, samples, myGeneration);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void removeDataListener() {
        if (closed) {
            throw new IllegalStateException("connection closed");
        }
        generation++;
    }

    public synchronized void close() {
        closed = true;
        generation++;
    }

    private synchronized boolean current(int myGeneration) {
        return generation == myGeneration;
    }

    private void deliver(DataListener listener, int bufferSize, int[][] samples, int myGeneration) {
        if (samples.length == 0) {
            return;
        }
        int next = 0;
        long due = System.currentTimeMillis();
        while (true) {
            int[][] values = new int[3][bufferSize];
            for (int k = 0; k < bufferSize; k++) {
                due += INTERVAL;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!current(myGeneration)) {
                    return;
                }
                for (int axis = 0; axis < 3; axis++) {
                    values[axis][k] = samples[next][axis];
                }
                next = (next + 1) % samples.length;
            }
            Data[] data = { new AxisData(values[0]), new AxisData(values[1]), new AxisData(values[2]) };
            try {
                // isDataLost is always false here, whereas JSR-256 passes true when data was lost.
                // This stub never drops samples. A slow listener only delays the next buffer, and
                // because due keeps advancing by INTERVAL, the following sleeps are skipped until
                // playback catches up.
                listener.dataReceived(this, data, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private int[][] readSamples() {
        ArrayList<int[]> samples = new ArrayList<int[]>();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = in.readLine()) != null;) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split("[\\s,;]+");
                    try {
                        samples.add(new int[] { Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                                Integer.parseInt(fields[2]) });
                    } catch (RuntimeException e) {
                        System.out.println("Sensor: skipped line \"" + line + "\" of " + file);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.out.println("Sensor: cannot read " + file + " (" + e + "), no samples");
        }
        return samples.toArray(new int[samples.size()][]);
    }

    private static final class AxisData implements Data {
        private final int[] values;

        AxisData(int[] values) {
            this.values = values;
        }

        public int[] getIntValues() {
            return values;
        }
    }
}
