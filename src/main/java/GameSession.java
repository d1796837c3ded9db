public final class GameSession {
	/** Height of the view in game units */
	public static float viewHeight = 700.0f;
	public static float unitScale = viewHeight / GameCanvas.height;// game units per pixel
	/** The terrain map */
	public static TerrainMap track;
	public static TerrainTile[][] tiles = null;
	/** Position of the camera */
	public static Vector3 camera = new Vector3();
	/** Width of the view in game units */
	public static float viewWidth = GameCanvas.width / GameCanvas.height * viewHeight;
	/** Camera scroll speed */
	public static float speed = 2;
	/** Index of entity to dispatch next */
	private static int nextEntityIndex = 0;
	
	static private void reset(){
		levelEnded = false;
		cameraStopped = false;
		nuclearBlast = false;
		camera.x = GameObject.player.posX;
		leftLimit = camera.x - viewWidth/3;
		nextEntityIndex = 0;
		nuclearBlastTime = 0;
		totalTime = 0;
		currentBoss = null;
		countdown = 10;
		shotsFired = 0;
		hits = 0;
		killsByType = new int[60];
		for( int i = 0; i < killsByType.length; i ++ )
			killsByType[i] = 0;
	}
	
	/**
	 * Loads terrain data and level
	 * @param trackFile Terrain data
	 * @param levelFile Level
	 */
	static public void load( String trackFile, String levelFile ){
		Main.gcAndWait();
		
		Layout.setProgress( 0 );
		
		/* Each load clears the load manager */
		Main.game.reset();
		
		/* Now create a map */
		track = new TerrainMap();
		viewWidth = GameCanvas.scale * viewHeight;
		unitScale = viewHeight / GameCanvas.height;
		track.load( trackFile );
		Layout.setProgress( 25 );
		
		/* Load level */
		GameObject.loadLevel( levelFile );
		Layout.setProgress( 50 );
		
		/* Load textures in even chunks */
		Main.gcAndWait();
		tiles = new TerrainTile[10][1];

		for( int pass = 0; pass < tiles[0].length; pass ++ ){
			for( int i = 0; i < tiles.length; i ++ ){
				tiles[i][pass] = new TerrainTile();
				// Each tile takes two slots from the load manager, which Main.game.reset() cleared
				// at the start.
				tiles[i][pass].setSlots( Main.game.nextSlot(), Main.game.nextSlot() );
				
				System.gc();
			}
			
			Layout.setProgress( ( pass * 10 ) / tiles[0].length + 50 );
		}
		/* Load waters too */
		for( int i = 0; i < track.waters.length; i ++ ) {
			track.waters[i].setSlots( Main.game.nextSlot(), Main.game.nextSlot() );
			
			// Water progress runs from 60 toward 75; with 3 waters it reports 60, 65 and 70.
			Layout.setProgress( ( i * 15 ) / track.waters.length + 60 );
		}
		Layout.setProgress( 75 );
		
		/* Finish it up */
		Main.gcAndWait();
		track.tiles = tiles;
		track.setWindow( 0, 0, 2, track.rows );
		Layout.setProgress( 80 );
		
		// This runs after the level load because it reads the player's position to place the
		// camera.
		reset();
		Layout.setProgress( 85 );
		
		ActiveObjects.clear();
		Layout.setProgress( 90 );
		Main.gcAndWait();

		Main.game.finishLoad();
		Layout.setProgress( 100 );
	}
	
	/**
	 * Projects a point onto the terrain surface
	 * @param x Game x
	 * @param z Game z
	 * @return Terrain height at the point
	 */
	static public float project( float x, float z ){
		return track.getHeightAt( x, z );
	}
	
	/** Set when the level is over */
	public static boolean levelEnded = false;
	public static boolean cameraStopped = false;
	public static GameObject currentBoss = null;
	public static boolean nuclearBlast = false;
	public static float nuclearBlastTime = 0;
	public static float totalTime = 0;
	public static int countdown = 10;
	public static int shotsFired = 0;
	public static int hits = 0;
	public static int[] killsByType;
	public static float leftLimit = 0;
	/**
	 * Updates visible level elements
	 * @param dt Time elapsed since last update
	 */
	static public void update( float dt ){
		if( levelEnded )
			return;
		
		if( KeyState.cheatToggled ){
			levelEnded = true;
			KeyState.cheatToggled = false;
			GameState.score += 1000;
		}
		
		/* Dispatch visible entities */
		float cameraRight = camera.x + viewWidth / 2;
		// Units must be ordered by ascending minimum X. Dispatch stops at the first unit still
		// right of the view, and nextEntityIndex makes sure each unit is registered only once per
		// load.
		while( nextEntityIndex < GameObject.units.length &&
				GameObject.units[nextEntityIndex].getMinX() < cameraRight ){
			GameObject.units[nextEntityIndex].register();
			
			nextEntityIndex++;
		}
		
		/* Update entity collection */
		ActiveObjects.updateAll( dt );
		
		// The camera holds still here, so only keep the player's hitbox (bounds slot 1) inside the
		// view.
		if( cameraStopped || nuclearBlast || GameObject.player.health <= 0 ) {
			/* Still, keep player in view */
			float minX = Hitboxes.minBounds[1].x;
			float maxX = Hitboxes.maxBounds[1].x;
			if( GameObject.player.posX + minX < camera.x - viewWidth/2 )
				GameObject.player.posX = camera.x - viewWidth/2 - minX;
			if( GameObject.player.posX + maxX > camera.x + viewWidth/2 )
				GameObject.player.posX = camera.x + viewWidth/2 - maxX;
		}else{
			/* Update camera */
			camera.y = getCameraHeight();
			// The scroll is a fixed amount per update and is not scaled by dt.
			camera.x += speed;
			
			float playerLeft;
			if( (playerLeft = GameObject.player.posX + Hitboxes.minBounds[1].x) <=
					camera.x - viewWidth/2 ) {
				float overshoot = camera.x - viewWidth/2 - playerLeft;
				// Pull the camera back by a third of the overshoot and pin the player's left
				// hitbox edge to the view edge; an overshoot of 30 moves the camera back 10.
				camera.x += -overshoot / 3;
				GameObject.player.posX = camera.x - viewWidth/2 -
						Hitboxes.minBounds[1].x;
			}
			// Past the centre, the camera gains a fifth of the gap and the player loses a third; a
			// gap of 30 moves the camera 6 forward and the player 10 back, leaving 14.
			if( GameObject.player.posX > camera.x ) {
				float myOffset = GameObject.player.posX - camera.x;
				camera.x += myOffset / 5;
				GameObject.player.posX -= myOffset / 3;
			}
			
			/* Trim camera if out of bounds */
			if( camera.x - viewWidth/2 < track.originX )
				camera.x = track.originX + viewWidth/2;
			
			/* Are we at the end yet? */
			if( camera.x + viewWidth/2 >=
					track.originX + track.extentX )
				levelEnded = true;
		}
		if( nuclearBlast || GameObject.player.health <= 0 ){
			// With a constant dt, totalTime/dt counts updates, so the countdown drops about once
			// every 50 updates during the blast or after death.
			if( (int)(totalTime/dt) % 50f == 0 )
				countdown--;
			GameState.tick();
		}
		if( nuclearBlast )
			nuclearBlastTime += dt;
		totalTime += dt;
		
		for( int i = 0; i < track.waters.length; i ++ )
			track.waters[i].scrollLeft();
	}
	
	/** Free game resources */
	static public void unload(){
		tiles = null;
		track = null;
		GameObject.decorations = null;
		GameObject.units = null;
		
		Main.gcAndWait();
	}
	
	static public void advance() {
		/* Update camera */
		camera.y = getCameraHeight();
		
		/* Dispatch visible entities */
		float cameraRight = camera.x + viewWidth / 2;
		// Unlike update, units are dispatched here by posX, the camera does not scroll, and the
		// step is a fixed 1.
		while( nextEntityIndex < GameObject.units.length &&
				GameObject.units[nextEntityIndex].posX < cameraRight ){
			GameObject.units[nextEntityIndex].register();
			
			nextEntityIndex++;
		}
		
		ActiveObjects.updateAll( 1 );
		
		/* Keep player in view */
		float minX = Hitboxes.minBounds[1].x;
		float maxX = Hitboxes.maxBounds[1].x;
		if( GameObject.player.posX + minX < camera.x - viewWidth/2 )
			GameObject.player.posX = camera.x - viewWidth/2 - minX;
		if( GameObject.player.posX + maxX > camera.x + viewWidth/2 )
			GameObject.player.posX = camera.x + viewWidth/2 - maxX;
	}
	
	/**
	 * Height of the camera
	 * @return Fixed camera height
	 */
	static public float getCameraHeight() {
		return 192;
	}
}
