/*
 * Orders shapes by their depth value for one section layer. The order is ascending normally and
 * descending when the layer is reversed. For example, depths 1.0 and 2.0 compare as -1 normally
 * and as 1 when reversed. Equal depths give 0.
 */
package jlx;

import java.util.Comparator;

/**
	LXBasicSectionZOrderSortComparator provides a sorting class for comparing LXShapes zOrder based
	on a LXSectionLayer.
*/
public class LXBasicSectionZOrderSortComparator implements Comparator<LXShape>
{

	LXSectionLayer _sectionLayer;

	public LXBasicSectionZOrderSortComparator(LXSectionLayer sl)
		{ _sectionLayer = sl; }


	public int compare(LXShape first,LXShape second)
		{
		float firstZ = first.z2DForSectionLayer(sectionLayer());
		float secondZ = second.z2DForSectionLayer(sectionLayer());

		// reverse
		if (sectionLayer().isReversed())
			{
			if (firstZ > secondZ)
				return(-1);
			else
				if (firstZ == secondZ)
					return(0);
				else
					return(1);
			}
			else
				{
				if (firstZ > secondZ)
					return(1);
				else
					if (firstZ == secondZ)
						return(0);
					else
						return(-1);
				}
		}

	public LXSectionLayer sectionLayer()
		{ return(_sectionLayer); }

}
