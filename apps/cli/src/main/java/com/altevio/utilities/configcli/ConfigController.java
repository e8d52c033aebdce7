/*
 * Runs the command-line configuration tool. main passes the arguments to parseCmdLine, which
 * parses the option flags, opens a debug log on screen and file, loads the native javadti library
 * and fills in connection defaults. It then picks one action from the mix of options given. Each
 * action opens a Connection, makes one ConfigProcess call (write, read, keyword search, show an ID
 * or set an ID) and disposes the connection in a finally block. Bad option syntax, a mix that
 * matches no action, or a non-numeric ID prints an error and the usage text. I/O, DTI and
 * library-load failures print only the message.
 */
package com.altevio.utilities.configcli;

import com.altevio.psql.utilities.common.io.CmdLineParser;
import com.altevio.psql.utilities.common.io.FormattedOutput;
import com.altevio.psql.utilities.javadti.Connection;
import com.altevio.psql.utilities.javadti.DTIException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;

/**
 * This class initiates the command-line processing of the configuration tool.
 * <br>
 */
public class ConfigController
{
	/**
	 * Stays null until parseCmdLine builds it, so it must not be used before that.
	 */
	private FormattedOutput logger;
	private String EMPTY_STRING			= ""; 
	/**
	 * This name is used for the debug log and is also handed to each Connection that is opened.
	 */
	private String logger_name			= "com.altevio.utilities.configcli";

	/**
	 * Print the command-line usage.
	 */
    public void printUsage()
    {
        // Added after the text of each usage line, so every line ends with the same tag and a
        // newline.
        String lineEnd = Messages.getString( "ConfigController.USAGE.TAG1" ) + "\n";
        System.out.println( 
                        Messages.getString( "ConfigController.USAGE.TAG2" ) + 
			" bcfg -O " + Messages.getString( "ConfigController.USAGE.TAG3" )  + lineEnd  +
			"       bcfg -I " + Messages.getString( "ConfigController.USAGE.TAG4" )  + lineEnd  +
			"       bcfg " + Messages.getString( "ConfigController.USAGE.TAG5" )  + lineEnd  +
			"       bcfg -H " + Messages.getString( "ConfigController.USAGE.TAG6" )  + lineEnd );
    }

	/**
	 * Parses the command line and runs the configuration process.
	 */
	public void parseCmdLine( String[] args )
	{
		// The flags are -U, -P, -S, -O, -I, -H and -D. Anything that is not an option ends up in
		// the remaining arguments, which select the show-ID and set-ID actions.
		CmdLineParser parser = new CmdLineParser();
		CmdLineParser.Option usernameOption =
			parser.addStringOption( 'U', "USERNAME" );
		CmdLineParser.Option passwordOption =
			parser.addStringOption( 'P', "PASSWORD" );
		CmdLineParser.Option serverOption	=
			parser.addStringOption( 'S', "SERVER" );
		CmdLineParser.Option outputFileOption =
			parser.addStringOption( 'O', "OUTPUTFILE" );
		CmdLineParser.Option inputFileOption =
			parser.addStringOption( 'I', "INPUTFILE" );
		CmdLineParser.Option searchStrOption =
			parser.addStringOption( 'H', "KEYWORD" );
		CmdLineParser.Option debugOption =
			parser.addStringOption( 'D', "DEBUG" );
		
		// Create the objects
		try
		{
			// Retrieve the 'real' arguments
			parser.parse( args );
			String username 	= (String)parser.getOptionValue( usernameOption );
			String password 	= (String)parser.getOptionValue( passwordOption );
			String servername	= (String)parser.getOptionValue( serverOption );
			String outputFile	= (String)parser.getOptionValue( outputFileOption );
			String inputFile	= (String)parser.getOptionValue( inputFileOption );
			String searchStr	= (String)parser.getOptionValue( searchStrOption );
			// For example, "-D FINE" enables that level. Without -D the log stays at the OFF level
			// that the FormattedOutput constructor sets, so nothing is logged.
			String dbgLevelStr  = (String)parser.getOptionValue( debugOption );
			String[] remainingArgs = parser.getRemainingArgs();
			//	Create the formatted output log (mode 3: screen and file)
			logger	= new FormattedOutput( 3,
					"configdebug.log", logger_name );
			
			try
			{
				if ( dbgLevelStr != null )
				{
					// Level.parse throws IllegalArgumentException for an unknown name such as
					// "LOUD". The catch below then turns logging off rather than stopping the
					// tool.
					Level tlevel = Level.parse( dbgLevelStr );
					logger.setLevel( tlevel );
				}
			}
			catch (IllegalArgumentException e)
			{
				logger.setLevel(Level.OFF);
			}
			
			logger.putData( "Before Java DTI loading library...", 1 );
			// Loaded before any Connection is created. If it fails, the UnsatisfiedLinkError catch
			// at the bottom reports it.
			System.loadLibrary( "javadti" );
			logger.putData("Java DTI load library complete", 1);
			
	    	// If the local host name cannot be resolved, the exception thrown is an IOException
	    	// and is reported by the IOException handler.
	    	if ( servername == null )
	    	{
	    		//	Default to the local host
				servername = InetAddress.getLocalHost().getHostName();
	    	}
	    	if ( username == null )
	    	{
	    		// Missing credentials are passed as empty strings rather than null.
	    		username = EMPTY_STRING;
	    	}
	    	if ( password == null )
	    	{
	    		password = EMPTY_STRING;
	    	}

			// Each branch requires the other three selectors to be absent, so only one can match.
			// For example, giving both -O and -I falls through to the final else and prints usage.
			if ( (outputFile != null) && (inputFile == null) && 
				 (searchStr == null) && remainingArgs.length == 0 )
			{	//	We should write to a file
					Connection conn = new Connection( servername, username, password,
													  logger_name );
					try
					{
						ConfigProcess tConfigProc = new ConfigProcess( conn );
						logger.putData( "outputFile: " + outputFile, 1 );
						tConfigProc.writeConfiguration( outputFile );
					}
					finally
					{
						// Disposed in finally so the connection is released even when the
						// ConfigProcess call throws.
						conn.dispose();
					}
			}
			else if ( (inputFile != null) && (outputFile == null) &&
					  (searchStr == null) && remainingArgs.length == 0 )
			{	//	We should read from a file
					Connection conn = new Connection( servername, username, password,
													  logger_name );
					try
					{
						ConfigProcess tConfigProc = new ConfigProcess( conn );
						logger.putData( "inputFile: " + inputFile, 1 );
						tConfigProc.readConfiguration( inputFile );
					}
					finally
					{
						conn.dispose();
					}
			}
			else if ( (searchStr != null) && (outputFile == null) &&
					  (inputFile == null) && remainingArgs.length == 0 )
			{
					Connection conn = new Connection( servername, username, password,
													  logger_name );
					try
					{
						ConfigProcess tConfigProc = new ConfigProcess( conn );
						logger.putData( "search string: " + searchStr, 1 );
						tConfigProc.printMatchingIDs( searchStr );
					}
					finally
					{
						conn.dispose();
					}
			}

			else if ( (remainingArgs.length > 0) && (outputFile == null) &&
					  (inputFile == null) && (searchStr == null) )
			{
					Connection conn = new Connection( servername, username, password,
													  logger_name );
					try
					{
					ConfigProcess tConfigProc = new ConfigProcess( conn );
					// One remaining argument means show that ID. More than one means the first is
					// the ID and the rest are its values.
					if ( remainingArgs.length == 1 )
					{	//	Print the ID detail
						logger.putData( 
								"Id Detail - ID:  " + remainingArgs[0], 1 );
						// A non-numeric ID throws NumberFormatException, which is reported as an
						// invalid command followed by the usage text.
						tConfigProc.printIDDetails( Long.parseLong( 
								remainingArgs[0] ));
					}
					else
					{	//	Set the ID value
						// For example, "bcfg 42 a b" gives ID 42 and tempArgs {"a", "b"}.
						String[] tempArgs = new String[remainingArgs.length - 1];
						System.arraycopy( remainingArgs, 1, tempArgs, 0, 
								remainingArgs.length - 1 );
						logger.putData( 
							"Set Id:  " + remainingArgs[0], 1 );
						for ( int i=0; i<tempArgs.length; i++ )
						{
							logger.putData( 
								"Value : " + tempArgs[i], 1 );
						}
						tConfigProc.setValue( Long.parseLong( 
								remainingArgs[0] ), tempArgs );
					}
					}
					finally
					{
						conn.dispose();
					}
			}
			else
			{
				System.err.println( Messages.getString( 
						"ConfigController.ERR_INVALID_COMMAND" ));
				printUsage();
			}
		}
		
		catch ( CmdLineParser.OptionException e )
		{
			System.err.println( e.getMessage() );
			printUsage();
		}
		catch (IOException e)
		{
			System.err.println( e.getMessage() );
		}
		catch (DTIException e)
		{
			System.err.println( e.getMessage() );
		}
		catch (NumberFormatException e)
		{
			System.err.println( Messages.getString( 
					"ConfigController.ERR_INVALID_COMMAND" ));
			printUsage();
		}
		catch ( UnsatisfiedLinkError e )
		{
			System.err.println( Messages.getString( 
					"ConfigController.ERR_LOAD_FAILED" ) + e.getMessage() );
		}
	}

    /**
     * main method.
     * @param args - command-line arguments
     */
    public static void main(String[] args)
    {
		ConfigController controller = new ConfigController();
		// With no arguments only the usage is printed, so the native library is never loaded.
		if ( args.length >= 1 )
			controller.parseCmdLine( args );
		else
			controller.printUsage();
    }
}
