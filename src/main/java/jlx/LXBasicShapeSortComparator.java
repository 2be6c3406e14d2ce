package jlx;

import java.util.Comparator;

public class LXBasicShapeSortComparator implements Comparator<LXShape>
{

	String _context;

	public LXBasicShapeSortComparator(String context)
		{ _context = context; }

	// first context char is the primary sort key, the second (if any) breaks ties
	public int compare(LXShape first,LXShape second)
		{
		// An empty context throws StringIndexOutOfBoundsException; characters after the second are
		// ignored.
		int pri = first.compareLocationTo(second,context().charAt(0));
		if (pri == 0 && context().length() > 1)
			pri = first.compareLocationTo(second,context().charAt(1));
		return(pri);
		}

	public String context()
		{ return(_context); }

}
