/**
 * Steers, ages and ends a projectile attached to a GameObject, driven each frame by updateSelf and
 * by the collision pass in ActiveObjects. Type 23 with a target turns toward it and sets its
 * velocity from a growing boost, type 22 drifts with a small thrust, and other types thrust harder
 * along heading; whenever time has advanced at least 1 since lastTick it spawns type 25 smoke
 * objects. isDead sets off an area blast on death and expires the object by lifetime or distance
 * from the camera, while type 22 instead raises GameSession.nuclearBlast when its longer lifetime
 * ends.
 */
public final class Rocket extends Behavior
{
  public Rocket(GameObject owner)
  {
    super(owner);
  }
  
  public final void updateSelf(float elapsed)
  {
    if (time - lastTick >= 1)
    {
      emitSmoke();
      lastTick = time;
    }
    
    if (owner.type == 23 && target != null)
    {
      if (target != null)
      {
        Vector3 delta = new Vector3();
        delta.set(target.posX - owner.posX, target.posY - owner.posY, 0); 
        delta.normalize();
        // The sign of the 2D cross product of heading and target direction picks the turn: heading
        // (1,0) and direction (0,1) give 1, so rotZ falls, -rotZ grows and the heading rotates
        // toward (0,1).
        if ((heading.x * delta.y - heading.y * delta.x) > 0)
          owner.rotZ -= Math.PI / 96 * elapsed;
        else
          owner.rotZ += Math.PI / 96 * elapsed;
      }
      // Heading is rebuilt from -rotZ, so the turn just applied and the movement stay in step.
      heading.x = (float)Math.cos(-owner.rotZ);
      heading.y = (float)Math.sin(-owner.rotZ);
      
      ++boost;
      // Velocity is replaced rather than added to, and it grows each frame as boost counts up.
      owner.velocity.x = heading.x * (speed + boost) * elapsed;
      owner.velocity.y = heading.y * (speed + boost) * elapsed;
      owner.rotX = (float)time / 10;
    }
    else if (owner.type == 22)
    {
      owner.velocity.x += heading.x * 0.05f * elapsed;
      owner.velocity.y += heading.y * 0.05f * elapsed;
      owner.rotX = (float)time / 20;
    }
    else
    {
      owner.velocity.x += heading.x * 1.0f * elapsed;
      owner.velocity.y += heading.y * 1.0f * elapsed;
      owner.rotX = (float)time / 20;
    }
  }
  
  public final boolean collideWith(GameObject target)
  {
    boolean result;
    // A hit is counted in the session only when the hit object has one of the ground types.
    if (result = tryHit(target))
      if (target.hasType(GameObject.groundTypes()))
        ++GameSession.hits;
    return result;
  }
  
  public final boolean touchGround()
  {
    if (owner.type == 22) return false;
      
    final float z = GameSession.project(owner.posX, -owner.posZ);
    // When the owner's lowest point, posY plus its type's minimum bound, is below the ground
    // height, it is put back on the ground, its vertical speed is reflected at 80%, and 10000 is
    // taken from its health.
    if (owner.posY + Hitboxes.minBounds[owner.type].y < z)
    {
      owner.posY = z - Hitboxes.minBounds[owner.type].y;
      owner.velocity.y = -owner.velocity.y * 0.8f;
      owner.health -= 10000;
      return true; 
    }
    
    return false;
  }
  
  public final boolean isDead()
  {
    // A dead rocket damages the objects it can hit within blastRadius, with its type's bounty as
    // the maximum damage.
    if (super.isDead())
      ActiveObjects.explode(owner, blastRadius, GameObject.typeBounty[owner.type]);
    if (super.isDead())
      return true;
    if (owner.type == 22)
    {
      if ((time > nuclearLifetime))
        GameSession.nuclearBlast = true;
      if ((time > nuclearLifetime))
        return true;
      return false;
    }
    // Other types also expire once they are more than half a view width to either side of the
    // camera.
    if ((time > lifetime) || (owner.posX > GameSession.camera.x + GameSession.viewWidth / 2)
                           || (owner.posX < GameSession.camera.x - GameSession.viewWidth / 2))
      return true;
    return false;
  }
  
  private void emitSmoke()
  {
    if (owner.type == 22)
    {
      for (int i = 0; i < 3; ++i)
      {
        GameObject result = new GameObject();
        result.setType(25);
        result.createBehavior();
        result.posX = owner.posX;
        result.posY = owner.posY;
        result.posZ = owner.posZ;
        result.velocity.x = -owner.velocity.x * 3;
        result.velocity.y = -owner.velocity.y * 3;
        float vx = (random.nextFloat() - 0.5f) * 10;
        float vy = (random.nextFloat() - 0.5f) * 10;
        result.velocity.x += vx;
        result.velocity.y += vy;
        StaticObject b = (StaticObject)result.behavior;
        b.hitRadius *= 1.5;
        result.register();
      }
      return;
    }
    
    GameObject result = new GameObject();
    result.setType(25);
    result.createBehavior();
    result.posX = owner.posX - (float)Math.cos(owner.rotZ) * 30;
    result.posY = owner.posY + (float)Math.sin(owner.rotZ) * 30;
    result.posZ = owner.posZ;
    result.velocity.x = owner.velocity.x * 0.5f;
    result.velocity.y = owner.velocity.y * 0.5f;
    float vx = random.nextFloat() * 2 - 1;
    float vy = random.nextFloat() * 2 - 1;
    result.velocity.x += vx;
    result.velocity.y += vy;
    result.register();
  }
  
  public float speed = 10;
  public float blastRadius = 200;
  public float boost = 0;
  public Vector3 heading = new Vector3(0, 0, 0);
  private float lifetime = 50;
  private float nuclearLifetime = 300;
  public GameObject target = null;
  public float lastTick;
}
