/*
 * MIDlet entry point that owns the single game thread and its frame loop. startApp shows the
 * canvas and starts the thread if it is not alive, and run then loads fonts, layout, game objects
 * and high scores before looping on update and redraw until running is cleared. destroyApp
 * releases GameState, saves high scores and clears running, after which the loop's exit path
 * clears the display, shuts down and calls notifyDestroyed.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Runnable
{
  public static volatile boolean running, paused;
  public static Main instance;
  public static GameState game;
  public static Assets assets;
  public static Thread gameThread;
  public static GameCanvas canvas;
  public static Random random;
  public static String appVersion;
  public static int frameDelay = 25, frameCounter = 0, frameSkip = 0;
  public static long lastFrameTime, sleepTime;
  
  public Main()
  {
    instance = this;
    gameThread = new Thread(this);
  }
  
  public static InputStream getResource(final String filename)
  {
    return instance.getClass().getResourceAsStream(filename);
  }
  
  private static void shutdown()
  {
    if (game != null)
      GameState.release();
    gcAndWait();
  }
  
  private void init()
  {
    try { BitmapFont.titleFont = new BitmapFont(instance, "/fonts/a/"); } catch (Exception e) {  }
    try { BitmapFont.defaultInstance = new BitmapFont(instance, "/fonts/p/"); } catch (Exception e) {  }
    // Each font falls back to the other when it failed to load; if both failed, both stay null.
    if (BitmapFont.titleFont == null) BitmapFont.titleFont = BitmapFont.defaultInstance;
    if (BitmapFont.defaultInstance == null) BitmapFont.defaultInstance = BitmapFont.titleFont;
    BitmapFont.instance = BitmapFont.defaultInstance;
    Layout.init();
    try
    {
      appVersion = instance.getAppProperty("MIDlet-Version");
      random = new Random(System.currentTimeMillis());
      game = new GameWorld();
      assets = new GameScene();
      game.start();
      HighScores.load();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void startApp()
  {
    if (canvas == null)
      canvas = new GameCanvas();
    Display.getDisplay(this).setCurrent(canvas);
    canvas.showNotify();
    running = true;
    paused = false;
    if (!gameThread.isAlive())
      gameThread.start();
  }

  public final void pauseApp()
  {
    paused = true;
    GameState.pauseGame();
  }
  
  public final void destroyApp(boolean unconditional)
  {
    try
    {
      GameState.release();
      HighScores.save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    running = false;
  }
  
  public final void run()
  {
    init();
    lastFrameTime = System.currentTimeMillis();

    while (running)
    {
      try
      {
        // Update errors are swallowed so that one bad frame does not end the loop.
        if (!paused)
          GameState.update();
      }
      catch (Throwable t)
      {
      }
      
      // Only every (frameSkip + 1)th pass redraws; with frameSkip 0 every pass draws, and skipped
      // passes still advance the session when the state is 9.
      if (++frameCounter > frameSkip)
      {
        Thread.yield();
        canvas.redraw();
        frameCounter = 0;
      }
      else 
      {
        if (GameState.state == 9)
          GameSession.update(1);
      }
      
      long now = System.currentTimeMillis();
      // Time left in this frame's budget; it is negative when update and drawing took longer than
      // frameDelay.
      sleepTime = frameDelay - (now - lastFrameTime);

      // Example with frameDelay 25: a 10 ms frame leaves 15 ms, under 18, so the delay becomes 26;
      // a 5 ms frame leaves 20 ms and the delay drops back, never below 25.
      if (sleepTime > 0) 
      {
        try
        {
          Thread.sleep(sleepTime);
        }
        catch (InterruptedException ex)
        {
        }

        // Adapt the frame delay to the time left over in this frame
        if (sleepTime < 18)
          frameDelay++;
        else
        {
          frameDelay--;
          if (frameDelay < 25) frameDelay = 25;
        }
      } 
      else 
          Thread.yield();

      // Taken after the sleep, so the next budget is measured from the end of this frame.
      lastFrameTime = System.currentTimeMillis();  
    }
    
	Display.getDisplay(this).setCurrent(null);
    
    shutdown();
    
    gameThread = null;
    
    gcAndWait();
    
    // destroyApp runs here as well, releasing GameState and saving high scores before
    // notifyDestroyed.
    destroyApp(true);
    
    notifyDestroyed();
    	
  }
  
  public static void gcAndWait()
  {
    System.gc();
	try 
	{
	  Thread.sleep(250);
	} 
	catch (InterruptedException ex) 
	{
	}
  }
}
