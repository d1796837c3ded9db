/**
 * Describes a flat grid of cols by rows cells at height pivotZ, drawn as two meshes: the left slot
 * takes cols/2 columns and the right slot the rest, so 7 columns split into 3 and 4. setSlots must
 * come before scrollLeft, because both redraw through the slots. Every normal points along +Z.
 * Each cell's u range is one twelfth of the texture wide and is chosen by (x + phase) % 3;
 * scrollLeft steps phase through 0, 1 and 2, so each cell then shows the strip its right-hand
 * neighbour showed before. contains tests the grid's full extent, edges included.
 */
public final class WaterPatch extends Grid {
    public MeshSlot leftMesh;
    public MeshSlot rightMesh;
    private int phase = 0;

    public final void init(float px, float py, float pz, int cellsX, int cellsY, float cellWidth, float cellHeight) {
        pivotX = px;
        pivotY = py;
        pivotZ = pz;
        cols = cellsX;
        rows = cellsY;
        segmentWidth = cellWidth;
        segmentHeight = cellHeight;
    }

    public final boolean contains(float x, float y) {
        return x >= pivotX && x <= pivotX + cols * segmentWidth && y >= pivotY && y <= pivotY + rows * segmentHeight;
    }

    public final void setSlots(MeshSlot s, MeshSlot s2) {
        this.leftMesh = s;
        this.rightMesh = s2;
        leftMesh.target = this;
        rightMesh.target = this;
        redraw();
    }

    public final void scrollLeft() {
        phase = (phase + 1) % 3;
        redraw();
    }

    private void redraw() {
        leftMesh.draw(0, 0, cols / 2, rows);
        rightMesh.draw(cols / 2, 0, cols - cols / 2, rows);
    }

    public final Vector3 getPoint(int x, int y) {
        Vector3 p = new Vector3();
        p.set(pivotX + x * segmentWidth, pivotY + y * segmentHeight, pivotZ);
        return p;
    }

    public final Vector3 getNormal(int x, int y) {
        Vector3 normal = new Vector3();
        normal.set(0.0f, 0.0f, 1.0f);
        return normal;
    }

    public final float[] getSegmentUV(int x, int y) {
        float[] uv = new float[4];

        float du = 0.083333336f;
        float shift = (x + phase) % 3;
        uv[0] = shift * du;
        uv[1] = 0.25f;
        uv[2] = (shift + 0.99f) * du;
        uv[3] = 0.449f;

        return uv;
    }
}
