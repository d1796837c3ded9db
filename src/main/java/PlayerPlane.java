/**
 * Player control for the plane. Each update copies ammo counts to GameState, reads KeyState to
 * fire weapons and steer, then clamps and damps the owner's velocity and keeps it inside level
 * limits. Five Weapon children are attached to the owner's slots 0 to 4: the gun plus four limited
 * ammo types. Their counts come from GameState unless demoMode gives each 9. Touching the ground
 * is fatal, and isDead reports the death to GameState.
 */
public final class PlayerPlane extends Behavior
{
   private float steer = 0;
   private float maxSteer = 0.25f * (float)(Math.PI);
   public float maxVelocity = 10f;
   public float acceleration = 2f;
   private int burstCount;
   public float altitudeGap = 100;
   public static boolean demoMode = false;
   
   public PlayerPlane(GameObject own)
   {
      super(own);
      // The array length comes from the plane's sub-hitboxes, and indices 0 to 4 are used below. A
      // weaponLevel outside 0 to 3 leaves children[0] null.
      children = new Weapon[Hitboxes.subBounds[GameObject.TYPE_PLANE].length];

      if (GameState.weaponLevel == 0)
      {
         children[0] = new Weapon(1);
      }

      if (GameState.weaponLevel == 1)
      {
         children[0] = new Weapon(2);
      }

      if (GameState.weaponLevel == 2)
      {
         children[0] = new Weapon(3);
      }

      if (GameState.weaponLevel == 3)
      {
         children[0] = new Weapon(4);
      }

      children[1] = new Weapon(6, demoMode ? 9 : GameState.rocketCount);
      children[2] = new Weapon(7, demoMode ? 9 : GameState.superRocketCount);
      children[3] = new Weapon(5, demoMode ? 9 : GameState.bombCount);
      children[4] = new Weapon(9, demoMode ? 9 : GameState.superBombCount);

      children[0].attach(owner, 0);
      children[1].attach(owner, 1);
      children[2].attach(owner, 2);
      children[3].attach(owner, 3);
      children[4].attach(owner, 4);

      setHitTypes(null, true);
   }

   public final void updateSelf(float dt)
   {
      // This runs first, so GameState holds the counts from before this update's shots.
      saveAmmo();
      if (KeyState.softRightPressed && (GameState.state != 10))
      {
         GameState.restartRequested = true;
         GameState.restart();
      }

      // A press starts a three-shot burst, and further presses are ignored until the flag clears.
      if ((KeyState.firePressed) && (!hasFlag(1)))
      {
         burstCount = 3;
         addFlag(1);
      }

      if (hasFlag(1))
      {
         if (children[0].state == 0)
         {
            children[0].setAngle(0);
            if (children[0].fire()) GameState.sound.play(2, 1);
            // Counts down on each attempt in state 0, whether or not fire succeeded.
            burstCount--;
         }
         if (burstCount <= 0)
         {
            clearFlag(1);
         }
      }

      if (KeyState.starPressed)
      {
         if (children[2].shotsLeft > 0)
         {
            if (children[2].state == 0)
            {
               children[2].setAngle(0);
               if (children[2].fire()) GameState.sound.play(10, 1);
            }
         }
         else
         {
            // Falls back to the plain rocket only when the super rocket is out of shots and
            // reports ready.
            if (children[2].isReady() && (children[1].state == 0) && (children[1].shotsLeft > 0))
            {
               children[1].setAngle(0);
               if (children[1].fire()) GameState.sound.play(10, 1);
            }
         }

      }

      if (KeyState.hashPressed)
      {
         // Clearing the key gives one bomb per press, except in state 10, where the key stays set.
         if (GameState.state != 10) KeyState.hashPressed = false;
         if (children[3].fire())
         {
            GameState.sound.play(3, 1);
         }
      }

      if (KeyState.zeroPressed)
      {
         if (children[4].fire())
         {
            GameState.sound.play(3, 1);
         }
      }

      // Update the current velocity and steering.
      if (KeyState.rightPressed)
      {
         // Steering moves maxSteer/8 per update and is clamped to maxSteer (pi/4), so eight
         // updates reach full steer.
         steer += (maxSteer / 8);
         if (steer > maxSteer)
         {
            steer = maxSteer;
         }
      }
      if (KeyState.leftPressed)
      {
         steer -= (maxSteer / 8);
         if (steer < -maxSteer)
         {
            steer = -maxSteer;
         }
      }

      // Lateral push scales with steer: full steer adds 2 per update and half steer adds 1.
      owner.velocity.x += (steer * acceleration / maxSteer);

      if (KeyState.upPressed)
      {
         owner.velocity.y += (acceleration);
      }
      if (KeyState.downPressed)
      {
         owner.velocity.y -= (acceleration);
      }

      // Check: are we at or over the velocity boundaries?
      if (owner.velocity.x > maxVelocity)
      {
         owner.velocity.x = maxVelocity;
      }
      if (owner.velocity.x < -maxVelocity)
      {
         owner.velocity.x = -maxVelocity;
      }

      if (owner.velocity.y > maxVelocity)
      {
         owner.velocity.y = maxVelocity;
      }
      if (owner.velocity.y < -maxVelocity)
      {
         owner.velocity.y = -maxVelocity;
      }

      // If neither left nor right is held, gently steer back to zero.
      if ((!KeyState.leftPressed) && (!KeyState.rightPressed))
      {
         if (steer > 0)
         {
            steer -= (maxSteer / 8);
         }
         if (steer < 0)
         {
            steer += (maxSteer / 8);
         }
         // Snapping to zero within one step stops the stepping from swinging back and forth around
         // zero.
         if (((-maxSteer / 8) < steer) && (steer < (maxSteer / 8)))
         {
            steer = 0;
         }
      }

      // Damping comes after the clamp: with no input, a speed of 10 falls to 9.5 on the next
      // update.
      owner.velocity.x *= 0.95f;
      owner.velocity.y *= 0.95f;

      owner.rotX = (float)Math.sin(time / 10f) / 4f;
      owner.rotZ = steer;

      if (owner.posX < GameSession.leftLimit)
      {
         owner.posX = GameSession.leftLimit; // левая граница уровня
      }
      if (owner.posY > 450)
      {
         owner.posY = 450; // потолок
      }
   }

   public final boolean collideWith(GameObject other)
   {
      boolean killed = tryHit(other);
      return (killed);
   }

   public final boolean touchGround()
   {
      float y = GameSession.track.getHeightAt(owner.posX, -owner.posZ);
      // altitudeGap stays public. A negative value means the hitbox bottom is below the terrain
      // height.
      altitudeGap = owner.posY + Hitboxes.minBounds[owner.type].y - y;
      if (altitudeGap < 0)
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

   public final boolean isDead()
   {
      boolean b = (super.isDead());
      // onDeath runs on every call that finds the plane dead, not only the first.
      if (b) GameState.onDeath();
      return b;
   }

   private void saveAmmo()
   {
      GameState.rocketCount = children[1].shotsLeft;
      GameState.superRocketCount = children[2].shotsLeft;
      GameState.bombCount = children[3].shotsLeft;
      GameState.superBombCount = children[4].shotsLeft;

   }
}
