public final class TurretUnit extends Behavior {
    private int shotsLeft;           // remaining shots in the current burst
    private float nextBurstTime;     // game time when next burst can start
    public float angle;              // current rotation angle of the gun
    public float targetAngle;        // desired angle toward the player

    public TurretUnit(GameObject owner) {
        super(owner);
        nextBurstTime = 30.0F;
        targetAngle = 3.1415927F;

        setHitTypes(GameObject.airTypes(), true);
        setHitType(1, true);

        // Create the gun weapon based on turret type
        children = new Weapon[1];
        // Owner type must be 5 or 6; any other leaves children[0] null and the next line throws.
        if (this.owner.type == 5)
            children[0] = new Weapon(1);
        if (this.owner.type == 6)
            children[0] = new Weapon(6);
        children[0].spawnOffset = 80.0F;
        children[0].attach(this.owner, 0);
    }

    public final void updateSelf(float delta) {      
        // Aiming runs before the turn, so the turn uses this update's target.
        this.aimAndFire();
        // Rotate gun slowly toward target angle
        if (this.angle < this.targetAngle)
            this.angle += 0.09817477F;
        else if (this.angle > this.targetAngle)
            this.angle -= 0.09817477F;
        // Steps are π/32 per update, independent of delta. Snapping within one step keeps the gun
        // from oscillating around the target.
        if (this.angle - this.targetAngle < 0.09817477F && this.angle - this.targetAngle > -0.09817477F) {
            this.angle = this.targetAngle;
        }
    }

    public final boolean collideWith(GameObject target) {
        return this.tryHit(target);
    }

    public final boolean touchGround() {
        return false;
    }

    private void aimAndFire() {
        // Flag 1 marks a burst in progress
        if (!this.hasFlag(1) && this.time >= this.nextBurstTime) {
            // Start a new burst
            this.shotsLeft = (int)(3.0F + 3.0F * this.random.nextFloat());
            this.addFlag(1);
        }
        if (this.hasFlag(1)) {
            if (this.children[0].isReady()) {
                // Compute direction toward player
                Vector3 gunPoint = Hitboxes.getOffsetPoint(this.owner, 0);
                float dx = GameObject.player.posX - gunPoint.x;
                float dy = GameObject.player.posY - gunPoint.y;

                // Step the target angle down in 45 degree steps until the player is on the right side
                this.targetAngle = 3.1415927F;
                float cos = (float)Math.cos(this.targetAngle);
                float sin = (float)Math.sin(this.targetAngle);

                // Candidates are π, 3π/4, π/2 and π/4. The first where cos*dy - sin*dx is positive
                // wins, and π/4 is the floor.
                while (cos * dy - sin * dx <= 0.0F && this.targetAngle > Math.PI / 4) {
                    this.targetAngle = (float)(this.targetAngle - Math.PI / 4);
                    cos = (float)Math.cos(this.targetAngle);
                    sin = (float)Math.sin(this.targetAngle);
                }

                // Fire at the current gun angle
                this.children[0].setAngle(this.angle);
                this.children[0].fire();
                --this.shotsLeft;
            }

            if (this.shotsLeft <= 0) {
                // Burst done – set cooldown and clear flag
                this.nextBurstTime = this.time + 30.0F + 30.0F * this.random.nextFloat();
                this.clearFlag(1);
            }
        }
    }

    public final boolean isDead() {
        return super.isDead() || this.owner.getMaxX() < GameSession.camera.x - GameSession.viewWidth / 2.0F;
    }
}
