/**
 * Drives a ground or water enemy each frame in a fixed order: gravity and x damping, the dying
 * setup for type 11, weapon bursts, random idling, patrol movement and, for type 8, a turret
 * swing. Patrol has two legs. Flag 1 turns rotY up to π and walks toward lower x, and flag 2 turns
 * it down to 0 and walks toward higher x. Each leg switches to the other at a water boundary or
 * patrol edge. Flag 4 pauses patrol, flag 8 marks a burst of shotsLeft shots and flag 16 a turret
 * swing. Many checks need rotY exactly 0 or π, so shots and idling wait until a turn snaps to its
 * end.
 */
public final class GroundUnit extends Behavior {
    /**
     * Multiplies every impulse from hits and proximity damage, and is set per type in the
     * constructor.
     */
    private float knockbackSpeed = 5.0F;
    private float moveSpeed = 10.0F;
    private float turnStep = 0.19634955F;
    private int shotsLeft;
    private float nextAttackTime = 15.0F;
    private boolean fireToggle = false;
    public float weaponAngle = 0.0F;
    /**
     * Unlike turnStep, this is applied per call without dt, so a half turn takes 16 calls.
     */
    private float turretStep = 0.19634955F;
    public float turretAngle = 0.0F;
    private float weaponStep = 0.09817477F;
    public static float dyingTime = 20.0F;
    /**
     * For type 11 this is stamped with the current time on every frame while alive, so it ends up
     * as the last living frame; isDead measures dyingTime from it.
     */
    public float lastAttackTime = -1.0F;

    public GroundUnit(GameObject go) {
        super(go);
        this.setHitTypes(GameObject.airTypes(), true);
        this.setHitType(1, true);
        this.owner.rotY = 3.1415927F;
        // children[1] is created only in the TYPE_TANK and TYPE_BOAT cases, yet updateWeapons uses
        // it for types 8 and 13, so those types must take one of these cases. Only the default
        // weapon and the TYPE_TANK weapon 0 get spawnOffset 50.
        this.children = new Weapon[2];
        this.children[0] = new Weapon(1);
        this.children[0].attach(this.owner, 0);
        this.children[0].spawnOffset = 50.0F;
        switch(this.owner.type) {
        case GameObject.TYPE_JEEP:
            this.moveSpeed = 5.0F;
            this.turnStep = 0.19634955F;
            break;
        case GameObject.TYPE_TANK:
            this.moveSpeed = 4.0F;
            this.turnStep = 0.19634955F;
            this.children[0] = new Weapon(3);
            this.children[0].attach(this.owner, 0);
            this.children[0].spawnOffset = 50.0F;
            this.children[1] = new Weapon(6);
            this.children[1].attach(this.owner, 1);
            break;
        case GameObject.TYPE_ROCKETLAUNCHER:
            this.moveSpeed = 4.0F;
            this.turnStep = 0.19634955F;
            this.children[0] = new Weapon(6);
            this.children[0].attach(this.owner, 0);
            break;
        case GameObject.TYPE_SOLDIER1:
            this.knockbackSpeed = 15.0F;
            this.moveSpeed = 2.5F;
            this.turnStep = 0.19634955F;
            break;
        case GameObject.TYPE_BOAT:
            this.knockbackSpeed = 2.0F;
            this.moveSpeed = 4.0F;
            this.turnStep = 0.19634955F;
            this.children[0] = new Weapon(2);
            this.children[1] = new Weapon(2);
            this.children[0].attach(this.owner, 0);
            this.children[1].attach(this.owner, 1);
            break;
        default:
            break;
        }

        // rotY is already π, so the leftward leg walks from the first frame.
        this.addFlag(1);
    }

    public final void updateSelf(float dt) {
        // Gravity scales with dt, but the 0.9 damping on x applies once per call whatever dt is.
        this.owner.velocity.y += -2.0F * dt;
        Vector3 velocity = this.owner.velocity;
        velocity.x = (float)(velocity.x * 0.9D);
        if (this.owner.type == 11) {
            if (this.owner.health > 0.0F) {
                this.lastAttackTime = this.time;
            } else if (this.owner.rotY >= 0.0F) {
                // rotY gets a random value in (-4π, 0]. While it stays negative, the rotY >= 0
                // test fails, so this runs once, and every rotY == 0 or π check also fails. Rolls
                // past -2π also stop the unit: r = 0.75 gives -3π and zeroes velocity, while r =
                // 0.25 gives -π and keeps it.
                this.owner.rotY = (float)(-random.nextFloat() * Math.PI * 4.0D);
                this.setHitTypes(null, false);
                if (!(this.owner.rotY > -6.2831855F)) {
                    this.owner.velocity.x = 0.0F;
                    this.owner.velocity.y = 0.0F;
                    this.owner.velocity.z = 0.0F;
                }

                this.clearFlag(-1);
            }
        }

        this.updateWeapons(dt);
        // Idling can start only while facing exactly 0 or π, never mid-turn.
        if (this.rollChance(0.002F) && (this.owner.rotY == 0.0F || this.owner.rotY == 3.1415927F)) {
            this.addFlag(4);
            this.clearFlag(1);
            this.clearFlag(2);
        }

        // While idle, each passing rollChance(0.05F) ends the idle and picks a leg at random. A
        // type 11 unit in a burst stays idle, matching the flag 4 its firing sets.
        if (this.hasFlag(4) && (this.owner.type != 11 || !this.hasFlag(8)) && this.rollChance(0.05F)) {
            this.clearFlag(4);
            if (this.rollChance(0.5F)) {
                this.addFlag(1);
            } else {
                this.addFlag(2);
            }
        }

        this.updateMovement(dt, this.owner.type == 13);
        if (this.owner.type == 8) {
            this.updateTurret();
        }

    }

    private void updateWeapons(float dt) {
        if (!this.hasFlag(8) && this.time > this.nextAttackTime) {
            // fireToggle here is the value rolled when the previous burst started, so a toggle
            // gives this burst exactly 3 shots; the fresh roll below decides how type 8 fires now.
            if (this.fireToggle) {
                this.shotsLeft = 3;
            } else if (this.owner.type == 11) {
                this.shotsLeft = 3;
            } else {
                this.shotsLeft = (int)(3.0F + random.nextFloat() * 3.0F);
            }

            this.addFlag(8);
            this.fireToggle = this.rollChance(0.2F);
            this.weaponAngle = 0.0F;
        }

        // Shots happen only while the unit's x extent overlaps the view: camera.x 1000 and
        // viewWidth 480 give 760 to 1240. The burst-end check is inside too, so a burst left open
        // off screen blocks new ones.
        boolean onCamera = this.owner.getMinX() < GameSession.camera.x + GameSession.viewWidth / 2.0F && this.owner.getMaxX() > GameSession.camera.x - GameSession.viewWidth / 2.0F;
        if (this.hasFlag(8) && onCamera) {
            if (this.owner.type == 8) {
                if (this.fireToggle) {
                    this.weaponAngle = 1.5707964F;
                    if (this.children[1].state == 0) {
                        this.children[1].setAngle(this.weaponAngle);
                        this.children[1].fire();
                        --this.shotsLeft;
                    }
                } else {
                    // While the turret is mid-swing, neither test matches, so weaponAngle keeps
                    // its last value and the alignment check below holds fire.
                    if (this.turretAngle == 0.0F) {
                        this.weaponAngle = 0.7853982F;
                    }

                    if (this.turretAngle == 3.1415927F) {
                        this.weaponAngle = 2.3561945F;
                    }

                    if ((this.owner.rotY == 0.0F || this.owner.rotY == 3.1415927F) && (this.turretAngle == 0.0F || this.turretAngle == 3.1415927F) && this.children[0].isReady()) {
                        this.children[0].setAngle(this.weaponAngle);
                        this.children[0].fire();
                        --this.shotsLeft;
                    }
                }
            } else if (this.owner.type == 9) {
                if (this.children[0].isReady()) {
                    this.children[0].setAngle(1.5707964F);
                    this.children[0].fire();
                    --this.shotsLeft;
                }
            } else if (this.owner.type == 13) {
                // Readiness is checked on weapon 0 only. Both weapons fire together at 45° and
                // 135° and count as one shot.
                if ((this.owner.rotY == 0.0F || this.owner.rotY == 3.1415927F) && this.children[0].isReady()) {
                    this.children[0].setAngle(0.7853982F);
                    this.children[1].setAngle(2.3561945F);
                    this.children[0].fire();
                    this.children[1].fire();
                    --this.shotsLeft;
                }
            } else if (this.owner.type == 11) {
                if (this.owner.rotY == 0.0F || this.owner.rotY == 3.1415927F) {
                    this.clearFlag(3);
                    this.addFlag(4);
                    // each shot sweeps the gun a further quarter turn
                    float maxAngle = (float)((3 - this.shotsLeft) * Math.PI / 2.0D / 2.0D);
                    if (this.weaponAngle < maxAngle) {
                        this.weaponAngle += this.weaponStep * dt;
                    } else {
                        this.weaponAngle = maxAngle;
                    }

                    if (this.weaponAngle >= maxAngle && this.children[0].state == 0) {
                        this.children[0].setAngle(this.weaponAngle);
                        this.children[0].fire();
                        --this.shotsLeft;
                    }
                }
            } else if (this.children[0].state == 0) {
                if (this.owner.type == 4) {
                    this.weaponAngle = 0.7853982F;
                }

                if (this.owner.rotY == 0.0F || this.owner.rotY == 3.1415927F) {
                    this.children[0].setAngle(this.weaponAngle);
                    this.children[0].fire();
                    --this.shotsLeft;
                }
            }

            if (this.shotsLeft <= 0) {
                this.nextAttackTime = this.time + 30.0F + 30.0F * random.nextFloat();
                this.clearFlag(8);
            }
        }

    }

    public final boolean collideWith(GameObject go) {
        boolean hit;
        if (hit = this.tryHit(go)) {
            float dx = this.owner.posX - go.posX;
            float dy = this.owner.posY - go.posY;
            // Knockback x is the horizontal share of the direction from the hitter to the unit,
            // halved, and y is a fixed 1. With knockbackSpeed 5 and the hitter straight to the
            // left, velocity gains 2.5 in x and 5 in y.
            this.applyImpulse(dx / (float)Math.sqrt(dx * dx + dy * dy) * 0.5F, 1.0F, this.knockbackSpeed);
        }

        return hit;
    }

    public final boolean touchGround() {
        // Snaps the unit onto the projected ground and reflects a downward speed at 0.2, so -10
        // becomes 2. Returns true whether or not the unit was below.
        float y = GameSession.project(this.owner.posX, -this.owner.posZ);
        if (this.owner.posY < y) {
            this.owner.posY = y;
            if (this.owner.velocity.y < 0.0F) {
                this.owner.velocity.y = -this.owner.velocity.y * 0.2F;
            }
        }

        return true;
    }

    public final boolean isDead() {
        boolean offscreen = this.owner.posX + 500.0F < GameSession.camera.x - GameSession.viewWidth / 2.0F;
        boolean dead = this.owner.health <= 0.0F;
        if (this.owner.type == 11) {
            // A dead type 11 unit stays until dyingTime has passed since its last living frame:
            // dying at time 100, it is removed once time passes 120.
            return offscreen || (dead && this.time - this.lastAttackTime > dyingTime);
        } else {
            return offscreen || dead;
        }
    }

    public final Vector3 applyProximityDamage(float px, float py, float range, float damage) {
        Vector3 depth;
        if ((depth = super.applyProximityDamage(px, py, range, damage)) != null) {
            // Callers get the depth with y forced to zero or below. The impulse itself uses half
            // of depth.x and a fixed upward 1.
            if (depth.y > 0.0F) {
                depth.y = -depth.y;
            }

            this.applyImpulse(depth.x * 0.5F, 1.0F, this.knockbackSpeed);
        }

        return depth;
    }

    private void applyImpulse(float ix, float iy, float speed) {
        this.owner.velocity.x += ix * speed;
        this.owner.velocity.y += iy * speed;
    }

    private void updateMovement(float dt, boolean onWater) {
        // Probe points sit 10 units beyond the box on each side: frontX leads the leftward leg and
        // backX the rightward one.
        float frontX = this.owner.posX + Hitboxes.minBounds[this.owner.type].x - 10.0F;
        float backX = this.owner.posX + Hitboxes.maxBounds[this.owner.type].x + 10.0F;
        // True when the whole view lies inside startPosition.x ± 500. The legs then turn at the
        // view's edges, and otherwise at the ±500 patrol limits.
        boolean nearSpawn = GameSession.camera.x - GameSession.viewWidth / 2.0F > this.startPosition.x - 500.0F && GameSession.camera.x + GameSession.viewWidth / 2.0F < this.startPosition.x + 500.0F;
        int i;
        boolean overWater;
        if (this.hasFlag(1)) {
            if (this.owner.rotY < Math.PI) {
                this.owner.rotY += this.turnStep * dt;
                if (this.owner.rotY > Math.PI) {
                    this.owner.rotY = 3.1415927F;
                }
            } else {
                this.owner.posX -= this.moveSpeed * dt;
                boolean onEdge;
                if (nearSpawn) {
                    onEdge = frontX < GameSession.camera.x - GameSession.viewWidth / 2.0F;
                } else {
                    onEdge = frontX <= this.startPosition.x - 500.0F;
                }

                overWater = false;

                for(i = 0; i < GameSession.track.waters.length; ++i) {
                    if (GameSession.track.waters[i].contains(frontX, -this.owner.posZ)) {
                        overWater = true;
                    }
                }

                // Turns back when the probe leaves water for a water unit, reaches water for a
                // land unit, or passes the edge. The unit then enters the flag 2 block on this
                // same frame and starts turning.
                if (onWater && !overWater || !onWater && overWater || onEdge) {
                    this.clearFlag(1);
                    this.addFlag(2);
                }
            }
        }

        if (this.hasFlag(2)) {
            if (this.owner.rotY > 0.0F) {
                this.owner.rotY -= this.turnStep * dt;
                if (this.owner.rotY < 0.0F) {
                    this.owner.rotY = 0.0F;
                    // On the frame the turn snaps to 0, the method returns without taking a step.
                    return;
                }
            } else {
                this.owner.posX += this.moveSpeed * dt;
                boolean onEdge;
                if (nearSpawn) {
                    onEdge = backX > GameSession.camera.x + GameSession.viewWidth / 2.0F;
                } else {
                    onEdge = backX >= this.startPosition.x + 500.0F;
                }

                overWater = false;

                for(i = 0; i < GameSession.track.waters.length; ++i) {
                    if (GameSession.track.waters[i].contains(backX, -this.owner.posZ)) {
                        overWater = true;
                    }
                }

                if (onWater && !overWater || !onWater && overWater || onEdge) {
                    this.clearFlag(2);
                    this.addFlag(1);
                }
            }
        }

    }

    private void updateTurret() {
        if (!this.hasFlag(16)) {
            float dx = this.owner.posX - GameObject.player.posX;
            boolean aiming = this.owner.rotY == 0.0F && this.turretAngle == 0.0F || this.owner.rotY == 3.1415927F && this.turretAngle == 3.1415927F;
            boolean dice = this.rollChance(0.05F);
            // A swing starts on a passing rollChance(0.05F) in two cases: the player is at higher
            // x and the turret is not aligned with the body, or the player is at lower x and the
            // turret is aligned.
            if (dx < 0.0F && !aiming && dice) {
                this.addFlag(16);
            }

            if (dx > 0.0F && aiming && dice) {
                this.addFlag(16);
            }
        }

        if (this.hasFlag(16)) {
            // The turret always turns in the positive direction, a half turn per swing: from below
            // π it stops at π, and from π it goes on to 2π and wraps to 0.
            if (this.turretAngle < Math.PI) {
                this.turretAngle += this.turretStep;
                if (this.turretAngle >= Math.PI) {
                    this.turretAngle = 3.1415927F;
                    this.clearFlag(16);
                    return;
                }
            } else if (this.turretAngle >= Math.PI) {
                this.turretAngle += this.turretStep;
                if (this.turretAngle >= 6.2831855F) {
                    this.turretAngle = 0.0F;
                    this.clearFlag(16);
                }
            }
        }

    }
}
