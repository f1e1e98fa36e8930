import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays one Nokia tone sound at a time. Sounds are loaded on first play and kept in the slot
 * matching their soundPaths index.
 */
public final class SoundManager implements SoundListener {

	private String[] soundPaths;// sound paths
	private Sound[] sounds;		// sound resources
	/**
	 * soundPlaying[i] is true while sound i is the one playing. It is cleared on stop or on
	 * SOUND_STOPPED.
	 */
	private boolean[] soundPlaying;
	private Sound currentSound; // current sound loop indicator
	private int soundCount;		// number of sounds loaded
	private int currentIndex;	// index of sound on playback
	public boolean soundEnabled;// sound on/off switch

	/**
	 * Constructor. Allocates a spot for Sounds.
	 * Sounds are loaded by index on first use.
	 */
	public SoundManager() {
		// Ten slots for nine paths; sounds[i] always belongs to soundPaths[i].
		sounds = new Sound[10];			// 10 sounds allowed
		soundPlaying = new boolean[10];
		soundPaths = new String[]{"/a/hitground.ott", //
                "/a/speedup.ott", //
								  "/a/collision.ott", //
								  "/a/getbanana.ott", //
								  "/a/hitbumper.ott",
								  "/a/loss.ott", 
								  "/a/victory.ott",
								  "/a/maxpower.ott",
								  "/a/theme.ott"
								};
		soundCount = 0;			// Number of sounds loaded
		currentSound = null;	// Current sound loop index set to none
		currentIndex = -1;
		soundEnabled = true;	// Enable sound by default
	}

	/**
	 * Frees any allocated sounds.
	 */
	public final void releaseAll() {
		// Stop the current sound
		stopCurrent();

		// Remove all sound data and clear the playing flags
		for (int i = 0; i < sounds.length; i++) {
			// stopCurrent already ran, because it indexes soundPlaying with currentIndex.
			sounds[i] = null;
			soundPlaying[i] = false;
		}

		// Clear the sound count
		soundCount = 0;
	}

    /**
     * Tells whether the given sound is currently playing.
     * @param soundIndex index of the sound
     * @return true while the sound is playing
     */
    public final boolean isPlaying(int soundIndex)
    {
        return soundPlaying[soundIndex];
    }
	/**
	 * Load a new sound.
	 * @param id simple sound id number (0, 1, 2...)
	 */
	public final int loadSound(int id) {
		// Only load while there is a free slot
		if ((soundCount + 1) < sounds.length) {
			try {
				byte[] data;

				// Load sound from the resources folder
				data = readResource(soundPaths[id]);
				if (data == null) {
					// readResource returns null when the read failed.
					return -1;
				}

				// Stored at its own id, not at soundCount, so soundCount is only a tally of loads.
				sounds[id] = new Sound(data, Sound.FORMAT_TONE);
				sounds[id].setSoundListener(this);
				soundCount++;
			} catch (Exception e) {
				return -1;
			}
		}

		return (soundCount - 1);
	}

    /**
     * Stops the sound being played.
     */
    public final void pauseCurrent()
    {
        if( currentIndex != -1 )
        {
            // stop() keeps currentSound, so resumeCurrent can continue the same sound.
            currentSound.stop();
        }
    }
	
	/**
	 * Plays one sound
	 * @param index index of sound, relevant to track position in soundpaths
	 */
	public final void playSound(int index) {
		// A loop of 1 plays the sound once.
		playSoundLooped(index, 1);
	}

	/**
	 * Plays an specific sound with an specific loop mode, open to the game
	 * @param index index of sound, relevant to track position in soundpaths
	 * @param loop Number of times to loop (0 = continuously, else
	 *    number of times to play)
	 */
	public final void playSoundLooped(int index, int loop) {
		if (index < 0) {
			return;
		}

		// Stop before the enabled check, so a play request while disabled still silences the
		// current sound.
		stopCurrent();

		if (!soundEnabled) {
			return;
		}

		// If the sound is not loaded yet, load it
		if (sounds[index] == null) {
			// Load on first play.
			if (soundPaths[index] != null) {
				
				loadSound(index);
			}
		}

		if(index < sounds.length && sounds[index] != null)
		{
			soundPlaying[index] = true;
			currentSound = sounds[index];
			currentIndex = index;

			// play or loop the sound
			currentSound.play(loop);
		}		
	}

	private byte[] readResource(String path) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;

		byte[] output = null;
		try {
			is = this.getClass().getResourceAsStream(path);
			baos = new ByteArrayOutputStream();

			// Read byte by byte until read() returns -1.
			for (int ch = is.read(); ch >= 0; ch = is.read() ) {
				baos.write(ch);
			}

			output = baos.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
			  if (baos != null) {
				baos.close();
			  }

			  if (is != null) {
				is.close();
			  }
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Null if an IOException occurred.
		return output;
	}

	/**
	 * Resume a sound previously paused
	 */
	public final void resumeCurrent() {
		if (currentSound != null) {
			currentSound.resume();
		}
	}

	/**
	 * On/Off switch for sound resource
	 * @param m true to enable sound, false to disable it
	 */
	public final void setSoundEnabled(boolean m) {
		this.soundEnabled = m;

		// Stop sound if disabling
		if (!soundEnabled) {
			stopCurrent();
		}
	}

	/**
	 * Sound listener callbacks.
	 * @param sound The sound whose state was changed.
	 * @param event Event that occurred on the associated sound.
	 */
	public final void soundStateChanged(Sound sound, int event) {
		// If sound completed
		if (event == Sound.SOUND_STOPPED) {
			// Search for the sound that completed
			for (int idx = 0; idx < sounds.length; idx++) {
				// Sounds are matched by identity.
				if (sound != sounds[idx]) {
					continue;
				} else {
					// Clear playing flag
					soundPlaying[idx] = false;
					break;
				}
			}
		}
	}

	public final void stopCurrent() {
		// If a sound has been played
		if (currentSound != null) {
			// Stop the sound
			currentSound.stop();
			// Clear the flag while currentIndex is still valid.
			soundPlaying[currentIndex] = false;
			// Clear the current sound and sound flag
			currentSound = null;
			currentIndex = -1;			
		}
	}

}
