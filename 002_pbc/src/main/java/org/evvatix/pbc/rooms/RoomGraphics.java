/*
 * Loads a room's mesh and textures from text and image files under rooms/graphical_data, then
 * uploads them to OpenGL, draws them and frees them. Calls must run in order: loadRoomFiles fills
 * each GLBuffer's stored FloatBuffer and each Texture's saved image, and loadRoomGraphics then
 * uploads those and drops the stored copies. render draws only once the vertex buffer has a GL id,
 * and remove deletes the GL objects. A buffer that fails to load becomes null, and
 * loadRoomGraphics and render then throw on it.
 */
package org.evvatix.pbc.rooms;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.Shader;
import org.evvatix.renderEngine.core.gl.renderable.GLBuffer;
import org.evvatix.renderEngine.core.gl.renderable.PointerInf;
import org.evvatix.renderEngine.core.gl.texture.Texture;

public class RoomGraphics {

	private GLBuffer vertexBuffer;
	private GLBuffer normalBuffer;
	private GLBuffer tangentBuffer;

	private ArrayList<GLBuffer> texCoordBuffers = new ArrayList<GLBuffer>();
	private ArrayList<Texture> textures = new ArrayList<Texture>();

	/**
	 * Parses one buffer file by counting non-empty lines: the first is a header naming the pointer
	 * layout, the second holds scales and offsets, and every later line is a data row. Any failure
	 * returns null after printing the stack trace, including a header not starting with "f", which
	 * leaves buffer null.
	 */
	private GLBuffer loadBuffer(String location) {
		BufferedReader reader = null;
		try {
			GLBuffer buffer = null;
			File file = new File("rooms/graphical_data/" + location);
			if (file.exists()) {
				ArrayList<Float> data = new ArrayList<Float>();
				reader = new BufferedReader(new FileReader(file));

				String input = "";
				int tick = 0;
				// Scales for columns 0-3 come first and offsets after them, so column i becomes
				// raw * offset[i] + offset[i + 4]. With "#2:2:2:1:0.5:0:0:0", the row "1\t3\t4"
				// yields 2.5, 6, 8. Values not given stay 0, and more than eight values throw.
				float[] offset = new float[8];
				while ((input = reader.readLine()) != null) {
					if (!input.equals("")) {
						// First line: pointer header, second line: scale and offset, rest: data rows
						if (tick == 0) {
							if (input.equals("#f:3:0:0")) {
								buffer = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER);
							} else {
								String[] parts = input.replace("#", "").split(":");
								if (parts[0].equals("f")) {
									buffer = new GLBuffer(
											new PointerInf(GL11.GL_FLOAT, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
								}
							}
						} else if (tick == 1) {
							// The NUL left in place of '#' is ignored because parseFloat trims
							// leading characters up to space.
							String[] parts = input.replace('#', '\0').split(":");
							for (int i = 0; i < parts.length; i++) {
								offset[i] = Float.parseFloat(parts[i]);
							}
						} else {
							// Rows are tab-separated; three columns are required, a fourth is
							// optional, and any others are ignored.
							String[] parts = input.split("\t");

							data.add(Float.parseFloat(parts[0]) * offset[0] + offset[4]);
							data.add(Float.parseFloat(parts[1]) * offset[1] + offset[5]);
							data.add(Float.parseFloat(parts[2]) * offset[2] + offset[6]);
							if (parts.length > 3) {
								data.add(Float.parseFloat(parts[3]) * offset[3] + offset[7]);
							}
						}
						tick++;
					}
				}

				// The buffer's position is left at its end; loadRoomGraphics flips it before
				// uploading.
				FloatBuffer floats = BufferUtils.createFloatBuffer(data.size());
				for (int i = 0; i < data.size(); i++) {
					floats.put(data.get(i));
				}
				buffer.saveBuffer(floats);
			} else {
				// Thrown inside the try, so it is caught below and the method returns null.
				throw new FileNotFoundException("Could not find: rooms/graphical_data/" + location);
			}
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every path is relative to rooms/graphical_data. Failed buffers are still added, as null. A
	 * texture whose image fails to load gets icon size -1, which makes BufferedImage throw; that
	 * texture is skipped, so later textures shift down one index. Redrawing into TYPE_INT_ARGB
	 * gives every texture the same pixel layout. Calling this twice appends to the lists.
	 */
	public void loadRoomFiles(String vertexLocation, String normalLocation, String tangentLocation, String[] texCoordLocations, String[] textureLocations) {
		vertexBuffer = loadBuffer(vertexLocation);
		normalBuffer = loadBuffer(normalLocation);
		tangentBuffer = loadBuffer(tangentLocation);
		for (String s : texCoordLocations) {
			texCoordBuffers.add(loadBuffer(s));
		}

		for (String s : textureLocations) {
			try {
				ImageIcon icon = new ImageIcon("rooms/graphical_data/" + s);

				BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
				img.getGraphics().drawImage(icon.getImage(), 0, 0, null);
				textures.add(new Texture().saveImage(img));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}

	/**
	 * Must follow loadRoomFiles. Only the second texture (index 1) gets a linear magnification
	 * filter, and binding texture 0 at the end leaves no texture bound.
	 */
	public void loadRoomGraphics() {
		vertexBuffer.uploadData(GL15.GL_STATIC_DRAW, vertexBuffer.getStoredBuffer().flip()).removeStoredBuffer();
		normalBuffer.uploadData(GL15.GL_STATIC_DRAW, normalBuffer.getStoredBuffer().flip()).removeStoredBuffer();
		tangentBuffer.uploadData(GL15.GL_STATIC_DRAW, tangentBuffer.getStoredBuffer().flip()).removeStoredBuffer();
		for (GLBuffer t : texCoordBuffers) {
			t.uploadData(GL15.GL_STATIC_DRAW, t.getStoredBuffer().flip()).removeStoredBuffer();
		}

		int index = 0;
		for (Texture t : textures) {
			t.importTexture(t.getMemoryImage()).removeSavedImage();
			if (index == 1) {
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, t.getTextureId());
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			}
			index++;
		}
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		System.gc();
	}

	/**
	 * Only the vertex buffer is deleted without a null check. Clearing the lists lets the object
	 * be loaded again.
	 */
	public void remove() {
		GL15.glDeleteBuffers(vertexBuffer.getId());
		vertexBuffer = null;
		if (normalBuffer != null) {
			GL15.glDeleteBuffers(normalBuffer.getId());
			normalBuffer = null;
		}
		if (tangentBuffer != null) {
			GL15.glDeleteBuffers(tangentBuffer.getId());
			tangentBuffer = null;
		}
		for (int i = 0; i < texCoordBuffers.size(); i++) {
			GL15.glDeleteBuffers(texCoordBuffers.get(i).getId());
		}
		texCoordBuffers.clear();
		for (int i = 0; i < textures.size(); i++) {
			GL11.glDeleteTextures(textures.get(i).getTextureId());
		}
		textures.clear();
	}

	/**
	 * An id of 0 means nothing was uploaded, so nothing is drawn. The tangent buffer is fed to the
	 * shader attribute "attribute0" as normalized data before the shared triangle draw call.
	 */
	public void render(Shader shader) {
		if (vertexBuffer.getId() != 0) {
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, tangentBuffer.getId());
			GL20.glEnableVertexAttribArray(GL20.glGetAttribLocation(shader.getId(), "attribute0"));
			GL20.glVertexAttribPointer(GL20.glGetAttribLocation(shader.getId(), "attribute0"), tangentBuffer.getPointerInf().getSize(),
					tangentBuffer.getPointerInf().getType(), true, tangentBuffer.getPointerInf().getStride(), tangentBuffer.getPointerInf().getOffset());

			OpenGLWorker.renderVboWithTexture(GL11.GL_TRIANGLES, 0, (int) vertexBuffer.getBufferLength(), vertexBuffer, normalBuffer, textures.toArray(new Texture[textures.size()]),
					texCoordBuffers.toArray(new GLBuffer[texCoordBuffers.size()]));
		}
	}
}
