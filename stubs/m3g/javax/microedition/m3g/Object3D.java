// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public abstract class Object3D {
    private int userID;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    public int animate(int worldTime) {
        return Integer.MAX_VALUE;
    }
}
