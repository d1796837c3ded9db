/**
 * Behavior for fixed objects that air types and type 1 can hit. Type 12 fires one Weapon(8) shot
 * when time equals exactly 100, types 25 and 26 expire after 5 and 2 time units, and others die
 * normally or once they leave the view's left edge.
 */
public final class StaticObject extends Behavior {
	public float hitRadius = 16;
	
	public StaticObject( GameObject obj ) {
		super( obj );
		
		setHitTypes( GameObject.airTypes(), true );
		setHitType( 1, true );
	}
	
	public void updateSelf( float dt ) {
		if( super.owner.type == 12 ) {
			/* Fire a single shot once time reaches 100 */
			if( time == 100 ) {
				Weapon bullet = new Weapon( 8 );
				bullet.attach( super.owner, 0 );
				bullet.setAngle( 1.5707964f );
				bullet.fire();
			}
		}
	}
	
	public boolean collideWith( GameObject eot ) {
		return tryHit( eot );
	}
	
	public boolean touchGround(){
		return false;
	}
	
	public boolean isDead(){
		if( super.owner.type == 25 ) {
			if( time > 5 )
				return true;
			return false;
		}else if( super.owner.type == 26 ) {
			if( time > 2 )
				return true;
			return false;
		} else {
			if( super.isDead() || super.owner.posX < GameSession.camera.x -
					GameSession.viewWidth/2 )
				return true;
			return false;
		}
	}
}
