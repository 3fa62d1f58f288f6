package peter.hanoi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// Bare bones screen showing text to the user, with a Back command

class TextScreen extends Form
				 implements CommandListener
{
	private final HanoiMIDlet midlet;
	
	TextScreen(HanoiMIDlet midlet,String title,String text)
	{
		super(title);
		this.midlet = midlet;
		append(text);
		
		addCommand(new Command("Back",Command.BACK,1));
		setCommandListener(this);
	}
	
	/**
	 * Back is the only command, so any command returns to the game screen and restarts its timer
	 * thread.
	 */
	public void commandAction(Command c,Displayable d)
	{
		midlet.textScreenClosed();
	}
};
