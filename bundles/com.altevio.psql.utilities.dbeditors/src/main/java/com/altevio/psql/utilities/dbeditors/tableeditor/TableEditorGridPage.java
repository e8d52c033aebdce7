package com.altevio.psql.utilities.dbeditors.tableeditor;

import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.EditorPageLayout;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A page of the table editor: a grid with the layout's columns, one row per element of the table
 * model, and buttons that add and remove elements. A subclass gives the grid its label provider,
 * cell editors and cell modifier, then calls refresh().
 */
public abstract class TableEditorGridPage
{
	protected final TableEditor editor;
	protected final TableViewer viewer;
	private final Composite control;

	protected TableEditorGridPage(Composite parent, TableEditor editor, EditorPageLayout layout, String addLabel,
		String removeLabel)
	{
		this.editor = editor;
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));

		Table table = new Table(control, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		String[] properties = new String[layout.getCount()];
		for (int i = 0; i < layout.getCount(); i++)
		{
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(layout.getLabel(i));
			column.setWidth(layout.getWidth(i));
			properties[i] = layout.getAttribute(i);
		}
		viewer = new TableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setColumnProperties(properties);

		Composite buttons = new Composite(control, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		Button add = new Button(buttons, SWT.PUSH);
		add.setText(addLabel);
		add.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					add();
				}
				catch (CoreException ex)
				{
					DBEditorsPlugin.getDefault().showDialogAndLog(ex);
				}
			}
		});
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText(removeLabel);
		remove.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				if (element == null)
					return;
				try
				{
					remove(element);
				}
				catch (CoreException ex)
				{
					DBEditorsPlugin.getDefault().showDialogAndLog(ex);
				}
				changed();
			}
		});
	}

	/** Adds an element to the table model and starts editing its name. */
	protected abstract void add() throws CoreException;

	/** Takes the element out of the table model. */
	protected abstract void remove(Object element) throws CoreException;

	/** The rows: the table model's elements of this page. */
	protected abstract Object[] getElements() throws CoreException;

	public Control getControl()
	{
		return control;
	}

	public void refresh()
	{
		try
		{
			viewer.setInput(getElements());
		}
		catch (CoreException e)
		{
			DBEditorsPlugin.getDefault().showDialogAndLog(e);
		}
	}

	protected ITableModel getTableModel()
	{
		return editor.getModel().getTableModel();
	}

	protected void changed()
	{
		refresh();
		editor.modelChanged();
	}
}
