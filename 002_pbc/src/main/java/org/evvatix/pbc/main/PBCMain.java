/*
 * Entry point and frame loop of the game. main sets the flags and game name, and start reads or
 * creates the options file, opens the display, loads the intro and starts run on a second thread
 * before looping forever, ticking render at the configured framerate. run loads data while
 * gameState is GAMESTATE_LOAD, so the loop shows the intro meanwhile. Once the intro is done and
 * 1.5 s have passed, run sets GAMESTATE_GRAPHICS_LOAD, and the loop thread then loads shaders,
 * textures and graphics through GL and moves on to the main menu. render picks what to draw from
 * gameState; SHADERS is filled by the loading thread and loaded by the loop thread.
 */
package org.evvatix.pbc.main;

import static org.lwjgl.opengl.GL11.*;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.FloatBuffer;
import java.util.HashMap;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.Computer;
import org.evvatix.engine.core.Game;
import org.evvatix.engine.core.Timer;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.audiosystem.AudioHandler;
import org.evvatix.pbc.col.MoveHandler;
import org.evvatix.pbc.commands.CommandFrameTime;
import org.evvatix.pbc.commands.CommandPrintPos;
import org.evvatix.pbc.entities.Entity;
import org.evvatix.pbc.main.gameplay.Gamemode;
import org.evvatix.pbc.main.ui.menu.GameOverScreen;
import org.evvatix.pbc.main.ui.menu.MainMenu;
import org.evvatix.pbc.main.ui.menu.MenuBack;
import org.evvatix.pbc.main.ui.menu.NewGame;
import org.evvatix.pbc.main.ui.menu.Options;
import org.evvatix.pbc.particlesim.ParticleSimulators;
import org.evvatix.pbc.player.Player;
import org.evvatix.pbc.player.WeaponStatic;
import org.evvatix.pbc.player.item.ItemType;
import org.evvatix.pbc.player.item.WeaponType;
import org.evvatix.pbc.projectile.SuperProjectile;
import org.evvatix.pbc.rooms.Room;
import org.evvatix.renderEngine.core.font.DynamicFont;
import org.evvatix.renderEngine.core.font.Font;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.model.Model;
import org.evvatix.renderEngine.core.ui.display.GameDisplay;

public class PBCMain implements Runnable {
	
	//Gamestates
	//Basic gamestates
	public static final int GAMESTATE_INTRO = -1;
	public static final int GAMESTATE_STARTUP = 0;
	public static final int GAMESTATE_LOAD = 1;
	public static final int GAMESTATE_GRAPHICS_LOAD = 2;
	//Menu reserved
	public static final int GAMESTATE_MAIN_MENU = 10;
	public static final int GAMESTATE_NEW_GAME_MENU = 11;
	public static final int GAMESTATE_OPTIONS_ROOT = 20;
	public static final int GAMESTATE_OPTIONS_APPLYVIDEO = 21;
	//Gamemode reserved
	public static final int GAMESTATE_GAMEOVER = 50;
	//Ingame reserved
	public static final int GAMESTATE_INGAME = 100;
	
	//Shadersystem
	//All shaders
	public static final HashMap<String, Shader> SHADERS = new HashMap<String, Shader>();
	
	//Mainclass
	public static PBCMain main;
	/**
	 * Both flags come from the first and second command-line arguments in main.
	 */
	public static boolean debugMode;
	public static boolean noClip;
	
	//If currently rendering the 3d scene
	private boolean rendering;
	//The game state, volatile so that what the loading thread built before setting it is seen
	private volatile int gameState;

	//The tickTimer
	private Timer tickTimer;
	//Background loading thread
	private Thread loadThread;
	//The mainPlayer
	private Player player;
	//Current gamemode
	private Gamemode gamemode;
	
	//Intro
	private Intro intro = new Intro(this);

	
	//Fonts
	private DynamicFont buttonMainFont, bigFont;
	//Options
	private JSONReader options = new JSONReader();
	//Display
	private GameDisplay display;
	//Updating objects
	private MoveHandler moveHandler = new MoveHandler(this);
	//Console command
	private CommandFrameTime commandFrameTime;

	//MVP
	private FloatBuffer MVMatrixBuffer;
	/**
	 * Both matrices are refreshed on every in-game frame before player.render3D runs, and are
	 * exposed through the getters below.
	 */
	private double[][] modelViewMatrix = new double[4][4], modelViewMatrixTranslationInv = new double[4][4];

	public boolean isRendering() {
		return rendering;
	}
	
	public int getGameState() {
		return gameState;
	}
	
	public GameDisplay getDisplay() {
		return display;
	}
	
	public MoveHandler getMoveHandler() {
		return moveHandler;
	}
	
	public DynamicFont getButtonMainFont() {
		return buttonMainFont;
	}
	
	public DynamicFont getBigFont() {
		return bigFont;
	}

	public JSONReader getOptions() {
		return options;
	}

	public Player getPlayer() {
		return player;
	}
	
	public Gamemode getGamemode() {
		return gamemode;
	}
	
	public FloatBuffer getMVMatrix() {
		return MVMatrixBuffer;
	}

	public double[][] getModelViewMatrix() {
		return modelViewMatrix;
	}

	public double[][] getModelViewMatrixTranslationInv() {
		return modelViewMatrixTranslationInv;
	}

	/**
	 * Never returns normally: after setup it enters the endless frame loop below.
	 */
	public PBCMain start() {
		OpenGLWorker.loadLibrary("lib/natives");
		
		//Now read options
		try {
			// The path depends on the game name, which main sets before calling start.
			File f = new File(Computer.getStandardSavePath() + "/" + Game.getGameName() + "/options.json");
			// On first run the folders and an empty file are created, then filled from the
			// template, so read below always gets a file that exists; any failure is only printed.
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				f.createNewFile();

				createOptionsFile(f);
			}
			options.read(0, f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Now that the options are loaded, init the main tickTimer (Start updating)
		tickTimer = new Timer(options.getBody().getValue("framerate").getIntegerValue());

		// Now other important stuff
		Timer fpsTimer = new Timer(1.0f);
		// fps counts frames in the current fpsTimer period; fpsDone holds the last full period's
		// count and is passed to display.tick.
		int fps = 0, fpsDone = 0;

		// Now load
		Font conFont = new Font("font_0", 5, 1, (byte) 0), frFont = new Font("font_0", 20, 1, (byte) 0);
		display = new GameDisplay(
				options.getBody().getValue("fullscreen").getBooleanValue(),
				options.getBody().getValue("vsync").getBooleanValue(),
				options.getBody().getValue("screen_width").getIntegerValue(),
				options.getBody().getValue("screen_height").getIntegerValue(), 0, 0, 0, 0, Keyboard.KEY_F1, 60.0f, 0.2f, 0.2f, 0.2f, 0.5f, "HODODSK pre1.0", null, null,
				null, conFont, frFont);
		conFont.load();
		frFont.load(GL_NEAREST, GL_NEAREST, 1.0f, 1.0f, 0.0f, 1.0f);
		// Kept in a field so every tick can report its duration in milliseconds to this console
		// command.
		display.getConsole().getCommands().add(commandFrameTime = new CommandFrameTime(30, conFont));

		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		
		// The intro's shader and textures must exist before the loop can draw it in
		// GAMESTATE_LOAD.
		intro.load();
		
		// run sets GAMESTATE_LOAD as its first step; until then gameState is GAMESTATE_STARTUP,
		// which render matches with no branch, so nothing is drawn.
		loadThread = new Thread(this);
		loadThread.start();
		
		int start = 0;
		long time = 0, time2 = 0;

		while (true) {
			
			// One tick per period of the framerate option: draw, update the display, then check
			// for a room change.
			if (tickTimer.time()) {
				time = System.nanoTime();
				
				start = (int) (System.nanoTime() / 1000000);
				
				render();
				display.tick(fpsDone);
				// Room changes are checked only in game, after the frame is drawn.
				if (gameState == GAMESTATE_INGAME) {
					Room.CURRENT_ROOM.checkNextRoom(gamemode);
				}
				
				//Finishing real tick timer
				commandFrameTime.addTime((int) (System.nanoTime() / 1000000) - start);
				
				fps++;
				// time and time2 bracket the tick's work so the sleep below can subtract it.
				time2 = System.nanoTime();
			}
			
			// The count over each fpsTimer period becomes fpsDone, shown with the next
			// display.tick.
			if (fpsTimer.time()) {
				fpsDone = fps;
				fps = 0;
			}
			
			try {
				// time stays 0 until the first tick, so no sleeping happens before then.
				if (time != 0) {
					// This is the tick period in ns minus the last tick's duration; for example,
					// at framerate 60 it is 16,666,667 − 4,000,000 = 12,666,667 ns for a 4 ms
					// tick, so the thread sleeps 12 ms plus 666,667 ns.
					long l = (long) (1.0f / tickTimer.getUpdateRate() * 1000000000.0f - (time2 - time));
					
					if (l > 0) {
						// Splits l into milliseconds and a nanosecond rest; for positive l the
						// rest always falls in 0..999,999, as Thread.sleep requires.
						Thread.sleep(l / 1000000, (int) (l % 1000000));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so any other argument leaves a
	 * flag false.
	 */
	public static void main(String[] args) {

		if (args.length > 0) {
			PBCMain.debugMode = Boolean.parseBoolean(args[0]);
		}
		if (args.length > 1) {
			PBCMain.noClip = Boolean.parseBoolean(args[1]);
		}
		Game.setGameName("ProjectBasementCrawler");

		PBCMain.main = new PBCMain();
		PBCMain.main.start();
	}

	/**
	 * Walks the "shaders" folder relative to the working directory; errors are printed and loading
	 * goes on without the remaining shaders.
	 */
	private void loadShaders() {
		try {
			File folder = new File("shaders");
			loadShaderFiles("", folder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursive walk: an entry ending in .shader is registered under its path without the
	 * extension (for example, core/font/font.shader becomes key "core/font/font"), and any other
	 * entry is treated as a subfolder. Only Shader objects are created here; their load runs later
	 * on the loop thread in GAMESTATE_GRAPHICS_LOAD.
	 */
	private void loadShaderFiles(String lastPath, File file) throws Exception {
		String[] files = file.list();
		// Not a directory (e.g. a stray non-shader file)
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			// Every black.shader is skipped, because Intro.load registers its shader itself under
			// the key "black".
			if (!files[i].equals("black.shader")) {
				if (files[i].endsWith(".shader")) {
					SHADERS.put(lastPath + files[i].replace(".shader", ""), new Shader(lastPath + files[i].replace(".shader", "")));
				} else {
					if (!files[i].equals(".DS_Store")) {
						File f = new File(file.getPath() + "/" + files[i]);
						loadShaderFiles(lastPath + files[i] + "/", f);
					}
				}
			}
		}
	}

	/**
	 * Copies the template into f and returns false if reading or writing fails; start does not
	 * check the result.
	 */
	public boolean createOptionsFile(File f) {
		File f2 = new File("assets/options_template.fil");
		try (FileReader r = new FileReader(f2); FileWriter w = new FileWriter(f)) {
			// The buffer is sized by the template's length in bytes, which is at least the number
			// of characters it decodes to.
			char[] chars = new char[(int) f2.length()];
			// Only the characters read are written, however many bytes they took.
			for (int read; (read = r.read(chars)) > 0;)
				w.write(chars, 0, read);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the current GL modelview matrix into a 16-float buffer that is reused between calls;
	 * clear resets its position so each read starts at index 0.
	 */
	public double[][] buildMVMatrix() {
		if (MVMatrixBuffer == null) {
			MVMatrixBuffer = BufferUtils.createFloatBuffer(16);
		} else {
			MVMatrixBuffer.clear();
		}

		glGetFloat(GL_MODELVIEW_MATRIX, MVMatrixBuffer);
		double[][] matrix = new double[4][4];
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				// OpenGL stores matrices column by column, so matrix[y] holds column y and the
				// translation ends up in matrix[3][0..2].
				matrix[y][x] = MVMatrixBuffer.get(y * 4 + x);
			}
		}
		return matrix;
	}

	public double[][] buildMVTIMatrix(double[][] modelViewMatrix) {
		// clone on a 2D array copies only the outer array; the row loop below makes each row a
		// copy as well.
		double[][] mvmvi = modelViewMatrix.clone();
		// Copy the rows too so the given matrix stays untouched
		for (int i = 0; i < mvmvi.length; i++) {
			mvmvi[i] = modelViewMatrix[i].clone();
		}
		// Now replace the translation with the inverted camera position
		mvmvi[0][3] = -moveHandler.getCamera().getCameraCords('x');
		mvmvi[1][3] = -moveHandler.getCamera().getCameraCords('y');
		mvmvi[2][3] = -moveHandler.getCamera().getCameraCords('z');
		mvmvi[3][0] = 0.0;
		mvmvi[3][1] = 0.0;
		mvmvi[3][2] = 0.0;

		return mvmvi;
	}
	
	public void setGamemode(Gamemode gamemode) {
		this.gamemode = gamemode;
	}
	
	public void setGameState(int gameState) {
		this.gameState = gameState;
	}

	/**
	 * Draws one frame for the current gameState; it is called only from the frame loop in start.
	 */
	public void render() {
		if (gameState == GAMESTATE_LOAD) {
			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			this.intro.render();
		} else if (gameState == GAMESTATE_GRAPHICS_LOAD) {
			// Runs once: GL resources for everything the loading thread prepared are loaded here,
			// on the thread that created the display.
			Model.loadAllGraphics();
			for (Shader s : SHADERS.values()) {
				s.load();
			}
			SpriteHandler.loadTexturesGL();
			Room.CURRENT_ROOM.loadGL();
			MenuBack.loadGraphics();

			MenuBack.buildProjectionMatrix(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			// The cast applies to the width before the division, so 1920 / 1080 gives 1.777…
			// rather than 1.
			OpenGLWorker.setMatrix(0, OpenGLWorker.calculateProjectionMatrix((float) options.getBody().getValue("screen_width").getIntegerValue()
					/ options.getBody().getValue("screen_height").getIntegerValue(), options.getBody().getValue("fov").getIntegerValue(),
					0.001f, 100.f, null));
			// Slot 0 holds the projection and slot 1 the view; the in-game branch loads them into
			// GL_PROJECTION and GL_MODELVIEW in that order.
			OpenGLWorker.setMatrix(1, OpenGLWorker.calculateViewMatrix(null));

			display.getConsole().getCommands().add(new CommandPrintPos(buttonMainFont));

			// Takes effect on the next tick; the intro is drawn once more for this frame.
			gameState = GAMESTATE_MAIN_MENU;
			
			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			this.intro.render();
		} else if (gameState == GAMESTATE_GAMEOVER) {
			OpenGLWorker.clearDisplay();
			OpenGLWorker.init3d();

			MenuBack.renderMenuRoom();
			display.render3dObjects(moveHandler.getCamera());

			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			GameOverScreen.gameOverScreen.render();
		} else if (gameState == GAMESTATE_MAIN_MENU) {
			OpenGLWorker.clearDisplay();
			OpenGLWorker.init3d();

			MenuBack.renderMenuRoom();
			display.render3dObjects(moveHandler.getCamera());

			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			MainMenu.mainMenu.render();
		} else if (gameState == GAMESTATE_NEW_GAME_MENU) {
			OpenGLWorker.clearDisplay();
			OpenGLWorker.init3d();

			MenuBack.renderMenuRoom();
			display.render3dObjects(moveHandler.getCamera());

			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			NewGame.newGame.render();
		} else if (gameState == GAMESTATE_OPTIONS_ROOT) {
			OpenGLWorker.clearDisplay();
			OpenGLWorker.init3d();

			MenuBack.renderMenuRoom();
			display.render3dObjects(moveHandler.getCamera());

			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			Options.options.render();
		} else if (gameState == GAMESTATE_OPTIONS_APPLYVIDEO) {
			// Applies the changed options and rebuilds everything that depends on them: tick rate,
			// vsync, fullscreen, viewport, projection, menu layouts and the weapon texture. It
			// then draws the options menu like GAMESTATE_OPTIONS_ROOT.
			Options.options.apply();
			tickTimer.setUpdateRate(options.getBody().getValue("framerate").getFloatValue());

			try {
				Display.setVSyncEnabled(options.getBody().getValue("vsync").getBooleanValue());
				Display.setFullscreen(options.getBody().getValue("fullscreen").getBooleanValue());
			} catch (Exception e) {
				e.printStackTrace();
			}

			glViewport(0, 0, options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			// Passing the current slot-0 matrix lets the projection be written into it rather than
			// into a new one.
			OpenGLWorker.setMatrix(0, OpenGLWorker.calculateProjectionMatrix((float) options.getBody().getValue("screen_width").getIntegerValue()
					/ options.getBody().getValue("screen_height").getIntegerValue(), options.getBody().getValue("fov").getFloatValue(),
					0.001f, 100.f, OpenGLWorker.getMatrix(0)));

			MenuBack.buildProjectionMatrix(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());

			MainMenu.mainMenu.updateButtonPosition();
			NewGame.newGame.updateButtonPosition();

			Options.options.updateButtonPosition();

			WeaponStatic.rebuildWeaponTexture();

			OpenGLWorker.clearDisplay();
			OpenGLWorker.init3d();

			MenuBack.renderMenuRoom();
			display.render3dObjects(moveHandler.getCamera());

			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			Options.options.render();
		} else if (gameState == GAMESTATE_INGAME) {
			OpenGLWorker.clearDisplay();

			// If inventory...
			if (this.player.getInventory().getItemInformation().isOpen()) {
				this.player.getInventory().getItemInformation().preRender();
			}

			// Give background a ugly pinkish tint
			OpenGLWorker.render2d(SpriteHandler.TEXTURES.get("gui/pink"), 0, 0, options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());

			// Now load matrixes
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadMatrix(OpenGLWorker.getMatrix(0));
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadMatrix(OpenGLWorker.getMatrix(1));
			OpenGLWorker.init3d();

			// Now move
			try {
				// While Room.lock is set, the camera and moving objects stay still, but the frame
				// is still drawn.
				if (!Room.lock) {
					this.moveHandler.getCamera().move();
					this.moveHandler.move();

					// After moving, the stored projection and view matrices are loaded again so
					// the 3D pass starts from them.
					GL11.glLoadIdentity();
					GL11.glMatrixMode(GL11.GL_PROJECTION);
					GL11.glLoadMatrix(OpenGLWorker.getMatrix(0));
					GL11.glMatrixMode(GL11.GL_MODELVIEW);
					GL11.glLoadMatrix(OpenGLWorker.getMatrix(1));
					OpenGLWorker.init3d();
				}
			} catch (Exception e) {
				// A failure while moving is printed and the frame is still drawn.
				e.printStackTrace();
			}

			// Now the main 3d rendering section
			this.rendering = true;

			// The rendering flag set just above stays true for the whole 3D pass, so isRendering
			// tells callers whether they run inside it.
			this.moveHandler.getCamera().move();

			// Get Modelview matrix and store it in public
			this.modelViewMatrix = this.buildMVMatrix();
			// Both matrices are taken after the camera move, so player.render3D and anything
			// reading the getters see this frame's values.
			this.modelViewMatrixTranslationInv = this.buildMVTIMatrix(modelViewMatrix);
			
			this.player.render3D();

			OpenGLWorker.clearDisplay();
			
			Room.CURRENT_ROOM.render(this.moveHandler.getCamera());

			this.moveHandler.getCamera().resetCords();
			display.render3dObjects(this.moveHandler.getCamera());
			this.moveHandler.getCamera().resetSpin();

			// Cleared before the 2D pass, so isRendering is false during player.render2D.
			this.rendering = false;

			// Now 2D rendering
			OpenGLWorker.init2d(options.getBody().getValue("screen_width").getIntegerValue(),
					options.getBody().getValue("screen_height").getIntegerValue());
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			player.render2D();
		}

	}

	/**
	 * Runs on the loading thread started in start and does no GL work itself; that is left to the
	 * GAMESTATE_GRAPHICS_LOAD branch of render.
	 */
	@Override
	public void run() {
		// Setting this first makes the loop thread draw the intro while the loading below runs.
		gameState = GAMESTATE_LOAD;
		
		// Now tell shader-system to load
		Model.loadFiles();
		loadShaders();
		SpriteHandler.loadAllTextures();
		AudioHandler.loadAll();
		ParticleSimulators.add();

		// Particle system
		Particles.loadFiles(moveHandler.getCamera());
		SuperProjectile.loadJSONs();
		Entity.loadJSONs();
		ItemType.loadAll();
		WeaponType.loadAll();
		Gamemode.loadAll();
		
		// Depends on Gamemode.loadAll having filled GAMEMODES just above.
		gamemode = Gamemode.GAMEMODES.get("gamemode0");

		MenuBack.load();

		// Now for the first room
		Room.CURRENT_ROOM.setPlayerLight(0.0f, new float[] { 0.0f, 0.0f, 0.0f, 0.0f }, new float[] { 1.0f, 1.0f, 1.0f, 1.0f }, new float[] { 1.0f,
				1.0f, 1.0f, 1.0f }, new float[] { 0.0f, 0.0f, 1.0f, 1.0f });
		Room.CURRENT_ROOM.setPlayerLightActive(false);

		// Now load other menu stuffs
		this.buttonMainFont = new DynamicFont((byte) 0, SpriteHandler.TEXTURES.get("gui/font/font_0"), SHADERS.get("core/font/font"));
		this.bigFont = new DynamicFont((byte) 0, SpriteHandler.TEXTURES.get("gui/font/font_1"), SHADERS.get("core/font/font"));

		this.player = new Player(this);

		// The menu singletons are created here but are drawn only once gameState reaches a menu
		// state.
		GameOverScreen.gameOverScreen = new GameOverScreen(this.buttonMainFont);
		MainMenu.mainMenu = new MainMenu(this.buttonMainFont);
		NewGame.newGame = new NewGame(this.buttonMainFont);
		Options.options = new Options(this.buttonMainFont);

		// A thread for room
		Thread t = new Thread(Room.CURRENT_ROOM);
		// The room runs on its own thread at minimum priority, apart from the frame loop.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
		// Clear memory
		System.gc();
		
		//Lets wait for the intro
		while(!intro.isDone()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			// An extra 1.5 s pause after the intro, before the switch to graphics loading.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// On its next tick the loop thread runs the graphics-load branch, then switches to the
		// main menu.
		gameState = GAMESTATE_GRAPHICS_LOAD;
		
	}
	
}
