/*
 * Lets the user pick a file and opens it in the workbench's default editor for that file name, or
 * in the default text editor if there is none. checkEditors lazily collects, once, the lowercase
 * extensions declared by editor contributions. getFile turns them into dialog filters and shows
 * either a plain SWT file dialog or EncodedFileOpenDlg, depending on the "fileencoding.dialog"
 * preference. It stores the chosen encoding in m_strFileEncoding, which run passes to
 * FileEditorInput. checkEditors must run before getFile, which reads the size of extList.
 */
package com.altevio.ui.actions;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;
import com.altevio.ui.dialogs.EncodedFileOpenDlg;
import com.altevio.ui.editors.FileEditorInput;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenFileAction extends Action {
  private static final String EDITOR_PLUGIN = "org.eclipse.ui";
  private static final String EDITOR_EXT_POINT = "editors";
  private static final String TAG_EDITOR = "editor";
  private static final String ATT_EXTENSIONS = "extensions";
  @SuppressWarnings("unused")
  private static final String ATT_LAUNCHER = "launcher";
  @SuppressWarnings("unused")
  private static final String ATT_CLASS = "class";
  private IWorkbenchWindow window;
  /**
   * Null until checkEditors first runs; after that it is a list of distinct lowercase extension
   * strings that is never rebuilt.
   */
  private List extList;
  
  /**
   * Empty after the plain file dialog; otherwise it holds what EncodedFileOpenDlg reported for the
   * last file chosen.
   */
  private String m_strFileEncoding = "";


  public OpenFileAction() {
    super();
    setText(Messages.LABEL_OPEN.toString());
    setActionDefinitionId("com.altevio.pvsw.ui.fileOpen");
    setId("com.altevio.pvsw.ui.fileOpen");
  }

  public void run() {
    checkEditors();
    File file = getFile();
    //Open the default editor for the file if there is an input file
    if ((null != file) && (file.exists()) ) {

      String edId = null;
      try {
        IEditorRegistry reg = PlatformUI.getWorkbench().getEditorRegistry();

        IEditorDescriptor desc = reg.getDefaultEditor(file.getName());

        // A name with a registered default editor opens in that editor's id; any other name opens
        // in the default text editor.
        edId = (desc == null) ? "org.eclipse.ui.DefaultTextEditor" : desc.getId();

        PlatformUI.getWorkbench().getActiveWorkbenchWindow().
          getActivePage().openEditor(new FileEditorInput(file, m_strFileEncoding), edId);
      } catch (Exception err) {
        MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
        messageBox.setText(Messages.OPEN_FILE_TITLE.toString());
        messageBox.setMessage(Messages.OPEN_FILE_FAILURE_MSG.toString() + "\n" + "\n" + file.getPath() + "\n" + "\n" + err.getMessage());
        messageBox.open();        
      }    
    } else if (null != file) {
      // A null file, from a cancelled dialog or an empty path, shows nothing; only a chosen path
      // that does not exist gets this error.
      MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
      messageBox.setText(Messages.OPEN_FILE_TITLE.toString());
      messageBox.setMessage(Messages.OPEN_FILE_DOES_NOT_EXIST_MSG.toString() + "\n" + "\n" + file.getPath());
      messageBox.open();      
    }
  }

  private File getFile() {
    String filepath = null;
    String[] filterExtensions;
    int i = 0;
    
    // One slot for each extension plus one for the trailing "*.*" catch-all.
    filterExtensions = new String[extList.size() + 1];

    for (Iterator iter = extList.iterator(); iter.hasNext();) {
      String ext = "*." + (String) iter.next();

      // Moves "*.sql" to the front so it becomes the first filter: for [txt, sql, xml] the loop
      // gives [*.sql, *.txt, *.xml], then *.*. The entry it displaces takes slot i, so no filter
      // is lost.
      if ( (ext.compareToIgnoreCase("*.sql") == 0) && (i > 0)) {
    	  String strTmp = filterExtensions[0];
    	  filterExtensions[0] = ext;
    	  filterExtensions[i++] = strTmp;
      } else {
    	  filterExtensions[i++] = ext;
      }  
    }

    filterExtensions[i] = "*.*";
    
    IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
    boolean bEncodingDialog = store.getBoolean("fileencoding.dialog");
    
    if (bEncodingDialog) {
    	FileDialog dlg = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
    	IPreferenceStore prefStore = Plugin.getDefault().getPreferenceStore();
    	String strLastDir = prefStore.getString("filepath.file.open.save");
    	// An empty saved directory falls back to the working directory of the process.
    	if ("".equals(strLastDir)) {
    		strLastDir = System.getProperty("user.dir");
    	}

    	dlg.setFilterPath(strLastDir);
    	dlg.setFilterExtensions(filterExtensions);

    	filepath = dlg.open();
    	// The filter path is saved even when the user cancels, so the next dialog starts where the
    	// user last browsed.
    	prefStore.setValue("filepath.file.open.save", dlg.getFilterPath());
    	m_strFileEncoding = "";
    } else {
        EncodedFileOpenDlg dlg = new EncodedFileOpenDlg(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), filterExtensions);
        dlg.open();
        filepath = dlg.getFilePath();
        m_strFileEncoding = dlg.getFileEncoding();
    }
    
    File file = null;
    if ((filepath != null) && (filepath.length() > 0)) {
    	file = new File(filepath);
    }
    
    return file;
  }

  /**
   * False when no editor contribution declares extensions; the open dialog would then offer only
   * "*.*".
   */
  public boolean hasEditors() {
    checkEditors();
    return !extList.isEmpty();
  }

  private void checkEditors() {
    if (extList == null) {
      extList = new LinkedList();
      IExtensionRegistry reg = Platform.getExtensionRegistry();
      IExtensionPoint ext = reg.getExtensionPoint(EDITOR_PLUGIN, EDITOR_EXT_POINT);
      if (ext != null) {
        IExtension[] extensions = ext.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
          IExtension extension = extensions[i];

          IConfigurationElement[] elements = extension.getConfigurationElements();
          for (int j = 0; j < elements.length; j++) {
            if (elements[j].getName().equals(TAG_EDITOR)) {
              String extStr = elements[j].getAttribute(ATT_EXTENSIONS);
              // Values are lowercased before the duplicate check, so "SQL" and "sql" from two
              // editors give a single entry.
              if ((extStr != null) && (extStr.length() > 0) && (!extList.contains(extStr.toLowerCase()))) {
                extList.add(extStr.toLowerCase());
              }
            }
          }

        }

      }
    }
  }
  
  public String getFileEncoding() {
	  return m_strFileEncoding;
  }
  
}
