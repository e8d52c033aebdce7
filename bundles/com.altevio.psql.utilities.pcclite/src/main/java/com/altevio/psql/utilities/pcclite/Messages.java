/*
 * Holds the UI text constants for this plugin as Message objects, each made from a key through one
 * shared BundleDelegate that is built when the class loads.
 */
package com.altevio.psql.utilities.pcclite;

import com.altevio.core.util.BundleDelegate;
import com.altevio.core.util.Message;

/*
 * Any messages that may be output by the UI
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.altevio.psql.utilities.pcclite.messages";

	/**
	 * PCCLitePlugin.getDefault() must already be set, because a null instance here throws during
	 * class initialization.
	 */
	private final static BundleDelegate bundle = new BundleDelegate(PCCLitePlugin.getDefault().getClass().getClassLoader(), BUNDLE_NAME);
	
	/**
	 * PCCLiteAdvisor.preWindowOpen uses this as the window title.
	 */
	public static final Message APP_NAME = bundle.createMessage("App.name");
	public static final Message WELCOME_LABEL = bundle.createMessage("Welcome.Label");
	public static final Message ProductHelpBlock_Getting_Started = bundle.createMessage("Getting.started");
	public static final Message ProductHelpBlock_Tutorials = bundle.createMessage("Tutorials");
	public static final Message WELCOME_PRODUCT_WHATS_NEW = bundle.createMessage("WelcomeProduct.WhatsNew");
	public static final Message WELCOME_PRODUCT_GET_START = bundle.createMessage("WelcomeProduct.GettingStarted");
	public static final Message WELCOME_ONLINE_KB = bundle.createMessage("WelcomeOnline.Kb");
	public static final Message WELCOME_LINK_KB = bundle.createMessage("Welcome.link.kb");
}
