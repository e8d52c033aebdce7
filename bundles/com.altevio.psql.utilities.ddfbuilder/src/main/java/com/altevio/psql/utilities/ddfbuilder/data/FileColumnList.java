package com.altevio.psql.utilities.ddfbuilder.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Column list that is also an IListModifier. Calls through IListModifier reach the Object
 * overloads: addRow casts, and removeRow and updateRow do nothing.
 */
public class FileColumnList implements IListModifier{
    
    private Set<IListModifier> changeListeners;
    
    List<FileColumn> columnList;
    
    /**
     * Constructor
     */
    public FileColumnList() {
        changeListeners = new HashSet<IListModifier>();
        columnList = new ArrayList<FileColumn>();
    }
    
    /**
     * Constructor
     * @param columns the fileColumns to populate list with
     */
    public FileColumnList( FileColumn[] columns ) {
        changeListeners = new HashSet<IListModifier>();
        columnList = new ArrayList<FileColumn>();
        
        // Columns are kept in array order; a null array throws NullPointerException.
        for( FileColumn column : columns ) {
            columnList.add( column );
        }
    }
   
    /**
     * @param colIndex index for column to retrieve
     * @exception ArrayIndexOutOfBoundsException if the
     * specified index is negative or greater than greatest index in the list.
     * @return The file column at specified index in the list
     */
    public FileColumn getColumn( int colIndex ) 
           throws ArrayIndexOutOfBoundsException{
        // An out-of-range index throws from List.get.
        return columnList.get( colIndex );
    }
    
    /**
     * @return returns a copy of this column list
     */
    public FileColumn[] getColumns() {
        FileColumn[] temp = new FileColumn[0];
        
        // The zero-length array makes toArray allocate a new one of the right size. The column
        // objects are shared.
        return columnList.toArray( temp );
    }

    /* (non-Javadoc)
     * @see com.altevio.psql.utilities.ddfbuilder.data.IListModifier#addRow(java.lang.Object)
     */
    public void addRow( Object itm ) {      
        // Anything other than a FileColumn throws ClassCastException.
        columnList.add( ( FileColumn )itm );
    }

    /* (non-Javadoc)
     * @see com.altevio.psql.utilities.ddfbuilder.data.IListModifier#removeRow(java.lang.Object)
     */
    public void removeRow( Object itm ) {
    }

    /* (non-Javadoc)
     * @see com.altevio.psql.utilities.ddfbuilder.data.IListModifier#updateRow(java.lang.Object)
     */
    public void updateRow( Object itm ) {
    }

    /**
     * @return the number of columns in the file
     */
    public int size() {
        return columnList.size();
    }

    /**
     * Removes item from list
     * @param column
     */
    public void removeRow( String column ) {
        for( FileColumn fileColumn : columnList ) {
            if( fileColumn.getColumnName().equals( column ) ) {
                columnList.remove( fileColumn );
                return;
            }
        }
    }

    /**
     * Update the list with the specified column data
     * @param column the data for updating
     */
    public void updateRow( FileColumn column ) {
        // Found by equals, which FileColumn leaves as identity, so only the same instance matches;
        // absent columns are ignored.
        int index = columnList.indexOf( column );
        if( index == -1 ) {
            return;
        }
        // Removing and re-inserting at the same index keeps the column's position in the list.
        columnList.remove( index );
        columnList.add( index, column );
    }

    /**
     * Notify modifiers that this itm has changed
     * 
     * @param itm File Column that changed
     */
    public void valueChanged( FileColumn itm) {
        // HashSet order is unspecified. Each listener is called through IListModifier, so
        // updateRow(Object) is the overload that runs.
        for( IListModifier modifier : changeListeners ) {
            modifier.updateRow( itm );
        }
    }

    /**
     * Remove as an object listening to changes in the file column state
     * 
     * @param modifier
     */
    public void removeChangeListener( IListModifier modifier ) {
        changeListeners.remove( modifier );
    }

    /**
     * Add object as a listener to changes in the file column state
     * 
     * @param modifier 
     */
    public void addChangeListener( IListModifier modifier ) {
        // A listener added twice is held once.
        changeListeners.add( modifier );
    }   

}
