package org.evvatix.pbc.rooms;

import static org.evvatix.pbc.GameHarness.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.player.Player;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Survival (food, water and health) and the game over reasons in the debug gamemode "Debug room". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SurvivalTest {
	
	private static final CurrentRoom ROOM = Room.CURRENT_ROOM;
	
	@BeforeClass
	public static void startGame() throws Exception {
		start("true", "false");
		newGame("Debug room");
	}
	
	@Test
	public void a1_foodAndWaterDrainAtTheGamemodesRatesPerRoomTick() {
		Player player = PBCMain.main.getPlayer();
		JSONObject gamemode = PBCMain.main.getGamemode().getJSON().getBody();
		// The entity travel counter counts room ticks, up to entity_traveltime * 60.
		int ticks = field(ROOM, "entityMoveTick");
		float food = player.getFood(), water = player.getWater();
		waitFor("room ticks", () -> (int) field(ROOM, "entityMoveTick") >= ticks + 60);
		float foodLater = player.getFood(), waterLater = player.getWater();
		int passed = (int) field(ROOM, "entityMoveTick") - ticks;
		assertTrue(ticks + passed < ROOM.getRoom().getJSON().getBody().getValue("entity_traveltime").getIntegerValue() * 60);
		float drainFood = gamemode.getValue("drain_food").getFloatValue() / 60, drainWater = gamemode.getValue("drain_water").getFloatValue() / 60;
		// Up to two ticks off: the counter and the levels are not read at the same instant.
		assertEquals(passed * drainFood, food - foodLater, drainFood * 2.5);
		assertEquals(passed * drainWater, water - waterLater, drainWater * 2.5);
		assertEquals(1, player.getHealth(), 0);
	}
	
	@Test
	public void a2_anEmptyFoodBarDrainsHealthToAHungerDeath() {
		Player player = PBCMain.main.getPlayer();
		// Set: the food would last 50 s, longer than the player outlives the cellar's crawler.
		player.setPlayerLevels(0.1f, 1, 0);
		waitFor("health to drain", () -> player.getHealth() < 0.09f);
		assertEquals(PBCMain.GAMESTATE_INGAME, PBCMain.main.getGameState());
		waitFor("the game over screen", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_GAMEOVER);
		assertEquals(0, player.getHealth(), 0);
		assertEquals(0, player.getFood(), 0);
		String text = field(GameOverScreen.gameOverScreen, "text");
		assertEquals("Should have brought some food before going down here.\n\nConquered rooms: 0/1\nEntities killed: 0\nEntities evaded: 0\n", text);
		tap(KeyEvent.VK_ENTER);
		waitFor("the main menu", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_MAIN_MENU);
	}
	
	@Test
	public void a3_anEmptyWaterBarEndsInThirst() {
		newGame("Debug room");
		// The room thread must not run the last game's player (empty food) before the reset.
		assertEquals("Start went straight back to the game over screen", PBCMain.GAMESTATE_INGAME, PBCMain.main.getGameState());
		Player player = PBCMain.main.getPlayer();
		player.setPlayerLevels(0.1f, 0, 1);
		waitFor("the game over screen", () -> PBCMain.main.getGameState() == PBCMain.GAMESTATE_GAMEOVER);
		assertEquals(0, player.getWater(), 0);
		assertTrue(player.getFood() > 0);
		String text = field(GameOverScreen.gameOverScreen, "text");
		assertTrue(text, text.startsWith("Should have brought some water before going down here.\n"));
	}
	
}
