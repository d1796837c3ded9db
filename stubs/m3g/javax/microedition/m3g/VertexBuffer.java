// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    // Slot 0 holds positions, slots 1 and 2 the texture coordinates; each with scale then bias.
    private final VertexArray[] arrays = new VertexArray[3];
    private final float[][] scaleBiases = new float[3][4];
    private VertexArray normals;

    public VertexBuffer() {
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        setArray(0, positions, scale, bias);
    }

    public VertexArray getPositions(float[] scaleBias) {
        return getArray(0, scaleBias);
    }

    public void setNormals(VertexArray normals) {
        this.normals = normals;
    }

    public VertexArray getNormals() {
        return normals;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        setArray(index + 1, texCoords, scale, bias);
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        return getArray(index + 1, scaleBias);
    }

    public int getVertexCount() {
        return arrays[0] == null ? 0 : arrays[0].getVertexCount();
    }

    private void setArray(int slot, VertexArray array, float scale, float[] bias) {
        arrays[slot] = array;
        scaleBiases[slot][0] = scale;
        for (int i = 0; i < 3; i++) {
            // A null or too-short bias counts as zeros; M3G accepts null but throws
            // IllegalArgumentException for a short one.
            scaleBiases[slot][i + 1] = (bias != null && i < bias.length) ? bias[i] : 0f;
        }
    }

    private VertexArray getArray(int slot, float[] scaleBias) {
        if (scaleBias != null) {
            System.arraycopy(scaleBiases[slot], 0, scaleBias, 0, 4);
        }
        return arrays[slot];
    }
}
