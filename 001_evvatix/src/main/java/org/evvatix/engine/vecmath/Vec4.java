/*
 * A four-component vector built like Vec3: reloadData copies x, y, z and w from the backing array
 * and refreshes the xy and xyz copies. Operations return new vectors, except divide by zero, which
 * returns this.
 */
package org.evvatix.engine.vecmath;

public class Vec4 {
	
	public double x, y, z, w;
	/**
	 * xy and xyz are fresh copies made by reloadData, so writing to them leaves this vector
	 * unchanged.
	 */
	public Vec2 xy;
	public Vec3 xyz;
	public Vec4 xyzw = this;
	private double data[];
	
	public double length() {
		return Math.sqrt(x*x+y*y+z*z+w*w);
	}
	
	public Vec4 normalize() {
		return divide(length());
	}
	
	public Vec4 add(double number) {
		return new Vec4(x+number, y+number,z+number, w+number);
	}
	
	public Vec4 add(Vec4 vec) {
		return new Vec4(x+vec.x, y+vec.y, z+vec.z, w+vec.w);
	}
	
	public Vec4 subtract(double number) {
		return new Vec4(x-number, y-number, z-number, w-number);
	}
	
	public Vec4 subtract(Vec4 vec) {
		return new Vec4(x-vec.x, y-vec.y, z-vec.z, w-vec.w);
	}
	
	public Vec4 multiply(double number) {
		return new Vec4(x*number, y*number, z*number, w*number);
	}
	
	public Vec4 multiply(Vec4 vec) {
		return new Vec4(x*vec.x,y*vec.y,z*vec.z,w*vec.w);
	}
	
	/**
	 * Multiplies mat.data, read as four rows, by this as a column vector; each result entry is one
	 * row dotted with (x, y, z, w).
	 */
	public Vec4 multiply(Mat4 mat) {
		return new Vec4(	mat.data[0][0]*x+mat.data[0][1]*y+mat.data[0][2]*z+mat.data[0][3]*w,
							mat.data[1][0]*x+mat.data[1][1]*y+mat.data[1][2]*z+mat.data[1][3]*w,
							mat.data[2][0]*x+mat.data[2][1]*y+mat.data[2][2]*z+mat.data[2][3]*w,
							mat.data[3][0]*x+mat.data[3][1]*y+mat.data[3][2]*z+mat.data[3][3]*w);
	}
	
	public Vec4 divide(double number) {
		return number != 0 ? new Vec4(x/number, y/number, z/number, w/number) : this;
	}
	
	/**
	 * Divides only x, y and z and returns a Vec3, so w is not part of the result; a zero divisor
	 * component keeps the matching value.
	 */
	public Vec3 divide(Vec3 vec) {
		return new Vec3(vec.x != 0 ? x/vec.x : x, vec.y != 0 ? y/vec.y : y, vec.z != 0 ? z/vec.z : z);
	}
	
	public double[] getData() {
		return data;
	}
	
	public Vec4(double x, double y, double z, double w) {
		this.data = new double[] {x,y,z,w};
		reloadData();
	}
	
	public Vec4(Vec3 vec, double w) {
		this.data = new double[] {vec.x,vec.y,vec.z,w};
		reloadData();
	}
	
	public Vec4(Vec2 xy, Vec2 zw) {
		this.data = new double[] {xy.x, xy.y, zw.x, zw.y};
		reloadData();
	}
	
	/**
	 * Stores the caller's array itself, which getData returns; Pixel passes its channel array
	 * here, so the vector and the pixel share it.
	 */
	public Vec4(double[] data) {
		this.data = data;
		reloadData();
	}
	
	public Vec4 reloadData() {
		x = data[0];
		y = data[1];
		z = data[2];
		w = data[3];
		xy = new Vec2(x,y);
		xyz = new Vec3(x,y,z);
		return this;
	}
	
	public Vec4 print() {
		System.out.println(this+"------------------------------");
		System.out.println(data[0]+"\t"+data[1]+"\t"+data[2]+"\t"+data[3]);
		System.out.println("-----------------------------------");
		return this;
	}
	
	/**
	 * Components are compared with exact ==, and a double[] with the same first four entries also
	 * counts as equal.
	 */
	public boolean equals(Object object) {
		if(object == null) return false;
		if(object.getClass() == Vec4.class) {
			if(((Vec4)object).x == x && ((Vec4)object).y == y && ((Vec4)object).z == z  && ((Vec4)object).w == w) {
				return true;
			}
			return false;
		} else if(object.getClass() == data.getClass()) {
			if(((double[])object)[0] == x && ((double[])object)[1] == y && ((double[])object)[2] == z && ((double[])object)[3] == w) {
				return true;
			}
			return false;
		}
		return false;
	}
	
}
