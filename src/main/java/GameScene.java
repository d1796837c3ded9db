/*
 * Holds the shared 3D scene state as statics. buildScene creates the World with its camera, light
 * and background. loadImages loads an M3G file once and moves each model group into that World
 * with rendering disabled, and the constructor fills the per-type model id and speed-scale tables.
 * buildScene has to run before loading, because models are added to scene; with scene null the add
 * throws and the per-model catch swallows it. Lights and cameras inside the loaded models are
 * removed after loading. playExplosion plays one of five sounds with vibration, at most once every
 * two seconds.
 */
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class GameScene extends Assets {
    public static World scene;
    public static Camera camera = new Camera();
    public static Light light = new Light();
    public static Background clearBackground = new Background();
    public static Background depthBackground = new Background();
    public static int textureId;
    public static Texture2D texture;
    /**
     * Indexed by object type. Loading fills only slots 1 to 30, so slot 0 stays null.
     */
    public static Group[] models = new Group[31];
    /**
     * Per-type multipliers: the constructor sets every slot to 1.0 and then changes only the
     * listed types.
     */
    public static float[] speedScales = new float[31];
    public static long lastExplosionTime = 0L;

    public GameScene() {
        // Types not listed here keep whatever typeModelIds already holds.
        GameObject.typeModelIds[1] = 126;
        GameObject.typeModelIds[2] = 106;
        GameObject.typeModelIds[3] = 108;
        GameObject.typeModelIds[4] = 110;
        GameObject.typeModelIds[5] = 109;
        GameObject.typeModelIds[6] = 122;
        GameObject.typeModelIds[7] = 119;
        GameObject.typeModelIds[8] = 125;
        GameObject.typeModelIds[9] = 121;
        GameObject.typeModelIds[10] = 105;
        GameObject.typeModelIds[11] = 124;
        GameObject.typeModelIds[12] = 117;
        GameObject.typeModelIds[13] = 107;
        GameObject.typeModelIds[14] = 127;
        GameObject.typeModelIds[15] = 128;
        GameObject.typeModelIds[16] = 129;
        GameObject.typeModelIds[20] = 120;
        GameObject.typeModelIds[21] = 104;
        GameObject.typeModelIds[24] = 115;
        GameObject.typeModelIds[22] = 118;
        GameObject.typeModelIds[23] = 123;

        int i;
        for(i = 0; i < speedScales.length; ++i) {
            speedScales[i] = 1.0F;
        }

        speedScales[26] = 1.2F;
        speedScales[5] = 1.3F;
        speedScales[6] = 1.4F;
        speedScales[8] = 1.5F;
        speedScales[10] = 1.1F;
        speedScales[17] = 1.2F;
        speedScales[18] = 1.2F;
        speedScales[21] = 1.7F;
        speedScales[19] = 2.0F;
        speedScales[27] = 1.0F;
        speedScales[29] = 1.6F;
        speedScales[28] = 1.4F;
        speedScales[25] = 1.7F;
        speedScales[9] = 1.1F;
        speedScales[22] = 1.1F;
        speedScales[24] = 2.3F;
        speedScales[20] = 1.7F;
        speedScales[7] = 1.2F;
        speedScales[4] = 1.5F;
        speedScales[20] = 1.5F;
        speedScales[23] = 1.5F;
        speedScales[16] = 2.0F;
        speedScales[15] = 1.5F;
    }

    public static void buildScene() {
        // clearBackground clears neither colour nor depth and is the one set on the World;
        // depthBackground clears only depth.
        clearBackground.setColorClearEnable(false);
        clearBackground.setDepthClearEnable(false);
        depthBackground.setColorClearEnable(false);
        depthBackground.setDepthClearEnable(true);
        scene = new World();
        scene.addChild(camera);
        scene.setActiveCamera(camera);
        light.setColor(16777215);
        if (GameConfig.sjelFlag) {
            light.setMode(Light.DIRECTIONAL);
        } else {
            light.setMode(Light.AMBIENT);
        }

        light.setIntensity(1.5F);
        light.setRenderingEnable(true);
        scene.addChild(light);
        scene.setBackground(clearBackground);
    }

    public final void loadImages() {
        // Assets.ready makes this run once. It is set even when loading failed, so a failed load
        // is not retried.
        if (!Assets.ready) {
            super.loadImages();
            Main.gcAndWait();

            try {
                // An exception from loading, including a null model 26 at the texture lookup, is
                // printed here, and the strip passes still run.
                loadModels("/m3g/assets.m3g");
            } catch (Exception e) {
                e.printStackTrace();
            }

            stripLightsFromAll();
            stripCamerasFromAll();
            Assets.ready = true;
        }
    }

    private static void loadModels(String filename) {
        World world;
        if ((world = loadWorld(filename)) != null) {
            // models are stored under user ids 101..130
            for(int i = 1; i < 31; ++i) {
                try {
                    // Model i has user ID 100 + i. It is detached from the loaded World first
                    // because an M3G node can have only one parent. A non-Group result throws
                    // ClassCastException, which is swallowed and leaves that slot unchanged.
                    models[i] = (Group)world.find(100 + i);
                    if (models[i] != null) {
                        world.removeChild(models[i]);
                        scene.addChild(models[i]);
                        models[i].setRenderingEnable(false);
                    }
                } catch (Exception e) {
                }

                // Progress runs from 61 at i = 1 to 100 at i = 30, continuing after loadWorld's
                // range.
                Layout.setProgress(((i * 40) / 30) + 60);
            }

            // The texture is found inside model 26 by the ID read from the TEXID string, with 90
            // passed as the default.
            textureId = Strings.getInt("TEXID", 90);
            texture = (Texture2D)models[26].find(textureId);
        }
    }

    private static World loadWorld(String filename) {
        World world = null;

        try {
            Layout.setProgress(40);
            Object3D[] trees = Loader.load(filename);

            for (int i = 0; i < trees.length; i++) {
                // If the file holds several World roots, the last one wins. null is returned when
                // there is none or when loading throws.
                if (trees[i] instanceof World) {
                    world = (World) trees[i];
                }
                // Maps the root index onto progress from 40 to just under 60.
                Layout.setProgress(((i * 20) / trees.length) + 40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return world;
    }

    private static void stripLights(Group root) {
        if (root != null) {
            for(int i = 0; i < root.getChildCount(); ++i) {
                Node child;
                // Groups are searched recursively. Removing a Light shifts the later children down
                // one, so --i revisits the same index.
                if ((child = root.getChild(i)) instanceof Group) {
                    stripLights((Group)child);
                } else if (child instanceof Light) {
                    root.removeChild(child);
                    --i;
                }
            }

        }
    }

    /**
     * Same walk as stripLights, removing Camera nodes.
     */
    private static void stripCameras(Group root) {
        if (root != null) {
            for(int i = 0; i < root.getChildCount(); ++i) {
                Node child;
                if ((child = root.getChild(i)) instanceof Group) {
                    stripCameras((Group)child);
                } else if (child instanceof Camera) {
                    root.removeChild(child);
                    --i;
                }
            }

        }
    }

    private static void stripLightsFromAll() {
        // Null slots such as models[0] are skipped by the null check in stripLights.
        for(int i = 0; i < models.length; ++i) {
            stripLights(models[i]);
        }

    }

    private static void stripCamerasFromAll() {
        for(int i = 0; i < models.length; ++i) {
            stripCameras(models[i]);
        }

    }

    public static void playExplosion() {
        // Calls within 2000 ms of the last played explosion return at once, and suppressed calls
        // do not move that window.
        if (System.currentTimeMillis() - lastExplosionTime < 2000L) {
            return;
        } else {
            int mode = Main.random.nextInt(5);
            GameState.sound.requestStop();
            int slot = -1;
            switch(mode) {
            case 0:
                slot = GameState.sound.play(4, 1);
                break;
            case 1:
                slot = GameState.sound.play(5, 1);
                break;
            case 2:
                slot = GameState.sound.play(6, 1);
                break;
            case 3:
                slot = GameState.sound.play(7, 1);
                break;
            case 4:
                slot = GameState.sound.play(8, 1);
                break;
            default:
                break;
            }

            // If the chosen sound returned -1, sound 4 is tried again, and if that call's result
            // is not 4, sound 3 is played.
            if (slot == -1 && GameState.sound.play(4, 1) != 4) {
                GameState.sound.play(3, 1);
            }

            SoundPlayer.vibrate(300);
            lastExplosionTime = System.currentTimeMillis();
        }
    }
}
