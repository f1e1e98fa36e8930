/*
 * Shoots from chosen practice holes with Game.shoot, then checks the sampled track and the
 * screen's fields once the ball stops. The constants index the columns of each sample. Coordinates
 * are whole pixels because Game shifts the ball position right by 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shot's rules: walls, bananas, water, slopes, warps and the target's score. */
public class ShotTest
{
	private static final int SUB = 0, X = 1, Y = 2, ANGLE = 3, SLOPE = 4, BANANAS = 5;

	@Test
	public void fullShotBouncesOffTheTopWallAndPicksUpTheBanana() throws Exception
	{
		Game.practice(1);
		Game.shoot(92);
		int top = 999;
		boolean downAfterTop = false;
		for (int k = 0; k < Game.track.size(); k++)
		{
			int[] s = Game.track.get(k);
			top = Math.min(top, s[Y]);
			// Only true once the ball has been above y 16 and a later sample with angle -64 lies
			// lower than that top.
			downAfterTop |= top < 16 && s[ANGLE] == -64 && s[Y] > top;
		}
		assertTrue("top " + top, top < 16);
		assertTrue(downAfterTop);
		// The banana on the path is picked up, so the field count ends at 0 while bananasLeft
		// stays 3.
		assertEquals(0, Game.last()[BANANAS]);
		assertEquals(3, Game.i("bananasLeft"));
	}

	@Test
	public void waterEndsTheShotOffCourseAndTheBallRestartsAtTheTee() throws Exception
	{
		Game.practice(2);
		Game.shoot(92);
		boolean off = false;
		for (int k = 0; k < Game.track.size(); k++)
		{
			// subState 11 marks the ball off course in at least one sample.
			off |= Game.track.get(k)[SUB] == 11;
		}
		assertTrue(off);
		assertEquals(3, Game.i("subState"));
		// The ball is back on the tee at 56,280 with no banana spent.
		assertEquals(56, Game.i("ballX") >> 10);
		assertEquals(280, Game.i("ballY") >> 10);
		assertEquals(3, Game.i("bananasLeft"));
	}

	@Test
	public void slopePushesTheBallSideways() throws Exception
	{
		Game.practice(4);
		Game.shoot(92);
		int pushed = 0;
		int xAfter = 0;
		for (int k = 0; k < Game.track.size(); k++)
		{
			int[] s = Game.track.get(k);
			// Samples with a positive slope force count as pushes. xAfter is the x of the first
			// sample above y 190, and it must lie right of 44.
			if (s[SLOPE] > 0)
			{
				pushed++;
			}
			if (xAfter == 0 && s[Y] < 190)
			{
				xAfter = s[X];
			}
		}
		assertTrue(pushed > 0);
		assertTrue("x " + xAfter, xAfter > 44);
	}

	@Test
	public void warpMovesASlowBallToItsTwin() throws Exception
	{
		Game.practice(3);
		Game.shoot(50);
		assertEquals(3, Game.i("subState"));
		// The ball rests at the warp's twin, 96,136.
		assertEquals(96, Game.i("ballX") >> 10);
		// the slow ball may still creep a pixel in the frame after the warp
		assertEquals(136, Game.i("ballY") >> 10, 1);
	}

	@Test
	public void targetStopsTheBallAndScoresByStrokesBananasAndReward() throws Exception
	{
		Game.practice(1);
		Game.shoot(8);
		assertEquals(0, Game.i("targetHit"));
		// After a weak shot, distance is the ball's y minus 216. The next power is sqrt(2 × 14.65
		// × distance) / 1.2 + 4; for example, distance 40 gives sqrt(1172) ≈ 34.2, then 28.5, then
		// 32 percent.
		int distance = (Game.i("ballY") >> 10) - 216;
		Game.shoot((int) (Math.sqrt(2 * 14.65 * distance) / 1.2) + 4);
		assertEquals(1, Game.i("targetHit"));
		Game.waitFor("subState", 8);
		// 90 for two strokes, 10 for the bananas and 100 for the target add up to the 200 hole
		// score.
		assertEquals(90, Game.i("strokeBonus"));
		assertEquals(10, Game.i("bananaBonus"));
		assertEquals(100, Game.i("targetBonus"));
		assertEquals(200, Game.i("holeScore"));
	}
}
