// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
    int[] triangleIndices = new int[0];

    public int getIndexCount() {
        return triangleIndices.length;
    }

    /**
     * A short array gives ArrayIndexOutOfBoundsException here, while M3G throws
     * IllegalArgumentException.
     */
    public void getIndices(int[] indices) {
        System.arraycopy(triangleIndices, 0, indices, 0, triangleIndices.length);
    }
}
