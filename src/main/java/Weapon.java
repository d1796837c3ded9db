/**
 * Runs one mounted gun: it builds and registers projectiles for its owner and keeps a three-state
 * cycle that gates firing. attach must come first, since setAngle and fire read owner.
 * setDirection or setAngle set the aim. fire spawns a projectile whose object type and behavior
 * depend on the weapon type, and moves state from 0 to 1. update then advances state 1 to 2 and
 * back to 0 using the per-type durations in phaseDurations. Firing is allowed only in state 0 with
 * shotsLeft not zero. The static cosTable lets angleOf turn the aim vector into a rotation angle
 * in steps of π/30.
 */
public final class Weapon
{
    /**
     * Indexed as [type][state]; only states 1 and 2 are timed, column 0 stays zero, and rows
     * without entries have zero durations, which advancePhase passes straight through.
     */
    public static final float phaseDurations[][] = new float[10][3];
    
    private GameObject owner;
    public int type; // Type determines which projectile to fire and which durations to use.
    public int state; // Ready, flare on, flare off.
    /**
     * Decremented on each successful shot; fire refuses only when it is exactly zero.
     */
    public int shotsLeft;
    /**
     * Time accumulated in the current state, reset to 0 on every state change.
     */
    public float timer;
    private Vector3 direction;
    public float spawnOffset = 0; // Default is 0.
    /**
     * Mount index passed to Hitboxes.getOffsetPoint to find where projectiles spawn.
     */
    private int slot;

    static
    {
        // Per type: durations of phase 1 and phase 2.
        phaseDurations[1][1] = 1.00f;
        phaseDurations[1][2] = 5.00f;
        
        // E.g. type 2: after a shot, state 1 lasts until timer reaches 1.0, then state 2 lasts
        // until 6.0, then the weapon is ready again.
        phaseDurations[2][1] = 1.00f;
        phaseDurations[2][2] = 6.00f;
        
        phaseDurations[3][1] = 1.00f;
        phaseDurations[3][2] = 7.00f;
        
        phaseDurations[4][1] = 1.00f;
        phaseDurations[4][2] = 3.50f;
        
        phaseDurations[5][1] = 1.00f;
        phaseDurations[5][2] = 25.0f;
        
        phaseDurations[6][1] = 1.00f;
        phaseDurations[6][2] = 25.0f;
        
        phaseDurations[7][1] = 1.00f;
        phaseDurations[7][2] = 25.0f;
        
        phaseDurations[9][1] = 1.00f;
        phaseDurations[9][2] = 100f;
        phaseDurations[8][1] = 1.00f;
        phaseDurations[8][2] = 100f;
    }
    
    public Weapon( int identification )
    {
    	// Each constructor refills the shared static cosTable with cos(i·π/30) for i = 0..29,
    	// falling from 1 to about -0.995; the values are the same every time.
    	for ( int i = 0; i < cosTable.length; i++ ) cosTable[i] =(float) Math.cos( ( (float) i * Math.PI ) / cosTable.length );
        
    	direction = new Vector3(); 
    	type = identification;
        shotsLeft = Integer.MAX_VALUE; // Effectively 'full'.
    }
    
    public Weapon( int identification, int amount )
    {
    	for ( int i = 0; i < cosTable.length; i++ ) cosTable[i] =(float) Math.cos( ( (float) i * Math.PI ) / cosTable.length );
        
    	direction = new Vector3(); 
    	type = identification;
        // An amount of 0 makes fire refuse at once.
        shotsLeft = amount;
    }
    
    public final void setAngle( float angle )
    {
        // Starts from the unit x axis, rotates by -angle about Z, then applies the owner's X, Y
        // and Z rotations in that order, skipping zero ones; e.g. angle π gives (-1, 0, 0) before
        // the owner rotations.
        direction.x = 1;
        direction.y = 0;
        direction.z = 0;
        direction.rotateZ( -angle );
        if ( owner.rotX != 0 ) direction.rotateX( owner.rotX );
        if ( owner.rotY != 0 ) direction.rotateY( owner.rotY );
        if ( owner.rotZ != 0 ) direction.rotateZ( owner.rotZ );
    }
    
    public final void setDirection( float dx, float dy, float dz )
    {
        // Stored as given, without normalizing; fire calls angleOf on this vector, which
        // normalizes it in place before the spawn offset and launch read it.
        direction.x = dx;
        direction.y = dy;
        direction.z = dz;
    }
    
    private static final float[] cosTable = new float[30];
    private static float angleOf( Vector3 vector )
    {
        float angle;
        vector.normalize();
        
        // index stops at the first entry whose cosine is not above x, or at 30 when x is below
        // every entry. The angle is thus rounded up to a multiple of π/30: x = 1 gives 0, and x =
        // -1 gives index 30, so π.
        int index = 0;
        while ( index < cosTable.length ) if ( vector.x < cosTable[index] ) index++; else break;
        
        angle = (float) ( ( (float) index * Math.PI ) / cosTable.length );
        
        // Cosine alone cannot give the sign of y, so vectors with negative y are mirrored: an
        // angle a becomes 2π - a.
        if ( vector.y < 0 ) angle = (float) ( ( 2 * Math.PI ) - angle );
        
        return angle;
    }
    
    public final boolean isReady()
    {
        if ( this.state == 0 ) return true;
        return false;
    }
    
    public final boolean fire()
    {
        if ( shotsLeft == 0 ) return false; // Can't fire with 0 bullets.
        if ( state != 0 ) return false; // Can't fire while cooling off.
        
        // Fire!
        state = 1;
        GameObject projectile;
        
        // state is already 1 here, so the cooldown timed by update starts with this shot.
        Vector3 source = Hitboxes.getOffsetPoint( owner, slot );
        
        // Create a new projectile:
        projectile = new GameObject();
        
        // Rotation:
        projectile.rotZ = -1 * Weapon.angleOf( direction );
        
        // Transform to projectile position:
        projectile.posX = source.x + ( direction.x * spawnOffset );
        // spawnOffset moves the spawn point along the aim; with the default 0 the projectile
        // appears exactly at the source point.
        projectile.posY = source.y + ( direction.y * spawnOffset );
        projectile.posZ = source.z + ( direction.z * spawnOffset );
        
        // Assign a new behavior class:
        Behavior behavior;
        
        // Types 1 to 4 fire Bullets launched along direction (3 and 4 share an object type), 5 and
        // 9 drop FallingBody objects, and 6 to 8 launch Rockets.
        switch ( type )
        {
            case 1:
                projectile.setType( GameObject.TYPE_F16BOMB );
                behavior = new Bullet( projectile );
                ((Bullet) behavior).launch( direction );
                projectile.behavior = behavior;
            break;
            
            case 2:
                projectile.setType( GameObject.TYPE_F16MISSILE );
                behavior = new Bullet( projectile );
                ((Bullet) behavior).launch( direction );
                projectile.behavior = behavior;
            break;
            
            case 3:
                projectile.setType( GameObject.TYPE_HMISSILE );
                behavior = new Bullet( projectile );
                ((Bullet) behavior).launch( direction );
                projectile.behavior = behavior;
            break;
            
            case 4:
                projectile.setType( GameObject.TYPE_HMISSILE );
                behavior = new Bullet( projectile );
                ((Bullet) behavior).launch( direction );
                projectile.behavior = behavior;
            break;
            
            case 5:
            case 9:
            	// Only the player's drops use up GameState.bombs.
            	if ( owner == GameObject.player ) GameState.bombs--;
            	if ( type == 5 ) projectile.setType( GameObject.TYPE_BOMB );
            	if ( type == 9 ) projectile.setType( 24 );
                behavior = new FallingBody( projectile );
                projectile.velocity.copyFrom( owner.velocity ); // Preserve momentum.
                // Horizontal speed becomes half the owner's plus 2; e.g. owner vx -6 gives -1,
                // which the facing check then zeroes when cos(rotY) ≥ 0.
                projectile.velocity.x = projectile.velocity.x / 2;
                projectile.velocity.x = projectile.velocity.x + 2;
                projectile.rotY = owner.rotY;
                float cos = (float) Math.cos( owner.rotY );
                // Don't let the dropped bomb move against the owner's facing direction.
                if ( cos >= 0 && projectile.velocity.x < 0 ) projectile.velocity.x = 0;
                if ( cos < 0 && projectile.velocity.x > 0 ) projectile.velocity.x = 0;
                projectile.behavior = behavior;
            break;
            
            case 6:
            case 7:
            case 8:
                projectile.setType( GameObject.TYPE_MISSILE );
                behavior = new Rocket( projectile );
                ((Rocket) behavior).heading.copyFrom( direction );
            	
                // Type 8 starts at direction × 1 and hits air types plus type 1; types 7 and 6
                // start at direction × the rocket's speed.
                if ( type == 8 )
                {
                	projectile.setType( GameObject.TYPE_NMISSILE );
                	projectile.velocity.x = direction.x * 1.0f;
                	projectile.velocity.y = direction.y * 1.0f;
                    behavior.setHitTypes( GameObject.airTypes(), true );
                    behavior.setHitType( 1, true );
                    projectile.behavior = behavior;
                }
                else if ( type == 7 )
                {
                	projectile.setType( GameObject.TYPE_BOSSMISSILE );
                	projectile.velocity.x = direction.x * ( (Rocket) behavior ).speed;
                    projectile.velocity.y = direction.y * ( (Rocket) behavior ).speed;
                	if ( owner.type != 1 ) // Non-player shooters aim at the player.
                	{
                    	( (Rocket) behavior ).target = GameObject.player;                		
                	}
                	else
                	{
                		// Owners of type 1 get a ground object as target. Only objects with dot
                		// product above 0.5 count, which is within 60° when direction is unit
                		// length. Among them, the one with the smallest |cross product| between
                		// aim and offset wins, i.e. the smallest angle off the aim line, not the
                		// shortest distance. If none qualify, the target stays null.
                		GameObject nearest = null;
                		float least = 10000000000f;
                        for ( int i = 0; i < ActiveObjects.count; i++ )
                        {
                        	GameObject particle = ActiveObjects.objects[i];
                            if ( particle.hasType( GameObject.groundTypes() ) ) // Only consider ground-type objects.
                            {
                        		Vector3 diff = new Vector3();
                        		diff.x = particle.posX - source.x;
                        		diff.y = particle.posY - source.y;
                        		// z is zeroed so only the x-y plane counts in the angle test.
                        		diff.z = 0;
                        		diff.normalize();
                        		float turn = direction.x * diff.y - direction.y * diff.x;
                        		float ahead = direction.x * diff.x + direction.y * diff.y;
                        		if ( turn < 0 ) turn = - turn;
                        		if ( turn < least && ahead > 0.5 ) // Find nearest target within view angle.
                        		{
                        			least = turn;
                        			nearest = particle;
                        		}
                            }
                        }
                        ( (Rocket) behavior ).target = nearest;
                	}
                    projectile.behavior = behavior;
                }
                else
                {
                	projectile.velocity.x = direction.x * ( (Rocket) behavior ).speed;
                    projectile.velocity.y = direction.y * ( (Rocket) behavior ).speed;
                    projectile.behavior = behavior;
                }
            break;
        }
        
        // Player shots target ground types; others get flag 1.
        if ( owner != null ) if ( owner.type == 1 ) projectile.behavior.setHitTypes( GameObject.groundTypes(), true ); else projectile.behavior.setHitType( 1, true );
        
        // Register the new object.
        projectile.register();
        
        // shotsLeft drops only for shots that got this far; GameSession.shotsFired counts only
        // shots by type-1 owners.
        shotsLeft--;
        
        // Update statistics:
        if ( owner.type == 1 )
        {
        	GameSession.shotsFired++;
        }
        
        return true;
    }
    
    public final void attach( GameObject actor, int mount )
    {
        owner = actor;
        slot = mount;  // Sets which (sub)slot to use.
    }
    
    public final void update( float timePassed )
    {
        // Bail out if we're not earning any cooldown or anything
        if ( state == 0 ) return;
        
        // timer is compared before it is increased, so the call that pushes timer past the
        // duration does not change state; the next call does.
        if ( timer >= phaseDurations[type][state] ) advancePhase( );
        else timer += timePassed;
    }
    
    /**
     * Cycles 1 → 2 → 0. A state with zero duration is passed straight through by recursing, at
     * most two levels deep, since reaching state 0 ends it.
     */
    private void advancePhase()
    {
        // Switch to next state
        state = state + 1;
        
        // Wrap around if necessary
        if ( state > 2 ) state = 0;
        
        // Reset the clock.
        timer = 0;
        
        // Start over if we just entered a frame with 0 duration.
        if ( state != 0 && phaseDurations[type][state] <= 0 ) advancePhase();
    }
}
