/*
 * Gathers blood geometry on the CPU and rebuilds complete vertex and texture-coordinate buffers
 * from all data added so far. upload pushes the latest pair to GL as dynamic data and drops the
 * stored copies. render then draws them as textured quads with no normal buffer.
 */
package org.evvatix.pbc.rooms.overlays;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.evvatix.renderEngine.core.gl.OpenGLWorker;
import org.evvatix.renderEngine.core.gl.TextureHandler;
import org.evvatix.renderEngine.core.gl.renderable.GLBuffer;
import org.evvatix.renderEngine.core.gl.texture.Texture;

public class Blood {

	private GLBuffer bloodVertexBuffer = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER);
	private GLBuffer bloodTexCoordBuffer = new GLBuffer(OpenGLWorker.THREE_DIMENSIONAL_FLOAT_POINTER);

	private ArrayList<Float> bloodVertexList = new ArrayList<Float>();
	private ArrayList<Float> bloodTexCoordList = new ArrayList<Float>();

	/**
	 * Vertex data is read in groups of 12 floats, four 3D corners of one quad, and each group gets
	 * one set of texture coordinates. For example, 24 values give two sets, and any leftover
	 * values under 12 get none. Both full buffers are rebuilt on each call, so the cost grows with
	 * all blood added.
	 */
	public Blood addBlood(double[] vertex) {
		for (int i = 0; i < vertex.length; i++) {
			bloodVertexList.add((float) vertex[i]);
		}
		FloatBuffer vertices = BufferUtils.createFloatBuffer(bloodVertexList.size());
		for (int i = 0; i < bloodVertexList.size(); i++) {
			vertices.put(bloodVertexList.get(i) != null ? bloodVertexList.get(i) : Float.NaN);
		}
		// The buffer is flipped here, so upload passes it on without flipping it again.
		bloodVertexBuffer.saveBuffer(vertices.flip());

		for (int i = 0; i < vertex.length / 12; i++) {
			float[] tex = TextureHandler.getTextureCoordsSquareSplit3f(2f, 2f, 0f, 0f);
			for (int j = 0; j < tex.length; j++) {
				bloodTexCoordList.add(tex[j]);
			}
			tex = null;
		}

		FloatBuffer tex = BufferUtils.createFloatBuffer(bloodTexCoordList.size());
		for (int i = 0; i < bloodTexCoordList.size(); i++) {
			tex.put(bloodTexCoordList.get(i) != null ? bloodTexCoordList.get(i) : Float.NaN);
		}
		bloodTexCoordBuffer.saveBuffer(tex.flip());
		return this;
	}

	public Blood upload() {
		// Runs only when both stored buffers are present, so the two GL buffers stay paired.
		if (bloodVertexBuffer.getStoredBuffer() != null && bloodTexCoordBuffer.getStoredBuffer() != null) {
			bloodVertexBuffer.uploadData(GL15.GL_DYNAMIC_DRAW, bloodVertexBuffer.getStoredBuffer()).removeStoredBuffer();
			bloodTexCoordBuffer.uploadData(GL15.GL_DYNAMIC_DRAW, bloodTexCoordBuffer.getStoredBuffer()).removeStoredBuffer();
		}
		return this;
	}

	public void render(Texture texture) {
		// Draws nothing before the first upload gives the vertex buffer a GL id.
		if (bloodVertexBuffer.getId() != 0) {
			OpenGLWorker.renderVboWithTexture(GL11.GL_QUADS, 0, (int) bloodVertexBuffer.getBufferLength(), bloodVertexBuffer, null, new Texture[] { texture },
					new GLBuffer[] { bloodTexCoordBuffer });
		}
	}
}
