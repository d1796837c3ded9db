/*
 * Drives whole-game transitions by pressing keys on the running MIDlet and setting the game's
 * static fields, then polling until the state machine reaches the expected screen. Each test
 * starts from the menu through MidletHarness.start and ends with PlayTest.toMenu, which asserts
 * the menu is reached, so all tests share one running game. Changes to the world that must not
 * race the game loop go through PlayTest.frozen, which holds the game on its pause screen while
 * the set-up runs. Time limits are wide because level loads and death sequences take many frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Level end, next levels, death and game over, through the running MIDlet
// (helpers to reach the menu, play and set up a frame are PlayTest's).
public class LevelFlowTest
{
  @Before
  public void inMenu() throws Exception
  {
    MidletHarness.start();
  }

  @After
  public void backToMenu() throws Exception
  {
    PlayTest.toMenu();
  }

  private static void typeCheat() throws Exception
  {
    // Each press spans one frame with the key down and one with it up, so the game sees the four
    // keys as separate presses in this order.
    for (int key : new int[] { '7', '1', '3', '9' })
      MidletHarness.press(key);
    // If the result screen does not come within three seconds, waitFor throws and the test fails.
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_RESULT, 3000);
  }

  private static void nextLevel(int level) throws Exception
  {
    // Level indices start at 0, so nextLevel(1) waits for the second level; the wait needs both
    // the playing state and the level index.
    MidletHarness.press('5');
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_PLAYING && GameState.level == level, 15000);
  }

  private static void dieWithLastLife(int score) throws Exception
  {
    // The countdown is set to 1 along with zero health, so this death is the last one:
    // deathCountsLivesDownToGameOver shows that a death lowers the countdown and that game over
    // comes at 0.
    PlayTest.frozen(() -> {
      GameState.score = score;
      GameSession.countdown = 1;
      GameObject.player.health = 0;
    });
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_GAME_OVER, 5000);
  }

  @Test
  public void levelEndsAtMapEndWithResultScreen() throws Exception
  {
    PlayTest.playLevel1();
    TerrainMap track = GameSession.track;
    // The map's right edge in world units, pivot plus columns times segment width: for level 1's
    // 60 columns of 100 that is pivotX + 6000.
    float mapEnd = track.pivotX + track.cols * track.segmentWidth;
    float[] startX = new float[1];
    PlayTest.frozen(() -> {
      GameObject.player.health = 20000;
      // The boss dies first, since bossStopsScrollUntilDestroyed shows that a live boss in view
      // holds the camera.
      PlayTest.unitOfType(GameObject.TYPE_BOSSCOPTER).health = 0;
      // The terrain window is scrolled up to the map end, so the camera placed below sits inside
      // the window and is not trimmed back to its left edge.
      while (track.originX + track.extentX < mapEnd)
        track.scrollRight();
      // This puts the view's right edge 60 short of the map end, so the level should end only
      // after the camera has scrolled on; startX keeps that position for the check below.
      GameSession.camera.x = mapEnd - GameSession.viewWidth / 2 - 60;
      GameObject.player.posX = GameSession.camera.x;
      startX[0] = GameSession.camera.x;
    });
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_RESULT, 5000);
    assertTrue(GameSession.levelEnded);
    assertTrue("scrolled on to the end first", GameSession.camera.x > startX[0] + 40);
    assertTrue(GameSession.camera.x + GameSession.viewWidth / 2 >= mapEnd);
  }

  @Test
  public void cheatSequenceEndsLevelWith1000Points() throws Exception
  {
    PlayTest.playLevel1();
    int score = GameState.score;
    typeCheat();
    assertEquals(score + 1000, GameState.score);
  }

  @Test
  public void fireOnResultLoadsLevel2WithStrongerGunAndCarriedScoreAndShots() throws Exception
  {
    PlayTest.playLevel1();
    // These three keys stock up the special shots; the test goes on only once all three counts
    // named in the wait are reached.
    MidletHarness.press('*');
    MidletHarness.press('#');
    MidletHarness.press('0');
    MidletHarness.waitFor(() -> GameState.superRocketCount == 4 && GameState.bombCount == 9 && GameState.superBombCount == 2, 2000);
    typeCheat();
    int score = GameState.score, weaponLevel = GameState.weaponLevel;
    // Shot counts are read before the level change; afterwards they must show up in weapon slots 1
    // to 4 of the player's weapons, slot 0 being the gun.
    int[] shots = { GameState.rocketCount, GameState.superRocketCount, GameState.bombCount, GameState.superBombCount };
    nextLevel(1);
    // The tank boss as the last unit shows that the second level's file was loaded.
    assertEquals(GameObject.TYPE_BOSSTANK, GameObject.units[GameObject.units.length - 1].type);
    assertEquals(weaponLevel + 1, GameState.weaponLevel);
    assertEquals(score, GameState.score);
    Weapon[] weapons = GameObject.player.behavior.children;
    // Gun type is weaponLevel + 1; for example, weapon level 1 gives gun type 2.
    assertEquals("gun type follows the weapon level", GameState.weaponLevel + 1, weapons[0].type);
    for (int i = 0; i < shots.length; ++i)
      assertEquals("slot " + (i + 1), shots[i], weapons[i + 1].shotsLeft);
  }

  @Test
  public void lastLevelDoneEndsGameAsWon() throws Exception
  {
    PlayTest.playLevel1();
    // The loop ends levels 0 to LEVEL_COUNT - 2 and each nextLevel(level) waits for the one after,
    // so the last level is left playing.
    for (int level = 1; level < GameState.LEVEL_COUNT; ++level)
    {
      typeCheat();
      nextLevel(level);
    }
    typeCheat();
    // gameWon is still false on the last result screen and is set only once fire leads from it to
    // game over.
    assertFalse(GameState.gameWon);
    MidletHarness.press('5');
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_GAME_OVER, 3000);
    assertTrue(GameState.gameWon);
  }

  @Test
  public void deathCountsLivesDownToGameOver() throws Exception
  {
    PlayTest.playLevel1();
    // Level 1 starts with the countdown at 10; the first death lowers it while play goes on.
    assertEquals(10, GameSession.countdown);
    GameObject.player.health = 0;
    MidletHarness.waitFor(() -> GameSession.countdown < 10, 3000);
    assertEquals(GameState.STATE_PLAYING, GameState.state);
    // Game over must come within 30 seconds, with the countdown at 0 and the game not won.
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_GAME_OVER, 30000);
    assertEquals(0, GameSession.countdown);
    assertFalse(GameState.gameWon);
  }

  @Test
  public void keyOnGameOverGoesToMenuWhenScoreDoesNotQualify() throws Exception
  {
    PlayTest.playLevel1();
    // A score of 0 does not qualify for the table, so fire on game over goes straight to the menu
    // and the level's track is unloaded.
    dieWithLastLife(0);
    assertFalse(HighScores.qualifies(GameState.score));
    MidletHarness.press('5');
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 3000);
    assertNull(GameSession.track);
  }

  @Test
  public void keyOnGameOverAsksNameWhenScoreQualifies() throws Exception
  {
    PlayTest.playLevel1();
    // A score of one billion is checked to qualify, so fire opens name entry with the current
    // player name filled in.
    dieWithLastLife(1000000000);
    assertTrue(HighScores.qualifies(GameState.score));
    MidletHarness.press('5');
    // The wait also needs the name box to be the current display, not only the state to change.
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_NAME
      && Display.getDisplay(Main.instance).getCurrent() == GameState.nameBox, 3000);
    assertEquals(GameState.playerName, GameState.nameBox.getString());
  }

  @Test
  public void nukeDrainsHealthOfRegisteredObjectsOnly() throws Exception
  {
    PlayTest.playLevel1();
    GameObject boss = PlayTest.unitOfType(GameObject.TYPE_BOSSCOPTER);
    float[] before = new float[2];
    PlayTest.frozen(() -> {
      // The blast flag is raised while frozen, so both health readings are taken before it takes
      // effect.
      GameSession.nuclearBlast = true;
      before[0] = GameObject.player.health;
      before[1] = boss.health;
    });
    // The player loses at least 50 within two seconds, while the boss of level 1, which nothing
    // has registered, keeps its health exactly.
    MidletHarness.waitFor(() -> GameObject.player.health <= before[0] - 50, 2000);
    assertEquals("not registered, not drained", before[1], boss.health, 0);
  }
}
