// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class Transform {
    private float[] matrix = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            matrix[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    public void set(float[] matrix16) {
        System.arraycopy(matrix16, 0, matrix, 0, 16);
    }

    public void get(float[] matrix16) {
        System.arraycopy(matrix, 0, matrix16, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        matrix = multiply(matrix, new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1}, 4);
    }

    public void postRotate(float angleDegrees, float ax, float ay, float az) {
        if (angleDegrees == 0f) {
            return;
        }
        // A zero axis with a nonzero angle yields NaN here, where M3G throws
        // IllegalArgumentException.
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        float x = ax / length;
        float y = ay / length;
        float z = az / length;
        float c = (float) Math.cos(Math.toRadians(angleDegrees));
        float s = (float) Math.sin(Math.toRadians(angleDegrees));
        float t = 1f - c;
        matrix = multiply(matrix, new float[] {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
            0, 0, 0, 1}, 4);
    }

    public void postScale(float sx, float sy, float sz) {
        matrix = multiply(matrix, new float[] {sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1}, 4);
    }

    public void transform(float[] vectors) {
        float[] vector = new float[4];
        // Trailing values short of four are skipped, whereas M3G throws IllegalArgumentException
        // for a length not divisible by four.
        for (int offset = 0; offset + 4 <= vectors.length; offset += 4) {
            System.arraycopy(vectors, offset, vector, 0, 4);
            System.arraycopy(multiply(matrix, vector, 1), 0, vectors, offset, 4);
        }
    }

    // left (4x4) times right (4 x columns), both row-major.
    private static float[] multiply(float[] left, float[] right, int columns) {
        float[] product = new float[4 * columns];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < columns; column++) {
                for (int k = 0; k < 4; k++) {
                    product[row * columns + column] += left[row * 4 + k] * right[k * columns + column];
                }
            }
        }
        return product;
    }
}
