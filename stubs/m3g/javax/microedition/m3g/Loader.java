// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {
    public static Object3D[] load(String name) throws IOException {
        throw new IOException("stand-in parses no M3G data: " + name);
    }
}
