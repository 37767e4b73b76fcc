/*
 * A three-component vector built like Vec2: reloadData copies x, y and z from a backing array and
 * also sets xy. Each operation returns a new Vec3, except divide by zero, which returns this.
 */
package org.evvatix.engine.vecmath;

public class Vec3 {
	
	public double x, y, z;
	/**
	 * A separate Vec2 copy of x and y made by reloadData; changing it does not change this vector.
	 */
	public Vec2 xy;
	public Vec3 xyz = this;
	private double data[];
	
	public double length() {
		return Math.sqrt(x*x+y*y+z*z);
	}
	
	public Vec3 normalize() {
		return divide(length());
	}
	
	public Vec3 add(double number) {
		return new Vec3(x+number, y+number, z+number);
	}
	
	public Vec3 add(Vec3 vec) {
		return new Vec3(x+vec.x, y+vec.y, z+vec.z);
	}
	
	public Vec3 subtract(double number) {
		return new Vec3(x-number, y-number, z-number);
	}
	
	public Vec3 subtract(Vec3 vec) {
		return new Vec3(x-vec.x, y-vec.y, z-vec.z);
	}
	
	public Vec3 multiply(double number) {
		return new Vec3(x*number,y*number,z*number);
	}
	
	public Vec3 multiply(Vec3 vec) {
		return new Vec3(x*vec.x,y*vec.y,z*vec.z);
	}
	
	/**
	 * Returns mat times this as a column vector, each entry a row of mat.data dotted with (x, y,
	 * z).
	 */
	public Vec3 multiply(Mat3 mat) {
		return new Vec3(mat.data[0][0]*x+mat.data[0][1]*y+mat.data[0][2]*z, mat.data[1][0]*x+mat.data[1][1]*y+mat.data[1][2]*z, mat.data[2][0]*x+mat.data[2][1]*y+mat.data[2][2]*z);
	}
	
	public Vec3 divide(double number) {
		return number != 0 ? new Vec3(x/number, y/number, z/number) : this;
	}
	
	/**
	 * Divisor components equal to zero leave the matching component unchanged.
	 */
	public Vec3 divide(Vec3 vec) {
		return new Vec3(vec.x != 0 ? x/vec.x : x, vec.y != 0 ? y/vec.y : y, vec.z != 0 ? z/vec.z : z);
	}
	
	public double[] getData() {
		return data;
	}
	
	public Vec3(double x, double y, double z) {
		this.data = new double[] {x,y,z};
		reloadData();
	}
	
	public Vec3(Vec2 vec, double z) {
		this.data = new double[] {vec.x,vec.y,z};
		reloadData();
	}
	
	/**
	 * Keeps the caller's array, which getData then returns; a write to it shows in x, y, z and xy
	 * only after reloadData.
	 */
	public Vec3(double[] data) {
		this.data = data;
		reloadData();
	}
	
	public Vec3 reloadData() {
		x = data[0];
		y = data[1];
		z = data[2];
		xy = new Vec2(x,y);
		return this;
	}
	
	public Vec3 print() {
		System.out.println(this+"------------------------------");
		System.out.println(data[0]+"\t"+data[1]+"\t"+data[2]);
		System.out.println("-----------------------------------");
		return this;
	}
	
	public boolean equals(Object object) {
		if(object == null) return false;
		if(object.getClass() == Vec3.class) {
			if(((Vec3)object).x == x && ((Vec3)object).y == y && ((Vec3)object).z == z) {
				return true;
			}
			return false;
		} else if(object.getClass() == data.getClass()) {
			if(((double[])object)[0] == x && ((double[])object)[1] == y && ((double[])object)[2] == z) {
				return true;
			}
			return false;
		}
		return false;
	}
	
}
