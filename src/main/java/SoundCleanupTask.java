/*
 * Runs as a timer task that walks SoundManager's player list and calls restartLoop on each
 * wrapper, skipping null entries and ignoring any MediaException.
 */
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.MediaException;

public class SoundCleanupTask extends TimerTask
{
	public void run() 
	{
		Vector players = SoundManager.getPlayers();
		
		for (int i = 0; i < players.size(); i++)
		{			
			PlayerWrapper item = (PlayerWrapper) players.elementAt(i);
			
			if (item != null)
			{
				try {
					item.restartLoop();
				} catch (MediaException e) {
				}
			}
		}
	}
}
