package org.evvatix.renderEngine.core.ui.button;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.ui.Component;

/**
 * A horizontal rail with a square handle (as tall as the slider) for a value from 0 to 1: the
 * handle's left edge runs from x (value 0) to x + width - height (value 1).
 */
public class Slider extends Component {
	
	private float value;
	private int snaps;
	private boolean over, dragging, wasDown;
	private int grabOffset;
	private Texture texture;
	private float[] rail, handle;
	
	/**
	 * With snaps n above 0 the value only takes the n + 1 values 0, 1/n, ..., 1.
	 */
	public Slider setSnaps(int snaps) {
		
		this.snaps = snaps;
		value = snap(value);
		return this;
	}
	
	/**
	 * Clamped to 0..1 and snapped.
	 */
	public Slider setValue(float value) {
		
		this.value = snap(Math.max(0, Math.min(1, value)));
		return this;
	}
	
	public float getValue() {
		return value;
	}
	
	/**
	 * Pressing the left button on the slider starts a drag (on the rail the handle first jumps
	 * under the cursor); while the button is held the handle follows the cursor's x. Takes the
	 * cursor in the slider's coordinates, y growing downward.
	 */
	public void update(int mouseX, int mouseY) {
		
		boolean down = Mouse.isButtonDown(0);
		int handleX = getHandleX();
		over = mouseX >= handleX && mouseX <= handleX + height && mouseY >= y && mouseY <= y + height;
		
		// Only a press that starts on the slider grabs it, not one dragged in from elsewhere.
		if(down && !wasDown && mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height) {
			dragging = true;
			grabOffset = over ? mouseX - handleX : height / 2;
		}
		
		if(!down)
			dragging = false;
		
		if(dragging && width > height)
			setValue((float) (mouseX - grabOffset - x) / (width - height));
		
		wasDown = down;
	}
	
	/**
	 * Draws the rail, then the handle frame: left at value 0, right at 1, otherwise on-mouse while
	 * the cursor is over the handle or it is dragged, else regular.
	 */
	public void render() {
		
		int handleX = getHandleX();
		int frame = value <= 0 ? 1 : value >= 1 ? 2 : over || dragging ? 3 : 0;
		float[] handleFrame = new float[8];
		System.arraycopy(handle, frame * 8, handleFrame, 0, 8);
		
		OpenGLWorker.render2d(GL11.GL_QUADS, texture, new int[] {
			x, y, x + width, y, x + width, y + height, x, y + height
		}, rail);
		OpenGLWorker.render2d(GL11.GL_QUADS, texture, new int[] {
			handleX, y, handleX + height, y, handleX + height, y + height, handleX, y + height
		}, handleFrame);
	}
	
	public Slider setTexture(Texture texture) {
		
		this.texture = texture;
		return this;
	}
	
	/**
	 * @param rail - One quad's corners (u, v pairs: top left, top right, bottom right, bottom left).
	 * @param handle - Four handle frames of the same form: regular, left, right, on mouse.
	 */
	public Slider setTextureCoordinates(float[] rail, float[] handle) {
		
		this.rail = rail;
		this.handle = handle;
		return this;
	}
	
	private int getHandleX() {
		return x + Math.round(value * (width - height));
	}
	
	private float snap(float value) {
		return snaps > 0 ? (float) Math.round(value * snaps) / snaps : value;
	}
}
