import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MonkeyBallMiniGolfMidlet extends MIDlet implements CommandListener {
    
    /**
     * Field initializers run before the constructor body, so the display and the game screen
     * already exist when it starts.
     */
    private Display display = Display.getDisplay(this); // main display object
    private MiniGolfScreen gameCanvas = new MiniGolfScreen(this, -1, -1); // game screen
    
	private Command backCommand;
	
	
    // constructor
    public MonkeyBallMiniGolfMidlet() {
    	
        paused = false;
    }

    /**
     * handles menu commands!
     */
    public final void commandAction(Command c, Displayable d) {

    	// While backCommand is null, no command matches and every command is ignored.
    	if (c.equals(backCommand))
    	{
	        display.setCurrent(gameCanvas);
	        // Cleared so that later commands are ignored until a new back command is set.
	        backCommand = null;
    	}	        
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        gameCanvas.stopLoop();
        notifyDestroyed();
    }
    public final void pauseApp() {
        // This only sets the flag. Other code reads the public field.
        paused = true;
    }
    public final void startApp() throws MIDletStateChangeException {
        // Here the host has made this MIDlet current, so the game thread can load its images.
        // The loop is started before the screen is shown. destroyApp stops it.
        gameCanvas.startLoop();
               
        // Shown once: showNotify calls startApp again.
        if (!shown) {
            shown = true;
            display.setCurrent(gameCanvas); // show the game screen
        }
       paused = false;
    }

    public final void quit() {
        // destroyApp(true) stops the loop and calls notifyDestroyed. Its exception is swallowed,
        // so quit never throws.
        try {
            destroyApp(true);
        }
        catch(MIDletStateChangeException mex) { }
        return;
    }
    
    public boolean paused;
    private boolean shown;
}
