/*
 * Runs every screen as a static state machine that the main loop advances through update. start
 * loads strings, settings, the score URL, per-type health, the scene, images and sound, then opens
 * the menu. Choosing play goes through newGame to loadLevel, which snapshots or restores score and
 * ammunition and hands the level files to GameSession.load; the subclass's finishLoad then
 * switches to playing. From playing, the flow runs through result, game over, name entry and
 * scores. Non-playing screens read key edges from takeKeys, and all fields are static so
 * GameWorld's drawing sees the same values.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Description: The game's state machine, the player's progress and the sound.

public abstract class GameState implements CommandListener
{
  public static final int STATE_START = 0, STATE_MENU = 1, STATE_LOADING = 2, STATE_SCORES = 3,
    STATE_PAUSE = 4, STATE_RESULT = 5, STATE_GAME_OVER = 6, STATE_NAME = 7, STATE_PLAYING = 9;
  public static final int ITEM_PLAY = 0, ITEM_SCORES = 1, ITEM_SOUND = 2, ITEM_VIBRA = 3,
    ITEM_LANGUAGE = 4, ITEM_MORE = 5, ITEM_EXIT = 6;
  public static final String[] MENU_KEYS = { "PLAY", "SCORES", "SOUND", "VIBRA", "LANG", "MORE", "EXIT" };
  public static final String[] SOUND_NAMES = { "", "", "/sounds/gun", "/sounds/bomb", "/sounds/explosion1",
    "/sounds/explosion2", "/sounds/explosion3", "/sounds/explosion4", "/sounds/explosion5", "", "/sounds/rocket" };
  public static final int LEVEL_COUNT = 3;
  /**
   * One bit per key, so a set of keys fits in one int and is tested by masking; fire together with
   * the left soft key is 16 | 32 = 48.
   */
  public static final int KEY_UP = 1, KEY_DOWN = 2, KEY_LEFT = 4, KEY_RIGHT = 8, KEY_FIRE = 16,
    KEY_SOFT_LEFT = 32, KEY_SOFT_RIGHT = 64;

  public static int state = STATE_START;
  public static SoundPlayer sound;
  public static boolean restartRequested = false;
  public static final char[] wapJavaKey = "Wap_Java".toCharArray();
  public static final char[] screenWidthKey = "SCSW".toCharArray();
  public static final char[] screenHeightKey = "SCSH".toCharArray();
  public static final char[] textureIdKey = "TEXID".toCharArray();
  public static int defaultInt = 0;

  public static int score = 0;
  public static String playerName = null;
  /**
   * Full health for the HUD: GameWorld.drawHud divides the player's health by this to get ten life
   * bars.
   */
  public static int startHealth = 500;
  public static int weaponLevel = 0;
  public static int rocketCount, superRocketCount, bombCount, superBombCount;
  public static int bombs;
  public static int activeCount;

  public static int level = 0;
  public static boolean gameWon = false;
  public static int[] menuItems;
  public static int menuIndex = 0;
  public static String uploadMessage = null;
  public static TextBox nameBox;
  /**
   * Snapshot taken by each fresh loadLevel and restored on a retry; the shot slots hold rockets,
   * super rockets, bombs and super bombs in that order.
   */
  private static int levelStartScore;
  private static int[] levelStartShots = new int[4];
  /**
   * Keys that were down at the previous takeKeys call, soft keys excluded, so that only new
   * presses count.
   */
  private static int heldKeys = 0;

  public void start()
  {
    // Loading is set first so that render shows the progress bar while the rest of start runs.
    state = STATE_LOADING;
    Layout.setProgress(0);
    try
    {
      Strings.loadStrings();
    }
    catch (IOException e)
    {
      // A failure to load strings is only printed, and start carries on with the rest of the
      // setup.
      e.printStackTrace();
    }
    GameConfig.loadSettings();
    // The Score-Url application property replaces the upload address only when it is present.
    String url = Main.instance.getAppProperty("Score-Url");
    if (url != null)
      HighScores.uploadUrl = url;
    playerName = Strings.localize("DEFNA");
    GameObject.typeHealth[GameObject.TYPE_HELICOPTER] = 100;
    GameObject.typeHealth[GameObject.TYPE_BOSSCOPTER] = 1000;
    GameObject.typeHealth[GameObject.TYPE_BOSSTANK] = 1000;
    GameObject.typeHealth[GameObject.TYPE_BOSSBOAT] = 1000;
    GameScene.buildScene();
    Main.assets.loadImages();
    sound = new SoundPlayer(Main.instance, Main.canvas, SOUND_NAMES, SoundPlayer.MODE_PREFETCH, false);
    if (GameConfig.altInput && Main.canvas != null)
      Main.canvas.addCommands();
    openMenu();
  }

  public abstract void reset();

  public abstract MeshSlot nextSlot();

  public abstract void finishLoad();

  public abstract void render(Graphics g);

  public static void openMenu()
  {
    // Hides VIBRA unless GameConfig.vibraPresent, LANG unless Strings.multiLanguage and MORE
    // unless GameConfig.wapJava; with all three hidden, the menu is PLAY, SCORES, SOUND and EXIT.
    int[] items = new int[MENU_KEYS.length];
    int count = 0;
    for (int item = 0; item < MENU_KEYS.length; ++item)
      if ((item != ITEM_VIBRA || GameConfig.vibraPresent) && (item != ITEM_LANGUAGE || Strings.multiLanguage)
          && (item != ITEM_MORE || GameConfig.wapJava))
        items[count++] = item;
    menuItems = new int[count];
    System.arraycopy(items, 0, menuItems, 0, count);
    // The list can shrink between calls, so an index that now falls past the end goes back to the
    // first item.
    if (menuIndex >= count)
      menuIndex = 0;
    state = STATE_MENU;
  }

  // Keys pressed since the last call; soft keys from commands have no release, so they are taken here
  public static int takeKeys()
  {
    int now = (KeyState.upPressed ? KEY_UP : 0) | (KeyState.downPressed ? KEY_DOWN : 0)
      | (KeyState.leftPressed ? KEY_LEFT : 0) | (KeyState.rightPressed ? KEY_RIGHT : 0)
      | (KeyState.firePressed ? KEY_FIRE : 0) | (KeyState.softLeftPressed ? KEY_SOFT_LEFT : 0)
      | (KeyState.softRightPressed ? KEY_SOFT_RIGHT : 0);
    // Edge detection: if fire was held (heldKeys 16) and up is now also down (now 17), only up (1)
    // is reported.
    int pressed = now & ~heldKeys;
    KeyState.softLeftPressed = false;
    KeyState.softRightPressed = false;
    // Soft keys never stay in the held mask, so the next soft key press counts as new.
    heldKeys = now & ~(KEY_SOFT_LEFT | KEY_SOFT_RIGHT);
    return pressed;
  }

  public static void update()
  {
    // Playing takes its input elsewhere and never calls takeKeys, so heldKeys is not refreshed
    // during play.
    if (state == STATE_PLAYING)
    {
      updatePlay();
      return;
    }
    int keys = takeKeys();
    // Either fire or the left soft key confirms on every non-playing screen.
    boolean confirm = (keys & (KEY_FIRE | KEY_SOFT_LEFT)) != 0;
    switch (state)
    {
      case STATE_MENU:
        if ((keys & KEY_UP) != 0)
          menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
        if ((keys & KEY_DOWN) != 0)
          menuIndex = (menuIndex + 1) % menuItems.length;
        // Left or right on the language row acts as a confirm, which cycles the language.
        if (menuItems[menuIndex] == ITEM_LANGUAGE && (keys & (KEY_LEFT | KEY_RIGHT)) != 0)
          confirm = true;
        if (confirm)
          select(menuItems[menuIndex]);
        break;
      case STATE_SCORES:
        if (confirm)
          uploadMessage = HighScores.upload() ? "UPLOAD_OK" : "UPLOAD_FAIL";
        else if ((keys & KEY_SOFT_RIGHT) != 0)
          openMenu();
        break;
      case STATE_PAUSE:
        if (confirm)
          state = STATE_PLAYING;
        else if ((keys & KEY_SOFT_RIGHT) != 0)
        {
          // Leaving from pause unloads the level before the menu is rebuilt.
          GameSession.unload();
          openMenu();
        }
        break;
      case STATE_RESULT:
        // advance runs on every frame spent on the result screen, whether or not a key was
        // pressed.
        GameSession.advance();
        if (confirm)
        {
          // With three levels, confirming after level index 0 or 1 loads the next one; after index
          // 2 the game ends as won. weaponLevel rises with each level but stops at 3.
          if (level + 1 < LEVEL_COUNT)
          {
            ++level;
            if (weaponLevel < 3)
              ++weaponLevel;
            loadLevel(false);
          }
          else
            endGame(true);
        }
        break;
      case STATE_GAME_OVER:
        if (confirm)
        {
          GameSession.unload();
          // Only a score that qualifies for the table leads to name entry; any other score returns
          // straight to the menu.
          if (HighScores.qualifies(score))
            askName();
          else
            openMenu();
        }
        break;
    }
  }

  public static void select(int item)
  {
    switch (item)
    {
      case ITEM_PLAY:
        newGame();
        break;
      case ITEM_SCORES:
        uploadMessage = null;
        state = STATE_SCORES;
        break;
      case ITEM_SOUND:
        SoundPlayer.soundOn = !SoundPlayer.soundOn;
        // Turning sound off also stops whatever is playing.
        if (!SoundPlayer.soundOn)
          sound.requestStop();
        break;
      case ITEM_VIBRA:
        SoundPlayer.vibrateOn = !SoundPlayer.vibrateOn;
        SoundPlayer.vibrate(200);
        break;
      case ITEM_LANGUAGE:
        // Steps to the next language and wraps after the last one; openMenu then rebuilds the item
        // list.
        Strings.setLanguage((Strings.getLanguageIndex() + 1) % Strings.languages.length);
        openMenu();
        break;
      case ITEM_MORE:
        GameCanvas.openUrl(Strings.translate("MORE_URL"));
        break;
      case ITEM_EXIT:
        Main.running = false;
        break;
    }
  }

  public static void newGame()
  {
    score = 0;
    weaponLevel = 0;
    level = 0;
    // Starting ammunition, which the following loadLevel(false) snapshots as the first level's
    // retry point.
    rocketCount = 10;
    superRocketCount = 5;
    bombCount = 10;
    superBombCount = 3;
    loadLevel(false);
  }

  public static void loadLevel(boolean again)
  {
    // A retry puts back the score and shots saved at the last fresh load, so whatever was earned
    // or spent in the failed attempt is undone.
    if (again)
    {
      score = levelStartScore;
      rocketCount = levelStartShots[0];
      superRocketCount = levelStartShots[1];
      bombCount = levelStartShots[2];
      superBombCount = levelStartShots[3];
    }
    else
    {
      levelStartScore = score;
      levelStartShots[0] = rocketCount;
      levelStartShots[1] = superRocketCount;
      levelStartShots[2] = bombCount;
      levelStartShots[3] = superBombCount;
    }
    state = STATE_LOADING;
    // Clears the key flags so that a key still down from the previous screen doesn't act inside
    // the level.
    KeyState.resetKeys();
    // Level index 0 loads /levels/level1.map and /levels/level1.lev.
    GameSession.load("/levels/level" + (level + 1) + ".map", "/levels/level" + (level + 1) + ".lev");
  }

  private static void updatePlay()
  {
    // Advances the session one fixed step for every call.
    GameSession.update(1);
    activeCount = ActiveObjects.count;
    // A restart set during the step reloads the level and returns, so neither the scroll check nor
    // the end check runs on that frame.
    if (restartRequested)
    {
      restartRequested = false;
      loadLevel(true);
      return;
    }
    TerrainMap track = GameSession.track;
    // Scrolls once the camera's left edge has passed the first tile (extentX / tiles.length past
    // originX) and the loaded extent hasn't reached the track's right end. For example, with
    // originX 0, extentX 800 and 4 tiles the threshold is 200, so a camera at 350 with a view 200
    // wide (left edge 250) scrolls.
    if (track != null && track.tiles != null
        && GameSession.camera.x - GameSession.viewWidth / 2 > track.originX + track.extentX / track.tiles.length
        && track.originX + track.extentX < track.pivotX + track.cols * track.segmentWidth)
      track.scrollRight();
    // The state check lets a change made during the step, such as a game over, win over the result
    // screen.
    if (GameSession.levelEnded && state == STATE_PLAYING)
      state = STATE_RESULT;
  }

  public static void endGame(boolean won)
  {
    gameWon = won;
    state = STATE_GAME_OVER;
    if (sound != null)
      sound.requestStop();
  }

  public static void askName()
  {
    // The name field holds at most 12 characters and starts with the current player name.
    nameBox = new TextBox(Strings.localize("ENTER_NAME"), playerName, 12, TextField.ANY);
    nameBox.addCommand(new Command(Strings.localize("OK"), Command.OK, 1));
    // Main.game receives the OK command, which lands in commandAction.
    nameBox.setCommandListener(Main.game);
    state = STATE_NAME;
    Display.getDisplay(Main.instance).setCurrent(nameBox);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // A blank or whitespace-only entry keeps the previous name. After that the score is inserted,
    // the table saved and the canvas shown again with the scores screen.
    String name = nameBox.getString().trim();
    if (name.length() > 0)
      playerName = name;
    HighScores.setName(playerName);
    HighScores.insert(score);
    HighScores.save();
    uploadMessage = null;
    state = STATE_SCORES;
    Display.getDisplay(Main.instance).setCurrent(Main.canvas);
  }

  public static void release()
  {
    if (sound != null)
      sound.release();
    sound = null;
  }

  public static void pauseGame()
  {
    // Only a running level goes to pause, but the sound stops in any state.
    if (state == STATE_PLAYING)
      state = STATE_PAUSE;
    if (sound != null)
      sound.requestStop();
  }

  public static void resume()
  {
    // Clears both the raw key flags and the held mask, so stale presses from before the
    // interruption are dropped.
    KeyState.resetKeys();
    heldKeys = 0;
  }

  public static void tick()
  {
    // A countdown at or below zero ends the game as lost, but only while a level is being played.
    if (GameSession.countdown <= 0 && state == STATE_PLAYING)
      endGame(false);
  }

  public static void restart()
  {
    restartRequested = true;
    KeyState.softRightPressed = false;
  }

  public static void onDeath()
  {
    GameScene.playExplosion();
  }
}
