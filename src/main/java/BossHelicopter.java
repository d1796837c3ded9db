/**
 * Drives a boss enemy each frame. While it has health, it stops the camera and registers itself as
 * GameSession.currentBoss. It drifts toward randomly picked points in the view and runs one of
 * three timed attack patterns with five attached weapons. Flag 1 marks an active movement target,
 * which the steering chases until it is within 10 units. Flags 2, 4 and 8 mark the running attack,
 * and a new attack starts only when none of them is set. Each attack counts shotsLeft down and,
 * when it runs out, schedules the next one 30 + 30r time units later.
 */
public final class BossHelicopter extends Behavior {
    private Vector3 target;
    private int shotsLeft;
    private float nextAttackTime = 30.0F;
    private boolean facingRight = true;

    public BossHelicopter(GameObject go) {
        super(go);
        this.setHitTypes(GameObject.airTypes(), true);
        this.setHitType(1, true);
        // The array length comes from the sub-hitbox table for this type, and slots 0 to 4 are
        // filled below, so that table needs at least five entries for this type.
        this.children = new Weapon[Hitboxes.subBounds[this.owner.type].length];
        this.children[0] = new Weapon(3);
        this.children[1] = new Weapon(2);
        this.children[2] = new Weapon(2);
        this.children[3] = new Weapon(5);
        this.children[4] = new Weapon(6);
        this.children[0].attach(this.owner, 0);
        this.children[1].attach(this.owner, 1);
        this.children[2].attach(this.owner, 2);
        this.children[3].attach(this.owner, 3);
        this.children[4].attach(this.owner, 4);
        this.target = new Vector3();
    }

    public final void updateSelf(float dt) {
        if (this.owner.health > 0.0F) {
            GameSession.currentBoss = this.owner;
            GameSession.cameraStopped = true;
        } else {
            GameSession.cameraStopped = false;
        }

        // rotX sways between -0.25 and 0.25 rad as time advances, while rotY stays at π.
        this.owner.rotX = (float)Math.sin(this.time / 10.0F) / 4.0F;
        this.owner.rotY = 3.1415927F;
        if (!this.hasFlag(1) && this.rollChance(0.1F)) {
            this.addFlag(1);
            // Target x falls between camera.x and camera.x plus half of (viewWidth minus the box
            // width). Target y starts at the track height plus the box height and is raised a
            // random share of the way to 450: ground 100 and box 50 give 150, and a roll of 0.5
            // gives 300.
            this.target.x = GameSession.camera.x + (GameSession.viewWidth - Hitboxes.maxBounds[14].x) * random.nextFloat() / 2.0F;
            float ty = GameSession.track.getHeightAt(this.target.x, -this.owner.posZ);
            this.target.y = ty + Hitboxes.maxBounds[14].y;
            this.target.y += (450.0F - this.target.y) * random.nextFloat();
            this.target.z = this.owner.posZ;
        }

        if (this.hasFlag(1)) {
            Vector3 delta = new Vector3();
            delta.x = this.target.x - this.owner.posX;
            delta.y = this.target.y - this.owner.posY;
            delta.z = this.target.z - this.owner.posZ;
            // Arrival checks only x and y within 10 units, and the push below still runs on the
            // arrival frame.
            if (delta.x < 10.0F && delta.x > -10.0F && delta.y < 10.0F && delta.y > -10.0F) {
                this.clearFlag(1);
            }

            delta.normalize();
            this.owner.velocity.x += delta.x * 3.0F;
            this.owner.velocity.y += delta.y * 3.0F;
            this.owner.velocity.z += delta.z * 3.0F;
            // Each frame adds up to 3 per axis, and only x and y are clamped to ±5.
            if (this.owner.velocity.x > 5.0F) {
                this.owner.velocity.x = 5.0F;
            }

            if (this.owner.velocity.x < -5.0F) {
                this.owner.velocity.x = -5.0F;
            }

            if (this.owner.velocity.y > 5.0F) {
                this.owner.velocity.y = 5.0F;
            }

            if (this.owner.velocity.y < -5.0F) {
                this.owner.velocity.y = -5.0F;
            }
        }

        // A dice value of 0-59 starts pattern 2, 60-79 starts pattern 4 and 80-99 starts pattern
        // 8. The first two get (int)(3 + 3r) shots, which is 3 to 5 for r in [0,1).
        if (this.time > 50.0F && !this.hasFlag(2) && !this.hasFlag(8) && !this.hasFlag(4) && this.time >= this.nextAttackTime) {
            int dice = (int)(random.nextFloat() * 100.0F);
            if (dice < 60) {
                this.shotsLeft = (int)(3.0F + 3.0F * random.nextFloat());
                this.addFlag(2);
            } else if (dice < 80) {
                this.shotsLeft = (int)(3.0F + 3.0F * random.nextFloat());
                this.addFlag(4);
            } else {
                this.shotsLeft = 10;
                this.addFlag(8);
            }
        }

        if (this.hasFlag(2)) {
            // Only the centre weapon's shots count down, so the ±45° side weapons fire as often as
            // they become ready.
            if (this.children[0].isReady()) {
                this.children[0].setAngle(0.0F);
                this.children[0].fire();
                --this.shotsLeft;
            }

            if (this.children[1].isReady()) {
                this.children[1].setAngle(0.7853982F);
                this.children[1].fire();
            }

            if (this.children[2].isReady()) {
                this.children[2].setAngle(-0.7853982F);
                this.children[2].fire();
            }

            if (this.shotsLeft <= 0) {
                this.nextAttackTime = this.time + 30.0F + 30.0F * random.nextFloat();
                this.clearFlag(2);
            }
        }

        if (this.hasFlag(4)) {
            if (this.children[4].isReady()) {
                this.children[4].setAngle(0.0F);
                this.children[4].fire();
                --this.shotsLeft;
            }

            if (this.shotsLeft <= 0) {
                this.nextAttackTime = this.time + 30.0F + 30.0F * random.nextFloat();
                this.clearFlag(4);
            }
        }

        if (this.hasFlag(8)) {
            // Shots and the countdown wait until posY reaches 450 plus twice the bottom offset, so
            // this pattern cannot end before the boss gets that high.
            float ready = 450.0F + 2.0F * Hitboxes.minBounds[this.owner.type].y;
            // The random roam at the top of the method runs first, so on a frame with no target it
            // may pick a roam point instead. Otherwise each reached target flips the side,
            // sweeping between the left view edge and the right edge minus the box width.
            if (!this.hasFlag(1)) {
                this.facingRight = !this.facingRight;
                if (this.facingRight) {
                    this.target.x = GameSession.camera.x - GameSession.viewWidth / 2.0F;
                    this.target.y = 450.0F + Hitboxes.minBounds[this.owner.type].y;
                } else {
                    this.target.x = GameSession.camera.x + GameSession.viewWidth / 2.0F - Hitboxes.maxBounds[this.owner.type].x;
                    this.target.y = 450.0F + Hitboxes.minBounds[this.owner.type].y;
                }

                this.addFlag(1);
            }

            if (this.owner.posY >= ready) {
                if (this.children[3].isReady()) {
                    this.children[3].fire();
                    --this.shotsLeft;
                }

                if (this.shotsLeft <= 0) {
                    this.nextAttackTime = this.time + 30.0F + 30.0F * random.nextFloat();
                    this.clearFlag(8);
                }
            }
        }

    }

    public final boolean collideWith(GameObject go) {
        boolean hit = this.tryHit(go);
        return hit;
    }

    public final boolean touchGround() {
        float y = GameSession.track.getHeightAt(this.owner.posX, -this.owner.posZ);
        // Compares the box bottom (posY plus the min offset) with the track height and lifts the
        // boss so the bottom rests on it.
        if (this.owner.posY + Hitboxes.minBounds[this.owner.type].y < y) {
            this.owner.posY = y - Hitboxes.minBounds[this.owner.type].y;
            return true;
        } else {
            return false;
        }
    }
}
