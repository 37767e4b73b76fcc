/*
 * A 3x3 matrix of doubles laid out like Mat2: data indexed [row][column], with matching Vec3 row
 * and column arrays that reloadData rebuilds. The determinant and inverse build 2x2 Mat2 minors
 * and use their determinants. The inverse runs minors, then cofactor signs, then transpose, then
 * scaling. Arithmetic returns new matrices, and equals compares the row vectors, so a direct write
 * to data counts there only after reloadData.
 */
package org.evvatix.engine.vecmath;

public class Mat3 {
	
	public Vec3 rows[];
	public Vec3 columns[];
	public double data[][] = new double[3][3];
	
	/**
	 * Expands along the first row with alternating signs; for [[1,2,3],[0,1,4],[5,6,0]] that is
	 * 1·(-24) - 2·(-20) + 3·(-5) = 1.
	 */
	public double determinant() {
		double determinant = new Mat2(data[1][1], data[1][2], data[2][1], data[2][2]).determinant()*data[0][0];
		// This minor is built with its rows and columns swapped, which leaves its 2x2 determinant
		// unchanged.
		determinant-= new Mat2(data[1][0], data[2][0], data[1][2], data[2][2]).determinant()*data[0][1];
		determinant+= new Mat2(data[1][0], data[1][1], data[2][0], data[2][1]).determinant()*data[0][2];
		return determinant;
	}
	
	/**
	 * Flips the sign of the four entries whose row plus column is odd, the checkerboard pattern;
	 * inverse applies it to the matrix of minors.
	 */
	public Mat3 coFactor() {
		double transform[][] = new double[][] {data[0].clone(), data[1].clone(), data[2].clone()};
		transform[0][1] *= -1;
		transform[1][0] *= -1;
		transform[1][2] *= -1;
		transform[2][1] *= -1;
		return new Mat3(transform);
	}
	
	public Mat3 transpose() {
		return new Mat3(data[0][0], data[1][0], data[2][0], data[0][1], data[1][1], data[2][1], data[0][2], data[1][2], data[2][2]);
	}
	
	public Mat3 inverse() {
		// Entry [i][j] is the determinant of what remains after deleting row i and column j.
		Mat3 minor = new Mat3(new double[][]{{new Mat2(data[1][1], data[1][2], data[2][1], data[2][2]).determinant(), new Mat2(data[1][0], data[1][2], data[2][0], data[2][2]).determinant(), new Mat2(data[1][0], data[1][1], data[2][0], data[2][1]).determinant()}, {new Mat2(data[0][1], data[0][2], data[2][1], data[2][2]).determinant(), new Mat2(data[0][0], data[0][2], data[2][0], data[2][2]).determinant(), new Mat2(data[0][0], data[0][1], data[2][0], data[2][1]).determinant()}, {new Mat2(data[0][1], data[0][2], data[1][1], data[1][2]).determinant(), new Mat2(data[0][0], data[0][2], data[1][0], data[1][2]).determinant(), new Mat2(data[0][0], data[0][1], data[1][0], data[1][1]).determinant()}});
		Mat3 cofactor = minor.coFactor();
		// Transposing the cofactors gives the adjugate, which divided by the determinant is the
		// inverse; for diag(2,4,5) the adjugate is diag(20,10,8) and the determinant 40, giving
		// diag(0.5,0.25,0.2).
		Mat3 adjugate = cofactor.transpose();
		double determinant = determinant();
		// A singular matrix is scaled by 0 and comes back as the zero matrix instead of throwing.
		return adjugate.multiply(determinant != 0 ? 1/determinant : 0);
	}
	
	public Mat3 add(double number) {
		return new Mat3(rows[0].add(number), rows[1].add(number), rows[2].add(number));
	}
	
	public Mat3 add(Mat3 mat) {
		return new Mat3(rows[0].add(mat.rows[0]), rows[1].add(mat.rows[1]), rows[2].add(mat.rows[2]));
	}
	
	public Mat3 subtract(double number) {
		return new Mat3(rows[0].subtract(number), rows[1].subtract(number), rows[2].subtract(number));
	}
	
	public Mat3 subtract(Mat3 mat) {
		return new Mat3(rows[0].subtract(mat.rows[0]), rows[1].subtract(mat.rows[1]), rows[2].subtract(mat.rows[2]));
	}
	
	public Mat3 multiply(double number) {
		return new Mat3(rows[0].multiply(number),rows[1].multiply(number),rows[2].multiply(number));
	}
	
	/**
	 * Entry [i][j] is row i of this dotted with column j of mat, so when both act on column
	 * vectors, mat is applied first and this second.
	 */
	public Mat3 multiply(Mat3 mat) {
		return new Mat3(VecMath.dot(rows[0], mat.columns[0]), VecMath.dot(rows[0], mat.columns[1]), VecMath.dot(rows[0], mat.columns[2]),
						VecMath.dot(rows[1], mat.columns[0]), VecMath.dot(rows[1], mat.columns[1]), VecMath.dot(rows[1], mat.columns[2]),
						VecMath.dot(rows[2], mat.columns[0]), VecMath.dot(rows[2], mat.columns[1]), VecMath.dot(rows[2], mat.columns[2]));
	}
	
	public Mat3(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
		data[0] = new double[] {m00, m01, m02};
		data[1] = new double[] {m10, m11, m12};
		data[2] = new double[] {m20, m21, m22};
		reloadData();
	}
	
	/**
	 * The given vectors' own arrays become the rows of data, so the matrix and those vectors share
	 * storage.
	 */
	public Mat3(Vec3 row0, Vec3 row1, Vec3 row2) {
		data[0] = row0.getData();
		data[1] = row1.getData();
		data[2] = row2.getData();
		rows = new Vec3[] {row0, row1, row2};
		columns = new Vec3[] {new Vec3(data[0][0],data[1][0], data[2][0]), new Vec3(data[0][1],data[1][1], data[2][1]), new Vec3(data[0][2],data[1][2], data[2][2])};
	}
	
	public Mat3(double[][] data) {
		this.data = data;
		reloadData();
	}
	
	public Mat3 reloadData() {
		rows = new Vec3[] {new Vec3(data[0]), new Vec3(data[1]), new Vec3(data[2])};
		columns = new Vec3[] {new Vec3(data[0][0], data[1][0], data[2][0]), new Vec3(data[0][1], data[1][1], data[2][1]), new Vec3(data[0][2], data[1][2], data[2][2])};
		return this;
	}
	
	public Mat3 print() {
		System.out.println(this+"------------------------------");
		System.out.println(data[0][0]+"\t"+data[0][1]+"\t"+data[0][2]);
		System.out.println(data[1][0]+"\t"+data[1][1]+"\t"+data[1][2]);
		System.out.println(data[2][0]+"\t"+data[2][1]+"\t"+data[2][2]);
		System.out.println("-----------------------------------");
		return this;
	}
	
	public boolean equals(Object object) {
		if(object == null) return false;
		if(object.getClass() == Mat3.class) {
			if(rows[0].equals(((Mat3) object).rows[0]) && rows[1].equals(((Mat3) object).rows[1]) && rows[2].equals(((Mat3) object).rows[2])) {
				return true;
			}
			return false;
		} else if(object.getClass() == data.getClass()) {
			if(((double[][]) object)[0][0] == data[0][0] && ((double[][]) object)[0][1] == data[0][1] && ((double[][]) object)[0][2] == data[0][2] && ((double[][]) object)[1][0] == data[1][0] && ((double[][]) object)[1][1] == data[1][1] && ((double[][]) object)[1][2] == data[1][2] && ((double[][]) object)[2][0] == data[2][0] && ((double[][]) object)[2][1] == data[2][1] && ((double[][]) object)[2][2] == data[2][2]) {
				return true;
			}
			return false;
		}
		return false;
	}
	
}
