public final class SpawnerUnit extends Behavior {
    private int remaining;           // minions left to spawn
    private float spawnTimer;        // accumulates time between spawns
    private GameObject[] pool;      // pre‑instantiated minions

    public SpawnerUnit(GameObject owner) {
        super(owner);
        this.remaining = 10;
        // Starting at 40 puts the first spawn after just over 10 units of delta instead of 50.
        this.spawnTimer = 40.0F;

        this.setHitTypes(GameObject.airTypes(), true);
        this.setHitType(1, true);

        // Create the 10 minions (type 11) but only register them later
        this.pool = new GameObject[10];
        for (int i = 0; i < 10; ++i) {
            GameObject minion = new GameObject();
            minion.type = 11;
            minion.posX = this.owner.posX;
            minion.posZ = -100.0F;
            minion.posY = GameSession.project(minion.posX, -minion.posZ);
            minion.createBehavior();
            this.pool[i] = minion;
        }
    }

    public final void updateSelf(float delta) {
        if (this.owner.health > 0.0F) {
            this.spawnTimer += delta;

            // Count living minions among those already spawned
            int alive = 0;
            // Indices below 10 - remaining are already registered; e.g. remaining 7 means 0 to 2
            // are out and 3 is next.
            for (int i = 0; i < 10 - this.remaining; ++i) {
                if (this.pool[i].health > 0.0F) {
                    ++alive;
                }
            }

            // Spawn a new one if the timer is high and none is alive
            if (this.spawnTimer > 50.0F && this.remaining > 0 && alive < 1) {
                this.spawnTimer = 0.0F;
                this.pool[10 - this.remaining].register();
                --this.remaining;
            }
        }
    }

    public final boolean collideWith(GameObject target) {
        // Clear the flags once the owner is dead
        if (this.owner.health <= 0.0F) {
            this.setHitTypes(null, false);
        }
        return this.tryHit(target);
    }

    public final boolean touchGround() {
        return false;
    }

    public final boolean isDead() {
        boolean dead = super.isDead();
        // Passing the left edge of the view ends the unit even while it is alive.
        if (this.owner.getMaxX() < GameSession.camera.x - GameSession.viewWidth / 2.0F) {
            return true;
        }
        // Otherwise finished only when dead and fewer than two are active
        if (dead && GameState.activeCount < 2) {
            return true;
        }
        return false;
    }
}
