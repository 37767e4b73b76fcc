package org.evvatix.renderEngine.core.ui.display;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.ui.cli.CommandException;
import org.evvatix.engine.core.ui.cli.Console;
import org.evvatix.engine.core.ui.cli.Executable;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.font.Font;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;

/**
 * The game window with its console and frame rate display. tick ends every frame.
 */
public class GameDisplay {
	
	private static final int CONSOLE_MARGIN = 5;
	
	private Console console = new Console();
	private int consoleKey;
	private float consoleHeight;
	private Font consoleFont, fpsFont;
	private boolean consoleOpen;
	private String consoleInput = "";
	
	/**
	 * Opens the window (OpenGLWorker.createDisplay) and sets the clear colour r, g, b, a.
	 *
	 * @param consoleKey - The key (Keyboard.KEY_*) that opens and closes the console.
	 * @param consoleHeight - The console's height in percent of the window's.
	 * @param owner - Not used; the game passes null.
	 * @param consoleFont - The console's text; loaded by the caller before the first tick.
	 * @param fpsFont - The frame rate's text; loaded by the caller before the first tick.
	 */
	public GameDisplay(boolean fullscreen, boolean vsync, int width, int height, int cursorXResolution, int cursorYResolution, int cursorXHotSpot, int cursorYHotSpot, int consoleKey, float consoleHeight, float r, float g, float b, float a, String title, ByteBuffer[] icon, IntBuffer cursor, Object owner, Font consoleFont, Font fpsFont) {
		
		OpenGLWorker.createDisplay(width, height, cursorXResolution, cursorYResolution, cursorXHotSpot, cursorYHotSpot, title, fullscreen, vsync, icon, cursor);
		GL11.glClearColor(r, g, b, a);
		
		this.consoleKey = consoleKey;
		this.consoleHeight = consoleHeight;
		this.consoleFont = consoleFont;
		this.fpsFont = fpsFont;
	}
	
	public Console getConsole() {
		return console;
	}
	
	/**
	 * Ends a frame: reads the keyboard (the console key opens and closes the console; while it is
	 * open typed characters form a line, Backspace deletes, Enter runs it), lets every command
	 * draw (execute({"render"})), draws the open console and the frame rate in the top right
	 * corner in 2D, and shows the frame. A close request ends the program.
	 */
	public void tick(int fps) {
		
		readKeys();
		
		int width = Display.getWidth(), height = Display.getHeight();
		OpenGLWorker.init2d(width, height);
		// init2d keeps the modelview matrix; the overlay is drawn in plain screen pixels.
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		
		ArrayList<Executable> commands = console.getCommands();
		
		for(int i = 0;i < commands.size();i++) {
			try {
				commands.get(i).execute(new String[] {"render"});
			}catch(CommandException e) {
				console.write(String.valueOf(e.getMessage()));
			}
		}
		
		if(consoleOpen)
			renderConsole(width, height);
		
		fpsFont.setupRender();
		fpsFont.render(String.valueOf(fps), width - CONSOLE_MARGIN, CONSOLE_MARGIN, (byte) 2, (byte) 4);
		fpsFont.finishRender();
		
		GL11.glPopMatrix();
		
		Display.update();
		
		if(Display.isCloseRequested()) {
			Display.destroy();
			System.exit(0);
		}
	}
	
	/**
	 * The display keeps no 3D objects of its own, so there is nothing to draw here.
	 */
	public void render3dObjects(StandardCamera camera) {}
	
	private void readKeys() {
		
		KeyHandler keys = KeyHandler.getKeyHandler();
		keys.update();
		
		for(int i = 0;i < keys.getPressCount();i++) {
			
			int key = keys.getPressedKey(i);
			char c = keys.getTypedCharacter(i);
			
			if(key == consoleKey)
				consoleOpen = !consoleOpen;
			else if(!consoleOpen)
				continue;
			else if(key == Keyboard.KEY_BACK) {
				if(!consoleInput.isEmpty())
					consoleInput = consoleInput.substring(0, consoleInput.length() - 1);
			}else if(key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
				console.execute(consoleInput);
				consoleInput = "";
			}else if(KeyHandler.isPrintable(c))
				consoleInput += c;
		}
	}
	
	/**
	 * A translucent black panel across the top of the window with the input line at its bottom
	 * and the newest console lines above it.
	 */
	private void renderConsole(int width, int height) {
		
		int panelHeight = Math.round(height * consoleHeight / 100);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(0, 0, 0, 0.75f);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2i(0, 0);
		GL11.glVertex2i(width, 0);
		GL11.glVertex2i(width, panelHeight);
		GL11.glVertex2i(0, panelHeight);
		GL11.glEnd();
		GL11.glColor4f(1, 1, 1, 1);
		
		int lineHeight = consoleFont.getLineHeight();
		int fitting = (panelHeight - 2 * CONSOLE_MARGIN) / lineHeight;
		
		if(fitting <= 0)
			return;
		
		ArrayList<String> lines = console.getLines();
		int shown = Math.min(lines.size(), fitting - 1);
		StringBuilder text = new StringBuilder();
		
		for(int i = lines.size() - shown;i < lines.size();i++)
			text.append(lines.get(i)).append('\n');
		
		text.append("> ").append(consoleInput).append('_');
		
		consoleFont.setupRender();
		consoleFont.render(text.toString(), CONSOLE_MARGIN, panelHeight - CONSOLE_MARGIN - (shown + 1) * lineHeight, (byte) 1, (byte) 4);
		consoleFont.finishRender();
	}
}
