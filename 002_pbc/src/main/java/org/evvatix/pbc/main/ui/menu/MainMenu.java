/*
 * Builds and drives the title screen: four buttons laid out around the screen centre and checked
 * against the cursor each frame. render is called once per frame; it keeps the menu theme looping,
 * frees the mouse, updates hover state, draws the title image and then the buttons. Clicks arrive
 * through actionPerformed, which switches PBCMain's game state. Continue is enabled only while
 * save.dat exists under the standard save path, checked at construction and again through
 * updateResume.
 */
package org.evvatix.pbc.main.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.pbc.rooms.CurrentRoom;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.font.DynamicFont;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.ui.button.Button;

/**The main menu.*/
public class MainMenu implements ActionListener {
	public static MainMenu mainMenu;
	
	/**
	 * Every menu button gets action id 0 and this menu as its listener, so actionPerformed tells
	 * them apart by event source rather than by id.
	 */
	public Button getButton(String text, DynamicFont font) {
		Button button = new Button(0, this);
		button.setTexture(SpriteHandler.TEXTURES.get("gui/inventory"));
		button.setButtonDynamicFont(font);
		button.setButtonTextureCoordinates(getButtonTexCoords());
		button.setSize(200, 40);
		button.setButtonText(text);
		return button;
	}
	/**
	 * Returns four quads of eight floats (u,v per corner), each spanning u 0 to 0.25 of the
	 * 'gui/inventory' texture and stacked in v bands 176-192, 192-208, 208-224 and 224-240 out of
	 * 240.
	 */
	public float[] getButtonTexCoords() {
		return new float[] { (float) 0d, (float) (176d / 240d), (float) (64d / 256d), (float) (176d / 240d), (float) (64d / 256d), (float) (192d / 240d), (float) 0d, (float) (192d / 240d),
				(float) 0d, (float) (192d / 240d), (float) (64d / 256d), (float) (192d / 240d), (float) (64d / 256d), (float) (208d / 240d), (float) 0d, (float) (208d / 240d),
				(float) 0d, (float) (208d / 240d), (float) (64d / 256d), (float) (208d / 240d), (float) (64d / 256d), (float) (224d / 240d), (float) 0d, (float) (224d / 240d),
				(float) 0d, (float) (224d / 240d), (float) (64d / 256d), (float) (224d / 240d), (float) (64d / 256d), (float) (240d / 240d), (float) 0d, (float) (240d / 240d) };
	}
	
	private Button resume, newGame, options, quit;
	
	/**Constructs the main menu.
	 * @param font - The standard dynamic font.*/
	public MainMenu(DynamicFont font) {
		boolean exists = false;
		// If building the save path throws, exists stays false and Continue starts inactive.
		try {
			File f = new File(Computer.getStandardSavePath()+"/"+Game.getGameName()+"/save.dat");
		exists = f.exists();
		f = null;
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		resume = getButton("Continue", font);
		resume.setInactive(!exists);
		newGame = getButton("New game", font);
		options = getButton("Options", font);
		quit = getButton("Quit", font);
		updateButtonPosition();
	}
	/**Updates whether the continue button is active, depending on if a save file exists.*/
	public void updateResume() {
		try {
			File f = new File(Computer.getStandardSavePath()+"/"+Game.getGameName()+"/save.dat");
		resume.setInactive(!f.exists());
		f = null;
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	
	/**Updates the buttons with propor positioning.*/
	public void updateButtonPosition() {
		// Buttons are 200x40 and centred horizontally, 50 px apart going down from mid-screen; at
		// 800x600 Continue sits at (300,300) and Quit at (300,450).
		int w = PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), h = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue();
		resume.setPosition(w/2 - resume.getWidth()/2, h/2);
		newGame.setPosition(w/2 - newGame.getWidth()/2, h/2+50);
		options.setPosition(w/2 - options.getWidth()/2, h/2+100);
		quit.setPosition(w/2 - quit.getWidth()/2, h/2+150);
	}
	/**Updates the buttons.*/
	public void updateButtons() {
		// LWJGL reports mouse Y from the bottom edge, so it is flipped to top-down to match button
		// positions: with height 600, Mouse.getY() of 100 gives my 500.
		int mx = Mouse.getX(), my = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY();
		resume.checkCursorOver(mx, my);
		newGame.checkCursorOver(mx, my);
		options.checkCursorOver(mx, my);
		quit.checkCursorOver(mx, my);
	}
	
	private float[] white = new float[] {1f, 1f, 1f, 1f};
	
	/**Renders the main menu.*/
	public void render() {
		// Switches the title texture's minifying filter to linear, overriding the nearest filter
		// set in loadTexturesGL, then unbinds the texture.
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, SpriteHandler.TEXTURES.get("gui/title").getTextureId()); GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR); GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		// The theme is queued only when it is absent, so it keeps looping instead of restarting
		// every frame.
		if(!AudioHandler.BACKGROUND_AUDIO.contains(AudioHandler.AUDIO_MAP.get("theme/theme_tyops"))) {
			AudioHandler.BACKGROUND_AUDIO.clear(); AudioHandler.BACKGROUND_AUDIO.addAudio(AudioThread.AUDIO_LOOP, AudioHandler.AUDIO_MAP.get("theme/theme_tyops"));
		}
		if(Mouse.isGrabbed()) Mouse.setGrabbed(false);
		updateButtons();
		int w = PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), h = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue();
		if(PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue()<800) {
			// On screens narrower than 800 px the title is scaled to the full screen width with
			// its aspect ratio kept: a 512x128 image at width 640 is drawn at 640x160.
			int tw = PBCMain.main.getOptions().getBody().getValue("screen_width").getIntegerValue(), th = (int) ((float) SpriteHandler.TEXTURES.get("gui/title").getHeight()/SpriteHandler.TEXTURES.get("gui/title").getWidth() * PBCMain.main. getOptions().getBody().getValue("screen_width").getFloatValue());
			OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/title"), w/2 - tw/2, h/2 - 150 - th/2, tw, th);
		} else {
			OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/title"), w/2 - SpriteHandler.TEXTURES.get("gui/title").getWidth()/2, h/2 - 150 - SpriteHandler.TEXTURES.get("gui/title").getHeight()/2, SpriteHandler.TEXTURES.get("gui/title").getWidth(), SpriteHandler.TEXTURES.get("gui/title").getHeight());
		}
		
		resume.renderDynamicFont((byte) 0, 5, 15, 1, white);
		newGame.renderDynamicFont((byte) 0, 5, 15, 1, white);
		options.renderDynamicFont((byte) 0, 5, 15, 1, white);
		quit.renderDynamicFont((byte) 0, 5, 15, 1, white);
	}
	
	/**
	 * Quit exits before reaching the reset below; Continue clears the kill and evade counters and
	 * queues a gamemode load before entering the game.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource().equals(quit)) System.exit(0);
		else if(evt.getSource().equals(resume)) {
			Entity.killedEntities = 0; Entity.evadedEntities = 0; Room.CURRENT_ROOM.getActionList().add(CurrentRoom.LOAD_GAMEMODE); PBCMain.main.setGameState(PBCMain.GAMESTATE_INGAME);
		}
		else if(evt.getSource().equals(newGame)) PBCMain.main.setGameState(PBCMain.GAMESTATE_NEW_GAME_MENU);
		else if(evt.getSource().equals(options)) PBCMain.main.setGameState(PBCMain.GAMESTATE_OPTIONS_ROOT);
		// Runs for every event, including sources that match no button.
		Button.overLock = null;
	}
}
