public abstract class MeshSlot {
   public Grid target = null;
   
   public void draw(int gameX, int gameY, int screenX, int screenY) {
   }
   
   public final void drawSelf() {
      draw(0,
           0,
           target.cols,
           target.rows);
   }
}
