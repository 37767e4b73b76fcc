package org.evvatix.renderEngine.core.ui.button;

import java.awt.event.ActionListener;

/**
 * A button that steps through toggleStages states, 0 first; each press moves to the next state,
 * wrapping back to 0, and then notifies the listener. Each state can have its own text.
 */
public class ToggleButton extends Button {
	
	protected int toggleState;
	private int toggleStages = 2;
	private String[] buttonTexts;
	
	public ToggleButton(int id, ActionListener actionListener) {
		super(id, actionListener);
	}
	
	public ToggleButton setToggleStages(int stages) {
		
		toggleStages = stages;
		return this;
	}
	
	/**
	 * texts[i] is shown in state i.
	 */
	public ToggleButton setButtonTexts(String[] texts) {
		
		buttonTexts = texts;
		updateText();
		return this;
	}
	
	/**
	 * Sets the state without notifying the listener.
	 */
	public ToggleButton setToggled(int state) {
		
		toggleState = state;
		updateText();
		return this;
	}
	
	public int getToggleState() {
		return toggleState;
	}
	
	/**
	 * The current state's text, or the plain button text when the state has none.
	 */
	@Override
	public String getText() {
		
		if(buttonTexts != null && toggleState < buttonTexts.length)
			return buttonTexts[toggleState];
		
		return buttonText;
	}
	
	@Override
	public void pressed() {
		
		toggleState = (toggleState + 1) % toggleStages;
		updateText();
		super.pressed();
	}
	
	/**
	 * Button draws buttonText and sends it as the action command, so it follows the state.
	 */
	private void updateText() {
		
		if(buttonTexts != null && toggleState < buttonTexts.length)
			setButtonText(buttonTexts[toggleState]);
	}
}
