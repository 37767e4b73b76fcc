/*
 * Polls a Timer at a rate of 20 in a busy loop for half a second, which must fire 5 to 10 times.
 * After a 300 ms stall it must fire just once.
 */
package org.evvatix.engine.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerTest {
	
	@Test
	public void firesAtMostOncePerPeriodWhenPolled() throws InterruptedException {
		Timer timer = new Timer(20f);
		assertFalse(timer.time());
		int fired = 0;
		long end = System.nanoTime() + 500_000_000L;
		while(System.nanoTime() < end) {
			if(timer.time()) fired++;
		}
		assertTrue("fired " + fired, fired >= 5 && fired <= 10);
		// A stall is not made up by a burst of firings.
		Thread.sleep(300);
		assertTrue(timer.time());
		assertFalse(timer.time());
		// The new rate counts right away: its 1 ms period has passed within the 5 ms sleep.
		timer.setUpdateRate(1000f);
		Thread.sleep(5);
		assertTrue(timer.time());
	}
}
