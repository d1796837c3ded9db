/**
 * 3D vector class for spatial calculations.
 */
public final class Vector3 {
    public float x, y, z;

    /**
     * A new vector starts at the origin.
     */
    public Vector3() {
        this.z = 0.0F;
        this.y = 0.0F;
        this.x = 0.0F;
    }

    public Vector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void copyFrom(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public final void add(Vector3 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    /**
     * A zero-length vector is left unchanged instead of being divided by zero.
     */
    public final void normalize() {
        float length = (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        if (length != 0.0F) {
            this.x /= length;
            this.y /= length;
            this.z /= length;
        }
    }

    public final void rotateX(float angle) {
        // The new y and z are held in locals so both formulas use the original values.
        float newY = (float)(this.y * Math.cos(angle) + this.z * Math.sin(angle));
        float newZ = (float)(-this.y * Math.sin(angle) + this.z * Math.cos(angle));
        this.y = newY;
        this.z = newZ;
    }

    public final void rotateY(float angle) {
        // x' = x cos - z sin and z' = x sin + z cos, leaving y unchanged.
        float newX = (float)(this.x * Math.cos(angle) - this.z * Math.sin(angle));
        float newZ = (float)(this.x * Math.sin(angle) + this.z * Math.cos(angle));
        this.x = newX;
        this.z = newZ;
    }

    public final void rotateZ(float angle) {
        // Example: angle pi/2 turns (1, 0, 0) into (0, -1, 0).
        float newX = (float)(this.x * Math.cos(angle) + this.y * Math.sin(angle));
        float newY = (float)(-this.x * Math.sin(angle) + this.y * Math.cos(angle));
        this.x = newX;
        this.y = newY;
    }
}
