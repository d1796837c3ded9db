/**
 * 3D vector class for spatial calculations.
 */
public final class Vector3 {
    public float x, y, z;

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

    public final void normalize() {
        float length = (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z));
        if (length != 0.0F) {
            this.x /= length;
            this.y /= length;
            this.z /= length;
        }
    }

    public final void rotateX(float angle) {
        float newY = (float)((double)this.y * Math.cos((double)angle) + (double)this.z * Math.sin((double)angle));
        float newZ = (float)(-(double)this.y * Math.sin((double)angle) + (double)this.z * Math.cos((double)angle));
        this.y = newY;
        this.z = newZ;
    }

    public final void rotateY(float angle) {
        float newX = (float)((double)this.x * Math.cos((double)angle) - (double)this.z * Math.sin((double)angle));
        float newZ = (float)((double)this.x * Math.sin((double)angle) + (double)this.z * Math.cos((double)angle));
        this.x = newX;
        this.z = newZ;
    }

    public final void rotateZ(float angle) {
        float newX = (float)((double)this.x * Math.cos((double)angle) + (double)this.y * Math.sin((double)angle));
        float newY = (float)(-(double)this.x * Math.sin((double)angle) + (double)this.y * Math.cos((double)angle));
        this.x = newX;
        this.y = newY;
    }
}
