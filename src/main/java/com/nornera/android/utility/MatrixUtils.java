package com.nornera.android.utility;

/**
 * Matrices are flat double[9] in row-major order: index = row * 3 + column, e.g. m12 is at 5.
 */
public final class MatrixUtils
{
    /**
     * Creates a new 3x3 matrix, managed by the object pool, with the provided values.
     *
     * @param m00 first row, first column
     * @param m01 first row, second column
     * @param m02 first row, third column
     * @param m10 second row, first column
     * @param m11 second row, second column
     * @param m12 second row, third column
     * @param m20 third row, first column
     * @param m21 third row, second column
     * @param m22 third row, third column
     * @return 3x3 matrix with the given values
     */
    public static double[] createMatrix(double m00, double m01, double m02,
                                        double m10, double m11, double m12,
                                        double m20, double m21, double m22)
    {
        // Every slot is overwritten, so stale values from the pool never leak through.
        double[] matrix = MatrixPool.getPool().acquire();
        matrix[0] = m00;
        matrix[1] = m01;
        matrix[2] = m02;
        matrix[3] = m10;
        matrix[4] = m11;
        matrix[5] = m12;
        matrix[6] = m20;
        matrix[7] = m21;
        matrix[8] = m22;
        return matrix;
    }

    /**
     * Releases a 3x3 matrix back to the object pool
     *
     * @param matrix matrix to release
     */
    public static void releaseMatrix(double[] matrix)
    {
        // The array must not be used after release.
        MatrixPool.getPool().release(matrix);
    }

    /**
     * Applies a transformation matrix to a vector.
     *
     * @param m the 3x3 transformation matrix
     * @param v the vector to transform
     * @return the transformed vector. It's a new allocated vector that must be
     * released to the object pool once no longer needed.
     */
    public static Vector3 multiplyVector(double[] m, Vector3 v)
    {
        // Each output component is the dot product of one matrix row with v. v is not modified.
        return Vector3.obtain(v.x * m[0] + v.y * m[1] + v.z * m[2],
                              v.x * m[3] + v.y * m[4] + v.z * m[5],
                              v.x * m[6] + v.y * m[7] + v.z * m[8]);
    }

    /**
     * Creates a new 3x3 matrix from three given 3D vectors, each vector
     * becoming one row of the matrix.
     *
     * @param rowX first row
     * @param rowY second row
     * @param rowZ third row
     * @return a new 3x3 matrix based on the three input 3D vectors.
     */
    public static double[] fromRows(Vector3 rowX, Vector3 rowY, Vector3 rowZ)
    {
        // rowX fills indices 0..2, rowY 3..5 and rowZ 6..8.
        return createMatrix(rowX.x, rowX.y, rowX.z,
                            rowY.x, rowY.y, rowY.z,
                            rowZ.x, rowZ.y, rowZ.z);
    }
}
