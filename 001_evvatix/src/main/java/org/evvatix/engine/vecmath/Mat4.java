package org.evvatix.engine.vecmath;

/**
 * A 4x4 matrix stored as data[row][column], as Vec4.multiply(Mat4) reads it.
 */
public class Mat4 {
	
	public double data[][] = new double[4][4];
	
}
