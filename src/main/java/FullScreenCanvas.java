/*
 * Forces full-screen mode and reports a fixed height whatever the device display is.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class FullScreenCanvas extends Canvas
{
	public FullScreenCanvas()
	{
		setFullScreenMode(true);
	}

	public void paint(Graphics g)
	{
	}

	public final int getHeight()
	{
		return 208;
	}
}
