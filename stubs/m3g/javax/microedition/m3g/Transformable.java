// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final float[] translation = new float[3];

    public void setTransform(Transform transform) {
        (transform == null ? new Transform() : transform).get(matrix);
    }

    public void getTransform(Transform transform) {
        transform.set(matrix);
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void getCompositeTransform(Transform composite) {
        // T * M: each of the first three rows gains its translation times the bottom row.
        float[] product = new float[16];
        for (int i = 0; i < 16; i++) {
            product[i] = matrix[i] + (i < 12 ? translation[i / 4] * matrix[12 + i % 4] : 0f);
        }
        composite.set(product);
    }
}
