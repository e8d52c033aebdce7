/*
 * Runs the tests over each table's metadata inside a cancellable progress dialog and adds one
 * FacetResults per table to the results model. Unlike DBTestRunner, every test runs on every
 * table, and tables keep running until the user cancels. A test that throws is logged and recorded
 * as an ERROR row, so the remaining tests still run. executeTests fetches the active shell from
 * Display, so it needs the SWT UI thread.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.FacetResults;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ICheckMetaData;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.ResultsModel;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.StatusType;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.model.TestResult;
import com.altevio.psql.utilities.ddfbuilder.dbcheck.tests.IDDFTest;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class MetaTestRunner extends AbstractTestRunner {

	private ProgressMonitorDialog progressDlg;
	
	public MetaTestRunner(AbstractDDFTestBuilder builder, ResultsModel resultsModel) {
		super(builder, resultsModel);
	}
	
	@Override
	protected void executeTests(List<ICheckMetaData> metaData) {
		
		progressDlg = new ProgressMonitorDialog(Display.getDefault()
				.getActiveShell());
		
		try {
			// With fork set to true, the runnable runs off the UI thread and cancelling is
			// allowed. The call returns only when the runnable ends, so the list is cleared
			// afterwards.
			progressDlg.run(true, true, new DBTestThread(metaData));
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}
	}


	private boolean runTests(ICheckMetaData metaData) {
		FacetResults results = new FacetResults(metaData.getTableName());
		isTestFailed = false;
		try {
			for (IDDFTest aTest : testList) {
				try {
					aTest.executeTest(metaData);
					results.addResult(aTest.getResults());
					
					// Tracks the combined status after each test that completes, but it never ends
					// the loop.
					isTestFailed = (results.getStatus() == StatusType.ERROR
							|| results.getStatus() == StatusType.WARNING);
				} catch (Exception e) {
					// NLS.bind puts the test's description into the message pattern. The wrapper
					// exception adds the table name and keeps the original cause for the log.
					String msg = NLS.bind(Messages.MetaTestRunner_0,
							aTest.getDesc());
					Exception eInfo = new Exception(msg + ": " //$NON-NLS-1$
							+ metaData.getTableName(), e);
					DDFBuilderPlugin.getDefault().log(eInfo);
					// The crash becomes a single ERROR row naming the test, so the table's result
					// shows which check broke.
					List<TestResult> result = new ArrayList<TestResult>();
					TestResult r = new TestResult(Messages.MetaTestRunner_2,
							StatusType.ERROR,
							Messages.MetaTestRunner_3 + ": " //$NON-NLS-1$
									+ aTest.getDesc(), "");
					result.add(r);
					results.addResult(result);
				}
			}	
		
			// Added once, after all tests. Anything thrown while building the result is logged and
			// that table gets no entry.
			resultsModel.addTableResult(results);
		} catch (Exception e) {
			DDFBuilderPlugin.getDefault().log(e);
		}
		return !isTestFailed;
	}
	
	class DBTestThread implements IRunnableWithProgress {

	
		private List<ICheckMetaData> metaList;

		public DBTestThread(List<ICheckMetaData> metaData) {
			metaList = metaData;
		}

		@Override
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			// Total work equals the number of tables, and each table adds 1 through worked.
			monitor.beginTask(Messages.MetaTestRunner_6, metaList.size());

			for (ICheckMetaData meta : metaList) {
				// Cancel is checked only between tables, so the table being tested always
				// finishes.
				if (monitor.isCanceled())
					break;

				monitor.subTask(Messages.MetaTestRunner_7 + ": " + meta.getTableName()); //$NON-NLS-1$

				runTests(meta);

				monitor.worked(1);
			}
			
			monitor.done();
		}
	}
}
