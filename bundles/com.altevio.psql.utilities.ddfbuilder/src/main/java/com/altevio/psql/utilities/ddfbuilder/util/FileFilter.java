package com.altevio.psql.utilities.ddfbuilder.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter that accepts names ending in any of the given suffixes,
 * written either all in lower case or all in upper case.
 */

public class FileFilter implements FilenameFilter {

	String [] suffix;
	
	/**
	 * @param suffix array of suffix strings to filter by
	 */
	public FileFilter(String[] suffix)
	{
		this.suffix = suffix;
	}

	@Override
	public boolean accept(File dir, String name) 
	{
		// Mixed-case names such as ".Ddf" match no suffix. Only the end of the name is tested, so
		// a suffix without a dot also matches longer words.
		for (int i = 0; i < suffix.length; i++)
		{
			// Match either the lower- or the upper-case form of the suffix
			if (name.endsWith(suffix[i].toLowerCase()) ||
					name.endsWith(suffix[i].toUpperCase()))
				return true;
		}
		return false;
	}

}
