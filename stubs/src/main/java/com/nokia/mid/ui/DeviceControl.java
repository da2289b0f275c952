/*
 * Stand-in for the Nokia UI API's DeviceControl (the phone's backlight), which MicroEmulator
 * 2.0.4 lacks. The emulated screen has no backlight, so setting the lights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
