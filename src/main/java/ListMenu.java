/*
 * Draws a boxed, scrolling text menu from top, center and bottom images, with a pointer, scroll
 * arrows and optional title and footer labels. setItems must run before paint or handleKey: it
 * stores the list and centers the box using the image sizes loaded in the constructor. handleKey
 * is called each frame with elapsed time and a key bit. It first plays a slide-in, then moves the
 * selection; when a key yields a result it plays the slide-out and returns that result once it
 * ends, and otherwise returns -1. paint reads the same animation state to shift the box sideways.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListMenu {
	private String[] items = null;
	private String title, footer;
	private int itemCount, visibleCount;
	private int originX, originY;
	private int screenWidth, screenHeight;
	/**
	 * Number of empty rows drawn above the items; they make the box taller but hold no text.
	 */
	private int visibleOffset;
	private int scrollTop;

	public int selected;

	public int topHeight, centerHeight, barWidth;
	public int arrowWidth, arrowHeight;
	public int firstSelectable;

	public Image topImage, centerImage, bottomImage, pointerImage;
	private Image[] arrowImages;

	private boolean wrapping;
	private boolean highlightLast, showFooter, showTitle;

	/**
	 * Bits 1 and 2 draw the arrows above and below the box, and bits 4 and 8 the arrows to the
	 * left and right; handleKey also needs the matching bit before it returns an arrow result.
	 */
	private int arrowMask;

	private MiniGolfScreen owner;

	/**
	 * 0 while sliding in, 1 while sliding out, 2 when settled and taking keys.
	 */
	private int animState;
	/**
	 * Slide progress in fixed point with 10 fractional bits; animPos >> 10 indexes slideOffsets
	 * from 0 to 11.
	 */
	private int animPos;

	/**
	 * Result held back until the slide-out ends.
	 */
	private int pendingResult;

	/**
	 * Horizontal pixel offset for each animation step: the box enters 248 pixels to the right,
	 * overshoots left by up to 8 and settles at 0; sliding out replays this in reverse.
	 */
	private static final int[] slideOffsets = {
		248, 120, 56, 24, 8, 0, -4, -6, -8, -6, -4, 0
	};

	public ListMenu(MiniGolfScreen owner, Image[] arrows, String title, String footer) {
		clearImages();

		this.owner = owner;

		screenWidth = owner.screenWidth;
		screenHeight = owner.screenHeight;

		this.title = title;
		this.footer = footer;
		this.arrowImages = arrows;

		arrowWidth = arrowImages[0].getWidth();
		arrowHeight = arrowImages[0].getHeight();

		// A load failure is ignored, so every image from the failing one on stays null and the
		// size fields keep 0; paint draws nothing only when topImage is null.
		try {
			topImage = Image.createImage("/m/canvas_top.png");
			centerImage = Image.createImage("/m/canvas_center.png");
			bottomImage = Image.createImage("/m/canvas_bottom.png");

			pointerImage = Image.createImage("/m/pointer.png");

			barWidth = topImage.getWidth();
			topHeight = topImage.getHeight();
			centerHeight = centerImage.getHeight();
		} catch (IOException e) {
		}
	}

	public void setLabels(String title, String footer) {
		this.title = title;
		this.footer = footer;
	}

	public void clearImages() {
		items = null;

		topImage = null;
		centerImage = null;
		bottomImage = null;
		pointerImage = null;
	}

	public void setItems(String[] items, int itemCount, int visibleCount, boolean wrapping, int arrowMask, boolean skipFirst, int itemOffset, boolean highlightLast, boolean showTitle, boolean showFooter) {
		this.items = null;
		this.items = items;
		this.itemCount = itemCount;
		this.visibleCount = visibleCount;

		this.selected = 0;
		this.scrollTop = 0;

		this.wrapping = wrapping; 
		this.arrowMask = arrowMask;

		this.firstSelectable = 0;

		this.highlightLast = highlightLast; 
		this.showFooter = showFooter; 
		this.showTitle = showTitle;

		// skipFirst puts the cursor on item 1 and stops wrapping moves there, so item 0 is drawn
		// but never selected.
		if (skipFirst) {
			this.selected = 1;
			this.firstSelectable = 1;
		}

		this.visibleOffset = itemOffset;

		this.originX = (screenWidth - barWidth) / 2;
		// Centers the box vertically, counting item rows, gap rows and two caps of topHeight each;
		// e.g. screen 320, 5 visible, 1 gap, centerHeight 20 and topHeight 10 give (320 - 140) / 2
		// = 90.
		this.originY = (screenHeight - ((this.visibleCount + itemOffset) * centerHeight + (topHeight * 2))) / 2;

		animPos = 0;
		animState = 0;
	}

	public void setSelected(int selected)
	{
		this.selected = selected;
		// Tries to center the selection, then clamps; e.g. 10 items, 4 visible and selected 9 give
		// 7, clamped to 6 so item 9 sits on the last row.
		scrollTop = this.selected - (this.visibleCount / 2);

		if (scrollTop < 0)
		{
			scrollTop = 0;
		}
		else if (scrollTop + this.visibleCount > itemCount)
		{
			scrollTop = itemCount - this.visibleCount;
		}
	}

	public int getSelected()
	{
		return this.selected;
	}

	public int handleKey(int dt, int keyCode) {
		switch (animState) {
			case 0: {
					// Slide-in advances 25 per unit of dt and stops at step 11 (11264 = 11 << 10)
					// after about 451 units; keys are ignored meanwhile.
					animPos += 25 * dt;
					if (animPos > 11264) {
						animPos = 11264;
						animState = 2;
					}
					return -1;
				}

			case 1: {
					animPos -= 25 * dt;
					if (animPos < 0) {
						animPos = 0;
						// The stored result comes back once the slide-out passes zero, and again
						// on later calls until setItems resets the state.
						return pendingResult;
					}
					return -1;
				}
		}

		// Keys 16 and 32 move the cursor only in wrapping mode; past either end the cursor jumps
		// to the other end and the window follows.
		if (this.wrapping) {
			if (keyCode == 16) {
				if (this.selected > this.firstSelectable) {
					this.selected--;
					if (this.selected < scrollTop) scrollTop--;
				} else {
					this.selected = itemCount - 1; 
					// Math.max keeps the window at 0 when there are fewer items than visible rows.
					this.scrollTop = Math.max(0, itemCount - this.visibleCount); 
				}
			}

			if (keyCode == 32) {
				if (this.selected < itemCount - 1) {
					this.selected++;
					if ((this.selected - scrollTop) >= this.visibleCount) scrollTop++;
				} else {
					this.selected = this.firstSelectable; 
					this.scrollTop = 0;
				}
			}
		}

		// Key 1 returns the selection if a title is shown, key 2 returns -2 if a footer is shown,
		// keys 4 and 8 return -4 and -3 unless the highlighted last item is selected, and keys 32
		// and 16 return -6 and -5 only without wrapping.
		pendingResult = -1;

		if (keyCode == 1 && showTitle) pendingResult = selected;
		if (keyCode == 2 && showFooter) pendingResult = -2;

		if (keyCode == 4 && (arrowMask & 8) > 0 && (!this.highlightLast || this.selected != this.itemCount - 1)) pendingResult = -4;
		if (keyCode == 8 && (arrowMask & 4) > 0 && (!this.highlightLast || this.selected != this.itemCount - 1)) pendingResult = -3;

		if (keyCode == 32 && (arrowMask & 2) > 0 && !wrapping) pendingResult = -6;
		if (keyCode == 16 && (arrowMask & 1) > 0 && !wrapping) pendingResult = -5;

		// Any result starts the slide-out; this call still returns -1, and the result comes back
		// from state 1 later.
		if (pendingResult != -1) animState = 1;
		return -1;
	}

	public void paint(Graphics g) {
		// return if null
		if (topImage == null) return;

		// position
		int x = originX;
		int y = originY;

		int rows = visibleCount + visibleOffset;

		// While animating, the box shifts by the current slideOffsets entry; text, pointer and
		// arrows follow because they all use x.
		if (animState != 2) x += slideOffsets[animPos >> 10];

		// reset clip to the full screen
		g.setColor(0xFFFFFF);
		g.setClip(0, 0, screenWidth, screenHeight);

		// title and footer text
		if (showTitle) {
			g.setColor(0xCCCCCC);
			// Each label is drawn twice, a grey copy one pixel right and down first, giving a
			// shadow under the black text.
			g.drawString(title, 3, screenHeight - 2 + 1, Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(0x000000);
			g.drawString(title, 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		}

		if (showFooter) {
			g.setColor(0xCCCCCC);
			g.drawString(footer, screenWidth - 2 + 1, screenHeight - 2 + 1, Graphics.RIGHT | Graphics.BOTTOM);
			g.setColor(0x000000);
			g.drawString(footer, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}

		// top of box
		g.setColor(0xFFFFFF);
		g.drawImage(topImage, x, y, Graphics.LEFT | Graphics.TOP);
		y += topHeight;

		// center of box
		for (int i = 0; i < rows; i++)
		{
			g.drawImage(centerImage, x, y, Graphics.LEFT | Graphics.TOP);
			y += centerHeight;
		}

		// bottom of box
		g.drawImage(bottomImage, x, y, Graphics.LEFT | Graphics.TOP);

		// prepare for text layout
		y = originY + topHeight;

		// text layout
		for (int i = 0; i < rows; i++)
		{
			// if item isn't visible, render a gap space
			if (i < visibleOffset)
			{
				// Gap rows advance y without text, so the item for row i is i + scrollTop -
				// visibleOffset.
				y += centerHeight;
				continue;
			}

			// Greys the last item when highlightLast is set; the same flag blocks keys 4 and 8
			// while that item is selected.
			if (this.highlightLast && i + scrollTop - visibleOffset == this.itemCount - 1) g.setColor(0xCCCCCC);
			
			// safety for uninited items
			if (i + scrollTop - visibleOffset < this.items.length)
			{
				// regular item
				if (this.items[i + scrollTop - visibleOffset] != null)
				{
					// draw item
					String str = this.items[i + scrollTop - visibleOffset];
										
					int xRel = x + (barWidth >> 1);
					int yRel = y + 2;
					
					boolean isItalian = false;
					
					int italianShift = 4;
					
					if (owner.currentScreen == 10 || owner.currentScreen == 3)
					{
						if (LocalizedStrings.language == LocalizedStrings.LANG_ITALIAN)
						{
							// On screens 10 and 3 with Italian text the string is drawn 4 pixels
							// further right by moving the origin, which is moved back right after
							// drawing.
							g.translate(italianShift, 0);
							isItalian = true;
						}
					}

					g.drawString(str, xRel, yRel, Graphics.HCENTER | Graphics.TOP);
					
					if (isItalian)
					{
						g.translate(-italianShift, 0);
						isItalian = false;
					}
				}
			}

			y += centerHeight;
		}

		// cursor pointer
		if (this.wrapping) 
		{
			int yOffset = 8;

			// Row of the selection within the window plus the gap rows; e.g. selected 3, scrollTop
			// 1, one gap and centerHeight 20 give originY + 8 + 60.
			int pointerY = originY + yOffset + ((this.selected - scrollTop + visibleOffset) * centerHeight);
			g.drawImage(pointerImage, ((x + 2) + 1), pointerY + 2, Graphics.LEFT | Graphics.TOP);
		}

		// arrows for scroll block
		int bobOffset = owner.getBobOffset();

		// Without wrapping, the up and down arrows show whenever their mask bit is set; with
		// wrapping, only when more items lie above or below the window.
		if ((scrollTop > 0) || (wrapping == false))
		{
			// bobOffset moves the top arrow up, the bottom arrow down and the side arrows outward.
			if ((arrowMask & 1) > 0) g.drawImage(arrowImages[0], (x + ((barWidth - arrowWidth) / 2)), originY + topHeight - arrowHeight - bobOffset - 1, Graphics.LEFT | Graphics.TOP);
		}

		if (((scrollTop + visibleCount) < itemCount) || (wrapping == false))
		{
			if ((arrowMask & 2) > 0) g.drawImage(arrowImages[1], (x + ((barWidth - arrowWidth) / 2)), y + bobOffset + 1, Graphics.LEFT | Graphics.TOP);
		}

		// Side arrows straddle the box edges at its vertical middle; y here is the bottom of the
		// last row.
		if ((arrowMask & 4) > 0) g.drawImage(arrowImages[2], x - (arrowWidth / 2) - bobOffset, originY + (y - originY) / 2, Graphics.LEFT | Graphics.TOP);
		if ((arrowMask & 8) > 0) g.drawImage(arrowImages[3], x - (arrowWidth / 2) + barWidth + bobOffset, originY + ((y - originY) / 2), Graphics.LEFT | Graphics.TOP);
	}

	public int getCursorX() {
		// Horizontal center of the box, plus the slide offset while animating.
		if (animState == 2) return originX + (barWidth >> 1);
		return originX + (barWidth >> 1) + slideOffsets[animPos >> 10]; 
	}

	public int getOriginY() {
		return originY;
	}
}
