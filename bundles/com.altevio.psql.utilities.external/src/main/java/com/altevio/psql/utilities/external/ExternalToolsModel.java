/*
 * Keeps user-defined external tools as ToolInfo entries, keyed by label in insertion order, and
 * converts them to and from the preference string. In that string, entries are separated by ';'
 * and each entry's label, location and parameters by ','. Callers build the model with
 * loadPreferences true, then walk it with iterator and getToolInfo; parseString and createList
 * replace the map's contents.
 */
package com.altevio.psql.utilities.external;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ExternalToolsModel    
{
	/**
	 * Maps label to ToolInfo; a repeated label replaces the old entry but keeps its first
	 * position.
	 */
	private LinkedHashMap list = new LinkedHashMap();
	
	public ExternalToolsModel( boolean loadPreferences )
	{
		if(loadPreferences)
			loadFromString(Plugin.getDefault().getPluginPreferences().getString("listPreference"));
	}
	/**
	 *    keeps only the given entries, in the given order, and returns them in the preference format.
	 */
	public String createList( String [] entries )
	{
		LinkedHashMap newlist = new LinkedHashMap();
		StringBuffer rc = new StringBuffer();
		ToolInfo entry;
		for(int i=0;i<entries.length;i++)
		{
			// Each given label must already be a key of list; the new map holds only these, in the
			// given order.
			entry = (ToolInfo)list.get(entries[i]);			
			rc.append(entry.toString());			
			newlist.put( entry.getLabel(), entry );
			if(i+1<entries.length)
				rc.append(";");
		}
		list = newlist;
		return rc.toString();
	}


	private void loadFromString( String prefs )
	{
		list.clear();
		String[] settings = prefs.split(";");

		// "".split(";") yields one empty string, which would otherwise become an entry with an
		// empty label.
		if(settings.length==1 && settings[0].length()==0)
			return; // this is a special case; no settings present.
			
		for(int i=0;i<settings.length;i++)
		{			
			ToolInfo entry = new ToolInfo(settings[i]);
			list.put(entry.getLabel(),entry);
		}
	}
	
	
	public String[] parseString( String prefs )
	{
		loadFromString(prefs);
		
		int counter = 0;
		String[] rc = new String[list.size()];
		for(Iterator i = list.keySet().iterator();i.hasNext();)
		{
			// Keys come out in insertion order, so the array follows the preference string, less
			// repeated labels.
			rc[counter++]=(String)i.next(); 
		}
		
		return rc;
	}	
	
	public void add( ToolInfo i )
	{
		list.put(i.getLabel(), i);
	}

	public ToolInfo getToolInfo( String key )
	{
		return (ToolInfo)list.get(key);
	}

	public Iterator iterator()
	{
		return list.keySet().iterator();
	}

	public class ToolInfo
	{
		private String label; 		// name displayed to the user
		private String location;	// location of the executable
		private String params; 	// parameters
		
		/** constructor */
		public ToolInfo( String label, String location, String params )
		{
			this.label = label;
			this.location = location;
			this.params = params;
		}
		
		public ToolInfo( String readFromProperties )
		{
			// String.split drops trailing empty strings, so "Tool,/bin/t," gives two parts and
			// params stays null, which getParams reads back as "".
			String[] splits = readFromProperties.split(",");
			if(splits.length>=1)
				label=splits[0];
			if(splits.length>=2)
			location=splits[1];
			if(splits.length>=3)
			params=splits[2];
		}
		
		/** accessors */
		public String getLabel() { return label!=null?label:""; }
		public String getLocation() { return location!=null?location:""; }
		public String getParams() { return params!=null?params:""; }
				
		/** String output of this object stored in the format for preferences, <name>,<location>,<params> */
		public String toString()
		{
			return new StringBuilder(getLabel()).append(",").append(getLocation()).append(",").append(getParams()).toString();
		}
		
	}
}
