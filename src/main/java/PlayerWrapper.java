/*
 * Wraps a media Player and passes most calls straight to it, while keeping its own loop count,
 * started flag and time base. start asks SoundManager to stop other players first, and close
 * unregisters the wrapper once the inner player reports CLOSED. restartLoop uses loopCount and
 * started to start again a player set to loop forever that has not been stopped.
 */
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

public class PlayerWrapper implements Player
{
	public Player player;
	public int loopCount = 1;
	public int lastState = 0;
	public TimeBase timeBase = new DefaultTimeBase();
	public boolean started;
	
	public PlayerWrapper(Player player)
	{
		this.player = player;
	}
	
	public void addPlayerListener(PlayerListener listener)
	{
		player.addPlayerListener(listener);
	}

	public void close()
	{
		player.close();
		
		// Unregisters only if the close took effect, as seen from the inner player's state.
		if (player.getState() == Player.CLOSED)
		{
			SoundManager.unregister(this);
		}		
	}
	
	public void deallocate()
	{
		player.deallocate();
	}
	
	public String getContentType()
	{
		return player.getContentType();
	}
	
	public Control getControl(String controlType)
	{
		// Player extends Controllable, so this cast cannot fail for a non-null player.
		return ((Controllable) player).getControl(controlType);
	}
	
	public Control[] getControls()
	{
		return ((Controllable) player).getControls();
	}
	
	public long getDuration()
	{
		return player.getDuration();
	}
	
	public long getMediaTime()
	{
		return player.getMediaTime();
	}
	
	public int getState()
	{
		return player.getState();
	}
	
	public TimeBase getTimeBase()
	{
		// setTimeBase only stores the value here; the inner player is not given it.
		return this.timeBase;
	}
	
	public void prefetch() throws MediaException
	{
		player.prefetch();
	}
	
	public void realize() throws MediaException
	{
		player.realize();
	}
	
	public void removePlayerListener(PlayerListener playerListener)
	{
		player.removePlayerListener(playerListener);
	}
	
	public void restartLoop() throws MediaException
	{
		// restart an endlessly looping player that should still be playing
		if (loopCount == -1 && started)
		{
			player.start();
		}
	}

	public void setLoopCount(int count)
	{
		// Kept here too so restartLoop can spot an endless player.
		loopCount = count;
		player.setLoopCount(count);
	}
	
	public long setMediaTime(long now) throws MediaException
	{
		return player.setMediaTime(now);
	}
	
	public void setTimeBase(TimeBase master) throws MediaException
	{
		this.timeBase = master;
	}
	
	public void start() throws MediaException
	{
		// stop whatever's already playing
		SoundManager.stopOthers(this);
		
		player.start();
		// Set only after the inner start returns, so it stays unchanged if that throws.
		started = true;
	}
	
	public void stop() throws MediaException
	{
		player.stop();
		
		started = false;
	}
}
