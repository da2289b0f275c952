/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator 2.0.4 lacks: only the members the
 * MIDlet calls.
 */
package javax.microedition.sensor;

public class SensorManager {
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        return new SensorInfo[0];
    }
}
