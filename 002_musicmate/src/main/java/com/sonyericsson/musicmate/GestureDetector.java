/*
 * Turns accelerometer samples into swipe flags on the InputHandler, and only while the canvas
 * state is 8. startListening registers this object for one value per channel, and each callback
 * shifts the last sample into target_* and reads the new x, y, z. After more than three still
 * samples, input is marked ready and the pose is saved as rest. From then on, a large move away
 * from rest on x or z arms a direction and a cooldown. The next sample that moves far enough back
 * fires the swipe, and the cooldown must count down before another gesture can arm. stopListening
 * closes the sensor and clears ready.
 */
package com.sonyericsson.musicmate;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public final class GestureDetector implements DataListener {

	public boolean flipped = false;
	/**
	 * Cooldown counters: set to cooldown when a gesture arms, held there until it fires, then
	 * lowered by one per sample down to 0.
	 */
	private int h = 0, v = 0;
	public int horizontalThreshold = 1100;
	public int verticalThreshold = 1100;
	private int cooldown = 5;
	/**
	 * Rest pose, refreshed on every still sample after the fourth; dx and dz measure deviation
	 * from it.
	 */
	private int[] axisValues = new int[] {0, 0, 0};
	private MainCanvas appState;
	private InputHandler inputState;

	/** SIGLETON INITIALIZATION */

	private static GestureDetector instance;
	private GestureDetector(InputHandler inputHandler, MainCanvas mainCanvas) {
		inputState = inputHandler;
		appState = mainCanvas;
	}
	
	/**
	 * Arguments are used only on the first call; later calls return the existing instance.
	 */
	public static GestureDetector getInstance(InputHandler inputHandler, MainCanvas mainCanvas) {
		if (instance == null)
			instance = new GestureDetector(inputHandler, mainCanvas);
		return instance;
	}

	/** VARIABLES */
	
	private SensorConnection conn = null;
	private int count = 0;
	private int ax = 0;
	private int ay = 0;
	private int az = 0;
	/**
	 * Previous sample, used to measure movement between consecutive callbacks.
	 */
	private int target_x;
	private int target_y;
	private int target_z;
	private int dx = 0;
	private int dz = 0;
	private int r = 0;
	private int l = 0;
	private int d = 0;
	private int u = 0;
	
	/** SENSOR EVENT LISTENER */
	public final void dataReceived(SensorConnection sensor, Data[] data,
			boolean isDataLost) {
		// Toggles on every callback, whatever the canvas state.
		flipped = !flipped;
		
		// gestures are only evaluated in this canvas state
		if (appState.state == 8) {
			target_x = ax;
			target_y = ay;
			target_z = az;
			// Channels are read by index 0, 1, 2 as x, y, z, using only the first value of each.
			ax = data[0].getIntValues()[0];
			ay = data[1].getIntValues()[0];
			az = data[2].getIntValues()[0];

			if (inputState.ready) {
				dx = ax - axisValues[0];
				dz = az - axisValues[2];

				
				/** DETECT LEFT/RIGHT SWIPE */
				if (h != 0) {
					if (h == cooldown) {
						// Example: rest ax=0, a sample at 1200 gives dx=1200, which arms l. The
						// next sample at 0 gives -1200 < -1100, so leftSwipe is set. Without a
						// match, h stays at cooldown and the check repeats.
						if (r != 0 && (ax - target_x) > horizontalThreshold) {
							System.out.println("right");
							inputState.rightSwipe = true;
							r = 0;
							h--;
						} else if (l != 0 && (ax - target_x) < -horizontalThreshold) {
							System.out.println("left");
							inputState.leftSwipe = true;
							l = 0;
							h--;
						}
					} else {
						h--;
					}
				}
				
				/** DETECT UP/DOWN SWIPE */
				else if (v != 0) {
					if (v == cooldown) {
						if (d != 0 && (az - target_z) > verticalThreshold) {
							System.out.println("down");
							inputState.downSwipe = true;
							d = 0;
							v--;
						} else if (u != 0 && (az - target_z) < -verticalThreshold) {
							System.out.println("up");
							inputState.upSwipe = true;
							u = 0;
							v--;
						}
					} else {
						v--;
					}
				}
			}

			/** READY STATE CHECK. */

			if (Math.abs(ax - target_x) < 100 && Math.abs(ay - target_y) < 100
					&& Math.abs(az - target_z) < 100
					&& Math.abs(ax * ax + ay * ay + az * az - 1000 * 1000) < 300000) {
				// count is reset only when a gesture arms, not by other motion.
				count++;
				if (count > 3) {
					inputState.ready = true;
					axisValues[0] = ax;
					axisValues[1] = ay;
					axisValues[2] = az;
					return;
				}
			} else {
				/** START BY DETECTING PRIMARY AXIS */

				if (inputState.ready
						&& (Math.abs(dz) > verticalThreshold || Math.abs(dx) > horizontalThreshold)
						&& v == 0 && h == 0) {
					count = 0;
					// The larger deviation wins. A rise in z arms up and a rise in x arms left,
					// each confirmed by the swing back.
					if (Math.abs(dz) > Math.abs(dx)) { // vertical
						if (v == 0) {
							if (dz > 0) {
								u = 1;
								d = 0;
							} else {
								d = 1;
								u = 0;
							}
							v = cooldown;
						}
					} else { // horizontal
						if (h == 0) {
							if (dx > 0) {
								l = 1;
								r = 0;
							} else {
								r = 1;
								l = 0;
							}
							h = cooldown;
						}
					}
				}
			}
		}
	}

	public final void startListening() {
		try {
			if (conn == null) {
				// Takes the first acceleration sensor. If none exists, sensors[0] throws and the
				// exception is printed. The null check makes repeat calls do nothing.
				SensorInfo[] sensors = SensorManager.findSensors("acceleration",
						"user");
				conn = (SensorConnection) Connector
						.open(sensors[0].getUrl());
				conn.setDataListener(this, 1);
				
				SensorInfo[] all = SensorManager.findSensors(null, null);
				for (int j = 0; j < all.length; j++)
					System.out.println("Sensor: "+all[j].getUrl());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void startListeningDebug() {
		try {
			if (conn == null) {

				// Also clears ready, so the rest pose must be found again.
				inputState.ready = false;
				
				
				SensorInfo[] sensors = SensorManager.findSensors("acceleration",
						"user");
				conn = (SensorConnection) Connector
						.open(sensors[0].getUrl());
				conn.setDataListener(this, 1);
				/** DEBUG */
				
				SensorInfo[] deviceSensors = SensorManager.findSensors(null, null);
				System.out.println("Found " + deviceSensors.length + " sensors...");
				for(int i=0; i<deviceSensors.length; i++) {
					System.out.println(deviceSensors[i].getDescription());
					
					ChannelInfo[] tempInfo = deviceSensors[i].getChannelInfos();
					for(int j=0; j<tempInfo.length; j++) {
						System.out.println(tempInfo[j].getName());
						System.out.println(tempInfo[j].getDataType());
						System.out.println(tempInfo[j].toString());
					}
				}
				
				/** DEBUG */
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stopListening() {
		try {
			if (conn != null) {
				conn.removeDataListener();
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		flipped = false;
		inputState.ready = false;
	}
}
