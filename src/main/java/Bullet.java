/**
 * Drives a fired projectile. launch adds a fixed speed, chosen by the owner's type, along the
 * normalized direction. Early updates spawn a trail object at the projectile. Touching the ground
 * places it on the terrain and drains its health, and isDead also ends it once its behaviour time
 * passes 50.
 */
public final class Bullet extends Behavior
{
   private float launchSpeed;

   public Bullet(GameObject own)
   {
      super(own);
      // Types other than these three keep speed 0, so launch adds no velocity for them.
      if (owner.type == GameObject.TYPE_F16BOMB) launchSpeed = 20;
      if (owner.type == GameObject.TYPE_F16MISSILE) launchSpeed = 25;
      if (owner.type == GameObject.TYPE_HMISSILE) launchSpeed = 30;
   }

   public final void updateSelf(float dt)
   {
      if (time <= dt)
      {
         spawnTrail();
      }
   }

   public final boolean collideWith(GameObject other)
   {
      boolean result = tryHit(other);
      if (result && other.hasType(GameObject.groundTypes()))
      {
         // Only hits on a groundTypes object add to the session's hit count.
         GameSession.hits++;
      }
      return result;
   }

   public final boolean touchGround()
   {
      try
      {
         float y = GameSession.project(owner.posX, -(owner.posZ));
         // If the hitbox bottom is below the ground, the projectile is set on the ground and its
         // health is cut by 10000.
         if (owner.posY + Hitboxes.minBounds[owner.type].y < y)
         {
            owner.posY = y - Hitboxes.minBounds[owner.type].y;
            owner.health += -10000;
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

   public final void launch(Vector3 direction)
   {
      direction.normalize();
      owner.velocity.x += launchSpeed * direction.x;
      owner.velocity.y += launchSpeed * direction.y;
      owner.velocity.z += launchSpeed * direction.z;
   }

   public final boolean isDead()
   {
      return ((time > 50) || super.isDead());
   }

   private void spawnTrail()
   {

      GameObject trail = new GameObject();
      trail.setType(26);
      trail.createBehavior();

      trail.posX = owner.posX;
      trail.posY = owner.posY;
      trail.posZ = owner.posZ;
      // The trail moves at a fifth of the projectile's X and Y speed, and its Z velocity stays
      // zero.
      trail.velocity.x = 0.2f * owner.velocity.x;
      trail.velocity.y = 0.2f * owner.velocity.y;

      trail.rotX = owner.rotX;
      trail.rotY = owner.rotY;
      trail.rotZ = owner.rotZ;
      trail.register();
   }
}
