/*
 * Holds shared input and display state in static fields and turns raw key codes into the game's
 * own action numbers. init must run before display is used. mapKey either defers fully to the
 * canvas's getGameAction, or first looks the code up in a fixed table, then falls back to
 * getGameAction, and gives 999 when that throws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class DeviceKeys
{
	private static long frameTimeStamp = 0;

	public static KeyState keyState = null;
	public static boolean active = false;
	
	private static long frameTime = 0;
	public static Canvas currentCanvas = null;
	public static boolean fullScreen = false;
	
	public static boolean useGameActions = false;
	
	public static Boolean cachedSupport = null;
	
	public static Display display;
	
	public static void init(MIDlet midlet)
	{
		display = Display.getDisplay(midlet);
	}
	
	public static int mapKey(Canvas canvas, int keyCode) 
	{
		if (useGameActions)
		{
			try
			{
				return canvas.getGameAction(keyCode);
			}
			catch (Exception e)
			{
				System.out.println("invalid getGameAction key");
				return 999; // no valid action
			}
		}		
		
		// key code -> game action
		int[][] keyMap = {
			{-1, 1},
			{-4, 5},
			{-2, 6},
			{-3, 2},
			{-6, 0},
			{-7, 0},
			{-5, 8},
			{-10, 8},
			
			{49, 0},
			{50, 1},
			{51, 0},
			{52, 2},
			{53, 8},
			{54, 5},
			{55, 9},
			{56, 6},
			{57, 10},
			{48, 0},
			{42, 11},
			{35, 12},
		};
		
		// Linear scan where the first matching code wins; several codes share action 0.
		for (int k = 0; k < keyMap.length; k++) 
		{		
			if (keyMap[k][0] == keyCode) 
			{
				return keyMap[k][1];
			}
		}			
		
		// 999 remains the result if getGameAction throws.
		int result = 999;
		
		try
		{
			result = canvas.getGameAction(keyCode);
		}
		catch(Exception e) {
			
		}
		
		return result;
	}	
}
