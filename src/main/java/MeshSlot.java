/**
 * Base for drawable slots: drawSelf hands the whole target grid, from origin to cols by rows, to
 * the overridable draw.
 */
public abstract class MeshSlot {
   public Grid target = null;
   
   public void draw(int startX, int startY, int width, int height) {
   }
   
   public final void drawSelf() {
      draw(0,
           0,
           target.cols,
           target.rows);
   }
}
