package org.evvatix.renderEngine.core.ui;

/**
 * A hint shown while the cursor is over a button (Button.renderMouseText). It holds no text or
 * position yet, so there is nothing to draw.
 */
public class MouseText {
	
	public void render() {}
}
