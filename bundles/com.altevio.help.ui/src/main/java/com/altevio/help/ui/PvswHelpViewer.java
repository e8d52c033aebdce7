package com.altevio.help.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.Vector;

import javax.help.BadIDException;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.JHelpContentViewer;
import javax.help.Map;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A standalone, customized JavaHelp system.
 *
 * Description: JavaHelp application for use in Java applications
 *
 *<p>
 *  Customization drives all browser-like behavior.  An external customization
 *  file called 'preferences.ini' maintains preferences used to customize the 
 *  JavaHelp system 'on-the-fly'
 *
 */


public class PvswHelpViewer implements HyperlinkListener,  WindowStateListener {
	
	String cp = null;
	/**
	 * Class loader used to construct the HelpSet. Finding the helpset file uses urlcl instead.
	 */
	ClassLoader cl = (viewerClass == null ? (viewerClass = classForName("com.altevio.help.ui.PvswHelpViewer")) : viewerClass).getClassLoader();
	URLClassLoader urlcl;
	BasicContentViewerUI viewerUI = null;
	JHelp helpViewer = null;
	HelpSet hs = null;
	JEditorPane editorPane = null;
	JFrame frame;
	Map docmap = null;

	URL newurl = null;
	
	String uiurl;
	
	/** URLpath is the home directory of the Java Help System */
	String urlpath = null;
	/** The location where the JavaHelp (JAR files) are loaded from */
	String classLocation = null;
	/** The error, if any, returned by the HelpSet-loading methods */
	String error = null;

	/** This application's base directory */
	String baseurl = null;

	/**
	 * Preferences read from preferences.ini. Missing keys fall back to the defaults passed to
	 * getProperty.
	 */
	Properties props = new Properties();
	
	boolean isEclipse = false;
	boolean isLocal = false;
	boolean isTopicAlias = false;

	/**
	 * Display the given topic ID; 'default_topic' selects the topic
	 * configured in the preferences.
	 *
	 * @param id A String containing the topic ID to be set
	 */
	public void setTopicID (String id) {
		if (id.equals("default_topic")) {
			// Only explicit IDs are caught below. An unknown ID gets a dialog instead of an
			// exception.
			helpViewer.setCurrentID(props.getProperty("default_topic", "pvswdocs.welcome"));
		}
		else {
			try {
				helpViewer.setCurrentID(id);
			}
			catch (BadIDException bie) {
				JOptionPane.showMessageDialog(null, 
					"Unable to find topic '"+id+"' \n in the current helpset '"+props.getProperty("helpset")+"'.",
					props.getProperty("title", "Example Help System"),
					JOptionPane.INFORMATION_MESSAGE
				);

			}
		}
		return;
	}


	/**
	* Logs when the window is closing.
	* 
	* @param wse
	*/
	public void windowStateChanged(WindowEvent wse) {
		if (wse.getID() == WindowEvent.WINDOW_CLOSING) {
			System.out.println("The window is closing.");
		}
	}
	
	/**
	 * Change visibility of Javahelp Viewer display
	 *
	 * @param state A boolean indicating state of Javahelp Viewer
	 */
	public void setVisiblePvsw(boolean state) {
		frame.setVisible(state);
	}

	/**
	 * Returns the base URL (parent of the preferences directory).
	 *
	 */
	public String getBaseURL() {
		return baseurl;
	}

	/**
	 * Sets the UI URL to the directory of the given URL and the base URL
	 * to that directory's parent.
	 *
	 */
	public void setBaseURLtoParent(URL theurl) {
		URI theuri = null;

		// Example: "file:/a/b/ui/preferences.ini" gives uiurl "file:/a/b/ui/" and baseurl
		// "file:/a/b/". Both keep their trailing slash.
		String urlString = theurl.toString();
		int theindex = urlString.lastIndexOf("/");
		uiurl = urlString.substring(0, theindex+1);

		int theindex2 = urlString.lastIndexOf("/", (theindex - 1));
		String theval = urlString.substring(0, (theindex2 + 1));
		System.out.println("Base URL: "+theval);
		baseurl = theval;
		return;
	}
	
	/**
	 * Get preferences from a property file.
	 * <p>
	 * The JavaHelp system is initially set up from a set of Java 
	 * properties contained in the 'preferences.ini' file found on
	 * the class path.
	 * 
	 */
	public void getPreferences() {

		System.out.println("Attempting to read local preferences...");
		try {

			// preferences.ini is looked up through this class's loader. If it is absent, props
			// stay empty and every preference uses its default.
			URL theurl =    // the local ini 
				(viewerClass == null ? (viewerClass = classForName("com.altevio.help.ui.PvswHelpViewer")) : viewerClass).
				getClassLoader().getResource("preferences.ini");
					
			if (theurl != null) {
				InputStream in = theurl.openStream();
				try {
					props.load(in);
				}
				finally {
					in.close();
				}
				// Only this overload derives the base URL. The URL overload leaves that to its
				// caller.
				setBaseURLtoParent(theurl);
				System.out.println("Successfully read local preferences...");
			}
		}
		catch (IOException ioe) {
			System.err.println("Error reading local preferences!");
			ioe.printStackTrace();
		}


	} // end getPreferences

	/**
	 * Get preferences from a property file.
	 * <p>
	 * The JavaHelp system is initially set up from a set of Java 
	 * properties read from the given URL.
	 * 
	 */
	public void getPreferences(URL theurl) {

		System.out.println("Attempting to read preferences from the com.altevio.help.ui plugin...");
		// Loads properties only. The Eclipse constructor calls setBaseURLtoParent separately.
		try {
			if (theurl != null) {
				InputStream in = theurl.openStream();
				try {
					props.load(in);
				}
				finally {
					in.close();
				}
				System.out.println("Successfully read preferences...");
			}
		}
		catch (IOException ioe) {
			System.err.println("Error reading preferences!");
			ioe.printStackTrace();
		}
	
	} // end getPreferences()
	/**
	 * Set preferences in preferences file; does nothing.
	 * 
	 */
	public void setPreferences() {
	}

	/**
	 * Assemble the classpath for JavaHelp systems based on the apps fileset.
	 * <p>
	 * The helpset_plugins setting, in the form 'com.altevio.help.docs.*',
	 * names the prefix of the folders containing javahelp files below the
	 * base URL. The UI directory and those folders are used to create the
	 * URLClassLoader that loads the javahelp files.
	 */
	public void setHelpSetClassPath() {
		int i = 0;
		Vector v = new Vector();
		String filerootdir = baseurl;
		File f1 = null;
		File files[] = null;

		// this is the root jar to start the search 
		cp = props.getProperty("helpset_plugins", "com.altevio.help.docs.*");

		// Only the first entry before ';' is used.
		int ind = cp.indexOf(";");
		if (ind > -1) {
			System.out.println("Note: multiple classpaths not implemented.");
			System.out.println("Your classpath was: "+cp);
			cp = cp.substring(0,ind);
			System.out.println("Class path is truncated to: "+cp);
		}

		// An entry without the ".*" suffix returns before urlcl is created.
		if (!cp.endsWith(".*")) {
			System.err.println("Invalid classpath: '"+cp+"'");
			return;
		}
		// Example: "com.altevio.help.docs.*" becomes the prefix "com.altevio.help.docs". The
		// filter below reads cp when it runs, so the suffix must be stripped first.
		cp = cp.substring(0, (cp.length() - 2)); // remove the trailing '.*'
		
		try {
			// baseurl must be an absolute file: URI for File to accept it.
			if (filerootdir != null) {
				f1 = new File(new URI(filerootdir));
			}
		}
		catch (URISyntaxException se) {
			
			System.out.println("URI syntax error");
			se.printStackTrace();
		}

		if (f1 != null) {
			
			FileFilter ff = new FileFilter() {
				public boolean accept(File f) {
					if (f.getName().startsWith(cp)) {
						return true;
					}
					return false;
				}
				
			};
	
			// Only direct children of the base directory whose names start with the prefix are
			// taken. java.io.File gives no ordering guarantee.
			files = f1.listFiles(ff);
			
			System.out.println("Helpset classpath is set to the following URLs:");
			
			// add the ini
			
			try {
				// The UI directory goes first on the class path, ahead of the helpset folders.
				URL thefileurl = new URL(uiurl); 
				if (thefileurl != null) {
					System.out.println(thefileurl.toString());
					v.addElement(thefileurl);
					i++;
				}
				else {
					System.out.println("uiurl was null unexpectedly.");
				}
			}
			catch (MalformedURLException mue) {
				mue.printStackTrace();
			}

			// get the helpset files
			
			for (int j = 0; j < files.length; j++) {
				try {
					URL thefileurl = files[j].toURL();
					if (thefileurl != null) {
						System.out.println(thefileurl.toString());
						v.addElement(thefileurl);
						i++;
					}
					else {
						System.out.println("fileurl was null unexpectedly.");
					}
				}
				catch (MalformedURLException mue) {
					mue.printStackTrace();
				}
			}
		}
		else {
			System.err.println("filerootdir is null");
		}

		URL urls[] = new URL[v.size()];
		v.copyInto(urls);
		urlcl = new URLClassLoader(urls);
		return;
	} // end setHelpSetClassPath()

	
	/**
	 * Callback for any user interaction with a hyperlink on this web page;
	 * followed directly by this Javahelp instance.
	 * 
	 */

	public void hyperlinkUpdate(HyperlinkEvent e) {
		Runtime r = Runtime.getRuntime();
		URL url = null;
		newurl = null;
		// This local props is the system properties, not the preferences field.
		Properties props = System.getProperties();
		String thename = props.getProperty("os.name");
		String cmdstr = null;
		
		// Only activation (click) events are handled. Hover events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
	
			url = e.getURL();
			String loc = (url != null) ? url.toString() : e.getDescription();
			String query = (url != null) ? url.getQuery() : null;
			String ref = (url != null) ? url.getRef() : null;
			String relativePath = null;
			
			if (loc.startsWith("http")) {
				try {
					// The external browser command is chosen by OS name: iexplore on Windows,
					// htmlview elsewhere.
					if (thename.startsWith("Win")) {
						cmdstr = "iexplore";
					}
					else {
						cmdstr = "htmlview";
					}
					r.exec(new String[] {cmdstr, loc});	 // invoke external browser
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
			else if (loc.startsWith("file")) {
				int ind = loc.indexOf("%baseurl%");
				if (ind >= 0) {
					// Example: "file:/%baseurl%/pkg/t.htm" keeps "pkg/t.htm" and prefixes baseurl,
					// giving "file:/a/b/pkg/t.htm".
					int ind2 = loc.indexOf("/", ind);
					relativePath = loc.substring(ind2+1,loc.length());
					relativePath = baseurl+relativePath;
					try {
						if (thename.startsWith("Win")) {
							cmdstr = "iexplore";
						}
						else {
							cmdstr = "htmlview";
						}
						r.exec(new String[] {cmdstr, relativePath});	 // invoke external browser
					}
					catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				else {  // topic alias file link
					int ind2 = loc.lastIndexOf("/");
					relativePath = loc.substring(ind2+1, loc.length());
					// A final segment "?pvswdocs.welcome" selects topic "pvswdocs.welcome". Any
					// other file link is shown inside the viewer.
					if (relativePath.startsWith("?")) {
						int x = relativePath.length();
						relativePath = relativePath.substring(1,x);
						setTopicID(relativePath);
					}
					else {
						helpViewer.setCurrentURL(e.getURL());				
					}
				}
			}
			else {
				System.out.println("Note: link did not start with http or file protocol.");
				// Other protocols are acted on only when the text starts with "?" as a topic
				// alias.
				if (loc.startsWith("?")) {
					setTopicID(loc.substring(1,loc.length()));
				}
			}
		}
	}
	
	/**
	* find the JEditorPane
	*/
	public JEditorPane findJEditorPane(Component o) {
	
		// Depth-first search that returns the first editor pane found. The recursion also assigns
		// the editorPane field along the way.
		if (o instanceof JEditorPane) {
			return (JEditorPane)o;
		} else if ((o != null) && (o instanceof Container)) {
	
			Container p = (Container)o;
	
			for(int i=0; i<p.getComponentCount(); i++) {
				editorPane = findJEditorPane(p.getComponent(i));
				if (editorPane != null) {
					return editorPane;
				}
			}
		}
		return null;
	}
	
	/**
	* used to display a page by stream that's not a URL
	* 
	* @param html A String containing the HTML snippet to display directly
	*/
	public void displayHtmlStream(String html) {
		// Replaces the viewer's content with raw HTML. editorPane is set by initHelpViewer.
		editorPane.setText(html);
	}
	

	/**
	 * Build the frame and invoke the Help System
	 * 
	 * @param hasTopic a boolean indicating whether this invoke has a topic
	 */
	public void initHelpViewer(boolean hasTopic, String theTopic, String thePresentation) {
		try {

			// Must run before findHelpSet, which searches urlcl.
			setHelpSetClassPath();

			String helpsetPath = props.getProperty("helpset");
	
			URL hsURL = HelpSet.findHelpSet(urlcl, helpsetPath);
			System.out.println("Helpset URL: "+hsURL);
	
			if (hsURL == null) {
				JOptionPane.showMessageDialog(null, 
					"Cannot obtain URL for helpset '"+helpsetPath+"'." +
					" Help is not functional.  \n Verify the helpset and" +
					" helpset_plugins settings in preferences.ini.",
					props.getProperty("title", "Example Help System"),
					JOptionPane.ERROR_MESSAGE
				);
				return;
			}
			else {
                System.out.println("Loading helpset content...");
                hs = new HelpSet(cl, hsURL);

				helpViewer = new JHelp(hs);
		
				JHelpContentViewer contentViewer = helpViewer.getContentViewer();
	
				viewerUI = (BasicContentViewerUI)contentViewer.getUI();
				
				editorPane = findJEditorPane(contentViewer);

				// Swapping out the default listener sends every clicked link through
				// hyperlinkUpdate instead of JavaHelp's own handling.
				editorPane.removeHyperlinkListener(viewerUI);
				editorPane.addHyperlinkListener(this);
		
				if (hasTopic) {
					setTopicID(theTopic);
					// thePresentation is read only when hasTopic is true. The no-arg constructor
					// passes null with hasTopic false.
					if (thePresentation.equals("help")) {
						helpViewer.setNavigatorDisplayed(false);
					}
				}

				// Set up the frame
		
				frame = new JFrame();
				// A non-numeric size or location preference throws NumberFormatException. The
				// catch below then leaves the frame unbuilt.
				frame.setSize(Integer.parseInt(props.getProperty("width", "600")),
								Integer.parseInt(props.getProperty("height", "600")));
				frame.setLocation(
								Integer.parseInt(props.getProperty("locationX", "0")),
								Integer.parseInt(props.getProperty("locationY", "100")));
				frame.setTitle(props.getProperty("title","Example Library"));

				// Set up the icon

				frame.addWindowStateListener(this);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent we) {
						windowStateChanged(we);
					}
				});
						
				URL newesthelpimage = urlcl.getResource("icons/helpviewer.gif");
			
				if (newesthelpimage != null) {
					ImageIcon helpTopicImageIcon = new ImageIcon(newesthelpimage);
					if ((helpTopicImageIcon != null)) {
						frame.setIconImage(helpTopicImageIcon.getImage());
					}
				}
				else {
					System.out.println("Note: Unable to load helpviewer icon.");
				}
		
				frame.getContentPane().add(helpViewer);

				// Inside Eclipse the window is hidden on close so it can be shown again.
				// Standalone, closing it exits the JVM.
				if (isEclipse) {
					frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				}
				else {
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				}
		
				frame.setVisible(true);
			}
		}
		catch (Exception ex) {
			System.err.println("Error loading documentation.");
			System.err.println(ex);
			ex.printStackTrace();
		}

	} // end initHelpViewer()


	/**
	 * Set the presentation look of the displayed Javahelp viewer. 
	 */
	public static void setPvswHelpViewerLookAndFeel() {
		Properties props = System.getProperties();
		String thename = props.getProperty("os.name");
		String lafClass = UIManager.getSystemLookAndFeelClassName();
		String lafClassGTK = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";

		// Non-Windows systems request GTK by class name. Any failure is ignored and the current
		// look and feel stays.
		String thelafclass = lafClassGTK;
		
		if (thename.startsWith("Win")) {
			thelafclass = lafClass;
		}
		
		try {
				UIManager.setLookAndFeel(thelafclass);	
		}
		catch (InstantiationException ie) {
		}

		catch (ClassNotFoundException cnfe) {
		}
		catch (UnsupportedLookAndFeelException ulafe) {
		}
		
		catch (IllegalAccessException iae) {
		}


		return;
	}

	
	/**
	 * Constructs a Help Viewer for a customized JavaHelp System <p>
	 * This default constructor does not set any specific topic to be displayed.
	 * When this is the result of a desire for Help, the specific topic must
	 * be set after the invoke.
	 * 
	 */
	
	public PvswHelpViewer() {

		// Preferences must be loaded before initHelpViewer reads helpset, sizes and title.
		getPreferences();
		isLocal = true;

		setPvswHelpViewerLookAndFeel();	// set which Java GUI version to use for Swing

		boolean has_homekeyword = false;
		initHelpViewer(has_homekeyword, "", null);
	} // end no-arg constructor

	
	/**
	 * Constructs a Help Viewer for a customized JavaHelp System <p>
	 * This constructor can have a specific topic to be displayed directly,
	 * such as <tt>pvswdocs.welcome</tt>.
	 * 
	 * @param theTopic A String containing the topic to display initially
	 */
	
	public PvswHelpViewer(String theTopic) {

		getPreferences();			// retrieve application preferences
		isLocal = true;
	
		setPvswHelpViewerLookAndFeel();	// set which Java GUI version to use for Swing
	
		boolean has_homekeyword = true;

		// The marker is resolved here because initHelpViewer passes the topic straight to
		// setTopicID.
		if (theTopic.equals("default_topic")) {
			theTopic = props.getProperty("default_topic", "pvswdocs.welcome");
		}
		
		initHelpViewer(has_homekeyword, theTopic, "book");

	} // end one-arg constructor
	
	
	/**
	 * Constructs a Help Viewer for a customized JavaHelp System <p>
	 * This constructor can have a specific topic to be displayed directly,
	 * such as <tt>pvswdocs.welcome</tt>.
	 * 
	 * @param theTopic A String containing the topic to display initially
	 * @param thePresentation A String containing the presentation to use initially
	 */
	
	public PvswHelpViewer(String theTopic, String thePresentation) {

		getPreferences();			// retrieve application preferences
		isLocal = true;
	
		setPvswHelpViewerLookAndFeel();	// set which Java GUI version to use for Swing
	
		boolean has_homekeyword = true;
		initHelpViewer(has_homekeyword, theTopic, thePresentation);

	} // end two-arg constructor

	
	/**
	 * Constructor from Eclipse
	 * 
	 * @param thefileurl
	 */
	public PvswHelpViewer(URL thefileurl) {
		
		isEclipse = true;

		setPvswHelpViewerLookAndFeel();
		
		// Reads the given file rather than searching the class path. Base and UI URLs are then
		// derived from that same file.
		getPreferences(thefileurl);

		setBaseURLtoParent(thefileurl);

		String theTopic = props.getProperty("default_topic", "pvswdocs.welcome");

		boolean has_homekeyword = true;
		initHelpViewer(has_homekeyword, theTopic, "book");
	}


	
	/**
	 * The main() method invokes the PvswHelpViewer multiple ways
	 * <p>Without arguments, this method displays the default topic.	
	 * <p>Calling with one argument of a topic ID value displays the topic ID in JavaHelp with navigator
	 * <blockquote><pre>
	 *     java -jar pvswhelpui.jar &lt;topic ID&gt; 
	 * </pre></blockquote>
	 * <p>Calling with two arguments of topic ID and 'help' displays the topic ID in JavaHelp without navigator
	 * <blockquote><pre>
	 *     java -jar pvswhelpui.jar &lt;topic ID&gt; help 
	 * </pre></blockquote>
	 * 
	 * @param args A list of String-type arguments
	 */ 

	public static void main(String[] args) {
		String theTopic = null;
		String thePresentation = null;
		
		setPvswHelpViewerLookAndFeel();

		boolean hasTopic = false;
		
		// With no arguments the configured default topic is shown. More than two arguments only
		// prints usage.
		switch (args.length) {
		case 0:
			theTopic = "default_topic";
			new PvswHelpViewer(theTopic);
			break;
			
		case 1:	// theTopic specified
			theTopic = args[0];

			new PvswHelpViewer(theTopic);
			break;

		case 2:	// both theTopic and thePresentation specified
			theTopic = args[0];
			thePresentation = args[1];
			new PvswHelpViewer(theTopic, thePresentation);
			break;
			
		default:	// any other use not allowed
			System.out.println(
				"Usage:  java -jar pvswhelpui.jar [topicid] [presentation]"
			);
			break;
		}

		// main() is done, but the other threads still run to fullfillment
	}

	static private Class viewerClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit in
	 * field initializers and expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

} // end PvswHelpViewer class

// end file PvswHelpViewer.java
