package com.sonyericsson.musicmate;

import com.nokia.mid.ui.DeviceControl;

/**
 * Idles in wait() while in stateOn; in stateWait it refreshes the backlight every delayMs.
 */
public final class Backlight extends Thread
{
	private static Backlight instance;
	
	/* do nothing */
	private int stateOn=0;
	/* wait for timeout */
	private int stateWait=1;
	/* terminate thread */
	private int stateExit=2;
	
	/* interval in milliseconds between backlight refreshes */
	private int delayMs=7000;
	private volatile int state=stateOn;
	
	/* singleton; thread cannot be restarted */
	private Backlight()
	{
		instance=this;
	}
	
	public static final Backlight getInstance()
	{
		if(instance==null)
		{
			instance=new Backlight();
		}

		return instance;
	}
	
	public final void run()
	{
		for(;;)
		{	
			if(state==stateOn) 
			{
				try
				{
					synchronized (this)
					{
						if(state==stateOn) wait();
					}
				}
				
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
			
			if(state==stateWait)
			{
				try
				{
					// The refresh follows the sleep, so the first one comes 7000 ms after wake().
					Thread.sleep(delayMs);
					DeviceControl.setLights(0, 100);
				}
				
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
			
			else if(state==stateExit) 
			{
				state=stateOn;
				Log.print("Backlight: exiting");
				return;	
			}
		}
	}
	
	public final void wake()
	{
		state=stateWait;
		synchronized(this)
		{
			this.notify();
		}
	}
	
	/**
	 * Neither notifies nor interrupts, so a sleep already running still ends with one more
	 * refresh.
	 */
	public final void hold()
	{
		/* will go idle on next cycle */
		state=stateOn;
	}
	
	/**
	 * The thread exits only after any current sleep ends.
	 */
	public final void terminate()
	{
		// will exit on next cycle 
		state=stateExit;
		synchronized(this)
		{
			this.notify();
		}
	}
}
