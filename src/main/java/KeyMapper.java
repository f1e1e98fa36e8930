/*
 * Turns a key code into an action number for GameCanvas. By default a fixed table is checked
 * first, with the platform's getGameAction as fallback; when useGameAction is set, the platform is
 * asked alone and 999 is returned if it throws.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
  public static boolean useGameAction;

  static {
    new Hashtable();
    useGameAction = false;
  }

  public static final int mapKeyCode(Canvas canvas, int code) {
    if (useGameAction) {
        try {
            return canvas.getGameAction(code);
        } catch (Exception e) { 
            System.out.println("invalid getGameAction key");
        }
        return 999;
    } else {
        // Pairs of key code and action, where the first match wins: for example, 53 gives 8. Codes
        // that are not listed fall back to getGameAction, and to 999 if it throws.
        int[][] customMap = {
                {-1, 1}, {-4, 5}, {-2, 6}, {-3, 2}, {-6, 0},
                {-7, 0}, {-5, 8}, {-10, 8}, {49, 0}, {50, 1},
                {51, 0}, {52, 2}, {53, 8}, {54, 5}, {55, 9},
                {56, 6}, {57, 10}, {48, 0}, {42, 11}, {35, 12}
        };

        for (int i = 0; i < customMap.length; i++) {
            if (customMap[i][0] == code) {
                return customMap[i][1];
            }
        }

        int action;
        try {
            action = canvas.getGameAction(code);
        } catch (Exception e) {
            action = 999;
        }

        return action;
    }
  }
}
