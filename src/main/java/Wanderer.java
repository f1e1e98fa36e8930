/*
 * Moves one of three sprites across the screen with random sideways drift and a growing downward
 * speed, keeping position and velocity in fixed point with 10 fractional bits. reset places it at
 * a random column and a given row, update moves it and wraps or respawns it, and paint picks the
 * frame from phase.
 */
import javax.microedition.lcdui.Graphics;

public class Wanderer {
	private AnimatedSprite[] segments;

	private int range, bound;
	private int posX, posY;
	private int velX, velY;
	private int segIndex;
	private int phase;

	public Wanderer(AnimatedSprite[] segments, int range, int bound, int y) {
		this.segments = segments;

		this.range = range;
		this.bound = bound;

		reset(y);
	}

	public void reset(int y) {
		final int x = BaseGameCanvas.randomInt(range);

		this.posX = x << 10;
		this.posY = y << 10;

		// The column picks both the sprite and the speeds; e.g. x 20 gives sprite 2 and
		// speedOffset 20 % 7 - 4 = 2, so velX is 2 and velY 52 pixels per unit of dt.
		this.segIndex = x % 3;

		final int speedOffset = x % 7 - 4;

		this.velX = speedOffset << 10;

		this.velY = (50 + speedOffset) << 10;

		this.phase = 0;
	}
	
	public void update(int dt) {
		// random oscillation
		final int jitter = BaseGameCanvas.randomInt(256) - 128;

		// velocity mapping
		posX += velX * dt >> 10;
		posY += velY * dt >> 10;
		velX += jitter;

		// gravity acceleration
		if (posY > 0) velY += 10 * dt;

		// trigger reset
		if (posY >> 10 > bound) reset(-8);

		// horizontal wrapping
		if ((posX >> 10) > range + 8) posX = -8 << 10;
		else if ((posX >> 10) < -8) posX = (range + 8) << 10;

		// animation pulse
		phase += 15 * dt;
		// Wraps past 3072, three frames of 1024 each; exactly 3072 is kept and shows frame 3.
		if (phase > 3072) phase -= 3072;
	}

	public void paint(Graphics g) {
		segments[segIndex].setFrame(phase >> 10);
		// The camera is the negated position, so draw's offset minus camera puts the sprite at
		// about posX, posY in pixels plus its own offset.
		segments[segIndex].draw(g, -posX >> 10, -posY >> 10);
	}
}
