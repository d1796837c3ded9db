/**
 * Drives a boss whose hitboxes each carry a weapon. The constructor sets its hit types, turns the
 * owner half a turn about Y and attaches one Weapon per sub-hitbox of the owner's type, by index.
 * While health is above zero, each update marks the owner as GameSession.currentBoss and stops the
 * camera; at zero or below it releases the camera. It restarts startTime once time reaches 30, and
 * after that only when more than 90 have passed and nextSurfaceTime is reached, rescheduling 120
 * to 180 later. At progress 1 it fires every ready weapon, the first two at 90 degrees and the
 * rest at 45. Collisions count only once progress is above zero, and ground contact sets its
 * bottom on the track height.
 */
public final class BossSubmarine extends Behavior {
    public float startTime = 0.0F;
    private float nextSurfaceTime = 30.0F;

    public BossSubmarine(GameObject go) {
        super(go);
        this.setHitTypes(GameObject.airTypes(), true);
        this.setHitType(1, true);
        this.owner.rotY = 3.1415927F;
        this.children = new Weapon[Hitboxes.subBounds[this.owner.type].length];
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i] = new Weapon(i < 2 ? 7 : (i < 5 ? 2 : 6));
            this.children[i].attach(this.owner, i);
        }
    }

    public final void updateSelf(float dt) {
        if (this.owner.health > 0.0F) {
            GameSession.currentBoss = this.owner;
            GameSession.cameraStopped = true;
        } else {
            GameSession.cameraStopped = false;
        }

        float surfaced = this.time - this.startTime;
        if ((this.startTime == 0.0F || surfaced > 90.0F) && this.time >= this.nextSurfaceTime) {
            this.startTime = this.time;
            this.nextSurfaceTime = this.time + 120.0F + 60.0F * this.random.nextFloat();
        }

        if (this.owner.getProgress() >= 1.0F) {
            for (int i = 0; i < this.children.length; ++i) {
                if (this.children[i].isReady()) {
                    this.children[i].setAngle(i < 2 ? 1.5707964F : 0.7853982F);
                    this.children[i].fire();
                }
            }
        }
    }

    public final boolean collideWith(GameObject go) {
        if (this.owner.getProgress() <= 0.0F) {
            return false;
        }
        return this.tryHit(go);
    }

    public final boolean touchGround() {
        float y = GameSession.track.getHeightAt(this.owner.posX, -this.owner.posZ);
        this.owner.posY = y - Hitboxes.minBounds[this.owner.type].y;
        return false;
    }
}
