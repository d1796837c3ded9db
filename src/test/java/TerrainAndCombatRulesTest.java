/*
 * Tests single rules of the game's classes directly instead of through play: terrain height and
 * water, reading map and level files, building grid meshes, hitbox overlap and hits, weapon
 * cooldown and shots, steering targets, kill rewards, and the camera against the terrain window.
 * Small helpers build maps, units and shots by hand, and the tests call game methods on them. They
 * share static state such as GameSession.track and ActiveObjects; @After clears the registered
 * objects, so counts start from zero in each test. Some tests set static values such as typeBounty
 * or killsByType for themselves, and restore typeBounty afterwards.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.VertexBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The rules the play rests on, on the game's own classes. The loaders need Main.instance, so the
// MIDlet is started and left in its menu, where the game loop touches none of the world's statics.
public class TerrainAndCombatRulesTest
{
  @Before
  public void inMenu() throws Exception
  {
    MidletHarness.start();
  }

  @After
  public void clearRegistered()
  {
    ActiveObjects.clear();
  }

  private static TerrainMap level1Map()
  {
    // The map is read from the class path with no tiles or window; windowedLevel1Map adds those.
    TerrainMap map = new TerrainMap();
    map.load("/levels/level1.map");
    return map;
  }

  // level1.map with the window GameSession.load sets: ten tiles of two segments
  private static TerrainMap windowedLevel1Map()
  {
    TerrainMap map = level1Map();
    map.tiles = new TerrainTile[10][1];
    for (int i = 0; i < map.tiles.length; ++i)
    {
      map.tiles[i][0] = new TerrainTile();
      map.tiles[i][0].setSlots(new GridMesh(), new GridMesh());
    }
    map.setWindow(0, 0, 2, map.rows);
    return map;
  }

  private static void loadLevel1()
  {
    GameSession.track = level1Map(); // snapToGround reads it
    GameObject.loadLevel("/levels/level1.lev");
  }

  private static GameObject unit(int type, float x, float y)
  {
    GameObject object = new GameObject();
    object.type = type;
    object.posX = x;
    object.posY = y;
    // createBehavior runs only after type and position are set; loadLevel1 shows the player type
    // ends up with a PlayerPlane behaviour.
    object.createBehavior();
    return object;
  }

  // A player's shot as Weapon.fire makes it: it may hit ground types
  private static GameObject playerShot(float x, float y)
  {
    GameObject shot = new GameObject();
    shot.setType(GameObject.TYPE_F16BOMB);
    shot.posX = x;
    shot.posY = y;
    shot.behavior = new Bullet(shot);
    shot.behavior.setHitTypes(GameObject.groundTypes(), true);
    return shot;
  }

  // --- terrain height

  @Test
  public void heightIsBilinearInsideSegment()
  {
    // heights 36 40 / 37 40 at the corners of the first segment, pivot (0, -200)
    assertEquals(37.375f, level1Map().getHeightAt(25, -150), 1e-4f);
  }

  @Test
  public void waterLevelWinsOnlyOverLowerLand()
  {
    TerrainMap map = level1Map();
    // At x 2500, level 1's water lies at height 0 above land at -40, so the water wins; lowered to
    // -100 it is below the land, and the land's -40 is returned.
    assertEquals("water at 0 over land at -40", 0, map.getHeightAt(2500, 0), 0);
    map.waters[0].pivotZ = -100;
    assertEquals(-40, map.getHeightAt(2500, 0), 0);
  }

  @Test
  public void heightIsZeroOutsideMap()
  {
    TerrainMap map = level1Map();
    // The map covers x 0..6000 (60 columns of 100) and y -200..200 (4 rows of 100 from pivot
    // -200), so x -150 and 6150 and y 250 and -350 all lie outside.
    assertEquals(0, map.getHeightAt(-150, 0), 0);
    assertEquals(0, map.getHeightAt(6150, 0), 0);
    assertEquals(0, map.getHeightAt(1000, 250), 0);
    assertEquals(0, map.getHeightAt(1000, -350), 0);
  }

  @Test
  public void waterPatchContainsItsEdges()
  {
    WaterPatch water = new WaterPatch();
    // init takes position, columns, rows and segment sizes: 4 segments of 25 give x 100..200 and 2
    // rows of 10 give y 50..70; both edges count as inside, and 0.1 beyond them does not.
    water.init(100, 50, 7, 4, 2, 25, 10); // x 100..200, y 50..70
    assertTrue(water.contains(100, 50));
    assertTrue(water.contains(200, 70));
    assertFalse(water.contains(99.9f, 60));
    assertFalse(water.contains(200.1f, 60));
    assertFalse(water.contains(150, 49.9f));
    assertFalse(water.contains(150, 70.1f));
  }

  // --- track and level files

  @Test
  public void level1MapReadsGridPivotAndWater()
  {
    TerrainMap map = level1Map();
    assertEquals(60, map.cols);
    assertEquals(4, map.rows);
    assertEquals(100, map.segmentWidth, 0);
    assertEquals(-200, map.pivotY, 0);
    assertEquals(1, map.waters.length);
    WaterPatch water = map.waters[0];
    assertEquals(2200, water.pivotX, 0);
    assertEquals(8, water.cols);
    assertEquals(4, water.rows);
    assertEquals(100, water.segmentWidth, 0);
    // The water starts at x 2200 and spans 8 × 100 = 800, so x 3000 is its right edge, which still
    // counts as inside.
    assertTrue(water.contains(3000, 200));
  }

  @Test
  public void level1LevelSplitsUnitsFromDecorationsAndFindsPlayer()
  {
    loadLevel1();
    assertEquals(2, GameObject.decorations.length);
    assertEquals(10, GameObject.units.length); // 12 objects, 2 of them palms
    GameObject player = GameObject.player;
    assertSame(GameObject.units[0], player);
    assertTrue(player.behavior instanceof PlayerPlane);
    assertEquals("Z-up height becomes Y", 250, player.posY, 0);
    // The boss comes last, the furthest right once units are sorted by x.
    assertEquals(GameObject.TYPE_BOSSCOPTER, GameObject.units[9].type);
  }

  // Loads a level the game reads from the class path, written from the given object lines
  private void loadLevelText(String objects) throws Exception
  {
    // The file is written next to the compiled test classes, a class path root, so the game can
    // open it as /written.lev; it is deleted once loaded, even if loading fails.
    File file = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "written.lev");
    // The header line goes first, and every line ends in CRLF.
    Files.write(file.toPath(), ("total: 4\r\n" + objects + "\r\n").getBytes("US-ASCII"));
    try
    {
      GameSession.track = level1Map();
      GameObject.loadLevel("/written.lev");
    }
    finally
    {
      file.delete();
    }
  }

  @Test
  public void levelUnitsAreSortedByX() throws Exception
  {
    // the shipped levels are already in order, so the game reads one that is not
    String text = "";
    // Of the four objects, the palm becomes a decoration and the other three come out ordered:
    // black_shark 400, jeep 600, tank 900.
    for (String[] object : new String[][] { { "tank", "900" }, { "black_shark", "400" }, { "palm", "100" }, { "jeep", "600" } })
      text += "object: " + object[0] + "\r\npos: " + object[1] + " 0 40\r\nrot: 0 0 0\r\nscale: 1 1 1\r\n";
    loadLevelText(text);
    assertEquals(3, GameObject.units.length);
    assertEquals(400, GameObject.units[0].posX, 0);
    assertEquals(600, GameObject.units[1].posX, 0);
    assertEquals(900, GameObject.units[2].posX, 0);
  }

  @Test
  public void levelKeepsScaleAndSkipsUnknownObjectWithItsLines() throws Exception
  {
    // The unknown ufo object is skipped together with its pos and scale lines, so its scale 3
    // never reaches the player, which keeps scale 2.
    loadLevelText("object: black_shark\r\npos: 400 0 250\r\nscale: 2 2 2\r\n"
      + "object: ufo\r\npos: 500 0 40\r\nscale: 3 3 3\r\n");
    assertEquals(1, GameObject.units.length);
    assertEquals(400, GameObject.player.posX, 0);
    assertEquals(2, GameObject.player.scale.x, 0);
  }

  @Test
  public void lastTokenCountsWithoutLineEnd()
  {
    // Token 2 of "width: 60" is "60": counting starts at 1, and the last token has no line end
    // after it.
    assertEquals("60", Strings.getToken("width: 60", 2));
  }

  @Test
  public void turretsAreSnappedToGroundOthersKeepTheirHeight()
  {
    loadLevel1();
    GameObject turret = null, jeep = null;
    for (GameObject unit : GameObject.units)
    {
      if (unit.type == GameObject.TYPE_MACHINEGUN) turret = unit;
      if (unit.type == GameObject.TYPE_JEEP && jeep == null) jeep = unit;
    }
    // The turret's file height is replaced by the terrain height 30.5 at x 1650, while the first
    // jeep keeps its 35.
    assertEquals("terrain at x 1650, file says 30", 30.5f, turret.posY, 1e-4f);
    assertEquals(35, jeep.posY, 0);
  }

  // --- mesh slots

  @Test
  public void gridMeshBuildsFourVerticesPerSegmentWithYZSwap()
  {
    WaterPatch grid = new WaterPatch();
    // The grid is 3 × 2 at (10, 20, 30) with segments 5 wide and 7 deep; draw(1, 0, 2, 2) builds a
    // 2 × 2 block of segments from column 1, row 0, giving 4 segments of four vertices, 16 in all.
    grid.init(10, 20, 30, 3, 2, 5, 7);
    GridMesh slot = new GridMesh();
    slot.target = grid;
    slot.draw(1, 0, 2, 2);
    try
    {
      assertSame(GameScene.scene, slot.mesh.getParent());
      VertexBuffer buffer = slot.mesh.getVertexBuffer();
      assertEquals(16, buffer.getVertexCount());
      short[] positions = new short[16 * 3];
      buffer.getPositions(null).get(0, 16, positions);
      // segment (1,0) corner 0 is grid point (1,0) = (15, 20, 30); Y and Z swap, depth negated
      assertArrayEquals(new short[] { 15, 30, -20 }, java.util.Arrays.copyOfRange(positions, 0, 3));
      // the last vertex: segment (2,1) corner 3 = grid point (3,2) = (25, 34, 30)
      assertArrayEquals(new short[] { 25, 30, -34 }, java.util.Arrays.copyOfRange(positions, 45, 48));
      short[] normal = new short[3];
      buffer.getNormals().get(0, 1, normal);
      // The normal (0, 127, 0) points straight up along Y after the swap.
      assertArrayEquals(new short[] { 0, 127, 0 }, normal);
      // That is 4 segments × 2 triangles × 3 indices = 24.
      assertEquals("two triangles a segment", 4 * 2 * 3, slot.mesh.getIndexBuffer(0).getIndexCount());
    }
    finally
    {
      // free takes the mesh out of the scene, so later tests count the scene's children from the
      // same base.
      slot.free();
    }
  }

  @Test
  public void gridMeshRedrawFreesPreviousMesh()
  {
    WaterPatch grid = new WaterPatch();
    grid.init(0, 0, 0, 2, 2, 10, 10);
    GridMesh slot = new GridMesh();
    slot.target = grid;
    slot.draw(0, 0, 2, 2);
    Mesh first = slot.mesh;
    int children = GameScene.scene.getChildCount();
    // Redrawing replaces the mesh: the old one leaves the scene and the child count stays the
    // same; a draw with zero columns leaves no mesh and one child fewer.
    slot.draw(0, 0, 1, 1);
    assertNull(first.getParent());
    assertSame(GameScene.scene, slot.mesh.getParent());
    assertEquals(children, GameScene.scene.getChildCount());
    slot.draw(0, 0, 0, 1);
    assertNull(slot.mesh);
    assertEquals(children - 1, GameScene.scene.getChildCount());
  }

  // --- collisions

  @Test
  public void overlapsOnlyWhenBoxesMeetOnEveryAxis()
  {
    GameObject jeep = unit(GameObject.TYPE_JEEP, 0, 0); // box x -44..44, y 0..44, z -22..22
    // A jeep at (80, 40) has x 36..124, which meets -44..44, and y 40..84, which meets 0..44, so
    // the boxes overlap.
    assertTrue(Hitboxes.overlaps(jeep, unit(GameObject.TYPE_JEEP, 80, 40)));
    assertTrue("one box inside the other", Hitboxes.overlaps(playerShot(0, 20), jeep));
    // At x 89 the box starts at 45, past 44; at y 45 it starts past the top, 44.
    assertFalse(Hitboxes.overlaps(jeep, unit(GameObject.TYPE_JEEP, 89, 0)));
    assertFalse(Hitboxes.overlaps(jeep, unit(GameObject.TYPE_JEEP, 0, 45)));
    GameObject deeper = unit(GameObject.TYPE_JEEP, 0, 0);
    // At z 45 the box spans 23..67, past 22.
    deeper.posZ = 45;
    assertFalse(Hitboxes.overlaps(jeep, deeper));
    assertFalse("no box, no hit", Hitboxes.overlaps(jeep, unit(25, 0, 0)));
  }

  @Test
  public void tryHitHurtsBothLinkedObjectsAndIgnoresUnlinked()
  {
    GameObject shot = playerShot(0, 20);
    GameObject jeep = unit(GameObject.TYPE_JEEP, 0, 0), otherJeep = unit(GameObject.TYPE_JEEP, 10, 0);
    jeep.health = otherJeep.health = 500;
    // After both calls, the shot, which starts at health 1, has lost the jeep's typeBounty and the
    // jeep has lost the bomb's, so typeBounty is also the damage each type deals here.
    assertTrue(shot.behavior.tryHit(jeep));
    assertTrue(jeep.behavior.tryHit(shot));
    assertEquals(1 - GameObject.typeBounty[GameObject.TYPE_JEEP], shot.health, 0);
    assertEquals(500 - GameObject.typeBounty[GameObject.TYPE_F16BOMB], jeep.health, 0);
    assertFalse("ground units do not hit each other", jeep.behavior.tryHit(otherJeep));
    // The other jeep keeps its full 500.
    assertEquals(500, otherJeep.health, 0);
  }

  // --- weapons

  @Test
  public void weaponFiresOnlyWhenReadyAndCountsShotsDown()
  {
    GameObject owner = unit(GameObject.TYPE_HELICOPTER, 500, 300);
    // Weapon type 6 with two shots: the first fire uses one and starts the cooldown.
    Weapon rockets = new Weapon(6, 2);
    rockets.attach(owner, 0);
    rockets.setAngle(0);
    assertTrue(rockets.fire());
    assertEquals(1, rockets.shotsLeft);
    assertFalse("cooling down", rockets.fire());
    assertEquals(1, rockets.shotsLeft);
    int frames = 0;
    // Update runs one frame at a time, capped at 100, until the weapon is ready; readiness must
    // come after phases 1 and 2 of type 6's phaseDurations, with up to two frames more.
    while (!rockets.isReady() && frames < 100)
    {
      rockets.update(1);
      ++frames;
    }
    float phases = Weapon.phaseDurations[6][1] + Weapon.phaseDurations[6][2];
    assertTrue(frames + " frames", frames >= phases && frames <= phases + 2);
    assertTrue(rockets.fire());
    assertEquals(0, rockets.shotsLeft);
  }

  @Test
  public void firedRocketKeepsItsHeadingWhenWeaponIsReaimed()
  {
    Weapon rockets = new Weapon(6, 2);
    rockets.attach(unit(GameObject.TYPE_HELICOPTER, 500, 300), 0);
    rockets.setAngle(0);
    assertTrue(rockets.fire());
    // The new rocket is the last registered object.
    Rocket rocket = (Rocket)ActiveObjects.objects[ActiveObjects.count - 1].behavior;
    // Turning the weapon by 90 degrees afterwards leaves the rocket heading along +x, (1, 0).
    rockets.setAngle((float)(Math.PI / 2));
    assertEquals(1, rocket.heading.x, 0.001f);
    assertEquals(0, rocket.heading.y, 0.001f);
  }

  @Test
  public void weaponWithNoShotsLeftCannotFire()
  {
    Weapon empty = new Weapon(6, 0);
    empty.attach(unit(GameObject.TYPE_HELICOPTER, 500, 300), 0);
    empty.setAngle(0);
    // With zero shots, fire refuses, the weapon still reports ready, and no object is registered.
    assertFalse(empty.fire());
    assertTrue(empty.isReady());
    assertEquals(0, ActiveObjects.count);
  }

  @Test
  public void tankGunFiresOnlyWhenReadySoItsBurstLasts()
  {
    loadLevel1(); // the tank turns its gun towards the player
    GameSession.camera.x = 1000;
    GameSession.viewWidth = 600; // the tank stays on screen, away from the view's edges
    GameObject tank = unit(GameObject.TYPE_TANK, 1000, 40);
    tank.behavior.random = new Random() { public float nextFloat() { return 0.9f; } }; // no rolls: gun, five shots
    tank.behavior.time = 20; // past its first attack
    for (int frame = 0; frame < 5; ++frame)
      tank.behavior.update(1);
    assertTrue("five shots take longer than five frames", tank.behavior.hasFlag(8));
  }

  // --- steering targets

  @Test
  public void newSteeringTargetsRestOnGroundUnderTheUnitsDepth() throws Exception
  {
    TerrainMap map = level1Map();
    GameSession.track = map;
    GameSession.camera.x = 1000;
    Random lowest = new Random() { public float nextFloat() { return 0; } }; // every roll, lowest target
    // 250 high at depth 100; 250 read as a depth is off the map
    GameObject boss = unit(GameObject.TYPE_BOSSCOPTER, 1000, 250), helicopter = unit(GameObject.TYPE_HELICOPTER, 1000, 250);
    // Depth -100 matches map y 100, the point whose ground height is read below.
    boss.posZ = helicopter.posZ = -100;
    boss.behavior.random = helicopter.behavior.random = lowest;
    boss.behavior.updateSelf(1);
    helicopter.behavior.updateSelf(1);
    // The flag is cleared after the updates, so later tests start with a moving camera.
    GameSession.cameraStopped = false;
    float ground = map.getHeightAt(1000, 100);
    assertTrue(ground > 0);
    // The boss's target is read by reflection, while HelicopterUnit exposes its own target
    // directly.
    Field bossTarget = BossHelicopter.class.getDeclaredField("target");
    bossTarget.setAccessible(true);
    // The lowest target is the ground plus the boss hitbox's top for the boss, and the ground
    // minus the helicopter hitbox's bottom for the helicopter.
    assertEquals(ground + Hitboxes.maxBounds[GameObject.TYPE_BOSSCOPTER].y, ((Vector3)bossTarget.get(boss.behavior)).y, 1e-3f);
    assertEquals(ground - Hitboxes.minBounds[GameObject.TYPE_HELICOPTER].y, ((HelicopterUnit)helicopter.behavior).target.y, 1e-3f);
  }

  // --- kill reward

  @Test
  public void deadGroundUnitPaysItsBountyOnce()
  {
    GameSession.track = level1Map();
    // A fresh killsByType array makes the count start at 0; the jeep's bounty is set to 70 and
    // restored in finally.
    GameSession.killsByType = new int[60];
    int bounty = GameObject.typeBounty[GameObject.TYPE_JEEP];
    GameObject.typeBounty[GameObject.TYPE_JEEP] = 70;
    try
    {
      GameObject jeep = unit(GameObject.TYPE_JEEP, 1000, 35);
      jeep.health = 0;
      int score = GameState.score;
      // Two updates after death must pay the 70 and count the kill only once.
      jeep.behavior.update(1);
      jeep.behavior.update(1);
      assertEquals(score + 70, GameState.score);
      assertEquals(1, GameSession.killsByType[GameObject.TYPE_JEEP]);
    }
    finally
    {
      GameObject.typeBounty[GameObject.TYPE_JEEP] = bounty;
    }
  }

  @Test
  public void deadProjectilePaysNothing()
  {
    GameSession.track = level1Map();
    GameSession.killsByType = new int[60];
    GameObject shot = playerShot(1000, 300);
    shot.health = 0;
    int score = GameState.score;
    // A dead shot neither scores nor counts as a kill.
    shot.behavior.update(1);
    assertEquals(score, GameState.score);
    assertEquals(0, GameSession.killsByType[GameObject.TYPE_F16BOMB]);
  }

  // --- camera and terrain window

  @Test
  public void cameraIsTrimmedToWindowLeftEdge()
  {
    TerrainMap map = windowedLevel1Map();
    // Three scrolls move originX right by three tiles of 2 × 100, 600 in all.
    for (int i = 0; i < 3; ++i)
      map.scrollRight();
    // The water patch gets its two slots as the tiles have.
    map.waters[0].setSlots(new GridMesh(), new GridMesh());
    GameSession.track = map;
    GameObject.loadLevel("/levels/level1.lev");
    GameSession.viewWidth = GameCanvas.scale * GameSession.viewHeight; // as GameSession.load sets it
    // These flags are cleared so that the update's only visible effect is the camera trim.
    GameSession.levelEnded = GameSession.cameraStopped = GameSession.nuclearBlast = false;
    GameSession.camera.x = map.originX + 50; // view's left edge far left of the window's
    GameObject.player.posX = GameSession.camera.x;
    // One update moves the camera to originX + viewWidth / 2, so the view's left edge meets the
    // window's.
    GameSession.update(1);
    assertEquals(map.originX + GameSession.viewWidth / 2, GameSession.camera.x, 1e-3f);
  }

  @Test
  public void scrollRightMovesWindowByOneTile()
  {
    TerrainMap map = windowedLevel1Map();
    TerrainTile left = map.tiles[0][0];
    float origin = map.originX, extent = map.extentX;
    // One scroll moves originX by one tile, 2 × 100 = 200, keeps extentX, and moves the leftmost
    // tile to the last place; ten tiles of two segments cover columns 0..19, so that tile now
    // starts at column 20.
    map.scrollRight();
    assertEquals(origin + 2 * map.segmentWidth, map.originX, 0);
    assertEquals(extent, map.extentX, 0);
    assertSame("the left tile is reused at the right end", left, map.tiles[9][0]);
    assertEquals(20, left.tileX);
  }
}
