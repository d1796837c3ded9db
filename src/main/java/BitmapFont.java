/*
 * Draws and measures text with a bitmap font of up to three glyph pages, each a PNG strip plus a
 * binary metrics resource, by clipping each glyph out of its strip. When the static useSystemFont
 * switch is set, every call goes to the platform default font instead. The static helpers route
 * drawing, measuring and word-wrapping through the shared instance, so setInstance must run before
 * drawText, getLineHeight, measureWidth or splitText. The constructor reads the pages in order. A
 * page whose metrics fail to read is left out of pageCount, and a failure loading a page image
 * stops loading of the remaining pages.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Bitmap font with multi-page support. Uses PNG font sheets
 * with associated character data for proportional character rendering.
 */
public final class BitmapFont {
    /**
     * Widest glyph width scaled to two thirds with integer division, used as the advance for a
     * space.
     */
    private int maxCharWidth;
    private Image[] glyphImages;
    /**
     * Per page, the x position of each glyph's left edge in the strip image, kept as a running sum
     * of widths.
     */
    private int[][] glyphOffsets;
    private byte[][] glyphWidths;
    /**
     * Characters of each page in strip order; a character's index here is its glyph index in
     * glyphWidths and glyphOffsets.
     */
    private String[] charSets;
    /**
     * Extra pixels added after every glyph and space; each page overwrites it, so the last page
     * read wins.
     */
    private int spacing;
    /**
     * Number of pages whose metrics stream was read and closed without error; lookups search only
     * page indices below this.
     */
    private int pageCount;

    public static boolean useSystemFont = false;
    public static BitmapFont titleFont = null;
    public static BitmapFont defaultInstance = null;
    public static BitmapFont instance;

    static {
        // defaultInstance is still null when this runs, so instance stays null until setInstance
        // is called.
        instance = defaultInstance;
    }

    public BitmapFont(MIDlet midlet, String path) {
        this.maxCharWidth = 0;
        this.spacing = 0;
        this.pageCount = 0;

        if (!useSystemFont) {
            this.pageCount = 0;

            try {
                this.charSets = new String[3];
                this.glyphImages = new Image[this.charSets.length];
                this.glyphOffsets = new int[this.glyphImages.length][];
                this.glyphWidths = new byte[this.glyphImages.length][];

                for (int page = 0; page < this.glyphImages.length; ++page) {
                    // The image is named path + "font_" + page + ".png", and the metrics resource
                    // has the same name without the extension.
                    this.glyphImages[page] = Image.createImage(path + "font_" + page + ".png");
                    StringBuffer chars = new StringBuffer();
                    DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream(path + "font_" + page));

                    try {
                        // Metrics layout: a glyph count byte, a spacing byte, then for each glyph
                        // a UTF string and a width byte.
                        byte count = stream.readByte();
                        this.spacing = stream.readByte();
                        this.glyphOffsets[page] = new int[count + 1];
                        this.glyphWidths[page] = new byte[count + 1];

                        for (int glyph = 0; glyph < count; ++glyph) {
                            chars.append(stream.readUTF());
                            this.glyphWidths[page][glyph] = stream.readByte();
                            // Integer division comes first, so a 14-pixel glyph gives 14 / 3 * 2 =
                            // 8.
                            if (this.maxCharWidth < this.glyphWidths[page][glyph] / 3 * 2) {
                                this.maxCharWidth = this.glyphWidths[page][glyph] / 3 * 2;
                            }
                            // Example: widths 10 and 12 give offsets 0, 10 and 22, so glyph g
                            // starts at offset g and glyph g + 1 starts right after it.
                            this.glyphOffsets[page][glyph + 1] = this.glyphOffsets[page][glyph] + this.glyphWidths[page][glyph];
                        }

                        // Closing and counting happen only if every read above succeeded; an
                        // exception skips both lines.
                        stream.close();
                        ++this.pageCount;
                    } catch (Exception e) {
                        // Ignore end-of-data exception
                    }

                    // Set even when reading failed, holding whatever characters were appended
                    // before the error.
                    this.charSets[page] = chars.toString();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Anchor bits match the Graphics constants HCENTER 1, VCENTER 2, RIGHT 8, BOTTOM 32 and
     * BASELINE 64. Offsets come from the static helpers, so they use the shared instance's metrics
     * rather than this font's.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (useSystemFont) {
            try {
                g.drawString(text, x, y, anchor);
            } catch (Exception e) {
            }
            return;
        }

        // Adjust X for horizontal anchoring
        int adjX = x;
        if ((anchor & 0x01) == 0x01) { // HCENTER
            // Example: a 100-pixel string anchored at HCENTER starts 50 pixels left of x.
            adjX -= measureWidth(text) >> 1;
        }
        if ((anchor & 0x08) == 0x08) { // RIGHT
            adjX -= measureWidth(text);
        }

        // Adjust Y for vertical anchoring
        int adjY = y;
        if ((anchor & 0x40) == 0x40) { // BASELINE
            // BASELINE is treated as half the line height below the top.
            adjY -= getLineHeight() >> 1;
        }
        if ((anchor & 0x20) == 0x20) { // BOTTOM
            adjY -= getLineHeight();
        }
        if ((anchor & 0x02) == 0x02) { // VCENTER
            adjY -= getLineHeight() / 2;
        }

        // Skip rendering if out of vertical viewport
        if (adjY + getLineHeight() < 0 || adjY >= GameCanvas.height) {
            return;
        }

        // Render each character
        int cursorX = adjX;
        // Text is uppercased before lookup, so only uppercase glyphs need to be in the pages.
        String upper = text.toUpperCase();
        // The clip is saved so it can be restored after each glyph narrows it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        for (int i = 0; i < upper.length(); ++i) {
            if (upper.charAt(i) != 32) { // not a space
                // Search for character in any page set
                int page = 0;
                int glyphIndex = -1;
                // Pages are searched in order, and the first page that contains the character
                // supplies the glyph.
                while (page < this.pageCount) {
                    glyphIndex = this.charSets[page].indexOf(upper.charAt(i));
                    if (glyphIndex != -1) {
                        // Found in this page
                        g.clipRect(cursorX, adjY, this.glyphWidths[page][glyphIndex], this.glyphImages[page].getHeight());
                        // Shifting the strip left by the glyph's offset lands that glyph at
                        // cursorX.
                        g.drawImage(this.glyphImages[page], cursorX - this.glyphOffsets[page][glyphIndex], adjY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(clipX, clipY, clipW, clipH);
                        cursorX += this.glyphWidths[page][glyphIndex] + this.spacing;
                        break;
                    }
                    ++page;
                }
                // An unknown character draws nothing and does not advance the cursor; only a
                // message is printed.
                if (glyphIndex == -1) {
                    System.out.println("Not_found: " + upper.charAt(i));
                }
            } else {
                // A space draws nothing but advances by maxCharWidth plus spacing.
                cursorX += this.maxCharWidth + this.spacing;
            }
        }
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        // Throws if no instance was set with setInstance.
        instance.drawString(g, text, x, y, anchor);
    }

    public final int getHeight() {
        // Line height is the height of the first page's image, so page 0 must have loaded.
        return useSystemFont ? Font.getDefaultFont().getHeight() : this.glyphImages[0].getHeight();
    }

    public static int getLineHeight() {
        return instance.getHeight();
    }

    /**
     * Uses the same advances as drawString, including the spacing after the last glyph; unknown
     * characters add nothing. Example: "AB" with widths 10 and 12 and spacing 2 gives 26.
     */
    public final int getStringWidth(String text) {
        if (useSystemFont) {
            return Font.getDefaultFont().stringWidth(text);
        }

        int totalWidth = 0;
        int cursor = 0;
        String upper = text.toUpperCase();

        for (int i = 0; i < upper.length(); ++i) {
            if (upper.charAt(i) != 32) { // not a space
                int page = 0;
                while (page < this.pageCount) {
                    int glyphIndex;
                    if ((glyphIndex = this.charSets[page].indexOf(upper.charAt(i))) != -1) {
                        totalWidth = totalWidth + this.glyphWidths[page][glyphIndex] + this.spacing;
                        break;
                    }
                    ++page;
                }
            } else {
                totalWidth = totalWidth + this.maxCharWidth + this.spacing;
            }
        }

        return totalWidth;
    }

    public static int measureWidth(String text) {
        return instance.getStringWidth(text);
    }

    // Word-wrapping
    private static String[] splitLines(String text, char splitChar, int maxWidth) {
        // start is the index of the current word's first character and len how far the scan has
        // moved into it.
        int start = 0;
        int len = 0;
        String line = new String("");
        Vector result = new Vector();

        while (start + len < text.length()) {
            // Accumulate characters until we hit a break character
            while (start + len < text.length() - 1 && text.charAt(start + len) != 32 && text.charAt(start + len) != splitChar) {
                ++len;
            }

            boolean isLastChar = (start + len == text.length() - 1);
            boolean isSpace = (text.charAt(start + len) == 32);
            boolean isSeparator = (text.charAt(start + len) == splitChar);

            // A space stays attached to its word, so lines keep trailing spaces, and the last
            // character is kept as text even if it is splitChar.
            if (isSpace || isLastChar) {
                String word = text.substring(start, start + len + 1);
                // If the word does not fit, the current line is emitted and the word starts a new
                // line; with an empty line this emits an empty string first.
                if (measureWidth(line + word) >= maxWidth) {
                    // Current line is full – split an over-wide line in half
                    if (measureWidth(line) > maxWidth) {
                        int splitPoint = line.length() / 2;
                        result.addElement(line.substring(0, splitPoint));
                        result.addElement(line.substring(splitPoint));
                    } else {
                        result.addElement(line);
                    }
                    line = new String(word);
                } else {
                    line = line + word;
                }
                if (isLastChar) {
                    result.addElement(line);
                }
                start = start + len + 1;
                len = 0;
            } else if (isSeparator) {
                String word = text.substring(start, start + len);
                String appended;
                if (measureWidth(line + word) >= maxWidth) {
                    result.addElement(line);
                    appended = new String(word);
                } else {
                    appended = line + word;
                }
                result.addElement(appended);
                line = new String("");
                start = start + len + 1;
                len = 0;
            }
        }

        // Empty input skips the loop and gives an empty array.
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    public static String[] splitText(String text, char breakChar, int maxWidth) {
        return splitLines(text, breakChar, maxWidth);
    }

    public static void setInstance(BitmapFont font) {
        // Must be set before any static helper is used, because they all dereference instance.
        instance = font;
    }

    public final String getAllCharacters() {
        String result = "";
        // Joins the character sets of the counted pages, in page order.
        for (int i = 0; i < this.pageCount; ++i) {
            result = result + this.charSets[i];
        }
        return result;
    }
}
