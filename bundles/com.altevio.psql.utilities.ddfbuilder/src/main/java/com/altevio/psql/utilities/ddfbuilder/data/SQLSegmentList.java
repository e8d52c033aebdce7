/*
 * Keeps an ordered list of SQLSegment rows that callers fill, query and edit directly. setColumns
 * replaces the whole list and sorts it with the segments' own compareTo through the inner
 * comparator. The other edit methods keep the current order and do not sort. Lookups walk the list
 * and return the first row whose number and/or offset match. valueChanged only forwards a segment
 * to every registered IListModifier; none of the list's own edits notify those listeners.
 */
package com.altevio.psql.utilities.ddfbuilder.data;

import com.altevio.psql.utilities.core.ddfs.ISQLSegment;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class SQLSegmentList implements IListModifier {
	/**
	 * Raw Vector whose elements are all SQLSegment; the getters cast each element back.
	 */
	private Vector m_columnList;
	private Set<IListModifier> changeListeners;

	public SQLSegmentList() {
		changeListeners = new HashSet<IListModifier>();
		m_columnList = new Vector();
	}

	/**
	 * Keeps the array's order as given, with no sort, unlike setColumns.
	 */
	public SQLSegmentList(SQLSegment[] columns) {
		changeListeners = new HashSet<IListModifier>();
		m_columnList = new Vector();

		for (SQLSegment sqlSeg : columns) {
			m_columnList.addElement(sqlSeg);
		}
	}

	public void setColumns(SQLSegment[] columns) {
		m_columnList.removeAllElements();
		
		for (SQLSegment sqlSeg : columns) {
			m_columnList.addElement(sqlSeg);
		}
		
		// Sorts only after the whole array is added, so callers always see the full list in order.
		Collections.sort(m_columnList, new SQLSegmentComparator());
	}

	public SQLSegment getColumn(int row) {
		return ((SQLSegment) m_columnList.elementAt(row));
	}

	/**
	 * A number of -1 returns every row in list order. Any other value keeps only rows whose
	 * getNumber equals it; for example, 2 yields the rows numbered 2, or an empty array if there
	 * are none.
	 */
	public SQLSegment[] getColumns(int number) {
		SQLSegment[] sqlArray;

		if (number != -1) {
			Vector r_sqlList = new Vector();
			Enumeration enumeration = m_columnList.elements();
			while (enumeration.hasMoreElements()) {
				SQLSegment m_column = (SQLSegment) enumeration.nextElement();
				if (m_column.getNumber() == number)
					r_sqlList.addElement(m_column);
			}

			sqlArray = (SQLSegment[]) r_sqlList.toArray(new SQLSegment[] {});
		} else {
			sqlArray = new SQLSegment[] {};
			sqlArray = (SQLSegment[]) m_columnList.toArray(sqlArray);
		}
		return (sqlArray);
	}
	
	@Override
	public void addRow(Object row) {
		// findRow matches on offset alone, so a row that shares an offset with an existing row is
		// dropped even when its number differs. An added row goes at the end, unsorted.
		SQLSegment sameSeg = findRow((SQLSegment)row);
		
		if (sameSeg == null)
			m_columnList.addElement((SQLSegment) row);
	}
	
	@Override
	public void removeRow(Object row) {
	}

	@Override
	public void updateRow(Object row) {
	}
	
	public int size() {
		return (m_columnList.size());
	}

	public void sort() {
		Collections.sort(m_columnList, new SQLSegmentComparator());
	}
	
	public void removeRow(SQLSegment sqlSeg) {
		m_columnList.removeElement(sqlSeg);
	}

	public void updateRow(SQLSegment sqlSeg) {
		// indexOf finds the row through equals. The replacement goes back at the same index, so
		// the order holds; a segment not in the list leaves it unchanged.
		int row = m_columnList.indexOf(sqlSeg);
		if (row == -1)
			return;

		m_columnList.remove(row);
		m_columnList.add(row, sqlSeg);
	}

	public void insertRow(SQLSegment mseg, int row) {
		// Vector throws ArrayIndexOutOfBoundsException when row is negative or greater than
		// size().
		m_columnList.insertElementAt(mseg, row);

	}
	
	/**
	 * Needs both number and offset to match and returns the first such row, or null.
	 */
	public SQLSegment findRow(int segment, int offset) {
		SQLSegment found = null;
		Enumeration enumeration = m_columnList.elements();
		while (enumeration.hasMoreElements()) {
			SQLSegment m_column = (SQLSegment) enumeration.nextElement();
			if (m_column.getNumber() == segment) {
				if (m_column.getOffset() == offset) {
					found = m_column;
					break;
				}
			}
		}

		return (found);
	}
	
	public SQLSegment findRow(SQLSegment segment) {
		SQLSegment found = null;
		Enumeration enumeration = m_columnList.elements();
		while (enumeration.hasMoreElements()) {
			SQLSegment m_column = (SQLSegment) enumeration.nextElement();
			if (m_column.getOffset() == segment.getOffset()) {
					found = m_column;
					break;
			}
		}

		return (found);
	}
	
	public void valueChanged(SQLSegment sqlSeg) {
		// Every listener gets the same segment through its updateRow; a HashSet gives no set
		// order.
		for (IListModifier modifier : changeListeners) {
			modifier.updateRow(sqlSeg);
		}
	}
	
	  public void removeChangeListener(IListModifier listener) {
		    this.changeListeners.remove(listener);
	  }
	  
	  public void addChangeListener(IListModifier listener) {
		    this.changeListeners.add(listener);
	  }
	  
	/**
	 * Delegates to ISQLSegment.compareTo, so that method alone fixes the sort order.
	 */
	private class SQLSegmentComparator implements
			Comparator<ISQLSegment> {
		public int compare(ISQLSegment object1, ISQLSegment object2) {
			return object1.compareTo(object2);
		}
	}

}
