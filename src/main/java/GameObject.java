/*
 * Holds the entity record, the static tables that describe each numeric type, and the level
 * loader. loadLevel reads text entries and makes each named object a GameObject whose type is the
 * index of its name in typeNames. buildLists then sorts the objects by posX, gives each a
 * Behavior, swaps the Y and Z axes, splits them into decorations and units, and snaps fixed units
 * to the terrain. At runtime update moves an object by its velocity before running its behaviour,
 * and getProgress turns behaviour state into an animation value for each type.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Instances are mutable records. The static arrays objects, decorations and units are shared by
 * the whole game and are rebuilt by each loadLevel call.
 */
public final class GameObject
{

   /**
    * These keys are matched against the first token of each level entry, including the trailing
    * colon.
    */
   private static String totalKey = "total:";
   private static String objectKey = "object:";
   private static String posKey = "pos:";
   private static String rotKey = "rot:";
   private static String scaleKey = "scale:";

   /**
    * loadLevel fills this array, and buildLists sets it back to null once decorations and units
    * hold its contents.
    */
   public static GameObject[] objects = null;
   public static GameObject[] decorations = null;
   public static GameObject[] units = null;

   /**
    * Indexed by type number. Unnamed slots stay null and indexOf skips them, so those types can't
    * be named in a level file.
    */
   public final static String[] typeNames = new String[60];
   /**
    * The static block sets typeHealth to 1 and typeBounty to 50 for every type, while typeCounts
    * and typeModelIds start at zero.
    */
   public final static int[] typeHealth = new int[typeNames.length];
   public final static int[] typeBounty = new int[typeNames.length];
   public final static int[] typeCounts = new int[typeNames.length];
   /**
    * Only the types set in the static block have a nonzero period, and getProgress returns 0 for
    * any type whose period is 0.
    */
   public final static int[] typePeriods = new int[typeNames.length];
   /**
    * buildLists puts these types in decorations and every other loaded type in units. Types 39, 40
    * and 41 are named but not listed here, so they load as units.
    */
   public final static int[] decorationTypes =
   {
      31, 32, 33, 34, 35, 36, 37, 38, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51
   };
   public final static int[] typeModelIds = new int[typeNames.length];
   static
   {
      typeNames[ 1] = "black_shark";
      typeNames[ 2] = "defender";
      typeNames[ 5] = "gun_turrel";
      typeNames[ 6] = "rocket_turrel";
      typeNames[21] = "bomb";
      typeNames[20] = "missile";
      // 1 - shark, 2 - helicopter, 3 - bomber, 4 - jeep, 5 - gun, 6 - rocket launcher, 7 - radar

      typeNames[ 4] = "jeep";
      typeNames[11] = "soldier_gun";
      typeNames[ 3] = "f16";
      typeNames[ 7] = "radar";
      typeNames[ 8] = "tank";
      typeNames[ 9] = "rocket_launcher";
      typeNames[10] = "bunker";
      typeNames[12] = "nuclear_launcher";
      typeNames[13] = "destroyer";
      typeNames[14] = "boss_helicopter";
      typeNames[15] = "boss_tank";
      typeNames[16] = "boss_submarine";
      // 8 - tank, 9 - pvo, 10 - bunker, 11 - soldier
      // 12 - nuclear rocket launcher

      typeNames[22] = "nuclear_missile";
      // Index 23 also holds "missile". indexOf returns the first match, so a level entry "missile"
      // always loads as type 20.
      typeNames[23] = "missile";

      // 31, 32, 33 - trees
      // 34 - bung
      // 35 - palm with cacos
      // 36 - rakushka
      // 37 - zv1
      // 38 - zv2
      // 39 - bear
      // 40 - parrot
      // 41 - lizard
      // 42 - small bush
      // 43, 44 - cactus
      // 45 - perekati pole
      // 46 - povozka
      // 47, 48, 49 - stone
      // 50 - pen
      // 51 - iceman
      typeNames[31] = "palm";
      typeNames[32] = "fir";
      typeNames[33] = "bush";

      typeNames[34] = "bung";
      typeNames[35] = "palm_cacos";
      typeNames[36] = "rakushka";
      typeNames[37] = "zv1";
      typeNames[38] = "zv2";
      typeNames[39] = "bear";
      typeNames[40] = "parrot";
      typeNames[41] = "lizard";
      typeNames[42] = "bush2";
      typeNames[43] = "cactus_small";
      typeNames[44] = "cactus_huge";
      typeNames[45] = "perekati_pole";
      typeNames[46] = "povozka";
      typeNames[47] = "stone_1";
      typeNames[48] = "stone_2";
      typeNames[49] = "stone_3";
      typeNames[50] = "pen";
      typeNames[51] = "iceman";

      for (int i = 0; i < typeHealth.length; i++)
      {
         typeHealth[i] = 1;
      }

      for (int i = 0; i < typeBounty.length; i++)
      {
         typeBounty[i] = 50;
      }

      typePeriods[1] = 9;
      typePeriods[10] = 17;
      typePeriods[2] = 9;
      typePeriods[4] = 9;
      typePeriods[7] = 20;
      typePeriods[11] = 115;
      typePeriods[12] = 9;
      typePeriods[6] = 23;
      typePeriods[5] = 23;
      typePeriods[9] = 11;
      typePeriods[8] = 11;
      typePeriods[13] = 19;
      typePeriods[14] = 8;
      typePeriods[15] = 14;
      typePeriods[16] = 5;

   }

   /**
    * A new array is built on each call, so callers may change the result. Entry 24 has no named
    * constant.
    */
   public static int[] airTypes()
   {
      final int[] types =
      {
         TYPE_F16BOMB,
         TYPE_F16MISSILE,
         TYPE_HMISSILE,
         TYPE_BOMB,
         TYPE_MISSILE,
         TYPE_BOSSMISSILE,
         24
      };
      return types;
   }

   /**
    * Bullet.collideWith uses this list to decide which hits count toward GameSession.hits. It
    * includes TYPE_F16PLANE and TYPE_NMISSILE as well as surface units.
    */
   public static int[] groundTypes()
   {
      final int[] types =
      {
         TYPE_MACHINEGUN,
         TYPE_ROCKETGUN,
         TYPE_HELICOPTER,
         TYPE_JEEP,
         TYPE_BOAT,
         TYPE_TANK,
         TYPE_ROCKETLAUNCHER,
         TYPE_SOLDIER1,
         TYPE_BUNKER,
         TYPE_RADAR,
         TYPE_NROCKETGUN,
         TYPE_NMISSILE,
         TYPE_F16PLANE,
         TYPE_BOSSCOPTER,
         TYPE_BOSSTANK,
         TYPE_BOSSBOAT
      };
      return types;
   }

   /**
    * Scans the whole array with no early exit. It returns false for a null or empty array and true
    * if type appears anywhere in it.
    */
   public final boolean hasType(final int[] types)
   {
      if (types == null)
      {
         return false;
      }
      boolean result = false;
      for (int i = 0; i < types.length; i++)
      {
         if (types[i] == type)
         {
            result = true;
         }
      }
      return result;
   }

   /**
    * Resets health from typeHealth and the scale to unit size but leaves behavior unchanged, so
    * callers such as Bullet call createBehavior afterwards. t must lie within the 60 table slots.
    */
   public final void setType(int t)
   {
      type = t;
      health = typeHealth[type];
      scale.x = 1;
      scale.y = 1;
      scale.z = 1;
   }

   public int type;
   public Vector3 scale = new Vector3();
   public Vector3 velocity = new Vector3();
   public float posX, posY, posZ;
   public float rotX, rotY, rotZ;
   public float health;
   public final static int TYPE_PLANE = 1;
   public final static int TYPE_HELICOPTER = 2;
   public final static int TYPE_F16PLANE = 3;
   public final static int TYPE_MACHINEGUN = 5;
   public final static int TYPE_ROCKETGUN = 6;
   public final static int TYPE_RADAR = 7;
   public final static int TYPE_JEEP = 4;
   public final static int TYPE_TANK = 8;
   public final static int TYPE_ROCKETLAUNCHER = 9;
   public final static int TYPE_SOLDIER1 = 11;
   public final static int TYPE_NROCKETGUN = 12;
   public final static int TYPE_BOAT = 13;
   public final static int TYPE_BUNKER = 10;
   public final static int TYPE_BOMB = 21;
   public final static int TYPE_MISSILE = 20;
   public final static int TYPE_BOSSCOPTER = 14;
   public final static int TYPE_BOSSTANK = 15;
   public final static int TYPE_BOSSBOAT = 16;
   public final static int TYPE_BOSSMISSILE = 23;
   public final static int TYPE_NMISSILE = 22;
   public final static int TYPE_F16BOMB = 17;
   public final static int TYPE_F16MISSILE = 18;
   public final static int TYPE_HMISSILE = 19;
   /**
    * createBehavior sets this when a TYPE_PLANE object gets its behaviour, and a later plane
    * replaces it.
    */
   public static GameObject player = null;
   public Behavior behavior;

   public GameObject()
   {
      scale.x = 1;
      scale.y = 1;
      scale.z = 1;
   }

   /**
    * Health comes from typeHealth first, and only the player overrides it with
    * GameState.startHealth. Types with no case, decorations among them, fall to default and get a
    * StaticObject, so behavior is non-null after any call.
    */
   public final void createBehavior()
   {
      health = typeHealth[type];
      switch (type)
      {
         case TYPE_PLANE:
            behavior = new PlayerPlane(this);
            player = this;
            player.health = GameState.startHealth;
            return;
         case TYPE_HELICOPTER:
            behavior = new HelicopterUnit(this);
            return;
         case TYPE_F16PLANE:
            behavior = new BomberUnit(this);
            return;
         case TYPE_TANK:
         case TYPE_ROCKETLAUNCHER:
         case TYPE_BOAT:
         case TYPE_JEEP:
            behavior = new GroundUnit(this);
            return;


         case TYPE_SOLDIER1:
            behavior = new GroundUnit(this);
            return;
         case TYPE_BUNKER:
            behavior = new SpawnerUnit(this);
            return;
         case TYPE_MACHINEGUN:
         case TYPE_ROCKETGUN:
            behavior = new TurretUnit(this);
            return;
         case TYPE_NROCKETGUN:
            behavior = new StaticObject(this);
            return;
         case TYPE_BOSSCOPTER:
            behavior = new BossHelicopter(this);
            return;
         case TYPE_BOSSTANK:
            behavior = new BossTank(this);
            return;
         case TYPE_BOSSBOAT:
            behavior = new BossSubmarine(this);
            return;
         case TYPE_RADAR:
            behavior = new StaticObject(this);
            return;
         default:
            behavior = new StaticObject(this);
            return;
      }

   }

   /**
    * Position advances before the behaviour runs, so the behaviour sees this step's moved
    * position.
    */
   public final void update(float dt)
   {
      move(dt);
      if (behavior != null)
      {
         behavior.update(dt);
      }
   }

   private void move(float dt)
   {
      // Explicit Euler step: with velocity.x 10 and dt 0.5, posX grows by 5.
      posX += velocity.x * dt;
      posY += velocity.y * dt;
      posZ += velocity.z * dt;
   }

   public final void register()
   {
      ActiveObjects.add(this);
   }

   public final void unregister()
   {
      ActiveObjects.remove(this);
   }

   public final float getProgress()
   {
      // Returning early keeps types that have no period away from the modulo and divisions below.
      if (typePeriods[type] == 0)
      {
         return 0;
      }

      float result = 0;
      switch (type)
      {
         case TYPE_BOSSCOPTER:
         case TYPE_BOSSTANK:
         case TYPE_BUNKER:
         case TYPE_BOAT:
         case TYPE_JEEP:
         case TYPE_PLANE:
         case TYPE_HELICOPTER:
         case TYPE_RADAR:
         case TYPE_ROCKETLAUNCHER:
            // Cyclic value: time 20 with period 9 gives index 2 and a result of 2/9, about 0.22.
            // It wraps to 0 every period.
            int index = ((int)(behavior.time)) % typePeriods[type];
            result = ((float)(index)) / typePeriods[type];
            break;

         case TYPE_ROCKETGUN:
         case TYPE_MACHINEGUN:
            // The turret angle in radians is divided by pi, so an angle of pi/2 gives 0.5.
            result = (float)(((TurretUnit)behavior).angle / Math.PI);
            break;

         case TYPE_TANK:
            // A full turn maps to 1, so a turret angle of pi gives 0.5.
            result = (float)(((GroundUnit)behavior).turretAngle / (2.0 * Math.PI));
            break;

         case TYPE_SOLDIER1:
            float frame = 0;
            GroundUnit soldier = (GroundUnit)(behavior);

            if ((soldier.hasFlag(8) || soldier.hasFlag(4)))
            {
               // Scales weaponAngle so that pi/2 becomes frame 10.
               frame = 10f * soldier.weaponAngle / (float)(Math.PI / 2.0f);
            }

            if (soldier.hasFlag(1) || soldier.hasFlag(2))
            {
               // A 22-frame loop starting at frame 21: time 10 gives 21 + 25 % 22 = 24. It
               // replaces the aiming frame when both flag pairs are set.
               frame = 21 + (int)(soldier.time * 2.5f) % 22;
            }

            // The dying frame depends on rotY. Below -2pi it uses frames 55 to about 73.8, and
            // otherwise rotY <= 0 uses 77 to about 113.6. For positive rotY the earlier frame
            // stays. Elapsed time over dyingTime is capped at 0.99.
            if (health <= 0)
            {
               if (rotY < -2.0f * Math.PI)
               {
                  frame = (soldier.time - soldier.lastAttackTime) / GroundUnit.dyingTime;
                  if (frame >= 1) frame = 0.99f;
                  frame = 55 + frame * 19;
               }
               else if (rotY <= 0)
               {
                  frame = (soldier.time - soldier.lastAttackTime) / GroundUnit.dyingTime;
                  if (frame >= 1) frame = 0.99f;
                  frame = 77 + frame * 37;
               }
            }

            // Frames are divided by the soldier period of 115, so frame 24 gives about 0.21.
            result = frame / typePeriods[type];
            break;

         case TYPE_NROCKETGUN:
            // Ramps up from time 50 to 100, then down from 100 to 200. Time 75 gives 0.5 and time
            // 150 gives 0.5. Time 50 or below, or 200 and above, gives 0.
            if (behavior.time <= 50)
            {
               result = 0;
            }
            else if (behavior.time < 100 && behavior.time > 50)
            {
               result = (behavior.time - 50) / 50.0f;
            }
            else if (behavior.time < 200)
            {
               result = 1 - (behavior.time - 100) / 100f;
            }
            else
            {
               result = 0;
            }
            break;

         case TYPE_BOSSBOAT:
            // A startTime of 0 means the sequence has not started. The value rises over 20 units
            // of elapsed time, holds at 1 until 70, then falls over 20. Elapsed 10 gives 0.5 and
            // elapsed 80 gives 0.5. Past 90 no branch matches and the result stays 0.
            if ((((BossSubmarine)behavior).startTime == 0))
            {
               result = 0;
            }
            else if ((((BossSubmarine)behavior).time - ((BossSubmarine)behavior).startTime <= 20))
            {
               result = (((BossSubmarine)behavior).time - ((BossSubmarine)behavior).startTime) / 20.0f;
            }
            else if ((((BossSubmarine)behavior).time - ((BossSubmarine)behavior).startTime <= 70))
            {
               result = 1;
            }
            else if ((((BossSubmarine)behavior).time - ((BossSubmarine)behavior).startTime <= 90))
            {
               result = 1 - (((BossSubmarine)behavior).time - ((BossSubmarine)behavior).startTime - 70) / 20.0f;
            }
            break;
      }
      return result;
   }

   /**
    * Gives the right edge of the hitbox in world X. An object whose type has no box counts as a
    * point at posX.
    */
   public final float getMaxX()
   {
      if (Hitboxes.maxBounds[type] == null)
      {
         return posX;
      }
      return (posX + Hitboxes.maxBounds[type].x);
   }

   /**
    * The left-edge counterpart of getMaxX, which also falls back to posX.
    */
   public final float getMinX()
   {
      if (Hitboxes.minBounds[type] == null)
      {
         return posX;
      }
      return (posX + Hitboxes.minBounds[type].x);
   }

   /**
    * Loads game objects from given .lev file
    *- Format of *.lev file:
    *-  total: number                 // total objects number
    *-  object: objectName            // name of the object
    *-  pos: px, py, pz               // position
    *-  rot: rx, ry, rz               // rotation
    *-  scale: sx, sy, sz             // scaling factor
    *-  object: objectName
    *-  pos: px, py, pz
    *-  rot: rx, ry, rz
    *-  scale: sx, sy, sz
    *-  ...
    */
   public static void loadLevel(String resName)
   {
      InputStream inStream = null;
      DataInputStream dIn = null;
      Vector inObjects = new Vector();
      try
      {
         inStream = Main.getResource(resName);
         dIn = new DataInputStream(inStream);
         String entry = Strings.readEntry(dIn, false);
         int totalObjects = 0;
         GameObject lastObject = null;
         int progress = 0;
         // Each entry is routed by its first token, and entries that match no key are ignored.
         // pos, rot and scale apply to the most recent object entry. That includes an object whose
         // name was not found: it is built but never added, so those values are lost.
         while (entry != null)
         {
            progress++;
            if (Strings.getToken(entry, 1).equals(totalKey))
            {
               totalObjects = Integer.parseInt(Strings.getToken(entry, 2));
            }
            if (Strings.getToken(entry, 1).equals(objectKey))
            {
               String currentName = Strings.getToken(entry, 2);
               int index = indexOf(typeNames, currentName);
               lastObject = new GameObject();
               if (index != -1)
               {
                  // type is assigned directly rather than through setType, which leaves health and
                  // behaviour to createBehavior in buildLists.
                  lastObject.type = index;
                  inObjects.addElement(lastObject);
               }
            }
            if (Strings.getToken(entry, 1).equals(posKey))
            {
               lastObject.posX = Float.parseFloat(Strings.getToken(entry, 2));
               lastObject.posY = Float.parseFloat(Strings.getToken(entry, 3));
               lastObject.posZ = Float.parseFloat(Strings.getToken(entry, 4));
            }
            if (Strings.getToken(entry, 1).equals(rotKey))
            {
               lastObject.rotX = Float.parseFloat(Strings.getToken(entry, 2));
               lastObject.rotY = Float.parseFloat(Strings.getToken(entry, 3));
               lastObject.rotZ = Float.parseFloat(Strings.getToken(entry, 4));
            }
            if (Strings.getToken(entry, 1).equals(scaleKey))
            {
               lastObject.scale.x = Float.parseFloat(Strings.getToken(entry, 2));
               lastObject.scale.y = Float.parseFloat(Strings.getToken(entry, 3));
               lastObject.scale.z = Float.parseFloat(Strings.getToken(entry, 4));
            }
            entry = Strings.readEntry(dIn, false);
            // The loading bar starts at 25 and grows by 25 over 180 entries. After 90 entries it
            // is 25 + 2250/180 = 37 with integer division, and more than 180 entries push it past
            // 50.
            Layout.setProgress(25 + progress * 25 / 180);
         }
      }
      catch (Exception e)
      {
      }
      finally
      {
         // Both streams are closed whether the read loop ended normally or through an exception.
         try
         {
            if (dIn != null)
            {
               dIn.close();
            }
            if (inStream != null)
            {
               inStream.close();
            }
         }
         catch (Exception e)
         {
         }
      }

      // This runs even after a read stopped by an exception, so objects gathered before it are
      // still built into the lists. Exceptions here are also discarded.
      try
      {
         objects = new GameObject[inObjects.size()];
         inObjects.copyInto(objects);

         buildLists();
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Converts file axes to game axes so that file Z becomes posY, the height compared with the
    * ground: (x, 2, 5) becomes (x, 5, -2).
    */
   private static void flipYZ(GameObject obj)
   {
      float y = obj.posY;
      obj.posY = obj.posZ;
      obj.posZ = -y;
   }

   /**
    * Sorting comes first, so one pass in sorted order leaves both output arrays in ascending posX.
    * The axis swap must come before snapToGround, which reads the swapped posZ.
    */
   private static void buildLists()
   {
      sortByX();
      for (int i = 0; i < objects.length; i++)
      {
         objects[i].createBehavior();
         flipYZ(objects[i]);
      }

      Vector dec = new Vector();
      Vector unts = new Vector();
      for (int i = 0; i < objects.length; i++)
      {
         boolean hit = false;
         for (int t = 0; t < decorationTypes.length; t++)
         {
            if (objects[i].type == decorationTypes[t]) hit = true;
         }

         if (hit) dec.addElement(objects[i]);
         else unts.addElement(objects[i]);
      }

      decorations = new GameObject[dec.size()];
      units = new GameObject[unts.size()];
      dec.copyInto(decorations);
      unts.copyInto(units);
      // Clearing objects leaves decorations and units as the only holders, so gcAndWait below can
      // reclaim the array.
      objects = null;

      for (int i = 0; i < units.length; i++)
      {
         switch (units[i].type)
         {
            case TYPE_BUNKER:
            case TYPE_ROCKETGUN:
            case TYPE_MACHINEGUN:
            case TYPE_NROCKETGUN:
               // Only these fixed unit types are placed at ground height. No break is needed
               // because this is the last case group.
               snapToGround(units[i]);
         }
      }

      Main.gcAndWait();
   }

   /**
    * Exchange sort into ascending posX with O(n^2) comparisons. It is not stable: [2a, 2b, 1]
    * becomes [1, 2b, 2a].
    */
   private static void sortByX()
   {
      for (int i = 0; i < objects.length - 1; i++)
      {
         for (int j = i + 1; j < objects.length; j++)
         {
            if (objects[i].posX > objects[j].posX)
            {
               GameObject r = objects[i];
               objects[i] = objects[j];
               objects[j] = r;
            }
         }
      }
   }

   /**
    * Sets posY to the height GameSession.project returns at (posX, -posZ), the same lookup
    * Bullet.touchGround uses.
    */
   private static void snapToGround(GameObject obj)
   {
      obj.posY = GameSession.project(obj.posX, -obj.posZ);
   }

   /**
    * The first match wins and null slots are skipped. A null name or no match returns -1, which
    * loadLevel treats as an unknown object.
    */
   private static int indexOf(String[] names, String searchName)
   {
      if (searchName != null)
      {
         for (int i = 0; i < names.length; i++)
         {
            if (names[i] != null && names[i].equals(searchName))
            {
               return i;
            }
         }
      }
      return -1;
   }
}
