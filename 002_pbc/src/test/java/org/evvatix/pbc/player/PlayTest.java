/*
 * Plays one game of the Basement with real input and checks the results by polling game state. The
 * harness and a Robot press keys and move and click the mouse, and each check waits for a
 * condition to hold. The tests run in name order and share that one game, so each relies on what
 * the earlier ones left: the pistol picked up in b is fired in e, f and g, and the crawler hit in
 * da is killed in e. place and turn repeat their camera writes until a frame stops overwriting
 * them. press, fire and clickUntil hold an input until a supplied condition holds, then release it
 * and wait for the game to see the release.
 */
package org.evvatix.pbc.player;

import static org.evvatix.pbc.GameHarness.*;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.FloatControl;

import org.evvatix.pbc.GameHarness;
import org.evvatix.pbc.audiosystem.Audio;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.Particles;
import org.evvatix.pbc.player.item.Item;
import org.evvatix.pbc.player.item.Weapon;
import org.evvatix.pbc.projectile.SpriteProjectile;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.evvatix.pbc.rooms.CurrentRoom;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.renderable.GLBuffer;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.input.Mouse;

/** The Basement: up to k in the cellar (walls at x, z = +-1.48, floor y = 0), then in the corridor. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	
	/**
	 * Used only by bar, which reads the inventory overlay's pixels off the screen.
	 */
	private static Robot robot;
	
	@BeforeClass
	public static void startInTheCellar() throws Exception {
		// Robot's constructor throws in a headless environment, so the class fails before any game
		// starts.
		robot = new Robot();
		start("false", "false");
		// The early tests rely on the cellar's fixed walls and the order of its items.
		startIn("cellar");
	}
	
	@Test
	public void a_crawlerAppearsAndStaysWhileThePlayerIsOutOfRange() {
		// Runs right after the game starts, while the entity list is still empty and crawler()
		// returns null.
		assertNull("not before entity_spawn_time", crawler());
		place(-1.3, 1.3, 0);
		waitFor("the crawler", () -> crawler() != null);
		// Cloned so the comparison two seconds later sees the spawn point, not whatever the
		// returned array holds by then.
		double[] spawned = crawler().getPosition().clone();
		sleep(2000);
		assertEquals("searching 3.2 away", spawned[0], crawler().getPosition()[0], 1e-9);
		assertEquals(spawned[2], crawler().getPosition()[2], 1e-9);
		// Five or more away (here beside the room) its idle sound is silent, not at full volume.
		place(spawned[0] + (spawned[0] > 0 ? -5.5 : 5.5), spawned[2], 0);
		FloatControl idle = AudioHandler.AUDIO_MAP.get("entities/crawler/idle").getVolumeControl();
		// Polled, because the volume changes over frames and must reach the control's exact
		// minimum.
		waitFor("the idle sound to fall silent", () -> idle.getValue() == idle.getMinimum());
	}
	
	@Test
	public void b_itemsLieOnTheFloorAndOnlyNearOnesArePickedUp() {
		for(Item i : Room.CURRENT_ROOM.getItems()) assertEquals("placed at y 0.1", 0, i.getPosition()[1], 1e-3);
		// The cellar's first item is taken as the pistol; test c expects it in weapon slot 0.
		Item pistol = Room.CURRENT_ROOM.getItems().get(0);
		place(0.4, 0.35, 0);
		// A one-element array, so the lambda can change it: the first poll checks that the pistol
		// stays put at this distance, then moves the player closer, and later polls wait for the
		// pick-up.
		boolean[] far = {true};
		press("E", () -> {
			if(far[0]) {
				sleep(1500);
				assertTrue("0.27 away", Room.CURRENT_ROOM.getItems().contains(pistol));
				place(0.4, 0.6, 0);
				far[0] = false;
			}
			return !Room.CURRENT_ROOM.getItems().contains(pistol);
		});
		// The same object must move from the floor list into weapon slot 0.
		assertSame(pistol, inv().getWeapon(0));
	}
	
	@Test
	public void c_numberKeysEquipAndFTogglesTheLight() {
		// Starts far from the crawler, so it cannot interrupt the key presses.
		away();
		Weapon pistol = inv().getWeapon(0);
		press("1", () -> player().getEquippedWeapon() == pistol);
		// The weapon's menu button at buttonItemMenuPos reads Unequip while the weapon is
		// equipped; test k toggles it through that menu.
		assertEquals("Unequip", pistol.getButton(Weapon.buttonItemMenuPos).getText());
		assertTrue(Room.CURRENT_ROOM.isPlayerLightActive());
		press("F", () -> !Room.CURRENT_ROOM.isPlayerLightActive());
		press("F", () -> Room.CURRENT_ROOM.isPlayerLightActive());
		// Key 2 is held for 1.5 s and released; slot 2 is empty, so the pistol must stay equipped.
		press("2", () -> {
			sleep(1500);
			return true;
		});
		assertSame("slot 2 is empty", pistol, player().getEquippedWeapon());
		// Pressing the equipped slot's key again unequips the weapon, and the light goes out with
		// it.
		press("1", () -> player().getEquippedWeapon() == null);
		assertFalse(Room.CURRENT_ROOM.isPlayerLightActive());
		press("1", () -> player().getEquippedWeapon() == pistol);
	}
	
	@Test
	public void d_crawlerComesSoundingFromItsSideAndScratches() {
		double[] c = crawler().getPosition().clone();
		// Example: a crawler at x 0.8 gives side -1, which puts the player at x -0.4, toward the
		// room's middle.
		double side = c[0] > 0 ? -1 : 1;
		place(c[0] + 1.2 * side, c[2], 0);
		Audio punch = AudioHandler.AUDIO_MAP.get("ingame/player/punch"), step = AudioHandler.AUDIO_MAP.get("entities/crawler/step");
		// An earlier punch must end first, so that seeing the sound later belongs to this attack.
		waitFor("the last punch to end", () -> !AudioHandler.INSTANT_AUDIO.contains(punch));
		float health = player().getHealth();
		// Copied, so the new scratch marks can be told apart with contains.
		ArrayList<?> scratches = new ArrayList<>((ArrayList<?>) field(player(), "scratchList"));
		waitFor("the chase", () -> Math.abs(crawler().getPosition()[0] - c[0]) > 0.2);
		// Example: with side -1 the pan must exceed 0.5, toward the player's right where the
		// crawler is.
		assertTrue("panned toward it", -side * step.getPositionControl().getValue() > 0.5);
		assertTrue("quieter 1 away", step.getVolumeControl().getValue() < -0.5);
		boolean[] punched = {false};
		waitFor("a scratch", () -> {
			// The punch sound may start and end between two polls before the health drops, so it
			// is recorded on every poll and also accepted if it is still playing afterward.
			punched[0] |= AudioHandler.INSTANT_AUDIO.contains(punch);
			return player().getHealth() < health;
		});
		// One scratch costs 0.1 health.
		assertEquals(health - 0.1, player().getHealth(), 1e-4);
		assertTrue(((ArrayList<?>) field(player(), "scratchList")).stream().anyMatch(m -> !scratches.contains(m)));
		assertTrue(punched[0] || AudioHandler.INSTANT_AUDIO.contains(punch));
	}
	
	@Test
	public void da_aPelletHittingTheCrawlersLowerLeftHalfHurtsItAndEndsThere() {
		Entity crawler = crawler();
		// One unit along +z from the crawler, which the placement faces along -z.
		place(crawler.getPosition()[0], crawler.getPosition()[2] + 1, 0);
		// Waits until the crawler shows no damage, so the hit is checked from an unhurt state.
		waitFor("the crawler unhurt", () -> !crawler.isDamaged());
		// Facing it along -z, its quad spans x +-0.05 and y 0..0.2; the hit test raises a pellet
		// by half its height. The point aimed at lies below the diagonal from top left to bottom
		// right.
		double[] c = crawler.getPosition().clone();
		// Built and added directly instead of fired, so it leaves from an exact point; its
		// collision mode lets it hit both the room and entities.
		SuperProjectile pellet = new SpriteProjectile(false, SuperProjectile.COLLISION_ROOM_AND_ENTITY, new double[] {c[0] - 0.04, c[1] - 0.06, c[2] + 0.3}, new double[] {0, 0, -1}, SuperProjectile.PROJECTILE_TYPES.get("pellet"));
		float health = crawler.getHealth();
		// From here the room's update moves the pellet and removes it from the list when it ends.
		Room.CURRENT_ROOM.getProjectiles().add(pellet);
		waitFor("the pellet to end", () -> !Room.CURRENT_ROOM.getProjectiles().contains(pellet));
		// Exactly one point of health is lost.
		assertEquals(health - 1, crawler.getHealth(), 1e-6);
		// The pellet must end within 0.1 of the crawler along z, not fly on past it.
		assertEquals("ended at the crawler", crawler.getPosition()[2], pellet.getPosition(2), 0.1);
	}
	
	@Test
	public void e_pelletsHurtAndKillTheCrawler() {
		Entity crawler = crawler();
		double[] p = away(), c = crawler.getPosition();
		// Yaw from atan2(dx, pz - cz), where p is {x, z}. Example: player at (1.2, 1.2), crawler
		// at (-0.5, -0.5): atan2(-1.7, 1.7) is -45 degrees.
		turn(Math.toDegrees(Math.atan2(c[0] - p[0], p[1] - c[2])), 0);
		int killed = Entity.killedEntities;
		boolean[] hurt = {false};
		fire(() -> {
			// Gathered over the polls, because the damaged state and its sprite can pass before
			// the crawler dies.
			hurt[0] |= crawler.isDamaged() && crawler.getHealth() < 3 && field(crawler, "currentSprite") == field(crawler, "damageSprite");
			return !Room.CURRENT_ROOM.getEntities().contains(crawler);
		});
		assertTrue(hurt[0]);
		assertTrue(crawler.getHealth() <= 0);
		assertEquals(killed + 1, Entity.killedEntities);
	}
	
	@Test
	public void f_pistolFiresPelletsWithSpreadAtItsRate() {
		// Yaw 180 faces +z, as the direction check below expects.
		place(0.3, 0.3, 180);
		// old holds the projectiles already present, so only this burst's shots are counted.
		ArrayList<SuperProjectile> old = new ArrayList<>(Room.CURRENT_ROOM.getProjectiles()), shots = new ArrayList<>();
		boolean[] sound = {false};
		long millis = fire(() -> {
			// Iterates over a snapshot, skipping nulls, because the room thread changes the list
			// meanwhile.
			for(SuperProjectile s : Room.CURRENT_ROOM.getProjectiles().toArray(new SuperProjectile[0])) if(s != null && !old.contains(s) && !shots.contains(s)) shots.add(s);
			sound[0] |= AudioHandler.INSTANT_AUDIO.contains(AudioHandler.AUDIO_MAP.get("weapons/pistol/fire"));
			return shots.size() >= 6;
		});
		assertTrue(sound[0]);
		// At 240 rpm one shot comes every 250 ms, with two extra allowed. Example: 6 shots in 1000
		// ms against a limit of 1000 / 250 + 2 = 6 passes.
		assertTrue("rpm 240: " + shots.size() + " in " + millis + " ms", shots.size() <= millis / 250 + 2);
		ArrayList<double[]> dirs = new ArrayList<>();
		for(SuperProjectile s : shots) {
			double[] dir = field(s, "startVelVector");
			assertTrue("along the view, +z", dir[2] > 0.99);
			// No two shots may share both their x and y direction parts; that is the spread.
			for(double[] other : dirs) assertFalse(dir[0] == other[0] && dir[1] == other[1]);
			dirs.add(dir);
		}
	}
	
	@Test
	public void g_pelletsHittingAWallLeaveBlood() {
		// Faces the wall at z -1.48 from 0.48 away.
		place(0.3, -1, 0);
		ArrayList<?> blood = field(Room.CURRENT_ROOM.getBlood(), "bloodVertexList");
		int before = blood.size();
		SuperProjectile[] pellet = {null};
		// The assignment inside the condition keeps the first projectile seen.
		fire(() -> (pellet[0] = Room.CURRENT_ROOM.getProjectiles().isEmpty() ? null : Room.CURRENT_ROOM.getProjectiles().get(0)) != null);
		waitFor("the hit", () -> !Room.CURRENT_ROOM.getProjectiles().contains(pellet[0]));
		assertTrue(pellet[0].isDestroyed());
		assertEquals("at the wall", -1.48, pellet[0].getPosition(2), 0.02);
		// The blood vertex list must grow by at least 12 entries.
		assertTrue(blood.size() >= before + 12);
		// The blood buffer has an id only after the UPDATE_BLOOD_GRAPHICS action has left the
		// room's action list.
		waitFor("the upload", () -> !Room.CURRENT_ROOM.getActionList().contains(CurrentRoom.UPDATE_BLOOD_GRAPHICS));
		assertNotEquals(0, ((GLBuffer) field(Room.CURRENT_ROOM.getBlood(), "bloodVertexBuffer")).getId());
		// Pellets leave the smoke list empty; the flares in test l fill it.
		assertTrue("pellets emit no particles", Particles.PARTICLE_SYSTEMS_3D.get("smoke").getParticleList().isEmpty());
	}
	
	@Test
	public void h_keysWalkAlongTheViewOnTheFloorAndWallsStop() {
		place(0.5, 0.5, 0);
		double[] a = eye();
		// W must carry the eye 0.03 toward -z.
		press("W", () -> eye()[2] < a[2] - 0.03);
		double[] b = still();
		assertEquals("forward is -z", a[0], b[0], 1e-6);
		press("D", () -> eye()[0] > b[0] + 0.03);
		assertEquals("right is +x", b[2], still()[2], 1e-6);
		// 0.18 in front of the wall at z -1.48.
		place(0.5, -1.3, 0);
		double[] min = {0}, off = {0};
		long[] reached = {0};
		// W stays held for 3 s after the eye passes z -1.47, while the lowest z and the largest
		// drift from eye height 0.1 are tracked.
		press("W", () -> {
			min[0] = Math.min(min[0], eye()[2]);
			off[0] = Math.max(off[0], Math.abs(eye()[1] - 0.1));
			if(reached[0] == 0 && eye()[2] < -1.47) reached[0] = System.currentTimeMillis();
			return reached[0] != 0 && System.currentTimeMillis() > reached[0] + 3000;
		});
		assertTrue("never past the wall: " + min[0], min[0] >= -1.48 - 1e-6);
		assertTrue("feet on the floor: " + off[0], off[0] < 0.005);
	}
	
	@Test
	public void i_spaceJumpsAndGravityBringsThePlayerDown() {
		place(0, 0, 0);
		waitFor("the player in the air", () -> {
			// Eye height 0.4, repeated until a frame no longer puts the player back.
			cam().teleport(0, -0.4, 0);
			sleep(100);
			return eye()[1] > 0.3;
		});
		// Gravity must bring the eye back to 0.1.
		waitFor("the fall", () -> Math.abs(eye()[1] - 0.1) < 1e-3);
		press("SPACE", () -> eye()[1] > 0.2);
		waitFor("the landing", () -> Math.abs(eye()[1] - 0.1) < 1e-3);
	}
	
	@Test
	public void j_mouseLooksAndPitchStopsAt90() {
		place(0, 0, 0);
		moveMouse(640, 360);
		// Zeroes the rotation, so only the next move counts.
		turn(0, 0);
		// 100 px right and 100 px down from (640, 360) give 10 degrees of yaw and of pitch.
		moveMouse(740, 460);
		waitFor("the look", () -> cam().getCameraRotationVariables("yaw") != 0);
		sleep(200);
		// mouse_sense 100: a tenth of a degree a pixel; right turns right, down looks down.
		assertEquals(10, cam().getCameraRotationVariables("yaw"), 1e-3);
		assertEquals(10, cam().getCameraRotationVariables("pitch"), 1e-3);
		// Kept off the screen's edge, where the grabbed pointer is warped back to the middle.
		moveMouse(740, 60);
		// From pitch 50, a 600 px move down would give 50 + 60 = 110 degrees; pitch stops at 90.
		turn(0, 50);
		moveMouse(740, 660);
		waitFor("the look down", () -> cam().getCameraRotationVariables("pitch") != 50);
		assertEquals(90, cam().getCameraRotationVariables("pitch"), 0);
		turn(0, -50);
		// From -50, 600 px up would give -110; pitch stops at -90.
		moveMouse(740, 60);
		waitFor("the look up", () -> cam().getCameraRotationVariables("pitch") != -50);
		assertEquals(-90, cam().getCameraRotationVariables("pitch"), 0);
	}
	
	@Test
	public void k_inventoryDragsUsesShowsDropsAndEquips() {
		// Items 0 and 1 on the cellar floor at this point are taken as the food and the water.
		Item food = Room.CURRENT_ROOM.getItems().get(0), water = Room.CURRENT_ROOM.getItems().get(1);
		pickUp(food);
		pickUp(water);
		// Opening the inventory must release the pointer.
		press("TAB", () -> inv().isOpen());
		assertFalse(Mouse.isGrabbed());
		// The panel's corner is at (340, 160); the bars start at (410, 189) and (410, 260).
		waitFor("the panel", () -> bar(205) > 0);
		// A full bar is 140 px long, with 3 px of slack. Example: water at 0.5 gives 70 px.
		assertEquals(140 * player().getWater(), bar(205), 3);
		assertEquals(140 * player().getFood(), bar(275), 3);
		// Item slot (i, j) is centred at (630 + 60 i, 200 + 64 j), weapon slot 0 at (900, 230).
		Item[][] slots = field(inv(), "itemSlots");
		assertSame(food, slots[0][0]);
		// (690, 200) is slot (1, 0), where the water lies; (750, 264) is slot (2, 1).
		drag(690, 200, 750, 264);
		assertSame(water, slots[2][1]);
		assertNull(slots[1][0]);
		// Weapon slot 0 dropped on (810, 328), item slot (3, 2), must stay where it was.
		drag(900, 230, 810, 328);
		assertNull("a weapon is no item", slots[3][2]);
		assertNotNull(inv().getWeapon(0));
		float w = player().getWater(), f = player().getFood();
		// Button 0 uses the food: +0.4 food and +0.05 water, each capped at 1.
		menu(630, 200, 0);
		assertEquals(Math.min(1, f + 0.4), player().getFood(), 0.01);
		assertEquals(Math.min(1, w + 0.05), player().getWater(), 0.01);
		assertSame("1 of 2 uses", food, slots[0][0]);
		// The second use empties the slot.
		menu(630, 200, 0);
		assertNull(slots[0][0]);
		// Button 1 opens the water's information panel.
		menu(750, 264, 1);
		var info = inv().getItemInformation();
		assertTrue(info.isOpen());
		Button text = field(info, "textArea");
		assertEquals(water.getItemType().getJSON().getBody().getValue("info").getStringValue(), field(text, "text"));
		assertTrue(text.getHeight() > 200);
		// The scroll range equals the text's height.
		assertEquals(text.getHeight(), (int) field(field(info, "scrollBar"), "scrollRange"));
		clickUntil(690, 467, 0, () -> true);
		waitFor("Close", () -> !info.isOpen());
		// Button 2 drops the water at the player's x; it then falls to the floor.
		menu(750, 264, 2);
		assertNull(slots[2][1]);
		assertTrue(Room.CURRENT_ROOM.getItems().contains(water));
		assertEquals(eye()[0], water.getPosition()[0], 1e-3);
		waitFor("the drop on the floor", () -> water.getPosition()[1] < 1e-3);
		Weapon pistol = inv().getWeapon(0);
		// The weapon's menu button toggles between unequipping and equipping.
		menu(900, 230, Weapon.buttonItemMenuPos);
		assertNull(player().getEquippedWeapon());
		assertEquals("Equip", pistol.getButton(Weapon.buttonItemMenuPos).getText());
		menu(900, 230, Weapon.buttonItemMenuPos);
		assertSame(pistol, player().getEquippedWeapon());
		assertEquals("Unequip", pistol.getButton(Weapon.buttonItemMenuPos).getText());
		press("TAB", () -> !inv().isOpen());
		// Closing the inventory grabs the pointer again.
		assertTrue(Mouse.isGrabbed());
	}
	
	@Test
	public void l_flareGunGlowsAndItsFlaresSmoke() {
		// startIn saves, exits and starts new games until the corridor comes first.
		startIn("corridor");
		// The corridor's item 1 is taken as the flare gun.
		Item gun = Room.CURRENT_ROOM.getItems().get(1);
		pickUp(gun);
		List<?> fire = Particles.PARTICLE_SYSTEMS_3D.get("fire").getParticleList(), smoke = Particles.PARTICLE_SYSTEMS_3D.get("smoke").getParticleList();
		assertTrue(fire.isEmpty());
		press("1", () -> player().getEquippedWeapon() == gun);
		waitFor("the glow", () -> !fire.isEmpty());
		// Fires until smoke particles appear.
		fire(() -> !smoke.isEmpty());
		press("1", () -> player().getEquippedWeapon() == null);
		waitFor("the glow to die", () -> fire.isEmpty());
	}
	
	@Test
	public void m_watcherSpitsAtThePlayer() {
		place(0, 0.5, 0);
		float health = player().getHealth();
		waitFor("a spit at the player", () -> {
			// Only projectiles whose collision mode includes the player count; one counts when its
			// start direction and the line to the eye give a ratio above 0.99.
			for(SuperProjectile s : Room.CURRENT_ROOM.getProjectiles().toArray(new SuperProjectile[0])) if(s != null && (int) field(s, "collisionMode") == SuperProjectile.COLLISION_ROOM_AND_PLAYER) {
				double[] d = field(s, "startVelVector"), e = eye();
				double x = e[0] - s.getPosition(0), y = e[1] - s.getPosition(1), z = e[2] - s.getPosition(2);
				if((d[0] * x + d[1] * y + d[2] * z) / Math.sqrt(x * x + y * y + z * z) > 0.99) return true;
			}
			return false;
		});
		waitFor("a hit", () -> player().getHealth() < health);
		// One spit costs 0.08 health.
		assertEquals("spit damage", health - 0.08, player().getHealth(), 1e-4);
	}
	
	private static Entity crawler() {
		// null when the room has no entities; the tests treat entity 0 as the crawler.
		return Room.CURRENT_ROOM.getEntities().isEmpty() ? null : Room.CURRENT_ROOM.getEntities().get(0);
	}
	
	private static Player player() {
		return PBCMain.main.getPlayer();
	}
	
	private static Inventory inv() {
		return player().getInventory();
	}
	
	private static StandardCamera cam() {
		return PBCMain.main.getMoveHandler().getCamera();
	}
	
	/** The eye: the camera stores it negated. */
	private static double[] eye() {
		return new double[] {-cam().getCameraCords('x'), -cam().getCameraCords('y'), -cam().getCameraCords('z')};
	}
	
	/** Where the player stands once a walk has ended: a frame's push is applied in the next one. */
	private static double[] still() {
		double[][] e = {null};
		waitFor("the player to stand", () -> {
			double[] a = eye();
			sleep(700);
			// Standing means x and z stay unchanged over 700 ms; e keeps the second reading.
			return a[0] == (e[0] = eye())[0] && a[2] == e[0][2];
		});
		return e[0];
	}
	
	/** A game in the given first room, drawn at random (the cellar twice as often): like a player, save, exit and start over until it is. */
	private static void startIn(String room) {
		// Up to 25 games, then the test fails.
		for(int i = 0; i < 25; i++) {
			if(PBCMain.main.getGameState() == PBCMain.GAMESTATE_INGAME) {
				if(Room.CURRENT_ROOM.getRoom().getName().equals(room)) return;
				// The exit button is in the inventory, which is opened only if it is closed.
				if(!inv().isOpen()) press("TAB", () -> inv().isOpen());
				Button exit = field(inv(), "exitButton");
				// Clicks 100 px right of and 15 px below the button's origin.
				clickUntil(exit.getX() + 100, exit.getY() + 15, 0, () -> true);
				waitFor("the main menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
			}
			// Also runs when no game is in progress.
			newGame("Basement");
		}
		fail("never in the " + room);
	}
	
	/** Feet on the floor at (x, z), as CurrentRoom.nextRoom places the player; again until no frame in progress writes its own back. */
	private static void place(double x, double z, double yaw) {
		waitFor("the player at " + x + ", " + z, () -> {
			// Camera y -0.1 puts the eye at 0.1.
			cam().teleport(-x, -0.1, -z);
			sleep(600);
			return Math.abs(eye()[0] - x) < 1e-3 && Math.abs(eye()[2] - z) < 1e-3;
		});
		turn(yaw, 0);
	}
	
	private static void turn(double yaw, double pitch) {
		waitFor("the turn", () -> {
			cam().setRotation(yaw, pitch, 0);
			sleep(600);
			// Exact equality: the values must read back exactly as set.
			return cam().getCameraRotationVariables("yaw") == yaw && cam().getCameraRotationVariables("pitch") == pitch;
		});
	}
	
	/** Into the corner farthest from the crawler: it takes seconds to come back. */
	private static double[] away() {
		// Example: a crawler at (0.7, -0.4) gives p = (-1.2, 1.2).
		double[] p = {crawler().getPosition()[0] > 0 ? -1.2 : 1.2, crawler().getPosition()[2] > 0 ? -1.2 : 1.2};
		place(p[0], p[1], 0);
		return p;
	}
	
	private static void pickUp(Item item) {
		place(item.getPosition()[0], item.getPosition()[2], 0);
		press("E", () -> !Room.CURRENT_ROOM.getItems().contains(item));
	}
	
	/** Holds the key (a binding's name) until the game has it down and done holds, then until the game has it up. */
	private static void press(String key, BooleanSupplier done) {
		// Letters and digits map to their own char codes, for instance "E" gives 'E', VK_E; only
		// TAB and SPACE need constants.
		int code = key.equals("TAB") ? KeyEvent.VK_TAB : key.equals("SPACE") ? KeyEvent.VK_SPACE : key.charAt(0);
		GameHarness.press(code, key, done);
	}
	
	/** Holds the left button, once the weapon rests (it sways after equipping and turning), until done; returns the milliseconds. */
	private static long fire(BooleanSupplier done) {
		// Diagonal entries near 1 mean the weapon no longer sways.
		waitFor("the weapon at rest", () -> WeaponStatic.getWeaponMatrix()[0][0] > 0.99999 && WeaponStatic.getWeaponMatrix()[1][1] > 0.99999);
		long start = System.currentTimeMillis();
		// -1 leaves the pointer where it is.
		clickUntil(-1, -1, 0, done);
		return System.currentTimeMillis() - start;
	}
	
	/** As press, for a mouse button (LWJGL's index) at (x, y) or where the pointer is; buttons act on the release. */
	private static void clickUntil(int x, int y, int button, BooleanSupplier done) {
		if(x >= 0) {
			moveMouse(x, y);
			// Only x is compared before pressing.
			waitFor("the pointer", () -> Mouse.getX() == x);
		}
		// Button 0 is the left button; any other index uses the right one.
		int mask = button == 0 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		mousePress(mask);
		try {
			waitFor("the button down", () -> Mouse.isButtonDown(button));
			waitFor("the click", done);
		} finally {
			// Released even if a wait fails, so no button stays held into the next test.
			mouseRelease(mask);
			waitFor("the button up", () -> !Mouse.isButtonDown(button));
		}
	}
	
	private static void drag(int x, int y, int toX, int toY) {
		clickUntil(x, y, 0, () -> {
			// A non-null grabbed item means the press picked it up; the pointer then moves while
			// the button is still down, and the release drops the item.
			if(((Item[]) field(inv(), "grabbedItem"))[0] == null) return false;
			moveMouse(toX, toY);
			waitFor("the pointer", () -> Mouse.getX() == toX);
			return true;
		});
		waitFor("the drop", () -> ((Item[]) field(inv(), "grabbedItem"))[0] == null);
	}
	
	/** Right-clicks the slot at (x, y), then the menu's index-th button. */
	private static void menu(int x, int y, int index) {
		clickUntil(x, y, 1, () -> field(inv(), "itemMenu") != null);
		// Example: index 2 clicks at (x + 50, y + 37).
		clickUntil(x + 50, y + 7 + 15 * index, 0, () -> true);
		waitFor("the menu to close", () -> field(inv(), "itemMenu") == null);
	}
	
	/** Length of the bar on a screen row: the overlay's colour from x 410 on. */
	private static int bar(int y) {
		BufferedImage row = robot.createScreenCapture(new Rectangle(410, y, 160, 1));
		int x = 0;
		while(x < 160 && (row.getRGB(x, 0) & 0xffffff) == 0x1e1e22) x++;
		return x;
	}
}
