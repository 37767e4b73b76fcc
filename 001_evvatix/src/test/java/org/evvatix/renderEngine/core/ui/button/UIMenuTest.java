/*
 * Opens a menu of each mode from 0 to 3, each holding one entry, picks the entry, and records the
 * open state and the text. Modes 1 and 3 take the entry's text, and modes 2 and 3 close the list.
 */
package org.evvatix.renderEngine.core.ui.button;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UIMenuTest {
	
	@Test
	public void selectingAnEntryRenamesAndOrCollapsesPerMode() {
		List<String> commands = new ArrayList<String>();
		String[] results = new String[4];
		for(byte mode = 0; mode < 4; mode++) {
			UIMenu menu = new UIMenu(mode, 0, 40, "Select", e -> commands.add(e.getActionCommand()));
			Button entry = new Button(0, e -> fail("an entry's own listener is replaced")).setButtonText("Easy");
			menu.addButton(entry);
			menu.pressed();
			entry.pressed();
			results[mode] = menu.getToggleState() + menu.getText();
		}
		assertArrayEquals(new String[] {"1Select", "1Easy", "0Select", "0Easy"}, results);
		// The owner hears the menu opening and then the entry chosen.
		assertEquals(Arrays.asList("Select", "Easy"), commands.subList(0, 2));
		// Each of the four menus sends two commands: one when it opens and one for the choice.
		assertEquals(8, commands.size());
	}
}
