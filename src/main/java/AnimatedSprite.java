/*
 * Draws one tile from a sprite sheet by clipping to the tile's rectangle and shifting the whole
 * sheet so the chosen tile lands at the sprite's position. setFrame turns a tile index into the
 * sheet offset kept in drawX and drawY, and draw reads that offset each call together with the
 * position, phase and camera. setFrames and advance step through a frame list in fixed point with
 * 10 fractional bits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	private Image image;
	private int imageWidth, imageHeight;

	// position
	public int offsetX = 0, offsetY = 0;

	public int phase = 0;

	// sprite animation
	private int[] frames;
	private int frameStep;
	private int frameTotal;
	private int framePos;

	// tile
	private int tileWidth, tileHeight;
	private int frameIndex;
	private int columns;
	private int rows;
	private int drawX, drawY;

	public AnimatedSprite(Image image, int tileWidth, int tileHeight)
	{
		// prepare tile
		this.image = image;
		this.imageWidth = image.getWidth();
		this.imageHeight = image.getHeight();
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

		this.frames = null; 
		// Partial tiles at the right or bottom edge are dropped by the integer division; e.g. a
		// 100 pixel wide sheet with 16 pixel tiles gives 6 columns.
		this.columns = imageWidth / this.tileWidth;
		this.rows = imageHeight / this.tileHeight;
		setFrame(0);
	}
	
	public void release()
	{
		image = null;
	}

	public void setOffset(int setOffsetX, int setOffsetY, int setPhase)
	{
		this.offsetX = setOffsetX;
		this.offsetY = setOffsetY;
		this.phase = setPhase;
	}

	public void setFrames(int[] frames, int frameStepFixed)
	{
		this.frames = frames; 
		this.frameStep = frameStepFixed; 
		// Cycle length in fixed point, 1024 per frame; e.g. 4 frames give 4096.
		this.frameTotal = frames.length << 10; 
		this.framePos = 0;
		setFrame(frames[0]);
	}

	public void setFrame(int frameIndex)
	{
		this.frameIndex = frameIndex;
		
		// A single-row sheet skips the modulo and division.
		if (rows == 1) {
			drawX = frameIndex * tileWidth;
			drawY = 0;
			return;
		}

		drawX = (frameIndex % columns) * tileWidth;
		drawY = (frameIndex / columns) * tileHeight;
	}
	
	public void advance(int dt)
	{
		if (this.frames != null) {
			framePos += dt * frameStep;
			while (framePos >= frameTotal) framePos -= frameTotal;		
			// The loop above brings framePos back into range even when one step is longer than the
			// whole cycle, and framePos >> 10 then picks the list entry.
			setFrame(frames[framePos >> 10]);
		}
	}

	public void draw(Graphics g, int cameraX, int cameraY)
	{
		final int x = offsetX - cameraX;
		final int y = offsetY + phase - cameraY;

		// The clip limits drawing to one tile, so the rest of the sheet, placed at x - drawX, y -
		// drawY, stays hidden.
		g.setClip(x, y, tileWidth, tileHeight);
		g.drawImage(image, x - drawX, y - drawY, Graphics.LEFT | Graphics.TOP);
	}
}
