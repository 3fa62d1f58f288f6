package peter.hanoi;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Towers Of Hanoi game canvas.
// Draws the pegs and discs, handles the menu commands and keypad input,
// and runs a timer thread that drives the auto-solver and repaints.
class HanoiCanvas extends Canvas implements CommandListener, Runnable
{
	/**
	 * Timer period; the auto-solver makes one move per tick, so a solve plays two moves a second.
	 */
	private static final int MILLIS_PER_TICK = 500;

		private final HanoiMIDlet midlet;							// These variables are set in the constructor so can be final
		private final Display display;
		private final Command aboutCommand, exitCommand, suggestCommand, resetCommand, mixCommand, solveCommand, level3Command, level4Command, level5Command, level6Command;
	private volatile Thread animationThread = null;	// volatile so that the running thread sees the change made by stop()
	// Helper data to run game
	private HanoiGame game;
	private boolean autoSolve;
	public int pickUp;						// Which peg has its top disc picked up, or -1 if none
	/**
	 * When true, paint draws an arrow for the next suggested move; any key or command clears it.
	 */
	public boolean suggest;
		
	public HanoiCanvas(HanoiMIDlet midlet, Display display)
	{
		// Set all the objects created above
		this.midlet = midlet;
		this.display = display;
		game = new HanoiGame();
		autoSolve = false;
		pickUp = -1;
		setCommandListener(this);
		
		suggestCommand = new Command("Suggest",Command.SCREEN,1);
		aboutCommand = new Command("About",Command.HELP,2);
		resetCommand = new Command("Reset",Command.SCREEN,2);
		mixCommand = new Command("Mix",Command.SCREEN,2);
		solveCommand = new Command("Solve",Command.SCREEN,2);
		level3Command = new Command("Level 3",Command.SCREEN,3);
		level4Command = new Command("Level 4",Command.SCREEN,3);
		level5Command = new Command("Level 5",Command.SCREEN,3);
		level6Command = new Command("Level 6",Command.SCREEN,3);
		exitCommand = new Command("Exit",Command.EXIT,2);
		
		// Add the commands to the canvas
		addCommand(suggestCommand);
		addCommand(aboutCommand);
		addCommand(exitCommand);
		addCommand(resetCommand);
		addCommand(mixCommand);
		addCommand(solveCommand);
		addCommand(level3Command);
		addCommand(level4Command);
		addCommand(level5Command);
		addCommand(level6Command);
	}
	
	/**
	 * Each call starts a new thread; replacing animationThread makes any earlier thread leave its
	 * loop at its next check.
	 */
	public synchronized void start()
	{
		animationThread = new Thread(this);
		animationThread.start();
	}
	
	/**
	 * No notify is sent, so the thread may finish its current wait, up to one tick, before it
	 * exits.
	 */
	public synchronized void stop()
	{
		animationThread = null;									// The running thread notices this and leaves its loop
	}
	
	public void run()
	{
		Thread thisThread = Thread.currentThread();				// Get a reference to 'this' thread
		try {
			while(thisThread == animationThread)					// Run until stop() or a new start() replaces the thread
			{
				long timeBeforeExecution = System.currentTimeMillis();		// Get the initial time
				tickHanoi();
		     	repaint(0,0,getWidth(),getHeight());
				serviceRepaints();
				long timeDifference = System.currentTimeMillis() - timeBeforeExecution;	// How long did it take to execute the code above?
				// The guard keeps the wait argument at least 1; wait(0) would block until a notify
				// that never comes.
				if(timeDifference < MILLIS_PER_TICK)
				{
					synchronized(this)
					{
						this.wait(MILLIS_PER_TICK-timeDifference);	// Only wait the remaining part of the tick
					}
				}
				else
				{
					// An overrunning tick only yields, so the next tick starts at once.
					Thread.yield();
				}
			}
		}
		catch(InterruptedException ie)
		{
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------------------------
	// DRAW OBJECT
	//---------------------------------------------------------------------------------------------------------------------------------
	public void paint(Graphics g)
	{
		int width = getWidth(), height = getHeight();
		
		// Fill background

		g.setColor(255,255,255);
		g.fillRect(0,0,width,height);
		
		g.setColor(0,0,0);
		g.drawRect(0,0,width-1,height-1);
							// Draw all the discs on each pole
		
		for(int p = 0 ; p < 3 ; p++)
		{
			for(int d = 0 ; d < game.pegs[p].count ; d++)
			{
				int o = 0;
				// The top disc of the picked-up peg is drawn one place higher; with six discs that
				// is place 6, y = 20.
				if(pickUp == p && d == game.pegs[p].count-1)
					o = 1;			// Draw a picked up disc one level higher
				drawDisc(g,p,d + o,game.pegs[p].levels[d]);
			}
		}
							// Draw the move count, and the time once finished
		
		g.drawString("Move: " + Integer.toString(game.moves),3,3,Graphics.TOP | Graphics.LEFT);
		
		if(game.isSolved())
		{
			g.drawString(game.formatTime(game.gameTime),3,3 + 14,Graphics.TOP | Graphics.LEFT);
			g.drawString("Done!",3,3 + 14 + 14,Graphics.TOP | Graphics.LEFT);
		}
		
		// Suggest
		
		if(suggest)
		{
			// Get the Hanoi game to draw the next suggested move
	
			Move move = game.suggestMove();
			if(move != null)
				drawArrow(g,move.from,move.to);
		}
	}
		
	private void drawArrow(Graphics g,int a,int b)
	{
		g.setColor(0,0,0);
		
		// calculate x co-ordinate for this arrow
		int x = b*40 + 4 + 18 + 2;
		// The arrow starts at y = 20, just below the two text lines drawn at y = 3 and 17.
		int y = 3 + 14 + 3;
		int h = 8;
		
		// draw arrow tip
		for(int i = 0 ; i < h/2 ; i++)
		{
			// Rows y+8 up to y+5, widening to 7 pixels, form a tip pointing down at the target
			// peg.
			g.drawLine(x-i,h-i+y,x+i,h-i+y);
		}
		g.drawLine(x,y,x,y+h);
		
		// Draw arrow
		g.drawLine(4+18+2+a*40,y,4+18+2+a*40,y+h);		// Draw 'from' line
		g.drawLine(x,y,4+18+2+a*40,y);							// Draw line joining 'from' and 'to'
	}
	
	private void drawDisc(Graphics g,int stick,int place,int size)
	{
		// Only sizes 1 to 6 have a colour; any other size keeps the previous colour.
		switch(size)
        {
            case 1:
                g.setColor(255,0,0);    // Red
                break;
            case 2:
                g.setColor(255,128,0);  // Orange
                break;
            case 3:
                g.setColor(255,255,0);  // Yellow
                break;
            case 4:
                g.setColor(0,192,0);    // Green
                break;
            case 5:
                g.setColor(0,0,255);    // Blue
                break;
            case 6:
                g.setColor(128,0,255);  // Purple
                break;
        }
        
        // Width grows 6 per size while x moves back 3 per size, so all discs share one centre:
        // size 1 is 10 wide at x 19, size 6 is 40 wide at x 4.
        int dw = size*6 + 4;
        int dh = 10;
        // Place 0 sits at y = 80 and each place is 10 higher.
        int y = 80-place*dh;
        int x = stick*40 + 4 + (6-size)*3;
        g.fillRoundRect(x+1,y+1,dw,dh,dh,dh);
        g.setColor(0,0,0);                      // Black outline
        g.drawRoundRect(x,y,dw,dh,dh,dh);
	}
	                        
	//---------------------------------------------------------------------------------------------------------------------------------
	// RESPONSES TO USER INTERACTION
	//---------------------------------------------------------------------------------------------------------------------------------
	public synchronized void commandAction(Command c,Displayable s)
	{
		// Any command first cancels auto-solve, the suggestion and a half-finished pick-up.
		suggest = false;
		autoSolve = false;
		pickUp = -1;

		if(c == aboutCommand)
			midlet.showAboutScreen();
		if(c == exitCommand)
			midlet.exitRequested();
		if(c == solveCommand)
			autoSolve = true;
		if(c == resetCommand)
			game.reset();
		if(c == mixCommand)
			game.mix();
		if(c == suggestCommand)
			suggest = true;
		if(c == level3Command)
		{
			// height must be set before reset, which lays out that many discs; these commands keep
			// it within 3 to 6, the peg capacity.
			game.height = 3;
			game.reset();
		}
		if(c == level4Command)
		{
			game.height = 4;
			game.reset();
		}
		if(c == level5Command)
		{
			game.height = 5;
			game.reset();
		}
		if(c == level6Command)
		{
			game.height = 6;
			game.reset();
		}
	}
	
	// Make one auto-solve move per tick
	private synchronized void tickHanoi()
	{
		// Auto-solve turns itself off once suggestMove returns null, that is once every disc is on
		// the right peg.
		if(autoSolve)
		{
			Move move = game.suggestMove();
			if(move == null)
				autoSolve = false;
			else
				game.move(move);
		}
	}

	protected synchronized void keyPressed(int keyCode)
	{
		suggest = false;
		
		// The first key press picks up the top disc of a peg,
		// the second one puts it down on the chosen peg.
		
		int peg = keyToPeg(keyCode);
		
		if(peg == -1)							// Didnt press a pole key
			return;
			
		// Once solved, keys do nothing until Reset, Mix or a level command.
		if(game.isSolved())
			return;
		
		// A peg key takes control back from the auto-solver.
		autoSolve = false;
		
		if(pickUp == -1)						// Pick up a disk from a pole
		{
			pickUp = peg;
		}
		else										// Put the picked up disk on the chosen pole
		{
			// An illegal move, the same peg twice, or a pick-up from an empty peg is ignored by
			// the game; the pick-up is cleared anyway.
			game.move(pickUp,peg);
			pickUp = -1;

			repaint(0,0,getWidth(),getHeight());
			serviceRepaints();
		}
	}
	
	// Return the 0,1,2 associated with the key pressed, or -1 for other keys

	private int keyToPeg(int keyCode)
	{
		// Each keypad column selects a peg: 1,4,7 the left, 2,5,8 the middle, 3,6,9 the right.
		switch(keyCode)
		{
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM7:
				return 0;
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM8:
				return 1;
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM9:
				return 2;
		}
		return -1;
	}
	
	  
};
