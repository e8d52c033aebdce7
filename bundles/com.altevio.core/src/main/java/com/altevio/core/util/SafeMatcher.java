package com.altevio.core.util;

import java.util.regex.Pattern;

/**
 * A Matcher of one pattern for each thread, so that a shared static instance can be used from
 * several threads. get() returns the thread's java.util.regex.Matcher; reset it with the input.
 */
public class SafeMatcher extends ThreadLocal
{
	private final Pattern pattern;

	public SafeMatcher(String regex)
	{
		pattern = Pattern.compile(regex);
	}

	protected Object initialValue()
	{
		return pattern.matcher("");
	}
}
