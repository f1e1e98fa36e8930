/*
 * Plays whole holes through Game. It picks a course or a practice hole, walks the hole card,
 * shoots with Game.shoot and follows the result pages back to the menus. Progress and scores are
 * read from the screen's fields and from the MB_SETTINGS0 record. All tests share one running
 * game, so each begins with newGame, Game.course or Game.practice to reach a known menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Playing holes on the courses and in practice, progress, pause and high scores. */
public class PlayTest
{
	/**
	 * Passes the three result pages, subStates 8, 9 and 10, with select, and returns once the game
	 * is back on the menu screen, currentScreen 1.
	 */
	private static void finishHole() throws Exception
	{
		Game.waitFor("subState", 8);
		Game.keys(Game.FIRE);
		Game.waitFor("subState", 9);
		Game.keys(Game.FIRE);
		Game.waitFor("subState", 10);
		Game.keys(Game.FIRE);
		Game.waitFor("currentScreen", 1);
	}

	/** Starts the course at that index of the course menu from its first hole. */
	private static void newGame(int index) throws Exception
	{
		Game.course(index);
		// A course with saved progress first shows state 4, whose first line is Continue. Down and
		// select choose the other entry, which asks for confirmation in state 5; select there
		// starts from hole 1.
		if (Game.waitAny("state", 4, 7) == 4)
		{
			Game.keys(Game.DOWN, Game.FIRE);
			Game.waitFor("state", 5);
			Game.keys(Game.FIRE);
		}
		Game.waitFor("state", 7);
	}

	private static void hit() throws Exception
	{
		Game.shoot(45);
		int[] last = Game.last();
		// The message gives the ball's resting position in pixels when the 45 percent shot misses
		// the target.
		assertEquals("ball stopped at " + last[1] + "," + last[2], 1, Game.i("targetHit"));
	}

	@Test
	public void holePlaysToTheTargetThenResultsComparisonAndNextHole() throws Exception
	{
		newGame(0);
		Game.settle();
		assertEquals("Hole 1", Game.line(0));
		assertEquals("3 Bananas", Game.line(1));
		assertEquals("Normal", Game.line(2));
		Game.keys(Game.FIRE);
		Game.waitFor("state", 8);
		// In state 8, right opens state 9, whose first line is "AiAi can be", and back returns to
		// state 8.
		Game.keys(Game.RIGHT);
		Game.waitFor("state", 9);
		assertEquals("AiAi can be", Game.line(0));
		Game.keys(Game.SOFT_RIGHT);
		Game.waitFor("state", 8);
		Game.keys(Game.FIRE);
		Game.waitFor("currentScreen", 2);
		Game.settle();
		// The hole opens at subState 0, and select moves it to aiming, subState 3, with three
		// bananas left.
		assertEquals(0, Game.i("subState"));
		Game.tap(Game.FIRE);
		Game.waitFor("subState", 3);
		assertEquals(3, Game.i("bananasLeft"));

		hit();
		Game.waitFor("subState", 8);
		Game.settle();
		assertEquals("Congratulations!", Game.line(0));
		Game.keys(Game.FIRE);
		Game.waitFor("subState", 9);
		Game.settle();
		// The lines add up: 100 for one stroke, 20 for two bananas and 100 for the target make the
		// 220 total. The next page carries that total as the current score.
		assertEquals("1 stroke: 100", Game.line(0));
		assertEquals("2 bananas: 20", Game.line(1));
		assertEquals("Target: 100", Game.line(2));
		assertEquals("Total: 220", Game.line(4));
		Game.keys(Game.FIRE);
		Game.waitFor("subState", 10);
		Game.settle();
		assertEquals("Current Score", Game.line(1));
		assertEquals("220", Game.line(3));
		Game.keys(Game.FIRE);
		Game.waitFor("currentScreen", 1);
		Game.waitFor("state", 7);
		Game.settle();
		assertEquals("Hole 2", Game.line(0));
	}

	@Test
	public void progressIsSavedAndContinueOrNewGameFollowIt() throws Exception
	{
		newGame(1);
		Game.tee();
		hit();
		finishHole();
		Game.waitFor("state", 7);
		RecordStore rs = RecordStore.openRecordStore("MB_SETTINGS0", false);
		// Byte 62 of record 1, offset 61 plus course index 1, holds that course's unlocked hole,
		// here 2 after clearing hole 1.
		assertEquals(2, rs.getRecord(1)[1 + 61]);
		rs.closeRecordStore();

		Game.course(1);
		Game.waitFor("state", 4);
		assertEquals("Continue", Game.line(0));
		Game.keys(Game.FIRE);
		Game.waitFor("state", 7);
		Game.settle();
		assertEquals("Hole 2", Game.line(0));

		Game.course(1);
		Game.waitFor("state", 4);
		Game.keys(Game.DOWN, Game.FIRE);
		Game.waitFor("state", 5);
		Game.keys(Game.FIRE);
		Game.waitFor("state", 7);
		Game.settle();
		assertEquals("Hole 1", Game.line(0));
		// Choosing the other entry over Continue resets that course's unlocked hole to 1.
		assertEquals(1, ((byte[]) Game.get(Game.screen, "unlockedHoles"))[1]);
	}

	@Test
	public void coursesRunFrontOneToFiveBackSixToTenFullOneToTen() throws Exception
	{
		// The course at index 2 starts at hole 6.
		Game.course(2);
		Game.waitFor("state", 7);
		Game.settle();
		assertEquals("Hole 6", Game.line(0));

		byte[] unlocked = (byte[]) Game.get(Game.screen, "unlockedHoles");
		// The array is the screen's own, so these writes move courses 0 and 1 to hole 5. Hole 5
		// ends course 1 with "Course Clear!" and resets its entry to 1, while course 0 goes on to
		// hole 6.
		unlocked[1] = 5;
		unlocked[0] = 5;
		Game.course(1);
		// Select picks Continue in state 4.
		Game.keys(Game.FIRE);
		Game.tee();
		hit();
		Game.waitFor("subState", 8);
		Game.settle();
		assertEquals("Course Clear!", Game.line(0));
		finishHole();
		Game.waitFor("state", 11);
		Game.settle();
		// State 11 shows the course total, which must equal holeScore.
		assertEquals("Total " + Game.i("holeScore"), Game.line(0));
		assertTrue(Game.i("holeScore") >= 100);
		assertEquals(1, unlocked[1]);

		Game.course(0);
		Game.keys(Game.FIRE);
		Game.tee();
		hit();
		finishHole();
		Game.waitFor("state", 7);
		Game.settle();
		assertEquals("Hole 6", Game.line(0));
	}

	@Test
	public void practicePlaysTheChosenHoleAndKeepsItsBest() throws Exception
	{
		// Practice is index 3 of the course menu. Hole 5 gets holeIndex 5 and two bananas on the
		// field.
		Game.practice(5);
		assertEquals(5, Game.i("holeIndex"));
		assertEquals(2, Game.i("bananaCount"));
		hit();
		Game.waitFor("subState", 8);
		assertEquals(150, Game.i("targetBonus"));
		// The best for practice hole 5 sits at row 3, column 4 (hole minus 1), and already equals
		// this hole's score at subState 8.
		short best = ((short[][]) Game.get(Game.screen, "bestScores"))[3][4];
		assertEquals(Game.i("holeScore"), best);
		finishHole();
		// Finishing a practice hole returns to the practice hole list, state 6.
		Game.waitFor("state", 6);
	}

	@Test
	public void pauseResumesTogglesAudioViewsTheMapAndQuits() throws Exception
	{
		Game.practice(1);
		// Back while aiming opens the pause menu: subState 6 with state 13.
		Game.tap(Game.SOFT_RIGHT);
		Game.waitFor("subState", 6);
		Game.waitFor("state", 13);
		Game.settle();
		assertEquals("Continue", Game.line(0));
		assertEquals("Look", Game.line(2));
		assertEquals("Exit", Game.line(3));
		Game.keys(Game.FIRE);
		Game.waitFor("subState", 3);

		// hiding the canvas pauses too; Audio toggles
		Game.screen.hideNotify();
		Game.screen.showNotify();
		Game.waitFor("subState", 6);
		int sound = Game.i("soundEnabled");
		// Down once from Continue reaches the Audio line, and each select flips soundEnabled.
		Game.keys(Game.DOWN, Game.FIRE);
		Game.waitFor("soundEnabled", 1 - sound);
		Game.keys(Game.DOWN, Game.FIRE);
		Game.waitFor("soundEnabled", sound);

		// View map pans with the arrows; select returns to the aim
		Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
		Game.waitFor("subState", 7);
		int cameraY = Game.i("cameraY");
		// Holding up for half a second pans the map, so cameraY must get smaller.
		Game.down(Game.UP);
		Thread.sleep(500);
		Game.up(Game.UP);
		assertTrue(Game.i("cameraY") < cameraY);
		Game.tap(Game.FIRE);
		Game.waitFor("subState", 3);
		// The star key while aiming opens the same map view.
		Game.tap(42);
		Game.waitFor("subState", 7);
		Game.tap(Game.FIRE);
		Game.waitFor("subState", 3);

		// Quit asks to confirm, then returns to the practice menu
		Game.tap(Game.SOFT_RIGHT);
		Game.waitFor("state", 13);
		// Up from Continue wraps to Exit. Select asks for confirmation in state 5, and select
		// again returns to the menus.
		Game.keys(Game.UP, Game.FIRE);
		Game.waitFor("state", 5);
		Game.keys(Game.FIRE);
		Game.waitFor("currentScreen", 1);
		Game.waitFor("state", 6);
	}

	@Test
	public void highScoresShowTheSavedBestOrNoHighscore() throws Exception
	{
		Game.practice(1);
		hit();
		finishHole();
		// The practice best for hole 1, set by the hole just finished.
		int best = ((short[][]) Game.get(Game.screen, "bestScores"))[3][0];
		assertTrue(best > 0);
		Game.mainMenu();
		Game.keys(Game.UP, Game.UP, Game.FIRE);
		Game.waitFor("state", 10);
		// In state 10, the entry two steps down shows "No highscore yet!" in state 12. The entry
		// reached after going back shows per-hole lines in state 11.
		Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
		Game.waitFor("state", 12);
		Game.settle();
		assertEquals("No highscore yet!", Game.line(0));
		Game.keys(Game.SOFT_RIGHT);
		Game.waitFor("state", 10);
		Game.keys(Game.UP, Game.UP, Game.FIRE);
		Game.waitFor("state", 11);
		Game.settle();
		assertEquals("Hole 1", Game.line(0));
		assertEquals("Score " + best, Game.line(1));
		Game.keys(Game.DOWN);
		// Down in state 11 steps to the next hole, whose best is still 0.
		Game.waitFor("holeIndex", 2);
		Game.settle();
		assertEquals("Hole 2", Game.line(0));
		assertEquals("Score 0", Game.line(1));
	}
}
