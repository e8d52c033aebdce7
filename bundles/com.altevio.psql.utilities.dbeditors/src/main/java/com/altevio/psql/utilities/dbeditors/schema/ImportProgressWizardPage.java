/*
 * Runs a schema import from a SQL script on a background thread and shows its progress on a wizard
 * page. Start creates an ImportTask that reads the model's input file statement by statement,
 * drops all tables once the first statement has been read, and executes each statement that does
 * not begin with "--", adding one unit of progress per statement read. Stop sets a volatile flag
 * that the loop checks before each statement. Because the task runs off the UI thread, it posts
 * every widget update through Display.asyncExec, and its final update sets page completion and
 * swaps which button is enabled.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.dbeditors.schema.model.DatabaseHelper;
import com.altevio.psql.utilities.dbeditors.schema.model.ImportSchemaWizardModel;
import com.altevio.psql.utilities.dbeditors.schema.model.SQLScriptReader;
import com.altevio.psql.utilities.dbeditors.schema.model.StatusExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportProgressWizardPage extends WizardPageExt {
    /**
     * Read-only log for the task's messages; it is cleared on each start and appended to only
     * inside runnables posted to the UI thread.
     */
    private Text errorTF;
    private ProgressMonitorPart progressMonitor;
    private Button startBtn, stopBtn;
    /**
     * Holds the most recent task so Stop can signal it; it stays null until Start is first
     * pressed.
     */
    private ImportTask importTask;

    public ImportProgressWizardPage(String pageName, String title, String titleDesc) {
	super(pageName, title, titleDesc, null);
    }

    public void applyPage() {

    }

    public void cancelPage() {
	System.out.println("canceled cleanup");
    }

    public void pageVisible() {
	ImportSchemaWizardModel model = (ImportSchemaWizardModel) getModel();
	setDescription("Click 'Start Import' to import the schema from " + model.getInFile());
    }

    public void createContent(Composite pane) {
	Composite parent = new Composite(pane, SWT.NONE);
	parent.setLayout(new GridLayout(1, false));
	parent.setLayoutData(new GridData(GridData.FILL_BOTH));

	Label l = new Label(parent, SWT.NONE);
	l.setText("Progress:");

	errorTF = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
	errorTF.setText("");
	GridData gd = new GridData(GridData.FILL_BOTH);
	gd.widthHint = 500;
	errorTF.setLayoutData(gd);
	errorTF.setBackground(pane.getDisplay().getSystemColor(SWT.COLOR_WHITE));

	Composite buttonComp = new Composite(parent, SWT.NONE);
	GridLayout gl = new GridLayout(2, true);
	gl.horizontalSpacing = 15;
	buttonComp.setLayout(gl);

	startBtn = new Button(buttonComp, SWT.NONE);
	startBtn.setText("Start Import");
	setButtonMinWidth(startBtn, 80);

	stopBtn = new Button(buttonComp, SWT.NONE);
	stopBtn.setText("Stop Import");
	// Stop starts disabled and is enabled only in startImport, so stopImport never sees a null
	// task.
	stopBtn.setEnabled(false);
	setButtonMinWidth(stopBtn, 80);

	// Progress bar under the buttons; the task reports into it through the monitor handed to run.
	progressMonitor = new ProgressMonitorPart(parent, new GridLayout(2, false), false);
	progressMonitor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	startBtn.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		startImport();
	    }
	});

	stopBtn.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		stopImport();
	    }
	});
	// The page starts incomplete and is marked complete only by updateMonitorDone after a run in
	// which failed stayed false.
	setPageComplete(false);
    }

    /**
     * Check if the contents of the panel are valid.
     */
    public void checkComplete() {
    }

    /**
     * Sets a width hint only when the button's natural width is below minWidth; for example, a
     * natural width of 62 with minWidth 80 gets a hint of 80, while a width of 95 keeps its
     * default layout data.
     */
    private void setButtonMinWidth(Button button, int minWidth) {
	Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	if (size.x < minWidth) {
	    GridData bd = new GridData();
	    bd.widthHint = minWidth;
	    button.setLayoutData(bd);
	}
    }

    /**
     * The buttons are swapped, the log is cleared and the monitor task is begun before the thread
     * starts, so the first worked call reaches a started task. The total is 1000 units and each
     * statement adds one, so a script of 250 statements fills a quarter of the bar.
     */
    private void startImport() {
	ImportSchemaWizardModel model = (ImportSchemaWizardModel) getModel();
	stopBtn.setEnabled(true);
	startBtn.setEnabled(false);
	errorTF.setText("");
	this.progressMonitor.beginTask("Import progress", 1000);
	importTask = new ImportTask(model, errorTF);
	// The import runs on a new thread so the dialog keeps responding; an exception that escapes
	// run is only printed.
	new Thread(new Runnable() {
	    public void run() {
		try {
		    importTask.run(progressMonitor);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}).start();
    }

    /**
     * Only sets the task's flag: the current statement finishes, the loop exits before the next
     * one, and updateMonitorDone then re-enables Start; since failed stays false, a stopped run
     * also marks the page complete.
     */
    private void stopImport() {
	importTask.stopExport();
    }

    /**
     * Carries the model, the log widget and its Display so the worker thread can post UI updates;
     * stopped is volatile because the UI thread writes it and the worker reads it.
     */
    class ImportTask implements IRunnableWithProgress {
	private ImportSchemaWizardModel model;
	private Text errorTF;
	private Display display;
	private volatile boolean stopped;
	/**
	 * Written only in the worker's catch block and read in updateMonitorDone on the same worker
	 * thread before anything is posted.
	 */
	private boolean failed;

	ImportTask(ImportSchemaWizardModel model, Text errorTF) {
	    this.model = model;
	    this.errorTF = errorTF;
	    // Captured once, while the task is built in startImport, and used for every later
	    // asyncExec.
	    this.display = errorTF.getDisplay();
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	    DatabaseHelper dbHelper = model.getDatabaseHelper();
	    try {
	        
	        // The script is opened and its first statement read before any table is dropped. If
	        // the drop throws, no statement runs and the page is not marked complete.
	        SQLScriptReader scriptReader = new SQLScriptReader(model.getInFile());
	        try {
	            String sqlStmt = scriptReader.readNextStmt();
	            dbHelper.dropAllTables();
	        
	            appendText("Executing SQL Script...");
	            // The loop ends when readNextStmt returns null at the end of the script or when
	            // stopped is set; the flag is checked between statements, never during one.
	            while (sqlStmt != null && !stopped) {
	                try {
	                    // Statements starting with "--" are skipped, but they are still read and
	                    // still counted as progress.
	                    if (!sqlStmt.startsWith("--")) {
	                            dbHelper.executeSQLStatement(sqlStmt);
	                    }
	                } catch (DBException e) { System.out.println(e); appendText("Statement failed: " + e); }
					updateMonitorWorked(monitor, 1);
					sqlStmt = scriptReader.readNextStmt();
				}
	        } finally {
	            // Releases the script on a normal end, a stop or an exception, before the outer
	            // catch runs.
	            scriptReader.close();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
			appendText("Import failed: " + e);
			updateMonitorDone(monitor);
		}
		updateMonitorDone(monitor);
	}

	public void stopExport() {
		this.stopped = true;
	}

	/**
	 * Runs after a normal end, a stop and a failure alike. After a failure it keeps the page
	 * incomplete; in each case it re-enables Start.
	 */
	void updateMonitorDone(final IProgressMonitor monitor) {
		// Taken on the worker before posting, so the posted runnable uses the value as it stood at
		// the time of the call.
		final boolean complete = !failed;
		display.asyncExec(new Runnable() {
			public void run() {
				monitor.done();

				setPageComplete(complete);
				stopBtn.setEnabled(false);
				startBtn.setEnabled(true);
			}
		});
	}

	/**
	 * Each increment is posted separately, so with many statements the UI thread receives one
	 * runnable per statement.
	 */
	void updateMonitorWorked(final IProgressMonitor monitor, final int worked) {
		display.asyncExec(new Runnable() {
			public void run() {
				monitor.worked(worked);
			}
		});
	}

	/**
	 * Writes one line per status, indented by five spaces and tagged [ERROR] for error severity or
	 * [WARNING] for any other severity; the list is iterated later on the UI thread, not at the
	 * time of the call.
	 */
	void appendErrorText(final List<StatusExt> errors) {
		display.asyncExec(new Runnable() {
			public void run() {
				for (IStatus status : errors) {
					errorTF.append("     ");
					errorTF.append(status.getSeverity() == IStatus.ERROR ? "[ERROR] " : "[WARNING] ");
					errorTF.append(status.getMessage());
					errorTF.append("\n");
				}
			}
		});
	}

	/**
	 * Each message becomes its own line in the log.
	 */
	void appendText(final String text) {
		display.asyncExec(new Runnable() {
			public void run() {
				errorTF.append(text);
				errorTF.append("\n");
			}
		});
	}
    }
}
