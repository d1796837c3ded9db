// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        int triangleCount = 0;
        for (int strip = 0; strip < stripLengths.length; strip++) {
            // Strips shorter than three add no triangles here, where M3G throws
            // IllegalArgumentException.
            triangleCount += Math.max(stripLengths[strip] - 2, 0);
        }
        triangleIndices = new int[triangleCount * 3];
        int stripStart = 0;
        int out = 0;
        for (int strip = 0; strip < stripLengths.length; strip++) {
            for (int k = 0; k + 2 < stripLengths[strip]; k++) {
                int swap = k & 1;
                triangleIndices[out++] = indices[stripStart + k + swap];
                triangleIndices[out++] = indices[stripStart + k + 1 - swap];
                triangleIndices[out++] = indices[stripStart + k + 2];
            }
            stripStart += stripLengths[strip];
        }
    }
}
