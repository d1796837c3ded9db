/*
 * Holds an integer position, rotation and scale for one model and renders it through the M3G
 * scene. render builds a Transform that translates, rotates about X, Y and Z, then scales. It
 * applies that Transform to GameScene.models[modelID] and renders the whole scene with that node
 * enabled only for the call.
 */
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public final class ModelNode {
   public Point3 position;
   public Point3 rotation;
   public Point3 scale;
   
   public ModelNode(int px, int py, int pz,
		     int ox, int oy, int oz,
		     int rx, int ry, int rz,
		     int sx, int sy, int sz) {
      position  = new Point3(px, py, pz);
      rotation  = new Point3(rx, ry, rz);
      scale     = new Point3(sx, sy, sz);
   }
   
   public ModelNode(int px, int py, int pz,
		     int ox, int oy, int oz,
		     int sx, int sy, int sz) {
      position  = new Point3(px, py, pz);
      rotation  = new Point3(0, 0, 0);
      scale     = new Point3(sx, sy, sz);
   }

   public final void render(Graphics3D g3, int modelID) {
      Transform t = new Transform();
      t.postTranslate(
	 position.x,
                 position.y,
                 position.z
			      );

      // Because each step is post-multiplied, vertices are scaled first, then rotated about Z, Y
      // and X, then translated.
      t.postRotate(rotation.x, 1, 0, 0);
      t.postRotate(rotation.y, 0, 1, 0);
      t.postRotate(rotation.z, 0, 0, 1);
      t.postScale(scale.x, scale.y, scale.z);

      try
      {
	 GameScene.models[modelID].setTransform(t);
	 Node m = GameScene.models[modelID];
         m.setRenderingEnable(true);
	 g3.render(GameScene.scene);
         m.setRenderingEnable(false);
      }
      catch (Exception e)
      {
         System.out.print("ERROR: render() - " + e);
         e.printStackTrace();
      }
   }
   
   public final void translate(int x, int y, int z) {
      position.set(position.x + x, 
		position.y + y,
		position.z + z);
   }
   public final void rotate(int lx, int ly, int lz) {
      rotation.set(rotation.x + lx,
                rotation.y  + ly,
                rotation.z + lz);
      
      // An angle at or above 4096 resets to 0 instead of wrapping: 4090 + 10 gives 0, not 4.
      // Negative values are left as they are.
      rotation.x = (rotation.x < 4096) ? rotation.x : 0;
      rotation.y = (rotation.y < 4096) ? rotation.y : 0;
      rotation.z = (rotation.z < 4096) ? rotation.z : 0;
   }
}
