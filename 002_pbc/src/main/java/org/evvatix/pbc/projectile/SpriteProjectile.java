/*
 * Projectile drawn as an animated depth sprite, with the sprite and its rotation mode named in the
 * projectile's JSON. Each render call moves the sprite to the projectile position, advances it and
 * draws one textured quad oriented by the camera's yaw and pitch.
 */
package org.evvatix.pbc.projectile;

import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.MathAddons;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.pbc.main.SpriteHandler;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.gl.texture.DepthSprite;

/**
 * The SpriteProjectiles are animated sprite projectiles.
 *
 */
public class SpriteProjectile extends SuperProjectile
{
	/** The rotation mode of the sprite projectile. */
	private byte rotationMode = SpriteHandler.getRotationMode(this.json.getBody().getValue("sprite_rotationmode").getStringValue());

	/** The corresponding sprite. */
	private DepthSprite sprite = SpriteHandler.loadGivenDepthSprite(this.json.getBody().getValue("sprite").getStringValue());

	/**
	 * Constructor
	 *
	 * Uses {@link SuperProjectile#SuperProjectile(int, double[], double[], JSONReader)}.
	 */
	public SpriteProjectile(int collisionMode, double[] position, double[] rotation, JSONReader reader)
	{
		// The field initializers read this.json only after this super call has returned.
		super(collisionMode, position, rotation, reader);
	}

	/**
	 * Takes a direction and a boolean flag, both passed through unchanged; Weapon.attack uses this
	 * form with false.
	 */
	public SpriteProjectile(boolean ignore, int collisionMode, double[] position, double[] direction, JSONReader reader)
	{
		super(ignore, collisionMode, position, direction, reader);
	}

	/**
	 * Renders the projectile.
	 */
	@Override
	public void render(StandardCamera camera)
	{
		this.sprite.setX((float) this.position[0]).setY((float) this.position[1]).setZ((float) this.position[2]);
		this.sprite.tick();
		
		float[] vertex = this.sprite.getVertexArray(this.rotationMode, camera.getCameraRotationVariables("yaw"), camera.getCameraRotationVariables("pitch"));
		// vertex holds four corners of three floats each. The normal is the normalized cross
		// product of corner 2 minus corner 0 and corner 1 minus corner 0, and the whole flat quad
		// shares it.
		float normal[] = MathAddons.normalize(MathAddons.cross(new float[]{vertex[6] - vertex[0], vertex[7] - vertex[1], vertex[8] - vertex[2]}, new float[]{vertex[3] - vertex[0], vertex[4] - vertex[1], vertex[5] - vertex[2]}));
		
		float[] texCoords = this.sprite.getCurrentSprite();
		// bind texture
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.sprite.getTexture().getTextureId());
		// render vertex array
		GL11.glBegin(GL11.GL_QUADS);
		for (int i = 0; i < 4; i++)
		{
			GL11.glNormal3f(normal[0], normal[1], normal[2]);
			// Texture coordinates also take three floats per corner, so corner i reads offsets 3i
			// to 3i+2 of both arrays.
			GL11.glTexCoord3f(texCoords[i * 3], texCoords[i * 3 + 1], texCoords[i * 3 + 2]);
			GL11.glVertex3f(vertex[i * 3], vertex[i * 3 + 1], vertex[i * 3 + 2]);
		}
		GL11.glEnd();
	}
}
