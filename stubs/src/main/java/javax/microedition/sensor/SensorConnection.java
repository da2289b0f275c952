/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator 2.0.4 lacks: only the members the
 * MIDlet calls.
 */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {
    void setDataListener(DataListener listener, int bufferSize);

    void removeDataListener();
}
