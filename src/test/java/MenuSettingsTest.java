/*
 * Checks the main menu's items, language switching, soft keys and canvas commands, and the pause
 * and resume cycle, on the single MIDlet that MidletHarness keeps running for all tests. Tests
 * change real settings and static configuration. Where a test has to hand those changes back, it
 * does so in a finally block or in its last lines. The @After step brings the game back to the
 * menu in English from whichever state a test left. Menu choices go through MidletHarness.choose
 * and key presses, and every effect is awaited by polling, because the game loop runs on its own
 * thread.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Menu settings, pause and restart, through the running MIDlet.
public class MenuSettingsTest
{
  @Before
  public void toMenu() throws Exception
  {
    MidletHarness.start();
  }

  @After
  public void backToMenu() throws Exception
  {
    // A paused MIDlet is resumed first, so that the key presses below reach a running game.
    if (Main.paused)
      resumeApp();
    // hideNotify during play puts the game on its pause screen, as
    // rightSoftKeyOnPauseScreenLeavesToMenu shows, so the right soft key below can leave to the
    // menu.
    if (GameState.state == GameState.STATE_PLAYING)
      Main.canvas.hideNotify();
    // -7 is the right soft key code; it leaves both the pause screen and the score table for the
    // menu.
    if (GameState.state == GameState.STATE_PAUSE || GameState.state == GameState.STATE_SCORES)
      MidletHarness.press(-7);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 10000);
    // Index 0 is English, and other tests compare English texts, so a test that switched language
    // is undone here.
    if (Strings.getLanguageIndex() != 0)
      switchLanguage(0);
  }

  // As the phone resumes the MIDlet; waits until the display has run the show/hide events it queued
  // (they reset the keys), so that the next key press is not lost.
  private static void resumeApp() throws InterruptedException
  {
    Main.instance.startApp();
    // callSerially queues the latch release behind the display events already pending, so its
    // count-down shows they have run; this is done twice, each round waiting up to five seconds.
    for (int i = 0; i < 2; ++i)
    {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(Main.instance).callSerially(done::countDown);
      assertTrue(done.await(5, TimeUnit.SECONDS));
    }
  }

  private static boolean inMenu(int item)
  {
    // True if the item id is anywhere in the current menu, whatever its position.
    return Arrays.stream(GameState.menuItems).anyMatch(i -> i == item);
  }

  private static void moveTo(int item) throws InterruptedException
  {
    // '8' moves the selector down; precondition: the item is in the menu, or the presses never
    // stop.
    while (GameState.menuItems[GameState.menuIndex] != item)
      MidletHarness.press('8');
  }

  // Leaves to the score table and back, so the game builds its menu again.
  private static void reopenMenu() throws InterruptedException
  {
    MidletHarness.choose(GameState.ITEM_SCORES);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_SCORES, 2000);
    MidletHarness.press(-7);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 2000);
  }

  private static void startPlay() throws InterruptedException
  {
    MidletHarness.choose(GameState.ITEM_PLAY);
    // Up to twenty seconds are allowed for the level to load and play to start.
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_PLAYING, 20000);
  }

  private static void switchLanguage(int to) throws InterruptedException
  {
    MidletHarness.choose(GameState.ITEM_LANGUAGE);
    // The loop waits for the wanted index rather than one step, and then one full frame runs
    // before the caller goes on.
    MidletHarness.waitFor(() -> Strings.getLanguageIndex() == to, 5000);
    MidletHarness.runFrames(1);
  }

  @Test
  public void soundItemFlipsSoundOnAndSoundOffPlaysNothing() throws Exception
  {
    boolean before = SoundPlayer.soundOn;
    MidletHarness.choose(GameState.ITEM_SOUND);
    MidletHarness.waitFor(() -> SoundPlayer.soundOn != before, 2000);
    // play returns the player index when sound is on and -1 when it is off, so the expected value
    // follows soundOn: on gives 2, off gives -1.
    assertEquals(SoundPlayer.soundOn ? 2 : -1, GameState.sound.play(2, 1));
    // Choosing the item a second time flips the setting back, so the test leaves sound as it found
    // it.
    MidletHarness.choose(GameState.ITEM_SOUND);
    MidletHarness.waitFor(() -> SoundPlayer.soundOn == before, 2000);
    assertEquals(SoundPlayer.soundOn ? 2 : -1, GameState.sound.play(2, 1));
  }

  @Test
  public void vibrationItemFlipsVibrateOn() throws Exception
  {
    boolean before = SoundPlayer.vibrateOn;
    MidletHarness.choose(GameState.ITEM_VIBRA);
    MidletHarness.waitFor(() -> SoundPlayer.vibrateOn != before, 2000);
    MidletHarness.choose(GameState.ITEM_VIBRA);
    MidletHarness.waitFor(() -> SoundPlayer.vibrateOn == before, 2000);
  }

  @Test
  public void vibrationAndMoreGamesItemsOnlyWhenConfigured() throws Exception
  {
    // Precondition from the loaded settings: all three options are on, so all three items start in
    // the menu.
    assertTrue(GameConfig.vibraPresent && GameConfig.wapJava && Strings.multiLanguage);
    assertTrue(inMenu(GameState.ITEM_VIBRA) && inMenu(GameState.ITEM_MORE) && inMenu(GameState.ITEM_LANGUAGE));
    // The flags are static and are changed directly; the menu reflects them only after reopenMenu
    // rebuilds it.
    GameConfig.vibraPresent = false;
    GameConfig.wapJava = false;
    try
    {
      reopenMenu();
      assertFalse(inMenu(GameState.ITEM_VIBRA));
      assertFalse(inMenu(GameState.ITEM_MORE));
      // The language item stays, because it follows Strings.multiLanguage, which is left unchanged
      // here.
      assertTrue(inMenu(GameState.ITEM_LANGUAGE));
    }
    finally
    {
      // Both flags are restored and the menu is rebuilt, so later tests see every item again.
      GameConfig.vibraPresent = true;
      GameConfig.wapJava = true;
      reopenMenu();
    }
  }

  @Test
  public void languageItemTurnsTextsAndDefaultNameRussianAndBackKeepingCustomName() throws Exception
  {
    assertEquals("PLAY", Strings.localize("PLAY"));
    // The name is set to the current language's default-name text, so the switch below must
    // recognise it as the default and translate it.
    GameState.playerName = Strings.localize("DEFNA");
    switchLanguage(1);
    assertEquals("ИГРАТЬ", Strings.localize("PLAY"));
    assertEquals("ИГРОК", GameState.playerName);
    // A custom name is not a default, so switching back must leave it unchanged.
    GameState.playerName = "ACE";
    switchLanguage(0);
    assertEquals("PLAY", Strings.localize("PLAY"));
    assertEquals("ACE", GameState.playerName);
    // This puts the English default name back for later tests.
    GameState.playerName = Strings.localize("DEFNA");
  }

  @Test
  public void languageSwitchKeepsEncSettingsIncludingRuntimeChange() throws Exception
  {
    // Strings.keys lists the settings that survive a language switch; pinning their order makes
    // got[i] line up with the expected array.
    assertEquals(Arrays.asList("Wap_Java", "SCSW", "SCSH", "TEXID"), Arrays.asList(Strings.keys));
    // TEXID is changed in the live table, as a runtime settings change would do, before the
    // switch.
    Strings.table.put("TEXID", "42");
    switchLanguage(1);
    int[] got = new int[4];
    // Values are read while Russian is active, with -1 as the missing-value default, so a setting
    // lost in the switch would show as -1.
    for (int i = 0; i < 4; ++i)
      got[i] = Strings.getInt(Strings.keys[i], -1);
    switchLanguage(0);
    // Expected are Wap_Java 1, both forced screen sizes 0, and TEXID 42 from the runtime change.
    assertArrayEquals(new int[] { 1, 0, 0, 42 }, got);
    assertEquals(42, Strings.getInt("TEXID", -1));
    // TEXID is written back as 90.
    Strings.table.put("TEXID", "90");
  }

  @Test
  public void leftSoftKeyCodeConfirmsMenuItem() throws Exception
  {
    // With altInput off, the game reads -6 as the left soft key, which confirms the selected item
    // like fire.
    assertFalse(GameConfig.altInput);
    boolean before = SoundPlayer.soundOn;
    moveTo(GameState.ITEM_SOUND);
    MidletHarness.press(-6);
    MidletHarness.waitFor(() -> SoundPlayer.soundOn != before, 2000);
    MidletHarness.press(-6);
    MidletHarness.waitFor(() -> SoundPlayer.soundOn == before, 2000);
  }

  @Test
  public void canvasCommandsActAsSoftKeys() throws Exception
  {
    // commandAction is called directly below, as the phone would when the user picks one of the
    // commands that addCommands attached.
    Main.canvas.addCommands();
    try
    {
      moveTo(GameState.ITEM_SCORES);
      // The back command confirms the selected scores item, as the left soft key does, and the OK
      // command then leaves the score table, as the right one does.
      Main.canvas.commandAction(GameCanvas.backCommand, Main.canvas);
      MidletHarness.waitFor(() -> GameState.state == GameState.STATE_SCORES, 2000);
      Main.canvas.commandAction(GameCanvas.okCommand, Main.canvas);
      MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 2000);
    }
    finally
    {
      // The commands are removed and both soft key codes are set back to -6 and -7 for later
      // tests.
      Main.canvas.removeCommand(GameCanvas.backCommand);
      Main.canvas.removeCommand(GameCanvas.okCommand);
      KeyState.leftSoftKey = -6;
      KeyState.rightSoftKey = -7;
    }
  }

  @Test
  public void pauseAppDuringPlayShowsPauseStopsSoundAndFireContinues() throws Exception
  {
    startPlay();
    // Sound is turned on for this test only, and off again in finally, so that player 2 really
    // starts and its stop on pause can be seen.
    SoundPlayer.soundOn = true;
    try
    {
      Player gun = GameState.sound.players[2];
      GameState.sound.play(2, -1);
      // The wait confirms the gun player reached STARTED before the pause.
      MidletHarness.waitFor(() -> gun.getState() == Player.STARTED, 2000);
      // pauseApp is called as the phone would when it interrupts the MIDlet; it must switch to the
      // pause screen and stop the running player.
      Main.instance.pauseApp();
      assertEquals(GameState.STATE_PAUSE, GameState.state);
      MidletHarness.waitFor(() -> gun.getState() != Player.STARTED, 2000);
    }
    finally
    {
      SoundPlayer.soundOn = false;
    }
    resumeApp();
    // After the resume, fire on the pause screen goes back to play.
    MidletHarness.press('5');
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_PLAYING, 2000);
  }

  @Test
  public void pauseInMenuStaysInMenu() throws Exception
  {
    // In the menu, neither pauseApp nor hideNotify switches to the pause screen.
    Main.instance.pauseApp();
    Main.canvas.hideNotify();
    assertEquals(GameState.STATE_MENU, GameState.state);
  }

  @Test
  public void showNotifyClearsHeldKeys() throws Exception
  {
    Main.instance.pauseApp();
    MidletHarness.runFrames(1);
    // Three held-key flags are set by hand; showNotify must clear every one of them.
    KeyState.firePressed = KeyState.upPressed = KeyState.softRightPressed = true;
    Main.canvas.showNotify();
    assertFalse(KeyState.firePressed || KeyState.upPressed || KeyState.softRightPressed);
  }

  @Test
  public void rightSoftKeyOnPauseScreenLeavesToMenu() throws Exception
  {
    startPlay();
    // hideNotify during play pauses the game, as happens when the canvas is hidden.
    Main.canvas.hideNotify();
    assertEquals(GameState.STATE_PAUSE, GameState.state);
    MidletHarness.press(-7);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 5000);
    // Leaving to the menu unloads the level, which leaves GameSession.track null.
    assertNull(GameSession.track);
  }

  @Test
  public void rightSoftKeyWhilePlayingRestartsLevelFromItsStart() throws Exception
  {
    startPlay();
    GameObject player = GameObject.player;
    float startX = player.posX;
    // Holding '6' for 16 frames moves the player, and the wait lets the camera get more than 150
    // past the start, so the restart has movement to undo.
    Main.canvas.keyPressed('6');
    MidletHarness.runFrames(16);
    Main.canvas.keyReleased('6');
    MidletHarness.waitFor(() -> GameSession.camera.x > startX + 150, 10000);
    assertNotEquals(startX, player.posX, 1);
    // A nonzero score makes the restart's reset to 0 visible.
    GameState.score = 777;
    MidletHarness.press(-7);
    // A restart builds a new player object, so the wait checks that the object changed as well as
    // the state.
    MidletHarness.waitFor(() -> GameObject.player != player && GameState.state == GameState.STATE_PLAYING, 10000);
    assertFalse(GameState.restartRequested);
    assertEquals(0, GameState.score);
    assertEquals(startX, GameObject.player.posX, 1);
    // The camera only has to be within 40 of the player's start, a looser bound than the player's
    // 1.
    assertEquals(startX, GameSession.camera.x, 40);
  }
}
