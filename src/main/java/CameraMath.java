/*
 * Orients an M3G node as a look-at camera. setM builds an orthonormal side/up/forward basis from
 * eye, target and up direction and writes it into the shared 16-float array m. lookAt loads m into
 * the shared Transform, applies it to the node, then moves the node to the eye. All scratch arrays
 * and the Transform are static and reused, so each call overwrites the last one's results; forward
 * stays readable afterwards.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public final class CameraMath {
    public static float[] m = new float[16];
    public static Transform t = new Transform();
    public static float[] side = new float[]{0.0f, 0.0f, 0.0f};
    private static float[] up = new float[]{0.0f, 0.0f, 0.0f};
    public static float[] forward = new float[]{0.0f, 0.0f, 0.0f};

    private static void setM(float[] eye, float[] lookAt, float[] upDir) {
        subtract(lookAt, eye, forward);
        normalizeVector(forward);
        // If upDir is parallel to the view direction, this cross product is zero and
        // normalizeVector leaves it zero.
        cross(forward, upDir, side);
        normalizeVector(side);
        // Up is recomputed from side and forward so the basis stays orthogonal even when upDir was
        // not perpendicular to the view.
        cross(side, forward, up);

        m[0] = side[0];
        m[1] = up[0];
        // The three columns hold side, up and negated forward, so the node looks along its local
        // negative Z.
        m[2] = -forward[0];
        m[3] = 0.0f;
        m[4] = side[1];
        m[5] = up[1];
        m[6] = -forward[1];
        m[7] = 0.0f;
        m[8] = side[2];
        m[9] = up[2];
        m[10] = -forward[2];
        m[11] = 0.0f;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
    }

    public static void lookAt(Node camera, float[] eye, float[] lookAt, float[] upDir, float[] front) {
        setM(eye, lookAt, upDir);
        t.set(m);
        camera.setTransform(t);
        // m carries no translation, so the position is applied separately here after the rotation
        // is set.
        camera.setTranslation(eye[0], eye[1], eye[2]);
        if (front != null) {
            front[0] = forward[0];
            front[1] = forward[1];
            front[2] = forward[2];
        }
    }

    private static void subtract(float[] a, float[] b, float[] c) {
        c[0] = a[0] - b[0];
        c[1] = a[1] - b[1];
        c[2] = a[2] - b[2];
    }

    private static float normalizeVector(float[] v) {
        float length = (float) Math.sqrt((v[0] * v[0]) + (v[1] * v[1]) + (v[2] * v[2]));
        if (length > 0.0f) {
            float invLen = 1.0f / length;
            v[0] = v[0] * invLen;
            v[1] = v[1] * invLen;
            v[2] = v[2] * invLen;
        }
        return length;
    }

    private static void cross(float[] u, float[] v, float[] r) {
        // When r is the same array as an input, the components go into locals first so no input
        // value is overwritten mid-calculation.
        if ((r != u) && (r != v)) {
            r[0] = (u[1] * v[2]) - (u[2] * v[1]);
            r[1] = (u[2] * v[0]) - (u[0] * v[2]);
            r[2] = (u[0] * v[1]) - (u[1] * v[0]);
        } else {
            float cx = (u[1] * v[2]) - (u[2] * v[1]);
            float cy = (u[2] * v[0]) - (u[0] * v[2]);
            float cz = (u[0] * v[1]) - (u[1] * v[0]);
            r[2] = cz;
            r[1] = cy;
            r[0] = cx;
        }
    }

    /**
     * Accepts any length. Vectors with length 0.01 or less are left unchanged, whereas
     * normalizeVector skips only an exact zero.
     */
    public static void normalize(float[] v) {
        float sq = 0.0f;
        for (int i = 0; i < v.length; i++) {
            sq += v[i] * v[i];
        }
        float length = (float) Math.sqrt(sq);
        if (length > 0.01f) {
            for (int i2 = 0; i2 < v.length; i2++) {
                v[i2] = v[i2] / length;
            }
        }
    }
}
