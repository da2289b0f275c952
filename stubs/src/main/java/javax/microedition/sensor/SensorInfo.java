/*
 * Stand-in for JSR-256 (Mobile Sensor API), which MicroEmulator 2.0.4 lacks: only the members the
 * MIDlet calls.
 */
package javax.microedition.sensor;

public interface SensorInfo {
    String getUrl();

    String getDescription();

    ChannelInfo[] getChannelInfos();
}
