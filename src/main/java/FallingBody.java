/**
 * Moves a dropped object under a constant downward pull of 2 per unit of dt and ends it on the
 * ground: sinking below the projected surface height snaps its bottom onto it and removes 10000
 * health. Hits on ground-type objects add to GameSession.hits. A reported death triggers a blast
 * of radius 300 for type 24 and 150 otherwise, with the type's bounty.
 */
public final class FallingBody extends Behavior
{
   private float gravity = 2;
   private float blastRadius;

   public FallingBody(GameObject own)
   {
      super(own);
      blastRadius = (owner.type == 24) ? 300 : 150;
   }

   public final void updateSelf(float dt)
   {
      owner.velocity.y -= gravity * dt;
   }

   public final boolean collideWith(GameObject other)
   {
      boolean result = tryHit(other);
      if (result && other.hasType(GameObject.groundTypes()))
      {
         GameSession.hits++;
      }
      return result;
   }

   public final boolean touchGround()
   {
      float y = GameSession.project(owner.posX, -(owner.posZ));
      if (owner.posY + Hitboxes.minBounds[owner.type].y < y)
      {
         owner.posY = y - Hitboxes.minBounds[owner.type].y;
         owner.health += -10000;
         return true;
      }
      return false;
   }

   public final boolean isDead()
   {
      boolean dead = super.isDead();
      if (dead)
      {
         ActiveObjects.explode(owner, blastRadius, GameObject.typeBounty[owner.type]);
      }
      return dead;
   }
}
