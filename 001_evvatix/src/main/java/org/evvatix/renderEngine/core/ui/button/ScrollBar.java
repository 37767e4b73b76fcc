package org.evvatix.renderEngine.core.ui.button;

import java.util.ArrayList;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.ui.Component;

/**
 * A vertical scroll bar. The bar's height is the view and the scroll range the height of the
 * content; scrolling by d pixels moves every linked component up by d. The nub's length is the
 * bar's height times view / range.
 */
public class ScrollBar extends Component {
	
	private ArrayList<Component> linkedComponents = new ArrayList<Component>();
	private int scrollRange, scroll;
	private float scrollSpeed = 1;
	private boolean over, dragging, wasDown;
	private int grabOffset;
	private Texture texture;
	private float[] nub, frames;
	
	/**
	 * @param id - Not used; the game passes 0.
	 */
	public ScrollBar(int id) {}
	
	/**
	 * The components that scroll; the caller adds to this list.
	 */
	public ArrayList<Component> getLinkedComponents() {
		return linkedComponents;
	}
	
	/**
	 * The height of the scrolled content in pixels. The scroll position is kept inside it.
	 */
	public ScrollBar setScrollRange(int range) {
		
		scrollRange = range;
		scrollTo(scroll);
		return this;
	}
	
	/**
	 * Pixels scrolled per mouse wheel notch.
	 */
	public ScrollBar setScrollSpeed(float speed) {
		
		scrollSpeed = speed;
		return this;
	}
	
	/**
	 * Scrolls back to the top, which moves the linked components back where they were.
	 */
	public void reset() {
		
		scrollTo(0);
		dragging = false;
	}
	
	/**
	 * Takes the cursor in the bar's coordinates (y growing downward). The mouse wheel scrolls while
	 * the cursor is over the bar or over a linked component inside the bar's rows; pressing the
	 * left button on the nub and moving the cursor drags it.
	 */
	public void update(int mouseX, int mouseY) {
		
		boolean down = Mouse.isButtonDown(0);
		int nubY = getNubY(), nubHeight = getNubHeight();
		over = isInside(mouseX, mouseY, x, y, width, height);
		boolean overContent = over;
		
		for(int i = 0;i < linkedComponents.size();i++) {
			
			Component c = linkedComponents.get(i);
			
			if(mouseY >= y && mouseY <= y + height && isInside(mouseX, mouseY, c.getX(), c.getY(), c.getWidth(), c.getHeight()))
				overContent = true;
		}
		
		// getDWheel is the wheel movement since its last call; it is read every update so that
		// movement elsewhere does not pile up. One notch is 120 on most systems.
		int wheel = Mouse.getDWheel();
		
		if(wheel != 0 && overContent) {
			float notches = Math.abs(wheel) < 120 ? Math.signum(wheel) : wheel / 120f;
			scrollTo(Math.round(scroll - notches * scrollSpeed));
		}
		
		if(down && !wasDown && isInside(mouseX, mouseY, x, nubY, width, nubHeight)) {
			dragging = true;
			grabOffset = mouseY - nubY;
		}
		
		if(!down)
			dragging = false;
		
		if(dragging && height > nubHeight)
			scrollTo(Math.round((float) (mouseY - grabOffset - y) / (height - nubHeight) * getMaxScroll()));
		
		wasDown = down;
	}
	
	/**
	 * Draws the rail over the whole bar, frame 0 regular, 1 cursor over the bar, 2 dragging, 3
	 * nothing to scroll, then the nub.
	 */
	public void render() {
		
		int frame = getMaxScroll() == 0 ? 3 : dragging ? 2 : over ? 1 : 0;
		float[] rail = new float[8];
		System.arraycopy(frames, frame * 8, rail, 0, 8);
		int nubY = getNubY();
		
		OpenGLWorker.render2d(GL11.GL_QUADS, texture, new int[] {
			x, y, x + width, y, x + width, y + height, x, y + height
		}, rail);
		OpenGLWorker.render2d(GL11.GL_QUADS, texture, new int[] {
			x, nubY, x + width, nubY, x + width, nubY + getNubHeight(), x, nubY + getNubHeight()
		}, nub);
	}
	
	public ScrollBar setTexture(Texture texture) {
		
		this.texture = texture;
		return this;
	}
	
	/**
	 * @param nub - The nub quad's corners (u, v pairs: top left, top right, bottom right, bottom
	 * left), stretched over the nub.
	 * @param frames - Four rail frames of the same form (see render).
	 */
	public ScrollBar setTextureCoordinates(float[] nub, float[] frames) {
		
		this.nub = nub;
		this.frames = frames;
		return this;
	}
	
	private int getMaxScroll() {
		return Math.max(0, scrollRange - height);
	}
	
	private int getNubHeight() {
		return scrollRange > height ? Math.max(1, height * height / scrollRange) : height;
	}
	
	private int getNubY() {
		
		int maxScroll = getMaxScroll();
		return maxScroll == 0 ? y : y + Math.round((float) scroll / maxScroll * (height - getNubHeight()));
	}
	
	/**
	 * Moves to the given scroll position (clamped to the range) and the linked components with it.
	 */
	private void scrollTo(int position) {
		
		int target = Math.max(0, Math.min(getMaxScroll(), position));
		int delta = target - scroll;
		
		for(int i = 0;i < linkedComponents.size();i++) {
			
			Component c = linkedComponents.get(i);
			c.setPosition(c.getX(), c.getY() - delta);
		}
		scroll = target;
	}
	
	private static boolean isInside(int px, int py, int x, int y, int width, int height) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
