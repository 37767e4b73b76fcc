package org.evvatix.renderEngine.core.camera;

import org.lwjgl.opengl.GL11;

/**
 * A first person camera. It stores the NEGATED world position of the eye (the player stands at
 * minus the camera coordinates) and yaw, pitch and roll in degrees. The view direction is
 * (sin yaw * cos pitch, -sin pitch, -cos yaw * cos pitch): yaw 0 looks along -z, positive pitch
 * looks down.
 */
public class StandardCamera {
	
	// Read by the room and projectile threads while the GL thread moves the camera.
	private volatile double x, y, z;
	private volatile double yaw, pitch, roll;
	
	/**
	 * What the last move() applied, so resetCords and resetSpin undo exactly that even if the
	 * camera was teleported or turned in between.
	 */
	private double appliedX, appliedY, appliedZ;
	private double appliedYaw, appliedPitch, appliedRoll;
	
	/**
	 * @param f Not used; the game's movement code sets the speed itself.
	 */
	public StandardCamera(float f) {}
	
	/**
	 * @param axis 'x', 'y' or 'z'.
	 * @return The stored (negated) coordinate on that axis.
	 */
	public double getCameraCords(char axis) {
		switch(axis) {
			case 'x': return this.x;
			case 'y': return this.y;
			case 'z': return this.z;
			default: throw new IllegalArgumentException("No camera axis " + axis);
		}
	}
	
	/**
	 * @param name "yaw", "pitch" or "roll".
	 * @return The angle in degrees.
	 */
	public double getCameraRotationVariables(String name) {
		switch(name) {
			case "yaw": return this.yaw;
			case "pitch": return this.pitch;
			case "roll": return this.roll;
			default: throw new IllegalArgumentException("No camera rotation " + name);
		}
	}
	
	/**
	 * Sets the stored coordinates, i.e. the negated eye position.
	 */
	public void teleport(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void setRotation(double yaw, double pitch, double roll) {
		this.yaw = yaw;
		this.pitch = pitch;
		this.roll = roll;
	}
	
	/**
	 * Multiplies the current matrix (the modelview) by the view: roll about z, pitch about x, yaw
	 * about y, then the translation by the stored coordinates.
	 */
	public void move() {
		this.appliedX = this.x;
		this.appliedY = this.y;
		this.appliedZ = this.z;
		this.appliedYaw = this.yaw;
		this.appliedPitch = this.pitch;
		this.appliedRoll = this.roll;
		
		GL11.glRotated(this.appliedRoll, 0, 0, 1);
		GL11.glRotated(this.appliedPitch, 1, 0, 0);
		GL11.glRotated(this.appliedYaw, 0, 1, 0);
		GL11.glTranslated(this.appliedX, this.appliedY, this.appliedZ);
	}
	
	/**
	 * Undoes the translation of the last move(), leaving its rotation.
	 */
	public void resetCords() {
		GL11.glTranslated(-this.appliedX, -this.appliedY, -this.appliedZ);
	}
	
	/**
	 * Undoes the rotation of the last move(); call it after resetCords.
	 */
	public void resetSpin() {
		GL11.glRotated(-this.appliedYaw, 0, 1, 0);
		GL11.glRotated(-this.appliedPitch, 1, 0, 0);
		GL11.glRotated(-this.appliedRoll, 0, 0, 1);
	}
}
