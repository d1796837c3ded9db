/*
 * Loads a table of named frame rectangles from a resource, plus the matching PNG sheet, then draws
 * a frame by clipping the sheet to its rectangle. loadSheet must run before getFrame or draw, and
 * it replaces both the table and the static image. Each record is a line of the form
 * name;x;y;width;height ended by a carriage return and one more byte.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet manager. Loads frame rectangle data from a resource file
 * and provides frame-based drawing using a shared sprite sheet image.
 */
public final class SpriteSheet {
    public int srcX, srcY, width, height;

    public static Image sheetImage;
    /**
     * Maps a frame name to an int[4] of x, y, width and height.
     */
    public static Hashtable frames = new Hashtable(200);

    public static SpriteSheet getFrame(String name) {
        // A new object is built on each call; an unknown name prints an error and returns a
        // zero-size frame, which draws nothing.
        SpriteSheet frame = new SpriteSheet();
        int[] rect;
        if ((rect = (int[])frames.get(name)) != null) {
            frame.srcX = rect[0];
            frame.srcY = rect[1];
            frame.width = rect[2];
            frame.height = rect[3];
        } else {
            System.out.println("ERROR: " + name);
        }
        return frame;
    }

    public final void draw(Graphics g, int x, int y) {
        g.clipRect(x, y, this.width, this.height);
        g.drawImage(sheetImage, x - this.srcX, y - this.srcY, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the full canvas rather than restored, so a clip set by the caller
        // is lost.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public static void loadSheet(String path) throws IOException {
        frames.clear();
        DataInputStream stream = new DataInputStream(Main.instance.getClass().getResourceAsStream(path));

        try {
            String line;
            while ((line = readLine(stream)) != null) {
                String[] fields = splitFields(line, ';');
                int[] rect;
                (rect = new int[4])[0] = Integer.parseInt(fields[1]);
                rect[1] = Integer.parseInt(fields[2]);
                rect[2] = Integer.parseInt(fields[3]);
                rect[3] = Integer.parseInt(fields[4]);
                frames.put(fields[0], rect);
            }
        } catch (EOFException e) {
            // end of file reached
        }

        stream.close();
        // Collects parsing garbage before the sheet image is decoded.
        System.gc();
        sheetImage = Image.createImage(path + ".png");
        System.gc();
    }

    private static String readLine(DataInputStream stream) throws IOException {
        StringBuffer buffer = new StringBuffer();

        try {
            byte value;
            // Each byte becomes one char, so only single-byte text is read correctly. End of
            // stream throws and is caught below, keeping any text read so far.
            while ((value = stream.readByte()) != 0x0D) {
                buffer.append((char)value);
            }
            stream.readByte(); // skip the byte after the carriage return
        } catch (Exception e) {
            // read error, ignore
        }

        // An empty result returns null, which ends the load loop, so a blank line also stops
        // loading.
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    private static String[] splitFields(String text, char separator) {
        int count = 1;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == separator) {
                ++count;
            }
        }

        String[] fields = new String[count];
        // Fields are peeled off from the end. Example: "a;1;2" has count 3 and gives fields[2]
        // "2", fields[1] "1" and fields[0] "a".
        while (--count > 0) {
            fields[count] = text.substring(text.lastIndexOf(separator) + 1);
            text = text.substring(0, text.lastIndexOf(separator));
        }
        fields[0] = text;

        return fields;
    }
}
