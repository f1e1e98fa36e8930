import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup menu drawn at the center of the screen. It slides
 * in and out, with optional scroll arrows and soft key labels.
 */

public final class Menu 
{
	// text strings to display in the menu
	private String title = null;
	private String footer = null;
	private String[] items = null;

	// layout
	private int itemCount, visibleCount, menuX, screenWidth, screenHeight;
	private int headerCount, offset;
	public int menuY, selected, firstSelectable;
	public int menuwidth, itemheight, arrowHeight, arrowWidth, menutop;
 	public Image topImage, centerImage, bottomImage, pointerImage;
	private Image[] scrollarrows;
	private MiniGolfScreen canvasHandle;

	// state/other stuff
	private boolean scrollable, topElem, bottomElem, lastElem;
	private int arrowsVis;

	/**
	 * The menu states go appearing, then active, then disappearing, after which handleInput hands
	 * back the answer.
	 */
	private final static int MENU_APPEARING = 0;
	private final static int MENU_ACTIVE = 2;
	private final static int MENU_DISAPPEARING = 1;
	private int state, animframe, menuAnswer;
	/**
	 * Horizontal slide offsets in pixels, indexed by animframe >> 10 (0 to 11). The menu enters
	 * from 248 px right, overshoots to -8, and settles at 0. The last entry must stay 0 so the
	 * active state, which adds no offset, lines up with it.
	 */
	private final static int offset_table[] = { 248, 120, 56, 24, 8, 0, -4, -6, -8, -6, -4, 0 };

	// input key flags
	private final static int KEY_SOFT_LEFT = 1;
	private final static int KEY_SOFT_RIGHT = 2;
	private final static int KEY_RIGHT = 4;
	private final static int KEY_LEFT = 8;
	private final static int KEY_UP = 16;
	private final static int KEY_DOWN = 32;

	/**
	 * Menu object for Mini-Golf game.
	 */
	public Menu(MiniGolfScreen c, Image[] arrows, String titleText, String footerText)
	{
		releaseImages();
		
		canvasHandle = c;
		screenWidth = c.screenWidth;
		screenHeight = c.screenHeight;
		
		title = titleText;
		footer = footerText;
		
		scrollarrows = arrows;
		// The arrows array must hold at least four images (top, bottom, left, right), because
		// paint uses indices 0 to 3. Arrow sizes come from the first image only.
		arrowWidth = scrollarrows[0].getWidth();
		arrowHeight = scrollarrows[0].getHeight();

		try 
		{
			topImage = Image.createImage("/m/canvas_top.png");
			centerImage = Image.createImage("/m/canvas_center.png");
			bottomImage = Image.createImage("/m/canvas_bottom.png");
			pointerImage = Image.createImage("/m/pointer.png");

			menuwidth = topImage.getWidth();
			menutop = topImage.getHeight();	
			itemheight = centerImage.getHeight();
		} 
		catch (IOException e) 
		{
			// paint checks topImage and draws nothing when it did not load.
			return;
		}		
	}

	// Release all of the memory from the images in this menu
	private void releaseImages()
	{
		items = null;
		topImage = null;
		centerImage = null;
		bottomImage = null;
		pointerImage = null;
	}

	// Horizontal center of the menu, including the slide offset
	public final int getCenterX()
	{
		if (state == MENU_ACTIVE)
		{
			return menuX + (menuwidth >> 1);
		}
		else
		{
			// This uses the same slide offset as paint, so the value follows the menu while it
			// animates.
			return menuX + (menuwidth >> 1) + offset_table[animframe >> 10];
		}
	}

	/**
	 * Sets all menu items to be displayed
	 * and positions the menu on screen.
	 */
	public final void setItems(String[] strArr, int totalElements, int visibleElements, boolean scroll, int arrows, boolean startsel, int head, boolean last, boolean isTitled, boolean isFooted)
	{
		// change arrays
		items = null;
		items = strArr;

		itemCount = totalElements;
		visibleCount = visibleElements;
		selected = 0;
		offset = 0;

		// Scroll arrows yes or no?
		scrollable = scroll;
		arrowsVis = arrows;
		firstSelectable = 0;
		topElem = bottomElem = lastElem = false;

		// Mark last element?
		if (last)
		{
			lastElem = true;
		}
			
		if (isTitled)
		{
			topElem = true;
		}

		if (isFooted)
		{
			bottomElem = true;
		}

		// First item not selectable
		if (startsel)
		{
			// Item 0 becomes a non-selectable heading, and moving up wraps to the end instead of
			// reaching it.
			selected = 1;
			firstSelectable = 1;
		}	

		// Position menu
		headerCount = head;
		
		// The menu is centered. For example, a 176 px screen and a 120 px menu give menuX 28.
		menuX = (screenWidth - menuwidth) / 2;
		// The total height is two caps of menutop each plus one itemheight per row. For example, 4
		// visible items, 1 header, menutop 8, itemheight 16 and screen height 208 give menuY (208
		// - 96) / 2 = 56.
		menuY = (screenHeight - (menutop * 2 + (visibleCount + headerCount) * itemheight)) / 2;

		// start menu appearing
		animframe = 0;
		state = MENU_APPEARING;
	}

	public final void paint(Graphics g)
	{
		if (topImage == null)
		{
			return;
		}

		// relevant local vars
		int x = menuX;
		int y = menuY;
		int rows = visibleCount +headerCount;
		

		Image img;

		if (state != MENU_ACTIVE)
		{
			x += offset_table[animframe >> 10];
		}

		g.setColor(0xffffff);
		g.setClip(0, 0, screenWidth, screenHeight);

		if (topElem)
		{
			g.setColor(0xcccccc);
			// The grey copy is drawn 1 px down and right under the black text as a drop shadow.
			g.drawString(title, 3, screenHeight - 2 + 1, Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(0x000000);
			g.drawString(title, 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		}

		if (bottomElem)
		{
			g.setColor(0xcccccc);
			g.drawString(footer, screenWidth - 2+1, screenHeight - 2+1, Graphics.RIGHT | Graphics.BOTTOM);
			g.setColor(0x000000);
			g.drawString(footer, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
		
		g.setColor(0xffffff);

		// draw top, bottom and center of menu
		img = topImage;
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		
		y += menutop;

		for (int i = 0; i < rows; i++)
		{
			img = centerImage;
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
			y += itemheight;
		}

		img = bottomImage;
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);

		// draw menu text
		y = menuY + menutop;

		for (int i = 0; i < rows; i++)
		{
			// Header rows are left empty
			if (i >=headerCount)
			{
				// The last item is greyed when lastElem is set. handleInput also ignores left and
				// right on it.
				if (lastElem && (i+offset-headerCount == itemCount-1))
				{
					g.setColor(0xcccccc);
				}
				
				if ((i+offset-headerCount < items.length) && ((items[i+offset-headerCount]) != null))
				{
					// Row i shows items[i + offset - headerCount], because the header rows come
					// first.
					g.drawString(items[i+offset-headerCount], x + (menuwidth >> 1), y + 2, Graphics.HCENTER | Graphics.TOP);
				}
			}
			y += itemheight;
		}

		if (scrollable)
		{
			img = pointerImage;
			// The pointer goes on the row of the selected item, counting the header rows.
			g.drawImage(img, (x + 2), menuY + 8 + (selected-offset+headerCount) * itemheight, Graphics.TOP | Graphics.LEFT);
		}
			
		// Bob offset for the arrows
		int verticaloff = canvasHandle.getBobOffset();
		int x_spacing;
		
		// Top scroll arrow
		if ((offset > 0 || !scrollable) && ((arrowsVis & 1) > 0))
		{
			img = scrollarrows[0];
			x_spacing = (menuwidth-arrowWidth)/2;
			g.drawImage(img, x+x_spacing, menuY+menutop-arrowHeight-verticaloff, Graphics.TOP | Graphics.LEFT);
		}
		
		// Bottom scroll arrow
		if ((offset+visibleCount < itemCount || !scrollable) && ((arrowsVis & 2) > 0))
		{
			img = scrollarrows[1];
			x_spacing = (menuwidth-arrowWidth)/2;
			// The text loop left y at the bottom cap, so this arrow sits just below the rows.
			g.drawImage(img, x+x_spacing, y+verticaloff, Graphics.TOP | Graphics.LEFT);
		}
		
		// Left scroll arrow
		if ((arrowsVis & 4) > 0)
		{
			img = scrollarrows[2];
			// This centers the side arrows on the span from menuY to the bottom cap.
			int y_spacing = (y-menuY)/2;
			g.drawImage(img, x-arrowWidth/2-verticaloff, menuY+y_spacing, Graphics.TOP | Graphics.LEFT);
		}
		
		// Right scroll arrow
		if ((arrowsVis & 8) > 0)
		{
			img = scrollarrows[3];
			int y_spacing = (y-menuY)/2;
			g.drawImage(img, x-arrowWidth/2 + menuwidth +verticaloff, menuY+y_spacing, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Sets menu offset so "selected" appears
	 * roughly in the middle of the menu.
	 */

	public final void ensureVisible(int sel)
	{
		selected = sel;
		// For example, with 5 visible items out of 10, sel 7 gives offset 5, and sel 9 gives 7,
		// which is clamped back to 5.
		offset = selected - visibleCount / 2;

		if (offset < 0)
		{
			offset = 0;
		}
		else if (offset + visibleCount > itemCount)
		{
			offset = itemCount - visibleCount;
		}
	}

	/**
	 * Handles menu input; up/down/clicking etc..
	 */
	public final int handleInput(int timeDelta, int keypress)
	{
		switch (state)
		{
			case MENU_APPEARING:
				// animframe is fixed point with 10 fraction bits. At 25 per time unit it takes
				// about 450 units to reach 11 << 10.
				animframe += timeDelta * 25;
				// stop at the last entry of offset_table
				if (animframe > 11 << 10)
				{
					animframe = 11 << 10;
					state = MENU_ACTIVE;
				}
				break;

			case MENU_DISAPPEARING:
				animframe -= timeDelta * 25;
				if (animframe < 0)
				{
					animframe = 0;
					// The answer is returned only once the closing slide ends. Every call before
					// that returns -1.
					return menuAnswer;
				}
				break;

			default:
				// If menu is scrollable, accept scrolling
				if (scrollable)
				{
					if (keypress == KEY_UP)
					{
						if (selected > firstSelectable) 
						{
							selected--;
							if (selected < offset) 
							{
								offset--;
							}
						} 
						else 
						{
							// Moving up from the first selectable item wraps to the last item and
							// shows the final page.
							selected = itemCount - 1;
							offset = Math.max(0, itemCount - visibleCount);
						}
					}

					if (keypress == KEY_DOWN) 
					{
						if (selected < itemCount - 1) 
						{
							selected++;
							if (selected - offset >= visibleCount) 
							{
								offset++;
							}
						} 
						else 
						{
							// Moving down from the last item wraps back to the first selectable
							// item at the top.
							selected = firstSelectable;
							offset = 0;
						}
					}
				}

				// Answer codes are: item index on left soft key, -2 right soft key, -3 left, -4
				// right, -5 up, -6 down.
				menuAnswer = -1;

				// Accept select command
				if (keypress == KEY_SOFT_LEFT && topElem)
				{
					// Select menu item
					menuAnswer = selected;
				}

				if (keypress == KEY_SOFT_RIGHT && bottomElem)
				{
					menuAnswer = -2;
				}
				
				if ((keypress == KEY_RIGHT) && (arrowsVis & 8)>0)
				{
					if (!lastElem || selected != itemCount - 1)
					{
						menuAnswer = -4;
					}
				}
				if ((keypress == KEY_LEFT) && (arrowsVis & 4)>0)
				{
					if (!lastElem || selected != itemCount - 1)
					{
						menuAnswer = -3;
					}
				}
				
				if (keypress == KEY_DOWN && (arrowsVis & 2)>0 && !scrollable)
				{
					menuAnswer = -6;
				}
				
				if (keypress == KEY_UP && (arrowsVis & 1)>0 && !scrollable)
				{
					menuAnswer = -5;
				}
				
				// Start closing once an answer is set
				if (menuAnswer != -1)
				{
					// Any answer starts the slide-out. Input is ignored until the slide-out
					// finishes.
					state = MENU_DISAPPEARING;
				}
		}
		
		// No selection
		return -1;
	}
	
	/**
	 * This takes effect on the next paint, for labels whose flag was set in setItems.
	 */
	public final void setTitle(String s, String t)
	{
		title = s;
		footer = t;
	}
}
