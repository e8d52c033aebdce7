package com.altevio.utilities.notificationviewer.utils;

import java.text.Format;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageCatalog {

	private static ResourceBundle bundle;

	/**
	 * MessageFormat is not thread-safe and applyPattern changes it, so each thread reuses its own
	 * instance.
	 */
	private static ThreadLocal<MessageFormat> threadLocal = 
								new ThreadLocal<MessageFormat>() {

		protected synchronized MessageFormat initialValue() {
			return new MessageFormat("");
		}
	};

	private MessageCatalog() {
		super();	}
	
	/*
	 * Locate a resource bundle from the set of available translations. 
	 * E.g., for English, expect the following names:
	 * resource.properties
	 * resource_en.properties
	 * resource_en_US.properties
	 */
	public static void init(String baseName) {
		// Must run before any getMsg call; the bundle is shared by all threads.
		bundle = ResourceBundle.getBundle(baseName);
	}
	
	/**
	 * Returns null when the key is missing.
	 */
	public static String getMsg(final String key) {
		String msg = null;
		try {
			msg = bundle.getString(key);
		}
		catch (MissingResourceException x) {
		}
		return msg;
	}

	public static String getMsg(final String key, final Object arg) {
		// A null argument is still wrapped, so the pattern is formatted and {0} prints "null".
		Object[] args = new Object[1];
		args[0] = arg;
		return getMsg(key, args);
	}

	public static String getMsg(final String key, final Object[] args) {
		String msg = getMsg(key);
		// With no arguments the pattern is returned raw, so quote escapes and braces are not
		// processed.
		if (msg == null || args == null || args.length == 0) {
			return msg;
		}
		MessageFormat format = threadLocal.get();
		format.applyPattern(msg);
		return format.format(args);
	}

	public static String getMsg(final String key, final Object[] args, 
								final int[] argIndex, final Format[] formats) {
		String msg = getMsg(key);
		MessageFormat format = threadLocal.get();
		format.applyPattern(msg);
		// argIndex and formats are parallel arrays; formats[i] applies to argument argIndex[i].
		for (int i=0; i<argIndex.length; i++) {
			format.setFormatByArgumentIndex(argIndex[i], formats[i]);
		}
		return format.format(args);
	}
	
	/**
	 * Get a message without throwing an exception if it is missing; falls back
	 * to the given default when the message is missing or empty.  Messages are
	 * formatted only when arguments are given.
	 */
	public static String getMsg(final String key, final Object[] args, final String defaultMsg) {
		String msg = null;
		try { 
			msg = getMsg(key);
		} catch( Exception e ) {
		}
		
		// An empty message counts as missing. An empty but non-null args array is still formatted,
		// unlike the two-argument overload.
		if (msg == null || msg.length() == 0) {
			return defaultMsg;
		}	
		
		if (args != null)  {
			MessageFormat format = threadLocal.get();
			format.applyPattern( msg );
			return format.format(args);
		} else {
			return msg;
		}
	}	
}
