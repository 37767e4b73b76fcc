/*
 * Tests MoveHandler.collide against one floor triangle with a thickness of 0.2 on each axis, and
 * tests CollisionArea's containment.
 */
package org.evvatix.pbc.col;

import static org.junit.Assert.*;

import org.junit.Test;

public class CollisionTest {
	
	/**
	 * This is a right triangle in the plane y = 0. The test points have x = 0.4 and z = 0.3, which
	 * lie inside it because 0.4 + 0.3 < 2.
	 */
	private static final double[][] FLOOR = {{0, 0, 0}, {2, 0, 0}, {0, 0, 2}};
	private static final double[][] UP = {{0, 1, 0}, {0, 1, 0}, {0, 1, 0}};
	private static final double[] THICK = {0.2, 0.2, 0.2};
	
	@Test
	public void aPointJustBelowTheFloorIsPushedBackOntoIt() {
		double[] point = {0.4, -0.05, 0.3};
		CollisionAnswer answer = MoveHandler.collide(point, new double[] {0, -0.01, 0}, THICK, UP, FLOOR);
		assertTrue(answer.collision);
		// Subtracting toPlateVec lands the point on the plane: y goes from -0.05 to 0, so
		// toPlateVec is (0, -0.05, 0).
		assertArrayEquals(new double[] {0.4, 0, 0.3}, new double[] {point[0] - answer.toPlateVec[0], point[1] - answer.toPlateVec[1], point[2] - answer.toPlateVec[2]}, 1e-9);
	}
	
	@Test
	public void pointsAboveOrFarBelowDoNotCollide() {
		assertFalse(MoveHandler.collide(new double[] {0.4, 0.5, 0.3}, new double[] {0, -0.01, 0}, THICK, UP, FLOOR).collision);
		// A point 0.5 below is past the 0.2 thickness and past three 0.01 steps (0.03). With a
		// velocity of -0.2, three steps reach 0.6.
		assertFalse(MoveHandler.collide(new double[] {0.4, -0.5, 0.3}, new double[] {0, -0.01, 0}, THICK, UP, FLOOR).collision);
		// Deeper than the thickness but within three steps of the velocity still collides.
		assertTrue(MoveHandler.collide(new double[] {0.4, -0.5, 0.3}, new double[] {0, -0.2, 0}, THICK, UP, FLOOR).collision);
	}
	
	@Test
	public void areaHoldsOnlyPointsStrictlyInside() {
		// The results fit a box centred on (1, 0, 0) with full sides of 2, 4 and 6: x in (0, 2), y
		// in (-2, 2) and z in (-3, 3).
		CollisionArea area = new CollisionArea(new double[] {1, 0, 0}, new double[] {2, 4, 6});
		assertTrue(area.collides(new double[] {1.9, 1.9, -2.9}));
		assertFalse(area.collides(new double[] {2, 0, 0}));
		assertFalse(area.collides(new double[] {1, 0, 3.1}));
	}
}
