/*
 * Checks VecMath and the Vec and Mat types against hand-worked values, compared with equals or a
 * tolerance.
 */
package org.evvatix.engine.vecmath;

import static org.junit.Assert.*;

import org.junit.Test;

public class VecMathTest {
	
	@Test
	public void vectorsAddScaleTransformAndReflect() {
		// Reflecting across the normal (0, 1, 0) flips only the y component.
		assertEquals(new Vec3(1, 1, 0), VecMath.reflect(new Vec3(1, -1, 0), new Vec3(0, 1, 0)));
		assertEquals(new Vec2(1, 1), VecMath.reflect(new Vec2(1, -1), new Vec2(0, 1)));
		assertEquals(new Vec3(0, 0, 1), VecMath.cross(new Vec3(1, 0, 0), new Vec3(0, 1, 0)));
		// 1*4 + 2*3 + 3*2 + 4*0 = 16.
		assertEquals(16, VecMath.dot(new Vec4(1, 2, 3, 4), new Vec4(4, 3, 2, 0)), 0);
		// The zero divisor leaves 6 unchanged, while 8/2 = 4 and 4/4 = 1.
		assertEquals(new Vec3(4, 6, 1), new Vec4(8, 6, 4, 1).divide(new Vec3(2, 0, 4)));
		assertEquals(5, new Vec2(3, 4).length(), 0);
		assertEquals(new Vec3(0, 0.6, 0.8), new Vec3(0, 3, 4).normalize());
		// The Mat2 arguments are row-major: row 0 gives 0*1 - 1*2 = -2, and row 1 gives 1*1 + 0*2
		// = 1.
		assertEquals(new Vec2(-2, 1), new Vec2(1, 2).multiply(new Mat2(0, -1, 1, 0)));
		Mat4 mat = new Mat4();
		mat.data = new double[][] {{1, 0, 0, 5}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}};
		assertEquals(new Vec4(6, 2, 3, 1), new Vec4(1, 2, 3, 1).multiply(mat));
	}
	
	@Test
	public void matricesInvertTransposeAndCombine() {
		Mat3 m = new Mat3(2, 0, 1, 1, 3, 0, 0, 1, 4);
		// The determinant along the first row: 2*(3*4 - 0*1) + 1*(1*1 - 3*0) = 24 + 1 = 25.
		assertEquals(25, m.determinant(), 1e-12);
		Mat3 product = m.multiply(m.inverse());
		for(int r = 0; r < 3; r++)
			for(int c = 0; c < 3; c++)
				assertEquals(r == c ? 1 : 0, product.data[r][c], 1e-12);
		assertEquals(new Mat3(2, 1, 0, 0, 3, 1, 1, 0, 4), m.transpose());
		assertEquals(new Mat3(4, 0, 2, 2, 6, 0, 0, 2, 8), m.add(m));
		// subtract(1) takes 1 from each element.
		assertEquals(new Mat3(1, -1, 0, 0, 2, -1, -1, 0, 3), m.subtract(1));
		Mat2 n = new Mat2(2, 1, 4, 3);
		assertEquals(2, n.determinant(), 0);
		// Trace: the inverse is (1/2) * [[3, -1], [-4, 2]] = [[1.5, -0.5], [-2, 1]].
		assertEquals(new Mat2(1.5, -0.5, -2, 1), n.inverse());
		assertEquals(new Mat2(2, 4, 1, 3), n.transpose());
		assertEquals(new Mat2(8, 5, 20, 13), n.multiply(n));
		// The matrix (1, 2, 2, 4) has determinant 1*4 - 2*2 = 0, and inverting it must give all
		// zeros.
		assertEquals(new Mat2(0, 0, 0, 0), new Mat2(1, 2, 2, 4).inverse());
	}
}
