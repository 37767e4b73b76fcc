/*
 * A clickable textured rectangle that is hit-tested and drawn once per frame. checkCursorOver
 * decides whether the cursor is over the button and whether the left mouse button is held, and
 * calls the ActionListener when the button is released over it. The static overLock lets only one
 * button at a time react to the cursor. render chooses a texture block from the inactive, pressed
 * and over flags. The font variants draw that quad first and then put the button text on top of
 * it.
 */
package org.evvatix.renderEngine.core.ui.button;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.evvatix.renderEngine.core.font.DynamicFont;
import org.evvatix.renderEngine.core.font.Font;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.ui.Component;
import org.evvatix.renderEngine.core.ui.MouseText;

public class Button extends Component {

	/**
	 * Shared by every Button and subclass. The first button whose rectangle contains the cursor
	 * claims it and holds it until the cursor leaves that button. While another button holds it,
	 * this button does not update pressed and cannot fire.
	 */
	public static Button overLock;
	/**
	 * pressLock is set when a click fires. A later call clears it once the button is no longer
	 * both pressed and over.
	 */
	protected boolean over = false, pressed = false, inactive = false, pressLock;
	protected int buttonId;
	/**
	 * Blocks of 8 floats, each a u,v pair for the four corners. Offset 0 is normal, 8 is over, 16
	 * is pressed, 24 is inactive, and 32 is an optional overlay.
	 */
	protected float[] textureCords;
	protected String buttonText = null;
	protected Font buttonFont = null;
	protected DynamicFont buttonDynFont = null;
	protected Texture buttonTexture;
	protected MouseText mouseText = null;
	protected ActionEvent actionEvent;
	protected ActionListener actionListener;
	
	public boolean isCursorOver() {return over;}
	public boolean isPressed() {return pressed;}
	public boolean isInactive() {return inactive;}
	public int getButtonId() {return buttonId;}
	public String getText() {return buttonText;}
	public MouseText getMouseText() {return mouseText;}
	
	public Button setInactive(boolean inactive) {
		
		this.inactive = inactive;
		return this;
	}
	
	@Override
	public Button setSize(int width, int height) {
		
		this.width = width;
		this.height = height;
		return this;
	}
	
	/**
	 * actionEvent is rebuilt so that its command string is the new text. The constructor built the
	 * event while buttonText was still null.
	 */
	public Button setButtonText(String buttonString) {
		
		buttonText = buttonString;
		actionEvent = new ActionEvent(this, buttonId, buttonText);
		return this;
	}
	
	public Button setTexture(Texture texture) {
		
		this.buttonTexture = texture;
		return this;
	}
	
	public Button setButtonFont(Font font) {
		
		buttonFont = font;
		return this;
	}
	
	public Button setButtonDynamicFont(DynamicFont font) {
		
		buttonDynFont = font;
		return this;
	}
	
	public Button setMouseTextInf(MouseText mouseText) {
		
		this.mouseText = mouseText;
		return this;
	}
	
	public Button setActionListener(ActionListener actionListener) {
		
		this.actionListener = actionListener;
		return this;
	}
	
	public Button setButtonTextureCoordinates(float[] textureCoords) {
		
		textureCords = textureCoords;
		return this;
	}
	
	public Button(int id, ActionListener actionListener) {
		
		buttonId = id;
		actionEvent = new ActionEvent(this, id, buttonText);
		this.actionListener = actionListener;
	}
	
	public void setPressed(boolean pressed) {this.pressed = pressed;}
	
	public void disable() {over = false;pressed = false;}
	
	public void checkCursorOver(int mouseX, int mouseY) {
		
		// The edges are inclusive. With x=10 and width=100, mouseX from 10 to 110 counts as over.
		if((mouseX >= x && mouseX <= (x + width)) && (mouseY >= y && mouseY <= (y + height))) {
			
			if(overLock == null) {
				over = true;
				overLock = this;
			}
		}else {
			over = false;
			
			if(overLock == this)
				overLock = null;
		}
		
		if(overLock == null || overLock == this) {
			
			if(pressLock && !(pressed && over))
				pressLock = false;
			
			// This check runs before pressed is updated below, so it sees the previous call's
			// state. If one frame has the mouse down over the button, pressed becomes true; on the
			// next frame with the mouse up, the listener fires.
			if(over && pressed && !Mouse.isButtonDown(0) && !inactive && !pressLock) {
				pressLock = true;
				pressed();
			}
			
			if(over && Mouse.isButtonDown(0))
				pressed = true;
			else
				pressed = false;
		}
	}
	
	public void render() {
		
		int[] vertex = null;
		float[] tex = null;
		
		// Any other length leaves vertex and tex null.
		if(textureCords.length == 40) {
			
			// Second quad draws the last texture block on top of the state quad
			vertex = new int[] {
				x, y, x + width, y, x + width, y + height, x, y + height,
				x, y, x + width, y, x + width, y + height, x, y + height
			};
			
			tex = new float[16];
			
			// Inactive wins over pressed, and pressed wins over over.
			if(isInactive())
				System.arraycopy(textureCords, 24, tex, 0, 8); 
			else if(isPressed())
				System.arraycopy(textureCords, 16, tex, 0, 8);
			else if(isCursorOver())
				System.arraycopy(textureCords, 8, tex, 0, 8);
			else
				System.arraycopy(textureCords, 0, tex, 0, 8);
			
			// The overlay block goes on the second, identical quad, so it is drawn over the state
			// texture.
			System.arraycopy(textureCords, 32, tex, 8, 8);
		}else if(textureCords.length == 32) {
			
			vertex = new int[] {
				x, y, x + width, y, x + width, y + height, x, y + height
			};
			
			tex = new float[8];
			
			if(isInactive())
				System.arraycopy(textureCords, 24, tex, 0, 8);
			else if(isPressed())
				System.arraycopy(textureCords, 16, tex, 0, 8);
			else if(isCursorOver())
				System.arraycopy(textureCords, 8, tex, 0, 8);
			else
				System.arraycopy(textureCords, 0, tex, 0, 8);
		}
		
		OpenGLWorker.render2d(GL11.GL_QUADS, buttonTexture, vertex, tex);
		vertex = null;
		tex = null;
	}
	
	public void renderStaticFont(byte fontPos) {
		
		render();
		
		if(buttonFont != null && buttonText != null) {
			buttonFont.setupRender();
			
			// With fontPos 2 the text starts at x+10. With fontPos 0 it sits at the horizontal
			// centre. Any other value draws no text.
			if(fontPos == 2)
				buttonFont.render(buttonText, x + 10, y + (height / 2), (byte) 1, (byte) 0);
			else if(fontPos == 0)
				buttonFont.render(buttonText, x + (width / 2), y + (height / 2), (byte) 0, (byte) 0);
			
			buttonFont.finishRender();
		}
	}
	
	public void renderDynamicFont(byte fontPos, int textWidth, int textHeight, int charSpace, float[] color) {
		
		render();
		
		if(buttonDynFont != null && buttonText != null) {
			
			if(fontPos == 2)
				buttonDynFont.render((byte) 1, (byte) 0, x + 10, y + (height / 2), textWidth, textHeight, charSpace, color, buttonText);
			else if(fontPos == 0)
				buttonDynFont.render((byte) 0, (byte) 0, x + (width / 2), y + (height / 2), textWidth, textHeight, charSpace, color, buttonText);
		}
	}
	
	public void renderMouseText() {
		// The tooltip text is shown only while this button has the cursor.
		if(mouseText != null && over)
			mouseText.render();
	}
	
	public void pressed() {actionListener.actionPerformed(actionEvent);}
}
