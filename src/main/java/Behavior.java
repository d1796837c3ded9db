/*
 * Per-object game logic base. Each frame, update advances a clock, runs the subclass's updateSelf,
 * then updates any child weapons. Once the owner's health is at or below zero, an owner of a
 * ground type is credited a kill and score at most once, and the owner is unregistered. Collisions
 * need consent from both sides through canHit and the per-type hitTypes tables. Damage comes from
 * tryHit, which subtracts the target type's bounty, or from applyProximityDamage, which falls off
 * linearly with distance.
 */
import java.util.Random;

public abstract class Behavior {

    public Vector3 startPosition = new Vector3();

    public float time;
    /**
     * Bit set used only through addFlag, clearFlag and hasFlag. clearFlag masks with flag XOR
     * 65535, so a clear also zeroes every bit above the low 16.
     */
    private int stateBits = 0;
    public GameObject owner;
    public Weapon[] children = null;
    /**
     * Latch so the kill count and score are credited once, even though update keeps running while
     * health stays at or below zero.
     */
    private boolean rewarded = false;
    /**
     * Indexed by object type and created with 60 entries by the setters, so type values used here
     * must be below 60.
     */
    public boolean[] hitTypes;
    public Random random = new Random();

    public Behavior(GameObject object) {
        this.time = 0.0f;
        this.startPosition.x = object.posX;
        this.startPosition.y = object.posY;
        this.startPosition.z = object.posZ;
        this.owner = object;
    }

    public final void addFlag(int flag) {
        this.stateBits |= flag;
    }

    public final void clearFlag(int flag) {
        this.stateBits &= flag ^ 65535;
    }

    public final boolean hasFlag(int flag) {
        return (this.stateBits & flag) != 0;
    }

    /**
     * A null types array sets every entry to value; otherwise only the listed indices change. For
     * example, {2, 5} with true enables hits against types 2 and 5.
     */
    public final void setHitTypes(int[] types, boolean value) {
        if (this.hitTypes == null) {
            this.hitTypes = new boolean[60];
        }
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                this.hitTypes[types[i]] = value;
            }
        }
        if (types == null) {
            for (int i2 = 0; i2 < this.hitTypes.length; i2++) {
                this.hitTypes[i2] = value;
            }
        }
    }

    public final void setHitType(int index, boolean value) {
        if (this.hitTypes == null) {
            this.hitTypes = new boolean[60];
        }
        this.hitTypes[index] = value;
    }

    public boolean isDead() {
        return this.owner.health <= 0.0f;
    }

    public final void update(float dt) {
        this.time += dt;
        updateSelf(dt);
        updateChildren(dt);
        // The reward needs three things: health at or below zero, no earlier reward, and an owner
        // of one of the ground types.
        if (this.owner.health <= 0.0f && !this.rewarded && this.owner.hasType(GameObject.groundTypes())) {
            this.rewarded = true;
            GameSession.killsByType[this.owner.type]++;
            GameState.score += GameObject.typeBounty[this.owner.type];
        }
        // This runs on every update while the owner is dead, not only on the frame the reward is
        // given.
        if (isDead()) {
            this.owner.unregister();
        }
    }

    public final void updateChildren(float dt) {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i] != null) {
                    this.children[i].update(dt);
                }
            }
        }
    }

    public final boolean rollChance(float chance) {
        // nextFloat lies in [0, 1), so chance 0 never succeeds and chance 1 or more always does. A
        // chance of 0.25 succeeds about a quarter of the time.
        if (chance > this.random.nextFloat()) {
            return true;
        }
        return false;
    }

    /**
     * Measures planar distance from the owner's posX/posY to (x, z), and damage drops linearly
     * from full at the centre to zero at radius. For example, radius 10, damage 50 and distance 4
     * remove 30 health. Returns a unit push away from the point, a zero vector at the exact point,
     * or null when out of range.
     */
    public Vector3 applyProximityDamage(float x, float z, float radius, float damage) {
        Vector3 push = null;
        float dx = this.owner.posX - x;
        float dz = this.owner.posY - z;
        float distSq = (float) Math.sqrt((dx * dx) + (dz * dz));
        if (distSq <= radius) {
            this.owner.health -= ((radius - distSq) / radius) * damage;
            push = new Vector3();
            if (distSq > 0.0f) push.set(dx / distSq, dz / distSq, 0.0f);
        }
        return push;
    }

    public final boolean tryHit(GameObject target) {
        if (canHit(this.owner, target) && Hitboxes.overlaps(this.owner, target)) {
            // The damage taken by the owner is the bounty value of the target's type.
            this.owner.health -= GameObject.typeBounty[target.type];
            if (this.owner.health <= 0.0f) {
                GameScene.playExplosion();
            }
            return true;
        }
        return false;
    }

    public static boolean canHit(GameObject a, GameObject b) {
        if (a.behavior == null || b.behavior == null) {
            return false;
        }
        if (a.behavior.hitTypes == null || b.behavior.hitTypes == null) {
            return false;
        }
        // Consent must be mutual: b's type must be enabled in a's table and a's type in b's table.
        if (!a.behavior.hitTypes[b.type] || !b.behavior.hitTypes[a.type]) {
            return false;
        }
        return true;
    }

    public abstract boolean collideWith(GameObject gameObject);

    public abstract boolean touchGround();

    public abstract void updateSelf(float f);
}
