package org.evvatix.renderEngine.core.ui.display;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * The one reader of LWJGL's keyboard event queue. update() takes the key presses of the last frame
 * off the queue; until the next update every reader sees the same presses, so reading them does not
 * take them away from another reader. Keyboard.isKeyDown is not affected.
 */
public class KeyHandler {
	
	private static final KeyHandler KEY_HANDLER = new KeyHandler();
	
	private ArrayList<Integer> keys = new ArrayList<Integer>();
	private ArrayList<Character> characters = new ArrayList<Character>();
	
	private KeyHandler() {}
	
	public static KeyHandler getKeyHandler() {
		return KEY_HANDLER;
	}
	
	/**
	 * Replaces the presses of the previous frame with the ones queued since. Releases are dropped.
	 * Call once a frame on the GL thread, after the display exists.
	 */
	public void update() {
		keys.clear();
		characters.clear();
		
		while(Keyboard.next()) {
			
			if(Keyboard.getEventKeyState()) {
				keys.add(Keyboard.getEventKey());
				characters.add(Keyboard.getEventCharacter());
			}
		}
	}
	
	/**
	 * The number of key presses read by the last update.
	 */
	public int getPressCount() {
		return keys.size();
	}
	
	/**
	 * The key code (Keyboard.KEY_*) of press i, in the order the keys were pressed.
	 */
	public int getPressedKey(int i) {
		return keys.get(i);
	}
	
	/**
	 * The character press i typed; Keyboard.CHAR_NONE for keys that type none.
	 */
	public char getTypedCharacter(int i) {
		return characters.get(i);
	}
	
	/**
	 * Whether the given key was pressed since the previous update (one press, however long it is
	 * held).
	 */
	public boolean wasPressed(int key) {
		return keys.contains(key);
	}
	
	/**
	 * Whether c is a character the font atlases can show: printable ASCII.
	 */
	public static boolean isPrintable(char c) {
		return c >= 32 && c < 127;
	}
}
