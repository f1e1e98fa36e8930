/*
 * Stand-in for the Nokia UI API's sound device, which no package registry serves.
 * Only what SoundManager calls is here. It plays nothing: it keeps its playing or stopped
 * state and tells its listener SOUND_STOPPED when it is stopped.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_STOPPED = 1;

	private SoundListener listener;
	private boolean playing;

	public Sound(byte[] data, int type)
	{
	}

	public void setSoundListener(SoundListener listener)
	{
		this.listener = listener;
	}

	public void play(int loops)
	{
		playing = true;
	}

	public void resume()
	{
		playing = true;
	}

	public void stop()
	{
		if (!playing)
		{
			return;
		}
		playing = false;
		if (listener != null)
		{
			listener.soundStateChanged(this, SOUND_STOPPED);
		}
	}
}
