/*
 * Calls MiniGolfScreen's key handlers directly instead of going through the emulator's display. It
 * checks the keyState bit that each key code sets, and how cheatIndex and cheatEnabled follow the
 * cheat sequence. Both tests reach currentScreen 1 through the shared Game.start. They wrap their
 * key presses in hideNotify and showNotify.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key codes to key bits (arrows, fire, soft keys and the digits through KeyMapper) and the cheat sequence. */
public class KeysTest
{
	/**
	 * Presses and releases each code in turn, so every code counts as one separate tap. The calls
	 * run on the test thread, so each has taken effect before the next line runs, unlike Game.tap.
	 */
	private static void type(MiniGolfScreen screen, int[] codes)
	{
		for (int k = 0; k < codes.length; k++)
		{
			screen.keyPressed(codes[k]);
			screen.keyReleased(codes[k]);
		}
	}

	@Test
	public void keyCodesSetTheirBits() throws Exception
	{
		MiniGolfScreen screen = Game.start();
		Game.waitFor("currentScreen", 1);
		// with the MIDlet paused the loop leaves keyState alone
		screen.hideNotify();
		// Pairs of key code and expected bit, the same values as MenuTest's constants: 1 select, 2
		// back, 4 right, 8 left, 16 up, 32 down. Soft left sets the same bit as fire, the digit
		// codes land on the arrow and select bits, 42 sets 64, and the last two set nothing.
		int[][] bits = {{-1, 16}, {-2, 32}, {-3, 8}, {-4, 4}, {-5, 1}, {-6, 1}, {-7, 2},
				{50, 16}, {56, 32}, {52, 8}, {54, 4}, {53, 1}, {55, 1}, {57, 2}, {42, 64}, {49, 0}, {35, 0}};
		for (int k = 0; k < bits.length; k++)
		{
			// Cleared before each press so that the assertion sees only this code's bit.
			screen.keyState = 0;
			screen.keyPressed(bits[k][0]);
			assertEquals("key " + bits[k][0], bits[k][1], screen.keyState);
			screen.keyReleased(bits[k][0]);
		}
		screen.showNotify();
		// Requires keyState to read 0 once the screen is shown again.
		assertEquals(0, screen.keyState);
	}

	@Test
	public void cheatSequenceTogglesAndRestartsOnAWrongKey() throws Exception
	{
		MiniGolfScreen screen = Game.start();
		Game.waitFor("currentScreen", 1);
		screen.hideNotify();
		boolean before = screen.cheatEnabled;
		// A correct prefix of three codes leaves cheatIndex at 3.
		type(screen, new int[] {50, 53, 50});
		assertEquals(3, screen.cheatIndex);
		// The wrong first key resets cheatIndex to 0, and the codes after it don't restart the
		// match, so cheatEnabled is unchanged.
		type(screen, new int[] {-2, 57, 54, 54});
		assertEquals(0, screen.cheatIndex);
		assertEquals(before, screen.cheatEnabled);
		type(screen, new int[] {50, 53, 50, 57, 54, 54});
		assertTrue(screen.cheatEnabled != before);
		assertEquals(0, screen.cheatIndex);
		// A second full sequence flips cheatEnabled back, so the sequence toggles it rather than
		// setting it.
		type(screen, new int[] {50, 53, 50, 57, 54, 54});
		assertFalse(screen.cheatEnabled != before);
		screen.showNotify();
	}
}
