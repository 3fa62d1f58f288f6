package peter.hanoi;

import java.util.Random;

// General Towers Of Hanoi.

public	class	HanoiGame
{
	private static Random random = new Random();

	public HanoiPeg pegs[];		// Public visibility for access by the owner
	public int discs[];			// Peg index of each disc, indexed by disc size
	public int moves;
	public int height = 6;		// Number of discs to play with.
								// A solution takes 2^n - 1 moves.

	private long startTime;
	public long gameTime;

	public	HanoiGame()
	{
		pegs = new HanoiPeg[3];	
		// Indexed by disc size 1 to 6; slot 0 is unused.
		discs = new int[7];
		for(int i = 0 ; i < 3 ; i++)
			pegs[i] = new HanoiPeg();
		reset();
	}

	public void reset()
	{
		for(int i = 0 ; i < 3 ; i++)
			pegs[i].clear();
		// Pushing height down to 1 keeps the largest disc at the bottom of peg 0.
		for(int i = 0 ; i < height ; i++)
			pegs[0].push(height-i);
		for(int i = 0 ; i < height ; i++)
			discs[i+1] = 0;
		moves = 0;
		startTime = System.currentTimeMillis();
		// -1 means no finishing time yet.
		gameTime = -1;
	}
	
	public void mix()
	{
		for(int i = 0 ; i < height ; i++)
			discs[i+1] = random(3);
		for(int i = 0 ; i < 3 ; i++)
			pegs[i].clear();
		// Discs go on largest first, so every peg stays ordered whichever pegs were drawn.
		for(int i = 0 ; i < height ; i++)
			pegs[discs[height-i]].push(height-i);
		moves = 0;
		startTime = System.currentTimeMillis();
		gameTime = -1;
	}
	
	public boolean canMove(int a,int b)
	{
		// An empty peg reports 99, so any disc can go onto it and nothing moves off it.
		return pegs[b].top() > pegs[a].top();
	}
	
	public void move(Move move)
	{
		move(move.from,move.to);
	}
	
	public void move(int a,int b)
	{
		if(canMove(a,b))
		{
			int d = pegs[a].pop();
			pegs[b].push(d);
			discs[d] = b;
			moves++;
			
			if(isSolved())
			{
				gameTime = playingTime();
			}
		}
	}
	
	public Move suggestMove()
	{
		return suggestMove(height,2);		// Start with the bottom disc and move all discs to the end stick
	}
	
	private Move suggestMove(int d,int t)
	{
									// Find the move that brings disc d closer to stick t
		if(d==0)
			return null;			// All of the discs are on the right stick
		int f = discs[d];
		if(f==t)
			return suggestMove(d-1,t);			// This disc is ok, next one!
		if(pegs[f].top() == d)					// This is the top disc
			if(canMove(f,t))
				return new Move(f,t);
		// 3-f-t is the remaining peg, e.g. from 0 with target 2 gives 1; smaller discs go there to
		// uncover d.
		return suggestMove(d-1,3-f-t);			// To get this disc and move bigger ones off you need to move smaller discs off it first
	}
	
	public boolean isSolved()
	{
		return pegs[0].count==0 && pegs[1].count==0;
	}
	
	public long playingTime()
	{
		return System.currentTimeMillis() - startTime;
	}
	
	public String formatTime(long millis)
	{
		long seconds = millis / 1000;
		// 12345 ms formats as "12.3 seconds".
		long tenths = millis / 100 % 10;
		
		return Long.toString(seconds) + "." + Long.toString(tenths) + " seconds";
	}
	
	// Generate a random integer in 0..range-1
	static int random(int range)
	{
		// Takes the unsigned 32-bit value times range and keeps the high 32 bits; 2^31 with range
		// 3 gives 1.
		return (int)((random.nextInt() & 0xFFFFFFFFL)*range >> 32);
	}
};
