package org.evvatix.engine.core;

/**
 * Vector helpers on plain arrays. The vv forms work per axis on two vectors and give as many axes
 * as the shorter one has (a point with w and a direction without it add up to the xyz sum); the vn
 * forms combine a number with each axis. The "safe" divisions give 0 where the divisor is 0.
 */
public class MathAddons {
	
	public static double[] vvAddition(double[] a, double[] b) {
		double[] r = new double[Math.min(a.length, b.length)];
		for(int i = 0; i < r.length; i++) r[i] = a[i] + b[i];
		return r;
	}
	
	public static float[] vvAddition(float[] a, float[] b) {
		float[] r = new float[Math.min(a.length, b.length)];
		for(int i = 0; i < r.length; i++) r[i] = a[i] + b[i];
		return r;
	}
	
	public static double[] vvSubtraction(double[] a, double[] b) {
		double[] r = new double[Math.min(a.length, b.length)];
		for(int i = 0; i < r.length; i++) r[i] = a[i] - b[i];
		return r;
	}
	
	public static double[] vvMultiplication(double[] a, double[] b) {
		double[] r = new double[Math.min(a.length, b.length)];
		for(int i = 0; i < r.length; i++) r[i] = a[i] * b[i];
		return r;
	}
	
	/**
	 * a[i] / b[i], and 0 where b[i] is 0.
	 */
	public static double[] vvSafeDivision(double[] a, double[] b) {
		double[] r = new double[Math.min(a.length, b.length)];
		for(int i = 0; i < r.length; i++) r[i] = safeDivision(a[i], b[i]);
		return r;
	}
	
	public static double[] vnMultiplication(double n, double[] v) {
		double[] r = new double[v.length];
		for(int i = 0; i < r.length; i++) r[i] = n * v[i];
		return r;
	}
	
	public static float[] vnMultiplication(float n, float[] v) {
		float[] r = new float[v.length];
		for(int i = 0; i < r.length; i++) r[i] = n * v[i];
		return r;
	}
	
	/**
	 * n / v[i], and 0 where v[i] is 0.
	 */
	public static double[] vnSafeDivision(double n, double[] v) {
		double[] r = new double[v.length];
		for(int i = 0; i < r.length; i++) r[i] = safeDivision(n, v[i]);
		return r;
	}
	
	public static double safeDivision(double a, double b) {
		return b != 0 ? a / b : 0;
	}
	
	public static float safeDivision(float a, float b) {
		return b != 0 ? a / b : 0;
	}
	
	public static double dot(double[] a, double[] b) {
		double r = 0;
		for(int i = 0; i < a.length; i++) r += a[i] * b[i];
		return r;
	}
	
	/**
	 * Right-handed: (1,0,0) x (0,1,0) = (0,0,1).
	 */
	public static double[] cross(double[] a, double[] b) {
		return new double[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}
	
	public static float[] cross(float[] a, float[] b) {
		return new float[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}
	
	public static double length(double[] v) {
		return Math.sqrt(dot(v, v));
	}
	
	/**
	 * The zero vector comes back as zeros.
	 */
	public static double[] normalize(double[] v) {
		return vnMultiplication(safeDivision(1, length(v)), v);
	}
	
	public static float[] normalize(float[] v) {
		float length = 0;
		for(float f : v) length += f * f;
		return vnMultiplication(safeDivision(1f, (float) Math.sqrt(length)), v);
	}
	
	/**
	 * The matrix times v as a column: result[i] = sum of m[i][j] * v[j]. With a 4x4 matrix, w = 1
	 * takes the translation column along and w = 0 leaves it out.
	 */
	public static double[] vmMultiplication(double[] v, double[][] m) {
		double[] r = new double[m.length];
		for(int i = 0; i < m.length; i++)
			for(int j = 0; j < v.length; j++) r[i] += m[i][j] * v[j];
		return r;
	}
}
