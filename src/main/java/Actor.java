public abstract class Actor {
   public Terrain target = null;
   
   public void draw(int gameX, int gameY, int screenX, int screenY) {
   }
   
   public final void drawSelf() {
      draw(0,
           0,
           target.width,
           target.height);
   }
}
