/*
 * Holds one colour as four doubles in red, green, blue, alpha order and hands them out one at a
 * time or as vectors.
 */
package org.evvatix.engine.core.image;

import org.evvatix.engine.vecmath.Vec3;
import org.evvatix.engine.vecmath.Vec4;

public class Pixel {
	
	private double channels[];
	
	public double getRed() {
		return channels[0];
	}
	
	public double getGreen() {
		return channels[1];
	}
	
	public double getBlue() {
		return channels[2];
	}
	
	public double getAlpha() {
		return channels[3];
	}
	
	/**
	 * Vec3 reads only the first three entries, so alpha is dropped.
	 */
	public Vec3 getRGBasVector() {
		return new Vec3(channels);
	}
	
	public Vec4 getRGBAasVector() {
		return new Vec4(channels);
	}
	
	public Pixel(double red, double green, double blue, double alpha) {
		channels = new double[] {red, green, blue, alpha};
	}
	
}
