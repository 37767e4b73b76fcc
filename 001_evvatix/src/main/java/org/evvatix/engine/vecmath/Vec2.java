/*
 * A two-component vector whose public x and y are copied from a backing array by reloadData;
 * arithmetic reads x and y and returns a new Vec2.
 */
package org.evvatix.engine.vecmath;

public class Vec2 {
	
	public double x, y;
	/**
	 * Refers to this vector itself, not a copy.
	 */
	public Vec2 xy = this;
	private double data[];
	
	public double length() {
		return Math.sqrt(x*x+y*y);
	}
	
	public Vec2 normalize() {
		return divide(length());
	}
	
	public Vec2 add(double number) {
		return new Vec2(x+number, y+number);
	}
	
	public Vec2 add(Vec2 vec) {
		return new Vec2(x+vec.x, y+vec.y);
	}
	
	public Vec2 subtract(double number) {
		return new Vec2(x-number, y-number);
	}
	
	public Vec2 subtract(Vec2 vec) {
		return new Vec2(x-vec.x, y-vec.y);
	}
	
	public Vec2 multiply(double number) {
		return new Vec2(x*number,y*number);
	}
	
	public Vec2 multiply(Vec2 vec) {
		return new Vec2(x*vec.x,y*vec.y);
	}
	
	/**
	 * Treats this as a column vector and returns mat times it, each result entry being a row of
	 * mat.data dotted with (x, y).
	 */
	public Vec2 multiply(Mat2 mat) {
		return new Vec2(mat.data[0][0]*x+mat.data[0][1]*y, mat.data[1][0]*x+mat.data[1][1]*y);
	}
	
	/**
	 * Dividing by zero returns this same instance unchanged, so normalize on a zero vector returns
	 * itself.
	 */
	public Vec2 divide(double number) {
		return number != 0 ? new Vec2(x/number, y/number) : this;
	}
	
	/**
	 * A zero divisor component leaves that component as is; (6,4) divided by (2,0) gives (3,4).
	 */
	public Vec2 divide(Vec2 vec) {
		return new Vec2(vec.x != 0 ? x/vec.x : x, vec.y != 0 ? y/vec.y : y);
	}
	
	public double[] getData() {
		return data;
	}
	
	public Vec2(double x, double y) {
		this.data = new double[] {x,y};
		reloadData();
	}
	
	public Vec2(double[] data) {
		this.data = data;
		reloadData();
	}
	
	public Vec2 reloadData() {
		x = data[0];
		y = data[1];
		return this;
	}
	
	public Vec2 print() {
		System.out.println(this+"------------------------------");
		System.out.println(data[0]+"\t"+data[1]);
		System.out.println("-----------------------------------");
		return this;
	}
	
	public boolean equals(Object object) {
		if(object == null) return false;
		if(object.getClass() == Vec2.class) {
			if(((Vec2)object).x == x && ((Vec2)object).y == y) {
				return true;
			}
			return false;
		} else if(object.getClass() == data.getClass()) {
			if(((double[])object)[0] == x && ((double[])object)[1] == y) {
				return true;
			}
			return false;
		}
		return false;
	}
	
}
