package org.evvatix.renderEngine.core.ui.button;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextAreaTest {
	
	@Test
	public void wrappedLinesSetTheHeightUnlessItIsFixed() {
		// 10 characters a line: (70 - 2 * 5 + 1) / (5 + 1); a line is 15 high, 1 apart.
		TextArea area = new TextArea(0).setCharSize(5, 15).setCharSizeOffset(1).setBorderOffset(5).setSize(70, 40).setFixedHeight(false);
		assertEquals(40, area.setText("short").buildText().getHeight());
		// Wrapped at spaces into 3 lines, then a new line and a long word cut into 3.
		area.setText("aaaaaa bbbbbb cccccc\nabcdefghijklmnopqrstuvwxy").buildText();
		assertEquals(6 * 15 + 5 + 2 * 5, area.getHeight());
		assertEquals(40, area.setFixedHeight(true).buildText().getHeight());
	}
}
