/*
 * Holds a height-field terrain read from a labelled text resource and answers point, normal,
 * height and texture queries in world units. It also keeps a window of TerrainTile objects
 * positioned over the field. load matches each entry's first token against labels to fill
 * dimensions, segment sizes, pivot, the vertex height grid, a coarser material grid and water
 * patches. Dimensions and hMatTiles/vMatTiles must come before the heights and materials blocks
 * that use them. setWindow places every tile; scrollLeft and scrollRight then move one column of
 * tiles to the opposite edge, and each of the three refreshes originX and extentX.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TerrainMap extends Grid {
    private static String widthLabel = "width:";
    private static String heightLabel = "height:";
    private static String hSegmentLabel = "hSegmentSize:";
    private static String vSegmentLabel = "vSegmentSize:";
    private static String hMatTilesLabel = "hMatTiles:";
    private static String vMatTilesLabel = "vMatTiles:";
    private static String pivotLabel = "pivot:";
    private static String heightsLabel = "heights:";
    private static String materialsLabel = "materials:";
    private static String waterLabel = "water:";
    private static String waterPosLabel = "water_pos:";
    private static String waterSizeLabel = "water_size:";

    /**
     * Texture rectangles indexed by material id as {u0, v0, u1, v1}. Ids 0 and 1 share one
     * rectangle, and several entries have u0 greater than u1, which reverses U across the
     * rectangle.
     */
    public float[][] segmentUVs = {new float[]{0.0f, 0.0f, 0.249f, 0.249f}, new float[]{0.0f, 0.0f, 0.249f, 0.249f}, new float[]{0.25f, 0.0f, 0.499f, 0.249f}, new float[]{0.5f, 0.0f, 0.749f, 0.249f}, new float[]{0.75f, 0.0f, 0.999f, 0.249f}, new float[]{0.0f, 0.25f, 0.249f, 0.499f}, new float[]{0.0f, 0.5f, 0.249f, 0.749f}, new float[]{0.249f, 0.5f, 0.0f, 0.749f}, new float[]{0.25f, 0.5f, 0.499f, 0.749f}, new float[]{0.499f, 0.5f, 0.25f, 0.749f}, new float[]{0.5f, 0.5f, 0.749f, 0.749f}, new float[]{0.749f, 0.5f, 0.5f, 0.749f}, new float[]{0.75f, 0.5f, 0.99f, 0.749f}, new float[]{0.99f, 0.5f, 0.75f, 0.749f}};
    /**
     * Indexed [column][row] over cols+1 by rows+1 vertices, one more than the segment counts in
     * each direction.
     */
    private float[][] heights;
    /**
     * One entry per block of hMatTiles by vMatTiles segments, indexed [blockX][blockY].
     */
    private int[][] materials;
    private int hMatTiles;
    private int vMatTiles;
    public WaterPatch[] waters;
    /**
     * Indexed [window column][window row]. The caller must fill it before setWindow, which takes
     * the row count from tiles[0].length.
     */
    public TerrainTile[][] tiles = null;
    private int startCol;
    private int startRow;
    private int tileWidth;
    private int tileHeight;
    public float originX;
    public float extentX;

    /**
     * Window coordinates count tiles, and tile (i, j) starts at segment ((startCol+i)*tileWidth,
     * (startRow+j)*tileHeight). For example, startCol 2 with tileWidth 8 puts window column 0 at
     * segment 16.
     */
    public final void setWindow(int startCol, int startRow, int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.startCol = startCol;
        this.startRow = startRow;

        for (int j = 0; j < this.tiles[0].length; j++) {
            for (int i = 0; i < this.tiles.length; i++) {

                this.tiles[i][j].placeOnMap(this, (this.startCol + i) * this.tileWidth, (this.startRow + j) * this.tileHeight, this.tileWidth, this.tileHeight);
            }
        }

        updateBounds();
    }

    /**
     * For each row, the rightmost tile is reused, the others shift one slot right, and the reused
     * tile is re-placed at the new startCol in slot 0. Only one tile per row is rebuilt.
     */
    public final void scrollLeft() {
        this.startCol--;
        TerrainTile tile = null;
        for (int j = 0; j < this.tiles[0].length; j++) {
            tile = this.tiles[this.tiles.length - 1][j];
            for (int i = this.tiles.length - 1; i > 0; i--) {
                this.tiles[i][j] = this.tiles[i - 1][j];
            }
            tile.placeOnMap(this, this.startCol * this.tileWidth, (this.startRow + j) * this.tileHeight, this.tileWidth, this.tileHeight);
            this.tiles[0][j] = tile;
        }

        updateBounds();
    }

    /**
     * Same as scrollLeft in the other direction: the leftmost tile moves to the right end. With 4
     * columns and startCol going from 3 to 4, it is placed at tile column 7.
     */
    public final void scrollRight() {
        this.startCol++;
        TerrainTile tile = null;
        for (int j = 0; j < this.tiles[0].length; j++) {
            tile = this.tiles[0][j];
            for (int i = 0; i < this.tiles.length - 1; i++) {
                this.tiles[i][j] = this.tiles[i + 1][j];
            }
            tile.placeOnMap(this, (this.startCol + this.tiles.length - 1) * this.tileWidth, (this.startRow + j) * this.tileHeight, this.tileWidth, this.tileHeight);
            this.tiles[this.tiles.length - 1][j] = tile;
        }

        updateBounds();
    }

    private void updateBounds() {
        // For example, pivotX 0, startCol 2, tileWidth 8 and segmentWidth 5 give originX 80, and
        // with 4 tile columns extentX is 160.
        this.originX = this.pivotX + (this.startCol * this.tileWidth * this.segmentWidth);
        this.extentX = (this.tileWidth * this.tiles.length) * this.segmentWidth;
    }

    /**
     * Any exception, including a missing resource or a malformed number, ends loading silently and
     * keeps the fields parsed so far. The streams are closed in finally in every case.
     */
    public final void load(String resource) {
        DataInputStream dis = null;
        InputStream is = null;
        try {
            is = Main.getResource(resource);

            dis = new DataInputStream(is);

            String s = Strings.readEntry(dis, false);

            // Defaults to no water so getHeightAt can loop over waters even when the resource has
            // no water entry.
            this.waters = new WaterPatch[0];

            // st counts processed entries and feeds the progress value. The loop stops once
            // readEntry yields null.
            for (int st = 1; s != null; st++) {
                // Each entry is tested against every label in turn. The heights, materials and
                // water blocks read further lines, so s then holds the last line they read, and
                // that line is tested against the remaining labels before the next entry is read.
                if (Strings.getToken(s, 1).equals(widthLabel)) {
                    this.cols = Integer.parseInt(Strings.getToken(s, 2));
                }

                if (Strings.getToken(s, 1).equals(heightLabel)) {
                    this.rows = Integer.parseInt(Strings.getToken(s, 2));
                }

                if (Strings.getToken(s, 1).equals(hSegmentLabel)) {
                    this.segmentWidth = Float.parseFloat(Strings.getToken(s, 2));
                }

                if (Strings.getToken(s, 1).equals(vSegmentLabel)) {
                    this.segmentHeight = Float.parseFloat(Strings.getToken(s, 2));
                }

                if (Strings.getToken(s, 1).equals(hMatTilesLabel)) {
                    this.hMatTiles = Integer.parseInt(Strings.getToken(s, 2));
                }

                if (Strings.getToken(s, 1).equals(vMatTilesLabel)) {
                    this.vMatTiles = Integer.parseInt(Strings.getToken(s, 2));
                }

                if (Strings.getToken(s, 1).equals(pivotLabel)) {
                    this.pivotX = Float.parseFloat(Strings.getToken(s, 2));
                    this.pivotY = Float.parseFloat(Strings.getToken(s, 3));
                    this.pivotZ = Float.parseFloat(Strings.getToken(s, 4));
                }

                if (Strings.getToken(s, 1).equals(heightsLabel)) {
                    // Each following line holds one row of cols+1 heights, with token j+1 giving
                    // column j.
                    this.heights = new float[this.cols + 1][this.rows + 1];

                    for (int i = 0; i < this.rows + 1; i++) {
                        s = Strings.readEntry(dis, false);

                        for (int j = 0; j < this.cols + 1; j++) {
                            this.heights[j][i] = Float.parseFloat(Strings.getToken(s, j + 1));

                        }

                    }
                }

                if (Strings.getToken(s, 1).equals(materialsLabel)) {
                    // Each grid size is the segment count divided by the block size, rounded up.
                    // For example, 10 cols with hMatTiles 4 gives 3 material columns.
                    int width = this.cols / this.hMatTiles;
                    int height = this.rows / this.vMatTiles;
                    if (this.cols % this.hMatTiles > 0) {
                        width++;
                    }

                    if (this.rows % this.vMatTiles > 0) {
                        height++;
                    }

                    this.materials = new int[width][height];
                    for (int i = 0; i < height; i++) {
                        s = Strings.readEntry(dis, false);

                        for (int j = 0; j < width; j++) {
                            this.materials[j][i] = Integer.parseInt(Strings.getToken(s, j + 1));
                        }
                    }
                }

                if (Strings.getToken(s, 1).equals(waterLabel)) {
                    // The count is followed by two lines per patch: water_pos with x y z, then
                    // water_size with two total sizes and two cell counts.
                    int count = Integer.parseInt(Strings.getToken(s, 2));
                    this.waters = new WaterPatch[count];

                    for (int waterIndex = 0; waterIndex < this.waters.length; waterIndex++) {
                        this.waters[waterIndex] = new WaterPatch();

                        float wpx = 0.0f; // позиция
                        float wpy = 0.0f;
                        float wpz = 0.0f;
                        float wsx = 0.0f; // размеры
                        float wsz = 0.0f;
                        int wcx = 0; // ячейки
                        int wcz = 0;

                        s = Strings.readEntry(dis, false);
                        if (Strings.getToken(s, 1).equals(waterPosLabel)) {
                            wpx = Float.parseFloat(Strings.getToken(s, 2));
                            wpy = Float.parseFloat(Strings.getToken(s, 3));
                            wpz = Float.parseFloat(Strings.getToken(s, 4));

                        }

                        s = Strings.readEntry(dis, false);
                        if (Strings.getToken(s, 1).equals(waterSizeLabel)) {
                            wsx = Float.parseFloat(Strings.getToken(s, 2));
                            wsz = Float.parseFloat(Strings.getToken(s, 3));
                            wcx = Integer.parseInt(Strings.getToken(s, 4));
                            wcz = Integer.parseInt(Strings.getToken(s, 5));
                        }

                        // Cell size is total size divided by cell count; size 40 with 8 cells
                        // gives 5. A line whose label does not match leaves its values at zero.
                        this.waters[waterIndex].init(wpx, wpy, wpz, wcx, wcz, wsx / wcx, wsz / wcz);

                    }
                }

                //следующий step
                s = Strings.readEntry(dis, false);
                // Progress rises by 2.5 per entry in integer arithmetic. For example, st 3 gives
                // 75 / 10 = 7.
                Layout.setProgress((st * 25 / 10));
            }
        } catch (Exception e2) {
        } finally {
            try {
                if (dis != null) dis.close();
                if (is != null) is.close();
            } catch (Exception e3) {
            }
        }
    }

    /**
     * x and y are vertex indices. x is clamped only for the height lookup, so points past either
     * side keep their own X but repeat the edge height. y is not clamped and must lie in 0..rows.
     */
    public final Vector3 getPoint(int x, int y) {
        Vector3 p = new Vector3();
        p.x = this.pivotX + x * this.segmentWidth;
        p.y = this.pivotY + y * this.segmentHeight;

        if (x >= this.heights.length) {
            x = this.heights.length - 1;
        }
        if (x < 0) {
            x = 0;
        }

        p.z = this.pivotZ + this.heights[x][y];

        return p;
    }

    /**
     * Bilinear interpolation inside the segment holding the point: first along X on the two
     * bounding rows, then along Y. For example, corner heights 0 and 10 on a row with dx half a
     * segment give z0 = 5. Points outside the grid start from 0.
     */
    public final float getHeightAt(float worldX, float worldY) {
        float value = 0.0f;
        float xoff = worldX - this.pivotX;
        float yoff = worldY - this.pivotY;
        int xpos = (int) (xoff / this.segmentWidth);
        int ypos = (int) (yoff / this.segmentHeight);

        if ((xpos >= 0) && (xpos < this.cols) && (ypos >= 0) && (ypos < this.rows)) {
            float dx = xoff - (xpos * this.segmentWidth);
            float dy = yoff - (ypos * this.segmentHeight);
            float z0 = this.heights[xpos][ypos] + (((this.heights[(xpos + 1)][ypos] - this.heights[xpos][ypos]) * dx) / this.segmentWidth);
            float z1 = this.heights[xpos][(ypos + 1)] + (((this.heights[(xpos + 1)][(ypos + 1)] - this.heights[xpos][(ypos + 1)]) * dx) / this.segmentWidth);
            value = z0 + ((dy * (z1 - z0)) / this.segmentHeight);
        }

        // Any water patch covering the point raises the result to its surface level, so the
        // returned value is the higher of ground and water.
        for (int i = 0; i < this.waters.length; i++) {
            if ((this.waters[i].contains(worldX, worldY)) && (value < this.waters[i].pivotZ)) {
                value = this.waters[i].pivotZ;
            }
        }

        return value;
    }

    /**
     * Sums the normals of up to four faces formed with the vertex's existing neighbours, then
     * normalises the sum. Edge and corner vertices use only the faces whose neighbours exist.
     */
    public final Vector3 getNormal(int pointX, int pointY) {
        Vector3 normal = new Vector3();
        Vector3 left = null;
        Vector3 right = null;
        Vector3 up = null;
        Vector3 down = null;

        Vector3 center = getPoint(pointX, pointY);

        if (pointX > 0) {
            left = getPoint(pointX - 1, pointY);
        }
        if (pointX < this.heights.length - 1) {
            right = getPoint(pointX + 1, pointY);
        }
        if (pointY > 0) {
            up = getPoint(pointX, pointY - 1);
        }
        if (pointY < this.heights[0].length - 1) {
            down = getPoint(pointX, pointY + 1);
        }

        if ((up != null) && (right != null)) {
            normal.add(faceNormal(center, up, right));
        }
        if ((right != null) && (down != null)) {
            normal.add(faceNormal(center, right, down));
        }
        if ((down != null) && (left != null)) {
            normal.add(faceNormal(center, down, left));
        }
        if ((left != null) && (up != null)) {
            normal.add(faceNormal(center, left, up));
        }

        normal.normalize();

        return normal;
    }

    /**
     * Cross product of (p3 - p1) and (p2 - p1), normalised. Swapping p2 and p3 flips the sign, so
     * the neighbour order in getNormal decides which side every face normal points to.
     */
    public final Vector3 faceNormal(Vector3 p1, Vector3 p2, Vector3 p3) {
        float ax = p3.x - p1.x;
        float ay = p3.y - p1.y;
        float az = p3.z - p1.z;

        float bx = p2.x - p1.x;
        float by = p2.y - p1.y;
        float bz = p2.z - p1.z;

        Vector3 normal = new Vector3();
        normal.x = ay * bz - az * by;
        normal.y = az * bx - ax * bz;
        normal.z = ax * by - ay * bx;
        normal.normalize();

        return normal;
    }

    /**
     * Segment coordinates are divided by the block size to pick the material block. For example,
     * segment 9 with hMatTiles 4 reads block column 2.
     */
    private int getMaterialIndex(int patchX, int patchY) {
        return this.materials[(patchX / this.hMatTiles)][(patchY / this.vMatTiles)];
    }

    /**
     * Splits the material's rectangle so one block of hMatTiles by vMatTiles segments spans it
     * once. For example, u from 0.25 to 0.499 with hMatTiles 4 and segX 1 gives u from about 0.312
     * to 0.375.
     */
    public final float[] getSegmentUV(int patchX, int patchY) {
        float[] texCoords = new float[4];

        int materialIndex = getMaterialIndex(patchX, patchY);

        int segX = patchX % this.hMatTiles;
        int segY = patchY % this.vMatTiles;
        float left = this.segmentUVs[materialIndex][0];
        float bottom = this.segmentUVs[materialIndex][1];
        float right = this.segmentUVs[materialIndex][2];
        float top = this.segmentUVs[materialIndex][3];

        float totalU = right - left;
        float totalV = top - bottom;
        texCoords[0] = (left + totalU * segX / this.hMatTiles);
        texCoords[1] = (bottom + totalV * segY / this.vMatTiles);
        texCoords[2] = (texCoords[0] + totalU / this.hMatTiles);
        texCoords[3] = (texCoords[1] + totalV / this.vMatTiles);

        return texCoords;
    }
}
