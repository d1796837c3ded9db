// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public Texture2D() {
    }
}
