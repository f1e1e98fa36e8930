/*
 * Stand-in for the Nokia UI API's sound listener, which no package registry serves.
 * Only what SoundManager calls is here.
 */
package com.nokia.mid.sound;

public interface SoundListener
{
	void soundStateChanged(Sound sound, int event);
}
