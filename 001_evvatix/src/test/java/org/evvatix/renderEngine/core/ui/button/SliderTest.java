/*
 * Checks that a Slider keeps 0.37 exactly until snaps are set, then holds values to multiples of
 * 1/snaps (here 0.05) and clamps input outside 0 to 1 to the nearer end.
 */
package org.evvatix.renderEngine.core.ui.button;

import static org.junit.Assert.*;

import org.junit.Test;

public class SliderTest {
	
	@Test
	public void valueIsClampedAndSnapped() {
		Slider slider = new Slider().setValue(0.37f);
		assertEquals(0.37f, slider.getValue(), 0);
		// Options sets 20 snaps: steps of 0.05.
		slider.setSnaps(20);
		assertEquals(0.35f, slider.getValue(), 1e-6f);
		assertEquals(0.55f, slider.setValue(0.56f).getValue(), 1e-6f);
		assertEquals(1f, slider.setValue(1.7f).getValue(), 0);
		assertEquals(0f, slider.setValue(-0.2f).getValue(), 0);
	}
}
