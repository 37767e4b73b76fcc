/*
 * A toggle button that opens and closes a list of child buttons. When toggleState is 1, the
 * children are hit-tested and drawn in a column below the menu. Each added child gets this menu as
 * its listener, so a child click reaches actionPerformed. Depending on onSelect, it may copy the
 * child's text onto the menu, collapse the menu, or both, before the event is passed to the menu's
 * own listener.
 */
package org.evvatix.renderEngine.core.ui.button;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import org.lwjgl.input.Mouse;

public class UIMenu extends ToggleButton implements ActionListener {

	public static final byte DO_NOTHING_ON_SELECT = 0, SET_NAME_ON_SELECT = 1, COLLAPSE_ON_SELECT = 2, SET_NAME_AND_COLLAPSE_ON_SELECT = 3;

	/**
	 * Holds one of the four constants above. The constructor always overwrites this default.
	 */
	private byte onSelect = COLLAPSE_ON_SELECT;
	/**
	 * The vertical distance between successive children, measured from the menu's y.
	 */
	private int componentRenderOffset = 0;
	private ArrayList<Button> buttonList = new ArrayList<Button>();
	
	/** Removes the button at the given position in the buttonList.
	Returns true if successful, otherwise false. */
	public boolean removeButton(int index) {
		
		// An index that is out of range throws inside remove, and the method returns false.
		try {
			this.buttonList.remove(index);
			return true;
		}catch(Exception e) {return false;}
	}
	
	/** Removes the given button. Returns true if it was in the
	buttonList, otherwise false. */
	public boolean removeButton(Button button) {return this.buttonList.remove(button);}
	
	public ArrayList<Button> getButtonList() {return buttonList;}
	
	public UIMenu(byte onSelect, int id, int componentRenderOffset, String text, ActionListener actionListener) {
		super(id, actionListener);
		
		this.onSelect = onSelect;
		this.componentRenderOffset = componentRenderOffset;
		// Both stages get the same caption, so opening or closing the menu does not change its
		// text.
		setToggleStages(2);
		setButtonTexts(new String[]{text, text});
	}
	
	public void addButton(Button button) {
		// Any listener the child already had is replaced. Its clicks now reach the outer listener
		// only through this menu.
		button.actionListener = this;
		buttonList.add(button);
	}
	
	public void doOnSelect(byte onSelect) {this.onSelect = onSelect;}
	
	@Override
	public void checkCursorOver(int mouseX, int mouseY) {
		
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
			
			if(over && pressed && !Mouse.isButtonDown(0) && !inactive && !pressLock) {
				pressLock = true;
				pressed();
			}
			
			if(over && Mouse.isButtonDown(0))
				pressed = true;
			else
				pressed = false;
		}
		
		// Children are tested only while the menu is open. Their positions are set only by the
		// render methods, so this uses the layout from the last render.
		if(toggleState == 1) {
			
			for(int i = 0;i < buttonList.size();i++) {
				
				Button button = buttonList.get(i);
				button.checkCursorOver(mouseX, mouseY);
			}
		}
	}
	
	public void renderMenuStaticFont(byte fontPos) {
		
		if(buttonFont != null) {
			renderStaticFont(fontPos);
		}else {
			render();
		}
		
		if(toggleState == 1) {
			
			for(int i = 0;i < buttonList.size();i++) {
				
				Button button = buttonList.get(i);
				// With offset 30 and menu y 100, the children sit at y 130, 160 and 190.
				button.setPosition(getX(), (componentRenderOffset * (i + 1)) + getY());
				
				if(button.buttonFont != null) {
					button.renderStaticFont(fontPos);
				}else {
					button.render();
				}
			}
		}
	}
	
	public void renderMenuDynFont(byte fontPos, int textWidth, int textHeight, int charSpace, float[] color) {
		
		if(buttonDynFont != null) {
			renderDynamicFont(fontPos, textWidth, textHeight, charSpace, color);
		}else {
			render();
		}
		
		if(toggleState == 1) {
			
			for(int i = 0;i < buttonList.size();i++) {
				
				Button button = buttonList.get(i);
				button.setPosition(getX(), (componentRenderOffset * (i + 1)) + getY());
				
				if(button.buttonDynFont != null) {
					button.renderDynamicFont(fontPos, textWidth, textHeight, charSpace, color);
				}else {
					button.render();
				}
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		// Modes 1 and 3 rename the menu with the child's action command, which is its last text
		// set through setButtonText. Modes 2 and 3 collapse the menu. Mode 0 only passes the event
		// on.
		if(onSelect == SET_NAME_ON_SELECT || onSelect == SET_NAME_AND_COLLAPSE_ON_SELECT)
			setButtonTexts(new String[] {event.getActionCommand(), event.getActionCommand()});
		
		if(onSelect == COLLAPSE_ON_SELECT || onSelect == SET_NAME_AND_COLLAPSE_ON_SELECT) {
			setToggled(0);
			// A closed menu no longer hit-tests its children, so the clicked one can't release the
			// lock itself.
			if(overLock == event.getSource())
				overLock = null;
		}
		
		if(!event.equals(this))
			actionListener.actionPerformed(event);
	}
}
