/**
 * Holds global settings as static fields that keep their initial values until loadSettings
 * overwrites them from the Strings lookups. Each boolean becomes true only when its key translates
 * to exactly "TRUE". A nonzero SCSW or SCSH triggers a canvas sizeChanged call with GameCanvas's
 * screen width and height.
 */
public final class GameConfig {
    public static boolean wapJava;
    public static boolean vibraPresent = false;
    public static boolean smbeFlag = false;
    public static boolean smtgeFlag = false; 
    public static boolean smewhFlag = true;
    public static boolean sjecnFlag = false;
    public static boolean sjeacFlag = false;
    public static boolean altInput = true;
    public static boolean sjelFlag = false;
    public static boolean sjefFlag = false;
    public static boolean sjesFlag = false;
    public static boolean sj2deFlag = true;
    public static boolean centerScreen = true;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean alphaEnabled = false;

    public static void loadSettings() {
        // True only when the looked-up value equals 1.
        wapJava = Strings.getInt("Wap_Java", 1) == 1;
        vibraPresent = Strings.translate("VIBRA_PRESENT").equals("TRUE");
        smbeFlag = Strings.translate("SMBE").equals("TRUE");
        smewhFlag = Strings.translate("SMEWH").equals("TRUE");
        smtgeFlag = Strings.translate("SMTGE").equals("TRUE");
        sjecnFlag = Strings.translate("SJECN").equals("TRUE");
        sjeacFlag = Strings.translate("SJEAC").equals("TRUE");
        sjelFlag = Strings.translate("SJEL").equals("TRUE");
        sjefFlag = Strings.translate("SJEF").equals("TRUE");
        sjesFlag = Strings.translate("SJES").equals("TRUE");
        sj2deFlag = Strings.translate("SJ2DE").equals("TRUE");

        // Optional forced screen size
        screenWidth = Strings.getInt("SCSW", 0);
        screenHeight = Strings.getInt("SCSH", 0);
        // The call passes GameCanvas.screenWidth and screenHeight, not the two fields read above.
        if (screenWidth != 0 || screenHeight != 0) {
            Main.canvas.sizeChanged(GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        alphaEnabled = Strings.translate("SALPH").equals("TRUE");
        altInput = Strings.translate("ALT_INPUT").equals("TRUE");
    }
}
