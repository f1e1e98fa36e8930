import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite cut from an image strip of equally sized frames, either
 * a single row or a grid of columns and rows. Can play a looping
 * sequence of frame indices.
 */

public final class SpriteAnimation 
{
	// Dimension width/height of image strip
	private int imageWidth, imageHeight;

	// Image used in drawing
	private Image image;

	// Width, height of source frame
	private int frameWidth, frameHeight;

	// Number of columns, rows of subframes
	private int columns, rows;

	// Sprite position
	public int posX = 0, posY = 0, posZ = 0;

	// Frame sequence; positions are fixed point with 10 fraction bits
	private int[] frameIndices;
	/**
	 * All three are fixed point with 10 fraction bits. sequencePos >> 10 is the index into
	 * frameIndices.
	 */
	private int frameStep, sequenceLength, sequencePos;

	// image source offset
	private int srcX, srcY;

	/**
	 * Creates a sprite from an image strip split into frames of the given size
	 */
	public SpriteAnimation(Image sImg, int fW, int fH)
	{
		image = sImg;

		imageWidth = image.getWidth();
		imageHeight = image.getHeight();

		frameWidth = fW;
		frameHeight = fH;

		frameIndices = null;

		// Integer division, so pixels past the last whole frame are never used.
		columns = imageWidth / frameWidth;
		rows = imageHeight / frameHeight;

		setFrame(0);
	}

	/*
	 * Advances the frame sequence by the given time delta, looping at the end
	 */
	public final void advance(int dt)
	{
		if (frameIndices != null)
		{
			// With frameStep 512 (half a frame per unit) and dt 2, the position moves forward
			// 1024, which is one whole frame.
			sequencePos += (frameStep * dt);

			// The length is subtracted until the position is back inside the sequence, so a
			// long delta wraps too.
			while (sequencePos >= sequenceLength)
			{
				sequencePos -= sequenceLength;
			}

			setFrame(frameIndices[sequencePos >> 10]);
		}
	}


	/**
	 * Releases the image reference
	 */
	public final void release()
	{
		image = null;
	}

	/**
	 * Draws the current frame at the sprite position,
	 * relative to the view offset (x, y)
	 */
	public final void draw(Graphics g, int x, int y)
	{
		x = this.posX - x;
		// posZ shifts the sprite vertically on screen, on top of posY.
		y = this.posY + this.posZ - y;

		// The clip limits drawing to one frame. The image is shifted left and up by the frame's
		// source offset. For example, frame 3 of 16-pixel frames is drawn 48 px to the left.
		g.setClip(x, y, frameWidth, frameHeight);

		// skip and render current frame only
		g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Selects the source frame within the image strip
	 */
	public final void setFrame(int frame)
	{
		// In a single-row strip the index is not wrapped by columns and is not range checked.
		if (rows == 1)
		{
			srcX = frame * frameWidth;
			srcY = 0;
		}
		else
		{
			srcX = (frame % columns) * frameWidth;
			srcY = (frame / columns) * frameHeight;
		}
	}

	/**
	* Sets the sprite position.
	*/
	public final void setPosition(int posX, int posY, int posZ)
	{
		this.posX = posX;
		this.posY = posY;
		this.posZ = posZ;
	}

	/**
	* Sets a looping sequence of frames; step is the fixed
	* point advance of the sequence per time unit.
	*/
	public final void setSequence(int[] indices, int step)
	{
		// assign data
		frameIndices = indices;
		
		// sequencePos >> 10 indexes into frameIndices
		frameStep = step;
		// For example, 4 frames give a length of 4096, and the position wraps back to frame 0
		// after that.
		sequenceLength = (frameIndices.length << 10);
		
		sequencePos = 0;

		// show the sequence's first frame
		setFrame(frameIndices[0]);
	}
}
