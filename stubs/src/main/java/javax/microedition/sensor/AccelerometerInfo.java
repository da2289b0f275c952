/*
 * Part of the stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator 2.0.4 lacks: the
 * description of the one accelerometer, whose samples come from a file (see SensorManager).
 */
package javax.microedition.sensor;

final class AccelerometerInfo implements SensorInfo {

    static final String FILE_PROPERTY = "musicmate.sensor.file";
    static final String QUANTITY = "acceleration";
    static final String CONTEXT = "user";

    /** Opened by org.microemu.cldc.sensor.Connection. */
    static final String URL = "sensor:acceleration;contextType=user;model=musicmate";

    private final String file;

    AccelerometerInfo(String file) {
        this.file = file;
    }

    public String getUrl() {
        return URL;
    }

    public String getDescription() {
        return "Accelerometer, x y z in milli-g from " + file;
    }

    public ChannelInfo[] getChannelInfos() {
        return new ChannelInfo[] { new Axis("axis_x"), new Axis("axis_y"), new Axis("axis_z") };
    }

    private static final class Axis implements ChannelInfo {
        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** JSR-256 ChannelInfo.TYPE_INT. */
        public int getDataType() {
            return 2;
        }

        public String toString() {
            return "ChannelInfo[" + name + ", int, milli-g]";
        }
    }
}
