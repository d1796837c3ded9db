/*
 * Each test starts the MIDlet harness, deletes the highscores record store and reloads an empty
 * table. Afterwards, the app is brought back to the menu from name entry or the scores screen, and
 * any stub server process is killed. The tests drive the app through MidletHarness key presses and
 * state waits and check the "rank - name   score" rows from formatRows. They cover a full game
 * ending in name entry, the round trip through the record store, qualify and insert at the edges
 * of a ten-row table, uploads to a stub server or to a port with nothing listening, and reading
 * Score-Url in start.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.JadProperties;

// High scores, through the running MIDlet and its RecordStore.
public class HighScoresTest
{
  /**
   * Upload address path; the seed request appends n0 and s0 to place an entry on the server.
   */
  private static final String PATH = "/scores/upload.php?rr=blackshark3d";
  private Process server;

  @Before
  public void emptyTable() throws Exception
  {
    MidletHarness.start();
    try
    {
      // On the first run there is no store to delete, so the not-found exception is ignored.
      RecordStore.deleteRecordStore("highscores");
    }
    catch (RecordStoreNotFoundException e)
    {
    }
    HighScores.load();
  }

  @After
  public void stopServer() throws Exception
  {
    if (server != null)
      server.destroy();
    // A test that stops during name entry would leave the text box showing, so the canvas and menu
    // are restored for the next test.
    if (GameState.state == GameState.STATE_NAME)
    {
      Display.getDisplay(Main.instance).setCurrent(Main.canvas);
      GameState.openMenu();
    }
    if (GameState.state == GameState.STATE_SCORES)
    {
      waitForDisplayEvents();
      // Key -7 leaves the scores screen back to the menu, as
      // scoresItemShowsTableAndRightSoftKeyGoesBack checks.
      MidletHarness.press(-7);
    }
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 10000);
  }

  // Setting and changing the current screen queue show/hide events that reset the keys: let them run.
  private static void waitForDisplayEvents() throws InterruptedException
  {
    // Each latch counts down only when the display runs the callback queued behind earlier events,
    // and this is done twice before any key is pressed.
    for (int i = 0; i < 2; ++i)
    {
      CountDownLatch done = new CountDownLatch(1);
      Display.getDisplay(Main.instance).callSerially(done::countDown);
      assertTrue(done.await(5, TimeUnit.SECONDS));
    }
  }

  private static void fillTable(int... scores)
  {
    for (int i = 0; i < scores.length; ++i)
    {
      // Names follow the argument position (P0, P1, ...), which the expected rows rely on.
      HighScores.setName("P" + i);
      HighScores.insert(scores[i]);
    }
  }

  private static int freePort() throws Exception
  {
    // The socket closes on return, so the port is free; nothing listens there unless the stub
    // server later binds it.
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  private static int get(String url)
  {
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      int code = connection.getResponseCode();
      connection.getInputStream().close();
      return code;
    }
    catch (Exception e)
    {
      // Any failure, including a refused connection, gives -1, so waitFor keeps polling until the
      // server answers 200.
      return -1;
    }
  }

  private String[] uploadFromTableScreen(int port) throws Exception
  {
    HighScores.uploadUrl = "http://localhost:" + port + PATH;
    MidletHarness.choose(GameState.ITEM_SCORES);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_SCORES, 2000);
    // On the scores screen, key -6 arrives as a confirm, which runs the upload and sets
    // uploadMessage when it finishes.
    MidletHarness.press(-6);
    MidletHarness.waitFor(() -> GameState.uploadMessage != null, 20000);
    return HighScores.formatRows();
  }

  @Test
  public void qualifyingScoreAtGameOverAsksDefaultNameThenTableHoldsAndStoresIt() throws Exception
  {
    MidletHarness.choose(GameState.ITEM_PLAY);
    // Plays all three levels: the four-key sequence is expected to bring each level to its result
    // screen, where '5' confirms and moves on.
    for (int level = 0; level < GameState.LEVEL_COUNT; ++level)
    {
      MidletHarness.waitFor(() -> GameState.state == GameState.STATE_PLAYING, 20000);
      for (char key : "7139".toCharArray())
        MidletHarness.press(key);
      MidletHarness.waitFor(() -> GameState.state == GameState.STATE_RESULT, 5000);
      MidletHarness.press('5');
    }
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_GAME_OVER, 20000);
    MidletHarness.press('5');
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_NAME
      && Display.getDisplay(Main.instance).getCurrent() == GameState.nameBox, 5000);
    // The box starts with the localized default name set by start.
    assertEquals(Strings.localize("DEFNA"), GameState.nameBox.getString());

    GameState.nameBox.setString("ACE");
    // The emulator's Displayable keeps its commands and listener behind non-public methods, so the
    // OK command is fired on the listener directly.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    Command ok = (Command)((Vector)commands.invoke(GameState.nameBox)).elementAt(0);
    ((CommandListener)listener.invoke(GameState.nameBox)).commandAction(ok, GameState.nameBox);

    assertEquals(GameState.STATE_SCORES, GameState.state);
    // Rows read "rank - name   score", with three spaces before the score.
    String top = "1 - ACE   " + GameState.score;
    assertEquals(top, HighScores.formatRows()[0]);
    MidletHarness.waitFor(() -> Display.getDisplay(Main.instance).getCurrent() == Main.canvas, 5000);
    // Reloading from the record store shows that commandAction saved the table.
    HighScores.load();
    assertEquals(top, HighScores.formatRows()[0]);
  }

  @Test
  public void scoresItemShowsTableAndRightSoftKeyGoesBack() throws Exception
  {
    GameState.uploadMessage = "UPLOAD_OK";
    MidletHarness.choose(GameState.ITEM_SCORES);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_SCORES, 2000);
    // Choosing SCORES clears the message left over from an earlier upload.
    assertNull(GameState.uploadMessage);
    MidletHarness.press(-7);
    MidletHarness.waitFor(() -> GameState.state == GameState.STATE_MENU, 2000);
  }

  @Test
  public void savedTableIsLoadedBackFromRecordStore() throws Exception
  {
    // The table is saved after 300, while 400 is inserted but never saved, so load brings back
    // only P0's 300; an empty row prints as "2 -    0".
    fillTable(300);
    HighScores.save();
    fillTable(400);
    HighScores.load();
    assertEquals("1 - P0   300", HighScores.formatRows()[0]);
    assertEquals("2 -    0", HighScores.formatRows()[1]);
  }

  @Test
  public void qualifiesAndInsertAtTheEdgesOfTheTable() throws Exception
  {
    fillTable(1000, 900, 800, 700, 600, 500, 400, 300, 200, 100);
    // With the table full down to 100, a score equal to the last row doesn't qualify and only a
    // strictly higher one does; inserting 5000 later pushes LAST (101) off the bottom.
    assertFalse(HighScores.qualifies(100));
    assertFalse(HighScores.insert(100));
    assertTrue(HighScores.qualifies(101));
    HighScores.setName("LAST");
    assertTrue(HighScores.insert(101));
    assertEquals("10 - LAST   101", HighScores.formatRows()[9]);
    HighScores.setName("TOP");
    assertTrue(HighScores.insert(5000));
    assertArrayEquals(new String[] { "1 - TOP   5000", "2 - P0   1000", "3 - P1   900", "4 - P2   800",
      "5 - P3   700", "6 - P4   600", "7 - P5   500", "8 - P6   400", "9 - P7   300", "10 - P8   200" },
      HighScores.formatRows());
  }

  @Test
  public void uploadMergesServerTable() throws Exception
  {
    int port = freePort();
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The stub server runs as a separate process from its source file with the JDK's java
    // launcher, and its output goes to target/score-server.log.
    server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port))
      .redirectErrorStream(true).redirectOutput(new File("target/score-server.log")).start();
    String seed = "http://localhost:" + port + PATH + "&n0=SERVER_ACE&s0=9000";
    // The seed request serves both to wait until the server answers and to put SERVER_ACE with
    // 9000 in its table; the merged row shows the name with a space in place of the underscore.
    MidletHarness.waitFor(() -> get(seed) == 200, 30000);

    HighScores.setName("BOB ONE");
    HighScores.insert(500);
    String[] rows = uploadFromTableScreen(port);
    assertEquals("UPLOAD_OK", GameState.uploadMessage);
    assertEquals("1 - SERVER ACE   9000", rows[0]);
    assertEquals("2 - BOB ONE   500", rows[1]);
    assertEquals("3 -    0", rows[2]);
  }

  @Test
  public void uploadWithoutServerFailsAndKeepsTable() throws Exception
  {
    fillTable(700, 300);
    String[] before = HighScores.formatRows();
    // A fresh port has nothing listening, so the upload fails and the local table must stay
    // unchanged.
    String[] rows = uploadFromTableScreen(freePort());
    assertEquals("UPLOAD_FAIL", GameState.uploadMessage);
    assertArrayEquals(before, rows);
  }

  @Test
  public void startReadsScoreUrlProperty() throws Exception
  {
    // The test writes Score-Url into the emulator's application descriptor through reflection, so
    // that getAppProperty returns it.
    Field jad = MIDletBridge.getMicroEmulator().getClass().getDeclaredField("jad");
    jad.setAccessible(true);
    String url = "http://localhost:8085" + PATH;
    ((JadProperties)jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue("Score-Url", url);
    assertEquals(url, Main.instance.getAppProperty("Score-Url"));
    // Clearing the URL first shows that start set it. Releasing the sound before start avoids
    // keeping the old player, because start creates a new one.
    HighScores.uploadUrl = null;
    GameState.release();
    Main.game.start();
    assertEquals(url, HighScores.uploadUrl);
  }
}
