/*
 * Contributes the four column-editing actions to the toolbar and Edit menu of DDF editors, and
 * adds two view actions to the Window menu. initActions creates each action lazily, once, so the
 * toolbar, the menu and the enable methods all share the same instances. Every contribute and
 * setActiveEditor call runs it first. The enable methods do not, so one of those calls must have
 * happened before them.
 */
package com.altevio.psql.utilities.ddfbuilder.action;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributor for DDF Editors
 */
public class DDFEditorContributor extends EditorActionBarContributor
{
	// our actions
	private CreateColumn create = null;
	private CreateNullableColumn createNullable = null;
	private SplitColumn split = null;
	private MergeColumn merge = null;

	/**
	 * Called to add actions to the toolbar
	 */
	public void contributeToToolBar(IToolBarManager toolBar)
	{
		initActions();
		
		toolBar.add(create);
		toolBar.add(createNullable);
		toolBar.add(split);
		toolBar.add(merge);
	}
	
	/**
	 * Add action definitions to the menu options
	 */
	public void contributeToMenu(IMenuManager menu)
	{
		// add menu items to the view menu
		IMenuManager viewMenu = menu.findMenuUsingPath("window"); //$NON-NLS-1$
		// With a preferences item present, both view actions go just before it, and a separator is
		// placed after the one found by ViewDefinitionErrors.name; otherwise both are appended at
		// the end.
		if (viewMenu.find("preferences")!=null) //$NON-NLS-1$
		{
			viewMenu.insertBefore("preferences", new ViewExistingDefinition()); //$NON-NLS-1$
			viewMenu.insertBefore("preferences", new ViewDefinitionErrors()); //$NON-NLS-1$
			viewMenu.insertAfter(ViewDefinitionErrors.name, new Separator());
		}
		else
		{
			viewMenu.add(new ViewExistingDefinition());
			viewMenu.add(new ViewDefinitionErrors());
		}
		
		
		IMenuManager editMenu = menu.findMenuUsingPath("edit"); //$NON-NLS-1$
		editMenu.add( new Separator() );
		
		// actions
		initActions();
		editMenu.add(create);
		editMenu.add(createNullable);
		editMenu.add(split);
		editMenu.add(merge);
	}

	/**
	 * Each editor switch disables create, split and merge, while createNullable keeps its current
	 * state; they come back on only through the enable methods.
	 */
	public void setActiveEditor(IEditorPart targetEditor)
	{
		initActions();

		// Disable actions
		enableCreateActions(false);
		enableSplitAction(false);
		enableMergeAction(false);
	}

	public void enableCreateActions(boolean enable)
	{
		create.setEnabled(enable);
	}
	
	public void enableCreateNullActions(boolean enable)
	{
		createNullable.setEnabled(enable);
	}
	
    public void enableSplitAction(boolean enable)
    {
        split.setEnabled(enable);
    }

    public void enableMergeAction(boolean enable)
    {
        merge.setEnabled(enable);
    }
	
	/**
	 * The null checks make repeated calls harmless and keep the same instances already added to
	 * the toolbar and menus.
	 */
	private void initActions()
	{
		if(create == null)
		{
			create = new CreateColumn();
		}
		if(createNullable == null)
		{
			createNullable = new CreateNullableColumn();
		}
		if(split == null)
		{
			split = new SplitColumn();
		}
		if(merge == null)
		{
			merge = new MergeColumn();
		}
	}
}
