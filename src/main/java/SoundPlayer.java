import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Loads sound resources and plays them, and handles vibration.
 */
public final class SoundPlayer implements Runnable, PlayerListener 
{
  public static int MODE_PREFETCH = 0, MODE_PLAYBACK = 1, MODE_LOOP = 2, MODE_STREAM = 3, MODE_FULL = 4;
  
  /**
   * MODE_PREFETCH and MODE_FULL prefetch every player when it is created.
   * 
   * MODE_PLAYBACK stops the current player before each request and prefetches the requested one.
   * 
   * MODE_PLAYBACK and MODE_LOOP repeat a sound through the player listener; the other modes
   * set the loop count on the player.
   * 
   * MODE_LOOP and MODE_STREAM stop and deallocate the current player when another one is started;
   * a request for the player already playing rewinds and restarts it.
   * 
   * Below MODE_STREAM requests are started by a background thread; MODE_STREAM and MODE_FULL
   * start them directly.
   * 
   * Unless allowOverlap is set, no sound starts while another one is playing.
   */
  private static int mode = MODE_PREFETCH;
  /**
   * mode, allowOverlap and midlet are static, so each new SoundPlayer overwrites them for all
   * instances.
   */
  private static boolean allowOverlap = false;

  private Thread thread;
  /**
   * These flags pass requests from callers to the background thread.
   */
  private volatile boolean pendingStart = false;
  private volatile boolean pendingStop = false;
  public Player[] players;
  private Player current, next;
  private int loops = 1;
  private volatile boolean running;
  private static MIDlet midlet;
  public static boolean soundOn = false;
  public static boolean vibrateOn = false;
  
  /**
   * Creates a new SoundPlayer.
   * 
   * @param owner
   *            the MIDlet used for vibration
   * @param canvas
   *            not used
   * @param resourceNames
   *            the names of the resources to load, without extension
   * @param playMode
   *            the mode this SoundPlayer should work in; invalid values select MODE_PREFETCH
   * @param overlap true if a sound may start while another one is playing.
   */
  public SoundPlayer(MIDlet owner, Canvas canvas, String[] resourceNames, int playMode, boolean overlap) 
  {
    midlet = owner;
    mode = playMode;
    if (mode < MODE_PREFETCH || mode > MODE_FULL) mode = MODE_PREFETCH;
    allowOverlap = overlap;
    players = new Player[resourceNames.length];
    for (int i = 0; i < resourceNames.length; i++)
      players[i] = createPlayer(resourceNames[i]);
    if (mode < MODE_STREAM)
    {
      running = true;
      thread = new Thread(this);
      // Priority 1 is Thread.MIN_PRIORITY.
      thread.setPriority(1);
      thread.start();
    }
  }

  public final void run() 
  {
    while (running) 
    {
      // A refused start is retried about every 10 ms until it succeeds or stopCurrent clears the
      // request.
      if (pendingStart)
      {
        if (startPlayer(next))
        {
            pendingStart = false;
            next = null;
        }
      }
      if (pendingStop)
      {
        pendingStop = false;
        stopCurrent();
      }
      Thread.yield();
      
      try
      {
       Thread.sleep(10);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData)
  {
    // loops of -1 repeats forever; otherwise each end decrements it, so a loop count of 3 plays
    // three times.
    if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED)) 
      if (loops == -1 || --loops > 0)
      {
        try 
        {
          next = player;
          pendingStart = true;
          // Modes above MODE_LOOP have no background thread, so the restart is done here.
          if (mode > MODE_LOOP)
            startPlayer(next);
        } 
        catch (Exception e) 
        {
        }
      }
  }

  private Player createPlayer(String resourceName) 
  {
    Player player = null;
    // Formats are tried in order; the first that can be created and prepared is kept.
    String[] mediaTypes = { "audio/midi", "audio/amr", "audio/x-wav", "audio/mmf" };
    String[] extensions = { ".mid", ".amr", ".wav", ".mmf" };
    for (int i = 0; player == null && i < mediaTypes.length; i++) 
    {
      try 
      {
        player = Manager.createPlayer(this.getClass().getResourceAsStream(resourceName + extensions[i]), mediaTypes[i]);
        if (mode == MODE_PREFETCH || mode == MODE_FULL) player.prefetch();
        player.realize();
      } catch (Exception e) 
        {
          // Any failing step moves on to the next format.
          player = null;
        }
    }
   
    // A slot that stays null makes play return -1.
    if (player == null) System.out.println("Didn't load: " + resourceName);
    return player;
  }

  public final int play(int slot, int loopCount) 
  {
    // Returns -1 when sound is off or the slot did not load; play must not be called after
    // release.
    if (!soundOn || players[slot] == null) return -1;

    if (mode == MODE_PLAYBACK) stopCurrent();
    
    loops = loopCount;
    next = players[slot];
    pendingStart = true;
    pendingStop = false;
    if (mode > MODE_LOOP)
    {
      if (!startPlayer(next)) return -1;
    }
    // In threaded modes the slot is returned even though the start happens later and may be
    // delayed.
    return slot; 
  }

  private boolean startPlayer(Player p) 
  {
    // With overlap off, a start is refused while another player is STARTED.
    if (!allowOverlap && current != null && current.getState() == Player.STARTED) return false;
    if (mode == MODE_PLAYBACK) 
    {
      try 
      {
        p.prefetch();
      } 
      catch (Exception e) 
      {
        // Marking the failed player current lets stopCurrent stop and deallocate it.
        current = p;
        stopCurrent();
        return false;
      }
    } 
    else if (mode == MODE_LOOP || mode == MODE_STREAM) 
    {
      if (p != current)
      {
        stopCurrent();
        try 
        {
          p.prefetch();
        } 
        catch (Exception e) 
        {
          current = p;
          stopCurrent();
          return false;
        }
      }
      else if (p.getState() == Player.STARTED)
      {
        try 
        {
          p.stop();
          p.setMediaTime(0); 
        }
        catch (Exception e) 
        {
          current = p;
          stopCurrent();
          return false;
        }
      }
    }

    try 
    {
      if (mode == MODE_PLAYBACK || mode == MODE_LOOP) 
      {
        try 
        {
          // The listener is added only when more than one play is requested.
          if (loops == -1 || loops > 1) p.addPlayerListener(this);
        } 
        catch (Exception e) 
        {
        }
      } 
      else
      {
        p.setLoopCount(loops);
      }
      p.start();
      current = p;
      return true;
    } 
    catch (Exception e) 
    {
      current = p;
      stopCurrent();
      return false;
    }
  }

  public final void requestStop()
  {
    pendingStop = true;
    if (mode > MODE_LOOP) stopCurrent();
  }

  private void stopCurrent() 
  {
    pendingStart = false;
    if (current != null) 
    {
      // Resetting loops keeps a later end event from repeating the stopped sound.
      loops = 1;
      if (mode == MODE_PLAYBACK || mode == MODE_LOOP)
        current.removePlayerListener(this);
      if (current.getState() == Player.STARTED) 
        try
        {
          current.stop();
        }
        catch (MediaException e) { }
      // PREFETCH and FULL keep players prefetched; the other modes free resources on every stop.
      if ((mode == MODE_PLAYBACK || mode == MODE_LOOP || mode == MODE_STREAM) 
                        && current.getState() == Player.PREFETCHED)
        current.deallocate();
      current = null;
    }
  }

  public final void release() 
  {
    stopCurrent();
    // running is cleared before the join so the thread's loop can exit.
    running = false;
    for (int i = 0; i < players.length; i++)
      if (players[i] != null)
        players[i].close();
    players = null;
    
    if (thread != null)
    {
      try
      {
        thread.join();
      }
      catch (Exception e) {  }
      thread = null;
    }
  }
  
  public static void vibrate(int duration)
  {
    // No vibration until a SoundPlayer has set midlet.
    if (!vibrateOn) return;
    if (midlet == null) return;
    
    try
    {
      Display.getDisplay(midlet).vibrate(duration);
    }
    catch(Exception e) 
    {
    }
  }
    
}
