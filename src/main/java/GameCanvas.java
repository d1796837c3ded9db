/*
 * Full-screen canvas that sizes the drawing area, paints the game each frame and turns key and
 * soft-key command events into KeyState updates. sizeChanged takes width, height and centring
 * offsets from either the screen or the configured GameConfig size, and paint clears, optionally
 * translates by those offsets and hands the clipped Graphics to Main.game. Showing and hiding the
 * canvas resumes or pauses GameState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Description: Handles rendering and keyboard input.

public final class GameCanvas extends Canvas implements CommandListener
{
  public static int width = 240, height = 220;
  public static int screenWidth, screenHeight;
  public static int offsetX = 0, offsetY = 0;
  public static float scale;
  public static boolean softKeySwapped = false;
  
  public static Command backCommand = new Command("", Command.OK, 1);
  public static Command okCommand = new Command("", Command.SCREEN, 2);
  
  public GameCanvas()
  {
    setFullScreenMode(true);
    sizeChanged(getWidth(), getHeight());
  }
  
  public final void sizeChanged(int w, int h)
  {
    screenWidth = w;
    screenHeight = h;
    if (GameConfig.screenWidth != 0)
    {
      // A configured size is centred: a 320-pixel-wide screen with a configured width of 240 gives
      // offsetX = (320 - 240) / 2 = 40.
      offsetX = (screenWidth - GameConfig.screenWidth) / 2;
      width = GameConfig.screenWidth;
    }
    else
    {
      offsetX = 0;
      // A reported size of zero keeps the previous width instead of collapsing it.
      if (screenWidth != 0)
        width = screenWidth;
    }
    if (GameConfig.screenHeight != 0)
    {
      offsetY = (screenHeight - GameConfig.screenHeight) / 2;
      height = GameConfig.screenHeight;
    }
    else
    {
      offsetY = 0;
      if (screenHeight != 0)
        height = screenHeight;
    }
      // Width over height; with the defaults 240 / 220 this is about 1.09.
      scale = width / (float)height;
      Layout.panelWidth = width - 24;
      Layout.panelHeight = height - 36 - Layout.topMargin;
  }
  
  public final void addCommands()
  {
    KeyState.leftSoftKey = 1048570;
    KeyState.rightSoftKey = 1048571;
    addCommand(backCommand);
    addCommand(okCommand);
    setCommandListener(this);
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    // Both commands are sent on as soft-key presses, and softKeySwapped exchanges which soft key
    // each command stands for.
    if (command == backCommand)
    { 
      if (!softKeySwapped)
        keyPressed(KeyState.leftSoftKey);
      else
        keyPressed(KeyState.rightSoftKey);
    }
    else if (command == okCommand)
    {
      if (softKeySwapped)
        keyPressed(KeyState.leftSoftKey);
      else
        keyPressed(KeyState.rightSoftKey);
    }
  }
  
  public final void redraw()
  {
    repaint();
    serviceRepaints();
  }
  
  public final void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.setClip(0, 0, 500, 500);
    // While the state is 2 the black clear is skipped, so the game's render draws over what is
    // already on screen.
    if (GameState.state != 2) g.fillRect(0, 0, 500, 500);
    if (GameConfig.centerScreen)
      g.translate(offsetX, offsetY);
    g.setClip(0, 0, width, height);
    // Errors thrown while rendering are swallowed, so one failed frame does not stop later paints.
    if (Main.game != null)  
      try
      { 
        Main.game.render(g);
      }
      catch (Throwable t)
      {
      }
  }

  
  public final void keyPressed(int keyCode)
  {
    KeyState.onKeyChanged(keyCode, true, this);
  }
  
  public final void keyReleased(int keyCode)
  {
    KeyState.onKeyChanged(keyCode, false, this);
  }
  
  public final void showNotify()
  {
    if (Main.game != null)
      GameState.resume();
  }
  
  public final void hideNotify()
  {
    GameState.pauseGame();
  }
  
  public static boolean openUrl(final String url)
  {
    try
    {
      if (Main.instance.platformRequest(url))
        return true;
    }
    catch (Exception e) { }
    return false;
  }
}
