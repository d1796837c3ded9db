/*
 * Derives panel sizes from the canvas size, and draws a loading label and progress bar from HUD
 * sprites. init needs GameCanvas.width and height already set. setProgress clamps the percentage
 * that drawProgress turns into a fill width.
 */
import javax.microedition.lcdui.Graphics;

public final class Layout {
    public static int panelWidth;
    public static int panelHeight;
    public static int topMargin;
    public static int progress = 0;

    public static void init() {
        topMargin = 8;
        // A 240x320 canvas gives panelWidth 216 and panelHeight 320 - 36 - 8 = 276.
        panelWidth = GameCanvas.width - 24;
        panelHeight = GameCanvas.height - 36 - topMargin;
    }

    public static void setProgress(int p) {
        // Clamped so the fill never exceeds the bar: 130 becomes 100 and -5 becomes 0.
        progress = p < 0 ? 0 : (p > 100 ? 100 : p);
        if (Main.canvas != null) {
            Main.canvas.redraw();
        }
    }

    public static void drawProgress(Graphics g) {
        SpriteSheet back = Assets.hudSprites[6];
        SpriteSheet bar = Assets.hudSprites[7];
        SpriteSheet frame = Assets.hudSprites[8];
        int x = (GameCanvas.width - back.width) / 2;
        int y = GameCanvas.height / 2;
        BitmapFont.drawText(g, Strings.localize("LOADING"), GameCanvas.width / 2, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
        back.draw(g, x, y);
        frame.draw(g, x, y);
        drawFill(g, back, bar, x, y, (back.width * progress) / 100);
    }

    // Draws the inner sprite centred in the outer one at (x, y), cut to fillWidth from the left.
    public static void drawFill(Graphics g, SpriteSheet outer, SpriteSheet inner, int x, int y, int fillWidth) {
        g.setClip(x, y, fillWidth, outer.height);
        // The whole sheet is drawn shifted by the inner sprite's source position, so that sprite's
        // region lands centred in the outer sprite's box.
        g.drawImage(SpriteSheet.sheetImage, x + (outer.width - inner.width) / 2 - inner.srcX, y + (outer.height - inner.height) / 2 - inner.srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
