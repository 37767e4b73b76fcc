package org.evvatix.renderEngine.core.model;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.renderable.GLBuffer;
import org.evvatix.renderEngine.core.gl.texture.Texture;

/**
 * A triangle mesh from a Wavefront OBJ file models/NAME.obj (game folder), textured with
 * models/NAME.png beside it. Models in subfolders are named by their path, e.g. "guns/rifle".
 */
public class Model {
	
	private static final HashMap<String, Model> MODELS = new HashMap<String, Model>();
	
	/** 0 vertices (x, y, z), 1 texture coordinates (u, v), 2 none, 3 normals (x, y, z). */
	private GLBuffer[] buffers = new GLBuffer[4];
	/** Empty when the model has no image. */
	private Texture[] textures;
	
	/**
	 * Parses every models/**.obj and its image into memory; needs no GL. A file that fails is
	 * reported and skipped.
	 */
	public static void loadFiles() {
		File folder = new File("models");
		if(folder.isDirectory()) loadFolder("", folder);
		else System.err.println("Could not find the models folder: " + folder.getAbsolutePath());
	}
	
	private static void loadFolder(String lastPath, File folder) {
		for(File f : folder.listFiles()) {
			if(f.isDirectory()) {
				loadFolder(lastPath + f.getName() + "/", f);
			} else if(f.getName().endsWith(".obj")) {
				String name = lastPath + f.getName().substring(0, f.getName().length() - ".obj".length());
				try {
					MODELS.put(name, new Model(f));
				} catch(Exception e) {
					System.err.println("Could not load model " + name + ":");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Uploads every loaded model's buffers and texture; needs the GL thread.
	 */
	public static void loadAllGraphics() {
		for(Model m : MODELS.values()) {
			for(GLBuffer b : m.buffers) {
				if(b != null) b.uploadData(GL15.GL_STATIC_DRAW, b.getStoredBuffer()).removeStoredBuffer();
			}
			for(Texture t : m.textures) {
				t.importTexture(t.getMemoryImage()).removeSavedImage();
			}
		}
	}
	
	/** @return The model from models/NAME.obj, or null if none was loaded. */
	public static Model getModel(String name) {
		return MODELS.get(name);
	}
	
	/**
	 * Reads the OBJ: "v", "vt" and "vn" lines and "f" faces of v, v/vt, v//vn or v/vt/vn corners
	 * (polygons are split into triangle fans). OBJ texture coordinates have v = 0 at the bottom of
	 * the image, so t = 1 - v. A face without normals gets its flat normal.
	 */
	private Model(File file) throws Exception {
		ArrayList<float[]> positions = new ArrayList<float[]>();
		ArrayList<float[]> texCoords = new ArrayList<float[]>();
		ArrayList<float[]> normals = new ArrayList<float[]>();
		ArrayList<Float> vertexData = new ArrayList<Float>();
		ArrayList<Float> texCoordData = new ArrayList<Float>();
		ArrayList<Float> normalData = new ArrayList<Float>();
		
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while((line = reader.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if(parts[0].equals("v")) {
				positions.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
			} else if(parts[0].equals("vt")) {
				texCoords.add(new float[] {Float.parseFloat(parts[1]), 1f - Float.parseFloat(parts[2])});
			} else if(parts[0].equals("vn")) {
				normals.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
			} else if(parts[0].equals("f")) {
				for(int i = 2; i < parts.length - 1; i++) {
					String[] corners = {parts[1], parts[i], parts[i + 1]};
					float[][] p = new float[3][], t = new float[3][], n = new float[3][];
					for(int c = 0; c < 3; c++) {
						String[] index = corners[c].split("/");
						p[c] = positions.get(Integer.parseInt(index[0]) - 1);
						t[c] = index.length > 1 && !index[1].isEmpty() ? texCoords.get(Integer.parseInt(index[1]) - 1) : new float[2];
						n[c] = index.length > 2 ? normals.get(Integer.parseInt(index[2]) - 1) : null;
					}
					for(int c = 0; c < 3; c++) {
						if(n[c] == null) n[c] = flatNormal(p);
						for(float v : p[c]) vertexData.add(v);
						for(float v : t[c]) texCoordData.add(v);
						for(float v : n[c]) normalData.add(v);
					}
				}
			}
		}
		reader.close();
		
		this.buffers[0] = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER).saveBuffer(toBuffer(vertexData));
		this.buffers[1] = new GLBuffer(OpenGLWorker.TWO_DIMENSIONAL_FLOAT_POINTER).saveBuffer(toBuffer(texCoordData));
		this.buffers[3] = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER).saveBuffer(toBuffer(normalData));
		
		File imageFile = new File(file.getPath().substring(0, file.getPath().length() - ".obj".length()) + ".png");
		if(imageFile.exists()) {
			BufferedImage image = ImageIO.read(imageFile);
			this.textures = new Texture[] {new Texture().saveImage(image)};
		} else {
			this.textures = new Texture[0];
		}
	}
	
	private static float[] flatNormal(float[][] p) {
		float[] a = {p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]};
		float[] b = {p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]};
		float[] n = {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
		float length = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
		if(length > 0) for(int i = 0; i < 3; i++) n[i] /= length;
		return n;
	}
	
	private static FloatBuffer toBuffer(ArrayList<Float> data) {
		FloatBuffer buffer = BufferUtils.createFloatBuffer(data.size());
		for(float f : data) buffer.put(f);
		buffer.flip();
		return buffer;
	}
	
	/**
	 * @param index 0 vertices (3 floats a vertex), 1 texture coordinates (2 floats, t = 0 at the
	 * image's top), 2 none (null), 3 normals (3 floats).
	 */
	public GLBuffer getBuffer(int index) {
		return this.buffers[index];
	}
	
	/** The model's texture (one, or none without an image), paired with getAllTextureCoords. */
	public Texture[] getAllTextures() {
		return this.textures;
	}
	
	/** The texture coordinate buffer for each texture of getAllTextures. */
	public GLBuffer[] getAllTextureCoords() {
		GLBuffer[] coords = new GLBuffer[this.textures.length];
		for(int i = 0; i < coords.length; i++) coords[i] = this.buffers[1];
		return coords;
	}
	
	/**
	 * Draws the model from its uploaded buffers with its texture on unit 0, as the given primitive
	 * (GL_TRIANGLES for the whole mesh). Leaves the client arrays it used disabled and buffer 0
	 * bound.
	 */
	public void render(int mode) {
		GLBuffer vertices = this.buffers[0], texCoords = this.buffers[1], normals = this.buffers[3];
		
		GL13.glActiveTexture(GL13.GL_TEXTURE0);
		GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textures.length > 0 ? this.textures[0].getTextureId() : 0);
		
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, texCoords.getId());
		GL11.glTexCoordPointer(texCoords.getPointerInf().getSize(), texCoords.getPointerInf().getType(), texCoords.getPointerInf().getStride(), texCoords.getPointerInf().getOffset());
		GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, normals.getId());
		GL11.glNormalPointer(normals.getPointerInf().getType(), normals.getPointerInf().getStride(), normals.getPointerInf().getOffset());
		GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertices.getId());
		GL11.glVertexPointer(vertices.getPointerInf().getSize(), vertices.getPointerInf().getType(), vertices.getPointerInf().getStride(), vertices.getPointerInf().getOffset());
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		
		GL11.glDrawArrays(mode, 0, (int) vertices.getBufferLength());
		
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
		GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
	}
}
