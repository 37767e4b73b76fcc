/*
 * Flattens an array of float or double arrays into one array: the first pass sums the part
 * lengths, the second copies each part right behind the previous one.
 */
package org.evvatix.engine.core;

public class CoreFunctions {
	
	/**
	 * Concatenates the arrays in order, e.g. {{1, 2}, {3}} gives {1, 2, 3}.
	 */
	public static float[] toArray(float[][] arrays) {
		int length = 0;
		for(float[] a : arrays) length += a.length;
		float[] result = new float[length];
		// pos is where the next part starts; an empty outer array gives an empty result.
		int pos = 0;
		for(float[] a : arrays) {
			System.arraycopy(a, 0, result, pos, a.length);
			pos += a.length;
		}
		return result;
	}
	
	public static double[] toArray(double[][] arrays) {
		int length = 0;
		for(double[] a : arrays) length += a.length;
		double[] result = new double[length];
		int pos = 0;
		for(double[] a : arrays) {
			System.arraycopy(a, 0, result, pos, a.length);
			pos += a.length;
		}
		return result;
	}
}
