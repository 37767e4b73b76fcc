package org.evvatix.engine.core;

/**
 * Facts about the machine the game runs on.
 */
public class Computer {
	
	/**
	 * True when the operating system's name contains the given part, e.g. "nux" on Linux.
	 */
	public static boolean isOs(String namePart) {
		return System.getProperty("os.name").toLowerCase().contains(namePart);
	}
	
	/**
	 * The folder that holds each game's own folder of saves and options: the roaming application
	 * data on Windows, Application Support on macOS and ~/.local/share elsewhere.
	 */
	public static String getStandardSavePath() {
		if(isOs("win") && System.getenv("APPDATA") != null)
			return System.getenv("APPDATA");
		if(isOs("mac"))
			return System.getProperty("user.home") + "/Library/Application Support";
		return System.getProperty("user.home") + "/.local/share";
	}
}
