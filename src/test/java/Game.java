import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless host, presses keys through
 * the host's display and reads the game's fields by reflection.
 */
final class Game
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MonkeyBallMiniGolfMidlet midlet;
	static MiniGolfScreen screen;

	static synchronized MiniGolfScreen start() throws Exception
	{
		if (screen == null)
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "176", "208", "MonkeyBallMiniGolfMidlet"});
			for (int i = 0; i < 200 && midlet == null; i++)
			{
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				if (m instanceof MonkeyBallMiniGolfMidlet)
				{
					midlet = (MonkeyBallMiniGolfMidlet) m;
				}
				Thread.sleep(50);
			}
			screen = (MiniGolfScreen) get(midlet, "gameCanvas");
		}
		return screen;
	}

	static Object get(Object o, String name) throws Exception
	{
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	static int i(String name) throws Exception
	{
		Object v = get(screen, name);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static Object menu(String name) throws Exception
	{
		return get(get(screen, "menu"), name);
	}

	/** Waits, at most 30 s, until the field has the value. */
	static void waitFor(String name, int value) throws Exception
	{
		waitAny(name, value);
	}

	/** Waits for the wipe to open and, where the screen shows a menu, for it to finish sliding in. */
	static void settle() throws Exception
	{
		waitFor("phase", 2);
		int sub = i("subState");
		if (i("currentScreen") == 1 ? i("state") != 0 : i("currentScreen") == 2 && sub >= 6 && sub <= 10 && sub != 7)
		{
			// menu state 2 is active
			long end = System.currentTimeMillis() + 5000;
			while (((Integer) menu("state")).intValue() != 2 && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
		}
		Thread.sleep(60);
	}

	static void down(int code)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	static void up(int code)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	/** One key press, held for a few frames. */
	static void tap(int code) throws Exception
	{
		down(code);
		Thread.sleep(120);
		up(code);
		Thread.sleep(80);
	}

	/** Settles, then taps each key in turn. */
	static void keys(int... codes) throws Exception
	{
		for (int k = 0; k < codes.length; k++)
		{
			settle();
			tap(codes[k]);
		}
	}

	/** Waits, at most 30 s, until the field is one of the values. */
	static int waitAny(String name, int... values) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		for (;;)
		{
			int v = i(name);
			for (int k = 0; k < values.length; k++)
			{
				if (v == values[k])
				{
					return v;
				}
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError(name + " stayed " + v);
			}
			Thread.sleep(10);
		}
	}

	static String line(int index) throws Exception
	{
		return ((String[]) get(screen, "menuLines"))[index];
	}

	/** Brings the game back to its main menu, the way a player would. */
	static void mainMenu() throws Exception
	{
		start();
		for (int n = 0; n < 60; n++)
		{
			settle();
			int cs = i("currentScreen"), st = i("state"), sub = i("subState");
			int selected = ((Integer) menu("selected")).intValue();
			if (cs == 1 && st == 1)
			{
				return;
			}
			if (cs == 0 || cs == 1 && st == 0 || cs == 2 && (sub >= 7 && sub <= 10 || st == 5 && selected == 1) || st == 5 && i("returnState") == 1)
			{
				tap(FIRE);
			}
			else if (cs == 2 && st == 13 && sub == 6)
			{
				tap(selected == 3 ? FIRE : UP);
			}
			else if (cs == 1 || sub == 0 || sub == 3 || sub == 4)
			{
				tap(SOFT_RIGHT);
			}
			else
			{
				Thread.sleep(200);
			}
		}
		throw new AssertionError("main menu not reached");
	}

	/** From the main menu: Start, then the course at that index of the course menu. */
	static void course(int index) throws Exception
	{
		mainMenu();
		keys(FIRE);
		waitFor("state", 3);
		for (int k = 0; k < index; k++)
		{
			keys(DOWN);
		}
		keys(FIRE);
	}

	/** From the main menu: Practice, then the hole's card and its tee. */
	static void practice(int hole) throws Exception
	{
		course(3);
		waitFor("state", 6);
		settle();
		while (((Integer) menu("selected")).intValue() != hole - 1)
		{
			keys(DOWN);
		}
		keys(FIRE);
		waitFor("state", 7);
		settle();
		if (!line(0).equals("Hole " + hole))
		{
			throw new AssertionError(line(0));
		}
		tee();
	}

	/** From the hole card: AiAi, then waits for the hole to load and hands out its bananas. */
	static void tee() throws Exception
	{
		waitFor("state", 7);
		keys(FIRE);
		waitFor("state", 8);
		keys(FIRE);
		waitFor("currentScreen", 2);
		settle();
		tap(FIRE);
		waitFor("subState", 3);
	}

	/** Each sample of the last shot: subState, ball x, ball y, ball angle, slope force, bananas on the field. */
	static java.util.List<int[]> track = new java.util.ArrayList<int[]>();

	/** The last sample of the last shot. */
	static int[] last()
	{
		return track.get(track.size() - 1);
	}

	/** Shoots along the aim at about the given power, in percent, and samples the ball until it stops. */
	static void shoot(int percent) throws Exception
	{
		waitFor("subState", 3);
		tap(FIRE);
		waitFor("subState", 4);
		while (i("powerLevel") >> 10 < percent - 3 || i("powerStep") < 0)
		{
			Thread.sleep(2);
		}
		down(FIRE);
		track.clear();
		long end = System.currentTimeMillis() + 30000;
		for (int sub = 4; sub != 2 && sub != 8 && (sub != 3 || track.size() < 20); sub = i("subState"))
		{
			if (track.size() == 5)
			{
				up(FIRE);
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("the ball never stopped");
			}
			track.add(new int[] {sub, i("ballX") >> 10, i("ballY") >> 10, (byte) i("ballAngle"), i("slopeForce"), i("bananaCount")});
			Thread.sleep(10);
		}
	}
}
