/*
 * Runs a schema export on a worker thread and shows its progress, errors and warnings on a wizard
 * page. The Start button calls startExport, which sizes the progress monitor from the model's
 * selection and runs a fresh ExportTask on a new thread. The task creates and clears the dump
 * tables, dumps tables and then each selected entity through StoredProcedureHelper, and after each
 * step reads dump-table rows to collect errors into the model. All widget updates from the worker
 * go through Display.asyncExec, because SWT widgets may only be touched on the UI thread. Stop
 * sets a volatile flag that the task checks between steps, and applyPage later writes the SQL
 * script and error log from the model.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.dbeditors.schema.model.DatabaseEntity;
import com.altevio.psql.utilities.dbeditors.schema.model.DumpOutputAnalyser;
import com.altevio.psql.utilities.dbeditors.schema.model.DumpTableIterator;
import com.altevio.psql.utilities.dbeditors.schema.model.ErrorLogWriterHelper;
import com.altevio.psql.utilities.dbeditors.schema.model.ExportSchemaWizardModel;
import com.altevio.psql.utilities.dbeditors.schema.model.SQLScriptHelper;
import com.altevio.psql.utilities.dbeditors.schema.model.StatusExt;
import com.altevio.psql.utilities.dbeditors.schema.model.StoredProcedureHelper;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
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

/**
 * The second page of the Export wizard. It shows the progress of the database export operation.
 * 
 */
public class ExportProgressWizardPage extends WizardPageExt
{
  /**
   * Read-only log area that receives progress lines and indented error or warning lines; it is
   * cleared at the start of each export.
   */
  private Text errorTF;
  private ProgressMonitorPart progressMonitor;
  private Button startBtn;
  private Button stopBtn;
  /**
   * Set by startExport. The Stop button is only enabled after that, so stopExport finds a task
   * when it is invoked from the button.
   */
  private ExportTask exportTask;

  public ExportProgressWizardPage(String name, String title, String description)
  {
    super(name, title, description, null);
  }


  /**
   * Writes the SQL script for the selected entities, then the error log built from the model's
   * error list. Each step has its own try block, so a failed script write still lets the log be
   * written, and neither failure is rethrown.
   */
  @Override
  public void applyPage()
  {
    ExportSchemaWizardModel model = (ExportSchemaWizardModel) getModel();
    
    // output statements
    SQLScriptHelper sqlHelper = new SQLScriptHelper(model.getDatabaseHelper(), model.getOutFile(), model.getFileEncoding());
    
    try
    {
      sqlHelper.outputDumpTables(model.getSelectedEntities());
    } catch (Exception e)
    {
      // TODO handle error
      e.printStackTrace();
    }
    
    // write error log file
    ErrorLogWriterHelper errorWriterHelper = new ErrorLogWriterHelper();
    try
    {
      errorWriterHelper.writeErrorLogFile(model.getErrorLogFile(), model.getErrorList(), model.getFileEncoding());
    } catch (IOException e)
    {
      // TODO handle error
      e.printStackTrace();
    }
    
  }

  @Override
  public void cancelPage()
  {
    System.out.println("canceled cleanup");
  }

  /**
   * Recomputed every time the page is shown, so the description names the model's output file as
   * it is at that moment.
   */
  @Override
  public void pageVisible()
  {
    ExportSchemaWizardModel model = (ExportSchemaWizardModel) getModel();
    setDescription("Click 'Start Export' to export the schema to " + model.getOutFile());
  }

  /**
   * Builds a one-column layout: the log area, a row with two equal-width columns for Start and
   * Stop, then the progress monitor. Stop starts disabled and the page starts incomplete; only a
   * finished run marks it complete.
   */
  @Override
  public void createContent(Composite parent)
  {
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayout(new GridLayout(1, false));
    c.setLayoutData(new GridData(GridData.FILL_BOTH));

    
    new Label(c, SWT.NONE).setText("Progress:");
    errorTF = new Text(c, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
    errorTF.setText("");
    GridData gerrorTF = new GridData(GridData.FILL_BOTH);
    gerrorTF.widthHint = 500;
    errorTF.setLayoutData(gerrorTF);
    errorTF.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    Composite buttons = new Composite(c, SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, true);
    gridLayout.horizontalSpacing = 15;
    buttons.setLayout(gridLayout);
    
    startBtn = new Button(buttons, SWT.NONE);
    startBtn.setText("Start Export");
    setButtonMinWidth(startBtn, 80);
    
    stopBtn = new Button(buttons, SWT.NONE);
    stopBtn.setText("Stop Export");
    stopBtn.setEnabled(false);
    setButtonMinWidth(stopBtn, 80);
    

    progressMonitor = new ProgressMonitorPart(c, new GridLayout(2, false), false);
    GridData gprogress = new GridData(GridData.FILL_HORIZONTAL);
    progressMonitor.setLayoutData(gprogress);
    
    
    startBtn.addSelectionListener( new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        startExport();
      }
    });
    stopBtn.addSelectionListener( new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        stopExport();
      }
    });
    
    setPageComplete(false);
}

  
  public void checkComplete()
  {
  }
  
  /**
   * Widens a button only when its preferred width is below minWidth. For example, a preferred
   * width of 64 px with a minimum of 80 gives a widthHint of 80, while a preferred width of 95
   * leaves the layout data untouched.
   */
  private void setButtonMinWidth(Button button, int minWidth)
  {
    Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    if (size.x < minWidth)
    {
      GridData gridData = new GridData();
      gridData.widthHint = minWidth;
      button.setLayoutData(gridData);
    }
  }
  
  private void startExport()
  {
    final ExportSchemaWizardModel model = (ExportSchemaWizardModel) getModel();
    
    // Disabling Start before the thread launches prevents a second, concurrent export from being
    // started.
    stopBtn.setEnabled(true);
    startBtn.setEnabled(false);
    errorTF.setText("");
    // One unit per selected table plus one per selected entity; for example, 12 tables and 3
    // entities give 15 units. run reports the table share in a single step and then 1 unit per
    // entity.
    int totalWork = model.getSelectedTablesCount() + model.getSelectedEntitiesCount();
    progressMonitor.beginTask("Export progress", totalWork);

    
    // A new task on each start means the stopped flag from an earlier run does not carry over.
    exportTask = new ExportTask(model, errorTF);
    
    // The export runs off the UI thread so the dialog stays responsive. CoreException is handled
    // inside run; anything else that escapes run is only printed here.
    Thread thread = new Thread(new Runnable()
      {
        public void run(){
          try
          {
            exportTask.run(progressMonitor);
          } catch (Exception e)
          {
            e.printStackTrace();
          }         
        }
      });
    thread.start();    
  }
  
  private void stopExport()
  {
    exportTask.stopExport();
  }
  
  /**
   * Owns one export run. It captures the Display in its constructor and posts every UI change
   * through it with asyncExec.
   */
  class ExportTask implements IRunnableWithProgress
  {
    private ExportSchemaWizardModel model;
    private Text errorTF;
    private Display display;
    /**
     * Written by the UI thread in stopExport and read by the worker; volatile makes the write
     * visible to the worker without locking.
     */
    private volatile boolean stopped;
    /**
     * Created once per task and read after the tables dump and after each entity dump, in that
     * order, so each analysis pairs the log rows with the statements of its own step.
     */
    private DumpTableIterator logDumpFileIterator;
    
    ExportTask(ExportSchemaWizardModel model, Text errorTF)
    {
      this.model = model;
      this.errorTF = errorTF;
      display = errorTF.getDisplay();
      logDumpFileIterator = new DumpTableIterator(model.getDatabaseHelper(), "x$DumpLog");
    }

    /**
     * Order matters: the dump tables must exist before they can be cleared, and they are cleared
     * before anything is dumped into them. Tables are always dumped; entities are dumped only if
     * no stop has been requested by then.
     */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
      StoredProcedureHelper spHelper = new StoredProcedureHelper(model.getDatabaseHelper().getDatabase());
      DumpOutputAnalyser dumpAnalyser = new DumpOutputAnalyser();

      
      try
      {
        // create dump tables
        model.getDatabaseHelper().createAllDumpTables();
        
        // clear all dump tables
        model.getDatabaseHelper().clearAllDumpTables();
        
        // dump tables
        appendText("Exporting Tables...");
        spHelper.dumpTables(model.isInDict());
        // Advances the monitor by the number of table names that the database helper reports, in a
        // single step.
        updateMonitorWorked(monitor, model.getDatabaseHelper().getTableNames().size());
        // analyse error
        DumpTableIterator tablesDumpFileIterator = 
              new DumpTableIterator(model.getDatabaseHelper(), "x$DumpTables");
        String[] tables = tablesDumpFileIterator.readNextStmts();
        // Matches the log rows against the dumped table statements. A non-empty result is stored
        // in the model, which applyPage writes to the error log, and is also shown in the log
        // area.
        List<StatusExt> errorList = dumpAnalyser.analyzeStatements("Tables", logDumpFileIterator.readNextStmts(), tables);
        if (errorList.size() > 0)
        {
          model.addErrorMessages(errorList);
          appendErrorText(errorList);
        }
        
        // dump all entities
        if (!stopped) 
          dumpEntities(monitor, spHelper, model.getSelectedEntities());
        
      }catch(CoreException e)
      {
        // On failure the message is logged and the buttons are reset on the UI thread. The page
        // stays incomplete so the user can start again, and the return skips updateMonitorDone.
        appendText("[ERROR] " + e.getMessage());
        // The monitor parameter is not final, so it is copied into a final local that the
        // anonymous Runnable can capture.
        final IProgressMonitor failedMonitor = monitor;
        display.asyncExec(new Runnable(){ public void run(){
          failedMonitor.done();
          setPageComplete(false);
          stopBtn.setEnabled(false);
          startBtn.setEnabled(true);
        }});
        return;
      }

      
      // Reached when the try block completes. It re-enables Start, disables Stop and lets the wizard
      // advance.
      updateMonitorDone(monitor);

    }
    
    /**
     * Only raises the flag. A dump call that is already running finishes first, and the worker
     * notices the flag at its next check.
     */
    public void stopExport()
    {
      stopped = true;
    }

    /**
     * Dumps the entities in list order. An entity that matches no case dumps nothing but still
     * counts one unit of work and is still analysed.
     */
    void dumpEntities(IProgressMonitor monitor, StoredProcedureHelper spHelper, List<DatabaseEntity> entities) throws DBException
    {
      for (DatabaseEntity entity : entities)
      {
        switch (entity)
        {
          case VIEWS:
            appendText("Exporting Views...");
            spHelper.dumpViews();
            break;
          case PROCEDURES:
            appendText("Exporting Procedures...");
            spHelper.dumpProcedures();
            break;
          case TRIGGERS:
            appendText("Exporting Triggers...");
            spHelper.dumpTriggers();
            break;
          case USERS:
            appendText("Exporting Users...");
            spHelper.dumpUsers();
            break;
          case USER_RIGHTS:
            appendText("Exporting User Rights...");
            spHelper.dumpUsersRights();
            break;
          case TAB_COL_RIGHTS:
            appendText("Table Column Rights...");
            spHelper.dumpTabColRights();
            break;
        }
        
        // Progress is reported before the stop check, so a stopped run still counts the entity it
        // has just dumped.
        updateMonitorWorked(monitor, 1);
        // Breaking here skips the error analysis of the entity that was just dumped; run then
        // falls through to updateMonitorDone, so a stopped export also marks the page complete.
        if (stopped) 
          break;
        
        // analyse error
        DumpOutputAnalyser dumpAnalyser = new DumpOutputAnalyser();
        // Each entity reads its own dump table, named by getDumpFileName, while the log rows come
        // from the shared log iterator.
        DumpTableIterator dumpFileIterator = new DumpTableIterator(model.getDatabaseHelper(), entity.getDumpFileName());
        String[] statements = dumpFileIterator.readNextStmts();
        List<StatusExt> errorList = dumpAnalyser.anaylzeStatments(entity, logDumpFileIterator.readNextStmts(), statements); 
        if (errorList.size() > 0)
        {
          model.addErrorMessages(errorList);
          appendErrorText(errorList);
        }
      }
    }
    
    /**
     * Posted to the UI thread. Marking the page complete is what lets the wizard advance to the
     * summary page.
     */
    void updateMonitorDone(final IProgressMonitor monitor)
    {
      display.asyncExec(new Runnable(){ public void run(){
        monitor.done();
        setPageComplete(true);
        stopBtn.setEnabled(false);
        startBtn.setEnabled(true);
      }});
    }
    
    /**
     * IProgressMonitor.worked is incremental, so each call adds totalWorked to the work already
     * reported.
     */
    void updateMonitorWorked(final IProgressMonitor monitor, final int totalWorked)
    {
      display.asyncExec(new Runnable(){ public void run(){

        monitor.worked(totalWorked);
      }});
    }
    
    /**
     * Each status becomes one line indented five spaces. A status with ERROR severity gets the
     * "[ERROR] " prefix and every other severity gets "[WARNING] "; for example, an ERROR with
     * message "x" prints as "     [ERROR] x".
     */
    void appendErrorText( final List<StatusExt> errors)
    {
      display.asyncExec(new Runnable(){ public void run(){

        for (IStatus error : errors)
        {
          errorTF.append("     ");
          errorTF.append(error.getSeverity() == IStatus.ERROR ? "[ERROR] " : "[WARNING] ");
          errorTF.append(error.getMessage());
          errorTF.append("\n");
        }
      }});
    }
    
    /**
     * Posted to the UI thread because it is called from the worker; each text ends with a newline.
     */
    void appendText( final String text)
    {
      display.asyncExec(new Runnable(){ public void run(){
        errorTF.append(text);
        errorTF.append("\n");
      }});
    }
  }

}
