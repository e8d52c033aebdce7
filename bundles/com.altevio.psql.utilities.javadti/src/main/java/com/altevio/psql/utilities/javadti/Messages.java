package com.altevio.psql.utilities.javadti;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/*
 * Contains message keys and implements get methods.
 */
public class Messages 
{
	
	/*
	 * Message Keys
	 */
	
	public static final String CONNECT_FAILED = "dti.connect.failed";
	public static final String DISCONNECT_FAILED = "dti.disconnect.failed";
	public static final String TABLE_NOT_FOUND = "dti.table.not.found";
	public static final String MISSING_DATAPATH = "dti.missing.datapath";
	public static final String DSN_CREATION_ERROR = "dti.dsn.error";
	public static final String STAT_ERROR = "dti.stat.error";
    
	private static final String BUNDLE_NAME = "com.altevio.psql.utilities.javadti.messages"; //$NON-NLS-1$
    
    /**
     * The bundle is loaded when the class initializes. If it is missing, MissingResourceException
     * fails the class load.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * MessageFormat is not thread-safe, so each thread keeps its own instance and reapplies the
     * pattern on every call.
     */
    private static ThreadLocal threadLocal = new ThreadLocal()
    {
        @Override
        protected synchronized Object initialValue()
        {
            return new MessageFormat("");
        }
    };
    
    /**
     * Returns string associated with message key from resource bundle
     * @param key Message key
     * @return Resource bundle message string associated with key parameter
     */
    public static String get(String key)
    {
        // An unknown key throws MissingResourceException.
        return bundle.getString(key);
    }
    
    /**
     * Returns formatted string associated with message key from resource bundle
     * @param key Message key
     * @param arguments Arguments to replace formatted string place holders
     * @return Resource bundle message string associated with key parameter
     */
    public static String get(String key, Object[] arguments)
    {
        String pattern = get(key);

        // With null or empty arguments the raw pattern is returned, so placeholders and quotes are
        // left unformatted.
        if ((arguments != null) && (arguments.length != 0))
        {
            MessageFormat format = (MessageFormat)threadLocal.get();
            format.applyPattern(pattern);

            return format.format(arguments);
        }
        else
            return pattern;
    }
}
