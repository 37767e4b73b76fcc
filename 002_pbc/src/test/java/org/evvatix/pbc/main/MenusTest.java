/*
 * Drives one running game, started once through GameHarness, from start-up through the menus into
 * a first room. The tests run in name order because each one begins where the last left the game.
 * For example, b1 enters the options, b2 returns to the main menu, and d3 starts from the main
 * menu that d1 returns to. Game state is read from static singletons and, by reflection, from
 * private fields. What was saved is read from options.json in the temporary home.
 */
package org.evvatix.pbc.main;

import static org.evvatix.pbc.GameHarness.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.engine.core.ui.cli.Executable;
import org.evvatix.pbc.audiosystem.Audio;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.commands.CommandPrintPos;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.pbc.main.ui.menu.MainMenu;
import org.evvatix.pbc.main.ui.menu.MenuBack;
import org.evvatix.pbc.main.ui.menu.NewGame;
import org.evvatix.pbc.main.ui.menu.Options;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.evvatix.renderEngine.core.ui.button.ToggleButton;
import org.evvatix.renderEngine.core.ui.button.UIMenu;
import org.lwjgl.opengl.Display;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, the main menu, new game, options, console and sound through the menus of one game started in debug mode. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
	
	/**
	 * plays keeps the line and frame position it last saw. JUnit makes a fresh instance for each
	 * test, so these carry over only within one test.
	 */
	private SourceDataLine seenLine;
	private long seenPosition;
	
	@BeforeClass
	public static void startGame() throws Exception {
		start("true", "false");
	}
	
	@Test
	public void a1_startUpCopiesTheOptionsLoadsEverythingAndShowsTheMenu() throws Exception {
		// The home starts empty, so the file written must be a byte-for-byte copy of the template.
		assertEquals(Files.readString(new File("assets/options_template.fil").toPath()), Files.readString(options().toPath()));
		assertTrue(((Intro) field(PBCMain.main, "intro")).isDone());
		// Non-zero ids show that the shader and the texture were created, since 0 is not a valid
		// OpenGL object name.
		assertNotEquals(0, PBCMain.SHADERS.get("core/font/font").getId());
		assertNotEquals(0, SpriteHandler.TEXTURES.get("gui/title").getTextureId());
		assertNotNull(AudioHandler.AUDIO_MAP.get("theme/theme_tyops"));
		assertEquals(PBCMain.GAMESTATE_MAIN_MENU, PBCMain.main.getGameState());
		// The aspect ratio is width / height as a decimal, not an integer division (1).
		assertEquals(1280f / 720f, OpenGLWorker.getMatrix(0).get(5) / OpenGLWorker.getMatrix(0).get(0), 1e-4);
	}
	
	@Test
	public void a2_mainMenuPlaysTheThemeFlickersItsLightAndHasNoContinue() {
		Audio theme = AudioHandler.AUDIO_MAP.get("theme/theme_tyops");
		// Being queued is not enough: the second wait needs the same line's frame position to rise
		// between two 20 ms polls.
		waitFor("the theme to be queued", () -> AudioHandler.BACKGROUND_AUDIO.contains(theme));
		waitFor("the theme to play on", () -> plays(theme));
		// In the fresh home, the resume button starts inactive.
		assertTrue(((Button) field(MainMenu.mainMenu, "resume")).isInactive());
		assertEquals(1, MenuBack.MENU_ROOM.getLights().size());
		// The single light's direction value at index 3 is recorded, then polled until it changes.
		float first = MenuBack.MENU_ROOM.getAllLightsDirections().get(3);
		waitFor("the menu light to flicker", () -> MenuBack.MENU_ROOM.getAllLightsDirections().get(3) != first);
	}
	
	@Test
	public void a3_everyWavGotALineWithGainAndStereoPan() throws Exception {
		List<File> wavs = new ArrayList<File>();
		collectWavs(new File("assets/audio"), wavs);
		// There is one AUDIO_MAP entry for each WAV file anywhere under assets/audio.
		assertEquals(wavs.size(), AudioHandler.AUDIO_MAP.size());
		for(File wav : wavs) {
			// The key is the path under assets/audio without .wav, so
			// assets/audio/theme/theme_tyops.wav gives theme/theme_tyops.
			String key = wav.getPath().substring("assets/audio/".length()).replace(".wav", "");
			Audio audio = AudioHandler.AUDIO_MAP.get(key);
			assertNotNull(key, audio.getVolumeControl());
			// The pan control is present exactly when the file has two channels.
			assertEquals(key, AudioSystem.getAudioFileFormat(wav).getFormat().getChannels() == 2, audio.getPositionControl() != null);
		}
	}
	
	@Test
	public void b1_applyingUntouchedOptionsKeepsTheirValues() throws Exception {
		click((Button) field(MainMenu.mainMenu, "options"));
		waitFor("the options", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_OPTIONS_ROOT);
		// Nothing is touched before Apply, so the written values are the ones the options screen
		// was loaded with.
		JSONObject written = apply();
		// The sliders are set with the same offsets that Apply reads them back with.
		assertEquals(60, written.getValue("framerate").getIntegerValue());
		assertEquals(100f, written.getValue("mouse_sense").getFloatValue(), 1e-3);
		assertEquals(90f, written.getValue("fov").getFloatValue(), 1e-3);
		assertFalse(written.getValue("vsync").getBooleanValue());
		assertFalse(written.getValue("fullscreen").getBooleanValue());
		assertEquals(1280, written.getValue("screen_width").getIntegerValue());
		assertEquals(720, written.getValue("screen_height").getIntegerValue());
		// Apply builds the projection again, with the same aspect ratio.
		assertEquals(1280f / 720f, OpenGLWorker.getMatrix(0).get(5) / OpenGLWorker.getMatrix(0).get(0), 1e-4);
	}
	
	@Test
	public void b2_chosenResolutionAndVsyncAreWrittenAndApplied() throws Exception {
		UIMenu resolution = field(Options.options, "resolution");
		click(resolution);
		Button mode = find(resolution, "1280x720");
		// Entries get their places when the open list is drawn, so the click waits until the entry
		// sits below the menu.
		waitFor("the resolution list", () -> mode.getY() > resolution.getY());
		click(mode);
		// Choosing an entry closes the list and puts the entry's text on the menu.
		waitFor("the list to close", () -> resolution.getToggleState() == 0);
		assertEquals("1280x720", resolution.getText());
		ToggleButton vsync = field(Options.options, "vsync");
		click(vsync);
		waitFor("VSync on", () -> vsync.getToggleState() == 1);
		JSONObject written = apply();
		assertTrue(written.getValue("vsync").getBooleanValue());
		assertEquals(1280, written.getValue("screen_width").getIntegerValue());
		assertEquals(720, written.getValue("screen_height").getIntegerValue());
		// The in-memory options match the file.
		assertTrue(PBCMain.main.getOptions().getBody().getValue("vsync").getBooleanValue());
		// Display's private static swap_interval is 1 after Apply, so vsync took effect and was
		// not only saved.
		assertEquals(1, (int) field(Display.class, "swap_interval"));
		assertEquals(1280, Display.getWidth());
		// This goes back to the main menu, where c1 and d1 begin.
		click((Button) field(Options.options, "backButton"));
		waitFor("the main menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
	}
	
	@Test
	public void c1_consoleRunsTypedCommands() {
		Object display = PBCMain.main.getDisplay();
		// F1 toggles the console; the same key closes it at the end.
		tap(KeyEvent.VK_F1);
		waitFor("the console to open", () -> (boolean) field(display, "consoleOpen"));
		Object frameTime = field(PBCMain.main, "commandFrameTime");
		type("frametime true\n");
		waitFor("frametime true", () -> (boolean) field(frameTime, "render"));
		Executable printPos = null;
		for(Executable command : PBCMain.main.getDisplay().getConsole().getCommands()) {
			if(command instanceof CommandPrintPos) printPos = command;
		}
		// A lambda can capture only an effectively final local, and printPos is reassigned in the
		// loop.
		Object position = printPos;
		type("position true\n");
		waitFor("position true", () -> (boolean) field(position, "render"));
		// An unknown name adds a message line to the console.
		type("nosuch\n");
		waitFor("the unknown command message", () -> PBCMain.main.getDisplay().getConsole().getLines().contains("Unknown command: nosuch"));
		tap(KeyEvent.VK_F1);
		waitFor("the console to close", () -> !(boolean) field(display, "consoleOpen"));
	}
	
	@Test
	public void d1_newGameMenuListsGamemodesAndShowsTheChosenOne() {
		click((Button) field(MainMenu.mainMenu, "newGame"));
		waitFor("the new game menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_NEW_GAME_MENU);
		UIMenu menu = field(NewGame.newGame, "gamemodeMenu");
		Button start = field(NewGame.newGame, "start");
		// names sorts the texts, so list order does not matter; with debug mode on, the Debug room
		// is listed too.
		assertEquals(Arrays.asList("Basement", "Debug room"), names(menu));
		// Start stays inactive until a gamemode is chosen.
		assertTrue(start.isInactive());
		click(menu);
		Button basement = find(menu, "Basement");
		waitFor("the gamemode list", () -> basement.getY() > menu.getY());
		click(basement);
		String description = Gamemode.GAMEMODES_NAMEMAP.get("Basement").getJSON().getBody().getValue("description").getStringValue();
		// The description widget's private text must equal the chosen gamemode's JSON description.
		waitFor("the description", () -> description.equals(field(field(NewGame.newGame, "description"), "text")));
		assertFalse(start.isInactive());
		click((Button) field(NewGame.newGame, "back"));
		waitFor("the main menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
	}
	
	@Test
	public void d2_debugGamemodesAreHiddenWithoutDebugMode() {
		// The list is built once at start-up, so the real method is called again here (NewGame is
		// not drawn in the main menu, so the game thread does not read the list meanwhile).
		UIMenu menu = field(NewGame.newGame, "gamemodeMenu");
		// The finally block turns debug mode back on and rebuilds the list, so d3 sees both
		// gamemodes even if the assertion fails.
		PBCMain.debugMode = false;
		try {
			NewGame.newGame.loadGamemodes(PBCMain.main.getButtonMainFont());
			assertEquals(Arrays.asList("Basement"), names(menu));
		} finally {
			PBCMain.debugMode = true;
			NewGame.newGame.loadGamemodes(PBCMain.main.getButtonMainFont());
		}
	}
	
	@Test
	public void d3_startEntersTheGamemodesFirstRoom() {
		// newGame returns once room 1 is loaded and unlocked and has no pending actions.
		newGame("Basement");
		assertEquals(PBCMain.GAMESTATE_INGAME, PBCMain.main.getGameState());
		// The gamemode in play must be the very object from the name map.
		assertSame(Gamemode.GAMEMODES_NAMEMAP.get("Basement"), PBCMain.main.getGamemode());
		assertEquals(1, Room.CURRENT_ROOM.getRoomIndex());
		// The first level is of class 0: the cellar or the corridor.
		assertTrue(Arrays.asList("cellar", "corridor").contains(Room.CURRENT_ROOM.getRoom().getName()));
	}
	
	/** Presses Apply and waits until the game wrote options.json and went back to the options. */
	private static JSONObject apply() throws Exception {
		// Apply is detected by the file's text changing, so a write of identical text would time
		// the wait out.
		String before = Files.readString(options().toPath());
		click((Button) field(Options.options, "applyButton"));
		waitFor("Apply", () -> !read(options()).equals(before) && PBCMain.main.getGameState() == PBCMain.GAMESTATE_OPTIONS_ROOT);
		JSONReader json = new JSONReader();
		json.read(0, options());
		// Returns the freshly parsed file rather than the game's in-memory options.
		return json.getBody();
	}
	
	private static File options() {
		return new File(saveFolder(), "options.json");
	}
	
	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch(Exception e) {
			// Read errors give empty text, so a poll in apply does not throw mid-wait.
			return "";
		}
	}
	
	/** Whether the audio's current line played on since the last call. */
	private boolean plays(Audio audio) {
		SourceDataLine line = field(audio, "line");
		long position = line.getLongFramePosition();
		// This is true only on a second call that sees the same line further on; a first call, or
		// a new line, gives false.
		boolean on = line == seenLine && position > seenPosition;
		seenLine = line;
		seenPosition = position;
		return on;
	}
	
	private static void collectWavs(File folder, List<File> wavs) {
		// Recurses into every subfolder and keeps only names ending in .wav.
		for(File f : folder.listFiles()) {
			if(f.isDirectory()) collectWavs(f, wavs);
			else if(f.getName().endsWith(".wav")) wavs.add(f);
		}
	}
	
	private static List<String> names(UIMenu menu) {
		List<String> names = new ArrayList<String>();
		for(Button b : menu.getButtonList()) names.add(b.getText());
		// Sorts in natural order, so callers compare against sorted lists.
		names.sort(null);
		return names;
	}
	
	private static Button find(UIMenu menu, String text) {
		for(Button b : menu.getButtonList()) {
			if(b.getText().equals(text)) return b;
		}
		// The failure message lists the entries that are there.
		throw new AssertionError("no entry " + text + " in " + names(menu));
	}
	
	/** Types with real key presses; the game reads LWJGL's event queue, so short presses count. */
	private static void type(String text) {
		for(char c : text.toCharArray()) {
			// A newline becomes Enter; other characters map by their extended key code, which
			// covers the lower-case letters and spaces typed here.
			int key = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
			keyDown(key);
			// Each key is held 40 ms and followed by a 40 ms gap, about 80 ms a character.
			sleep(40);
			keyUp(key);
			sleep(40);
		}
	}
}
