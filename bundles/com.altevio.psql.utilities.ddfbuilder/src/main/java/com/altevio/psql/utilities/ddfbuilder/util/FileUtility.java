package com.altevio.psql.utilities.ddfbuilder.util;

import java.io.File;

public class FileUtility {
	/**
	 * Verifies that a <b>directory's</b> existence. That means that for a path c:\directory1\directory2, 
	 * the presence of the <i>directory</i> c:\directory1 will be verified.
	 * 
	 * @param directoryPath path and directory name and extension to be verified
	 * @return true if the directory exists
	 */
	public static boolean directoryExists(String directoryPath)
	{
		// With no platform separator in the path, it is taken to be in the current directory and
		// reported as existing.
		int pos = directoryPath.lastIndexOf(File.separator);
		if (pos < 0) 
			return true;
		
		String dirName = directoryPath.substring(0, pos);
		File dir = new File(dirName);
		if (dir != null)
		{
			if (dir.exists()) 
				return true;
			else
				return false;
		}
		
		return false;			
	}
	
	/**
	 * True only for an existing regular file; directories give false.
	 */
	public static boolean fileExists(String filePath)
	{
		File file = new File(filePath);
		if (file != null)
		{
			if (file.isFile()) 
				return true;
			else
				return false;
		}
		
		return false;
	}
}
