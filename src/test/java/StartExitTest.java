import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, from the splash images to the main menu, and the exit. */
public class StartExitTest
{
	@Test
	public void startShowsSplashTitleAndMenuThenExitConfirmsAndQuits() throws Exception
	{
		MiniGolfScreen screen = Game.start();
		Game.waitFor("phase", 2);
		assertEquals(0, Game.i("currentScreen"));
		assertNotNull(((Object[]) Game.get(screen, "screenImages"))[1]);
		Game.waitFor("imageIndex", 1);
		Thread.sleep(600);
		Game.tap(Game.FIRE);
		Game.waitFor("currentScreen", 1);
		assertEquals(0, Game.i("state"));
		assertEquals("Press 5", TextResources.getString(TextResources.STR_PRESS_5));

		// back on the title asks to exit; No returns to the title
		Game.keys(Game.SOFT_RIGHT);
		Game.waitFor("state", 5);
		assertEquals("Are you sure?", Game.line(0));
		Game.keys(Game.DOWN, Game.FIRE);
		Game.waitFor("state", 0);

		// select opens the main menu
		Game.keys(Game.FIRE);
		Game.waitFor("state", 1);
		assertEquals("Start", Game.line(0));
		assertEquals("Exit", Game.line(4));
		assertEquals("OK", Game.get(screen, "leftLabel"));

		// a stopped loop ends before a new one starts
		Thread loop = (Thread) Game.get(screen, "gameThread");
		screen.stopLoop();
		screen.startLoop();
		loop.join(2000);
		assertFalse(loop.isAlive());

		// Exit in the main menu, then Yes
		Game.keys(Game.UP, Game.FIRE);
		Game.waitFor("state", 5);
		Game.keys(Game.FIRE);
		for (int n = 0; n < 100 && MIDletBridge.getCurrentMIDlet() == Game.midlet; n++)
		{
			Thread.sleep(50);
		}
		assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
		assertNull(Game.get(screen, "gameThread"));
	}
}
