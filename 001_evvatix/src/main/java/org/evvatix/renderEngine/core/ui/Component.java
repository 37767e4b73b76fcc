package org.evvatix.renderEngine.core.ui;

/**
 * A rectangle on the screen, in pixels from the top left corner.
 */
public class Component {
	
	protected int x, y, width, height;
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public Component setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}
	
	public Component setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}
}
