package com.altevio.psql.utilities.ddfbuilder.data;

/**
 * The {@link FileColumn} class represents a column of model data... 
 * 
 */
public class FileColumn {    

    /** name of this column */
    private String  m_name;
    
    /** position of this column */
    private int     m_pos;
    
    /**
     * Only the enabled flag can change after construction; name and position are fixed.
     */
    private boolean m_enabled;

    /**
     * Constructor
     * @param name column name
     * @param position position in row
     * @param enabled whether this column is enabled
     */
    public FileColumn( String name, int position, boolean enabled ) {
        m_name = name;
        m_pos  = position;
        m_enabled  = enabled;
    }
    
    /**
     * Sets whether this column is enabled or not
     * 
     * @param value tells whether this column is enabled or not
     */
    public void setEnabled( boolean value ) {
        m_enabled = value;
    }
    
    /**
     * @return true is this column is enabled
     */
    public boolean isEnabled(){
        return m_enabled;
    }
    
    /**
     * @return the name of this column
     */
    public String getColumnName() {
        return m_name;
    }
    
    /**
     * @return the position of this column in the row.
     */
    public int getPosition() {
        return m_pos;
    }
}
