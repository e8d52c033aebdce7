/*
 * Orders SQLColumn rows in a JFace viewer by ascending getOffset value; if either element is null
 * the pair counts as equal, and the criteria argument is not stored.
 */
package com.altevio.psql.utilities.ddfbuilder.viewers;

import com.altevio.psql.utilities.ddfbuilder.data.SQLColumn;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class OffsetSorter extends ViewerSorter
{
	public OffsetSorter(int criteria)
	{
		super();
	}

	public int compare(Viewer viewer, Object obj1, Object obj2)
	{
		SQLColumn column1 = (SQLColumn)obj1;
		SQLColumn column2 = (SQLColumn)obj2;

		if (column1 == null || column2 == null) return 0;
		int offset1 = column1.getOffset();
		int offset2 = column2.getOffset();
		
		if (offset1 < offset2) return -1;
		if (offset1 == offset2) return 0;
		if (offset1 > offset2) return 1;
		
		return 0;
	}



}
