/**
 * Flies a plane through repeated swooping passes over the view while dropping bombs at the player,
 * with flag bits as its state machine. Flag 1 places it at the start of a pass, and flag 2 sweeps
 * it across the view. Flag 8 then parks it off-screen for more than 100 time units before flag 1
 * is set again. Flag 4 enables the weapon from early in the swoop until the next pass starts. It
 * reports dead once a sixth pass has begun.
 */
public final class BomberUnit extends Behavior {
    private float phaseStartTime;   // time when the fly-away phase began
    /**
     * Incremented each time a pass starts.
     */
    private float elapsed;          // number of passes made so far

    public BomberUnit(GameObject owner) {
        super(owner);
        this.phaseStartTime = 0.0F;
        this.elapsed = 0.0F;

        this.setHitTypes(GameObject.airTypes(), true);
        this.setHitType(1, true);
        this.addFlag(1);

        this.children = new Weapon[1];
        this.children[0] = new Weapon(7, 5);
        this.children[0].attach(this.owner, 0);
    }

    // Flags: 1 = start a pass, 2 = swooping, 4 = may drop bombs, 8 = flown away
    public final void updateSelf(float delta) {
        if (this.hasFlag(1)) {
            // Reset position and rotation at the start of a pass
            this.owner.posX = GameSession.camera.x + GameSession.viewWidth / 2.0F;
            float groundY = GameSession.project(this.owner.posX, -this.owner.posZ);
            // Example: groundY 50 gives a base of 250 plus a random 0 to 200, so the height falls
            // between 250 and 450.
            this.owner.posY = groundY + (450.0F - groundY) / 2.0F + this.random.nextFloat() * (450.0F - groundY) / 2.0F;
            this.owner.rotX = 0.0F;
            // A swoop runs rotY from pi down to 0.
            this.owner.rotY = 3.1415927F;
            this.owner.rotZ = 0.0F;
            ++this.elapsed;
            this.clearFlag(1);
            this.clearFlag(4);
            this.addFlag(2);
        }
        if (this.hasFlag(2)) {
            // Swooping motion
            if (this.owner.rotY > 0.0F) {
                // Bombing is enabled once rotY falls below 3 pi / 4, a quarter of the way into the
                // swoop.
                if (this.owner.rotY < Math.PI * 3 / 4 && !this.hasFlag(4)) {
                    this.addFlag(4);
                }
                // rotY drops pi/64 per unit of delta, so a full swoop takes 64 units at delta 1.
                this.owner.rotY -= 0.049087387F * delta;
                this.owner.rotX = (float) (Math.sin(this.owner.rotY) * Math.PI / 2.0D);
                float swoopWidth = GameSession.viewWidth / 3.0F;
                // x = centre - sin(rotY) * viewWidth / 3, so the plane starts and ends at the
                // centre and is a third of the view left of it at rotY pi/2.
                this.owner.posX = GameSession.camera.x + GameSession.viewWidth / 2.0F - (float) (Math.sin(this.owner.rotY) * swoopWidth);
            } else {
                // Swoop finished, begin fly‑away
                this.clearFlag(2);
                this.addFlag(8);
                // Records the time the off-screen wait begins.
                this.phaseStartTime = this.time;
            }
        }
        if (this.hasFlag(8)) {
            // Wait off-screen to the left
            this.owner.posX = GameSession.camera.x - GameSession.viewWidth;
            if (this.time - this.phaseStartTime > 100.0F) {
                this.clearFlag(8);
                this.addFlag(1);
            }
        }
        if (this.hasFlag(4)) {
            Vector3 dropPoint = Hitboxes.getOffsetPoint(this.owner, 0);
            // The allowance grows with each pass: with elapsed 1 it fires only while shotsLeft
            // exceeds 4, and with elapsed 3 while it exceeds 2.
            if (this.children[0].isReady() && 5.0F - this.elapsed < this.children[0].shotsLeft) {
                float dx = GameObject.player.posX - dropPoint.x;
                float dy = GameObject.player.posY - dropPoint.y;
                float distance = (float)Math.sqrt(dx * dx + dy * dy);
                // dy / distance is the sine of the aim; at 0.7 or steeper the vertical part is
                // dropped. A zero distance gives NaN, so the comparisons fail and the shot goes
                // horizontal.
                if (dy / distance < 0.7F && dy / distance > -0.7F) {
                    this.children[0].setDirection(dx, dy, 0.0F);
                } else {
                    this.children[0].setDirection(dx, 0.0F, 0.0F);
                }
                this.children[0].fire();
            }
        }
    }

    public final boolean collideWith(GameObject target) {
        return this.tryHit(target);
    }

    public final boolean touchGround() {
        return false;
    }

    public final boolean isDead() {
        return this.elapsed > 5.0F || super.isDead();
    }
}
