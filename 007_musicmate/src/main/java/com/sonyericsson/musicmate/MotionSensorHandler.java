/*
 * Turns phone tilts into drum-pad hits; samples are processed only while canvas.currentScreen is
 * 8. A steady reading sets a reference and marks drumPadScreen active. A large swing away from
 * that reference arms a direction, and a sharp move back then sets one of drumPadScreen's four
 * pendingPad flags. onStart and onError each open the acceleration sensor when none is open, and
 * onUpdate closes it and clears active.
 */
package com.sonyericsson.musicmate;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class MotionSensorHandler implements DownloadListener, DataListener  {
	
	private DrumPadScreen drumPadScreen;
	private MainCanvas canvas;

	private static MotionSensorHandler _instance = null;
	/**
	 * These are per-axis lockouts. Arming a gesture sets one to ignoreMax, where it stays until
	 * the return swing fires; it then counts down one per sample to 0 before another gesture can
	 * arm.
	 */
	private int ignoreCountX = 0;
	private int ignoreCountY = 0;
	private int ignoreMax = 5;
	/**
	 * Thresholds in raw sensor units, diff for the x axis and diffZ for z. The y axis is used only
	 * in the steadiness test.
	 */
	private int diff = 1100;
	private int diffZ = 1100;
    private int count = 0;
    /**
     * Reference reading from the latest steady sample; deviations for arming are measured from it,
     * not from the previous sample.
     */
    private int [] cmpVal = {0, 0, 0};
	private SensorConnection s = null;

	private int cur_x = 0;
	private int cur_y = 0;
	private int cur_z = 0;
	private int pre_x;
	private int pre_y;
	private int pre_z;
	private int delta_x = 0;
	private int delta_z = 0;
	
	// Direction flags set when a tilt is detected
	private int L = 0;
	private int R = 0;
	private int U = 0;
	private int D = 0;
	
	private boolean skip = false;

    private MotionSensorHandler(DrumPadScreen beat_mode, MainCanvas canvas){
    	drumPadScreen = beat_mode;
    	this.canvas = canvas;
    }

	/**
	 * Only the first call constructs the instance, so the screen and canvas passed on any later
	 * call are ignored.
	 */
	public static MotionSensorHandler getInstance(DrumPadScreen beat_mode, MainCanvas canvas) {
    	if(_instance == null) {
    		_instance = new MotionSensorHandler(beat_mode, canvas);
        }
    	return _instance;
    }
	
	public void dataReceived(SensorConnection c, Data[] d, boolean valid) {
		skip = !skip;
		if(canvas.currentScreen==8)
		{
			pre_x = cur_x;
			pre_y = cur_y;
			pre_z = cur_z;
	
			cur_x = (d[0].getIntValues()[0]);
			cur_y = (d[1].getIntValues()[0]);
			cur_z = (d[2].getIntValues()[0]);
			
			if (drumPadScreen.active)
			{
				// Deviation from the reference; the return-swing checks below use the
				// sample-to-sample change instead.
				delta_x = cur_x-cmpVal[0];
				delta_z = cur_z-cmpVal[2];
	
				// Only one axis is handled per sample, x first. Example: with reference x 0, a
				// sample at -1300 arms L with ignoreCountX 5. If the next sample is 0, the change
				// of 1300 exceeds 1100, so pendingPad1 is set and the counter drops to 4; it then
				// runs out over four more samples.
				if(ignoreCountX != 0)
				{
					if (ignoreCountX != ignoreMax) ignoreCountX--;
					else if(L!=0 && cur_x-pre_x>diff)
					{
						drumPadScreen.pendingPad1 = true;
						L = 0;
						ignoreCountX--;
					}
					else if(R!=0 && cur_x-pre_x<-diff)
					{
						drumPadScreen.pendingPad3 = true;
						R = 0;
						ignoreCountX--;
					}
				}
				else if(ignoreCountY != 0)
				{
					if (ignoreCountY != ignoreMax) ignoreCountY--;
					else if(U!=0 && cur_z-pre_z>diffZ)
					{
						drumPadScreen.pendingPad2 = true;
						U = 0;
						ignoreCountY--;
					}
					else if(D!=0 && cur_z-pre_z<-diffZ)
					{
						drumPadScreen.pendingPad0 = true;
						D = 0;
						ignoreCountY--;
					}
				}
			}
			
			// A sample is steady when each axis moved less than 100 since the last sample and
			// x²+y²+z² lies within 300000 of 1000000, a magnitude of roughly 837 to 1140.
			if(Math.abs(cur_x-pre_x)<100 && Math.abs(cur_y-pre_y)<100 && Math.abs(cur_z-pre_z)<100 && Math.abs(cur_x*cur_x+cur_y*cur_y+cur_z*cur_z-10*10*10*10*10*10)<3*10*10*10*10*10)
			{
				// count is reset only when a gesture arms, so steady samples need not be
				// consecutive. From the fourth one on, each steady sample refreshes the reference.
				count++;
				if(count>3)
				{
					drumPadScreen.active = true;
					cmpVal[0] = cur_x;
					cmpVal[1] = cur_y;
					cmpVal[2] = cur_z;
				}
			}
			else
			{
				// Arms only on a non-steady sample, with no lockout running, whose deviation
				// exceeds its axis threshold. The axis with the larger deviation wins, and ties go
				// to x.
				if(drumPadScreen.active && (Math.abs(delta_z)>diffZ || Math.abs(delta_x)>diff) && ignoreCountY==0 && ignoreCountX==0)
				{
					count = 0;
					if(Math.abs(delta_z)>Math.abs(delta_x))
					{
						if(ignoreCountY==0)
						{
							// A positive z deviation arms D and a negative one arms U; the return
							// swing must go the other way (U fires on a rise above diffZ, D on a
							// drop below -diffZ).
							if(delta_z>0)
							{
								D = 1;
								U = 0;
							}
							else
							{
								U = 1;
								D = 0;
							}
							ignoreCountY = ignoreMax;
						}
					}
					else
					{
						if(ignoreCountX==0)
						{
							if(delta_x>0)
							{
								 R = 1;
								 L = 0;
							}
							else
							{
								R = 0;
								L = 1;
							}
							ignoreCountX = ignoreMax;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens the sensor like onStart, but first clears active so a fresh steady reference is
	 * needed. It also prints each sensor's description and channel details.
	 */
	public final void onError(){
		
		try {
			if (s == null) {
				drumPadScreen.active = false;
				
				SensorInfo[] si = SensorManager.findSensors("acceleration", "user");
				s  = (SensorConnection)Connector.open(si[0].getUrl() );
				s.setDataListener(this, 1);

				SensorInfo[] foundSensors = SensorManager.findSensors(null, null);
				
				System.out.println("Found "+foundSensors.length+" sensors...");
				for (int i = 0; i < foundSensors.length; i++) {
					
					System.out.println(foundSensors[i].getDescription() );
					
					// Get all channel infos --
					ChannelInfo[] cia = foundSensors[i].getChannelInfos();
					for(int k=0;k<cia.length;k++) {
						
						System.out.println(cia[k].getName());
						System.out.println(cia[k].getDataType());
						System.out.println(cia[k].toString());
						
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	

	public final void onStart() {
		
		try {
			if (s == null) {
				// Try to open a channel to the sensor.
				SensorInfo[] si = SensorManager.findSensors("acceleration", "user");
				s  = (SensorConnection)Connector.open(si[0].getUrl() );
				// Install ourselves as a datalistener
				s.setDataListener(this, 1);

				SensorInfo[] foundSensors = SensorManager.findSensors(null, null);
				for (int i = 0; i < foundSensors.length; i++)
					System.out.println("Sensor: " + foundSensors[i].getUrl());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public final void onFinish() {
	}

	/**
	 * Closes the connection and clears active, so the next open has to recalibrate before any
	 * gesture arms.
	 */
	public final void onUpdate() {
		
		try {
			if (s != null) {
				s.removeDataListener();
				s.close();
				s = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		skip = false;
		drumPadScreen.active = false;
	}

}
