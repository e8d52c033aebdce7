/*
 * Editor action contributor that adds content-assist, content-format and content-tip entries to
 * the Edit menu and points them at whichever editor becomes active. The three retarget actions are
 * created once from the plugin's resource bundle and placed in the menu by contributeToMenu. Each
 * setActiveEditor call then rebinds them to the active editor's own actions registered under the
 * matching ids.
 */
package com.altevio.psql.utilities.sqleditor.actions;

import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;

/**
 * Contributes interesting actions to the desktop's workbench menu and toolbar.
 */
public class SQLEditorContributor extends TextEditorActionContributor {
	
	protected RetargetTextEditorAction fContentAssistProposal;
	protected RetargetTextEditorAction fContentAssistTip;
	protected RetargetTextEditorAction fContentFormatProposal;

	
	
	public SQLEditorContributor(){
	    super();
	    	    
	    ResourceBundle bundle = SqlEditorPlugin.getDefault().getResourceBundle();

		// The trailing dot makes each key a prefix, so the label and tooltip text are read from
		// bundle keys that begin with that prefix.
		fContentAssistProposal= new RetargetTextEditorAction(bundle, "ContentAssistProposal."); //$NON-NLS-1$
		fContentFormatProposal= new RetargetTextEditorAction(bundle, "ContentFormatProposal."); //$NON-NLS-1$
		fContentAssistTip= new RetargetTextEditorAction(bundle, "ContentAssistTip."); //$NON-NLS-1$
	    
	}
	public void contributeToMenu(IMenuManager menu) {
		// When no edit menu exists, the three actions are not added to any menu.
		IMenuManager editMenu = menu.findMenuUsingPath("edit"); //$NON-NLS-1$
		if (editMenu != null) {
			editMenu.add(new Separator());
			editMenu.add(fContentAssistProposal);
			editMenu.add(fContentFormatProposal);
			editMenu.add(fContentAssistTip);
		}
			
	}
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// This method adds only a separator and does not call super, so the three retarget actions
		// appear in the Edit menu only.
		toolBarManager.add(new Separator());
	}
	
	public void setActiveEditor(IEditorPart part){
	    super.setActiveEditor(part);
	    
	    // Stays null for a part that is not a text editor, and that null is what the three lookups
	    // below receive.
	    ITextEditor editor= null;
	
		if (part instanceof ITextEditor){
		    editor= (ITextEditor) part;
		}
		
		fContentAssistProposal.setAction(getAction(editor, "ContentAssistProposal")); //$NON-NLS-1$
		fContentFormatProposal.setAction(getAction(editor, "ContentFormatProposal")); //$NON-NLS-1$
		fContentAssistTip.setAction(getAction(editor, "ContentAssistTip")); //$NON-NLS-1$
		
		
	    // Only an SQLEditor gets its status line and global action handlers refreshed after the
	    // retarget actions are rebound.
	    if (part instanceof SQLEditor) {
	    	    ((SQLEditor)part).updateStatusLine();
	    	    ((SQLEditor)part).updateGlobalActionsEditor();
	    }

	}

}
