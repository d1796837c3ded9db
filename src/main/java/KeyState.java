/*
 * Keeps global pressed flags for the game's keys. onKeyChanged updates them on every press and
 * release from a Canvas, and resetKeys clears them. Presses also feed a sequence matcher that
 * flips cheatToggled each time the full sequence is typed.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
    public static int leftSoftKey = -6;
   public static int leftSoftKeyAlt = 21;
   public static int rightSoftKey = -7;
   public static int rightSoftKeyAlt = 22;
      public static int fireKey = 23;
   public static boolean leftPressed = false;
   public static boolean rightPressed = false;
   public static boolean upPressed = false;
   public static boolean firePressed = false;
      public static boolean downPressed = false;
   public static boolean softLeftPressed = false;
   public static boolean softRightPressed = false;
   public static boolean starPressed = false;
   public static boolean hashPressed = false;
   public static boolean zeroPressed = false;
   // typing 7-1-3-9 toggles the cheat flag
   public static int[] cheatSequence = new int[]{55, 49, 51, 57};
   /**
    * Position reached in cheatSequence; only presses move it.
    */
   private static int cheatIndex = 0;
   public static boolean cheatToggled = false;
         public static void onKeyChanged(int keyCode, boolean pressed, Canvas cv) {
      if (pressed) {
         if (cheatSequence[cheatIndex] == keyCode) {
            ++cheatIndex;
            if (cheatIndex == cheatSequence.length) {
               cheatIndex = 0;
               cheatToggled = !cheatToggled;
            }
         } else {
            // On a wrong key the match restarts, counting this key if it begins the sequence, so
            // 7, 7, 1, 3, 9 still completes.
            cheatIndex = cheatSequence[0] == keyCode ? 1 : 0;
         }
      }

      // Soft keys are matched by raw code before any game action, with two codes accepted for each
      // side.
      if (keyCode != leftSoftKey && keyCode != leftSoftKeyAlt) {
         if (keyCode != rightSoftKey && keyCode != rightSoftKeyAlt) {
            int ga = 0;

            try {
               // getGameAction can throw for a code it does not recognise. ga then stays 0, and
               // only the digit checks apply.
               ga = cv.getGameAction(keyCode);
            } catch (Exception e) {
            }

            // Each key sets only the first flag it matches, in this order, so '0' is tested before
            // DOWN.
            if (ga == Canvas.UP || keyCode == '2') {
               upPressed = pressed;
               return;
            } else if (ga == Canvas.LEFT || keyCode == '4') {
               leftPressed = pressed;
               return;
            } else if (ga == Canvas.RIGHT || keyCode == '6') {
               rightPressed = pressed;
               return;
            } else if (keyCode == '0') {
               zeroPressed = pressed;
               return;
            } else if (ga == Canvas.DOWN || keyCode == '8') {
               downPressed = pressed;
               return;
            } else if (ga != Canvas.FIRE && keyCode != '5' && keyCode != fireKey) {
               // Keys 1, 3, 7 and 9 set no flag.
               if (keyCode == '3') {
                  return;
               } else if (keyCode == '1') {
                  return;
               } else if (keyCode == '7') {
                  return;
               } else if (keyCode == '9') {
                  return;
               } else if (keyCode == '*') {
                  starPressed = pressed;
               } else if (keyCode == '#') {
                  hashPressed = pressed;
               }
            } else {
               firePressed = pressed;
            }

         } else {
            softRightPressed = pressed;
         }
      } else {
         softLeftPressed = pressed;
      }  }

   /**
    * Clears every pressed flag but leaves cheatIndex and cheatToggled as they are.
    */
   public static void resetKeys() {
      leftPressed = false;
      rightPressed = false;
      upPressed = false;
      firePressed = false;
      downPressed = false;
      softLeftPressed = false;
      softRightPressed = false;
      starPressed = false;
      hashPressed = false;
      zeroPressed = false;
   }
}
