/*
 * Saves the screen's sound, unlocked-hole, best-score and best-character arrays and reads them
 * back through loadFromRecordStore and saveToRecordStore. The store's name is the prefix followed
 * by the number. The live arrays are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MB_SETTINGS0: the defaults when it is empty, and what is saved reads back. */
public class RecordStoreTest
{
	@Test
	public void emptyStoreGivesDefaultsAndSavedStateReadsBack() throws Exception
	{
		MiniGolfScreen screen = Game.start();
		Game.waitFor("currentScreen", 1);
		// A false return means nothing was loaded. The defaults checked are sound on, all four
		// unlocked entries at 1 and no best for hole 10.
		assertFalse(screen.loadFromRecordStore("MB_SETTINGS", 0));
		assertEquals(1, Game.i("soundEnabled"));
		byte[] unlocked = (byte[]) Game.get(screen, "unlockedHoles");
		short[][] best = (short[][]) Game.get(screen, "bestScores");
		byte[][] who = (byte[][]) Game.get(screen, "bestCharacters");
		for (int w = 0; w < 4; w++)
		{
			assertEquals(1, unlocked[w]);
			assertEquals(0, best[w][9]);
		}

		unlocked[2] = 8;
		best[3][6] = 210;
		who[3][6] = 2;
		// The arrays are saved, changed in memory and then loaded again. The asserts only pass if
		// loading writes back into these same arrays.
		screen.saveToRecordStore("MB_SETTINGS", 0);
		unlocked[2] = 1;
		best[3][6] = 0;
		who[3][6] = 0;
		assertTrue(screen.loadFromRecordStore("MB_SETTINGS", 0));
		assertEquals(8, unlocked[2]);
		assertEquals(210, best[3][6]);
		assertEquals(2, who[3][6]);
	}
}
