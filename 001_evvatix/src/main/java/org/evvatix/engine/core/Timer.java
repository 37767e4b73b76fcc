package org.evvatix.engine.core;

/**
 * Paces a loop: time() answers true at most once per period of 1 / updatesPerSecond seconds.
 * Callers poll it and do their work when it fires.
 */
public class Timer {
	
	private float updateRate;
	private long lastTime = System.nanoTime();
	
	public Timer(float updatesPerSecond) {
		this.updateRate = updatesPerSecond;
	}
	
	public float getUpdateRate() {
		return updateRate;
	}
	
	public void setUpdateRate(float updatesPerSecond) {
		this.updateRate = updatesPerSecond;
	}
	
	public boolean time() {
		long period = (long) (1000000000.0 / updateRate);
		long now = System.nanoTime();
		if(now - lastTime < period)
			return false;
		// Keeps the pace of the periods; after a stall of more than one period it starts anew
		// instead of firing the missed periods in a burst.
		lastTime += period;
		if(now - lastTime >= period)
			lastTime = now;
		return true;
	}
}
