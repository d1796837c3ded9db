/*
 * Acts as the concrete state machine: it keeps a pool of GridMesh slots that nextSlot hands out in
 * order during a load, and reset frees them for reuse. finishLoad switches to playing, and render
 * picks a screen from the shared static state. The playing, pause and result screens draw the
 * world first: a sky colour, background images that scroll at depth-dependent speeds, and the M3G
 * scene under a parallel camera with every active object and decoration as a model. The 2D HUD or
 * panel is drawn on top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

// Description: The load manager of GameSession.load (mesh slots) and the drawing of every state.

public final class GameWorld extends GameState
{
  public static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
  public static final int CENTER = Graphics.TOP | Graphics.HCENTER;
  /**
   * Only grows: usedSlots counts the slots handed out since the last reset, and the rest wait for
   * reuse.
   */
  public Vector slots = new Vector();
  public int usedSlots = 0;
  private float[] eye = new float[3], lookAt = new float[3], upDirection = { 0, 1, 0 };

  public void reset()
  {
    // Frees each mesh from the scene but keeps the GridMesh objects, so the next load reuses them
    // instead of allocating.
    for (int i = 0; i < slots.size(); ++i)
      ((GridMesh)slots.elementAt(i)).free();
    usedSlots = 0;
  }

  public MeshSlot nextSlot()
  {
    // A new slot is created only when every existing one is in use; with 3 slots all used, the
    // fourth request adds one.
    if (usedSlots == slots.size())
      slots.addElement(new GridMesh());
    return (MeshSlot)slots.elementAt(usedSlots++);
  }

  public void finishLoad()
  {
    state = STATE_PLAYING;
  }

  public void render(Graphics g)
  {
    switch (state)
    {
      case STATE_LOADING:
        Layout.drawProgress(g);
        break;
      case STATE_MENU:
        drawMenu(g);
        break;
      case STATE_SCORES:
        drawScores(g);
        break;
      case STATE_PLAYING:
        drawWorld(g);
        drawHud(g);
        break;
      case STATE_PAUSE:
        drawWorld(g);
        // The pause screen keeps the frozen world visible behind a centred sprite placed a third
        // of the way down.
        Assets.hudSprites[13].draw(g, (GameCanvas.width - Assets.hudSprites[13].width) / 2, GameCanvas.height / 3);
        drawTitle(g, "PAUSE", GameCanvas.height / 3 + 8);
        drawSoftKeys(g, "CONTINUE", "MENU");
        break;
      case STATE_RESULT:
        drawWorld(g);
        drawResult(g);
        break;
      case STATE_GAME_OVER:
        drawPanel(g, 11);
        drawTitle(g, gameWon ? "GAME_DONE" : "GAME_OVER", Layout.topMargin + 40);
        BitmapFont.drawText(g, Strings.localize("SCORE") + " " + score, GameCanvas.width / 2, Layout.topMargin + 80, CENTER);
        drawSoftKeys(g, "OK", null);
        break;
    }
  }

  private void drawPanel(Graphics g, int sprite)
  {
    Assets.hudSprites[sprite].draw(g, (GameCanvas.width - Assets.hudSprites[sprite].width) / 2, Layout.topMargin);
  }

  private void drawTitle(Graphics g, String textKey, int y)
  {
    // The title font is restored right after drawing, so the following text uses the default font.
    BitmapFont.setInstance(BitmapFont.titleFont);
    BitmapFont.drawText(g, Strings.localize(textKey), GameCanvas.width / 2, y, CENTER);
    BitmapFont.setInstance(BitmapFont.defaultInstance);
  }

  private void drawSoftKeys(Graphics g, String leftKey, String rightKey)
  {
    // Soft key labels sit on the bottom row 2 pixels from each edge; the left label is anchored at
    // its left side and the right label at its right side.
    int y = GameCanvas.height - BitmapFont.getLineHeight() - 2;
    if (leftKey != null)
      BitmapFont.drawText(g, Strings.localize(leftKey), 2, y, ANCHOR);
    if (rightKey != null)
      BitmapFont.drawText(g, Strings.localize(rightKey), GameCanvas.width - 2, y, Graphics.TOP | Graphics.RIGHT);
  }

  private void drawMenu(Graphics g)
  {
    drawPanel(g, 11);
    drawTitle(g, "TITLE", Layout.topMargin + 6);
    int lineHeight = BitmapFont.getLineHeight() + 8;
    int top = Layout.topMargin + 40;
    int centerX = GameCanvas.width / 2;
    for (int i = 0; i < menuItems.length; ++i)
    {
      int item = menuItems[i];
      int y = top + i * lineHeight;
      if (i == menuIndex)
        Assets.hudSprites[28].draw(g, centerX - Assets.hudSprites[28].width / 2, y - 2);
      String text = Strings.localize(MENU_KEYS[item]);
      if (item == ITEM_LANGUAGE)
      {
        // The language row shows the current language's name, with two more sprites placed just
        // inside the ends of the highlight's width.
        text = Strings.translate("LNG_N_" + Strings.languages[Strings.getLanguageIndex()]);
        Assets.hudSprites[31].draw(g, centerX - Assets.hudSprites[28].width / 2 + 4, y + 2);
        Assets.hudSprites[32].draw(g, centerX + Assets.hudSprites[28].width / 2 - 12, y + 2);
      }
      if (item == ITEM_SOUND || item == ITEM_VIBRA)
      {
        boolean on = (item == ITEM_SOUND) ? SoundPlayer.soundOn : SoundPlayer.vibrateOn;
        // Sprite 15 marks the setting as on and 14 as off, at the right end of the row.
        Assets.hudSprites[on ? 15 : 14].draw(g, centerX + Assets.hudSprites[28].width / 2 - 14, y + 1);
      }
      BitmapFont.drawText(g, text, centerX, y, CENTER);
    }
    drawSoftKeys(g, "OK", null);
  }

  private void drawScores(Graphics g)
  {
    drawPanel(g, 12);
    drawTitle(g, "SCORES", Layout.topMargin + 6);
    String[] rows = HighScores.formatRows();
    int lineHeight = BitmapFont.getLineHeight() + 2;
    int x = (GameCanvas.width - Assets.hudSprites[12].width) / 2 + 8;
    // A null table draws no rows.
    for (int i = 0; rows != null && i < rows.length; ++i)
      BitmapFont.drawText(g, rows[i], x, Layout.topMargin + 30 + i * lineHeight, ANCHOR);
    if (uploadMessage != null)
      BitmapFont.drawText(g, Strings.localize(uploadMessage), GameCanvas.width / 2,
        Layout.topMargin + 34 + HighScores.SIZE * lineHeight, CENTER);
    drawSoftKeys(g, "UPLOAD", "BACK");
  }

  private void drawResult(Graphics g)
  {
    drawPanel(g, 12);
    drawTitle(g, "LEVEL_DONE", Layout.topMargin + 6);
    int destroyed = 0;
    for (int i = 0; i < GameSession.killsByType.length; ++i)
      destroyed += GameSession.killsByType[i];
    // Converts totalTime with Main.frameDelay into whole seconds; 1500 and 40 give 60, shown as
    // 1:00, and 65 seconds shows as 1:05 with the zero padding.
    int seconds = (int)(GameSession.totalTime * Main.frameDelay / 1000);
    String[] lines = { Strings.localize("SHOTS") + " " + GameSession.shotsFired,
      Strings.localize("HITS") + " " + GameSession.hits,
      Strings.localize("KILLS") + " " + destroyed,
      Strings.localize("TIME") + " " + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60,
      Strings.localize("SCORE") + " " + score };
    int lineHeight = BitmapFont.getLineHeight() + 6;
    for (int i = 0; i < lines.length; ++i)
      BitmapFont.drawText(g, lines[i], GameCanvas.width / 2, Layout.topMargin + 40 + i * lineHeight, CENTER);
    drawSoftKeys(g, "NEXT", null);
  }

  private void drawWorld(Graphics g)
  {
    int width = GameCanvas.width, height = GameCanvas.height;
    int cameraX = (int)GameSession.camera.x;
    g.setColor(0x6090C0);
    g.fillRect(0, 0, width, height);
    if (Assets.images[1] != null)
      g.drawImage(Assets.images[1], 0, 0, ANCHOR);
    for (int i = 3; i <= 6; ++i)
      if (Assets.images[i] != null)
      {
        int span = width + Assets.images[i].getWidth();
        // Layer i moves at (i - 2) / 8 of the camera speed from a start offset of i * 97. The
        // double modulo keeps the value in [0, span) even when it is negative, and subtracting the
        // image width lets the image wrap in from off-screen left. With width 240, an image 100
        // wide, i = 3 and cameraX 800, the value is 291 - 100 = 191, so x = 91.
        int x = ((i * 97 - cameraX * (i - 2) / 8) % span + span) % span - Assets.images[i].getWidth();
        // Layer 6 is drawn at half height, and layers 3 to 5 are stacked 24 pixels apart from y 8.
        g.drawImage(Assets.images[i], x, (i == 6) ? height / 2 : 8 + (i - 3) * 24, ANCHOR);
      }

    Graphics3D g3 = Graphics3D.getInstance();
    // releaseTarget sits in finally, so the Graphics is unbound even if rendering throws.
    g3.bindTarget(g);
    try
    {
      // The eye stands at z 2000 and looks straight down -Z at the camera's x and y. A far plane
      // of 4000 therefore keeps geometry down to z -2000 visible.
      GameScene.camera.setParallel(GameSession.viewHeight, GameCanvas.scale, 1, 4000);
      eye[0] = lookAt[0] = GameSession.camera.x;
      eye[1] = lookAt[1] = GameSession.camera.y;
      eye[2] = 2000;
      lookAt[2] = 0;
      CameraMath.lookAt(GameScene.camera, eye, lookAt, upDirection, null);
      g3.render(GameScene.scene);
      for (int i = 0; i < ActiveObjects.count; ++i)
        drawObject(g3, ActiveObjects.objects[i]);
      for (int i = 0; GameObject.decorations != null && i < GameObject.decorations.length; ++i)
        drawObject(g3, GameObject.decorations[i]);
    }
    finally
    {
      g3.releaseTarget();
    }
  }

  private void drawObject(Graphics3D g3, GameObject object)
  {
    // Model ids are offset by 100, so ids of 100 or less, or a missing model, leave the object
    // undrawn.
    int model = GameObject.typeModelIds[object.type] - 100;
    if (model <= 0 || GameScene.models[model] == null)
      return;
    // Animation time is the object's progress times 1000, so progress 0.5 plays frame time 500.
    GameScene.models[model].animate((int)(object.getProgress() * 1000));
    float degrees = (float)(180 / Math.PI);
    // Rotations are converted from radians to whole degrees, and a fresh ModelNode is built for
    // each object on every frame.
    new ModelNode((int)object.posX, (int)object.posY, (int)object.posZ, 0, 0, 0,
      (int)(object.rotX * degrees), (int)(object.rotY * degrees), (int)(object.rotZ * degrees),
      (int)object.scale.x, (int)object.scale.y, (int)object.scale.z).render(g3, model);
  }

  private void drawHud(Graphics g)
  {
    int width = GameCanvas.width, height = GameCanvas.height;
    BitmapFont.drawText(g, Strings.localize("SCORE") + " " + score, 2, 2, ANCHOR);

    SpriteSheet life = Assets.hudSprites[5];
    Assets.hudSprites[4].draw(g, 2, height - 14);
    // Rounds health up into ten bars: 500 gives 10, 251 gives 6, 1 gives 1 and 0 gives none.
    int bars = (int)((GameObject.player.health * 10 + startHealth - 1) / startHealth);
    for (int i = 0; i < bars; ++i)
      life.draw(g, 20 + i * (life.width + 1), height - 12);

    int[] shots = { rocketCount, superRocketCount, bombCount, superBombCount };
    int[] icons = { 26, 27, 0, 1 };
    int x = width - 2;
    // The counters are laid out right to left from the right edge, each as its number, its icon to
    // the left and a 4-pixel gap, so super bombs end up rightmost.
    for (int i = shots.length - 1; i >= 0; --i)
    {
      String count = String.valueOf(shots[i]);
      x -= BitmapFont.measureWidth(count);
      BitmapFont.drawText(g, count, x, height - 14, ANCHOR);
      x -= Assets.hudSprites[icons[i]].width + 1;
      Assets.hudSprites[icons[i]].draw(g, x, height - 13);
      x -= 4;
    }

    GameObject boss = GameSession.currentBoss;
    if (boss != null && boss.health > 0)
    {
      SpriteSheet bar = Assets.hudSprites[2], live = Assets.hudSprites[3];
      int barX = (width - bar.width) / 2;
      int y = BitmapFont.getLineHeight() + 4;
      bar.draw(g, barX, y);
      // Fill width is in proportion to remaining health; 500 of 1000 health on an 80-pixel bar
      // fills 40.
      Layout.drawFill(g, bar, live, barX, y, (int)(bar.width * boss.health / GameObject.typeHealth[boss.type]));
    }

    if (GameSession.nuclearBlast && Assets.images[2] != null)
      g.drawImage(Assets.images[2], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
  }
}
