package com.altevio.psql.utilities.ddfbuilder.dbcheck.actions;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.DBTestBuilder;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.DBTestRunner;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.MetaTestBuilder;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.MetaTestRunner;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.DBCheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.TestUtils;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.viewer.DBCheckView;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDatabase;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDictionaryFile;
import com.altevio.psql.utilities.ui.actions.ViewBaseAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * Checks the tables of the selected database: the database test first, then, if it passes, the
 * table tests on every table the subclass lists; the results go to the database check view.
 */
public abstract class AbstractCheckAction extends ViewBaseAction
{
	/**
	 * The tables to check.
	 */
	public abstract List<ICheckMetaData> getMetaList();

	public void run(IAction action)
	{
		DDFDatabase database = (DDFDatabase) getStructuredSelection().getFirstElement();
		DBCheckView view = DBCheckView.showView();
		if (view == null)
			return;
		view.clearView();
		TestUtils.clear();
		List<ICheckMetaData> metaList = getMetaList();
		ResultsModel model = new ResultsModel(database.getDatabase());
		view.setModel(model);
		if (!metaList.isEmpty())
		{
			DBTestRunner dbRunner = new DBTestRunner(new DBTestBuilder(), model);
			dbRunner.runTests(metaList.subList(0, 1));
			if (!dbRunner.anyTestFailed())
				new MetaTestRunner(new MetaTestBuilder(), model).runTests(metaList);
		}
		view.refresh();
	}

	/**
	 * The check data of tables (their data file from the dictionary) and dictionary files; an
	 * entry whose file can't be found is logged and left out.
	 */
	protected List<ICheckMetaData> getCheckList(IFacet[] facets)
	{
		List<ICheckMetaData> list = new ArrayList<ICheckMetaData>();
		for (int i = 0; facets != null && i < facets.length; i++)
		{
			try
			{
				if (facets[i] instanceof IMetaData)
					list.add(DBCheckMetaData.getObject((IMetaData) facets[i]));
				else if (facets[i] instanceof DDFDictionaryFile)
					list.add(DBCheckMetaData.getObject(facets[i].getName(), ((DDFDictionaryFile) facets[i]).getDatabase()));
			}
			catch (Exception e)
			{
				DDFBuilderPlugin.getDefault().log(e);
			}
		}
		return list;
	}
}
