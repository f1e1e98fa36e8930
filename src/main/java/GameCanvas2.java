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

/**
 * Frame loop with a wipe transition between levels. state 0 is wiping in, 1 is wiping out and
 * loading, and 2 is running.
 */
public abstract class GameCanvas2 extends FullScreenCanvas implements Runnable
{
	public boolean cheatEnabled;
	public int[] cheatCode;
	public int cheatIndex;
	public volatile boolean paused;
	public volatile boolean resumePending;
	public int keyState;
	public int pressedKeys;
	private int prevKeyState;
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
	public int state;
	public int transition;
	/**
	 * One offset per wipe stage, indexed by transition >> 10. Stage 7 (7168 >> 10) is fully
	 * covered.
	 */
	public static final int[][] wipeOffsets = { { 0, -206 }, { 0, -146 }, { 0, -86 }, { 0, -36 }, { 0, -6 }, { 0, -3 }, { 0, -1 }, { 0, 0 } };

	public GameCanvas2(MonkeyBallMiniGolfMidlet midlet, int width, int height)
	{
		cheatEnabled = false;
		cheatCode = new int[] { 2, 5, 2, 9, 6, 6 };
		cheatIndex = 0;
		paused = false;
		resumePending = false;

		Runtime.getRuntime().gc();
		GameCanvas2.random = new Random();
		GameCanvas2.random.setSeed(System.currentTimeMillis());
		thread = null;
		this.midlet = midlet;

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

		// Starts fully covered (7 << 10 = 7168) in state 1, so the first requested level loads
		// with no visible wipe-out.
		transition = GameCanvas2.wipeOffsets.length - 1 << 10;
		state = 1;
	}

	public final synchronized void start()
	{
		if (thread == null)
		{
			(thread = new Thread(this)).start();
		}
	}

	public final synchronized void stop()
	{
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
		long currentTimeMillis = System.currentTimeMillis();

		try
		{
			while (thread == Thread.currentThread())
			{
				final long currentTimeMillis2 = System.currentTimeMillis();
				int n = (int) (currentTimeMillis2 - currentTimeMillis);
				currentTimeMillis = currentTimeMillis2;
				// Caps the frame delta at 100 ms so a stall doesn't jump animations or game logic
				// far ahead.
				if (n > 100)
				{
					n = 100;
				}
				if (!midlet.paused)
				{
					switch (state)
					{
					case 0:
						if (transition > 0)
						{
							transition -= n * 25;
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
							transition += n * 25;
							if (transition > 7168)
							{
								transition = 7168;
								break;
							}
							break;
						}
						else
						{
							// Loading happens only while the screen is fully covered. If loadLevel
							// fails, the level is still marked current to avoid retrying every
							// frame.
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
						// pressedKeys holds only edges since the previous frame. Releases are
						// applied after update, so a press and release within one frame is still
						// seen once.
						synchronized (this)
						{
							this.pressedKeys = this.keyState & (~this.prevKeyState);
							this.prevKeyState = this.keyState;
						}
						update(n);
						synchronized (this)
						{
							this.keyState &= ~this.pendingRelease;
							this.pendingRelease = 0;
						}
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
					this.onSuspended();
				}
				Thread.yield();
				// Busy-yields until 1000/frameRate ms have passed, which is 40 ms at 25 fps.
				while (System.currentTimeMillis() - currentTimeMillis2 < 1000 / frameRate)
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

	public void onResume()
	{
	}

	private final synchronized void setKeyBit(int n, boolean b)
	{
		if (b)
		{
			this.keyState |= n;
			if (this.resumePending)
			{
				this.onResume();
				this.resumePending = false;
			}
		}
		else
		{
			this.pendingRelease |= n;
		}
	}

	/**
	 * The soft keys -6 and -7 are matched before the game action, so they always map to bits 1 and
	 * 2.
	 */
	private final void mapKey(int keyCode, boolean b)
	{
		final int gameAction = ((Canvas)this).getGameAction(keyCode);
		switch (keyCode)
		{
		default:
			switch (gameAction)
			{
			default:
				return;
			case 6:
				setKeyBit(32, b);
				return;
			case 2:
				setKeyBit(8, b);
				return;
			case 5:
				setKeyBit(4, b);
				return;
			case 1:
				setKeyBit(16, b);
				return;
			case 9:
			case 8:
				setKeyBit(1, b);
				return;
			case 10:
				setKeyBit(2, b);
				return;
			case 11:
				setKeyBit(64, b);
				return;
			}

		case -6:
			setKeyBit(1, b);
			return;

		case -7:
			setKeyBit(2, b);
			return;
		}
	}

	private void handlePress(int n)
	{
		// Input is dropped while the full-screen message covers the display.
		if (!showMessage || transition != 7168)
		{
			int n2 = -1;
			switch (n)
			{
			case 42:
				this.onMenuKey();
				this.keyReleased(n);
				break;

			case 48:
				n2 = 0;
				break;
			case 49:
				n2 = 1;
				break;
			case 50:
				n2 = 2;
				break;
			case 51:
				n2 = 3;
				break;
			case 52:
				n2 = 4;
				break;
			case 53:
				n2 = 5;
				break;
			case 54:
				n2 = 6;
				break;
			case 55:
				n2 = 7;
				break;
			case 56:
				n2 = 8;
				break;
			case 57:
				n2 = 9;
				break;

			}
			// Each digit must match the next code entry, and any other key restarts the sequence.
			// Completing it toggles cheatEnabled.
			if (n2 == cheatCode[cheatIndex])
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
			this.mapKey(n, true);
		}
	}

	private void handleRelease(int n)
	{
		mapKey(n, false);
	}

	private void handleRepeat(int n)
	{
		if (((Canvas)this).hasRepeatEvents())
		{
			keyPressed(n);
		}
	}

	public final void requestLevel(int n, boolean showMessage)
	{
		this.requestedLevel = n;
		this.showMessage = showMessage;
	}

	/**
	 * Reads record 1 of the store named name+n. Returns false on any failure, including an empty
	 * newly created store.
	 */
	public final boolean loadState(String string, int n)
	{
		boolean b = false;
		RecordStore open = null;
		DataInputStream dataInputStream = null;
		ByteArrayInputStream byteArrayInputStream = null;
		byte[] record = null;
		try
		{
			record = ((RecordStore) (open = RecordStore.openRecordStore(new StringBuffer().append(string).append(n).toString(), true))).getRecord(1);
			byteArrayInputStream = new ByteArrayInputStream(record);
			dataInputStream = new DataInputStream(byteArrayInputStream);
			readState(dataInputStream, n);
		}
		catch (Exception ex)
		{
			b = true;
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
				if (open != null)
				{
					((RecordStore) open).closeRecordStore();
				}
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return !b;
	}

	public final void saveState(String name, int i)
	{
		RecordStore rs = null;
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try
		{
			// Deleting first guarantees the new record gets id 1, which loadState reads.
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
			catch (Exception e2)
			{
				e2.printStackTrace();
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
				graphics.drawImage(wipeImage, wipeOffsets[transitionStage][0], wipeOffsets[transitionStage][1], 20);
			}
		}
		catch (Exception ignored)
		{
		}
		// 0x41 is HCENTER|BASELINE.
		if (showMessage && transition == 7168)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, width, height);
			graphics.setFont(Font.getFont(0, 1, 8));
			graphics.setColor(0xFFFFFF);
			graphics.drawString(Strings.getText(Strings.TEXT_ID_LOADING), width >> 1, height >> 1, 0x41);
		}
	}

	public static final int randomInt(int max)
	{
		// Math.abs(Integer.MIN_VALUE) stays negative, so a negative result is possible. max must
		// not be 0.
		return Math.abs(random.nextInt()) % max;
	}

	public void onMenuKey()
	{
	}

	public void keyPressed(int n)
	{
		this.handlePress(n);
	}

	public void keyReleased(int n)
	{
		this.handleRelease(n);
	}

	public void keyRepeated(int n)
	{
		handleRepeat(n);
	}
}
