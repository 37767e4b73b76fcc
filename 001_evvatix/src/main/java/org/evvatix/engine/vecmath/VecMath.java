/*
 * Static dot, reflect and cross helpers over Vec2, Vec3 and Vec4; reflect builds on dot.
 */
package org.evvatix.engine.vecmath;

public class VecMath {
	
	public static double dot(Vec2 a, Vec2 b) {
		return a.x*b.x+a.y*b.y;
	}
	
	/**
	 * Returns i - 2(n·i)n, which is a mirror image only when n has length 1; for i (1,-1) and n
	 * (0,1), n·i is -1 and the result is (1,1).
	 */
	public static Vec2 reflect(Vec2 incidentVector, Vec2 normalVector) {
		Vec2 normN = normalVector.multiply(2*dot(normalVector, incidentVector));
		return incidentVector.subtract(normN);
	}
	
	public static double dot(Vec3 a, Vec3 b) {
		return a.x*b.x+a.y*b.y+a.z*b.z;
	}
	
	public static Vec3 reflect(Vec3 incidentVector, Vec3 normalVector) {
		Vec3 normN = normalVector.multiply(2*dot(normalVector, incidentVector));
		return incidentVector.subtract(normN);
	}
	
	/**
	 * (1,0,0) crossed with (0,1,0) gives (0,0,1).
	 */
	public static Vec3 cross(Vec3 a, Vec3 b) {
		return new Vec3(a.y*b.z-a.z*b.y, a.z*b.x-a.x*b.z, a.x*b.y-a.y*b.x);
	}
	
	public static double dot(Vec4 a, Vec4 b) {
		return a.x*b.x+a.y*b.y+a.z*b.z+a.w*b.w;
	}
	
	public static Vec4 reflect(Vec4 incidentVector, Vec4 normalVector) {
		Vec4 normN = normalVector.multiply(2*dot(normalVector, incidentVector));
		return incidentVector.subtract(normN);
	}
	
}
