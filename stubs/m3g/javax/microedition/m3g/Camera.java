// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projectionType = GENERIC;
    private float[] projectionParameters = new float[4];

    public Camera() {
    }

    /**
     * Checks nothing, unlike M3G, which throws on a non-positive height or aspect.
     */
    public void setParallel(float fovy, float aspectRatio, float near, float far) {
        projectionType = PARALLEL;
        projectionParameters = new float[] {fovy, aspectRatio, near, far};
    }

    public int getProjection(float[] params4) {
        if (params4 != null) {
            System.arraycopy(projectionParameters, 0, params4, 0, 4);
        }
        return projectionType;
    }
}
