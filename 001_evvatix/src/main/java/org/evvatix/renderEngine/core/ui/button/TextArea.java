package org.evvatix.renderEngine.core.ui.button;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;
import org.evvatix.renderEngine.core.ui.display.KeyHandler;

/**
 * A button showing a block of text wrapped to its width, drawn with its dynamic font inside a
 * border. buildText must run after the text, the size or the character size change.
 */
public class TextArea extends Button {
	
	private String text = "";
	private ArrayList<String> lines = new ArrayList<String>();
	private int charWidth = 5, charHeight = 15, charSpace = 1, border;
	private int givenHeight;
	private boolean fixedHeight = true;
	private KeyHandler keyHandler;
	
	public TextArea(int id) {
		super(id, null);
	}
	
	public TextArea setText(String text) {
		
		this.text = text;
		return this;
	}
	
	@Override
	public TextArea setSize(int width, int height) {
		
		this.width = width;
		this.height = height;
		givenHeight = height;
		return this;
	}
	
	/**
	 * Breaks the text into lines that fit between the borders: at "\n", else at the last space
	 * that fits; a word longer than a line is cut. Without a fixed height the area's height becomes
	 * at least the height of the lines plus both borders.
	 */
	public TextArea buildText() {
		
		lines.clear();
		int perLine = Math.max(1, (width - 2 * border + charSpace) / (charWidth + charSpace));
		
		for(String paragraph : text.split("\n", -1)) {
			
			while(paragraph.length() > perLine) {
				
				int cut = paragraph.lastIndexOf(' ', perLine);
				
				if(cut <= 0) {
					lines.add(paragraph.substring(0, perLine));
					paragraph = paragraph.substring(perLine);
				}else {
					lines.add(paragraph.substring(0, cut));
					paragraph = paragraph.substring(cut + 1);
				}
			}
			lines.add(paragraph);
		}
		
		height = fixedHeight ? givenHeight : Math.max(givenHeight, getTextHeight(lines.size()) + 2 * border);
		return this;
	}
	
	public TextArea setCharSize(int width, int height) {
		
		charWidth = width;
		charHeight = height;
		return this;
	}
	
	/**
	 * The gap between characters and between lines, in pixels.
	 */
	public TextArea setCharSizeOffset(int offset) {
		
		charSpace = offset;
		return this;
	}
	
	/**
	 * The margin between the area's edges and the text, in pixels.
	 */
	public TextArea setBorderOffset(int offset) {
		
		border = offset;
		return this;
	}
	
	/**
	 * A fixed height keeps the size set and draws only the lines that fit; otherwise buildText lets
	 * the height grow with the text.
	 */
	public TextArea setFixedHeight(boolean fixed) {
		
		fixedHeight = fixed;
		return this;
	}
	
	/**
	 * The source of typed text while the area is active (not inactive): typed characters are
	 * added to the text and Backspace deletes its last character.
	 */
	public TextArea setKeyHandler(KeyHandler keyHandler) {
		
		this.keyHandler = keyHandler;
		return this;
	}
	
	/**
	 * Takes typed text (see setKeyHandler), draws the background (Button.render, which needs the
	 * texture and texture coordinates set) and the lines in the given RGBA colour.
	 */
	public void renderDynamicFont(float[] color) {
		
		if(keyHandler != null && !inactive)
			type();
		
		render();
		
		if(buttonDynFont == null || lines.isEmpty())
			return;
		
		int shown = lines.size();
		
		// With a fixed height only the lines that fit inside the border are drawn.
		if(fixedHeight) {
			while(shown > 0 && getTextHeight(shown) > height - 2 * border)
				shown--;
		}
		
		if(shown > 0)
			buttonDynFont.render((byte) 1, (byte) 4, x + border, y + border, charWidth, charHeight, charSpace, color, String.join("\n", lines.subList(0, shown)));
	}
	
	private int getTextHeight(int lineCount) {
		return lineCount * charHeight + (lineCount - 1) * charSpace;
	}
	
	private void type() {
		
		String typed = text;
		
		for(int i = 0;i < keyHandler.getPressCount();i++) {
			
			char c = keyHandler.getTypedCharacter(i);
			
			if(keyHandler.getPressedKey(i) == Keyboard.KEY_BACK) {
				if(!typed.isEmpty())
					typed = typed.substring(0, typed.length() - 1);
			}else if(KeyHandler.isPrintable(c)) {
				typed += c;
			}
		}
		
		if(!typed.equals(text)) {
			text = typed;
			buildText();
		}
	}
}
