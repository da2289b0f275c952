/*
 * Detects beats from the phone's motion. It opens an acceleration sensor, reads one channel on
 * each notification, and calls recordBeat on the tempo screen when a run of rising readings that
 * climbed by more than 20 turns downward. onStart opens the connection and onFinish releases it.
 * The single shared instance keeps its trend state between sessions.
 */
package com.sonyericsson.musicmate;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class BeatListener implements DownloadListener, DataListener  {
	
	private int curValue = 0;
	private int prevValue;
	private TempoScreen tempoScreen;
	private int trend = 0;
	private int delta = 0;
	private int trendChangeVal = 0;
	private int stillFrames = 0;
	
	private SensorConnection s = null;
	private static BeatListener _instance = null;

    private BeatListener(TempoScreen beat_mode){
    	tempoScreen = beat_mode;
    }

    /**
     * Only the first call constructs the instance, so the screen passed on any later call is
     * ignored.
     */
    public static BeatListener getInstance(TempoScreen beat_mode) {
    	if(_instance == null) {
    		_instance = new BeatListener(beat_mode);
        }
    	return _instance;
    }
	
	public void dataReceived(SensorConnection c, Data[] d, boolean valid) {

		prevValue = curValue;
		// Reads the third channel and scales it down by 100, so a raw 2575 becomes 25.
		curValue = (d[2].getIntValues()[0]) / 100;
		
		// trend counts consecutive rising (positive) or falling (negative) samples, and
		// trendChangeVal sums their deltas. Example from trend 0: values 0, 10, 25 give deltas +10
		// and +15 (trend 2, sum 25). A following 20 gives -5 and ends the rise; 25 > 20 records a
		// beat, and counting restarts at trend -1, sum -5.
		delta = curValue - prevValue;
		
		if (delta > 0) {
			if (trend < 0) {
				// Trend change happened!
				if (trend <= -1) {
					trend = 1;
					trendChangeVal = delta;
				}
			} else {
				trend++;
				trendChangeVal += delta;
			}
		} else if (delta <= 0) {
			if (trend >= 0) {
				// Trend change happened!
				if (trend >= 1) {
					if (trendChangeVal > 20)
						tempoScreen.recordBeat();
					trend = -1;
					trendChangeVal = delta;
				}
			} else {
				trend--;
				trendChangeVal += delta;
			}
		}
		if (delta <= 1 && delta >= -1) {
			stillFrames++;
			if (stillFrames < 5) {
				trend = 0;
				tempoScreen.clearBeatFlash();
			}
		}

	}
	
	public final void onStart() {
		try {
			if (s == null) {
				SensorInfo[] si = SensorManager.findSensors("acceleration", "user");
				s  = (SensorConnection)Connector.open(si[0].getUrl() );
				s.setDataListener(this, 1);

				SensorInfo[] foundSensors = SensorManager.findSensors(null, null);
				for (int i = 0; i < foundSensors.length; i++)
					System.out.println("Sensor: " + foundSensors[i].getUrl());
			}
		} catch(Exception ioe) {
			ioe.printStackTrace();
		}
		// Zeroed so the first delta after a start is measured from 0.
		prevValue = 0;
		curValue = 0;
	}
	
	public final void onError() {}
	public final void onUpdate() {}
	
	/**
	 * Nulling the connection lets a later onStart open a fresh one.
	 */
	public final void onFinish() {

		try {
			if (s != null) {
				s.removeDataListener();
				s.close();
				s = null;
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

	}


}
