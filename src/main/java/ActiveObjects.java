/**
 * Holds up to 100 live game objects in a shared fixed array whose first count slots are filled,
 * and drives them each frame. updateAll updates every object, then resolveCollisions lets each
 * pair of objects that both have a behavior collide in both directions, after which each such
 * object checks the ground. explode reads the same array to damage nearby objects, and remove
 * fills gaps by moving the last slot.
 */
public final class ActiveObjects
{
  public static int count = 0;
  public static GameObject[] objects = new GameObject[100];
  
  public static void clear()
  {
    for (int i = 0; i < objects.length; ++i)
      objects[i] = null;
    count = 0;
  }
  
  public static void updateAll(float elapsed)
  {
    for (int i = 0; i < count; ++i)
    {
      GameObject p = objects[i];
      p.update(elapsed);
      if (GameSession.nuclearBlast)
        p.health -= 5;
    }
    resolveCollisions();
  }
  
  private static void resolveCollisions()
  {
    for (int i = 0; i < count - 1; ++i)
    {
      GameObject source = objects[i];
      if (source.behavior == null) continue;
      for (int j = i + 1; j < count; ++j)
      {
        GameObject target = objects[j];
        if (target.behavior == null) continue;
        source.behavior.collideWith(target);
        target.behavior.collideWith(source);
      }
    }
    for (int i = 0; i < count; ++i)
    {
      GameObject p = objects[i];
      if (p.behavior == null) continue;
      p.behavior.touchGround();
    }
  }
  
  public static void explode(final GameObject source, final float range,
                                final float maxDamage)
  {
    for (int i = 0; i < count; ++i)
      if (source == objects[i]) continue;
      else if (Behavior.canHit(source, objects[i]))
        objects[i].behavior.applyProximityDamage(source.posX, source.posY, range, maxDamage);
  }
  
  public static void add(GameObject p)
  {
    for (int i = 0; i < count; ++i)
      if (objects[i] == p)
        return;
    // A full array drops the new object without notice; a duplicate was already rejected by the
    // loop above.
    if (count < 100)
    {
      objects[count] = p;
      ++count;
    }
  }
  
  public static void remove(GameObject p)
  {
    for (int i = 0; i < count; ++i)
      if (objects[i] == p)
      {
        // The last object moves into the freed slot, so the order of objects is not kept.
        objects[i] = objects[count - 1];
        --count;
      }
  }
}
