package com.altevio.psql.utilities.common.io;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to write output to the screen, or to a file, in a nice
 * looking format.
 */
public class FormattedOutput
{
	//	Data members
	private String			fileName	= "Output.log";
	private Handler			handler		= null;
	private Handler			consoleHandler	= null;
	private int				outputMode	= 0;
	Logger logger;
	/**
	 * Constructor
	 * @param mode - one of the following:
	 * <ul>
	 * <li>0 - none</li>
	 * <li>1 - screen</li>
	 * <li>2 - file</li>
	 * <li>3 - screen and file</li>
	 * </ul>
	 * @param fileName - The name of the file to use if 'mode' is 2 or 3
	 * @param logger_name - The name of the logger
	 * @throws IOException If unable to create file output
	 */
	public FormattedOutput( int mode, String fileName, String logger_name )
	throws IOException 
	{
		this.fileName = fileName;
		this.outputMode = mode;
		logger	= Logger.getLogger( logger_name );
		// Handlers accept every level, so this logger level alone gates output; nothing appears
		// until setLevel() raises it.
		logger.setLevel( Level.OFF );
		// Keeps records away from the root logger's console handler, which would otherwise print
		// each line a second time.
		logger.setUseParentHandlers( false );
		if(( outputMode == 1) || (outputMode == 3))
		{	//	The handler for the console
			handler = new ConsoleHandler();
			consoleHandler = handler;
			handler.setFormatter( new LogFormatter() );
			handler.setLevel( Level.ALL );
			logger.addHandler( handler );
		}
		if(( outputMode == 2) || (outputMode == 3))
		{	//	The handler for the file
			if ( createDirIfReq( this.fileName ))
			{
				// In mode 3 this replaces the console handler in the field, so dispose() flushes
				// and closes the file handler.
				handler = new FileHandler( this.fileName );
				handler.setFormatter( new LogFormatter() );
				handler.setLevel( Level.ALL );
				logger.addHandler( handler );
			}
			else
				throw ( new IOException( 
						"Unable to create log file: " + this.fileName ));
		}
	}
	/**
	 * Constructor
	 */
	public FormattedOutput( String logger_name )
	{
		// Level and handlers are left as they are, so output follows the named logger's existing
		// configuration; handler stays null.
		logger	= Logger.getLogger( logger_name );
	}
	/**
	 * 	Set the desired debug level, eg: Level.ALL or Level.INFO
	 * @param	debuglevel
	 * @throws IllegalArgumentException
	 */
	public void setLevel(Level debuglevel) throws IllegalArgumentException
	{
		logger.setLevel(debuglevel);
	}
	/**
	 * Put a header with underlines.
	 * @param str - the text to header with
	 * @param tab - indicates the number of leading tabs
	 */
	public void putHeader( String str, int tab )
	{
		int i	= 0;
		int len = str.length();
		String headerStr	= this.getTabStr( tab );
		// The underline starts with the same tabs so it lines up with the text, e.g. "abc" with
		// tab 1 gives "\t===\n\tABC\n\t===".
		String underline	= new String ( headerStr );
		for ( i = 0; i < len; i++ )
			underline += "=";
		headerStr += str.toUpperCase() + "\n";
		String header = underline + "\n" + headerStr + underline;
		// Sent as one record, so the formatter adds only one newline after the block.
		logger.info( header );	// level INFO
	}
	/**
	 * Output data.
	 * @param str - the text to output
	 * @param tab - the number of leading 'tabs' to put on the output
	 */
	public void putData( String str, int tab )
	{
		String data = getTabStr( tab ) + str;
		logger.info( data );		// level INFO
	}
	/**
	 * Output Error occurred processing, not to be used to output SQL errors
	 * @param msg - the actual message to output.  This will be prefixed by
	 *		"ERROR! - ".
	 */
	public void putError( String msg )
	{
		// At level WARNING this still prints while putData and putHeader output is suppressed.
		logger.severe( "ERROR! - " + msg );	// level SEVERE
	}
	/**
	 * Given a file path, determine if the directory needs to be created 
	 * and create it, if necessary.
	 */
	private boolean createDirIfReq( String path )
	{
		File file = new File( path );
		String dirStr = file.getParent();
		if ( dirStr != null )
		{
			File dir = new File( dirStr );
			if ( !dir.exists() )
			{
				// mkdirs also creates any missing higher directories; if creation fails the
				// constructor throws.
				if ( !dir.mkdirs())
					return false;
			}
		}
		return true;
	}
	/**
	 * Flush and close the log file.
	 * WARNING! If this method is not called, anything in the buffer will not
	 * be output to the file, and the file will become locked.
	 */
	public void dispose()
	{	
		if ( handler != null )
		{
			handler.flush();
			handler.close();
			logger.removeHandler( handler );
		}
		if (( consoleHandler != null ) && ( consoleHandler != handler ))
		{
			consoleHandler.close();
			logger.removeHandler( consoleHandler );
		}
	}
	/**
	 * Get a string of 'tab' tabs
	 * @param tab number of tabs in string
	 * @return the string with <i>tab</i> number of tabs.
	 */
	private String getTabStr( int tab )
	{
		int i = 0;
		String tabStr = new String();
		// Zero or a negative count gives an empty string.
		while ( i < tab )
		{
			tabStr += "\t";
			i++;
		}
		return tabStr;
	}
	/**
	 * Output the standard file header, including the date and time.
	 */
	public void printFileHeader()
	{
		java.util.Date d = new java.util.Date();
		logger.info( "<" + d.toString() + ">" );
		logger.info( "\n=== Header ===" );
	}
	/**
	 * Right-pad the string specified with blanks.
	 */
	public String getPaddedStr( String in, int desiredLen )
	{
		int actualLen = in.length();
		// Strings already at or beyond the length come back unchanged, never truncated; e.g. "ab",
		// 4 gives "ab  ".
		while ( actualLen < desiredLen )
		{
			in += " ";
			actualLen++;
		}
		return in;
	}
}
