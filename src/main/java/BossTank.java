/**
 * Steers a boss unit that sweeps back and forth across the view while attacking with four attached
 * weapons. While it has health, each update stops the camera and records the boss as the current
 * one. Flag 1 (heading left, facing PI) and flag 2 (heading right, facing 0) first turn the boss
 * at a fixed rate, then move it 2 units per dt, and swap when a hitbox edge passes the view edge.
 * Flags 4 and 8 mark an attack in progress. Weapons fire only while the boss faces exactly 0 or
 * PI, and burstLeft counts shots until the next attack is scheduled.
 */
public final class BossTank extends Behavior {
	
	public BossTank( GameObject obj ) {
		super( obj );
		
		setHitTypes( GameObject.airTypes(), true );
		setHitType( 1, true );
		
		// The array is sized by the owner type's sub-bound count, so the indices 0 to 3 used below
		// need at least four sub-bounds; each weapon is attached at the matching sub-bound index.
		children = new Weapon[Hitboxes.subBounds[super.owner.type].length];
		children[0] = new Weapon( 3 );
		children[1] = new Weapon( 2 );
		children[2] = new Weapon( 2 );
		children[3] = new Weapon( 7 );
		children[0].attach( super.owner, 0 );
		children[1].attach( super.owner, 1 );
		children[2].attach( super.owner, 2 );
		children[3].attach( super.owner, 3 );
		
		addFlag( 1 );
		super.owner.rotY = 3.1415927f;
	}
	
	private int burstLeft;
	private float nextFireTime = 20;
	public void updateSelf( float dt ) {
		if( super.owner.health > 0 ){
		GameSession.currentBoss = super.owner;
		GameSession.cameraStopped = true;
		}else
			GameSession.cameraStopped = false;
		/* Turn around if gone too far left/right */
		if( hasFlag( 1 ) ) {
			float diff;
			/* Turn towards PI at a fixed rate first */
			if( ( diff = (float)( super.owner.rotY - Math.PI ) ) > 0.049087387f*dt )
				super.owner.rotY -= 0.049087387f*dt;
			else if( diff < -0.049087387f*dt )
				super.owner.rotY += 0.049087387f*dt;
			else {
				// Snapping to this exact constant matters because firing below tests rotY for
				// equality with 0 or this value, and it would not fire mid-turn.
				super.owner.rotY = 3.1415927f;
				
				/* Flying to left now */
				super.owner.posX -= 2*dt;
				
				float left;
				if( ( left = super.owner.posX +
						Hitboxes.minBounds[super.owner.type].x )
						< GameSession.camera.x -
						GameSession.viewWidth/2 ) {
					clearFlag( 1 );
					addFlag( 2 );
				}
			}
		}
		if( hasFlag( 2 ) ) {
			float diff;
			if( ( diff = super.owner.rotY - 0 ) > 0.049087387f*dt )
				super.owner.rotY -= 0.049087387f*dt;
			else if( diff < -0.049087387f*dt )
				super.owner.rotY += 0.049087387f*dt;
			else {
				super.owner.rotY = 0;
				
				/* Flying to right now */
				super.owner.posX += 2*dt;
				
				float right;
				if( ( right = super.owner.posX +
						Hitboxes.maxBounds[super.owner.type].x )
						> GameSession.camera.x +
						GameSession.viewWidth/2 ) {
					clearFlag( 2 );
					addFlag( 1 );
				}
			}
		}
		/* Start a new attack: 60% a burst from the first three weapons, else a single shot from the fourth */
		if( time > 50 && !hasFlag( 4 ) && !hasFlag( 8 ) && time >= nextFireTime ) {
			int roll;
			if( ( roll = (int)( random.nextFloat()*100 ) ) < 60 ) {
				addFlag( 4 );
				// 3 + 3*nextFloat truncates to 3, 4 or 5 shots; only weapon 0 counts them down, so
				// weapons 1 and 2 fire whenever ready without using up the burst.
				burstLeft = (int)( 3 + 3 * random.nextFloat() );
			}else if( roll < 100 ) {
				addFlag( 8 );
				burstLeft = 1;
			}
		}
		if( hasFlag( 4 ) )
			if( super.owner.rotY == 0 || super.owner.rotY == 3.1415927f )
			if( children[0].isReady() ) {
				children[0].setAngle( 0.7853982f );
				children[0].fire();
				burstLeft--;
			}
		if( hasFlag( 4 ) )
			if( super.owner.rotY == 0 || super.owner.rotY == 3.1415927f )
			if( children[1].isReady() ) {
				children[1].setAngle( 1.5707964f );
				children[1].fire();
			}
		if( hasFlag( 4 ) )
			if( super.owner.rotY == 0 || super.owner.rotY == 3.1415927f )
			if( children[2].isReady() ) {
				children[2].setAngle( 2.3561945f );
				children[2].fire();
			}
		if( hasFlag( 8 ) )
			if( super.owner.rotY == 0 || super.owner.rotY == 3.1415927f )
			if( children[3].isReady() ) {
				children[3].setAngle( 1.5707964f );
				children[3].fire();
				burstLeft--;
			}
		if( hasFlag( 4 ) || hasFlag( 8 ) )
			if( burstLeft <= 0 ) {
				// The next attack waits 20 to 50 time units; for example, time 80 and nextFloat
				// 0.5 give nextFireTime 115.
				nextFireTime = time + 20 + 30*random.nextFloat();
				clearFlag( 4 );
				clearFlag( 8 );
			}
	}
	
	public boolean collideWith( GameObject eot ) {
		boolean hit;
		if( ( hit = tryHit( eot ) ) )
			return true;
		
		return false;
	}
	
	public boolean touchGround(){
		/* Keep afloat */
		float Y	= GameSession.track.getHeightAt( super.owner.posX, -super.owner.posZ );
		// Rests the hitbox bottom on the terrain height sampled at negated posZ, and returning
		// false reports no ground contact.
		super.owner.posY = Y - Hitboxes.minBounds[super.owner.type].y;
		
		return false;
	}
}
