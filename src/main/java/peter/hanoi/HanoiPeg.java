package peter.hanoi;

// A peg holding a stack of up to 6 discs

public class HanoiPeg
{
	public int levels[];
	public int count;
	
	public HanoiPeg()
	{
		levels = new int[6];
		count = 0;
	}
	
	public void push(int level)
	{
		// No bound check; a seventh push overflows, so height must stay at most 6.
		levels[count] = level;
		count++;
	}
	
	public int pop()
	{
		// Never call on an empty peg; move pops only after canMove.
		count--;
		return levels[count];
	}
	
	public int top()
	{
		return count==0 ? 99 : levels[count-1];			// An empty peg reports a size bigger than any disc
	}
	
	public void clear()
	{
		count = 0;
	}
};
