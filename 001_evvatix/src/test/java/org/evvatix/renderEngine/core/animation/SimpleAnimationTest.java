package org.evvatix.renderEngine.core.animation;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleAnimationTest {
	
	@Test
	public void stepsOnceATickAndWrapsAround() throws InterruptedException {
		SimpleAnimation animation = new SimpleAnimation(3, 100);
		int[] seen = new int[4];
		for(int i = 0; i < 4; i++) {
			Thread.sleep(12);
			animation.update();
			seen[i] = animation.getState();
		}
		assertArrayEquals(new int[] {1, 2, 0, 1}, seen);
		animation.update();
		assertEquals(1, animation.getState());
	}
}
