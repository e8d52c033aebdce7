package com.altevio.psql.utilities.ddfbuilder.btrieve;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ui.validators.OwnerNameValidator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import pervasive.database.DBURI;
import pervasive.database.PsqlIOException;

/**
 * Per-file cache of BtrieveAccess objects, FileSpecs and owner names. Every table is keyed by
 * dburi.toString(), so two DBURIs with the same string share one entry.
 */
public class BtrieveMgr
{
	Hashtable<String, BtrieveAccess> m_btrieveTable;
	Hashtable<String, FileSpec> m_filespecTable;
	Hashtable<String, String> m_ownerTable;
	/**
	 * Owner name that last succeeded for any file. It is tried first for files that have no owner
	 * stored.
	 */
	private String globalOwnerName = ""; //$NON-NLS-1$
	
	// Using a Singleton so that we can cache BtrieveAccess objects
	static BtrieveMgr mgr;

    /**
     * Get the only BtrieveMgr in the system.
     * 
     * @return  The static instance of BtrieveMgr.
     */	
    public static synchronized BtrieveMgr getInstance()
    {
        if (mgr == null)
            mgr = new BtrieveMgr();
        return mgr;
    }
     
	private BtrieveMgr()
	{
		m_btrieveTable = new Hashtable<String, BtrieveAccess>();
		m_filespecTable = new Hashtable<String, FileSpec>();
		m_ownerTable   = new Hashtable<String, String>();
	}

	/**
	 * Disconnects from all files and clears the table entries.
	 */
	public synchronized void disconnect()
	{		
		// Disconnects every cached file, then calls the static dispose once.
		Enumeration<BtrieveAccess> elements = m_btrieveTable.elements();
		while (elements.hasMoreElements())
		{
			BtrieveAccess btrieveAccess = elements.nextElement();
			btrieveAccess.disconnect();
		}
		BtrieveAccess.dispose();
		// The owner table and globalOwnerName are not cleared, so owner names survive a
		// disconnect. The next getBtrieve creates fresh BtrieveAccess objects.
		m_btrieveTable.clear();
		m_filespecTable.clear();
	}

	/**
	 * Get the owner name from the table for the specified DBURI.
	 * 
	 * @param dburi		The URI of the file.
	 * @return			The owner name.
	 */
	public synchronized String getOwner(DBURI dburi)
	{
		String owner = m_ownerTable.get(dburi.toString());
		
		// An unknown URI yields "" rather than null. getFileSpec relies on this when it tests
		// length() == 0.
		if( owner == null )
			owner = ""; //$NON-NLS-1$
		return owner;
	}

	/**
	 * Set the owner name into the table for the specified DBURI.
	 * If the name already exists, reset the name to the specified owner.
	 * 
	 * @param dburi		The URI of the file.
	 * @param owner		The owner name.
	 */
	public synchronized void setOwner(DBURI dburi, String owner)
	{
		// Replaces any earlier owner for this URI. Hashtable rejects a null owner with a
		// NullPointerException.
		m_ownerTable.put(dburi.toString(), owner);
	}

	/**
	 * Directly return the collated sequence of data in the BTI file for the specified parameters
	 * rather than return the FileSpec of the file.
	 * 
	 * @param dburi				The URI of the file.
	 * @param ofs				The offset of the data to get from the file.
	 * @param dataType			The data type to get from the file.
	 * @param len				The length of the data to get from the file.
	 * @return					The collated sequence of bytes in the BTI file in a String with HEX bytes.
	 * @throws BtrieveException	If a Btrieve exception occurs.
	 */
	public synchronized String getHEXString(DBURI dburi, int ofs, int dataType, int len) throws BtrieveException
	{
	    String retval = ""; //$NON-NLS-1$
	    
        // This is the same singleton instance, and the lock is reentrant.
        BtrieveMgr mgr = BtrieveMgr.getInstance();
        BtrieveAccess btrieve = mgr.getBtrieve(dburi);
        // Opens the file on first use with the owner stored for this URI, or "" if none is stored.
        if (!btrieve.isOpen())
            btrieve.open( this.getOwner(dburi) );
        
        try {
            	retval = btrieve.getHEXString(ofs, dataType, len);
        } catch (PsqlIOException e) {
        	// A PsqlIOException is logged, not thrown, so "" is returned both for no data and for
        	// a failed read.
        	DDFBuilderPlugin.getDefault().log(e);
        }	

		return retval;
	}

	/**
	 * Directly return the collated sequence of data in the BTI file for the specified parameters
	 * rather than return the FileSpec of the file.
	 * 
	 *  @param dburi			file key of file to get data from
	 *  @param ofs				offset of the data to get from the file
	 *  @param len				the length of the data to get from the file
	 *  @param num				the number of chunks of data to get from the file
	 *  @param matchlen			if != 0 only get chunks in the file that have 'matchstring' and this length
	 *  @param matchofs			the offset of "matchstring"
	 *  @param dataType			the data type to use, this determines the size of data chunks to get
	 *  @return					the collated sequence of returned data from the BTI file
	 *  @throws BtrieveException when Btrieve errors occur
	 */
	public synchronized String getASCIIString(DBURI dburi, int ofs, int len, int num, int matchlen, int matchofs, int dataType) throws BtrieveException
	{
	    String retval = ""; //$NON-NLS-1$
	    
        BtrieveMgr mgr = BtrieveMgr.getInstance();
        BtrieveAccess btrieve = mgr.getBtrieve(dburi);
        if (!btrieve.isOpen())
            btrieve.open( this.getOwner(dburi) );
        
        retval = btrieve.getASCIIString(ofs, len, num, matchlen, matchofs, dataType);

		return retval;
	}

	/**
	 * Prompt the user for the owner name for the file.
	 * 
	 * @param dburi		The URI of the file.
	 * @param shell  	The parent Shell - pass null to use the current Shell.
	 * @return          The owner name.
	 */
	public synchronized String promptOwner(DBURI dburi, Shell shell)
	{
	    // The manager lock stays held while the modal dialog is open, so other threads calling
	    // into the manager wait.
	    String result = ""; //$NON-NLS-1$
	    
        InputDialog dlg = new InputDialog( 
                shell, 
                Messages.BtrieveMgr_Owner_Login + " - " + dburi.toString(), //$NON-NLS-1$
                Messages.BtrieveMgr_Owner_Name, 
                "",  //initial value //$NON-NLS-1$
                new OwnerNameValidator() );
        
        dlg.open();
        // JFace returns null from getValue() when the dialog is cancelled, so callers can receive
        // null.
        result = dlg.getValue();

	    return result;
	}

    /**
     * Return a FileSpec object for the given DBURI.
     * If the file has not been requested before, the data is cached for subsequent calls.
     * 
     * @param dburi				The URI of the Btrieve file.
	 * @return					The FileSpec object that represents the Btrieve file.
     * @throws BtrieveException	If a Btrieve exception occurs opening the data file.
     */
    public synchronized FileSpec getFileSpec(DBURI dburi) throws BtrieveException
    {
        // Only successful lookups are cached. A cache hit never touches the file or prompts for an
        // owner.
        FileSpec fs = m_filespecTable.get(dburi.toString());
        if (fs == null)
        {
            // Allows up to 3 attempts. Each B_INVALID_OWNER failure prompts for a new name, and
            // any other error is rethrown. If all 3 attempts fail on the owner, null is returned
            // and nothing is cached.
            int maxTries = 3;
            FileSpec fsNew=null;
            
            BtrieveAccess btrieve = BtrieveMgr.getInstance().getBtrieve(dburi);
            String ownerName = this.getOwner(dburi);
            // With no owner stored for this URI, the owner that last worked for another file is
            // tried first.
            if( ownerName.length() == 0 )
            	ownerName = this.globalOwnerName;
            for (int tries = 0; tries < maxTries; tries++)
            {
                try
                {
                    fsNew = btrieve.getFileSpec( ownerName );
                    // Stores the owner reported by btrieve, not the one passed in, both globally
                    // and for this URI.
                    this.globalOwnerName = btrieve.getOwner();
                    this.setOwner(dburi, btrieve.getOwner() );
                    m_filespecTable.put(dburi.toString(), fsNew);
                    fs = fsNew;
                    break;
                }
                catch( BtrieveException e ) {
                	if (e.getBtrieveError() == BtrieveError.B_INVALID_OWNER) {
                		ownerName = promptOwner(dburi, null);
                	}
                	else
                		throw e;
                }
            }
        }
        return fs;
    }

    /**
     * Returns a BtrieveAccess object for the specified file location.
     * If the file has not been requested before (the BTI file has not been opened), a
     * new BtrieveAccess object is created for the specified DBURI.
     * 
     * @param dburi				The URI of the Btrieve file.
     * @return					The corresponding BtrieveAccess object for the specified DBURI 
     *                          or <code>null</code> if <code>dburi</code> is null.
     */
    public synchronized BtrieveAccess getBtrieve(DBURI dburi) throws BtrieveException
    {
    	// A null URI yields null rather than an exception.
    	if( dburi == null )
    		return null;
        BtrieveAccess ba = m_btrieveTable.get(dburi.toString());
        // Creates one BtrieveAccess per URI string and keeps it until disconnect() clears the
        // table.
        if (ba == null)
        {
            ba = new BtrieveAccess(dburi); 
            m_btrieveTable.put(dburi.toString(),ba);
        }
        return ba;
    }
}
