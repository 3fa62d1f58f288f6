/*
 * Starts HanoiMIDlet headless with MicroEmulator and drives it through its menu commands and
 * keypad, then checks the canvas's game state by reading fields directly or by reflection. Each
 * test gets a fresh MIDlet from startMIDlet, which waits until the HanoiCanvas is the current
 * screen before keeping it. The helpers command and keys feed input the way the device would, and
 * waitUntil polls for effects that appear on the timer thread. The last test uses HanoiGame on its
 * own to check its rules without the user interface.
 */
package peter.hanoi;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Starts HanoiMIDlet in MicroEmulator's headless mode, as the phone does, and plays it as a player would.

public class HanoiMIDletTest
{
	private HanoiMIDlet midlet;
	private HanoiCanvas canvas;
	
	@Before
	public void startMIDlet() throws Exception
	{
		// Loading through the system class loader lets the cast to HanoiMIDlet below, and the
		// reflective field reads, see the same classes as this test.
		Headless.main(new String[] {"--appclassloader","system","peter.hanoi.HanoiMIDlet"});
		midlet = (HanoiMIDlet)MIDletBridge.getCurrentMIDlet();
		// The canvas may not be current yet when main returns, so this polls instead of reading
		// the screen at once.
		waitUntil(() -> display().getCurrent() instanceof HanoiCanvas);
		canvas = (HanoiCanvas)display().getCurrent();
	}
	
	private interface Condition
	{
		boolean holds() throws Exception;
	};
	
	/**
	 * Polls every 20 ms and fails the test with "timed out" once 20 seconds pass without the
	 * condition holding.
	 */
	private static void waitUntil(Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while(!condition.holds())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
	
	private DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}
	
	// Chooses the current screen's command with this label, as the phone's menu does
	private void command(String label)
	{
		// Searches the current screen's commands by label, so it works on whichever screen is
		// showing, the canvas or the About text.
		Vector commands = display().getCurrentUI().getCommandsUI();
		for(int i = 0 ; i < commands.size() ; i++)
		{
			Command c = ((CommandUI)commands.elementAt(i)).getCommand();
			if(c.getLabel().equals(label))
			{
				// Passes the current displayable as the source, as the device does when a menu
				// item is picked.
				display().commandAction(c,display().getCurrent());
				return;
			}
		}
		fail("no command " + label);
	}
	
	/**
	 * Reads a private field of the kept canvas by reflection; the name must match a field declared
	 * in HanoiCanvas itself, not one it inherits.
	 */
	private Object canvasField(String name) throws Exception
	{
		Field field = HanoiCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}
	
	private HanoiGame game() throws Exception
	{
		return (HanoiGame)canvasField("game");
	}
	
	private void keys(int... keyCodes)
	{
		for(int keyCode : keyCodes)
			canvas.keyPressed(keyCode);
	}
	
	/**
	 * Checks a peg's discs from bottom to top, e.g. assertPeg(0,6,5,4) means a count of three with
	 * disc 6 at the bottom.
	 */
	private void assertPeg(int peg,int... discs) throws Exception
	{
		HanoiPeg p = game().pegs[peg];
		assertEquals(discs.length,p.count);
		for(int i = 0 ; i < discs.length ; i++)
			assertEquals(discs[i],p.levels[i]);
	}
	
	@Test
	public void startShowsSixDiscsOnTheLeftPegAndRunsTheTimer() throws Exception
	{
		assertPeg(0,6,5,4,3,2,1);
		assertPeg(1);
		assertPeg(2);
		assertEquals(0,game().moves);
		command("Solve");
		waitUntil(() -> game().moves > 0);
	}
	
	@Test
	public void keypadPicksUpAndPutsDown() throws Exception
	{
		keys(Canvas.KEY_NUM2,Canvas.KEY_NUM1);				// From an empty peg: ignored
		assertEquals(-1,canvas.pickUp);
		keys(Canvas.KEY_NUM1);
		assertEquals(0,canvas.pickUp);
		keys(Canvas.KEY_NUM0,Canvas.KEY_STAR,Canvas.KEY_POUND);	// Not peg keys
		assertEquals(0,canvas.pickUp);
		keys(Canvas.KEY_NUM3);
		assertEquals(-1,canvas.pickUp);
		assertPeg(2,1);
		assertEquals(1,game().moves);
		
		// Keys 1, 4 and 7 pick the left peg, 2, 5 and 8 the middle one, 3, 6 and 9 the right one,
		// so these three pairs move disc 2 left to middle, disc 1 right to middle and disc 3 left
		// to right.
		keys(Canvas.KEY_NUM4,Canvas.KEY_NUM5,Canvas.KEY_NUM9,Canvas.KEY_NUM8,Canvas.KEY_NUM7,Canvas.KEY_NUM6);
		assertPeg(0,6,5,4);
		assertPeg(1,2,1);
		assertPeg(2,3);
		assertEquals(4,game().moves);
		
		// This would put disc 4 on disc 3.
		keys(Canvas.KEY_NUM1,Canvas.KEY_NUM3);				// Larger onto smaller
		keys(Canvas.KEY_NUM2,Canvas.KEY_NUM8);				// Same peg twice
		assertEquals(-1,canvas.pickUp);
		assertPeg(0,6,5,4);
		assertPeg(1,2,1);
		assertPeg(2,3);
		assertEquals(4,game().moves);
	}
	
	@Test
	public void finishingRecordsTheTimeAndStopsThePegKeys() throws Exception
	{
		command("Level 3");
		// These six moves leave discs 3 and 2 on the right peg and disc 1 on the left, one move
		// short of solved, so the time is not set yet.
		keys(Canvas.KEY_NUM1,Canvas.KEY_NUM3,Canvas.KEY_NUM1,Canvas.KEY_NUM2,Canvas.KEY_NUM3,Canvas.KEY_NUM2,Canvas.KEY_NUM1,
			Canvas.KEY_NUM3,Canvas.KEY_NUM2,Canvas.KEY_NUM1,Canvas.KEY_NUM2,Canvas.KEY_NUM3);
		assertEquals(-1,game().gameTime);
		keys(Canvas.KEY_NUM1,Canvas.KEY_NUM3);
		assertTrue(game().isSolved());
		assertEquals(7,game().moves);
		assertTrue(game().gameTime >= 0);
		// After the puzzle is solved, a peg key picks nothing up.
		keys(Canvas.KEY_NUM3);
		assertEquals(-1,canvas.pickUp);
		keys(Canvas.KEY_NUM1);
		assertPeg(2,3,2,1);
		assertEquals(7,game().moves);
	}
	
	@Test
	public void suggestShowsTheNextMoveUntilAKey() throws Exception
	{
		command("Suggest");
		assertTrue(canvas.suggest);
		Move move = game().suggestMove();
		assertEquals(0,move.from);
		assertEquals(1,move.to);				// With six discs the smallest goes to the middle first
		keys(Canvas.KEY_NUM1);
		assertFalse(canvas.suggest);
	}
	
	@Test
	public void solvePlaysTheSolution() throws Exception
	{
		command("Level 3");
		command("Solve");
		waitUntil(() -> game().isSolved());
		assertEquals(7,game().moves);
		assertPeg(2,3,2,1);
		
		// Reset runs on another thread while this thread holds the canvas lock, so after half a
		// second it cannot have changed the discs.
		Thread reset = new Thread(() -> command("Reset"));
		synchronized(canvas)						// As the timer thread holds it through a solver move
		{
			reset.start();
			reset.join(500);
			assertTrue(game().isSolved());				// The command waits for the move to finish
		}
		reset.join();
		assertPeg(0,3,2,1);
	}
	
	@Test
	public void resetPutsTheDiscsBack() throws Exception
	{
		keys(Canvas.KEY_NUM1,Canvas.KEY_NUM3);
		command("Reset");
		assertPeg(0,6,5,4,3,2,1);
		assertEquals(0,game().moves);
	}
	
	@Test
	public void mixMakesALegalPosition() throws Exception
	{
		keys(Canvas.KEY_NUM1,Canvas.KEY_NUM3);
		command("Mix");
		HanoiGame game = game();
		assertEquals(0,game.moves);
		int total = 0;
		for(int p = 0 ; p < 3 ; p++)
		{
			HanoiPeg peg = game.pegs[p];
			total += peg.count;
			for(int d = 0 ; d < peg.count ; d++)
			{
				// discs maps each disc size to the peg it sits on, and it must agree with the
				// pegs' own lists.
				assertEquals(p,game.discs[peg.levels[d]]);
				if(d > 0)
					assertTrue(peg.levels[d] < peg.levels[d-1]);
			}
		}
		assertEquals(6,total);
	}
	
	@Test
	public void levelsSetTheNumberOfDiscs() throws Exception
	{
		for(int level = 3 ; level <= 6 ; level++)
		{
			command("Level " + level);
			assertEquals(level,game().pegs[0].count);
			assertEquals(level,game().pegs[0].levels[0]);
			// top() gives the smallest disc, 1, whatever the level.
			assertEquals(1,game().pegs[0].top());
			assertTrue(game().pegs[1].count == 0 && game().pegs[2].count == 0);
		}
	}
	
	@Test
	public void aboutShowsTheAuthorAndBackResumes() throws Exception
	{
		command("About");
		waitUntil(() -> display().getCurrent() instanceof TextScreen);
		// Showing the About screen stops the animation thread.
		assertNull(canvasField("animationThread"));
		String text = ((StringItem)((Form)display().getCurrent()).get(0)).getText();
		assertTrue(text.contains("By Alex Example"));
		assertTrue(text.contains("Large disks can not go on smaller disks."));
		command("Back");
		waitUntil(() -> display().getCurrent() == canvas);
		command("Solve");
		waitUntil(() -> game().moves > 0);
	}
	
	@Test
	public void exitStopsTheTimerAndDestroysTheMIDlet() throws Exception
	{
		command("Exit");
		assertNull(canvasField("animationThread"));
		// Once the MIDlet is destroyed, the bridge no longer reports it as current.
		assertNotSame(midlet,MIDletBridge.getCurrentMIDlet());
	}
	
	@Test
	public void pauseStopsTheSolverAndResumeGoesOn() throws Exception
	{
		command("Solve");
		waitUntil(() -> game().moves > 0);
		// Pausing through the MIDlet access calls pauseApp as the device would, and startApp below
		// resumes it.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		int moves = game().moves;
		Thread.sleep(2000);
		assertTrue(game().moves <= moves + 1);			// The timer may finish the tick it is in
		int paused = game().moves;
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitUntil(() -> game().moves > paused);
	}
	
	@Test
	public void rules() throws Exception
	{
		HanoiGame game = new HanoiGame();
		for(int i = 0 ; i < 20 ; i++)
		{
			game.mix();
			// 63 is 2^6 - 1, the most moves needed to bring six discs from any legal position to
			// the target, so following suggestMove must solve within this bound.
			for(int m = 0 ; m < 63 && !game.isSolved() ; m++)
				game.move(game.suggestMove());
			assertTrue(game.isSolved());
			assertNull(game.suggestMove());
		}
		// The time is given in milliseconds and shown in seconds to one decimal place.
		assertEquals("12.3 seconds",game.formatTime(12345));
	}
};
