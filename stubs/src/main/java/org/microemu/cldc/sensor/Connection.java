/*
 * Stand-in for the "sensor:" connection of JSR-256 (Mobile Sensor API), which MicroEmulator
 * 2.0.4 lacks. MicroEmulator's Connector opens a URL "<scheme>:..." through the class
 * org.microemu.cldc.<scheme>.Connection, so this class serves "sensor:acceleration...". The
 * connection reads the file named by the system property musicmate.sensor.file: one sample
 * "x y z" (integers, milli-g, separated by blanks or commas) per line; blank lines and lines
 * starting with '#' are skipped. Once a DataListener is set, one sample is delivered every 50 ms,
 * and the file loops.
 */
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    static final String FILE_PROPERTY = "musicmate.sensor.file";

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        String file = System.getProperty(FILE_PROPERTY);
        String[] parts = name.split(";");
        if (file == null || file.length() == 0 || !parts[0].equals("sensor:acceleration")) {
            throw new ConnectionNotFoundException("No sensor " + name);
        }
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith("contextType=") && !parts[i].equals("contextType=user")
                    || parts[i].startsWith("model=") && !parts[i].equals("model=musicmate")) {
                throw new ConnectionNotFoundException("No sensor " + name);
            }
        }
        return new AccelerometerConnection(file);
    }
}
