public final class ActiveObjects
{
  public static int count = 0;
  public static GameObject[] particles = new GameObject[100];
  
  public static void clear()
  {
    for (int i = 0; i < particles.length; ++i)
      particles[i] = null;
    count = 0;
  }
  
  public static void updateAll(float elapsed)
  {
    for (int i = 0; i < count; ++i)
    {
      GameObject p = particles[i];
      p.update(elapsed);
      if (GameSession.paused)
        p.health -= 5;
    }
    resolveCollisions();
  }
  
  private static void resolveCollisions()
  {
    for (int i = 0; i < count - 1; ++i)
    {
      GameObject source = particles[i];
      if (source.behavior == null) continue;
      for (int j = i + 1; j < count; ++j)
      {
        GameObject target = particles[j];
        if (target.behavior == null) continue;
        source.behavior.acceptsTarget(target);
        target.behavior.acceptsTarget(source);
      }
    }
    for (int i = 0; i < count; ++i)
    {
      GameObject p = particles[i];
      if (p.behavior == null) continue;
      p.behavior.isFinished();
    }
  }
  
  public static void applyForce(final GameObject source, final float range,
                                final float maxDamage)
  {
    for (int i = 0; i < count; ++i)
      if (source == particles[i]) continue;
      else if (Behavior.areLinked(source, particles[i]))
        particles[i].behavior.applyProximityDamage(source.posX, source.posY, range, maxDamage);
  }
  
  public static void add(GameObject p)
  {
    for (int i = 0; i < count; ++i)
      if (particles[i] == p)
        return;
    if (count < 100)
    {
      particles[count] = p;
      ++count;
    }
  }
  
  public static void remove(GameObject p)
  {
    for (int i = 0; i < count; ++i)
      if (particles[i] == p)
      {
        particles[i] = particles[count - 1];
        --count;
      }
  }
}
