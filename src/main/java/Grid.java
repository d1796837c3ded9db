/**
 * Declares cols by rows counts, segment sizes and a pivot; subclasses supply each x, y cell's
 * point, normal and UV floats.
 */
public abstract class Grid {
    public int cols;
    public int rows;
    public float segmentWidth;
    public float segmentHeight;
    public float pivotX;
    public float pivotY;
    public float pivotZ;

    public abstract Vector3 getPoint(int x, int y);

    public abstract Vector3 getNormal(int x, int y);

    public abstract float[] getSegmentUV(int x, int y);
}
