/*
 * Shows Btrieve keys in a two-column JFace table, key number and flags, with rows ordered by key
 * number. The viewer owns a BtrieveKeyList; addKey, removeKey and updateKey go through the inner
 * content provider, which changes both the table rows and that list, while getKeys and getKeyList
 * read the list back. The label provider turns each key into column text and the sorter orders
 * rows by getKeyNum().
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKeyList;
import com.altevio.psql.utilities.ddfbuilder.data.IListModifier;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BtrieveKeyTableViewer extends TableViewer {
	public final String KEYNUM = Messages.TableDefinition_Number;
	public final String FLAGS = Messages.BtrvSegTblViewer_Flags;

	/**
	 * Column positions; they must match the order of columnNames, the index given to each
	 * TableColumn and the cases in getColumnText.
	 */
	public final int iKEYNUM = 0;
	public final int iFLAGS = 1;

	String[] columnNames = new String[] { KEYNUM, FLAGS };

	BtrieveKeyList m_keyList;
	
	public BtrieveKeyTableViewer(Composite parent, int style) {
		super(parent, style | SWT.BORDER);
		setColumnProperties(columnNames);
		// With hash lookup, the element-to-item search used by update() and remove() goes through
		// a hash table, so it relies on the keys' equals and hashCode.
		setUseHashlookup(true);
		createTableColumns();
		setContentProvider(new BtrieveKeyContentProvider());
		setLabelProvider(new BtrieveKeyLabelProvider());
		setSorter(new BtrieveKeySorter());
		
		// The list is created once here, after the providers are set.
		m_keyList = new BtrieveKeyList();
	}
	
	public BtrieveKeyList getKeyList() {
		return m_keyList;
	}
	
    public void setFocus() {
        // Selects the first row before taking focus.
        getTable().setSelection(0);
        getTable().setFocus();
    }
	
	private void createTableColumns() {
		TableColumn column = null;

		Table table = getTable();
		
		// Key numbers are right-aligned and packed to their contents; the flags column gets a
		// fixed width of 100 pixels.
		column = new TableColumn(table, SWT.RIGHT, iKEYNUM);
		column.setText(KEYNUM);
		column.pack();
		
		column = new TableColumn(table, SWT.LEFT, iFLAGS);
		column.setText(FLAGS);
		column.setWidth(100);

	}
	
	/**
	 * @see org.eclipse.jface.viewers.Viewer#disassociate(org.eclipse.swt.widgets.Item)
	 */
	protected void disassociate(Item item) {
		// Only an item that holds an element is unmapped, and its data is cleared afterwards so it
		// no longer refers to that element.
		Object obj = item.getData();
		if (obj != null)
			unmapElement(obj, item);
		item.setData(null);
	}

	/**
	 * 
	 * @param arg0 A string containing the column name.
	 * @return A column int containing the index value of the column specified by
	 * the column name, or 0 if no column matches.
	 */
	public int getColumnIndex(String arg0) {
		int ret = 0;

		// The match ignores case and the first match wins, e.g. the FLAGS name in other letter
		// case gives 1.
		for (int i = 0; i < columnNames.length; i++) {
			if (arg0.equalsIgnoreCase(columnNames[i])) {
				ret = i;
				break;
			}
		}

		return ret;
	}
	
	public void addKey(BtrieveKey key) {
		((BtrieveKeyContentProvider)this.getContentProvider()).addRow(key);
	}
	
	public void removeKey(BtrieveKey key) {
		((BtrieveKeyContentProvider)this.getContentProvider()).removeRow(key);

		// Update the key numbering
		BtrieveKey[] keys = m_keyList.getKeys();
		// updateKey only refreshes a row and redraws, so this loop re-renders every remaining key
		// after the removal.
		for (int i = 0; i < keys.length; i++) {
			updateKey(keys[i]);
		}
	}
	
	public void updateKey(BtrieveKey key) {
		((BtrieveKeyContentProvider)this.getContentProvider()).updateRow(key);
		this.getTable().redraw();
	}
	
	public BtrieveKey[] getKeys() {
		return m_keyList.getKeys();
	}
	
	class BtrieveKeyContentProvider implements IStructuredContentProvider, IListModifier {		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer v, Object oldInput,	Object newInput) {
			// Moves this provider's change listener from the old input list to the new one.
			if (newInput != null)
				((BtrieveKeyList) newInput).addChangeListener(this);
			if (oldInput != null)
				((BtrieveKeyList) oldInput).removeChangeListener(this);
		}

		/**
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			if (m_keyList != null)
				m_keyList.removeChangeListener(this);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object arg0) {
			return m_keyList.getSegments();
		}

		public void addRow(Object arg0) {
			// The row is added to the viewer, which places it by the sorter, and only then to the
			// backing list.
			add((BtrieveKey)arg0);
			m_keyList.addKey((BtrieveKey)arg0);
		}

		public void removeRow(Object arg0) {
			// The row is removed from the viewer before the key is removed from the list.
			remove((BtrieveKey)arg0);
			m_keyList.removeKey((BtrieveKey)arg0);
		}

		public void updateRow(Object arg0) {
			update((BtrieveKey)arg0, null);
		}
	}

	class BtrieveKeyLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		
		private Image getImage(boolean arg0) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			String ret = "";

			BtrieveKey key = (BtrieveKey) element;

			switch (columnIndex) {
				case iKEYNUM:
					ret = key.getKeyNum() + "";
					break;
				case iFLAGS:
					// Shows the flag string followed by the hex value in brackets, e.g. a flags
					// value of 3 gives the string flags then (0x03).
					ret = key.getStringFlags() + "(0x0" + 
						Integer.toHexString(key.getFlags()) + ")";
					break;
			}

			return ret;
		}

		public Image getColumnImage(Object arg0, int arg1) {
			return null;
		}
	}

	class BtrieveKeySorter extends ViewerSorter {
		/**
		 * Creates a sorter that orders keys by key number.
		 */
		public BtrieveKeySorter() {
		}

		/**
		 * Returns a negative, zero, or positive number depending on whether the first 
		 * key's number is less than, equal to, or greater than the second key's number.
		 */
		public int compare(Viewer viewer, Object arg1, Object arg2) {
			BtrieveKey left = (BtrieveKey) arg1;
			BtrieveKey right = (BtrieveKey) arg2;
			
			// A null on either side compares as equal.
			if (left == null || right == null) {
			    return 0;
			}
			
			int leftnum = left.getKeyNum();
			int rightnum = right.getKeyNum();
			
			int result = 0;
			if (leftnum < rightnum) {
				result = -1;
			}
			else if (leftnum == rightnum) {
				result = 0;
			} 
			else if (leftnum > rightnum) {
				result = 1;
			}
			
			return result;					
		}
	}
}
