public final class Bullet extends Behavior
{
   private float fallSpeed;

   public Bullet(GameObject own)
   {
      super(own);
      if (owner.type == GameObject.TYPE_F16BOMB) fallSpeed = 20;
      if (owner.type == GameObject.TYPE_F16MISSILE) fallSpeed = 25;
      if (owner.type == GameObject.TYPE_HMISSILE) fallSpeed = 30;
   }

   public final void updateSelf(float dt)
   {
      if (time <= dt)
      {
         spawnDebris();
      }
   }

   public final boolean acceptsTarget(GameObject other)
   {
      boolean result = tryHit(other);
      if (result && other.hasType(GameObject.groundTypes()))
      {
         GameSession.stage++;
      }
      return result;
   }

   public final boolean isFinished()
   {
      try
      {
         float y = GameSession.project(owner.posX, -(owner.posZ));
         if (owner.posY + Hitboxes.minBounds[owner.type].y < y)
         {
            owner.posY = y - Hitboxes.minBounds[owner.type].y;
            owner.health += -10000;

            new Vector3((int)(owner.posX), (int)(owner.posY), (int)(owner.posZ));
            return true;
         }
         else
         {
            return false;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return false;
      }

   }

   public final void applyForce(Vector3 direction)
   {
      direction.normalize();
      owner.velocity.x += fallSpeed * direction.x;
      owner.velocity.y += fallSpeed * direction.y;
      owner.velocity.z += fallSpeed * direction.z;
   }

   public final boolean isDead()
   {
      return ((time > 50) || super.isDead());
   }

   private void spawnDebris()
   {

      GameObject trail = new GameObject();
      trail.setType(26);
      trail.createBehavior();

      trail.posX = owner.posX;
      trail.posY = owner.posY;
      trail.posZ = owner.posZ;
      trail.velocity.x = 0.2f * owner.velocity.x;
      trail.velocity.y = 0.2f * owner.velocity.y;

      trail.rotX = owner.rotX;
      trail.rotY = owner.rotY;
      trail.rotZ = owner.rotZ;
      trail.register();
   }
}
