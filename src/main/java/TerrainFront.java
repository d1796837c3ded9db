/**
 * Presents a terrain map's last row as a two-row strip for meshing. Every column takes the map
 * point on row map.rows, rows past the first drop that point to z -300, all normals point along
 * negative Y, and U cycles through three slices of width 1/12.
 */
public final class TerrainFront extends Grid {
    private TerrainMap map;

    public TerrainFront(TerrainMap map) {
        this.map = map;
    }

    public final Vector3 getPoint(int x, int y) {
        Vector3 pos = this.map.getPoint(x, this.map.rows);

        // every row past the first is pushed far down
        if (y > 0) {
            pos.z = -300.0f;
        }
        return pos;
    }

    public final Vector3 getNormal(int segmentX, int segmentY) {
        Vector3 normal = new Vector3();
        normal.x = 0.0f;
        normal.y = -1.0f;
        normal.z = 0.0f;

        return normal;
    }

    public final float[] getSegmentUV(int x, int y) {
        float[] uv = new float[4];

        float du = 0.083333336f;
        float phase = x % 3;
        uv[0] = 0.0f + phase * du;
        uv[1] = 0.25f;
        uv[2] = 0.0f + (phase + 0.99f) * du;
        uv[3] = 0.449f;

        return uv;
    }
}
