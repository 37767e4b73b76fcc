package org.evvatix.pbc.projectile;

import org.lwjgl.opengl.GL11;
import org.evvatix.engine.core.file.json.JSONReader;
import org.evvatix.renderEngine.core.camera.StandardCamera;
import org.evvatix.renderEngine.core.model.Model;

/**
 * The ModelProjectile class is for any projectile that is shown as a 3-dimensional model.
 *
 */
public class ModelProjectile extends SuperProjectile
{
	/** The corresponding model of the projectile. */
	private Model model;

	/**
	 * Constructor
	 *
	 * Uses {@link SuperProjectile#SuperProjectile(int, double[], double[], JSONReader)}.
	 */
	public ModelProjectile (int collisionMode, double[] position, double[] rotation, JSONReader reader, Model model)
	{
		super(collisionMode, position, rotation, reader);
		
		this.model = model;
	}

	/**
	 * Renders the projectile.
	 */
	@Override
	public void render(StandardCamera camera)
	{
		// The rotations are applied before the translation, so the position is taken in the
		// rotated frame.
		GL11.glRotated(this.rotation[0], 0, 1, 0);
		GL11.glRotated(this.rotation[1], 1, 0, 0);
		GL11.glTranslated(this.position[0], this.position[1], this.position[2]);
		this.model.render(GL11.GL_TRIANGLES);
		// The matrix changes are reversed by hand here instead of with a push and pop.
		GL11.glTranslated(-this.position[0], -this.position[1], -this.position[2]);
		GL11.glRotated(-this.rotation[1], 1, 0, 0);
		GL11.glRotated(-this.rotation[0], 0, 1, 0);
	}
}
