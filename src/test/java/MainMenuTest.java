/*
 * Drives the main menu through emulator key events via Game, then reads the screen's fields, its
 * menu lines and the MB_SETTINGS0 record store. Each test begins with Game.mainMenu, so it doesn't
 * depend on where an earlier test left the shared game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The main menu's Audio, About and its pages, and the cheat. */
public class MainMenuTest
{
	@Test
	public void audioTogglesAndIsSaved() throws Exception
	{
		Game.mainMenu();
		boolean before = Game.i("soundEnabled") == 1;
		// Down then select picks the menu's second line, Audio. The wait covers the game loop
		// applying the key on its own thread.
		Game.keys(Game.DOWN, Game.FIRE);
		Game.waitFor("soundEnabled", before ? 0 : 1);
		Game.settle();
		assertEquals(before ? "Audio: Off" : "Audio: On", Game.line(1));
		RecordStore rs = RecordStore.openRecordStore("MB_SETTINGS0", false);
		// The first byte of record 1 holds the sound flag: 1 for on, 0 for off.
		assertEquals(before ? 0 : 1, rs.getRecord(1)[0]);
		rs.closeRecordStore();
	}

	@Test
	public void aboutOpensThreePageScreensAndPagesThroughThem() throws Exception
	{
		Game.mainMenu();
		Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
		Game.waitFor("state", 2);
		assertEquals("Credits", Game.line(0));
		// For the About entry at index k, k presses of down and then select must reach states[k],
		// with a first line starting with starts[k].
		int[] states = {15, 14, 16};
		String[] starts = {"\u00a9", "The", "Each"};
		for (int k = 0; k < 3; k++)
		{
			Game.waitFor("state", 2);
			for (int d = 0; d < k; d++)
			{
				Game.keys(Game.DOWN);
			}
			Game.keys(Game.FIRE);
			Game.waitFor("state", states[k]);
			assertTrue(Game.line(0), Game.line(0).startsWith(starts[k]));
			if (k == 1)
			{
				// the instructions run over two pages: down shows the next, up the one before
				String first = Game.line(0);
				Game.keys(Game.DOWN);
				// The second page starts at pageOffset 5, and up brings the offset back to 0.
				Game.waitFor("pageOffset", 5);
				assertFalse(first.equals(Game.line(0)));
				Game.keys(Game.UP);
				Game.waitFor("pageOffset", 0);
				assertEquals(first, Game.line(0));
			}
			Game.keys(Game.SOFT_RIGHT);
		}
		Game.waitFor("state", 2);
	}

	@Test
	public void cheatCodeTogglesCheatsAndStarStepsThroughTheTexts() throws Exception
	{
		Game.mainMenu();
		int[] code = {50, 53, 50, 57, 54, 54};
		for (int k = 0; k < code.length; k++)
		{
			Game.tap(code[k]);
		}
		assertTrue(Game.screen.cheatEnabled);
		Game.mainMenu();
		Game.tap(42);
		Game.waitFor("state", 19);
		// With cheats on, star opens state 19 at messageIndex 1, and each further star moves
		// messageIndex on and changes the menu's first item.
		assertEquals(1, Game.i("messageIndex"));
		Game.settle();
		assertEquals("English", ((String[]) Game.menu("items"))[0]);
		Game.tap(42);
		Game.waitFor("messageIndex", 2);
		assertEquals("Fran\u00e7ais", ((String[]) Game.menu("items"))[0]);
		Game.mainMenu();
		for (int k = 0; k < code.length; k++)
		{
			Game.tap(code[k]);
		}
		assertFalse(Game.screen.cheatEnabled);
		// With cheats off again, star no longer moves messageIndex, which stays at 2.
		Game.tap(42);
		Thread.sleep(200);
		assertEquals(2, Game.i("messageIndex"));
	}
}
