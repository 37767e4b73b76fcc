/*
 * Shows a centred panel of AREA_WIDTH by AREA_HEIGHT pixels that holds a read-only scrolling text
 * area, a scroll bar on its right edge and a Close button below it. The text and scroll bar are
 * not drawn straight to the screen: each frame preRender draws them into a 200x200 viewport,
 * copies that into renderedTexture, then restores the full viewport and clears the display. render
 * then draws the overlay background, that texture and the button at the screen centre. So setText
 * must come before preRender, and preRender must run before the rest of the frame is drawn. update
 * turns the mouse position into panel-local coordinates for the scroll bar and button, and
 * actionPerformed closes the panel when Close fires.
 */
package org.evvatix.pbc.player.item;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.TextureHandler;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.evvatix.renderEngine.core.ui.button.ScrollBar;
import org.evvatix.renderEngine.core.ui.button.TextArea;
import org.evvatix.renderEngine.core.ui.display.KeyHandler;

public class ItemInformation implements ActionListener{
	
	public static final int AREA_WIDTH=200, AREA_HEIGHT=200;
	private boolean open;
	
	public boolean isOpen() {
		return open;
	}
	
	private Texture renderedTexture;
	private TextArea textArea;
	private ScrollBar scrollBar=new ScrollBar(0);
	private Button button;
	
	/**
	 * Constructs a new item information.
	 */
	public ItemInformation(){
		textArea=new TextArea(0);
		textArea.setTexture(SpriteHandler.TEXTURES.get("gui/overlay"));
		textArea.setButtonTextureCoordinates(new float[] {
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			
			0, 0,
			0, 0,
			0, 0,
			0, 0,
			
			.9666666666666666667f, 0.10000001f,
			1f, 0.10000001f,
			1f, .133333333333333f,
			.9666666666666666667f, .133333333333333f
		});
		textArea.setCharSize(5, 15);
		textArea.setFixedHeight(false);
		textArea.setButtonDynamicFont(PBCMain.main.getButtonMainFont());
		textArea.setCharSizeOffset(1);
		textArea.setBorderOffset(5);
		scrollBar.setSize(10, AREA_HEIGHT);
		// The text area is 200-10=190 pixels wide, leaving the last 10 pixels for the scroll bar
		// placed at x=190.
		textArea.setSize(AREA_WIDTH-scrollBar.getWidth(), AREA_HEIGHT);
		textArea.setPosition(0, 0);
		textArea.setInactive(true);
		textArea.setKeyHandler(KeyHandler.getKeyHandler());
		scrollBar.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
		scrollBar.setTextureCoordinates(
				new float[] {//scroll nub
						0.98749995f, 0.33333334f,
						1, 0.33333334f,
						1, 1,
						0.98749995f, 1,
				},
				new float[] {
						0.98749995f, 0.30166668f,
						1, 0.30166668f,
						1, 0.33166668f,
						0.98749995f, 0.33166668f,
						0.98749995f, 0.30166668f,
						1, 0.30166668f,
						1, 0.33166668f,
						0.98749995f, 0.33166668f,
						0.98749995f, 0.30166668f,
						1, 0.30166668f,
						1, 0.33166668f,
						0.98749995f, 0.33166668f,
						0.98749995f, 0.30166668f,
						1, 0.30166668f,
						1, 0.33166668f,
						0.98749995f, 0.33166668f,
				});
		scrollBar.setPosition(AREA_WIDTH-scrollBar.getWidth(), 0);
		scrollBar.setScrollSpeed(20f);
		scrollBar.getLinkedComponents().add(textArea);
		button=Item.getStandardButton("Close", this);
		// The button goes at (100, 200) in panel-local coordinates, on the panel's bottom edge.
		// render draws it after translating to the panel origin.
		button.setPosition(AREA_WIDTH/2, AREA_HEIGHT);
		renderedTexture=new Texture();
	}
	
	/**
	 * Sets whether this menu is open or closed.
	 * @param open if it should be open.
	 * @return itself for chaining.
	 */
	public ItemInformation setOpen(boolean open){
		this.open=open;
		return this;
	}
	
	/**
	 * Sets the text in the text area.
	 * @param text the text to set.
	 * @return itself for chaining.
	 */
	public ItemInformation setText(String text) {
		textArea.setText(text);
		textArea.buildText();
		// Reset is called before the new range is set, so the bar is not left at the position it
		// had for the previous text.
		scrollBar.reset();
		// The range is at least the panel height. For example, text 350 pixels tall gives a range
		// of 350, and text 120 pixels tall gives 200.
		scrollBar.setScrollRange(textArea.getHeight()>AREA_HEIGHT ? textArea.getHeight() : AREA_HEIGHT);
		return this;
	}
	/**
	 * The update() method to update the text area.
	 */
	public void update() {
		// Centres the panel on the screen: a width of 800 gives x=(800-200)/2=300.
		int x=(PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue()-AREA_WIDTH)/2;
		int y=(PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-AREA_HEIGHT)/2;
		// LWJGL counts mouse Y up from the bottom, so it is subtracted from screen_height to count
		// from the top and then shifted by the panel offset. With a height of 600 and y=200, a
		// mouse Y of 400 becomes 600-400-200=0, the panel's top row.
		scrollBar.update(Mouse.getX()-x, PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-Mouse.getY()-y);
		button.checkCursorOver(Mouse.getX()-x, PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-Mouse.getY()-y);
	}
	
	/**
	 * Renders the render to texture part of the item-information.
	 */
	public void preRender() {
		GL11.glViewport(0, 0, AREA_WIDTH, AREA_HEIGHT);
		OpenGLWorker.init2d(AREA_WIDTH, AREA_HEIGHT);
		textArea.renderDynamicFont(new float[] {1, 1, 1, 1});
		scrollBar.render();
		// An id of 0 means no texture has been created yet. It is allocated once, here, and later
		// frames copy into the same texture.
		if(renderedTexture.getTextureId()==0) {
			renderedTexture.setTextureId(TextureHandler.createRGBATexture(AREA_WIDTH, AREA_HEIGHT));
			OpenGLWorker.matrixViewCopy(renderedTexture.getTextureId(), AREA_WIDTH, AREA_HEIGHT);
		}else {
			OpenGLWorker.matrixViewCopy(renderedTexture.getTextureId(), AREA_WIDTH, AREA_HEIGHT);
		}
		// Restores the full-screen viewport and clears, so the offscreen drawing does not stay in
		// the visible frame.
		GL11.glViewport(0, 0, PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue());
		OpenGLWorker.clearDisplay();
	}
	
	/**
	 * Renders the finilized information menu to the screen.
	 */
	public void render() {
		int x=(PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue()-AREA_WIDTH)/2;
		int y=(PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-AREA_HEIGHT)/2;
		OpenGLWorker.render2d(GL11.GL_QUADS, SpriteHandler.TEXTURES.get("gui/overlay"), new int[] {
				x, y,
				x+AREA_WIDTH, y,
				x+AREA_WIDTH, y+AREA_HEIGHT,
				x, y+AREA_HEIGHT
		}, new float[] {
				.9666666666666666667f, 0.10000001f,
				1f, 0.10000001f,
				1f, .133333333333333f,
				.9666666666666666667f, .133333333333333f
		});
		
		// The negative height flips the copied image vertically, because the rows were copied from
		// a bottom-up framebuffer.
		OpenGLWorker.render2d(renderedTexture, x, y+AREA_HEIGHT, AREA_WIDTH, -AREA_HEIGHT);
		
		GL11.glTranslatef(x, y, 0);
		button.renderDynamicFont((byte)0, 5, 15, 1, new float[] {1, 1, 1, 1});
		// Undoes the translation so later drawing is not shifted by the panel offset.
		GL11.glTranslatef(-x, -y, 0);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==button) {
			setOpen(false);
		}
		// The lock is cleared for every event, not only for Close.
		Button.overLock=null;
	}
	
}
