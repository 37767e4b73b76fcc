package org.evvatix.pbc.rooms;

import static org.evvatix.pbc.GameHarness.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.main.ui.menu.MainMenu;
import org.evvatix.pbc.player.Player;
import org.evvatix.pbc.player.item.Item;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rooms, game over, and save and continue through one game of "Basement" (length 4), played to its victory. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomsTest {
	
	private static final CurrentRoom ROOM = Room.CURRENT_ROOM;
	private static final String NUMBER = "-?\\d+(\\.\\d+)?(E-?\\d+)?";
	/** Room changes each entity went through (an entity equals only itself). */
	private static final Map<Entity, Integer> CHANGES = new HashMap<Entity, Integer>();
	/** What save.dat holds, as state() gives it. */
	private static List<String> saved;
	private static int savedEntities;
	
	@BeforeClass
	public static void startGame() throws Exception {
		start("false", "false");
		newGame("Basement");
	}
	
	@Test
	public void a1_theActionKeyInTheExitFadesToTheNextRoomAndTheEntitiesFollow() {
		assertEquals(1, ROOM.getRoomIndex());
		// Left before the room's entities came in: they follow all the same.
		List<Entity> followers = changeRoom();
		assertFalse(followers.isEmpty());
		String audio = ROOM.getRoom().getJSON().getBody().getArray("background_audio").getO(0).getValue("audio").getStringValue();
		assertSame(AudioHandler.AUDIO_MAP.get(audio), ((List<?>) field(AudioHandler.BACKGROUND_AUDIO, "audioList")).get(0));
		// The room text stays while its tick counts up to ROOM_TEXT_SECS at the frame rate.
		float limit = CurrentRoom.ROOM_TEXT_SECS * PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue();
		waitFor("the room text", () -> !ROOM.nextRoomLock() || ROOM.getRoomTextTick() > 0 && ROOM.getRoomTextTick() < limit);
		assertTrue("the room text was cut short", ROOM.nextRoomLock());
		waitFor("the followers to come in", () -> copy(ROOM.getEntities()).containsAll(followers) && ROOM.getLastRoomEntities().isEmpty());
		waitFor("the end of the room change", () -> !ROOM.nextRoomLock());
		assertEquals(0, ROOM.getRoomChangeBlur(), 0);
		assertEquals(0, ROOM.getRoomTextTick(), 0);
		settle();
		for(Entity e : followers) assertEquals(1, Collections.frequency(copy(ROOM.getEntities()), e));
	}
	
	@Test
	public void a2_followersAreEvadedAfterTheirStalkRoomsAndRoomsFollowTheClasses() {
		settle();
		// The weapon is picked up for the save later; E held away from the exit changes no room.
		pickUp(item(true));
		keyDown(KeyEvent.VK_E);
		sleep(1500);
		keyUp(KeyEvent.VK_E);
		assertFalse(ROOM.nextRoomLock());
		changeRoom();
		settle();
		changeRoom();
		assertEquals(4, ROOM.getRoomIndex());
		assertTrue(Entity.evadedEntities > 0);
	}
	
	@Test
	public void b1_saveAndExitWritesTheGameAndEnablesContinue() throws Exception {
		settle();
		pickUp(item(false));
		double yaw = camera().getCameraRotationVariables("yaw");
		moveMouse(900, 500);
		waitFor("mouse look", () -> camera().getCameraRotationVariables("yaw") != yaw);
		// Set, not drained: distinct values show that no two are swapped.
		PBCMain.main.getPlayer().setPlayerLevels(0.9f, 0.6f, 0.3f);
		// Saved away from the crawlers, whose first blow after the load would change the health.
		double[] corner = {0.9, 0.9};
		for(double[] c : new double[][] {{0.9, -0.9}, {-0.9, 0.9}, {-0.9, -0.9}}) {
			if(crawlerDistance(c) > crawlerDistance(corner)) corner = c;
		}
		place(corner[0], corner[1]);
		tap(KeyEvent.VK_TAB);
		waitFor("the inventory", () -> PBCMain.main.getPlayer().getInventory().isOpen());
		click((Button) field(PBCMain.main.getPlayer().getInventory(), "exitButton"));
		waitFor("the main menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
		assertFalse(((Button) field(MainMenu.mainMenu, "resume")).isInactive());
		List<String> game = state();
		String[] lines = Files.readString(save().toPath()).split("\n");
		assertEquals(19, lines.length);
		List<String> file = new ArrayList<String>();
		file.add("gamemode " + value(lines, 1));
		file.add("index " + value(lines, 2));
		file.add("weapons " + value(lines, 3));
		file.add("items " + entries(value(lines, 4)));
		file.add("levels " + value(lines, 5) + " " + value(lines, 7) + " " + value(lines, 6));
		file.add("room " + value(lines, 8));
		file.add("entities " + entries(value(lines, 9).replaceAll("@[^@#]*(@[^@#]*@[^@#]*#)", "$1")));
		file.add("followers " + entries(value(lines, 10)));
		file.add("floor " + entries(value(lines, 11) + value(lines, 12)));
		String camera = "camera";
		for(int key = 13; key <= 17; key++) camera += " " + value(lines, key);
		file.add(camera);
		file.add("counts " + value(lines, 18) + " " + value(lines, 19));
		// The room thread runs on while the file is written.
		assertClose(game, file, 0.05);
		saved = file;
		savedEntities = value(lines, 9).split("#").length;
	}
	
	@Test
	public void b2_continueRestoresTheSavedGame() {
		// Continue must take these from save.dat, not from what the last game left in memory.
		camera().teleport(0, -0.1, 0);
		camera().setRotation(0, 0, 0);
		PBCMain.main.setGamemode(Gamemode.GAMEMODES.get("debug"));
		List<Entity> old = copy(ROOM.getEntities());
		click((Button) field(MainMenu.mainMenu, "resume"));
		// The entities are taken as soon as they are in, before they walk far.
		waitFor("the saved entities", () -> {
			List<Entity> now = copy(ROOM.getEntities());
			return now.size() == savedEntities && now.stream().noneMatch(old::contains);
		});
		String entities = state().get(6);
		waitFor("the saved room", () -> ROOM.getActionList().isEmpty());
		List<String> game = state();
		game.set(6, entities);
		assertClose(saved, game, 0.02);
	}
	
	@Test
	public void c1_theExitAfterTheLastRoomIsVictory() {
		int evaded = Entity.evadedEntities;
		leave();
		waitFor("the game over screen", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_GAMEOVER);
		assertEquals(4, ROOM.getRoomIndex());
		String text = field(GameOverScreen.gameOverScreen, "text");
		assertTrue(text, text.startsWith("You did it!"));
		assertTrue(text, text.endsWith("\nConquered rooms: 4/4\nEntities killed: 0\nEntities evaded: " + evaded + "\n"));
	}
	
	@Test
	public void c2_enterDeletesTheSaveAndReturnsToTheMenuWithoutContinue() {
		assertTrue(save().exists());
		tap(KeyEvent.VK_ENTER);
		waitFor("the main menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
		assertFalse(save().exists());
		assertTrue(((Button) field(MainMenu.mainMenu, "resume")).isInactive());
	}
	
	@Test
	public void d1_roomObjectsDrawFarthestFirstAndEquallyFarOnesCompareEqual() {
		ObjectComparer order = new ObjectComparer();
		RoomObject near = object(1), far = object(2), alsoFar = object(2);
		assertTrue(order.compare(far, near) < 0);
		assertTrue(order.compare(near, far) > 0);
		assertEquals(0, order.compare(far, alsoFar));
	}
	
	private static RoomObject object(double lengthToPlayer) {
		return new RoomObject() {
			public void render(StandardCamera c) {}
			public double getLengthToPlayer() {return lengthToPlayer;}
		};
	}
	
	/**
	 * Leaves the room by its exit and checks the next one: its class, who follows (those within
	 * their stalk_rooms, come in or not) and who counts as evaded.
	 */
	private static List<Entity> changeRoom() {
		int index = ROOM.getRoomIndex(), evaded = Entity.evadedEntities;
		List<Entity> follow = new ArrayList<Entity>(), present = copy(ROOM.getEntities());
		present.addAll(copy(field(ROOM, "roomNewEntities")));
		for(Entity e : present) {
			int changes = CHANGES.merge(e, 1, Integer::sum);
			int stalk = Entity.ENTITY_JSON_READERS.get(e.getType()).getBody().getValue("stalk_rooms").getIntegerValue();
			if(changes <= stalk) follow.add(e);
			else evaded++;
		}
		leave();
		float blur = ROOM.getRoomChangeBlur();
		assertTrue(blur > 0);
		waitFor("the next room", () -> ROOM.getRoomIndex() == index + 1);
		// None is back before entity_traveltime; only the new room's own wait for their spawn time.
		assertTrue(ROOM.getEntities().isEmpty());
		assertEquals(ROOM.getRoom().getJSON().getBody().getArray("entities").length(), ((List<?>) field(ROOM, "roomNewEntities")).size());
		assertEquals(new HashSet<Entity>(follow), new HashSet<Entity>(copy(ROOM.getLastRoomEntities())));
		assertEquals(evaded, Entity.evadedEntities);
		// Level indices 0-2 are class 0, 3 is class 1; the boiler may replace index 2 (spec_rooms).
		List<String> expected = index < 2 ? Arrays.asList("cellar", "corridor") : index == 2 ? Arrays.asList("cellar", "corridor", "boiler") : Arrays.asList("boiler");
		assertTrue(ROOM.getRoom().getName(), expected.contains(ROOM.getRoom().getName()));
		return follow;
	}
	
	private static double crawlerDistance(double[] xz) {
		double distance = 9;
		for(Entity e : copy(ROOM.getEntities())) {
			if(e.getType().equals("crawler")) distance = Math.min(distance, Math.hypot(e.getPosition()[0] - xz[0], e.getPosition()[2] - xz[1]));
		}
		return distance;
	}
	
	private static File save() {
		return new File(saveFolder(), "save.dat");
	}
	
	/** Waits until the room's own entities and the followers are all in. */
	private static void settle() {
		waitFor("the entities", () -> ((List<?>) field(ROOM, "roomNewEntities")).isEmpty() && ROOM.getLastRoomEntities().isEmpty() && !ROOM.nextRoomLock());
	}
	
	private static void leave() {
		JSONObject exit = ROOM.getRoom().getJSON().getBody().getArray("exits").getO(0);
		place(exit.getValue("x").getFloatValue(), exit.getValue("z").getFloatValue());
		keyDown(KeyEvent.VK_E);
		waitFor("the fade", () -> ROOM.nextRoomLock());
		keyUp(KeyEvent.VK_E);
	}
	
	private static void pickUp(Item item) {
		place(item.getPosition()[0], item.getPosition()[2]);
		keyDown(KeyEvent.VK_E);
		waitFor("the pick-up", () -> !ROOM.getItems().contains(item));
		keyUp(KeyEvent.VK_E);
	}
	
	private static Item item(boolean weapon) {
		for(Item i : copy(ROOM.getItems())) {
			if((i.getClass() == Weapon.class) == weapon) return i;
		}
		throw new AssertionError(ROOM.getRoom().getName());
	}
	
	/** Puts the player on the floor at x, z as room entry does, again if a frame overwrote it. */
	private static void place(double x, double z) {
		for(int i = 0; i < 20; i++) {
			camera().teleport(-x, -0.1, -z);
			sleep(300);
			if(Math.abs(camera().getCameraCords('x') + x) < 0.01 && Math.abs(camera().getCameraCords('z') + z) < 0.01) return;
		}
		fail("could not place the player");
	}
	
	/** What a save holds, read from the running game. */
	private static List<String> state() {
		Player player = PBCMain.main.getPlayer();
		List<String> state = new ArrayList<String>();
		state.add("gamemode " + PBCMain.main.getGamemode().getJSON().getBody().getValue("name").getStringValue());
		state.add("index " + ROOM.getRoomIndex());
		String weapons = "", items = "";
		for(int i = 0; i < 3; i++) weapons += path(player.getInventory().getWeapon(i)) + "#";
		for(Item[] column : (Item[][]) field(player.getInventory(), "itemSlots")) {
			for(Item i : column) items += path(i) + "#";
		}
		state.add("weapons " + weapons);
		state.add("items " + entries(items));
		state.add("levels " + player.getHealth() + " " + player.getWater() + " " + player.getFood());
		state.add("room " + ROOM.getRoom().getName());
		String entities = "", followers = "", floor = "";
		// Without the height: the room thread lowers it in place for a moment on each update.
		for(Entity e : copy(ROOM.getEntities())) entities += e.getType() + "@" + e.getPosition()[0] + "@" + e.getPosition()[2] + "@" + e.getHealth() + "#";
		for(Entity e : copy(ROOM.getLastRoomEntities())) followers += e.getType() + "@" + e.getHealth() + "#";
		for(Item i : copy(ROOM.getItems())) floor += path(i) + "@" + i.getPosition()[0] + "@" + i.getPosition()[1] + "@" + i.getPosition()[2] + "#";
		state.add("entities " + entries(entities));
		state.add("followers " + entries(followers));
		state.add("floor " + entries(floor));
		StandardCamera c = camera();
		state.add("camera " + c.getCameraCords('x') + " " + c.getCameraCords('y') + " " + c.getCameraCords('z') + " " + c.getCameraRotationVariables("yaw") + " " + c.getCameraRotationVariables("pitch"));
		state.add("counts " + Entity.killedEntities + " " + Entity.evadedEntities);
		return state;
	}
	
	private static String path(Item item) {
		return item == null ? "null" : item.getItemType().getPath();
	}
	
	private static String value(String[] lines, int key) {
		assertTrue(lines[key - 1], lines[key - 1].startsWith(key + ":"));
		return lines[key - 1].substring((key + ":").length());
	}
	
	/** The '#'-ended entries of a save line, in order of their type (a stable sort). */
	private static List<String> entries(String line) {
		List<String> entries = new ArrayList<String>();
		for(String entry : line.split("#")) {
			if(!entry.isEmpty()) entries.add(entry);
		}
		entries.sort(Comparator.comparing((String entry) -> entry.split("@")[0]));
		return entries;
	}
	
	/** Equal lines, but numbers may differ by the tolerance. */
	private static void assertClose(List<String> expected, List<String> actual, double tolerance) {
		assertEquals(expected.size(), actual.size());
		for(int i = 0; i < expected.size(); i++) {
			List<Double> e = numbers(expected.get(i)), a = numbers(actual.get(i));
			boolean close = e.size() == a.size() && expected.get(i).replaceAll(NUMBER, "0").equals(actual.get(i).replaceAll(NUMBER, "0"));
			for(int n = 0; close && n < e.size(); n++) close = Math.abs(e.get(n) - a.get(n)) <= tolerance;
			if(!close) assertEquals(expected.get(i), actual.get(i));
		}
	}
	
	private static List<Double> numbers(String text) {
		List<Double> numbers = new ArrayList<Double>();
		for(Matcher m = Pattern.compile(NUMBER).matcher(text); m.find();) numbers.add(Double.parseDouble(m.group()));
		return numbers;
	}
	
	private static StandardCamera camera() {
		return PBCMain.main.getMoveHandler().getCamera();
	}
	
	/** A copy of a list the room thread changes (this copy cannot throw for that). */
	private static <T> List<T> copy(List<T> list) {
		return new ArrayList<T>(list);
	}
}
