package org.evvatix.renderEngine.core.gl.texture;

import org.evvatix.engine.core.Timer;

/**
 * An animated billboard: a width x height quad centred on its position, turned towards the
 * camera, showing one frame of its texture coordinates at a time.
 */
public class DepthSprite {
	
	/** Rotation modes of getVertexArray; 0 (and any other value) is none. */
	private static final byte ROTATION_FACE_CAMERA = 1, ROTATION_YAW = 2, ROTATION_PITCH = 3;
	
	private Texture texture;
	private float x, y, z;
	private float width, height;
	private int renderMode;
	private Timer timer;
	
	/** All frames: four corners each, texCoordSrcDimensions components a corner. */
	private float[] textureCoords;
	private int texCoordSrcDimensions = 3;
	private int texCoordDimensions = 3;
	private int sprite;
	private float[] currentSprite;
	
	public DepthSprite(Texture texture) {
		this.texture = texture;
	}
	
	public DepthSprite setX(float x) {
		this.x = x;
		return this;
	}
	
	public DepthSprite setY(float y) {
		this.y = y;
		return this;
	}
	
	public DepthSprite setZ(float z) {
		this.z = z;
		return this;
	}
	
	/**
	 * @param coords The frames one after another, four corners a frame (top-left, top-right,
	 * bottom-right, bottom-left), setTexCoordSrcDimensions components a corner.
	 */
	public DepthSprite setTextureCoords(float[] coords) {
		this.textureCoords = coords;
		this.sprite = 0;
		updateCurrentTexCoords();
		return this;
	}
	
	/** Components a corner in the array given to setTextureCoords (3 by default). */
	public DepthSprite setTexCoordSrcDimensions(int dimensions) {
		this.texCoordSrcDimensions = dimensions;
		updateCurrentTexCoords();
		return this;
	}
	
	/**
	 * Components a corner in getCurrentSprite (3 by default): 2 gives (u, v) pairs, 3 gives
	 * (u, v, w). Rebuilds the current frame.
	 */
	public DepthSprite setTexCoordDimensions(int dimensions) {
		this.texCoordDimensions = dimensions;
		updateCurrentTexCoords();
		return this;
	}
	
	public int getTexCoordDimensions() {return this.texCoordDimensions;}
	
	/**
	 * Rebuilds the current frame's corners with getTexCoordDimensions components each; missing
	 * source components are 0.
	 */
	public void updateCurrentTexCoords() {
		int frames = getFrameCount();
		if(frames == 0) {
			this.currentSprite = null;
			return;
		}
		int start = this.sprite * 4 * this.texCoordSrcDimensions;
		float[] frame = new float[4 * this.texCoordDimensions];
		for(int corner = 0; corner < 4; corner++) {
			for(int c = 0; c < this.texCoordDimensions && c < this.texCoordSrcDimensions; c++) {
				frame[corner * this.texCoordDimensions + c] = this.textureCoords[start + corner * this.texCoordSrcDimensions + c];
			}
		}
		this.currentSprite = frame;
	}
	
	private int getFrameCount() {
		if(this.textureCoords == null || this.texCoordSrcDimensions <= 0) return 0;
		return this.textureCoords.length / (4 * this.texCoordSrcDimensions);
	}
	
	/** The timer whose firing advances the animation in tick(). */
	public DepthSprite setTimer(Timer timer) {
		this.timer = timer;
		return this;
	}
	
	/**
	 * Moves to the next frame, wrapping to the first, when the timer fires.
	 */
	public void tick() {
		if(this.timer != null && this.timer.time()) {
			int frames = getFrameCount();
			if(frames > 0) {
				this.sprite = (this.sprite + 1) % frames;
				updateCurrentTexCoords();
			}
		}
	}
	
	/**
	 * Jumps to the given frame (wrapped into the frame count).
	 */
	public void setSprite(int sprite) {
		int frames = getFrameCount();
		this.sprite = frames > 0 ? Math.floorMod(sprite, frames) : 0;
		updateCurrentTexCoords();
	}
	
	/**
	 * @return The current frame's four corners, getTexCoordDimensions components each.
	 */
	public float[] getCurrentSprite() {return this.currentSprite;}
	
	/** The GL primitive the sprite is meant for (7 = GL_QUADS). */
	public void setRenderMode(int mode) {
		this.renderMode = mode;
	}
	
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	public float getWidth() {return this.width;}
	
	public float getHeight() {return this.height;}
	
	public Texture getTexture() {return this.texture;}
	
	/**
	 * The quad's corners top-left, top-right, bottom-right, bottom-left as x, y, z each (12
	 * floats), centred on the position. The camera looks along (sin yaw * cos pitch, -sin pitch,
	 * -cos yaw * cos pitch), angles in degrees.
	 *
	 * @param rotationMode 0: the quad lies in the xy plane, facing +z; 1: faces the camera; 2:
	 * turned by yaw only (stays upright); 3: tilted by pitch only.
	 */
	public float[] getVertexArray(byte rotationMode, double yaw, double pitch) {
		double sy = Math.sin(Math.toRadians(yaw)), cy = Math.cos(Math.toRadians(yaw));
		double sp = Math.sin(Math.toRadians(pitch)), cp = Math.cos(Math.toRadians(pitch));
		// right and up span the quad; right x up points back towards the camera.
		double[] right, up;
		switch(rotationMode) {
			case ROTATION_FACE_CAMERA:
				right = new double[] {cy, 0, sy};
				up = new double[] {sy * sp, cp, -cy * sp};
				break;
			case ROTATION_YAW:
				right = new double[] {cy, 0, sy};
				up = new double[] {0, 1, 0};
				break;
			case ROTATION_PITCH:
				right = new double[] {1, 0, 0};
				up = new double[] {0, cp, -sp};
				break;
			default:
				right = new double[] {1, 0, 0};
				up = new double[] {0, 1, 0};
				break;
		}
		double hw = this.width / 2.0, hh = this.height / 2.0;
		// Signs of (right, up) for each corner in order.
		int[][] corners = {{-1, 1}, {1, 1}, {1, -1}, {-1, -1}};
		float[] position = {this.x, this.y, this.z};
		float[] vertices = new float[12];
		for(int i = 0; i < 4; i++) {
			for(int a = 0; a < 3; a++) {
				vertices[i * 3 + a] = (float) (position[a] + corners[i][0] * hw * right[a] + corners[i][1] * hh * up[a]);
			}
		}
		return vertices;
	}
}
