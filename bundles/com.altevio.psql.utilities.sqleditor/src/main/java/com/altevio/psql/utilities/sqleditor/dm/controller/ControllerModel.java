package com.altevio.psql.utilities.sqleditor.dm.controller;

import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.dm.ISQLSource;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetModel;
import com.altevio.psql.utilities.sqleditor.dm.model.ResultSetTableModel;
import com.altevio.ui.views.datagrid.DataGrid;
import com.altevio.ui.views.datagrid.IDataGridModel;
import com.altevio.ui.views.textoutput.TextOutput;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/*
 * Controller Model - Keeps track of the state of the DM Controller.
 */
public class ControllerModel
{
	/** Local Variables */
	// map of workbench window and window info
	private Map									windowMap	= new HashMap();

	/**
	 * This controller is registered as part and window listener on each window the first time
	 * getWindowInfo sees it.
	 */
	private SQLDMExecutionController			controller;
	/**
	 * One flag for the whole model, not per window. It is set once a DataGrid has been filled and
	 * cleared when the grid closes.
	 */
	private boolean								showGrid	= false;

	/** Local Methods */
	ControllerModel(SQLDMExecutionController controller)
	{
		this.controller = controller;
	}

	EditorInfo createEditorInfo()
	{
		return new EditorInfo();
	}

	void addEditorInfo(IEditorInput input, IDatabase database, IDataGridModel gridModel)
	{
		// Replaces any info stored for this input. The old grid model is disposed here only when
		// it does not report disposeOnDeactivate.
		EditorInfo editorInfo = new EditorInfo();
		// set the database associated with the editor input
		editorInfo.database = database;
		// set the grid model
		editorInfo.gridModel = gridModel;
		// now set the editor input and editor info object in the map, 
		EditorInfo editorInfoTemp = (EditorInfo) getWindowInfo().editorInfoMap.put(input, editorInfo);
		// and potentially dispose of the previous info object
		if (editorInfoTemp != null && editorInfoTemp.gridModel != null)
		{
			/*
			 * check for AutoDispose & dispose it
			 */
			if (!editorInfoTemp.gridModel.disposeOnDeactivate())
				editorInfoTemp.gridModel.dispose();
		}
	}

	DataGrid getDataGrid(IWorkbenchWindow window)
	{
		return getDataGrid(window, true);
	}

	/**
	 * With create false this returns only the cached view, possibly null. It never finds or opens
	 * one.
	 */
	DataGrid getDataGrid(IWorkbenchWindow window, boolean create)
	{
		IWorkbenchPage page = window.getActivePage();
		WindowInfo winInfo = getWindowInfo(window);
		DataGrid dg = winInfo.dg;
		if (create && dg == null)
		{
			try
			{
				//find the reference to it, but dont instentiate the view
				IViewReference viewRef = page.findViewReference("com.altevio.ui.views.datagrid.DataGrid");
				if (viewRef == null)
				{
					//no DataGrid found, so show one (instantiate the view)
					page.showView("com.altevio.ui.views.datagrid.DataGrid", null, IWorkbenchPage.VIEW_VISIBLE);
					// The view is looked up again after showView, so the reference for the view
					// just opened is the one used.
					viewRef = page.findViewReference("com.altevio.ui.views.datagrid.DataGrid");
				}
				// now get a reference to the view (and instantiate it, if neccesary)
				dg = (DataGrid) viewRef.getView(true);
				winInfo.dg = dg;
			}
			catch (PartInitException e)
			{
				// On failure the cache stays null, so the next call with create set tries again.
				ControllerSupport.logError(e);
			}
		}
		return dg;

	}

	void dataGridClosed(IWorkbenchPart part)
	{
		setShowGrid(false);
		getWindowInfo(part.getSite().getWorkbenchWindow()).setDataGrid(null);
	}

	boolean getShowGrid()
	{
		return showGrid;
	}

	void setShowGrid(boolean showGrid)
	{
		this.showGrid = showGrid;
	}

	boolean isDataGridShowing(IWorkbenchWindow window)
	{
		IWorkbenchPage page = window.getActivePage();
		// True whenever a reference exists on the active page, even if the view part has not been
		// instantiated.
		if (page.findViewReference("com.altevio.ui.views.datagrid.DataGrid") != null)
			return true;

		return false;
	}

	void setTextOutputView(IWorkbenchWindow window, TextOutput tov)
	{
		getWindowInfo(window).setTextOutputView(tov);
	}

	/**
	 * Grids that show rows of the database are made read-only while an SQL task runs in it, unless
	 * their model is read-only anyway.
	 */
	void setDataGridReadonly(IDatabase database, boolean readonly, Object originator)
	{
		for (Iterator it = windowMap.values().iterator(); it.hasNext();)
		{
			WindowInfo winInfo = (WindowInfo) it.next();
			if (winInfo != null && winInfo.dg != null && winInfo.dg.getModel() instanceof ResultSetTableModel)
			{
				ResultSetTableModel tm = (ResultSetTableModel) winInfo.dg.getModel();
				if (tm.getModel().getDatabase() == database && !tm.isReadOnly())
					winInfo.dg.setReadonly(readonly);
			}
		}
	}

	TextOutput getTextOutputView(IWorkbenchWindow window)
	{
		IWorkbenchPage page = window.getActivePage();
		TextOutput tov = null;
		WindowInfo winInfo = getWindowInfo(window);
		tov = winInfo.tov;
		if (tov != null)
		{
			//make sure that its on "top"
			page.bringToTop(tov);
			return tov;
		}
		else
		{
			try
			{
				//find the reference to it, but dont instentiate the view
				IViewReference viewRef = page.findViewReference("com.altevio.ui.views.textoutput.TextOutput");
				if (viewRef == null)
				{
					//no TextOutputView found, so show one (instantiate the view)
					page.showView("com.altevio.ui.views.textoutput.TextOutput", null, IWorkbenchPage.VIEW_VISIBLE);
					viewRef = page.findViewReference("com.altevio.ui.views.textoutput.TextOutput");
				}
				// now get a reference to the view (and instantiate it, if neccesary)
				tov = (TextOutput) viewRef.getView(true);
				// Cached per window so later calls skip the lookup. The cache is cleared when the
				// view closes.
				winInfo.tov = tov;
			}
			catch (PartInitException e)
			{
				ControllerSupport.logError(e);
			}
			//make sure that its on "top"
			page.bringToTop(tov);
			return tov;
		}
	}

	IDatabase getEditorDatabase(ISQLSource editor)
	{
		return editor.getDatabase();
	}

	EditorInfo getEditorInfo(ISQLSource editor)
	{
		IEditorInput input = editor.getEditorInput();
		return (EditorInfo) getWindowInfo().editorInfoMap.get(input);
	}

	void removeEditorInfo(ISQLSource editor)
	{
		// If there is no editor, then return
		if (editor == null)
			return;
		// Get the info backing the editor, dispose its grid model and forget it.
		EditorInfo info = getEditorInfo(editor);
		// Unlike replacement in addEditorInfo, the grid model is disposed here regardless of
		// disposeOnDeactivate.
		if (info != null)
		{
			if (info.gridModel != null)
				info.gridModel.dispose();
			getWindowInfo().editorInfoMap.remove(editor.getEditorInput());
		}
	}

	void removeWindow(IWorkbenchWindow window)
	{
		windowMap.remove(window);
	}

	WindowInfo getWindowInfo()
	{
		return getWindowInfo(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	WindowInfo getWindowInfo(IWorkbenchWindow window)
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Listeners are added only for a window not yet in the map. Because removeWindow drops the
		// entry, a window seen again would register them again.
		if (!windowMap.containsKey(window))
		{
			window.getActivePage().addPartListener(controller);
			workbench.addWindowListener(controller);
		}
		WindowInfo winInfo = (WindowInfo) windowMap.get(window);
		// A window may be in the map without info only if null was stored, so info is created
		// lazily here.
		if (winInfo == null)
		{
			winInfo = new WindowInfo();
			windowMap.put(window, winInfo);
		}
		return winInfo;
	}

	IDataGridModel createDataGridModel(IDatabase theDatabase, Statement stmt, String subSql, String tableName)
	{
		IDataGridModel returnValue = null;
		ResultSet resultSet = null;
		try
		{
			resultSet = stmt.getResultSet();
			// For sql statements that do not return anything (inserts, updates, etc)
			if (resultSet == null)
				{
					stmt.close();
					return null;
				}
			// The result set is passed on open and is not closed here.
			ResultSetModel gridModel = new ResultSetModel(theDatabase, resultSet, subSql);
			returnValue = new ResultSetTableModel(tableName, gridModel);
		}
		catch (Exception e)
		{
			ControllerSupport.showError(e);
			try
			{
				if (resultSet != null)
					resultSet.close();
				stmt.close();
			}
			catch (Exception closeEx)
			{
				// nothing more to do here
			}
		}
		return returnValue;
	}

	/** Private Classes */

	/*
	 * Editor Info
	 */
	class EditorInfo
	{
		private IDataGridModel	gridModel;
		private IDatabase		database;

		public IDataGridModel getGridModel()
		{
			return gridModel;
		}

		public IDatabase getDatabase()
		{
			return database;
		}

		public void setGridModel(IDataGridModel gridModel)
		{
			// Passing null disposes the current model and leaves none.
			if (this.gridModel != null)
				this.gridModel.dispose();
			this.gridModel = gridModel;
		}
	}

	/*
	 * Window Info
	 */
	class WindowInfo
	{
		private TextOutput	tov;
		private DataGrid	dg;
		private Map			editorInfoMap	= new HashMap();

		public DataGrid getDataGrid()
		{
			return dg;
		}

		public void setDataGrid(DataGrid dg)
		{
			this.dg = dg;
		}

		public TextOutput getTextOutputView()
		{
			return tov;
		}

		public void setTextOutputView(TextOutput tov)
		{
			this.tov = tov;
		}
	}

}
