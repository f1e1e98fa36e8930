/*
 * Shows one cell of a grid-shaped image by clipping. setFrame turns a frame number into the cell's
 * source origin. advance steps an optional frame list in 10-bit fixed point and passes the chosen
 * entry to setFrame. draw clips to one cell at offsetX, and offsetY plus depth, relative to the
 * camera, and shifts the whole image so that the chosen cell fills the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileAnimation
{
	private Image image;
	private int imageWidth;
	private int imageHeight;
	public int offsetX = 0;
	public int offsetY = 0;
	public int depth = 0;
	
	private int[] sequence;
	private int step;
	private int sequenceLength;
	private int sequencePos;
	
	private int cellWidth;
	private int cellHeight;
	private int columns;
	private int rows;
	
	private int srcX;
	private int srcY;

	public TileAnimation(Image sourceImage, int _cellWidth, int _cellHeight)
	{
		image = sourceImage;
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		cellWidth = _cellWidth;
		cellHeight = _cellHeight;
		sequence = null;
		// Integer division drops any partial cell at the right or bottom edge of the image.
		columns = imageWidth / cellWidth;
		rows = imageHeight / cellHeight;
		setFrame(0);
	}
	
	public final void release()
	{
		image = null;
	}

	public final void setOffset(int x, int y, int d)
	{
		offsetX = x;
		offsetY = y;
		depth = d;
	}

	public final void setSequence(int[] _sequence, int _step)
	{
		sequence = _sequence;
		step = _step;
		// The length is in 10-bit fixed point, so three entries give 3072, and sequencePos >> 10
		// picks the entry.
		sequenceLength = sequence.length << 10;
		sequencePos = 0;
		setFrame(sequence[0]);
	}

	public final void setFrame(int frame)
	{
		if (rows == 1)
		{
			srcX = frame * cellWidth;
			srcY = 0;
		}
		else
		{
			// Cells are numbered row by row. With 4 columns, frame 6 maps to column 2 of row 1.
			srcX = frame % columns * cellWidth;
			srcY = frame / columns * cellHeight;
		}
	}
	
	public final void advance(int dt)
	{
		if (sequence != null)
		{
			sequencePos += dt * step;
			// Subtracts the length until the position is back inside the sequence, even after a
			// long delta.
			while (sequencePos >= sequenceLength) sequencePos -= sequenceLength;
			setFrame(sequence[sequencePos >> 10]);
		}
	}

	public final void draw(Graphics graphics, int cameraX, int cameraY)
	{
		int drawX = offsetX - cameraX;
		int drawY = offsetY + depth - cameraY;
		graphics.setClip(drawX, drawY, cellWidth, cellHeight);
		// The image is shifted left and up by the cell origin so that the chosen cell falls inside
		// the clip.
		graphics.drawImage(image, drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);
	}
}
