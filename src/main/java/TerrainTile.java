/**
 * A rectangular window of a TerrainMap, measured in segments, that forwards point, normal and UV
 * queries to the map with its own offset added. placeOnMap clamps the origin into the map,
 * shrinking the size by any part before the near edge and to zero past the far edge. It then
 * redraws groundMesh from this tile and frontMesh from a new TerrainFront over the same columns.
 * setSlots must be called first.
 */
public final class TerrainTile extends Grid {

    public TerrainMap map = null;
    public int tileX;
    public int tileY;

    public MeshSlot groundMesh;
    public MeshSlot frontMesh;

    public final void setSlots(MeshSlot s, MeshSlot s2) {
        this.groundMesh = s;
        this.frontMesh = s2;
    }

    public final void placeOnMap(TerrainMap m, int x, int y, int tileWidth, int tileHeight) {

        map = m;
        segmentWidth = map.segmentWidth;
        segmentHeight = map.segmentHeight;

        // clamp the tile origin to the map, shrinking the tile by the part that falls outside
        if (x > map.cols - 1) {
            x = map.cols - 1;
            tileWidth = 0;
        } else if (x < 0) {
            int delta = 0 - x;
            x = 0;
            tileWidth -= delta;
            if (tileWidth < 0) {
                tileWidth = 0;
            }
        }

        if (y > map.rows - 1) {
            y = map.rows - 1;
            tileHeight = 0;
        } else if (y < 0) {
            int delta = 0 - y;
            y = 0;
            tileHeight -= delta;
            if (tileHeight < 0) {
                tileHeight = 0;
            }
        }

        tileX = x;
        tileY = y;

        cols = tileWidth;
        rows = tileHeight;

        pivotX = map.pivotX + tileX * map.segmentWidth;
        pivotY = map.pivotY + tileY * map.segmentHeight;
        pivotZ = map.pivotZ;

        groundMesh.target = this;

        groundMesh.drawSelf();

        TerrainFront waterSurface = new TerrainFront(map);

        frontMesh.target = waterSurface;

        // The front strip is one segment tall and spans only this tile's columns.
        frontMesh.draw(tileX, 0, cols, 1);

    }

    public final Vector3 getPoint(int x, int y) {
        return map.getPoint(tileX + x, tileY + y);
    }

    public final Vector3 getNormal(int x, int y) {
        return map.getNormal(tileX + x, tileY + y);
    }

    public final float[] getSegmentUV(int x, int y) {
        return map.getSegmentUV(tileX + x, tileY + y);
    }
}
