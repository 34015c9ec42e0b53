/*
 * Runs the game as a MIDlet: startApp builds one GameScreen, shows it and starts it on its own
 * thread, and destroyApp stops its MIDI player and the screen, waits a second, then clears the
 * display and reports destruction.
 */
package demo;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 *
 * Main class of the project.
 * 
 * 
 */
public class Midlet extends MIDlet
{	    
	private GameScreen canvas;
	private Thread gameThread;
    private Display display;
		
	public void startApp()
	{
		System.gc();
		display = Display.getDisplay(this);
		System.gc();
		// The null check keeps a restart after pause from creating a second screen and thread.
		if(canvas == null)
		{
			System.gc();
			canvas = new GameScreen(this);
			display.setCurrent(canvas);
			System.gc();
			gameThread = new Thread(canvas);
			gameThread.start();
		}
	}

    protected void pauseApp()
	{

	}

	public void destroyApp(boolean unconditional)
	{
		try
		{
            canvas.midiPlayer.stop();
		}
		catch(MediaException mex)
		{
			mex.printStackTrace();
		}
		canvas.stop();
		try
		{
			Thread.sleep(1000);
		}
		catch(InterruptedException iex)
		{
			iex.printStackTrace();
		}
		
		display.setCurrent(null);
		notifyDestroyed();
	}

	
	
}
