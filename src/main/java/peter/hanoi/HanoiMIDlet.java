/*
 * Runs the game's lifecycle around one canvas built once in the constructor. Showing the canvas
 * also starts its timer thread, while pausing, destroying or opening the About form stops it. The
 * About form's Back command calls textScreenClosed, which shows the canvas again and starts a
 * fresh thread.
 */
package peter.hanoi;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HanoiMIDlet extends MIDlet
{
    private HanoiCanvas canvas;
	
	public HanoiMIDlet()
	{
		super();
		canvas = new HanoiCanvas(this,Display.getDisplay(this));
	}
	
	public void startApp()
	{
		showHanoiScreen();
	}
	
	public void pauseApp()
	{
		canvas.stop();
	}
	
	public void destroyApp(boolean unconditional)
	{
		canvas.stop();
	}
	
	// Exit when the exit command button is pressed
	void exitRequested()
	{
		// Stops the canvas timer thread before notifyDestroyed tells the platform the MIDlet has
		// ended.
		destroyApp(false);
		notifyDestroyed();
	}
	
	public void showHanoiScreen()
	{
		Display.getDisplay(this).setCurrent(canvas);
		// Each start makes a new thread; any earlier one leaves its loop once animationThread no
		// longer refers to it.
		canvas.start();
	}
	
	public void showAboutScreen()
	{
		// Stop Hanoi animation
		canvas.stop();
		// Build the about screen
		String appName = getAppProperty("MIDlet-Name");
		String version = "Ver: " + getAppProperty("MIDlet-Version");
		String author = "By Alex Example";
		String instructions = "Towers of Hanoi. Move the disks from the first pile to the third pile. Large disks can not go on smaller disks.";
		String instructions2 = "Use the keypad buttons 1,2 and 3 to pick up a disc, then to place it down on another pile.";
		String about = appName + "\n" + version + "\n" + author + "\n\n" + instructions + "\n\n" + instructions2;
		
		TextScreen screen = new TextScreen(this,"About",about);
		Display.getDisplay(this).setCurrent(screen);
	}
	
	public void textScreenClosed()
	{
		// Return to the Hanoi Canvas Screen
		showHanoiScreen();
	}
};
