// Description: Basic point class containing 3 coordinates.

public final class Point3
{
  public Point3() { }
  
  public Point3(int x0, int y0, int z0)
  {
    x = x0;
    y = y0;
    z = z0;
  }
  
  public final void set(int x0, int y0, int z0)
  {
    x = x0;
    y = y0;
    z = z0;
  }
  
  public final String toString()
  {
    // Output starts and ends with a CRLF line break, so the coordinates print on a line of their
    // own.
    return "\r\n" + "x = " + x + " y = " + y + " z = " + z + "\r\n"; 
  }
  
  /**
   * Public and mutable; the no-argument constructor leaves all three at zero.
   */
  public int x, y, z;
}
