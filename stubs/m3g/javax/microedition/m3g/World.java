// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class World extends Group {
    private Camera activeCamera;
    private Background background;

    public World() {
    }

    /**
     * Stores null too; M3G throws NullPointerException for it.
     */
    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }
}
