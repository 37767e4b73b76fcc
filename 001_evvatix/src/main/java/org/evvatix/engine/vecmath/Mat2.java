/*
 * A 2x2 matrix of doubles kept in three forms: data indexed [row][column], plus Vec2 arrays of its
 * rows and columns, which add, subtract, multiply and equals read. The arithmetic methods build
 * and return a new matrix rather than changing this one. A direct write into data is seen by those
 * methods only after reloadData rebuilds rows and columns.
 */
package org.evvatix.engine.vecmath;

public class Mat2 {
	
	public Vec2 rows[];
	public Vec2 columns[];
	public double data[][] = new double[2][2];
	
	public double determinant() {
		return data[0][0]*data[1][1]-data[0][1]*data[1][0];
	}
	
	/**
	 * Negates the two off-diagonal entries of copies of the rows, so this matrix keeps its own
	 * values; the sign pattern is applied to the entries themselves, not to minors.
	 */
	public Mat2 coFactor() {
		double transform[][] = new double[][] {data[0].clone(), data[1].clone()};
		transform[0][1] *= -1;
		transform[1][0] *= -1;
		return new Mat2(transform);
	}
	
	public Mat2 transpose() {
		return new Mat2(data[0][0], data[1][0], data[0][1], data[1][1]);
	}
	
	/**
	 * Swaps the diagonal, negates the other two entries and scales by 1/determinant; for
	 * [[4,7],[2,6]] the determinant is 10, giving [[0.6,-0.7],[-0.2,0.4]]. A zero determinant
	 * scales by 0 and yields the zero matrix.
	 */
	public Mat2 inverse() {
		double determinant = determinant();
		return new Mat2(data[1][1], -data[0][1], -data[1][0], data[0][0]).multiply(determinant != 0 ? 1/determinant : 0);
	}
	
	public Mat2 add(double number) {
		return new Mat2(rows[0].add(number), rows[1].add(number));
	}
	
	public Mat2 add(Mat2 mat) {
		return new Mat2(rows[0].add(mat.rows[0]), rows[1].add(mat.rows[1]));
	}
	
	public Mat2 subtract(double number) {
		return new Mat2(rows[0].subtract(number), rows[1].subtract(number));
	}
	
	public Mat2 subtract(Mat2 mat) {
		return new Mat2(rows[0].subtract(mat.rows[0]), rows[1].subtract(mat.rows[1]));
	}
	
	public Mat2 multiply(double number) {
		return new Mat2(rows[0].multiply(number),rows[1].multiply(number));
	}
	
	public Mat2 multiply(Mat2 mat) {
		return new Mat2(VecMath.dot(rows[0], mat.columns[0]), VecMath.dot(rows[0], mat.columns[1]),
						VecMath.dot(rows[1], mat.columns[0]), VecMath.dot(rows[1], mat.columns[1]));
	}
	
	public Mat2(double m00, double m01, double m10, double m11) {
		data[0] = new double[] {m00, m01};
		data[1] = new double[] {m10, m11};
		reloadData();
	}
	
	/**
	 * Uses each vector's own array as a row, so data and the given vectors share storage.
	 */
	public Mat2(Vec2 row0, Vec2 row1) {
		data[0] = row0.getData();
		data[1] = row1.getData();
		rows = new Vec2[] {row0, row1};
		columns = new Vec2[] {new Vec2(data[0][0],data[1][0]), new Vec2(data[0][1],data[1][1])};
	}
	
	/**
	 * Keeps the caller's array without copying it.
	 */
	public Mat2(double[][] data) {
		this.data = data;
		reloadData();
	}
	
	public Mat2 reloadData() {
		rows = new Vec2[] {new Vec2(data[0]), new Vec2(data[1])};
		columns = new Vec2[] {new Vec2(data[0][0], data[1][0]), new Vec2(data[0][1], data[1][1])};
		return this;
	}
	
	public Mat2 print() {
		System.out.println(this+"------------------------------");
		System.out.println(data[0][0]+"\t"+data[0][1]);
		System.out.println(data[1][0]+"\t"+data[1][1]);
		System.out.println("-----------------------------------");
		return this;
	}
	
	/**
	 * Compares with exact double equality. A double[][] with the same four entries also counts as
	 * equal.
	 */
	public boolean equals(Object object) {
		if(object == null) return false;
		if(object.getClass() == Mat2.class) {
			if(rows[0].equals(((Mat2) object).rows[0]) && rows[1].equals(((Mat2) object).rows[1])) {
				return true;
			}
			return false;
		} else if(object.getClass() == data.getClass()) {
			if(((double[][]) object)[0][0] == data[0][0] && ((double[][]) object)[0][1] == data[0][1] && ((double[][]) object)[1][0] == data[1][0] && ((double[][]) object)[1][1] == data[1][1]) {
				return true;
			}
			return false;
		}
		return false;
	}
	
}
