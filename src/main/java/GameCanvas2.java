/*
 * Runs a fixed-rate game loop on its own thread that moves through three states: covering the
 * screen with a sliding wipe image, swapping levels through the subclass's loadLevel and
 * unloadLevel, and uncovering the screen before each frame goes to update. Key events arrive on
 * the UI thread and are folded into bit masks that the loop samples once per frame, so subclasses
 * read keyState and pressedKeys instead of handling events. paint draws the subclass's render
 * output and then overlays the wipe and an optional loading message. Level progress is saved to
 * and loaded from per-slot record stores through the abstract readState and writeState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameCanvas2 extends FullScreenCanvas implements Runnable
{
	public boolean cheatEnabled;
	public int[] cheatCode;
	public int cheatIndex;
	/**
	 * Set when the canvas is hidden; with resumePending it makes the next key press after the
	 * canvas reappears call onResume.
	 */
	public volatile boolean paused;
	public volatile boolean resumePending;
	/**
	 * Bit mask of held keys: 1 fire or GAME_A, 2 GAME_B, 4 right, 8 left, 16 up, 32 down, 64
	 * GAME_C.
	 */
	public int keyState;
	/**
	 * Keys that went down since the previous frame, recomputed at the start of each running frame.
	 */
	public int pressedKeys;
	private int prevKeyState;
	/**
	 * Releases seen since the last frame; they leave keyState only after update runs, so a key
	 * pressed and released between two frames still counts as held for one update.
	 */
	private int pendingRelease;
	public int width;
	public int height;
	private volatile Thread thread;
	public MonkeyBallMiniGolfMidlet midlet;
	private static Random random;
	public int currentLevel;
	private int requestedLevel;
	private int frameRate;
	private boolean showMessage;
	private Image wipeImage;
	/**
	 * 0 uncovers the screen, 1 covers it and swaps levels, 2 runs the game.
	 */
	public int state;
	/**
	 * Wipe progress in units of 1/1024 stage; the stage is transition >> 10, from 0 (uncovered) to
	 * 7 (fully covered, 7168).
	 */
	public int transition;
	/**
	 * Draw offsets of the wipe image for each of the eight stages, reaching the origin at the
	 * fully covered stage.
	 */
	public static final int[][] wipeOffsets = { { 0, -206 }, { 0, -146 }, { 0, -86 }, { 0, -36 }, { 0, -6 }, { 0, -3 }, { 0, -1 }, { 0, 0 } };

	public GameCanvas2(MonkeyBallMiniGolfMidlet midlet, int width, int height)
	{
		cheatEnabled = false;
		// Digit sequence that toggles cheatEnabled when entered on the number keys in order.
		cheatCode = new int[] { 2, 5, 2, 9, 6, 6 };
		cheatIndex = 0;
		paused = false;
		resumePending = false;

		Runtime.getRuntime().gc();
		GameCanvas2.random = new Random();
		GameCanvas2.random.setSeed(System.currentTimeMillis());
		thread = null;
		this.midlet = midlet;

		// A non-positive size falls back to the canvas size, which for height is the fixed value
		// from FullScreenCanvas.
		this.width = (width > 0) ? width : this.getWidth();
		this.height = (height > 0) ? height : this.getHeight();

		currentLevel = -1;
		requestedLevel = -1;
		showMessage = false;
		frameRate = 25;

		try
		{
			wipeImage = Image.createImage("/wipe.png");
		}
		catch (IOException ex) { }

		// Starts fully covered in state 1, so frames stay behind the wipe until requestLevel names
		// a level to load.
		transition = GameCanvas2.wipeOffsets.length - 1 << 10;
		state = 1;
	}

	public final synchronized void start()
	{
		// The thread field doubles as the run flag: run loops only while it still refers to the
		// running thread.
		if (thread == null)
		{
			(thread = new Thread(this)).start();
		}
	}

	public final synchronized void stop()
	{
		// run sees the change at its next loop test and exits after finishing the current frame.
		thread = null;
	}

	public final void showNotify()
	{
		try
		{
			midlet.startApp();
		}
		catch (MIDletStateChangeException e)
		{
			// ignore
		}

		// Held keys are cleared on reappearing so no key stays stuck from before the canvas was
		// hidden.
		this.keyState = 0;
		this.pressedKeys = 0;

		if (this.paused)
		{
			this.resumePending = true;
		}
	}

	public final void hideNotify()
	{
		this.paused = true;
		midlet.pauseApp();
	}

	public final void run()
	{
		long currTime = System.currentTimeMillis();

		try
		{
			while (thread == Thread.currentThread())
			{
				final long newTime = System.currentTimeMillis();
				// Elapsed time is capped at 100 ms, so a stall moves the wipe by at most 2500
				// units (100 × 25) in one frame.
				int dt = (int) (newTime - currTime);
				currTime = newTime;
				if (dt > 100)
				{
					dt = 100;
				}
				if (!midlet.paused)
				{
					switch (state)
					{
					// Uncovering from 7168 at 25 units per ms takes about 287 ms; the game then
					// runs.
					case 0:
						if (transition > 0)
						{
							transition -= dt * 25;
							if (transition < 0)
							{
								transition = 0;
								break;
							}
							break;
						}
						else
						{
							state = 2;
							break;
						}
					case 1:
						if (transition < 7168)
						{
							transition += dt * 25;
							if (transition > 7168)
							{
								transition = 7168;
								break;
							}
							break;
						}
						else
						{
							// Fully covered: the old level is unloaded before the new one loads. A
							// load failure is only logged and the level still becomes current.
							// Until a level is requested the screen stays covered.
							if (currentLevel != -1)
							{
								this.unloadLevel(currentLevel);
								Runtime.getRuntime().gc();
							}
							if (this.requestedLevel != -1)
							{
								try
								{
									this.loadLevel(this.requestedLevel);
								}
								catch (IOException ex)
								{
									ex.printStackTrace();
								}
								currentLevel = this.requestedLevel;
								state = 0;
								break;
							}
							break;
						}
					case 2:
						synchronized (this)
						{
							// A bit is newly pressed if set now but not last frame; keyState 0b101
							// after 0b001 gives 0b100.
							this.pressedKeys = this.keyState & (~this.prevKeyState);
							this.prevKeyState = this.keyState;
						}
						update(dt);
						synchronized (this)
						{
							this.keyState &= ~this.pendingRelease;
							this.pendingRelease = 0;
						}
						// A requestLevel call made during update starts the wipe on the next
						// frame.
						if (this.requestedLevel != currentLevel)
						{
							state = 1;
							break;
						}
						break;
					}
					repaint();
					this.serviceRepaints();
				}
				else
				{
					// While the MIDlet is paused no state advances and nothing is repainted.
					this.onSuspended();
				}
				Thread.yield();
				// Yields until 1000 / frameRate = 40 ms have passed since the frame began; a
				// slower frame starts the next at once.
				while (System.currentTimeMillis() - newTime < 1000 / frameRate)
				{
					Thread.yield();
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public void onSuspended()
	{
	}

	/**
	 * Called on the first key press after the canvas reappears from a pause.
	 */
	public void onResume()
	{
	}

	/**
	 * Runs on the UI thread, so it locks against the loop's reads of the masks. Presses set the
	 * bit at once and fire a pending onResume; releases are only queued.
	 */
	private final synchronized void setKeyBit(int key, boolean pressed)
	{
		if (pressed)
		{
			this.keyState |= key;
			if (this.resumePending)
			{
				this.onResume();
				this.resumePending = false;
			}
		}
		else
		{
			this.pendingRelease |= key;
		}
	}

	private final void mapKey(int keyCode, boolean pressed)
	{
		final int gameAction = getGameAction(keyCode);
		// Case labels match regardless of order, so -6 and -7 are handled directly and every other
		// code goes through its game action; each branch of the inner switch returns, so nothing
		// falls through.
		switch (keyCode)
		{
		default:
			switch (gameAction)
			{
			default:
				return;
			case Canvas.DOWN:
				setKeyBit(32, pressed);
				return;
			case Canvas.LEFT:
				setKeyBit(8, pressed);
				return;
			case Canvas.RIGHT:
				setKeyBit(4, pressed);
				return;
			case Canvas.UP:
				setKeyBit(16, pressed);
				return;
			case Canvas.GAME_A:
			case Canvas.FIRE:
				setKeyBit(1, pressed);
				return;
			case Canvas.GAME_B:
				setKeyBit(2, pressed);
				return;
			case Canvas.GAME_C:
				setKeyBit(64, pressed);
				return;
			}

		case -6:
			setKeyBit(1, pressed);
			return;

		case -7:
			setKeyBit(2, pressed);
			return;
		}
	}

	private void handlePress(int keyCode)
	{
		// Input is ignored while the loading message fills the screen.
		if (!showMessage || transition != 7168)
		{
			int cheatKey = -1;
			switch (keyCode)
			{
			// Star calls onMenuKey and queues its release; since it is no digit it also resets
			// cheat progress.
			case Canvas.KEY_STAR:
				this.onMenuKey();
				this.keyReleased(keyCode);
				break;

			case Canvas.KEY_NUM0:
				cheatKey = 0;
				break;
			case Canvas.KEY_NUM1:
				cheatKey = 1;
				break;
			case Canvas.KEY_NUM2:
				cheatKey = 2;
				break;
			case Canvas.KEY_NUM3:
				cheatKey = 3;
				break;
			case Canvas.KEY_NUM4:
				cheatKey = 4;
				break;
			case Canvas.KEY_NUM5:
				cheatKey = 5;
				break;
			case Canvas.KEY_NUM6:
				cheatKey = 6;
				break;
			case Canvas.KEY_NUM7:
				cheatKey = 7;
				break;
			case Canvas.KEY_NUM8:
				cheatKey = 8;
				break;
			case Canvas.KEY_NUM9:
				cheatKey = 9;
				break;

			}
			// A wrong key resets to the first digit without counting itself: after 2, 5, 2 a
			// fourth key 2 resets the index to 0, and a following 5 fails again instead of
			// continuing a new match.
			if (cheatKey == cheatCode[cheatIndex])
			{
				++cheatIndex;
				if (cheatIndex >= cheatCode.length)
				{
					cheatEnabled = !cheatEnabled;
					cheatIndex = 0;
				}
			}
			else
			{
				cheatIndex = 0;
			}
			this.mapKey(keyCode, true);
		}
	}

	private void handleRelease(int keyCode)
	{
		mapKey(keyCode, false);
	}

	private void handleRepeat(int keyCode)
	{
		if (hasRepeatEvents())
		{
			// Repeats act as fresh presses, so they also count toward the cheat sequence.
			keyPressed(keyCode);
		}
	}

	public final void requestLevel(int level, boolean showMessage)
	{
		// The run loop compares this with currentLevel each running frame, so requesting the
		// current level again does nothing.
		this.requestedLevel = level;
		this.showMessage = showMessage;
	}

	public final boolean loadState(String name, int n)
	{
		boolean failed = false;
		RecordStore rs = null;
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		byte[] record = null;
		try
		{
			// Reads record 1 of the store named name followed by n, creating the store if absent;
			// a missing record throws, and like any read failure makes this return false.
			record = (rs = RecordStore.openRecordStore(new StringBuffer().append(name).append(n).toString(), true)).getRecord(1);
			byteArrayInputStream = new ByteArrayInputStream(record);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			readState(dataInputStream, n);
		}
		catch (Exception ex)
		{
			failed = true;
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (dataInputStream != null)
				{
					dataInputStream.close();
				}
				if (byteArrayInputStream != null)
				{
					byteArrayInputStream.close();
				}
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return !failed;
	}

	public final void saveState(String name, int i)
	{
		RecordStore rs = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try
		{
			// Deleting first leaves the new store empty, so addRecord gives the record ID 1 that
			// loadState reads; a failed delete, as when no store exists yet, is ignored.
			RecordStore.deleteRecordStore(new StringBuffer().append(name).append(i).toString());
		}
		catch (RecordStoreException ignored)
		{
		}
		try
		{
			rs = RecordStore.openRecordStore(new StringBuffer().append(name).append(i).toString(), true);
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			writeState(dos, i);
			// Write failures are only logged; the caller cannot tell whether the save succeeded.
			rs.addRecord(bos.toByteArray(), 0, bos.size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (dos != null) dos.close();
				if (bos != null) bos.close();
				if (rs != null) rs.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public abstract void loadLevel(int levelIndex) throws IOException;

	public abstract void unloadLevel(int levelIndex);

	public abstract void update(int deltaTimeMs);

	public abstract void render(Graphics graphics);

	public abstract void readState(DataInputStream dataInputStream, int levelIndex) throws IOException;

	public abstract void writeState(DataOutputStream dataOutputStream, int levelIndex) throws IOException;

	public final void paint(Graphics graphics)
	{
		render(graphics);
		// The overlay appears only while a wipe is in progress; in the running state render alone
		// fills the frame.
		if (state == 2)
		{
			return;
		}
		try
		{
			int transitionStage = transition >> 10;
			graphics.setClip(0, 0, width, height);
			if (wipeImage != null)
			{
				graphics.drawImage(wipeImage, wipeOffsets[transitionStage][0], wipeOffsets[transitionStage][1], Graphics.TOP | Graphics.LEFT);
			}
		}
		catch (Exception ignored)
		{
		}
		// When fully covered and a message was requested, the screen is blacked out and the
		// loading text is centred.
		if (showMessage && transition == 7168)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, width, height);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.setColor(0xFFFFFF);
			graphics.drawString(Strings.getText(Strings.TEXT_ID_LOADING), width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	public static final int randomInt(int max)
	{
		// max is the divisor, so it must be nonzero.
		return Math.abs(random.nextInt()) % max;
	}

	public void onMenuKey()
	{
	}

	public void keyPressed(int keyCode)
	{
		this.handlePress(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		this.handleRelease(keyCode);
	}

	public void keyRepeated(int keyCode)
	{
		handleRepeat(keyCode);
	}
}
