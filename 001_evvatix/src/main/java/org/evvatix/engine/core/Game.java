package org.evvatix.engine.core;

/**
 * The running game's name, which names its folder below Computer.getStandardSavePath().
 */
public class Game {
	
	private static String gameName;
	
	public static String getGameName() {
		return gameName;
	}
	
	public static void setGameName(String name) {
		gameName = name;
	}
}
