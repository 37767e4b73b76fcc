/*
 * Tests whether a 3D point lies inside an axis-aligned box whose stored corner is derived from the
 * given position and size.
 */
package org.evvatix.pbc.col;

import org.evvatix.engine.core.MathAddons;

public class CollisionArea {
	
	private double[] position, boxSize;
	
	/**
	 * Comparisons are strict on every axis, so a point exactly on a face counts as outside.
	 */
	public boolean collides(double[] point) {
		if(point[0]>position[0]&&point[0]<position[0]+boxSize[0]){
			if(point[1]>position[1]&&point[1]<position[1]+boxSize[1]){
				if(point[2]>position[2]&&point[2]<position[2]+boxSize[2]){
					return true;
				} else return false;
			} else return false;
		} else return false;
	}
	
	public CollisionArea(double[] position,double[] boxSize) {
		this.position=MathAddons.vvSubtraction(position,MathAddons.vnMultiplication(0.5D,boxSize));
		this.boxSize=boxSize;
	}
}
