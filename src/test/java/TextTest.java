/*
 * Checks how TextResources fills %1 and %2. It also calls MiniGolfScreen's private static wrapText
 * by reflection to test how a text splits into lines of at most a given width.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** TextResources' %1/%2 filling and the wrapping of long texts into page lines. */
public class TextTest
{
	private static String[] wrap(String text, int width) throws Exception
	{
		// wrapText is private and static, so it is looked up by name and signature and invoked
		// with a null target.
		Method m = MiniGolfScreen.class.getDeclaredMethod("wrapText", String.class, int.class);
		m.setAccessible(true);
		return (String[]) m.invoke(null, text, width);
	}

	@Test
	public void placeholdersAreFilledInOrder()
	{
		assertEquals("Hole 7", TextResources.getString(TextResources.STR_HOLE_N, 7));
		assertEquals("3 strokes: 80", TextResources.getString(TextResources.STR_STROKES, 3, 80));
		// A text without arguments keeps %1 as it is, and an argument with no placeholder to fill
		// is dropped.
		assertEquals("Front %1", TextResources.getString(TextResources.STR_FRONT_NINE));
		assertEquals("Total: 5", TextResources.getString(TextResources.STR_TOTAL, 5, 9));
	}

	@Test
	public void textsWrapAtWordsWithinTheWidthAndBreakAtNewlines() throws Exception
	{
		// Words keep their trailing space. "one two " fills width 8 exactly, so "three " starts a
		// new line. In the second case a newline forces a break even though "two" would still fit.
		assertArrayEquals(new String[] {"one two ", "three "}, wrap("one two three ", 8));
		assertArrayEquals(new String[] {"one ", "two three "}, wrap("one \ntwo three ", 10));
		String[] credits = wrap(TextResources.getString(TextResources.STR_COPYRIGHT) + " ", 12);
		for (int k = 0; k < credits.length; k++)
		{
			String line = credits[k].trim();
			// A line may run past the width only when it is a single word with no space to break
			// at.
			assertTrue(line, line.length() <= 12 || line.indexOf(' ') < 0);
		}
	}
}
