/*
 * Cycles a frame index from 0 to states - 1, stepping at most once per update call after a new
 * frameRate tick begins.
 */
package org.evvatix.renderEngine.core.animation;

/**
 * Simple animation loop
 * 
 */
public class SimpleAnimation {
	private int state = 0;
	private int states;
	private int frameRate;
	private long time, lastTime = 0;

	public int getState() {
		return state;
	}

	public int getStates() {
		return states;
	}

	public SimpleAnimation(int states, int frameRate) {
		this.states = states;
		this.frameRate = frameRate;
	}

	public void update() {
		// Whole ticks since the nanoTime origin; frameRate 10 divides by 100,000,000 ns.
		time = System.nanoTime() / (1000000000 / frameRate);

		if (time > lastTime) {
			state++;
			if (state >= states) {
				state = 0;
			}

			lastTime = time;
		}
	}
}
