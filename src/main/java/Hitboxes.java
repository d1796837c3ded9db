/**
 * Stores one axis-aligned hitbox (min and max corners) and a list of offset points for each object
 * type, in static arrays indexed by GameObject.type and filled once in the static block.
 * getOffsetPoint copies a stored point, rotates the copy by the object's X, Y and Z angles, then
 * adds the object's position to get a world point. overlaps places both objects' boxes at their
 * positions without any rotation and reports a hit when the ranges meet on every axis. Both
 * methods read the same shared arrays and depend on the type index having been filled.
 */
public final class Hitboxes
{
    // Bounds and offset points are stored per object type.
    // Position coordinates are relative to the center of the OBJECT, not the model.
    
    public static Vector3 minBounds[];
    /**
     * Paired with minBounds at the same index; overlaps treats a type as collidable only when both
     * corners are set, and returns false for any type whose entry is null.
     */
    public static Vector3 maxBounds[];
    
    /**
     * Inner arrays differ in length per type and stay null for types given none, such as 7, 22 and
     * the ammo types; callers of getOffsetPoint must use a type and point index that exist here.
     */
    public static Vector3 subBounds[][]; // Custom points of interest per type (e.g. weapon mounts)
    
    static
    {
    	// Sixty slots give valid types 0 to 59; only the indices assigned below get entries, and
    	// every other slot, including 0, stays null.
    	minBounds = new Vector3[60];
    	maxBounds = new Vector3[60];
        subBounds = new Vector3[60][];
        
        // The x extent runs from -60 to 38, a width of 98, so the box sits off-center toward
        // negative x; its min y of -6 also reaches below the object's origin, unlike most types
        // here.
        minBounds[1] = new Vector3( -60,   -6,  -48 );
        maxBounds[1] = new Vector3(  38,   42,   48 );
        subBounds[1] = new Vector3[5];
        subBounds[1][0] = new Vector3( 37, 0, 0 );
        subBounds[1][1] = new Vector3( 10, 0, 35 );
        subBounds[1][2] = new Vector3( 10, 0, -35 );
        subBounds[1][3] = new Vector3( 0, -30, 0 );
        subBounds[1][4] = new Vector3( 0, -30, 0 );
        
        minBounds[2] = new Vector3( -70,   0,  -42 );
        maxBounds[2] = new Vector3(  42,   56,    42 );
        subBounds[2] = new Vector3[1];
        subBounds[2][0] = new Vector3( 40, 0, 0 );
        
        minBounds[3] = new Vector3( -60,   0,  -45 );
        maxBounds[3] = new Vector3(  75,   60,   45 );
        subBounds[3] = new Vector3[1];
        subBounds[3][0] = new Vector3( 40, 0, 0 );
        
        minBounds[5] = new Vector3( -36,   0, -36 );
        maxBounds[5] = new Vector3(  36, 110, 36 );
        subBounds[5] = new Vector3[1];
        subBounds[5][0] = new Vector3( -5, 90, 0 );
        
        minBounds[6] = new Vector3( -36,   0, -36 );
        maxBounds[6] = new Vector3(  36, 110, 36 );
        subBounds[6] = new Vector3[1];
        subBounds[6][0] = new Vector3( 0, 100, 0 );
        
        minBounds[10] = new Vector3( -78,   0, -78 );
        maxBounds[10] = new Vector3(  78, 100,  78 );
        subBounds[10] = new Vector3[1];
        subBounds[10][0] = new Vector3( 0, 0, 0 );
        
        // Type 7 has a box but no offset points, so it can collide but cannot be used with
        // getOffsetPoint.
        minBounds[7] = new Vector3( -40,  0, -40 );
        maxBounds[7] = new Vector3(  40, 120,  40 );
        
        minBounds[11] = new Vector3( -16,  0, -11 );
        maxBounds[11] = new Vector3(  23, 69,  11 );
        subBounds[11] = new Vector3[1];
        subBounds[11][0] = new Vector3( 20, 45, 0 );
        
        minBounds[4] = new Vector3( -44,   0, -22 );
        maxBounds[4] = new Vector3(  44,  44,  22 );
        subBounds[4] = new Vector3[1];
        subBounds[4][0] = new Vector3( -10, 60, 0 );
        
        minBounds[8] = new Vector3( -56,   0, -37 );
        maxBounds[8] = new Vector3(  68,  51,  37 );
        subBounds[8] = new Vector3[2];
        subBounds[8][0] = new Vector3( -10, 45, 0 );
        subBounds[8][1] = new Vector3( 30, 22, 0 );
        
        minBounds[13] = new Vector3( -84,   0, -36 );
        maxBounds[13] = new Vector3(  84,  72,  36 );
        subBounds[13] = new Vector3[2];
        subBounds[13][0] = new Vector3( 100, 70, 0 );
        subBounds[13][1] = new Vector3( -100, 70, 0 );
        
        minBounds[9] = new Vector3( -60,   0, -42 );
        maxBounds[9] = new Vector3(  60,  51,  42 );
        subBounds[9] = new Vector3[1];
        subBounds[9][0] = new Vector3( 30, 50, 0 );
        
        minBounds[12] = new Vector3( -60,   0, -60 );
        maxBounds[12] = new Vector3(  60,  24,  60 );
        subBounds[12] = new Vector3[1];
        subBounds[12][0] = new Vector3( 0, 0, 0 );
        
        // Ammo:
        
        minBounds[17] = new Vector3( -5,   -5,  -200 );
        // Each ammo box is 10 by 10 by 400, long along z; because overlaps ignores rotation, that
        // long side always stays on the world z axis.
        maxBounds[17] = new Vector3(  5,    5,   200 );
        minBounds[18] = new Vector3( -5,   -5,  -200 );
        maxBounds[18] = new Vector3(  5,    5,   200 );
        minBounds[19] = new Vector3( -5,   -5,  -200 );
        maxBounds[19] = new Vector3(  5,    5,   200 );
        minBounds[21] = new Vector3( -5,   -5,  -200 );
        maxBounds[21] = new Vector3(  5,    5,   200 );
        minBounds[24] = new Vector3( -5,   -5,  -200 );
        maxBounds[24] = new Vector3(  5,    5,   200 );
        minBounds[20] = new Vector3( -5,   -5,  -200 );
        maxBounds[20] = new Vector3(  5,    5,   200 );
        minBounds[23] = new Vector3( -5,   -5,  -200 );
        maxBounds[23] = new Vector3(  5,    5,   200 );
        
        minBounds[22] = new Vector3( -24,   0, -24 );
        maxBounds[22] = new Vector3(  24, 138,  24 );
        
        minBounds[14] = new Vector3( -120,   0, -100 );
        maxBounds[14] = new Vector3(  100,  90,  100 );
        subBounds[14] = new Vector3[5];
        subBounds[14][0] = new Vector3( 40, 0, 0 );
        subBounds[14][1] = new Vector3( 10, 0, 35 );
        subBounds[14][2] = new Vector3( 10, 0, -35 );
        subBounds[14][3] = new Vector3( 0, -30, 0 );
        subBounds[14][4] = new Vector3( 0, -30, 0 );
        
        minBounds[15] = new Vector3( -120,   0, -91 );
        maxBounds[15] = new Vector3(  120,  98,  84 );
        subBounds[15] = new Vector3[4];
        // 72+54 evaluates to a height of 126, above this type's max y of 98.
        subBounds[15][0] = new Vector3( 98, 72+54, 0 );
        subBounds[15][1] = new Vector3( 0, 98, 0 );
        subBounds[15][2] = new Vector3( -106, 77, 0 );
        subBounds[15][3] = new Vector3( 0, 98, 0 );
        
        minBounds[16] = new Vector3( -200,  0, -80 );
        maxBounds[16] = new Vector3(  200,112,  80 );
        subBounds[16] = new Vector3[6];
        // 58+78 gives 136, above the box's max y of 112.
        subBounds[16][0] = new Vector3( 192, 58+78, 0 );
        subBounds[16][1] = new Vector3( 118, 172, 0 );
        subBounds[16][2] = new Vector3( 0, 30, 0 );
        subBounds[16][3] = new Vector3( -60, 30, 0 );
        subBounds[16][4] = new Vector3( -120, 30, 0 );
        subBounds[16][5] = new Vector3( -116, 74, 0 );
    }
    
    // Offset points are affected by rotation.
    public static Vector3 getOffsetPoint( GameObject object, int point ) // Will rotate by default.
    {
    	// A new vector is filled and rotated, so the template in subBounds keeps its original
    	// values for later calls.
    	Vector3 result = new Vector3();
        // An index past the type's inner array throws ArrayIndexOutOfBoundsException, and a type
        // with no offset points throws NullPointerException here.
        result.copyFrom( subBounds[object.type][point] );
        // Rotations run in X, then Y, then Z order, and changing that order changes the result. A
        // zero angle skips its step.
        if ( object.rotX != 0 ) result.rotateX( object.rotX );
        if ( object.rotY != 0 ) result.rotateY( object.rotY );
        if ( object.rotZ != 0 ) result.rotateZ( object.rotZ );
        // Translating after rotating turns the point about the object's center, matching the note
        // that coordinates are relative to the object.
        result.x += object.posX;
        result.y += object.posY;
        result.z += object.posZ;
        return result;
    }
    
    // Test for collisions:
    public static boolean overlaps( GameObject object, GameObject other )
    {
        // We'll need hitboxes:
        Vector3 minA = minBounds[ object.type ];
        // The boxes are only shifted by position, never rotated, so a turned object keeps its
        // unrotated extents.
        Vector3 maxA = maxBounds[ object.type ];
        Vector3 minB = minBounds[ other.type ];
        Vector3 maxB = maxBounds[ other.type ];
        
        // Protect against null values:
        if ( minA == null || maxA == null || minB == null || maxB == null ) return false;
        
        // Check for edge intersection:
        boolean xA = ( ( object.posX + minA.x <= other.posX + minB.x ) && ( object.posX + maxA.x >= other.posX + minB.x ) ) || ( ( object.posX + minA.x <= other.posX + maxB.x ) && ( object.posX + maxA.x >= other.posX + maxB.x ) );
        boolean yA = ( ( object.posY + minA.y <= other.posY + minB.y ) && ( object.posY + maxA.y >= other.posY + minB.y ) ) || ( ( object.posY + minA.y <= other.posY + maxB.y ) && ( object.posY + maxA.y >= other.posY + maxB.y ) );
        boolean zA = ( ( object.posZ + minA.z <= other.posZ + minB.z ) && ( object.posZ + maxA.z >= other.posZ + minB.z ) ) || ( ( object.posZ + minA.z <= other.posZ + maxB.z ) && ( object.posZ + maxA.z >= other.posZ + maxB.z ) );
        // xB reverses the roles and catches a range that lies wholly inside the other. Example:
        // object x from 0 to 10 and other from -5 to 20 give xA false, since neither -5 nor 20
        // lies in [0,10], but xB true, since 0 lies in [-5,20]. Together the two tests make up a
        // full interval overlap check on each axis.
        boolean xB = ( ( other.posX + minB.x <= object.posX + minA.x ) && ( other.posX + maxB.x >= object.posX + minA.x ) ) || ( ( other.posX + minB.x <= object.posX + maxA.x ) && ( other.posX + maxB.x >= object.posX + maxA.x ) );
        boolean yB = ( ( other.posY + minB.y <= object.posY + minA.y ) && ( other.posY + maxB.y >= object.posY + minA.y ) ) || ( ( other.posY + minB.y <= object.posY + maxA.y ) && ( other.posY + maxB.y >= object.posY + maxA.y ) );
        boolean zB = ( ( other.posZ + minB.z <= object.posZ + minA.z ) && ( other.posZ + maxB.z >= object.posZ + minA.z ) ) || ( ( other.posZ + minB.z <= object.posZ + maxA.z ) && ( other.posZ + maxB.z >= object.posZ + maxA.z ) );
        
        // If ranges overlap in all axes, it's a collision.
        if ( ( xA || xB ) && ( yA || yB ) && ( zA || zB ) ) return true;
        
        // If line segments don't overlap on all axes, they're not in a collision.
        return false;
    }
}
