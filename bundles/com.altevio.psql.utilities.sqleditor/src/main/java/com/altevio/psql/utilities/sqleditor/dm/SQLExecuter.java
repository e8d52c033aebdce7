package com.altevio.psql.utilities.sqleditor.dm;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IDatabase;
import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionCommandEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.ExecutionFinishedEvent;
import com.altevio.psql.utilities.sqleditor.dm.events.SQLExecutionListener;
import com.altevio.ui.task.IRunnableTask;
import com.altevio.ui.task.TaskProgressManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class will execute an SQLCommand in a seperate thread. During the
 * execution, it sends events to the registered SQLExecutioncListeners. It is
 * possible to stop the execution before it finishes by calling stop().
 */
public class SQLExecuter implements Runnable, IRunnableTask
{
    private ArrayList listeners = new ArrayList();

    private IDatabase database;

    private String[] sqlCommands;

    private Statement stmt;
    
    private boolean   stopped = false;

    private DBException    ex;

    private int remaining;
    
    private int executionCnt = 0;
    
    private TaskProgressManager taskManager ;
    
    /**
     * This monitor guards the hand-off between run(), the ExecutionTask thread and stop(). Both
     * wait and notify must happen while holding it.
     */
    private Object executionCompleteEvent = new Object();

    private ExecutionTask executionTask;

    private SQLExecutionContext context;

    /**
     * SQLExecuter constructor for a run in the context's database.
     */
    public SQLExecuter(SQLExecutionContext context, String[] sqlCommands)
    {
        this(null, context.getDatabase(), sqlCommands);
        this.context = context;
    }

    public SQLExecutionContext getExecutionContext()
    {
        return context;
    }

    /**
     * The commands one a line, for a job's description.
     */
    public String getSQLCommandsAsString()
    {
        return String.join("\n", sqlCommands);
    }

    /**
     * SQLExecuter constructor.
     */
    public SQLExecuter(IDatabase database, String sqlCommand)
    {
        // There is no task manager on this path. run(IProgressMonitor) calls taskManager.done()
        // unconditionally, so only run() suits an executer built this way.
        this(null, database, new String[] {sqlCommand});
    }

    /**
     * SQLExecuter constructor.
     */
    public SQLExecuter(TaskProgressManager taskManger , IDatabase database, String[] sqlCommands)
    {
        super();
        this.database = database;
        this.sqlCommands = sqlCommands;
        this.taskManager = taskManger;
        // remaining counts commands not yet finished, and hasRemaining() reads it. It is forced to
        // 0 on failure.
        remaining = sqlCommands.length;
      
    }

    /**
     * Returns the task progress manager, may be null.
     */
    public TaskProgressManager getTaskManager()
    {
        return taskManager;
    }

    /**
     * Add an execution listener
     * 
     * @param listener
     */
    public void addExecutionListener(SQLExecutionListener listener)
    {
        synchronized (listeners){
            
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove an execution listener.
     * 
     * @param listener
     */
    public void removeExecutionListener(SQLExecutionListener listener)
    {
        synchronized (listeners){
            listeners.remove(listener);
        }   
    }

    /**
     * Returns the sqlCommands passed to this executer
     * 
     * @return sqlCommands
     */
    public String[] getSQLCommands()
    {
        return this.sqlCommands;
    }

    /**
     * The name of this task for the IRunnableTask interface.
     */
    public String getName()
    {
        return Messages.SQLDM_EXECUTION_TASK.get();
    }

    public void close()
    {
        cleanup();
    }

    /**
     * This runs the execution IRunnableTask.
     */
    public void run(IProgressMonitor monitor)
    {
        
         //Lower the priority of this thread by one.
         int priority = Thread.currentThread().getPriority();         
         // Setting a priority below MIN_PRIORITY throws IllegalArgumentException, so the step is
         // skipped at the minimum.
         if (priority != Thread.MIN_PRIORITY)
         {
            Thread.currentThread().setPriority(priority - 1);
         }                  
         run();
         if (taskManager != null)
             taskManager.done();
    }

    /**
     * runs the command and sends an event to every registered
     * SQLExecutionListener
     */
    public void run()
    {
        String sqlCommand = null; 
        try
        {
            // run each of the commands
            for (int pos = 0; pos < sqlCommands.length && !stopped; pos++)
            { 
                sqlCommand = sqlCommands[pos];
                if (taskManager != null)
                {   
                    // executionCnt advances in step with pos, so it indexes the same command as
                    // sqlCommand.
                    taskManager.setTaskDecription(Messages.SQLDM_EXECUTION_TASK_DESC.get( sqlCommands[executionCnt++]));
                    taskManager.setWorkUnkown();                   
                }
                fireCommandExecutionStartedEvent(sqlCommand);
                
                //Execute the command in a seperate thread  and wait until the execution is finished.
                synchronized (executionCompleteEvent){
                    
                    // The task starts while this thread holds the monitor. Its final notify cannot
                    // run until wait() releases the monitor, so even a fast statement cannot
                    // signal before the wait begins.
                    executionTask = new ExecutionTask(sqlCommand);
                    new Thread(executionTask).start();
                    do {
                        try {
                            // Woken either by the task finishing or by stop(). An interrupt just
                            // repeats the wait.
                            while (!stopped && !executionTask.done) {
                                executionCompleteEvent.wait();
                            }
                            // After stop, the task's statement and exception are dropped and no
                            // finished event is sent for the command.
                            if (!stopped) {
                                stmt = executionTask.getStatement(); 
                                ex = executionTask.getException();
                                if (ex!=null) {
                                    throw ex;
                                }
                            }
                            executionTask = null;
                            break;
                        } catch (InterruptedException e) {
                            // Keep waiting for the execution to finish.
                        }
                        
                    }while(true);
                }            
                // remaining drops even for a stopped command, so it can reach 0 without every
                // command having run.
                remaining = remaining -  1;
                if (!stopped) {
                    fireCommandExecutionFinishedEvent(sqlCommand);
                }
                
            }
            
        }
        catch (DBException e)
        {
            // A failure ends the loop. The failing command's finished event carries the exception
            // and the statement obtained before it.
            remaining = 0;
            ex = e;
            fireCommandExecutionFinishedEvent(sqlCommand);
            fireCommandsExecutionErroredEvent(sqlCommand, e);
            cleanup();
        }
        
        // The completed event is sent after a failure too. Only stop() leads to the canceled
        // event.
        if( stopped ) {
            fireCommandsExecutionCanceledEvent();
        } else {
            fireCommandsExecutionCompletedEvent();
        }
    }
    
    boolean hasRemaining() {
        return remaining!=0;
    }

    /**
     * Stop the excution of the command
     * 
     */
    public void stop()
    {
        // Only the first stop has any effect. notify wakes run() only while a command is
        // executing.
        synchronized (executionCompleteEvent){
            if (!stopped) {
                stopped = true;
                if( executionTask!=null ) {
                    executionTask.stop();
                    executionCompleteEvent.notify();
                }
            }
        }
    }

    /**
     * Errors from close are ignored, and the field is cleared in any case.
     */
    private void cleanup()
    {
        try
        {
            if (stmt != null)
                stmt.close();
        }
        catch (Exception e)
        {}
        stmt = null;
    }

    /**
     * Notify the listeners that the execution of the current sql command has
     * started.
     */
    private void fireCommandExecutionStartedEvent(String sqlCommand)
    {
        ExecutionCommandEvent event = new ExecutionCommandEvent(this, database,
                sqlCommand);
        // Listeners run on the executing thread while this lock is held. Adding or removing a
        // listener meanwhile blocks until the notification ends.
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++)
            {
                ((SQLExecutionListener) listeners.get(i))
                        .sqlCommandExecutionStarted(event);
            }
        }
        
    }
    /**
     * Notify the listeners that the execution of the current sql command has
     * finished.
     */
    private void fireCommandExecutionFinishedEvent(String sqlCommand)
    {
        ExecutionFinishedEvent event = new ExecutionFinishedEvent(this,
                database, stmt, sqlCommand, ex);
        // The statement now belongs to the event. Clearing the field keeps cleanup() from closing
        // a result the listeners still use.
        stmt = null;
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++)
            {
                ((SQLExecutionListener) listeners.get(i))
                        .sqlCommandExecutionFinished(event);
            }
        }
    }
    /**
     * Notify the listeners that the run ended on the failure of a command.
     */
    private void fireCommandsExecutionErroredEvent(String sqlCommand, DBException e)
    {
        ExecutionFinishedEvent event = new ExecutionFinishedEvent(this, database, null, sqlCommand, e);
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++)
            {
                ((SQLExecutionListener) listeners.get(i))
                        .sqlCommandsExecutionErrored(event);
            }
        }
    }

    /**
     * Notify the listeners the the execution of all the commands has been
     * canceled.
     */
    private void fireCommandsExecutionCanceledEvent()
    {
        ExecutionEvent event = new ExecutionEvent(this, database);
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++)
            {
                ((SQLExecutionListener) listeners.get(i))
                        .sqlCommandsExecutionCanceled(event);
            }
        }
    }
    
    /**
     * Notify the listeners that the execution of all the commands has finished.
     */
    private void fireCommandsExecutionCompletedEvent()
    {
        ExecutionEvent event = new ExecutionEvent(this, database);
        
        synchronized (listeners){
            for (int i = 0; i < listeners.size(); i++)
            {
                ((SQLExecutionListener) listeners.get(i))
                        .sqlCommandsExecutionCompleted(event);
            }
        }
    }
    
    /**
     * This class allow the execution of a command in the context of its database.
     *
     */
    class ExecutionTask implements Runnable {        
        /**
         * Runs one command on its own thread, so the waiting thread can abandon it through stop().
         */
        private String command;
        private Statement stmt; 
        private volatile boolean   stopped;
        private boolean   done;
        private DBException    ex;
        
        ExecutionTask(String command) {
            this.command = command;
        }
        
        public void run() {
            try {
                // The statement is scroll-sensitive and updatable, so listeners can browse and
                // edit the results.
                stmt = database.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                synchronized (executionCompleteEvent) {
                    if (stopped && stmt != null) {
                        try {
                            stmt.close();
                        } catch (SQLException e) {}
                        stmt = null;
                    }
                }
                // A stop that arrives before the statement exists skips execution. A null
                // statement is treated the same way.
                if( !stopped && stmt!=null ) {
                    try {
                        stmt.execute(command);
                    } catch (SQLException e) {
                        // SQL errors are wrapped so the outer run() rethrows a single exception
                        // type.
                        throw new DBException(e);
                    }
                }
            } catch (DBException e) {
                    ex = e;                
            }
            synchronized (executionCompleteEvent){                
                done = true;
                // After stop() the outer thread has already been notified, so no second notify is
                // sent.
                if (!stopped) {
                    executionCompleteEvent.notify();
                }
            }
        }
        public void stop() {
            stopped = true;
            // Cancelling breaks off a running execute(). The error that follows is stored in ex
            // but ignored because stopped is set.
            if( stmt!=null ) {
                try {
                    stmt.cancel();
                } catch (SQLException e) {}
                try {
                    stmt.close();
                } catch (SQLException e) {}
                stmt = null;
            }
        }

        DBException getException() {
            return ex;
        }
        
        Statement getStatement() {
            return stmt;
        }
    }
}
