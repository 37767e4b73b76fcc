/*
 * Builds and runs the new-game screen: a dropdown of gamemodes, a read-only description box, and
 * Back and Start buttons laid out on a centred 800x600 panel. The same object listens to every
 * control, so actionPerformed tells them apart by event source. Choosing a gamemode stores it in
 * currentGamemode and enables Start; Start hands that gamemode to PBCMain and switches to in-game,
 * while Back returns to the main menu. render is called each frame and calls update first, so
 * hover state is current before drawing.
 */
package org.evvatix.pbc.main.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.lwjgl.input.Mouse;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.pbc.rooms.CurrentRoom;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.font.DynamicFont;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.evvatix.renderEngine.core.ui.button.TextArea;
import org.evvatix.renderEngine.core.ui.button.UIMenu;
import org.evvatix.renderEngine.core.ui.display.KeyHandler;

public class NewGame implements ActionListener {
	public static NewGame newGame;
	private Button back;
	private Button start;
	private TextArea description;
	private UIMenu gamemodeMenu;
	private Gamemode currentGamemode;
	private float[] white = new float[]{1F, 1F, 1F, 1F};
	
	/**
	 * Both factories make a 200x40 button on the inventory texture and differ only in texture
	 * coordinates; this one is used for Back and Start, and getMenuButton for the dropdown
	 * entries.
	 */
	public Button getButton(String name, DynamicFont dynamicFont){
		Button button =  new Button(0, this);
		button.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
		button.setButtonDynamicFont(dynamicFont);
		button.setButtonTextureCoordinates(getButtonTexCoords());
		button.setSize(200, 40);
		button.setButtonText(name);
		return button;
	}
	public Button getMenuButton(String name, DynamicFont dynamicFont){
		Button button =  new Button(0, this);
		button.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
		button.setButtonDynamicFont(dynamicFont);
		button.setButtonTextureCoordinates(getMenuButtonTexCoords());
		button.setSize(200, 40);
		button.setButtonText(name);
		return button;
	}
	/**
	 * Each array holds 16 u,v pairs (32 floats); the two arrays share their v values and differ
	 * only in the u range.
	 */
	public float[] getButtonTexCoords(){
		return new float[]{0F, (float)11/15, 0.25F, (float)11/15, 0.25F, (float)12/15, 0F, (float)12/15, 0F, (float)12/15, 0.25F, (float)12/15, 0.25F, (float)13/15, 0F, (float)13/15, 0F, (float)13/15, 0.25F, (float)13/15, 0.25F, (float)14/15, 0F, (float)14/15, 0F, (float)14/15, 0.25F, (float)14/15, 0.25F, (float)15/15, 0F, (float)15/15};
	}
	public float[] getMenuButtonTexCoords(){
		return new float[]{0.25F, (float)11/15, 0.5F, (float)11/15, 0.5F, (float)12/15, 0.25F, (float)12/15, 0.25F, (float)12/15, 0.5F, (float)12/15, 0.5F, (float)13/15, 0.25F, (float)13/15, 0.25F, (float)13/15, 0.5F, (float)13/15, 0.5F, (float)14/15, 0.25F, (float)14/15, 0.25F, (float)14/15, 0.5F, (float)14/15, 0.5F, (float)15/15, 0.25F, (float)15/15};
	}
	public NewGame(DynamicFont dynamicFont){
		gamemodeMenu = new UIMenu(UIMenu.SET_NAME_AND_COLLAPSE_ON_SELECT, 0, 40, "Select", this);
		gamemodeMenu.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
		gamemodeMenu.setButtonDynamicFont(dynamicFont);
		gamemodeMenu.setButtonTextureCoordinates(getButtonTexCoords());
		gamemodeMenu.setSize(200, 40);
		description = new TextArea(0);
		description.setBorderOffset(10);
		description.setButtonDynamicFont(dynamicFont);
		description.setTexture(SpriteHandler.TEXTURES.get("gui/overlay"));
		description.setCharSize(5, 15);
		description.setCharSizeOffset(2);
		description.setSize(490, 160);
		description.setFixedHeight(true);
		description.setKeyHandler(KeyHandler.getKeyHandler());
		description.setInactive(true);
		description.setButtonTextureCoordinates(new float[]{0.9666667F, 0.10000001F, 1F, 0.10000001F, 1F, 0.13333334F, 0.9666667F, 0.13333334F, 0.9666667F, 0.10000001F, 1F, 0.10000001F, 1F, 0.13333334F, 0.9666667F, 0.13333334F, 0.9666667F, 0.10000001F, 1F, 0.10000001F, 1F, 0.13333334F, 0.9666667F, 0.13333334F, 0.9666667F, 0.10000001F, 1F, 0.10000001F, 1F, 0.13333334F, 0.9666667F, 0.13333334F});
		back = getButton("Back", dynamicFont);
		start = getButton("Start", dynamicFont);
		// loadGamemode runs only after the controls exist, since it writes to description and
		// start; starting with "#null" leaves Start disabled until a gamemode is chosen.
		updateButtonPosition();
		loadGamemode("#null");
		loadGamemodes(dynamicFont);
	}
	public void updateButtonPosition(){
		// Offsets are relative to the top-left of the 800x600 panel centred on screen; for
		// example, a 1280x720 screen gives x=240 and y=60, which puts Start at (815, 595).
		int x = PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue()/2-400;
		int y = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()/2-300;
		description.setPosition(x+285, y+350);
		gamemodeMenu.setPosition(x+25, y+25);
		back.setPosition(x+25, y+535);
		start.setPosition(x+575, y+535);
	}
	public void loadGamemodes(DynamicFont dynamicFont){
		try {
			// Clearing first means repeated calls rebuild the list instead of adding duplicates;
			// an exception is printed and leaves the list only partly filled.
			gamemodeMenu.getButtonList().clear();
			for(Gamemode gamemode : Gamemode.GAMEMODES.values()){
				// Gamemodes flagged debugg_mode are listed only when PBCMain.debugMode is set.
				if(gamemode.getJSON().getBody().getValue("debugg_mode").getBooleanValue()){
					if(PBCMain.debugMode && gamemode.getJSON().getBody().getValue("debugg_mode").getBooleanValue()){
						gamemodeMenu.addButton(getMenuButton(gamemode.getJSON().getBody().getValue("name").getStringValue(), dynamicFont));
					}
				}else{
					gamemodeMenu.addButton(getMenuButton(gamemode.getJSON().getBody().getValue("name").getStringValue(), dynamicFont));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadGamemode(String name){
		if(name.equals("#null")){
			description.setText("Please select a gamemode").buildText();
			start.setInactive(true);
			currentGamemode = null;
		}else{
			// The name is the key into GAMEMODES_NAMEMAP, and the description text comes from that
			// gamemode's JSON.
			currentGamemode = Gamemode.GAMEMODES_NAMEMAP.get(name);
			description.setText(currentGamemode.getJSON().getBody().getValue("description").getStringValue()).buildText();
			start.setInactive(false);
		}
	}
	@SuppressWarnings("static-access")
	public void update(){
		int mx = Mouse.getX();
		// Mouse Y is measured from the bottom of the window, so it is flipped against
		// screen_height; with a height of 600 and Mouse.getY() at 100, my is 500.
		int my =  PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue()-Mouse.getY();
		gamemodeMenu.checkCursorOver(mx, my);
		back.checkCursorOver(mx, my);
		start.checkCursorOver(mx, my);
	}
	@SuppressWarnings("static-access")
	public void render(){
		// The looping theme starts only if it is not already queued, so calling this every frame
		// does not restart it.
		if(!AudioHandler.BACKGROUND_AUDIO.contains(AudioHandler.AUDIO_MAP.get("theme/theme_tyops")))
		{
			AudioHandler.BACKGROUND_AUDIO.stopCurrent();
			AudioHandler.BACKGROUND_AUDIO.addAudio(AudioThread.AUDIO_LOOP, AudioHandler.AUDIO_MAP.get("theme/theme_tyops"));
		}
		if(Mouse.isGrabbed())
			Mouse.setGrabbed(false);
		update();
		int width = PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue();
		int height = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue();
		OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/new_game_back"), width/2-400, height/2-300, 800, 600);
		// The 490x300 preview sits above the description box; with no gamemode a fixed placeholder
		// is shown, otherwise the image named in the gamemode's JSON.
		if(currentGamemode == null)
			OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/gamemodes/null"), width/2-400+285, height/2-300+25, 490, 300);
		else
			OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/gamemodes/"+currentGamemode.getJSON().getBody().getValue("image").getStringValue()), width/2-400+285, height/2-300+25, 490, 300);
		description.renderDynamicFont(white);
		gamemodeMenu.renderMenuDynFont((byte)0, 5, 15, 1, white);
		back.renderDynamicFont((byte)0, 5, 15, 1, white);
		start.renderDynamicFont((byte)0, 5, 15, 1, white);
	}
	@SuppressWarnings("static-access")
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(back)){
			PBCMain.main.setGameState(PBCMain.GAMESTATE_MAIN_MENU);
		}else if(e.getSource().equals(start)){
			// The kill and evade counters are cleared and a NEW_GAMEMODE action is queued on the
			// current room before the state switches to in-game and the mouse is grabbed.
			Entity.killedEntities = 0;
			Entity.evadedEntities = 0;
			Room.lock = true;
			PBCMain.main.setGamemode(currentGamemode);
			AudioHandler.BACKGROUND_AUDIO.stopCurrent();
			Room.CURRENT_ROOM.getActionList().add(CurrentRoom.NEW_GAMEMODE);
			PBCMain.main.setGameState(PBCMain.GAMESTATE_INGAME);
			Mouse.setGrabbed(true);
		}else if(gamemodeMenu.getButtonList().contains(e.getSource())){
			// Dropdown entries are matched by membership in the menu's button list, and the action
			// command is passed on as the gamemode name.
			loadGamemode(e.getActionCommand());
		}
		// overLock is cleared after every action, whichever control fired it.
		Button.overLock = null;
	}
}
