package org.evvatix.pbc.main.ui.menu;

import java.io.File;

import org.lwjgl.input.Keyboard;
import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.renderEngine.core.font.DynamicFont;

public class GameOverScreen {
	public static GameOverScreen gameOverScreen;
	
	/**The text which will be rendered as the death reason.*/
	private String text = "";
	private DynamicFont font;
	
	/**Creates a game over screen.
	 * @param font - The font used to render the screen.*/
	public GameOverScreen(DynamicFont font) {
		this.font = font;
		// Placeholder text so that render has something to show before the first real setDeathText
		// call.
		setDeathText(0, 1, 0, "hunger");
	}
	
	/**Sets the death text for the gameover screen. Note that parameters such as the amount of rooms won etc. should be preferably gathered right before activating this method.
	 * @param rooms - The amount of rooms conquered, should generally be lower than the "totRooms".
	 * @param totRooms - The total room count for the player.
	 * @param entitiesKilled - The total entities killed by the player.
	 * @param deathReason - The reason of the death: "killed_by_entity", "hunger", "thirst" or "victory".
	 * @return Itself.*/
	public GameOverScreen setDeathText(int rooms, int totRooms, int entitiesKilled, String deathReason) {
		// An unknown reason keeps the previous text and appends the stats after it. A null reason
		// throws.
		if(deathReason.equals("killed_by_entity")) text = "Now you know the basement can be a dangerous place.\n"; else
		if(deathReason.equals("hunger")) text = "Should have brought some food before going down here.\n"; else
		if(deathReason.equals("thirst")) text = "Should have brought some water before going down here.\n"; else
		if(deathReason.equals("victory")) text = "You did it! You successfully traveled through your basement\nand defeated the_unknown_resistance. Your parents\nare very proud over you, when you tell them."; 
		text += "\n";
		
		text += "Conquered rooms: "+rooms+"/"+totRooms+"\n";
		text += "Entities killed: "+entitiesKilled+"\n";
		// The evaded count comes from Entity's static counter when this is called, not from a
		// parameter.
		text += "Entities evaded: "+Entity.evadedEntities+"\n";
		return this;
	}
	
	/**Renders the gameover screen.*/
	public void render() {
		// The track is swapped only when it is not already queued, so calling this every frame
		// does not restart it.
		if(!AudioHandler.BACKGROUND_AUDIO.contains(AudioHandler.AUDIO_MAP.get("theme/sashimi"))) {
			AudioHandler.BACKGROUND_AUDIO.clear(); AudioHandler.BACKGROUND_AUDIO.addAudio(AudioThread.AUDIO_LOOP, AudioHandler.AUDIO_MAP.get("theme/sashimi"));
		}
		if(Keyboard.isKeyDown(Keyboard.KEY_RETURN)) {
			try {
				// The save is deleted before updateResume so that Continue becomes inactive.
				File f = new File(Computer.getStandardSavePath()+"/"+Game.getGameName()+"/save.dat");
			if(f.exists()) f.delete();
			f = null;
			} catch(Exception exc) {
				exc.printStackTrace();
			}
			MainMenu.mainMenu.updateResume(); PBCMain.main.setGameState(PBCMain.GAMESTATE_MAIN_MENU); AudioHandler.BACKGROUND_AUDIO.stopCurrent();
		}
		
		font.render((byte) 1, (byte) 4, 100, 100, 20, 60, 1, new float[] { 1f, 1f, 1f, 1f }, "Game over");
		font.render((byte) 1, (byte) 4, 100, 150, 10, 30, 1, new float[] { 1f, 1f, 1f, 1f }, text);
		// Placed 100 pixels above the bottom edge of the configured screen height.
		font.render((byte) 1, (byte) 4, 100, PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-100, 10, 30, 1, new float[] { 1f, 1f, 1f, 1f }, "Press enter to continue.");
	}
}
