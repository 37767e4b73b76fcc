package org.evvatix.renderEngine.core;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.evvatix.engine.core.Timer;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.TextureHandler;
import org.evvatix.renderEngine.core.gl.renderable.GLBuffer;
import org.evvatix.renderEngine.core.gl.texture.Texture;
import org.evvatix.renderEngine.core.particles.Particle;
import org.evvatix.renderEngine.core.particles.ParticleSystem3D;
import org.evvatix.renderEngine.core.ui.Component;
import org.evvatix.renderEngine.core.ui.button.Button;
import org.evvatix.renderEngine.core.ui.button.ScrollBar;
import org.evvatix.renderEngine.core.ui.button.Slider;
import org.evvatix.renderEngine.core.ui.button.UIMenu;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

/**
 * The engine's GL calls in one window (one per JVM), opened as the game opens it. Pixels are read
 * back from the unswapped frame; the window covers the 1280x720 virtual screen, where
 * java.awt.Robot works the real mouse.
 */
public class GLTest {
	
	private static final float ASPECT = 1280f / 720;
	private static Robot robot;
	
	@BeforeClass
	public static void openWindow() throws Exception {
		OpenGLWorker.loadLibrary("../002_pbc/lib/natives");
		OpenGLWorker.createDisplay(1280, 720, 0, 0, 0, 0, "engine test", false, false, null, null);
		robot = new Robot();
		robot.mouseMove(640, 360);
	}
	
	@AfterClass
	public static void closeWindow() {
		Display.destroy();
	}
	
	@Before
	public void resetState() {
		GL11.glViewport(0, 0, 1280, 720);
		OpenGLWorker.calculateProjectionMatrix(ASPECT, 90, 0.1f, 100, null);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4f(1, 1, 1, 1);
		GL11.glClearColor(0, 0, 0, 1);
		OpenGLWorker.clearDisplay();
		Button.overLock = null;
		// Errors left by an earlier test would make uploadData throw.
		while(GL11.glGetError() != GL11.GL_NO_ERROR);
	}
	
	@Test
	public void createDisplayOpensTheRequestedMode() {
		assertTrue(Display.isCreated());
		assertEquals(1280, Display.getWidth());
		assertEquals(720, Display.getHeight());
		assertEquals("engine test", Display.getTitle());
	}
	
	@Test
	public void glBufferRefillsItsGpuBufferRemovesItAndReportsGlErrors() {
		GLBuffer buffer = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER).uploadData(GL15.GL_STATIC_DRAW, floats(new float[12]));
		int id = buffer.getId();
		assertEquals(4, buffer.getBufferLength());
		buffer.uploadData(GL15.GL_DYNAMIC_DRAW, floats(new float[6]));
		assertEquals(id, buffer.getId());
		assertEquals(2, buffer.getBufferLength());
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
		assertEquals(24, GL15.glGetBufferParameteri(GL15.GL_ARRAY_BUFFER, GL15.GL_BUFFER_SIZE));
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		buffer.removeUploadedBuffer();
		assertEquals(0, buffer.getId());
		assertFalse(GL15.glIsBuffer(id));
		// A GL error pending from earlier calls surfaces as an exception of the upload.
		GL11.glEnable(0x7FFF);
		try {
			buffer.uploadData(GL15.GL_STATIC_DRAW, floats(new float[3]));
			fail("no exception for a pending GL error");
		} catch(RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("OpenGL error"));
		}
		assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
	}
	
	@Test
	public void vboIsDrawnThroughTheProjectionWithItsTextureTopRowFirst() {
		FloatBuffer projection = OpenGLWorker.calculateProjectionMatrix(ASPECT, 90, 0.1f, 100, BufferUtils.createFloatBuffer(16));
		assertEquals(1 / ASPECT, projection.get(0), 1e-6);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		// A unit quad at z = -1, corners top-left, top-right, bottom-right, bottom-left.
		GLBuffer vertices = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER).uploadData(GL15.GL_STATIC_DRAW,
				floats(new float[] {-0.5f, 0.5f, -1, 0.5f, 0.5f, -1, 0.5f, -0.5f, -1, -0.5f, -0.5f, -1}));
		GLBuffer texCoords = new GLBuffer(OpenGLWorker.TWO_DIMENSIONAL_FLOAT_POINTER).uploadData(GL15.GL_STATIC_DRAW, floats(new float[] {0, 0, 1, 0, 1, 1, 0, 1}));
		Texture texture = texture(1, 0xFFFF0000, 0xFF0000FF);
		OpenGLWorker.renderVboWithTexture(GL11.GL_QUADS, 0, (int) vertices.getBufferLength(), vertices, null, new Texture[] {texture}, new GLBuffer[] {texCoords});
		GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		// The quad spans rows 180..540 (from the bottom) and columns 640 -+ 180.
		assertArrayEquals(new int[] {255, 0, 0}, pixel(640, 520));
		assertArrayEquals(new int[] {0, 0, 255}, pixel(480, 200));
		assertArrayEquals(new int[] {0, 0, 0}, pixel(640, 560));
		assertArrayEquals(new int[] {0, 0, 0}, pixel(830, 360));
		vertices.removeUploadedBuffer();
		texCoords.removeUploadedBuffer();
	}
	
	@Test
	public void importedTextureIsTintedWithTheImageTopRowFirst() {
		BufferedImage image = new BufferedImage(1, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFFC86432);
		image.setRGB(0, 1, 0x800A141E);
		Texture texture = new Texture().saveImage(image);
		texture.importTexture(GL11.GL_REPEAT, GL11.GL_NEAREST, GL11.GL_NEAREST, 1f, 0.5f, 1f, 1f, texture.getMemoryImage());
		assertArrayEquals(new int[] {200, 50, 50, 255, 10, 10, 30, 128}, texels(texture.getTextureId(), 2));
	}
	
	@Test
	public void framebufferIsCopiedIntoAnRgbaTexture() {
		GL11.glClearColor(0, 1, 0, 1);
		OpenGLWorker.clearDisplay();
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		GL11.glScissor(0, 0, 4, 4);
		GL11.glClearColor(1, 0, 0, 1);
		OpenGLWorker.clearDisplay();
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		int id = TextureHandler.createRGBATexture(16, 8);
		OpenGLWorker.matrixViewCopy(id, 16, 8);
		int[] texels = texels(id, 16 * 8);
		// Texel (x, y) is frame pixel (x, y) from the bottom left: red up to (3, 3).
		int[][] points = {{3, 3, 255}, {4, 3, 0}, {3, 4, 0}, {15, 7, 0}};
		for(int[] p : points) {
			int i = (p[1] * 16 + p[0]) * 4;
			assertArrayEquals(p[0] + "," + p[1], new int[] {p[2], 255 - p[2], 0, 255}, Arrays.copyOfRange(texels, i, i + 4));
		}
	}
	
	@Test
	public void cameraLooksAlongItsAnglesFromItsNegatedPositionAndResetsToIdentity() {
		StandardCamera camera = new StandardCamera(1f);
		camera.teleport(1, 2, 3);
		camera.setRotation(30, 20, 10);
		camera.move();
		FloatBuffer view = OpenGLWorker.calculateViewMatrix(null);
		double yaw = Math.toRadians(30), pitch = Math.toRadians(20);
		assertArrayEquals(new double[] {0, 0, 0}, transform(view, -1, -2, -3), 1e-5);
		assertArrayEquals(new double[] {0, 0, -1}, transform(view, -1 + Math.sin(yaw) * Math.cos(pitch), -2 - Math.sin(pitch), -3 - Math.cos(yaw) * Math.cos(pitch)), 1e-5);
		// Moving or turning the camera before the reset does not change what is undone.
		camera.teleport(5, 5, 5);
		camera.setRotation(90, 0, 0);
		camera.resetCords();
		camera.resetSpin();
		OpenGLWorker.calculateViewMatrix(view);
		for(int i = 0; i < 16; i++)
			assertEquals("element " + i, i % 5 == 0 ? 1 : 0, view.get(i), 1e-5);
	}
	
	@Test
	public void particleShowsItsFramesInItsColourUntilItsLifeRunsOut() throws InterruptedException {
		StandardCamera camera = new StandardCamera(1f);
		camera.move();
		// No shader file is reachable from here: an unloaded shader leaves GL's fixed pipeline,
		// which shows the map times the colour once texturing is on (its uniform lookup leaves a
		// GL error).
		ParticleSystem3D system = new ParticleSystem3D(new Shader("none"), new Timer(20), camera);
		system.setMap(2, texture(2, 0xFFFFFFFF, 0xFF0000FF));
		system.setVertexBufferInf(0.5f, 0.5f);
		int[] ticks = {0};
		Particle particle = new Particle(2, 1, 1, p -> ticks[0]++);
		particle.setPosition(new float[] {0, 0, -2});
		particle.setColor(new float[] {1, 0, 1, 1});
		system.getParticleList().add(particle);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		// Ages 1 and 2 show frames 1 and 0; past its life time of 2 the particle is gone.
		int[][] expected = {{0, 0, 255}, {255, 0, 255}, {0, 0, 0}};
		for(int tick = 1; tick <= 3; tick++) {
			Thread.sleep(60);
			OpenGLWorker.clearDisplay();
			system.render();
			assertEquals(tick, ticks[0]);
			assertEquals(tick, particle.getLifeState());
			assertArrayEquals("tick " + tick, expected[tick - 1], pixel(640, 360));
		}
		assertTrue(system.getParticleList().isEmpty());
	}
	
	@Test
	public void buttonFiresOnceOnAReleaseOverItAndHoldsTheCursorLock() {
		List<String> fired = new ArrayList<String>();
		Button a = new Button(1, e -> fired.add(e.getActionCommand())).setButtonText("A");
		a.setPosition(100, 100);
		a.setSize(200, 40);
		Button b = new Button(2, e -> fired.add(e.getActionCommand())).setButtonText("B");
		b.setPosition(150, 120);
		b.setSize(200, 40);
		Button[] both = {a, b};
		
		mouse(false);
		check(both, 160, 130);
		assertTrue(a.isCursorOver());
		assertFalse(b.isCursorOver());
		mouse(true);
		check(both, 160, 130);
		assertTrue(a.isPressed());
		assertTrue(fired.isEmpty());
		mouse(false);
		check(both, 160, 130);
		check(both, 160, 130);
		assertEquals(Arrays.asList("A"), fired);
		// A press taken off the button before its release is dropped.
		mouse(true);
		check(both, 160, 130);
		check(both, 400, 400);
		mouse(false);
		check(both, 160, 130);
		// So is one on an inactive button.
		a.setInactive(true);
		mouse(true);
		check(both, 160, 130);
		mouse(false);
		check(both, 160, 130);
		assertEquals(Arrays.asList("A"), fired);
	}
	
	@Test
	public void menuOpensOnAClickAndItsEntryIsChosenWithTheRealMouse() {
		List<String> heard = new ArrayList<String>();
		Texture white = texture(1, 0xFFFFFFFF);
		float[] frames = new float[32];
		UIMenu menu = new UIMenu(UIMenu.SET_NAME_AND_COLLAPSE_ON_SELECT, 0, 40, "Select", e -> heard.add(e.getActionCommand()));
		menu.setTexture(white).setButtonTextureCoordinates(frames).setSize(200, 40);
		menu.setPosition(100, 100);
		for(String name : new String[] {"Easy", "Hard"}) {
			Button entry = new Button(0, null).setButtonText(name).setTexture(white).setButtonTextureCoordinates(frames).setSize(200, 40);
			menu.addButton(entry);
		}
		Button[] only = {menu};
		
		click(only, 120, 120);
		assertEquals(1, menu.getToggleState());
		// Drawing the open menu places its entries below it, 40 apart: "Hard" at y 180.
		OpenGLWorker.init2d(1280, 720);
		menu.renderMenuStaticFont((byte) 0);
		click(only, 120, 200);
		assertEquals(Arrays.asList("Select", "Hard"), heard);
		assertEquals(0, menu.getToggleState());
		assertEquals("Hard", menu.getText());
		// Entries of a closed menu take no clicks.
		click(only, 120, 160);
		assertEquals(2, heard.size());
		// The chosen entry held the cursor lock when the menu closed; the menu still opens.
		click(only, 120, 120);
		assertEquals(1, menu.getToggleState());
	}
	
	@Test
	public void pointsBecomeBuffersOfAMillionTrianglesEach() {
		float[][] points = new float[6][];
		for(int i = 0; i < 6; i++) points[i] = new float[] {i, i + 0.25f, i + 0.5f};
		FloatBuffer[] two = OpenGLWorker.convertToFloatBuffer(points);
		assertEquals(1, two.length);
		assertEquals(18, two[0].position());
		assertEquals(5.5f, two[0].get(17), 0);
		// The second buffer starts with the point after the first million triangles.
		float[][] many = new float[3000003][];
		Arrays.fill(many, new float[] {1, 2, 3});
		many[3000000] = new float[] {7, 8, 9};
		FloatBuffer[] chunks = OpenGLWorker.convertToFloatBuffer(many);
		assertEquals(2, chunks.length);
		assertEquals(9000000, chunks[0].position());
		assertEquals(3f, chunks[0].get(8999999), 0);
		assertEquals(9, chunks[1].position());
		assertEquals(7f, chunks[1].get(0), 0);
	}
	
	@Test
	public void aSizeWithoutAModeIsAlertedFallsBackOnceAndKeepsTheWindow() throws Exception {
		// The virtual screen offers neither 1x1 nor 800x600; each alert is a dialog, closed here.
		for(DisplayMode mode : Display.getAvailableDisplayModes())
			Assume.assumeFalse(mode.getWidth() == 800 && mode.getHeight() == 600);
		Thread resize = new Thread(() -> OpenGLWorker.updateDisplaySize(1, 1));
		resize.setDaemon(true);
		resize.start();
		// A dialog closed while its show is still under way can show once more: each counts once.
		Set<Window> alerts = new HashSet<Window>();
		long end = System.currentTimeMillis() + 30000;
		while(resize.isAlive() && alerts.size() <= 2 && System.currentTimeMillis() < end) {
			for(Window window : Window.getWindows()) {
				if(window.isShowing()) {
					alerts.add(window);
					EventQueue.invokeAndWait(window::dispose);
				}
			}
			Thread.sleep(50);
		}
		resize.join(5000);
		assertFalse("still resizing after " + alerts.size() + " alerts", resize.isAlive());
		assertEquals(2, alerts.size());
		assertEquals(1280, Display.getDisplayMode().getWidth());
	}
	
	@Test
	public void sliderAndScrollBarFollowADragOfTheRealMouse() {
		Slider slider = new Slider().setSnaps(20);
		slider.setSize(200, 20);
		mouse(false);
		slider.update(110, 10);
		// A press on the rail puts the handle's centre under the cursor: (110 - 10) / 180, snapped.
		mouse(true);
		slider.update(110, 10);
		assertEquals(0.55f, slider.getValue(), 1e-6f);
		slider.update(500, 10);
		assertEquals(1f, slider.getValue(), 0);
		mouse(false);
		slider.update(10, 10);
		// A press that starts beside the slider does not take it along.
		mouse(true);
		slider.update(10, 60);
		slider.update(10, 10);
		assertEquals(1f, slider.getValue(), 0);
		mouse(false);
		
		// As ItemInformation: a 100 high view of 400 pixels of text; the nub is 25 high.
		ScrollBar bar = new ScrollBar(0);
		bar.setSize(10, 100);
		Component text = new Component().setSize(100, 400);
		bar.getLinkedComponents().add(text);
		bar.setScrollRange(400);
		mouse(true);
		bar.update(5, 10);
		bar.update(5, 85);
		assertEquals(-300, text.getY());
		mouse(false);
		bar.update(5, 85);
		// Shorter text keeps the scroll inside it; reset brings the text back to the top.
		bar.setScrollRange(200);
		assertEquals(-100, text.getY());
		bar.reset();
		assertEquals(0, text.getY());
	}
	
	/** Presses or releases the left button and waits until LWJGL's Mouse reports it. */
	private static void mouse(boolean down) {
		if(down)
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		else
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		long end = System.currentTimeMillis() + 10000;
		while(Mouse.isButtonDown(0) != down && System.currentTimeMillis() < end) {
			Display.processMessages();
			robot.delay(5);
		}
		assertEquals("mouse button down", down, Mouse.isButtonDown(0));
	}
	
	private static void check(Button[] buttons, int x, int y) {
		for(Button button : buttons)
			button.checkCursorOver(x, y);
	}
	
	/** Hover, press and release at one spot, as frames of the game see them. */
	private static void click(Button[] buttons, int x, int y) {
		check(buttons, x, y);
		mouse(true);
		check(buttons, x, y);
		mouse(false);
		check(buttons, x, y);
	}
	
	private static FloatBuffer floats(float[] values) {
		return (FloatBuffer) BufferUtils.createFloatBuffer(values.length).put(values).flip();
	}
	
	/** A texture of the given ARGB pixels, row by row from the top. */
	private static Texture texture(int width, int... argb) {
		BufferedImage image = new BufferedImage(width, argb.length / width, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, argb.length / width, argb, 0, width);
		return new Texture().importTexture(image);
	}
	
	/** RGB of a frame pixel, counted from the bottom left. */
	private static int[] pixel(int x, int y) {
		ByteBuffer rgba = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
		return new int[] {rgba.get(0) & 255, rgba.get(1) & 255, rgba.get(2) & 255};
	}
	
	private static int[] texels(int id, int count) {
		ByteBuffer rgba = BufferUtils.createByteBuffer(count * 4);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		int[] values = new int[count * 4];
		for(int i = 0; i < values.length; i++)
			values[i] = rgba.get(i) & 255;
		return values;
	}
	
	/** A column-major matrix times (x, y, z, 1), without w. */
	private static double[] transform(FloatBuffer m, double x, double y, double z) {
		double[] r = new double[3];
		for(int i = 0; i < 3; i++)
			r[i] = m.get(i) * x + m.get(4 + i) * y + m.get(8 + i) * z + m.get(12 + i);
		return r;
	}
}
