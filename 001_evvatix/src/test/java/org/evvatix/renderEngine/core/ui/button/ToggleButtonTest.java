package org.evvatix.renderEngine.core.ui.button;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ToggleButtonTest {
	
	@Test
	public void pressesCycleThroughTheStagesAndTheirTexts() {
		List<String> commands = new ArrayList<String>();
		// As Options builds its toggles: texts first, then the stage count.
		ToggleButton button = new ToggleButton(0, e -> commands.add(e.getActionCommand())).setButtonTexts(new String[] {"Off", "Low", "High"}).setToggleStages(3);
		assertEquals("Off", button.getText());
		List<String> texts = new ArrayList<String>();
		for(int i = 0; i < 3; i++) {
			button.pressed();
			texts.add(button.getToggleState() + button.getText());
		}
		assertEquals(Arrays.asList("1Low", "2High", "0Off"), texts);
		assertEquals(Arrays.asList("Low", "High", "Off"), commands);
		// Setting the state shows its text without notifying the listener.
		button.setToggled(2);
		assertEquals("High", button.getText());
		assertEquals(3, commands.size());
	}
}
