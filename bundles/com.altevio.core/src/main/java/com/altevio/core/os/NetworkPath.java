package com.altevio.core.os;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A file system path that may lie on a network share. isLocal tells whether the file store holding
 * the path is a local one.
 */
public class NetworkPath
{
	private static final Set NETWORK_TYPES = new HashSet(Arrays.asList(new String[] {
			"nfs", "nfs4", "cifs", "smb", "smb2", "smb3", "smbfs", "ncpfs", "afs", "9p", "fuse.sshfs", "davfs"}));

	private final String path;

	public NetworkPath(String absolutePath)
	{
		this.path = absolutePath;
	}

	/**
	 * True when the path exists on a local file store; false for a network file store or a path
	 * whose store cannot be read.
	 */
	public boolean isLocal()
	{
		try
		{
			FileStore store = Files.getFileStore(Paths.get(path));
			return !NETWORK_TYPES.contains(store.type().toLowerCase());
		}
		catch (IOException e)
		{
			return false;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}
}
