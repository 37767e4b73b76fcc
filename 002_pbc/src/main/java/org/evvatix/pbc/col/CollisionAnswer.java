/*
 * Carries one collision test result as public fields: a hit flag, an int and four double-array
 * vectors, kept by reference as passed.
 */
package org.evvatix.pbc.col;

public class CollisionAnswer {
	
	/**
	 * collision
	 * <br>pointOnPlate
	 * <br>toPlateVec
	 * <br>compVelVec
	 * <br>trianglePoint
	 * <br>plateVec
	 */
	
	public boolean collision;
	public int trianglePoint;
	public double[] pointOnPlate,toPlateVec,plateVec,compVelVec;
	
	/**
	 * compVelVec comes before plateVec here, unlike the field order.
	 */
	public CollisionAnswer(boolean collision, int trianglePoint,double[] pointOnPlate, double[] toPlateVec, double[] compVelVec,double[] plateVec) { 
		this.collision=collision;
		this.pointOnPlate=pointOnPlate;
		this.toPlateVec=toPlateVec;
		this.compVelVec=compVelVec;
		this.trianglePoint=trianglePoint;
		this.plateVec=plateVec;
	}
}
