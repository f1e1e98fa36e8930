/*
 * Moves one animated sprite whose position and velocity are kept in 10-bit fixed point, so 1024
 * means one pixel. Each update adds velocity times dt, a random horizontal nudge and, once posY is
 * past zero, gravity. Falling past height calls reset(-8), and leaving either side wraps to the
 * other. paint draws by passing the negated position as the camera.
 */
import javax.microedition.lcdui.Graphics;

// positions and velocities are fixed point with 10 fractional bits
public final class Bouncer
{
	private TileAnimation[] frames;
	private int width;
	private int height;
	private int posX;
	private int posY;
	private int velX;
	private int velY;
	private int phase;
	private int frameIndex;

	public Bouncer(TileAnimation[] _frames, int _width, int _height, int startY)
	{
		frames = _frames;
		width = _width;
		height = _height;
		reset(startY);
	}
	
	public final void reset(int startY)
	{
		int rand = GameCanvas2.randomInt(width);
		posX = rand << 10;
		posY = startY << 10;
		frameIndex = rand % 3;
		rand = rand % 7 - 4;
		velX = rand << 10;
		velY = (50 + rand) << 10;
		phase = 0;
	}
	
	public final void update(int dt)
	{
		int rand = GameCanvas2.randomInt(256);
		posX += velX * dt >> 10;
		posY += velY * dt >> 10;
		velX += rand - 128;
		if (posY > 0) velY += 10 * dt; // gravity
		
		if ((posY >> 10) > height)
		{
			reset(-8);
		}
		
		if ((posX >> 10) > width + 8)
		{
			posX = -8192;
		}
		else if ((posX >> 10) < -8)
		{
			posX = (width + 8) << 10;
		}
	
		// Phase counts frames in 10-bit fixed point, gaining 15/1024 of a frame per dt unit, and
		// is pulled back by three frames once it passes 3072.
		phase += 15 * dt;
		if (phase > 3072) phase -= 3072;
	}

	public final void paint(Graphics graphics)
	{
		frames[frameIndex].setFrame(phase >> 10);
		frames[frameIndex].draw(graphics, -posX >> 10, -posY >> 10);
	}
}
