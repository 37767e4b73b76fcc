package org.evvatix.pbc;

import static org.junit.Assert.fail;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.ui.menu.MainMenu;
import org.evvatix.pbc.main.ui.menu.NewGame;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.evvatix.renderEngine.core.ui.button.UIMenu;
import org.lwjgl.input.Keyboard;

/**
 * Runs the game as a player does: PBCMain.main from the game's folder on a thread of its own
 * (its window's thread), with the save folder in a new temporary home, and X input through
 * java.awt.Robot. The window covers the whole 1280x720 virtual screen, so screen and window
 * coordinates are the same.
 */
public final class GameHarness {
	
	private static Robot robot;
	
	private GameHarness() {
	}
	
	/** Starts the game with the given arguments and waits for the main menu. */
	public static void start(String... args) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("pbc-home").toString());
		robot = new Robot();
		Thread game = new Thread(() -> PBCMain.main(args), "game");
		game.setDaemon(true);
		game.start();
		waitFor("the main menu", () -> PBCMain.main != null && PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
	}
	
	/** The game's save folder, where options.json and save.dat go. */
	public static File saveFolder() {
		return new File(Computer.getStandardSavePath() + "/" + Game.getGameName());
	}
	
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			sleep(20);
		}
	}
	
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/** Reads a field, private or inherited; owner is an object, or a Class for a static field. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		for(; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner instanceof Class ? null : owner);
			} catch(NoSuchFieldException e) {
				continue;
			} catch(IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}
	
	/** Clicks the middle of a button with the left mouse button, held long enough for a frame. */
	public static void click(Button button) {
		click(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2, InputEvent.BUTTON1_DOWN_MASK);
	}
	
	public static void click(int x, int y, int buttonMask) {
		robot.mouseMove(x, y);
		sleep(300);
		robot.mousePress(buttonMask);
		sleep(300);
		robot.mouseRelease(buttonMask);
		sleep(300);
	}
	
	public static void moveMouse(int x, int y) {
		robot.mouseMove(x, y);
	}
	
	public static void mousePress(int buttonMask) {
		robot.mousePress(buttonMask);
	}
	
	public static void mouseRelease(int buttonMask) {
		robot.mouseRelease(buttonMask);
	}
	
	/** Holds a key (a java.awt.event.KeyEvent code) down for the given time. */
	public static void hold(int keyCode, long millis) {
		robot.keyPress(keyCode);
		sleep(millis);
		robot.keyRelease(keyCode);
		sleep(200);
	}
	
	public static void tap(int keyCode) {
		hold(keyCode, 250);
	}
	
	/**
	 * Holds a key (a java.awt.event.KeyEvent code) until the game has it (by its LWJGL name) down
	 * and done holds, then releases it and waits until the game has it up.
	 */
	public static void press(int keyCode, String key, BooleanSupplier done) {
		robot.keyPress(keyCode);
		try {
			waitFor(key + " down", () -> Keyboard.isKeyDown(Keyboard.getKeyIndex(key)));
			waitFor("what " + key + " does", done);
		} finally {
			robot.keyRelease(keyCode);
			waitFor(key + " up", () -> !Keyboard.isKeyDown(Keyboard.getKeyIndex(key)));
		}
	}
	
	public static void keyDown(int keyCode) {
		robot.keyPress(keyCode);
	}
	
	public static void keyUp(int keyCode) {
		robot.keyRelease(keyCode);
	}
	
	/** From the main menu: New game, the gamemode of that name, Start; waits for the first room. */
	public static void newGame(String gamemodeName) {
		click((Button) field(MainMenu.mainMenu, "newGame"));
		waitFor("the new game menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_NEW_GAME_MENU);
		UIMenu menu = field(NewGame.newGame, "gamemodeMenu");
		Button start = field(NewGame.newGame, "start");
		click(menu);
		// The entries get their places when the open menu is first drawn.
		waitFor("the gamemode list", () -> menu.getToggleState() == 1 && menu.getButtonList().get(0).getY() > menu.getY());
		for(Button b : menu.getButtonList()) {
			if(b.getText().equals(gamemodeName)) {
				click(b);
				break;
			}
		}
		waitFor("the gamemode's choice", () -> !start.isInactive());
		click(start);
		waitFor("the first room", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME && Room.CURRENT_ROOM.getRoom() != null && !Room.lock && Room.CURRENT_ROOM.getRoomIndex() == 1 && Room.CURRENT_ROOM.getActionList().isEmpty());
	}
}
