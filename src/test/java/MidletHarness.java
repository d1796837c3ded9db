import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Starts the MIDlet Main in MicroEmulator's Headless host, on the system class loader, so that
// tests see the game's own statics; drives it with key codes as the phone does.
public final class MidletHarness
{
  private static boolean started = false;

  public static synchronized void start() throws Exception
  {
    // The host starts once per JVM. synchronized stops two tests starting two hosts.
    if (!started)
    {
      started = true;
      Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "Main" }));
      // A daemon thread, so the emulator does not keep the JVM alive after the tests.
      host.setDaemon(true);
      host.start();
    }
    // Every call waits for the menu, so start also checks that a test begins there.
    waitFor(() -> GameState.state == GameState.STATE_MENU, 30000);
  }

  public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    // Checked before the deadline, so a condition already true returns at once. A timeout raises
    // AssertionError so JUnit reports it.
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("condition not reached in " + millis + " ms");
      Thread.sleep(10);
    }
  }

  // Holds the key until the game loop has run a frame with it down, then until it has run one with it up.
  public static void press(int keyCode) throws InterruptedException
  {
    Main.canvas.keyPressed(keyCode);
    runFrames(1);
    Main.canvas.keyReleased(keyCode);
    runFrames(1);
  }

  // Waits until the game loop has finished the frame it is in and run count more.
  public static void runFrames(int count) throws InterruptedException
  {
    // i <= count: the first wait only ends the frame in progress. For example, count 1 waits for
    // two changes of lastFrameTime.
    for (int i = 0; i <= count; ++i)
    {
      long frame = Main.lastFrameTime;
      waitFor(() -> Main.lastFrameTime != frame, 5000);
    }
  }

  // Selects a main menu item the way a user does: moves the selector to it and presses fire.
  public static void choose(int item) throws InterruptedException
  {
    waitFor(() -> GameState.state == GameState.STATE_MENU, 10000);
    while (GameState.menuItems[GameState.menuIndex] != item)
      press('8');
    // '5' is fire, which opens the selected item.
    press('5');
  }
}
