/*
 * Builds an M3G mesh for a rectangle of cells of its target grid, so target must be set before
 * draw. Each cell becomes its own four-vertex triangle strip. Positions and normals are turned
 * from the grid's Z-up frame into the scene's Y-up frame, and texture coordinates come from each
 * cell's UV box. Each draw replaces the previous mesh in GameScene.scene, and free removes it.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GridMesh extends MeshSlot {
   public static final float UV_SCALE = 1024.0f;
   public Mesh mesh = null;

   public void draw(int startX, int startY, int width, int height) {
      // Freeing first makes a redraw replace the mesh instead of stacking a second one in the
      // scene, and a zero-size area leaves nothing drawn.
      free();
      if (width <= 0 || height <= 0) return;

      // Four vertices per cell; a 3 by 2 area gives 24 vertices in 6 strips.
      int count = width * height * 4;
      short[] positions = new short[count * 3];
      byte[] normals = new byte[count * 3];
      short[] texCoords = new short[count * 2];
      int[] indices = new int[count];
      int[] stripLengths = new int[width * height];
      int v = 0;
      for (int j = 0; j < height; j++) {
         for (int i = 0; i < width; i++) {
            float[] uv = target.getSegmentUV(startX + i, startY + j);
            stripLengths[j * width + i] = 4;
            for (int corner = 0; corner < 4; corner++) {
               // Corners run (x, y), (x+1, y), (x, y+1), (x+1, y+1), the zigzag order a
               // four-vertex strip needs to form the cell's two triangles.
               int x = startX + i + corner % 2;
               int y = startY + j + corner / 2;
               Vector3 p = target.getPoint(x, y);
               Vector3 n = target.getNormal(x, y);
               // grids are Z-up, the scene is Y-up as after GameObject.flipYZ
               positions[v * 3] = (short)p.x;
               positions[v * 3 + 1] = (short)p.z;
               positions[v * 3 + 2] = (short)-p.y;
               // Unit normal components are scaled to the byte range of -127 to 127.
               normals[v * 3] = (byte)(n.x * 127);
               normals[v * 3 + 1] = (byte)(n.z * 127);
               normals[v * 3 + 2] = (byte)(-n.y * 127);
               // uv[0] and uv[2] are the u values of the left and right corners, and uv[1] and
               // uv[3] are the v values of the near and far rows; corner 3 takes uv[2] and uv[3].
               // Values are stored scaled by 1024 (0.25 becomes 256) and scaled back by 1/1024 in
               // setTexCoords.
               texCoords[v * 2] = (short)(uv[corner % 2 * 2] * UV_SCALE);
               texCoords[v * 2 + 1] = (short)(uv[1 + corner / 2 * 2] * UV_SCALE);
               indices[v] = v;
               v++;
            }
         }
      }

      // The last argument is the component size in bytes: 2 for the short arrays and 1 for the
      // byte normals.
      VertexArray positionArray = new VertexArray(count, 3, 2);
      positionArray.set(0, count, positions);
      VertexArray normalArray = new VertexArray(count, 3, 1);
      normalArray.set(0, count, normals);
      VertexArray texCoordArray = new VertexArray(count, 2, 2);
      texCoordArray.set(0, count, texCoords);

      VertexBuffer buffer = new VertexBuffer();
      buffer.setPositions(positionArray, 1.0f, null);
      buffer.setNormals(normalArray);
      buffer.setTexCoords(0, texCoordArray, 1.0f / UV_SCALE, null);

      Appearance appearance = new Appearance();
      appearance.setTexture(0, GameScene.texture);
      mesh = new Mesh(buffer, new TriangleStripArray(indices, stripLengths), appearance);
      GameScene.scene.addChild(mesh);
   }

   public final void free() {
      if (mesh != null) GameScene.scene.removeChild(mesh);
      mesh = null;
   }
}
