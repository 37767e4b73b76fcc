package org.evvatix.renderEngine.core.animation;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SimpleAnimationTest {
	
	@Test
	public void stepsOnceACallAfterATickAndWrapsAround() throws InterruptedException {
		SimpleAnimation animation = new SimpleAnimation(3, 100);
		int[] seen = new int[4];
		for(int i = 0; i < 4; i++) {
			// Several ticks of 10 ms pass between the calls, and each call still steps once.
			Thread.sleep(35);
			animation.update();
			seen[i] = animation.getState();
		}
		assertArrayEquals(new int[] {1, 2, 0, 1}, seen);
	}
}
