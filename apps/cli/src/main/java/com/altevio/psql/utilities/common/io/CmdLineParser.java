package com.altevio.psql.utilities.common.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a command line of string options, each given as -x value (short form) or --name value
 * (long form), or with the value joined: -xvalue, --name=value. Anything that is not an option is
 * kept, in order, as a remaining argument; "--" ends the options.
 */
public class CmdLineParser
{
	/**
	 * One option the parser knows.
	 */
	public static class Option
	{
		private final char shortForm;
		private final String longForm;

		protected Option( char shortForm, String longForm )
		{
			this.shortForm = shortForm;
			this.longForm = longForm;
		}

		public char shortForm()
		{
			return shortForm;
		}

		public String longForm()
		{
			return longForm;
		}
	}

	/**
	 * Thrown by parse for an unknown option or an option without its value.
	 */
	public static class OptionException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public OptionException( String msg )
		{
			super( msg );
		}
	}

	private final Map<String, Option> options = new HashMap<String, Option>();
	private final Map<Option, Object> values = new HashMap<Option, Object>();
	private String[] remainingArgs = new String[0];

	public Option addStringOption( char shortForm, String longForm )
	{
		Option option = new Option( shortForm, longForm );
		options.put( "-" + shortForm, option );
		options.put( "--" + longForm, option );
		return option;
	}

	public void parse( String[] argv ) throws OptionException
	{
		List<String> rest = new ArrayList<String>();
		values.clear();
		int i = 0;
		while ( i < argv.length )
		{
			String arg = argv[i++];
			if ( arg.equals( "--" ) )
			{
				while ( i < argv.length )
					rest.add( argv[i++] );
			}
			else if ( arg.startsWith( "-" ) && arg.length() > 1 && !Character.isDigit( arg.charAt( 1 ) ) )
			{
				String name = arg;
				String value = null;
				if ( arg.startsWith( "--" ) && arg.indexOf( '=' ) > 0 )
				{
					name = arg.substring( 0, arg.indexOf( '=' ) );
					value = arg.substring( arg.indexOf( '=' ) + 1 );
				}
				else if ( !arg.startsWith( "--" ) && arg.length() > 2 )
				{
					name = arg.substring( 0, 2 );
					value = arg.substring( 2 );
				}
				Option option = options.get( name );
				if ( option == null )
					throw new OptionException( "Unknown option: " + name );
				if ( value == null )
				{
					if ( i >= argv.length )
						throw new OptionException( "Option " + name + " needs a value" );
					value = argv[i++];
				}
				values.put( option, value );
			}
			else
				rest.add( arg );
		}
		remainingArgs = rest.toArray( new String[rest.size()] );
	}

	public Object getOptionValue( Option option )
	{
		return values.get( option );
	}

	public String[] getRemainingArgs()
	{
		return remainingArgs;
	}
}
