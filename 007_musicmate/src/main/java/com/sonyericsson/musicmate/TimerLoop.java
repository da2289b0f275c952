package com.sonyericsson.musicmate;

/**
 * Drives the timing ticks of a BeatBoxPlayer and repaints its canvas
 * on every tick. Runs while it is the player's current thread.
 */
final class TimerLoop implements Runnable {

	private final BeatBoxPlayer owner;
	
	private long lastTickTime;
	private long currentTime;
	
	public TimerLoop(BeatBoxPlayer owner) {
		this.owner=owner;
		lastTickTime=System.currentTimeMillis();
		currentTime=System.currentTimeMillis();
	}

	public void run() {
		Thread thisThread=Thread.currentThread();
		
		// Stops once the player's thread is replaced or cleared.
		while(BeatBoxPlayer.getThread(this.owner)==thisThread) {
			
			try {
				// An interrupted sleep is only logged, and the tick still runs.
				Thread.sleep(BeatBoxPlayer.getSixteenthPeriod(owner));
			} catch(Exception e) {
				e.printStackTrace();
			}

			if(BeatBoxPlayer.getPulseCount(owner)>0) {
				BeatBoxPlayer.decrementPulseCount(owner);
			}
			
			currentTime=System.currentTimeMillis();
			// After a full beat period, the pulse count restarts at the subdivision count and then
			// drops by one per tick.
			if((currentTime-lastTickTime)>=BeatBoxPlayer.getBeatPeriod(owner)) {
				lastTickTime=System.currentTimeMillis();
				BeatBoxPlayer.setPulseCount(owner, BeatBoxPlayer.getSubdivisions(this.owner));
			}
			BeatBoxPlayer.getCanvas(this.owner).repaint();
		}
	}
}
