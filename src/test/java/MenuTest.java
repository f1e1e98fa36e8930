/*
 * Builds a standalone Menu from the running screen's arrow images. It checks the value that
 * handleInput returns for sequences of key bits. setItems runs before every answer, so each check
 * starts from a freshly set menu. answer lets the menu slide in with one large first argument,
 * sends each key with 40, then lets it slide out with another large one.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Menu's answers: select, back, wrap-around, left/right and up/down. */
public class MenuTest
{
	/**
	 * Key bits as Menu reads them, the same values that KeysTest expects in keyState.
	 */
	private static final int SELECT = 1, BACK = 2, RIGHT = 4, LEFT = 8, UP = 16, DOWN = 32;
	private static final String[] ITEMS = {"a", "b", "c", "d", "e"};
	private static Menu menu;

	@BeforeClass
	public static void create() throws Exception
	{
		MiniGolfScreen screen = Game.start();
		menu = new Menu(screen, (Image[]) Game.get(screen, "arrowImages"), "OK", "Back");
	}

	/** Lets the menu slide in, sends the keys, and returns the answer once it has slid out. */
	private static int answer(int... keys)
	{
		// No keys and a large first argument let the slide-in finish before any key counts.
		menu.handleInput(1000, 0);
		for (int k = 0; k < keys.length; k++)
		{
			menu.handleInput(40, keys[k]);
		}
		// Only this last call's return is the answer; the returns of the calls before it are
		// dropped.
		return menu.handleInput(1000, 0);
	}

	private static void items(boolean scroll, int arrows, boolean startsel, boolean last, boolean titled, boolean footed)
	{
		// The flags in order are scrolling, arrow mask, starts selected, greyed last item, title
		// shown and footer shown. The items and the other arguments stay fixed.
		menu.setItems(ITEMS, 5, 5, scroll, arrows, startsel, 0, last, titled, footed);
	}

	@Test
	public void selectAndBackAnswerOnlyWhereTheirLabelsShow()
	{
		items(true, 3, false, false, true, true);
		// Select answers the selected index and back answers -2, but only with both label flags
		// set. With them cleared, the same keys give -1, which means no answer.
		assertEquals(0, answer(SELECT));
		items(true, 3, false, false, true, true);
		assertEquals(-2, answer(BACK));
		items(true, 3, false, false, false, false);
		assertEquals(-1, answer(SELECT));
		items(true, 3, false, false, false, false);
		assertEquals(-1, answer(BACK));
	}

	@Test
	public void scrollingWrapsAroundBothEnds()
	{
		items(true, 3, false, false, true, true);
		// Down from item 0 gives 1, up from item 0 wraps to the last item, 4, and up then down
		// comes back to 0.
		assertEquals(1, answer(DOWN, SELECT));
		items(true, 3, false, false, true, true);
		assertEquals(4, answer(UP, SELECT));
		items(true, 3, false, false, true, true);
		assertEquals(0, answer(UP, DOWN, SELECT));
		// a heading that starts selected past item 0 is skipped when wrapping
		items(true, 3, true, false, true, true);
		assertEquals(4, answer(UP, SELECT));
		items(true, 3, true, false, true, true);
		assertEquals(1, answer(UP, DOWN, SELECT));
	}

	@Test
	public void arrowsAnswerLeftRightUpAndDownWhereShown()
	{
		items(false, 3, false, false, true, true);
		assertEquals(-6, answer(DOWN));
		items(false, 3, false, false, true, true);
		assertEquals(-5, answer(UP));
		items(false, 0, false, false, true, true);
		assertEquals(-1, answer(DOWN));
		items(true, 12, false, false, true, true);
		assertEquals(-4, answer(RIGHT));
		items(true, 12, false, false, true, true);
		assertEquals(-3, answer(LEFT));
		// the greyed last item takes no left or right
		items(true, 12, false, true, true, true);
		// Up from item 0 wraps onto the greyed last item, so the right press that follows answers
		// -1.
		assertEquals(-1, answer(UP, RIGHT));
		items(true, 3, false, false, true, true);
		assertEquals(-1, answer(RIGHT));
	}
}
