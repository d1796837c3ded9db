/**
 * Moves its owner between random target points near its start position and fires short bursts from
 * one mounted weapon. Each updateSelf call first runs updateSteering. That method turns the
 * current target into four movement flags and fires the weapon while a burst is pending.
 * updateSelf then picks a new target or burst when needed, turns the flags into bank angle and
 * velocity changes, and applies clamping and friction. Flag 1 marks an active target and flag 2 an
 * active burst; steering clears them and updateSelf sets them again, so target, the movement flags
 * and burstShots are shared between the two methods.
 */
public final class HelicopterUnit extends Behavior
{
    public Vector3 target = new Vector3();
    
    /**
     * Roll angle, kept within ±maxBank while a horizontal flag is set and returned toward zero
     * when neither is.
     */
    private float bank = 0;
    private float maxBank = (float) Math.PI / 8;
    private float maxSpeed = 5.0f;
    private float thrust = 1.0f;

    private boolean movingRight;
    private boolean movingLeft;
    private boolean movingUp;
    private boolean movingDown;
    
    private int burstShots = 0; // Shots left in the current burst.
    
    public HelicopterUnit( GameObject actor )
    {
        super( actor );
        // Slot 0 holds a type-2 weapon attached at mount 0 of the owner; updateSteering reads its
        // state and fires it.
        children = new Weapon[1];
        children[0] = new Weapon( 2 );
        children[0].attach( owner, 0 );
        
        setHitTypes( GameObject.airTypes(), true );
        setHitType( 1, true );
    }
    
    private void updateSteering()
    {
        // Flag 1: moving towards a target; flag 2: shooting.
        if ( hasFlag( 1 ) )
        {
            // These differences also drive the arrival test below: once the squared distance falls
            // under 400 (20 units), flag 1 is cleared and updateSelf picks a new target later in
            // the same call. Without flag 1 the movement flags keep their previous values.
            float dx = target.x - owner.posX;
            float dy = target.y - owner.posY;
            
            // Reset controls:
            movingRight = false;
            movingLeft = false;
            movingUp = false;
            movingDown = false;
            
            // Horizontal
            if ( dx > 0 && owner.velocity.x < maxSpeed / 2 ) movingRight = true;
            if ( dx < 0 && owner.velocity.x > -maxSpeed / 2 ) movingLeft = true;
            
            // Vertical
            if ( dy > 0 ) movingUp = true;
            if ( dy < 0 ) movingDown = true;
            
            // Check if we need a new target
            if ( dx * dx + dy * dy < 400 ) clearFlag( 1 );
        }
        
        if ( hasFlag( 2 ) )
        {
            // Fire whenever the gun is ready
            if ( children[0].state == 0 )
            {
                // A shot is taken only when the weapon is back in state 0, so burstShots counts
                // shots actually fired, and each shot uses the fixed direction (-1, 0, 0).
                Vector3 direction = new Vector3();
                direction.x = -1;
                direction.y = 0;
                direction.z = 0;
                children[0].setDirection( direction.x, direction.y, direction.z );
                children[0].fire();
                children[0].setAngle( (float) Math.PI );
                // The end-of-burst check runs after the decrement, so a burst rolled as 0 still
                // fires once if the gun is ready, leaving burstShots at -1 before flag 2 is
                // cleared.
                burstShots--;
            }
            
            // Mark it as not shooting if we finish firing
            if ( burstShots <= 0 ) clearFlag( 2 );
        }
    }
    
    public final void updateSelf( float timeElapsed )
    {
        // Run AI
        updateSteering();
        
        // Randomly start a burst.
        boolean attack = rollChance( 0.05f * 1.0f );
        // A burst already in progress is not rerolled; burstShots = (int)(5 × r) lies from 0 to 4,
        // e.g. r = 0.7 gives 3.
        if ( attack && ! hasFlag( 2 ) )
        {
            burstShots = (int) ( 5f * random.nextFloat() );
            addFlag( 2 );
        }
        
        // Look for a new target.
        if ( ! hasFlag( 1 ) )
        {
        	target.x = startPosition.x + ( 100 * random.nextFloat() );
            
            float floor = GameSession.project( owner.posX, -owner.posZ );
            // The band starts at the ground height under the owner and stays below 450 minus the
            // top of Hitboxes entry 2; e.g. floor 50, maxBounds[2].y 10, minBounds[2].y -5 and r
            // 0.5 give range 389 and target.y 50 + 194.5 + 5 = 249.5.
            float range = 450.0f - floor - Hitboxes.maxBounds[ 2 ].y - 1;
        	target.y = floor + ( range * random.nextFloat() ) - Hitboxes.minBounds[ 2 ].y;
        	
        	addFlag( 1 );
        }
        
        if ( movingRight )
        {
            // Bank grows by maxBank/16 per call, so full bank takes 16 calls from level.
            bank += maxBank / 16;
            if ( bank > maxBank ) bank = maxBank;
        }
        if ( movingLeft )
        {
            bank -= maxBank / 16;
            if ( bank < -maxBank ) bank = -maxBank;
        }
        // Acceleration is proportional to bank: full bank adds 2 × thrust per call, and half bank
        // adds 1 with thrust 1.
        owner.velocity.x += 2 * bank * thrust / maxBank;
        
        if ( movingUp ) owner.velocity.y += thrust;
        if ( movingDown ) owner.velocity.y -= thrust;
        
        // The clamp comes before friction, so after a call the speed on each axis is at most 0.95
        // × maxSpeed = 4.75.
        if ( owner.velocity.x > maxSpeed ) owner.velocity.x = maxSpeed;
        if ( owner.velocity.x < -maxSpeed ) owner.velocity.x = -maxSpeed;
        if ( owner.velocity.y > maxSpeed ) owner.velocity.y = maxSpeed;
        if ( owner.velocity.y < -maxSpeed ) owner.velocity.y = -maxSpeed;
        
        // Stabilize
        if ( ! movingRight && ! movingLeft )
        {
            // Both adjustments run in sequence: bank = maxBank/16 first drops to -3/16 maxBank, is
            // pushed back to 1/16 maxBank, and the snap then zeroes it.
            if ( bank > 0 ) bank = bank - ( maxBank / 4 );
            if ( bank < 0 ) bank = bank + ( maxBank / 4 );
            
            if ( -maxBank / 8 < bank && bank < maxBank / 8 ) bank = 0; // If it's almost, but not quite stable, it's PERFECTLY stable.
        }
        
        // Create friction:
        owner.velocity.x = owner.velocity.x * 0.95f;
        owner.velocity.y = owner.velocity.y * 0.95f;
        
        // Keep the plane facing one way.
        owner.rotY = (float) Math.PI;
        
        // Crash when health runs out
        if ( owner.health <= GameObject.typeBounty[ 19 ] )
        {
            // Explode, crash
            owner.behavior = new FallingBody( owner );
            // The new FallingBody gets the same air hit types as this behavior, and health is then
            // set back to 1.
            owner.behavior.setHitTypes( GameObject.airTypes(), true );
            
            // Reenable
            owner.health = 1;
        }
    }
    
    public final boolean collideWith( GameObject actor )
    {
        if( tryHit( actor ) ) return true;
        return false;
    }
    
    public final boolean isDead()
    {
        // Death is never reported here; running out of health is handled in updateSelf by swapping
        // to FallingBody.
        return false;
    }
    
    public final boolean touchGround()
    {
        // Get ground level
        try
        {
            // The hitbox bottom is posY plus the minimum y bound of the owner's type; when it lies
            // below the ground, the owner is lifted so the bottom rests exactly on the ground and
            // true is returned.
            float ground = GameSession.project( owner.posX, -owner.posZ );
            float depth = owner.posY + Hitboxes.minBounds[ owner.type ].y; // Bottom side where we touched.
            if ( depth < ground )
            {
                // Adjust the object upwards:
                owner.posY = ground - Hitboxes.minBounds[ owner.type ].y;
                return true;
            }
        }
        catch ( Exception e )
        {
            // Any exception from the ground projection or the bounds lookup is printed and
            // reported as no contact.
            e.printStackTrace();
        }
        return false;
    }
}
