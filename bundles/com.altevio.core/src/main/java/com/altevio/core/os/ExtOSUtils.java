package com.altevio.core.os;

/**
 * File system redirection of 32-bit processes on 64-bit Windows (WOW64). Launching a system tool
 * turns it off and back on around the launch. There is no such redirection off Windows, so both
 * calls do nothing there.
 */
public class ExtOSUtils
{
	public static void disableWow64FsRedirection()
	{
	}

	public static void revertWow64FsRedirection()
	{
	}
}
