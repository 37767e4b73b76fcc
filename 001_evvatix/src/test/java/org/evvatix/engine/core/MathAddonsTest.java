/*
 * Checks MathAddons helpers against hand-worked values: division that yields 0 for a zero divisor,
 * per-axis addition and subtraction of arrays of different lengths, normalizing, the cross
 * product, and a 4x4 matrix applied to a column vector. Each check uses either exact comparison or
 * a small tolerance.
 */
package org.evvatix.engine.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathAddonsTest {
	
	@Test
	public void safeDivisionsGiveZeroForAZeroDivisor() {
		// MoveHandler.collide works maxVel out of these: n / v[i] per axis, 0 where v[i] is 0.
		assertArrayEquals(new double[] {2, 0, -1}, MathAddons.vnSafeDivision(4, new double[] {2, 0, -4}), 0);
		// The division runs element by element: 3/3 = 1, then 5/0 gives 0 in place of infinity,
		// then 2/-2 = -1.
		assertArrayEquals(new double[] {1, 0, -1}, MathAddons.vvSafeDivision(new double[] {3, 5, 2}, new double[] {3, 0, -2}), 0);
		assertEquals(0, MathAddons.safeDivision(1.0, 0.0), 0);
		assertEquals(0.5f, MathAddons.safeDivision(1f, 2f), 0);
	}
	
	@Test
	public void perAxisFormsTakeTheShorterVector() {
		// Weapon.attack adds a 3-axis velocity to a 4-axis point from WeaponStatic.getTranslatedPoint.
		assertArrayEquals(new double[] {2, 4, 6}, MathAddons.vvAddition(new double[] {1, 2, 3, 1}, new double[] {1, 2, 3}), 0);
		// The second array's extra fourth element is dropped, so the result has three elements,
		// not four.
		assertArrayEquals(new double[] {0, 0, 0}, MathAddons.vvSubtraction(new double[] {1, 2, 3}, new double[] {1, 2, 3, 1}), 0);
	}
	
	@Test
	public void normalizeKeepsTheZeroVectorZero() {
		assertArrayEquals(new double[] {0, 0, 0}, MathAddons.normalize(new double[] {0, 0, 0}), 0);
		// The length of (3, 0, 4) is 5, so the result is 3/5 and 4/5; the tolerance is there
		// because 0.6 has no exact binary form.
		assertArrayEquals(new double[] {0.6, 0, 0.8}, MathAddons.normalize(new double[] {3, 0, 4}), 1e-12);
		assertArrayEquals(new float[] {0, 1, 0}, MathAddons.normalize(new float[] {0, 2, 0}), 0);
	}
	
	@Test
	public void crossIsRightHanded() {
		assertArrayEquals(new double[] {0, 0, 1}, MathAddons.cross(new double[] {1, 0, 0}, new double[] {0, 1, 0}), 0);
		// Swapping the operands, y cross x, flips the sign to -z. This line covers the float
		// overload.
		assertArrayEquals(new float[] {0, 0, -1}, MathAddons.cross(new float[] {0, 1, 0}, new float[] {1, 0, 0}), 0);
	}
	
	@Test
	public void matrixTimesColumnVectorTakesTranslationOnlyForAPoint() {
		double[][] m = {{0, -1, 0, 5}, {1, 0, 0, 6}, {0, 0, 1, 7}, {0, 0, 0, 1}};
		// The matrix is row-major; trace for w = 1: row 0 gives -1*2 + 5*1 = 3, row 1 gives 1*2 +
		// 6*1 = 8, row 2 gives 3 + 7 = 10. With w = 0 on the next line, the translation column
		// drops out, giving (-2, 2, 3, 0).
		assertArrayEquals(new double[] {3, 8, 10, 1}, MathAddons.vmMultiplication(new double[] {2, 2, 3, 1}, m), 0);
		assertArrayEquals(new double[] {-2, 2, 3, 0}, MathAddons.vmMultiplication(new double[] {2, 2, 3, 0}, m), 0);
	}
}
