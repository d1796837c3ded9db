/*
 * Holds the helpers the other test classes use to drive a level: loading level 1 from the menu,
 * getting back to the menu from any state, running set-up code while the game is paused, and
 * finding a unit by type. Its own tests check the state after start-up, centring of a forced
 * screen size, level loading with mesh-slot reuse, and play such as movement, scrolling, shooting
 * and a boss stopping the scroll. frozen relies on the loop leaving the world alone in
 * STATE_PAUSE, and it resumes play by setting the state directly.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.m3g.Mesh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Start and play level 1: the real MIDlet in MicroEmulator's headless host.
public class PlayTest
{
  @Before
  public void inMenu() throws Exception
  {
    MidletHarness.start();
  }

  @After
  public void backToMenu() throws Exception
  {
    toMenu();
  }

  // From any state: the pause screen's right soft key unloads the level and opens the menu.
  static void toMenu() throws Exception
  {
    // There are up to three tries: a failed wait inside a try is swallowed and the loop checks
    // again, so only the assert after the loop fails the test.
    for (int tries = 0; GameState.state != GameState.STATE_MENU && tries < 3; ++tries)
    {
      // Fire is released first, since a test may end with it held.
      Main.canvas.keyReleased('5');
      if (GameState.state == GameState.STATE_NAME)
      {
        Display.getDisplay(Main.instance).setCurrent(Main.canvas);
        displayEvents(); // the show/hide events it queues reset the keys
      }
      // If pauseGame leaves another state, the state is forced to STATE_PAUSE, where the right
      // soft key (-7) leads to the menu.
      GameState.pauseGame();
      if (GameState.state != GameState.STATE_PAUSE)
        GameState.state = GameState.STATE_PAUSE;
      // One frame runs in the pause state before the key is pressed.
      MidletHarness.runFrames(1);
      MidletHarness.press(-7);
      try { MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 3000); }
      catch (AssertionError e) { }
    }
    assertEquals(GameState.STATE_MENU, GameState.state);
  }

  static void displayEvents() throws InterruptedException
  {
    // Two callSerially rounds, each waiting up to five seconds, ensure the display events already
    // queued have been run.
    for (int i = 0; i < 2; ++i)
    {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(Main.instance).callSerially(done::countDown);
      assertTrue(done.await(5, TimeUnit.SECONDS));
    }
  }

  static void playLevel1() throws Exception
  {
    MidletHarness.choose(GameState.ITEM_PLAY);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_PLAYING, 15000);
  }

  // Runs a set-up step while the game sits on its pause screen (the loop leaves the world alone), then plays on.
  static void frozen(Runnable setup) throws Exception
  {
    // The state must read STATE_PAUSE, and one frame then runs so the loop has finished the frame
    // it was in before setup touches the world.
    GameState.pauseGame();
    assertEquals(GameState.STATE_PAUSE, GameState.state);
    MidletHarness.runFrames(1);
    setup.run();
    // Play resumes by setting the state directly, so no key input reaches the game.
    GameState.state = GameState.STATE_PLAYING;
  }

  static GameObject unitOfType(int type)
  {
    // Returns the first unit of that type in units order, and fails the test if there is none.
    for (GameObject unit : GameObject.units)
      if (unit.type == type)
        return unit;
    throw new AssertionError("no unit of type " + type);
  }

  @Test
  public void startUpReachesMenuWithStringsSettingsAndScene()
  {
    assertEquals(GameState.STATE_MENU, GameState.state);
    // res.dat: vibration present, two languages, more games: every item is offered
    assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6 }, GameState.menuItems);
    assertArrayEquals(new String[] { "en", "ru" }, Strings.languages);
    assertEquals("HIGH SCORES", Strings.localize("SCORES"));
    assertEquals("BLACK SHARK 3D", Strings.localize("TITLE"));
    assertEquals("PLAYER", GameState.playerName);
    assertFalse("ALT_INPUT: FALSE read over the default", GameConfig.altInput);
    assertTrue(GameConfig.vibraPresent);
    assertNotNull(GameScene.scene);
    assertSame(GameScene.camera, GameScene.scene.getActiveCamera());
    assertSame(GameScene.scene, GameScene.light.getParent());
    assertNotNull(GameState.sound);
    assertTrue(Assets.ready);
  }

  @Test
  public void forcedScreenSizeIsCentredOnDeviceScreen()
  {
    // The forced size is 40 narrower and 20 shorter than the device, so centring gives offsets of
    // 40 / 2 = 20 and 20 / 2 = 10.
    int deviceWidth = GameCanvas.screenWidth, deviceHeight = GameCanvas.screenHeight;
    Strings.table.put("SCSW", String.valueOf(deviceWidth - 40));
    Strings.table.put("SCSH", String.valueOf(deviceHeight - 20));
    try
    {
      GameConfig.loadSettings();
      assertEquals(deviceWidth - 40, GameCanvas.width);
      assertEquals(20, GameCanvas.offsetX);
      assertEquals(10, GameCanvas.offsetY);
      Main.canvas.sizeChanged(deviceWidth, deviceHeight); // the phone reports its screen again
      // The offsets must survive the size callback and not fall back to 0.
      assertEquals(20, GameCanvas.offsetX);
      assertEquals(10, GameCanvas.offsetY);
    }
    finally
    {
      // Both forced sizes are written back as 0 and reloaded, and the device size is reported
      // again, so the canvas returns to its earlier layout.
      Strings.table.put("SCSW", "0");
      Strings.table.put("SCSH", "0");
      GameConfig.loadSettings();
      Main.canvas.sizeChanged(deviceWidth, deviceHeight);
    }
  }

  @Test
  public void playLoadsLevel1WithUnitsTrackAndMeshSlots() throws Exception
  {
    playLevel1();
    toMenu();
    playLevel1(); // a second load reuses the slots
    frozen(() -> {
      // Level index 0 is level 1.
      assertEquals(0, GameState.level);
      assertEquals(60, GameSession.track.cols);
      assertEquals(10, GameObject.units.length);
      assertSame(GameObject.player, GameObject.units[0]);
      assertEquals(GameObject.TYPE_BOSSCOPTER, GameObject.units[9].type);
      GameWorld world = (GameWorld)Main.game;
      // Each terrain tile and each water patch takes two mesh slots; for example, 10 tiles and 1
      // water patch give 22.
      assertEquals(2 * GameSession.tiles.length + 2 * GameSession.track.waters.length, world.usedSlots);
      int meshes = 0;
      // Only Mesh children of the scene are counted, so the camera and light do not count.
      for (int i = 0; i < GameScene.scene.getChildCount(); ++i)
        if (GameScene.scene.getChild(i) instanceof Mesh)
          ++meshes;
      assertEquals("one mesh per used slot, none left from earlier loads", world.usedSlots, meshes);
      // Each used slot's mesh is a direct child of the scene.
      for (int i = 0; i < world.usedSlots; ++i)
        assertSame(GameScene.scene, ((GridMesh)world.slots.elementAt(i)).mesh.getParent());
    });
  }

  @Test
  public void cameraAndTerrainWindowScrollAsTilesArePassed() throws Exception
  {
    playLevel1();
    float startX = GameSession.camera.x;
    // The terrain window starts at origin 0 and moves in whole tiles, so its first scroll puts
    // originX at 200, one tile of two 100-wide segments.
    assertEquals(0, GameSession.track.originX, 0);
    MidletHarness.waitFor(() -> GameSession.track.originX > 0, 5000);
    assertTrue(GameSession.camera.x > startX);
    assertEquals(200, GameSession.track.originX, 0);
    assertTrue("window scrolls only once the view has left a tile behind",
      GameSession.track.originX < GameSession.camera.x - GameSession.viewWidth / 2);
  }

  @Test
  public void holdingRightMovesHelicopterRight() throws Exception
  {
    playLevel1();
    // The 16 frames without keys give a baseline, since the player also moves without input;
    // holding right must add more than 20 to it.
    float x0 = GameObject.player.posX;
    MidletHarness.runFrames(16);
    float x1 = GameObject.player.posX;
    Main.canvas.keyPressed('6');
    MidletHarness.runFrames(16);
    Main.canvas.keyReleased('6');
    float x2 = GameObject.player.posX;
    assertTrue("moved " + (x2 - x1) + " held, " + (x1 - x0) + " not", x2 - x1 > x1 - x0 + 20);
  }

  @Test
  public void holdingUpRaisesHelicopter() throws Exception
  {
    playLevel1();
    float y0 = GameObject.player.posY;
    // Without input, the height stays exactly the same over 12 frames.
    MidletHarness.runFrames(12);
    assertEquals(y0, GameObject.player.posY, 0);
    Main.canvas.keyPressed('2');
    MidletHarness.runFrames(12);
    Main.canvas.keyReleased('2');
    assertTrue(GameObject.player.posY > y0 + 30);
  }

  @Test
  public void gunShotsDestroyGroundUnitAndScoreRises() throws Exception
  {
    playLevel1();
    GameObject turret = unitOfType(GameObject.TYPE_MACHINEGUN);
    int[] before = new int[2];
    // The turret is brought into the gun's line, a little right of the player at its height
    // (moving the player to the turret would need the camera and terrain window moved too).
    frozen(() -> {
      GameObject player = GameObject.player;
      // The health is raised so the player survives the exchange of fire.
      player.health = 10000;
      turret.posX = player.posX + 250;
      turret.posY = player.posY - 55;
      turret.posZ = player.posZ;
      turret.register();
      before[0] = GameState.score;
      before[1] = GameSession.shotsFired;
    });
    MidletHarness.runFrames(12);
    assertTrue("untouched until the gun fires", turret.health > 0);
    Main.canvas.keyPressed('5');
    // Fire is held until the turret dies; finally releases it even when the wait times out, so the
    // key is not left down.
    try { MidletHarness.waitFor(() -> turret.health <= 0, 3000); }
    finally { Main.canvas.keyReleased('5'); }
    // The score must rise by exactly the machine gun's typeBounty.
    MidletHarness.waitFor(() -> GameState.score == before[0] + GameObject.typeBounty[GameObject.TYPE_MACHINEGUN], 2000);
    assertTrue(GameSession.shotsFired > before[1]);
    assertEquals(1, GameSession.killsByType[GameObject.TYPE_MACHINEGUN]);
  }

  @Test
  public void bossStopsScrollUntilDestroyed() throws Exception
  {
    playLevel1();
    GameObject boss = unitOfType(GameObject.TYPE_BOSSCOPTER);
    frozen(() -> {
      GameObject.player.health = 20000;
      boss.health = 1000000; // no collision with the player brings it down meanwhile
      // The boss is placed 250 right of the camera at height 400, in view.
      boss.posX = GameSession.camera.x + 250;
      boss.posY = 400;
      boss.register();
    });
    MidletHarness.waitFor(() -> GameSession.cameraStopped, 2000);
    assertSame(boss, GameSession.currentBoss);
    // While cameraStopped is set, 16 frames leave camera.x exactly unchanged.
    float x = GameSession.camera.x;
    MidletHarness.runFrames(16);
    assertEquals(x, GameSession.camera.x, 0);
    // Once the boss dies, the flag clears and the camera moves on by more than 10.
    boss.health = 0;
    MidletHarness.waitFor(() -> !GameSession.cameraStopped, 2000);
    float y = GameSession.camera.x;
    MidletHarness.waitFor(() -> GameSession.camera.x > y + 10, 2000);
  }
}
