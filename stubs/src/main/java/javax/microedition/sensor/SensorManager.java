/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator 2.0.4 lacks: only the members the
 * MIDlet calls. There is one accelerometer ("acceleration", context "user") when the system
 * property musicmate.sensor.file names a file of samples (see
 * org.microemu.cldc.sensor.Connection), and no sensor otherwise.
 */
package javax.microedition.sensor;

public class SensorManager {
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        String file = System.getProperty(AccelerometerInfo.FILE_PROPERTY);
        if (file == null || file.length() == 0
                || (quantity != null && !quantity.equals(AccelerometerInfo.QUANTITY))
                || (contextType != null && !contextType.equals(AccelerometerInfo.CONTEXT))) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] { new AccelerometerInfo(file) };
    }
}
