// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class Background extends Object3D {
    private boolean colorClearEnabled = true;
    private boolean depthClearEnabled = true;

    public Background() {
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnabled;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClearEnabled = enable;
    }

    public boolean isDepthClearEnabled() {
        return depthClearEnabled;
    }
}
