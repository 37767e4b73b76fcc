/*
 * Builds and runs the options screen: display-mode choice, fullscreen and vsync toggles, and
 * framerate, mouse-sensitivity and FOV sliders, laid out and drawn each frame. The constructor
 * filters the monitor's display modes, builds every widget and seeds it from the loaded options
 * JSON. render() polls the mouse, updates hover and slider state, then draws each widget with its
 * label. Pressing Apply in actionPerformed records the chosen mode and changes game state; apply()
 * then rewrites options.json from the widgets, reloads it and switches the display mode if it
 * changed.
 */
package org.evvatix.pbc.main.ui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.engine.core.file.json.JSONObject;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.audiosystem.AudioThread;
import org.evvatix.pbc.main.PBCMain;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.renderEngine.core.font.DynamicFont;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.evvatix.renderEngine.core.ui.button.Slider;
import org.evvatix.renderEngine.core.ui.button.ToggleButton;
import org.evvatix.renderEngine.core.ui.button.UIMenu;

public class Options implements ActionListener {

	public static Options options;
	
	private Button backButton;
	private Button applyButton;
	
	private ToggleButton fullscreen;
	private ToggleButton vsync;
	
	private UIMenu resolution;
	private Slider framerate;
	private Slider mouseSense;
	private Slider fov;
	
	private DynamicFont font;
	
	/**
	 * RGBA colour passed to every text and button render call.
	 */
	private float[] white = new float[]{1F, 1F, 1F, 1F};
	
	/**
	 * Filtered display modes, sorted, in the same order as the resolution menu entries.
	 */
	private ArrayList<DisplayMode> displayModes = new ArrayList<DisplayMode>();
	/**
	 * Widgets that updateButtons hit-tests for hover; the sliders are kept out and handled
	 * separately.
	 */
	private ArrayList<Button> componentList = new ArrayList<Button>();
	/**
	 * Keyed by the same "WxH" text used for the menu button labels, so the menu's selected text
	 * can be looked up directly; a later mode with the same size replaces an earlier one here.
	 */
	private HashMap<String, DisplayMode> displayModeMap = new HashMap<String, DisplayMode>();
	
	/**
	 * Plain 200x40 button using the first column of button quads from the inventory texture;
	 * getMenuButton differs only in using the column starting at u = 0.25.
	 */
	public Button getButton(String text, DynamicFont font) {
		Button button = new Button(0, this);
		button.setTexture(SpriteHandler.TEXTURES.get(("gui/inventory")));
		button.setButtonDynamicFont(font);
		button.setButtonTextureCoordinates(getButtonTexCoords());
		button.setSize(200, 40);
		button.setButtonText(text);
		return button;
	}
	
	public Button getMenuButton(String text, DynamicFont font) {
		Button button = new Button(0, this);
		button.setTexture(SpriteHandler.TEXTURES.get(("gui/inventory")));
		button.setButtonDynamicFont(font);
		button.setButtonTextureCoordinates(getMenuButtonTexCoords());
		button.setSize(200, 40);
		button.setButtonText(text);
		return button;
	}
	
	/**
	 * The toggle shares the plain button quads; toggleStates is the number of states and texts
	 * gives one label per state.
	 */
	public ToggleButton getToggleButton(int toggleStates, String[] texts, DynamicFont font) {
		ToggleButton button = new ToggleButton(0, this);
		button.setTexture(SpriteHandler.TEXTURES.get(("gui/inventory")));
		button.setButtonDynamicFont(font);
		button.setButtonTextureCoordinates(getButtonTexCoords());
		button.setSize(200, 40);
		button.setButtonTexts(texts);
		button.setToggleStages(toggleStates);
		return button;
	}
	
	public UIMenu getMenu(byte onSelect, String text, DynamicFont font) {
		UIMenu menu = new UIMenu(onSelect, 0, 40, text, this);
		menu.setTexture(SpriteHandler.TEXTURES.get(("gui/inventory")));
		menu.setButtonDynamicFont(font);
		menu.setButtonTextureCoordinates(getButtonTexCoords());
		menu.setSize(200, 40);
		return menu;
	}
	
	/**
	 * A slider is a rail quad at v = 0.7 plus four 0.025-wide handle quads in the 0.0333-tall
	 * strip just above it; the "on mouse" handle repeats the regular one. snaps is handed to the
	 * slider unchanged.
	 */
	public Slider getSlider(int snaps) {
		Slider slider = new Slider();
		slider.setTexture(SpriteHandler.TEXTURES.get(("gui/inventory")));
		float tx = 0;
		float ty = 0.7F;
		slider.setTextureCoordinates(new float[]{
				//Slider rail
				tx, ty, 
				tx + 0.25F, ty, 
				tx + 0.25F, ty + 0.0333334F, 
				tx, ty + 0.0333334F
		}, new float[]{
				//Slider Hanlde (Regular)
				tx, ty - 0.0333333F, 
				tx + 0.025F, ty - 0.0333333F, 
				tx + 0.025F, ty, 
				tx, ty,
				
				//Slider Hanlde (Left)
				tx + 0.025F, ty - 0.0333333F, 
				tx + 0.05F, ty - 0.0333333F, 
				tx + 0.05F, ty, 
				tx + 0.025F, ty,
				
				//Slider Hanlde (Right)
				tx + 0.05F, ty - 0.0333333F, 
				tx + 0.075F, ty - 0.0333333F, 
				tx + 0.075F, ty, 
				tx + 0.05F, ty, 
				
				//Slider Hanlde (On Mouse)
				tx, ty - 0.0333333F, 
				tx + 0.025F, ty - 0.0333333F, 
				tx + 0.025F, ty, 
				tx, ty
		});
		slider.setSize(200, 20);
		slider.setSnaps(snaps);
		return slider;
	}
	
	/**
	 * Returns four stacked quads of eight floats each (32 in all), each 0.25 wide and 0.0667 tall,
	 * every quad starting where the previous one ends in v.
	 */
	public float[] getButtonTexCoords() {
		float tx = 0;
		float ty = 0.733333333F;
		return new float[] {
				//Button
				tx, ty,
				tx + 0.25F, ty,
				tx + 0.25F, ty + 0.0666666667F,
				tx, ty + 0.0666666667F,
				
				//Button (on Mouse)
				tx, ty + 0.0666666667F,
				tx + 0.25F, ty + 0.0666666667F,
				tx + 0.25F, ty + 0.1333333333F,
				tx, ty + 0.1333333333F,
				
				//Hold overlay
				tx, ty + 0.1333333333F,
				tx + 0.25F, ty + 0.1333333333F,
				tx + 0.25F, ty + 0.2F,
				tx, ty + 0.2F,
				
				//Fourth state
				tx, ty + 0.2F,
				tx + 0.25F, ty + 0.2F,
				tx + 0.25F, ty + 0.2666667F,
				tx, ty + 0.2666667F
		};
	}
	
	public float[] getMenuButtonTexCoords() {
		float tx = 0.25F;
		float ty = 0.733333333F;
		return new float[] {
				//Button
				tx, ty,
				tx + 0.25F, ty,
				tx + 0.25F, ty + 0.0666666667F,
				tx, ty + 0.0666666667F,
				
				//Button (on Mouse)
				tx, ty + 0.0666666667F,
				tx + 0.25F, ty + 0.0666666667F,
				tx + 0.25F, ty + 0.1333333333F,
				tx, ty + 0.1333333333F,
				
				//Hold overlay
				tx, ty + 0.1333333333F,
				tx + 0.25F, ty + 0.1333333333F,
				tx + 0.25F, ty + 0.2F,
				tx, ty + 0.2F,
				
				//Fourth state
				tx, ty + 0.2F,
				tx + 0.25F, ty + 0.2F,
				tx + 0.25F, ty + 0.2666667F,
				tx, ty + 0.2666667F
		};
	}
	
	/**
	 * lastDisplayMode holds the mode before the latest Apply press, so apply() changes the display
	 * only when the reference differs.
	 */
	private DisplayMode lastDisplayMode;
	private DisplayMode currentDisplayMode;
	public Options(DynamicFont font) {
		this.font = font;
		
		try {
			// A failure here is only printed, and construction goes on with whatever modes were
			// gathered.
			loadDisplayModes();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		backButton = getButton("Back", font);
		componentList.add(backButton);
		applyButton = getButton("Apply", font);
		componentList.add(applyButton);
		resolution = getMenu(UIMenu.SET_NAME_AND_COLLAPSE_ON_SELECT, currentDisplayMode.getWidth() + "x" + currentDisplayMode.getHeight(), font);
		for(DisplayMode m : displayModes) {
			resolution.addButton(getMenuButton(m.getWidth() + "x" + m.getHeight(), font));
		}
		componentList.add(resolution);
		fullscreen = getToggleButton(2, new String[] {"Off", "On"}, font);
		if(Display.isFullscreen()) {
			fullscreen.setToggled(1);
		}
		componentList.add(fullscreen);
		vsync = getToggleButton(2, new String[] {"Off", "On"}, font);
		// The vsync toggle starts from the saved option, while fullscreen starts from the live
		// display state.
		if(PBCMain.main.getOptions().getBody().getValue("vsync").getBooleanValue()) {
			vsync.setToggled(1);
		}
		componentList.add(vsync);
		framerate = getSlider(20);
		mouseSense = getSlider(20);
		fov = getSlider(20);
		updateButtonPosition();
		placeOptions();
		// Sliders run from 0 to 1; framerate maps to 40..240 fps, so a saved 120 gives (120 - 40)
		// / 200 = 0.4.
		framerate.setValue((PBCMain.main.getOptions().getBody().getValue("framerate").getFloatValue() - 40) / 200);
		// Sensitivity is stored as slider value times 1000, so 500 gives 0.5.
		mouseSense.setValue(PBCMain.main.getOptions().getBody().getValue("mouse_sense").getFloatValue() / 1000);
		// FOV maps to 80..180 degrees; a saved 90 gives 0.1.
		fov.setValue((PBCMain.main.getOptions().getBody().getValue("fov").getFloatValue() - 80) / 100);
	}
	
	/**
	 * Keeps only modes at the deepest colour depth found, fullscreen capable, and at the chosen
	 * refresh rate or reporting 0.
	 */
	private void loadDisplayModes() throws Exception {
		currentDisplayMode = Display.getDisplayMode();
		displayModes.clear();
		DisplayMode[] modes = Display.getAvailableDisplayModes();
		int maxColorDepth = 0;
		int standardHz = 60;
		for(DisplayMode m : modes) {
			if(m.getBitsPerPixel() > maxColorDepth) {
				maxColorDepth = m.getBitsPerPixel();
			}
			// The guards stop a lower rate from replacing a higher one already seen: with modes at
			// 144 and then 120, standardHz stays 144. With none of 120, 144 or 240 it stays 60.
			if(m.getFrequency() == 120 && standardHz != 144 && standardHz != 240) {
				standardHz = 120;
			}
			if(m.getFrequency() == 144 && standardHz != 240) {
				standardHz = 144;
			}
			if(m.getFrequency() == 240) {
				standardHz = 240;
			}
		}
		for(DisplayMode m : modes) {
			if(m.getBitsPerPixel() == maxColorDepth && m.isFullscreenCapable() && (m.getFrequency() == standardHz || m.getFrequency() == 0)) {
				displayModeMap.put(m.getWidth() + "x" + m.getHeight(), m);
				displayModes.add(m);
			}
		}
		displayModes.sort(new DisplayModeComparer());
		modes = null;
	}
	
	/**
	 * Toggles and the menu are spaced 65 pixels apart, sliders 45.
	 */
	private void placeOptions() {
		resolution.setPosition(25, 25);
		fullscreen.setPosition(25, 90);
		vsync.setPosition(25, 155);
		framerate.setPosition(25, 220);
		mouseSense.setPosition(25, 265);
		fov.setPosition(25, 310);
	}
	
	/**
	 * Places Back and Apply 65 pixels above the bottom edge given by the screen_height option.
	 */
	public void updateButtonPosition() {
		int y = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue();
		backButton.setPosition(25, y - 65);
		applyButton.setPosition(250, y - 65);
	}
	
	public void updateButtons() {
		int mx = Mouse.getX();
		// The y value is flipped against screen_height because Mouse.getY counts from the bottom
		// of the window.
		int my = PBCMain.main.getOptions().getBody().getValue("screen_height").getIntegerValue() - Mouse.getY();
		boolean over = false;
		// Once one widget reports the cursor over it, later widgets are not hit-tested for this
		// frame.
		for(Button b : componentList) {
			if(!over) {
				b.checkCursorOver(mx, my);
			}
			over = over ? over : b.isCursorOver();
			// Only an exact UIMenu is checked; when it is expanded (toggle state 1), hovering any
			// of its entries also counts as over.
			if(b.getClass() == UIMenu.class) {
				if(((UIMenu)b).getToggleState() == 1) {
					for(Button c : ((UIMenu)b).getButtonList()) {
						over = over ? over : c.isCursorOver();
					}
				}
			}
		}
		// Sliders react only when no button or open menu entry is under the cursor, so clicking a
		// dropped-down entry does not move a slider below it.
		if(!over) {
			framerate.update(mx, my);
			mouseSense.update(mx, my);
			fov.update(mx, my);
		}
	}
	
	public void render() {
		// Starts the looping theme only if it is not already queued, so calling this every frame
		// does not restart it.
		if(!AudioHandler.BACKGROUND_AUDIO.contains(AudioHandler.AUDIO_MAP.get("theme/theme_tyops"))) {
			AudioHandler.BACKGROUND_AUDIO.stopCurrent();
			AudioHandler.BACKGROUND_AUDIO.addAudio(AudioThread.AUDIO_LOOP, AudioHandler.AUDIO_MAP.get("theme/theme_tyops"));
		}
		if(Mouse.isGrabbed()) 
			Mouse.setGrabbed(false);
		// Hover and slider state are updated before drawing, so each frame shows the current
		// input.
		updateButtons();
		backButton.renderDynamicFont((byte)0, 5, 15, 1, white);
		applyButton.renderDynamicFont((byte)0, 5, 15, 1, white);
		
		fov.render();
		font.render((byte)1, (byte)0, fov.getX() + fov.getWidth() + 5, fov.getY() + fov.getHeight() / 2 + 5, 10, 30, 1, white, "- " + (fov.getValue() * 100 + 80) + " degrees of FOV");
		mouseSense.render();
		font.render((byte)1, (byte)0, mouseSense.getX() + mouseSense.getWidth() + 5, mouseSense.getY() + mouseSense.getHeight() / 2 + 5, 10, 30, 1, white, "- " + (mouseSense.getValue() * 1000) + " Mouse sensitivity");
		framerate.render();
		// The fps label rounds like apply() does, so the shown number matches the value saved.
		font.render((byte)1, (byte)0, framerate.getX() + framerate.getWidth() + 5, framerate.getY() + framerate.getHeight() / 2 + 5, 10, 30, 1, white, "- " + (40 + Math.round(framerate.getValue() * 200)) + " fps");
		
		vsync.renderDynamicFont((byte)0, 5, 15, 1, white);
		font.render((byte)1, (byte)0, vsync.getX() + vsync.getWidth() + 5, vsync.getY() + vsync.getHeight() / 2 + 5, 10, 30, 1, white, "- VSync (Locks framerate to 60)");
		fullscreen.renderDynamicFont((byte)0, 5, 15, 1, white);
		font.render((byte)1, (byte)0, fullscreen.getX() + fullscreen.getWidth() + 5, fullscreen.getY() + fullscreen.getHeight() / 2 + 5, 10, 30, 1, white, "- Fullscreen");
		
		resolution.renderMenuDynFont((byte)0, 5, 15, 1, white);
		font.render((byte)1, (byte)0, resolution.getX() + resolution.getWidth() + 5, resolution.getY() + resolution.getHeight() / 2 + 5, 10, 30, 1, white, "- Screen resolution");
	}
	
	public void apply() {
		// The whole file is rewritten by hand, so every option key has to be written here or it is
		// lost on the next read.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Computer.getStandardSavePath() + "/" + Game.getGameName() + "/options.json")))) {
			writer.write("{\n\n");
			writer.write("\t\"framerate\": " + (40 + Math.round(framerate.getValue() * 200)) + ",\n");
			writer.write("\t\"screen_width\": " + currentDisplayMode.getWidth() + ",\n");
			writer.write("\t\"screen_height\": " + currentDisplayMode.getHeight() + ",\n");
			writer.write("\t\"vsync\": " + (vsync.getToggleState() == 1) + ",\n");
			writer.write("\t\"fullscreen\": " + (fullscreen.getToggleState() == 1) + ",\n");
			writer.write("\t\"mouse_sense\": " + (mouseSense.getValue() * 1000) + ",\n");
			writer.write("\t\"fov\": " + ((fov.getValue() * 100) + 80) + ",\n");
			// collision_offset and the key bindings below have no widget here; they are copied
			// from the loaded options so they survive the rewrite.
			writer.write("\t\"collision_offset\": " + (double)PBCMain.main.getOptions().getBody().getValue("collision_offset").getFloatValue() + ",\n");
			writer.write("\t\n");
			JSONObject bindings = PBCMain.main.getOptions().getBody().getObject("key_bindings");
			writer.write("\t\"key_bindings\": {\n");
			writer.write("\t\t\"forward\": \"" + bindings.getValue("forward").getStringValue() + "\",\n");
			writer.write("\t\t\"back\": \"" + bindings.getValue("back").getStringValue() + "\",\n");
			writer.write("\t\t\"right\": \"" + bindings.getValue("right").getStringValue() + "\",\n");
			writer.write("\t\t\"left\": \"" + bindings.getValue("left").getStringValue() + "\",\n");
			writer.write("\t\t\"jump\": \"" + bindings.getValue("jump").getStringValue() + "\",\n");
			writer.write("\t\t\"sneak\": \"" + bindings.getValue("sneak").getStringValue() + "\",\n");
			writer.write("\t\t\"inventory\": \"" + bindings.getValue("inventory").getStringValue() + "\",\n");
			writer.write("\t\t\"action\": \"" + bindings.getValue("action").getStringValue() + "\",\n");
			writer.write("\t\t\"weapon_action\": \"" + bindings.getValue("weapon_action").getStringValue() + "\",\n");
			writer.write("\t\t\"first_weapon\": \"" + bindings.getValue("first_weapon").getStringValue() + "\",\n");
			writer.write("\t\t\"second_weapon\": \"" + bindings.getValue("second_weapon").getStringValue() + "\",\n");
			writer.write("\t\t\"third_weapon\": \"" + bindings.getValue("third_weapon").getStringValue() + "\"\n");
			writer.write("\t}\n");
			writer.write("\t\n");
			writer.write("}");
			// Closing here flushes the writer before the same file is read back on the next lines;
			// try-with-resources closing it again does no harm.
			writer.close();
			bindings = null;
			// Reloading makes the in-memory options match what was just written, including the new
			// screen_width and screen_height.
			PBCMain.main.getOptions().read(0, new File(Computer.getStandardSavePath() + "/" + Game.getGameName() + "/options.json"));
			if(currentDisplayMode != lastDisplayMode) {
				Display.setDisplayMode(currentDisplayMode);
			}
			PBCMain.main.setGameState(PBCMain.GAMESTATE_OPTIONS_ROOT);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == backButton) {
			PBCMain.main.setGameState(PBCMain.GAMESTATE_MAIN_MENU);
		} else if(event.getSource() == applyButton) {
			// Apply only records the chosen mode and switches to state 21; the file itself is
			// written in apply(). A menu text that is no key of displayModeMap, as the window's
			// own mode can be, keeps the current mode.
			lastDisplayMode = currentDisplayMode;
			currentDisplayMode = displayModeMap.getOrDefault(resolution.getText(), currentDisplayMode);
			PBCMain.main.setGameState(PBCMain.GAMESTATE_OPTIONS_APPLYVIDEO);
		}
		// Cleared after every event, including events from neither button.
		Button.overLock = null;
	}

}
