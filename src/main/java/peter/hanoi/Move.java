package peter.hanoi;

// One move of the top disc from peg 'from' to peg 'to'

public class Move
{
	public int from;
	public int to;
	
	public Move(int from,int to)
	{
		this.from = from;
		this.to = to;
	}
};
