/*
 * Loads the game's images and HUD sprite frames into static arrays. The constructor allocates the
 * image array, loads the initial set, then opens the HUD sheet and copies named frames into fixed
 * slots. loadImages loads every image while reporting progress, and loadImageSet loads only chosen
 * slots that are still empty.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Assets {

    /**
     * Rises for each slot loadImageSet attempts, even when that load fails; loadImages leaves it
     * unchanged.
     */
    public static int loadedCount = 0;

    public static String[] imagePaths = {
            "/images/blackshark_logo.png",
            "/images/back.png",
            "/images/nuclear.png",
            "/images/cloud1.png",
            "/images/cloud2.png",
            "/images/cloud3.png",
            "/images/ostrov.png"
    };

    public static Image[] images;

    public static SpriteSheet[] hudSprites;

    public static boolean ready = false;

    /**
     * Slot 1, the back image, is loaded as soon as an Assets is constructed.
     */
    public static final int[] initialSet = new int[]{1};

    public Assets() {
        // Must come before loadImageSet, which reads this array.
        images = new Image[imagePaths.length];
        loadImageSet(initialSet);
        try {
            // Frames are looked up by name after this sheet loads; an IOException is printed and
            // construction still finishes, possibly with hudSprites unassigned or partly filled.
            SpriteSheet.loadSheet("/images/menu/HUD");
            hudSprites = new SpriteSheet[35];

            hudSprites[0] = SpriteSheet.getFrame("bomb.png");
            hudSprites[1] = SpriteSheet.getFrame("bomb_super.png");
            hudSprites[2] = SpriteSheet.getFrame("boss_bar.png");
            hudSprites[3] = SpriteSheet.getFrame("boss_live.png");
            hudSprites[4] = SpriteSheet.getFrame("helicopter.png");
            hudSprites[5] = SpriteSheet.getFrame("live.png");
            hudSprites[6] = SpriteSheet.getFrame("loader_back.png");
            hudSprites[7] = SpriteSheet.getFrame("loader_progress.png");
            hudSprites[8] = SpriteSheet.getFrame("loader_ramka.png");
            hudSprites[9] = SpriteSheet.getFrame("my_ramka.png");
            hudSprites[11] = SpriteSheet.getFrame("panel_main.png");
            hudSprites[12] = SpriteSheet.getFrame("panel_scores.png");
            hudSprites[13] = SpriteSheet.getFrame("pause.png");
            hudSprites[14] = SpriteSheet.getFrame("r.png");
            hudSprites[15] = SpriteSheet.getFrame("r_down.png");
            hudSprites[16] = SpriteSheet.getFrame("ramka_01LD.png");
            hudSprites[17] = SpriteSheet.getFrame("ramka_01LRD.png");
            hudSprites[18] = SpriteSheet.getFrame("ramka_01LU.png");
            hudSprites[19] = SpriteSheet.getFrame("ramka_01RU.png");
            hudSprites[20] = SpriteSheet.getFrame("ramka_02.png");
            hudSprites[21] = SpriteSheet.getFrame("ramka_03.png");
            hudSprites[22] = SpriteSheet.getFrame("ramka_leftD.png");
            hudSprites[23] = SpriteSheet.getFrame("ramka_LeftU.png");
            hudSprites[24] = SpriteSheet.getFrame("ramka_RightD.png");
            hudSprites[25] = SpriteSheet.getFrame("ramka_RightU.png");
            hudSprites[26] = SpriteSheet.getFrame("rocket.png");
            hudSprites[27] = SpriteSheet.getFrame("rocket_super.png");
            hudSprites[28] = SpriteSheet.getFrame("selector_01.png");
            hudSprites[29] = SpriteSheet.getFrame("str.png");
            hudSprites[30] = SpriteSheet.getFrame("str_down.png");
            hudSprites[31] = SpriteSheet.getFrame("str_left.png");
            hudSprites[32] = SpriteSheet.getFrame("str_right.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadImages() {
        for (int i = 0; i < images.length; i++) {
            try {
                // Every slot is reloaded, even ones already filled. A failed load keeps the slot's
                // earlier value, and failures for slots 0 and 1 are not reported.
                images[i] = Image.createImage(imagePaths[i]);
                System.gc();
            } catch (Exception e) {
                if ((i != 0) && (i != 1)) System.out.println("ERROR load(): " + imagePaths[i]);
            }
            // Progress stays below 40: with seven paths, i = 3 gives 120 / 7 = 17, and the last
            // pass gives 240 / 7 = 34.
            Layout.setProgress(i * 40 / images.length);
        }
    }

    /**
     * Each index must lie within imagePaths, because the array reads happen outside the try block.
     */
    public static void loadImageSet(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            // Filled slots are skipped, so a repeated index loads only once.
            if (images[indices[i]] == null) {
                try {
                    images[indices[i]] = Image.createImage(imagePaths[indices[i]]);
                } catch (Exception e) {
                    if (indices[i] != 1) {
                        System.out.println("ERROR loadSet(): " + imagePaths[indices[i]]);
                    }
                }
                loadedCount++;
            }
        }
    }


}
