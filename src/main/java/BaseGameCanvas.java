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

public abstract class BaseGameCanvas extends FullScreenCanvas implements Runnable
{
	/**
	 * Cheat enabler.
	 */
	public boolean cheatEnabled = false;
	public int[] cheatCode = {2, 5, 2, 9, 6, 6}; // codigo para activar/desactivar el cheat desactivado por defecto
	public int cheatIndex = 0;

	/**
	 * Set when the canvas has been hidden.
	 */
	public volatile boolean paused = false;

	/**
	 * Set when the next key press should resume the game.
	 */
	public volatile boolean resumePending = false;

	/**
	 * Current key state
	 */
	public int keyState;

	/**
	 * Keys that just went pressed.
	 */
	public int justPressed;
	
	/**
	 * Previous key state.
	 */
	private int prevKeyState;

	/**
	 * Keys in this state will be released on the next cycle.
	 */
	private int releasedKeys;

	/**
	 * Screen width in pixels.
	 */
	public int screenWidth;

	/**
	 * Screen height in pixels.
	 */
	public int screenHeight;

	/**
	 * Game thread running this canvas.
	 */
	private volatile Thread gameThread;

	/**
	 * Reference to parent MIDlet.
	 */
	public MonkeyBallMiniGolfMidlet midlet;

	/**
	 * Random number generator.
	 */
	private static Random random;

	/**
	 * Current screen ID.
	 */
	public int currentScreen;

	/**
	 * Next screen ID.
	 */
	private int nextScreen;

	/**
	 * Screen frame rate.
	 */
	private int frameRate;

	/**
	 * Shows a message once the wipe fully covers the screen.
	 */
	private boolean overlayVisible;

	/**
	 * Image used for the screen transition.
	 */
	private Image wipeImage;

	/**
	 * Current game mode.  
	 * 1 = Screen -> Loading Screen
	 * 0 = Loading Screen -> Screen
	 * 2 = Game Loop
	 */
	public int phase;

	/**
	 * wipeImage offsets
	 */
	public static final int[][] wipeOffsets = {{0, -206}, 
												{0, -146}, 
												{0, -86},
												{0, -36},
												{0, -6},
												{0, -3},
												{0, -1},
												{0, 0}};

	/**
	 * 1024*displacement
	 */
	public int wipeProgress;
	/**
	 * Game class constructor.  Must set the screen dimensions manually if they're different from
	 * the screen width and height.
	 * @param midlet Reference to parent MIDlet
	 * @param screenWidth (optional, -1 for automatic) width of game Screen in pixels
	 * @param screenHeight (optional, -1 for automatic) height of game Screen in pixels
	 */
	public BaseGameCanvas( MonkeyBallMiniGolfMidlet midlet, int screenWidth, int screenHeight )
	{
		// free as much memory as possible before the game loads its resources
		Runtime.getRuntime().gc();
		// Static generator shared by randomInt; each new canvas reseeds it from the clock.
		random = new Random();
		random.setSeed( System.currentTimeMillis() );

		gameThread = null;						// Game thread not started yet
		this.midlet = midlet;
		// Non-positive sizes fall back to the canvas size.
		this.screenWidth = ( screenWidth > 0 ) ? screenWidth : getWidth();
		this.screenHeight = ( screenHeight > 0 ) ? screenHeight : getHeight();
		this.currentScreen = -1;				// No screen set
		this.nextScreen = -1;
		this.overlayVisible = false;
		this.frameRate = 25;
		try {

		// If the image fails to load, wipeImage stays null and paint skips drawing it, but the
		// phases still run their timing.
		wipeImage = Image.createImage( "/wipe.png" );
		} catch (IOException ex)
		{

		}

		// Start fully covered: eight offsets give 7 << 10 = 7168. The first requested screen
		// therefore loads at once, with no cover-in animation.
		this.wipeProgress = ( (wipeOffsets.length-1) << 10); // count by steps of 1024
		// Phase 1 waits at full cover until requestScreen sets a screen other than -1.
		this.phase = 1;
	}

	/**
	 * Unloads the specified level data.
	 * @param level level to be unloaded
	 */
	public abstract void unloadLevel( int level );

	/**
	 * Renders the game scene.
	 * Not meant to really be public at all except this is an interface method.
	 *
	 * @param g
	 */
	public abstract void renderGame( javax.microedition.lcdui.Graphics g );

	/**
	 * @return A random number from 0 to upper - 1, ala Math.random()
	 * @param upper Upper range of the random number
	 */
	public static int randomInt( int upper )
	{
		return Math.abs( random.nextInt() ) % upper;
	}

	/**
	 * When the program is paused.
	 */
	public final void hideNotify()
	{
		// Set the flag before the callbacks so showNotify can see that the canvas was hidden.
		paused = true;	// We're now paused
		onPause();		// Run our pause code
		midlet.pauseApp(); // Call the main pause code
	}

	/**
	 * Loads the specified level data.
	 * @param level level to be loaded
	 * @exception IOException IO Exception
	 */
	public abstract void loadLevel( int level ) throws IOException;

	/**
	 * Handles basic key actions.
	 * Key bits: 1 = select, 2 = back, 4 = right, 8 = left, 16 = up, 32 = down, 64 = game C.
	 * @param code KeyCode
	 * @param state Key State
	 */
	private final void handleKey( int code, boolean state )
	{
		// Soft keys are matched on the raw code first, so they always map to bits 1 and 2 whatever
		// getGameAction returns for them.
		int action = KeyMapper.mapKeyCode( this, code );
		switch ( code ) {
			case -6:
				setKeyState( 1, state );
				break;
			case -7:
				setKeyState( 2, state );
				break;
			default:
				switch ( action )
				{
					case Canvas.UP:
						setKeyState( 16, state );
						break;
					case Canvas.DOWN:
						setKeyState( 32, state );
						break;
					case Canvas.LEFT:
						setKeyState( 8, state );
						break;
					case Canvas.RIGHT:
						setKeyState( 4, state );
						break;
					case Canvas.GAME_A:
						setKeyState( 1, state );
						break;
					case Canvas.FIRE:
						setKeyState( 1, state );
						break;

                    case Canvas.GAME_B:
						setKeyState( 2, state );
						break;

                    case Canvas.GAME_C:
						setKeyState( 64, state );
						break;
				}
		}
	}
	
	public final void keyPressed(int code) {
		// check if cheat code
		int cheatKey = -1;
		switch (code) {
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
            case Canvas.KEY_STAR:
                onStarKey();
                // The star key is released at once, so it never stays held in keyState.
                keyReleased(code);
                break;
            default:
                break;
			}

		
		
		// Non-digit keys give -1 and never match, so any other key restarts the sequence. A full
		// match toggles cheatEnabled and starts over.
		if (cheatKey == cheatCode[cheatIndex]) {
			cheatIndex++;
			if (cheatIndex >= cheatCode.length) {
				cheatEnabled = !cheatEnabled;
				cheatIndex = 0;
			}
		} else {
			cheatIndex = 0;
		}
		handleKey(code, true);
	}

	/**
	 * Handles key states.
	 * @param code Key that was released
	 */
	public final void keyReleased( int code )
	{
		handleKey( code, false );
	}

	/**
	 * Handles key events.
	 * @param code Key pressed.
	 */
	public final void keyRepeated( int code )
	{
		// Each repeat runs the full press path again, including cheat matching.
		if ( this.hasRepeatEvents() )
		{
			keyPressed( code );
		}
	}

	/**
	 * Handles a special star key event.
	 * Not meant to really be public at all except this is an interface method.
	 */
	public void onStarKey()
	{
	}

	/**
	 * Reads the state of the game from the record store.
	 * Not meant to really be public at all except this is an interface method.
	 *
	 * @param dis Data Input Stream
	 * @exception IOException IO Exception
	 */
	public abstract void readState( DataInputStream dis ) throws IOException;

	/**
	 * Loads on the record store.
	 * @param storeName name of the store
	 * @param record RecordStore id.
	 * @return true if can load the store, false otherwise
	 */
	public final boolean loadFromRecordStore( String storeName, int record )
	{
		boolean failed = false;
		RecordStore rs = null;
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		byte[] data = null;
		try
		{
			// The store name is storeName + record, and the state lives in record 1. That is the
			// ID addRecord gives in the fresh store saveToRecordStore creates. A missing store is
			// created empty, getRecord(1) then throws, and this returns false.
			rs = RecordStore.openRecordStore( storeName + record, true );
			data = rs.getRecord( 1 );
			bais = new ByteArrayInputStream( data );
			dis = new DataInputStream( bais );
			readState( dis );
		}
		catch ( Exception e )
		{
			failed = true;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( dis != null )
					dis.close();
				if ( bais != null )
					bais.close();
				if ( rs != null )
					rs.closeRecordStore();
			}
			catch (Exception ex )
			{
				ex.printStackTrace();
			}
		}

		// False on any exception, including one thrown by readState.
		return !failed;
	}

	/**
	 * Game render loop
	 *
	 * @param graphics
	 */
	public final void paint(Graphics graphics)
	{
		// Game first, so the wipe and the message draw on top.
		renderGame( graphics );
		// show nothing on this phase
		if (phase == 2) return;
		
		// washes the game screen
		try {
		// The integer part is the step: 3000 >> 10 = 2, which draws at y = -86.
		int wipeStep = wipeProgress >> 10;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// draws the wiper
		if ( wipeImage != null)
		{
			// offsets[Step][1]+top
			// offsets[Step][0]+left
			graphics.drawImage(wipeImage, wipeOffsets[wipeStep][0], wipeOffsets[wipeStep][1], Graphics.TOP|Graphics.LEFT);
		}

		} catch (Exception ex)
		{

		}
		// The message only shows at exactly full cover (7168).
		if ( overlayVisible && (wipeProgress == (wipeOffsets.length-1) << 10) )
		{
			graphics.setColor( 0x000000 );
			graphics.fillRect( 0, 0, screenWidth, screenHeight );
			graphics.setFont(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_SMALL ) );
			graphics.setColor( 0xFFFFFF );
			graphics.drawString( TextResources.getString(TextResources.STR_LOADING), screenWidth>>1, screenHeight>>1,
								 Graphics.HCENTER | Graphics.BASELINE );
		}
	}

	/**
	 * When game is paused.
	 */
	public void onPause()
	{
	}

	/**
	 * When game is resumed.
	 */
	public void onResume()
	{
	}
	
	/**
	 * Updates the game.
	 * Not meant to really be public at all except this is an interface method.
	 *
	 * @param dt delta tick
	 */
	public abstract void updateGame( int dt );

	/**
	 * BaseGameCanvas's run method, for loops!
	 */
	public final void run()
	{
		long currTime = System.currentTimeMillis();
		try
		{
			while ( gameThread == Thread.currentThread() )
			{
				long newTime = System.currentTimeMillis();
				int dt = ( int ) ( newTime - currTime );
				currTime = newTime;
				// Capping dt at 100 ms limits one frame's wipe move to 2500 units, about 2.4
				// steps, after a stall.
				if ( dt > 100 )
					dt = 100;

				// This checks the MIDlet's paused flag, not the canvas field set in hideNotify.
				if(!midlet.paused)
				{
					switch( phase )
					{
						case 0: //loading finishing
							// wash
						    if (wipeProgress > 0)
                            {
                                // At 25 units per ms, a 40 ms frame moves 1000, almost one step. A
                                // full sweep of 7168 takes about 287 ms.
                                wipeProgress -= (dt * 25);
                                if (wipeProgress < 0 )
                                {
                                    wipeProgress = 0;
                                }

                            }
                            else  phase = 2; // assign new phase
							break;
						case 1: // loading
							// washed
							if (wipeProgress < (wipeOffsets.length-1) << 10)
							{
								wipeProgress += (dt * 25);
								// correct the transition if needed
								if ( wipeProgress > (wipeOffsets.length-1) << 10)
								{
									wipeProgress = (wipeOffsets.length-1) << 10;
								}
							}
							else
							{
								// transition finished
								//////////////////////////////////////////////////////////////////////////
								// TRANSICION REAL
								//////////////////////////////////////////////////////////////////////////
								// Unload the screen
								if ( currentScreen != -1 )
								{
									// Unload and collect before loading, so both levels never hold
									// memory together.
									unloadLevel( currentScreen );
									Runtime.getRuntime().gc();
								}
								// Load the screen
								if ( nextScreen != -1 )
								{
									try
									{
										// A failed load is only logged; currentScreen still
										// advances and the wipe opens.
										loadLevel( nextScreen );
									}
									catch ( IOException e )
									{
										e.printStackTrace();
									}
									currentScreen = nextScreen;
									// and continues with game...
									phase = 0; // new phase
								}
								//////////////////////////////////////////////////////////////////////////
								// TRANSITION'S END
								//////////////////////////////////////////////////////////////////////////
							}
							break;
							// case 1 end

						case 2: // game loop
							  // Update just pressed
							synchronized ( this )
							{
								justPressed = keyState & ~prevKeyState;
								prevKeyState = keyState;
							}
							// justPressed is taken before the update and releases are applied
							// after it. A key pressed and released within one frame is still seen
							// as held for one update.
							updateGame( dt ); // Update the game
							synchronized ( this )
							{
								keyState &= ~releasedKeys; // Get released keys
								releasedKeys = 0; // All keys are released
							}
							// Screen has changed, switch to loading mode (phase 1)
							if (nextScreen != currentScreen )
							{
								// Cover the screen, swap levels at full cover, then uncover
								// through phase 0.
								phase = 1;
							}
							
							break;
					} // switch end

						// phase case end
					repaint();
					serviceRepaints();
				}
				else onPause();

				// Then busy-yield until at least 1000 / frameRate = 40 ms have passed since
				// newTime.
				Thread.yield();

				// Frame rate!
				while ((System.currentTimeMillis() - newTime) < (1000/frameRate))
					Thread.yield();
			} // while end
		} // try end
		catch (Throwable t)
		{
			// Any Throwable ends the loop and the thread with it.
			t.printStackTrace();
		}
	}

	/**
	 * Writes the game state to the recordstore.
	 * Not meant to really be public at all except this is an interface method.
	 *
	 * @param dos Data Output Stream
	 * @exception IOException IO Exception
	 */
	public abstract void writeState( DataOutputStream dos ) throws IOException;

	/**
	 * Saves the data to the record store.
	 * @param storeName name that will have the store
	 * @param id suffix appended to the store name
	 */
	public final void saveToRecordStore( String storeName, int id )
	{
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try
		{
			// Delete first so the new record gets ID 1, which loadFromRecordStore reads. The
			// exception for a missing store is ignored.
			RecordStore.deleteRecordStore( storeName + id );
		}
		catch ( RecordStoreException e )
		{
		}
		try
		{
			// Failures in writeState or addRecord are printed; the old save is already deleted.
			rs = RecordStore.openRecordStore( storeName + id, true );
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			writeState( dos );
			byte[] data = baos.toByteArray();
			rs.addRecord( data, 0, data.length );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if ( dos != null )
					dos.close();
				if ( baos != null )
					baos.close();
				if ( rs != null )
					rs.closeRecordStore();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sets the state of the keys.
	 */
	private final synchronized void setKeyState( int key, boolean state )
	{
		if ( state )
		{
			keyState |= key;
			// The resume runs on the first key press after showNotify, not when the canvas is
			// shown.
			if ( resumePending )
			{
				onResume();
				resumePending = false;
			}
		}
		else
		{
			// A release is only queued; run clears it from keyState after the next updateGame.
			releasedKeys |= key;
		}
	}

	/**
	 * Sets the screen.
	 * @param screen screen to be set
	 */
	public final void requestScreen( int screen, boolean overlayVisible )
	{
		// The switch starts in run on the next phase-2 tick where nextScreen differs from
		// currentScreen.
		this.nextScreen = screen;
		this.overlayVisible = overlayVisible;
	}

	/**
	 * When the screen is showned.
	 */
	public final void showNotify()
	{
		try
		{
			midlet.startApp();
		}
		catch ( MIDletStateChangeException e )
		{
		}
		// Clear keys so ones held while hidden do not stay stuck down.
		keyState = 0;
		justPressed = 0;

		if ( paused )
		{
			// Only a canvas hidden before resumes; the first show does not.
			resumePending = true;
		}
	}

	/**
	 * Starts the game thread loop.
	 */
	public final synchronized void startLoop()
	{
		// Repeat calls do nothing while a thread reference is held.
		if ( gameThread == null )
		{
			gameThread = new Thread( this );
			gameThread.start();
		}
	}

	/**
	 * Stops the game thread loop.
	 */
	public final synchronized void stopLoop()
	{
		// Clearing the reference ends run's loop after its current frame; a later startLoop
		// creates a new thread.
		gameThread = null;
	}
}
