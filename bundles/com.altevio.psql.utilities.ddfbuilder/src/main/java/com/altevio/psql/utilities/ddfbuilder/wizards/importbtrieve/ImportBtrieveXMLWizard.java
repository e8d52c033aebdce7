/*
 * Drives a three-page wizard that creates a new Btrieve file from a file spec parsed out of an XML
 * definition. init reads the first selected element as a DDFDataPath and builds the shared
 * ImportBtrieveXMLWizardModel from that path, its database and its server. The pages then fill in
 * the source file, the parsed spec and the target name. finish creates the file under the data
 * path and, on status 0, records it as a DDFBtrieveFileSet that getBtrieveFile returns. The model
 * exists only after init has run.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.importbtrieve;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFDataPath;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import pervasive.database.DBURI;

public class ImportBtrieveXMLWizard
	extends WizardExt
	implements INewWizard
{
	/**
	 * Assigned only by finish when create returns status 0; until then getBtrieveFile returns
	 * null.
	 */
	DDFBtrieveFileSet m_bfs;
	
	/**
	 * Constructor for ImportBtrieveXMLWizard.
	 */
	public ImportBtrieveXMLWizard()
	{
		super(Messages.ImportBtrvWizard_Title);
		setDefaultPageImageDescriptor(ImageMgr.getImageRegistry()
			.getDescriptor("BtrieveFile")); //$NON-NLS-1$
		setHelpContextId("com.altevio.psql.utilities.ddfbuilder.ddfbuilder_import_btrieve_schema"); //$NON-NLS-1$
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. The Btrieve file is created from the model's
	 * file spec while the workbench shows a busy cursor.
	 */
	public void finish() throws Exception
	{
		// Final so the anonymous runnable can read it; it is the model that init installed and the
		// pages filled in.
		final ImportBtrieveXMLWizardModel model = (ImportBtrieveXMLWizardModel)getModel();
		try
		{
			// Failures inside run are handled in its own catch, so the outer catch only sees
			// exceptions from obtaining or using the progress service itself.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					// -1 is IProgressMonitor.UNKNOWN, so the task shows no fixed length, and the
					// single worked(1) below only marks progress.
					monitor.beginTask(
						Messages.CopyDefnWizard_SyncMetaData,
						-1);

					try
					{
						// This URI pairs the target server and database with a fixed file.ddf
						// name; the file actually created is the one named by fullFile.
						DBURI uri = DBURI.createDBFileURI(
							model.getTargetServer().getName(),
							model.getTargetDatabase().getName(), "file.ddf"); //$NON-NLS-1$
						BtrieveAccess access = new BtrieveAccess(uri);
						// Joins the data path name and the bare target name; for example, data
						// path /data and target a.mkd give /data/a.mkd where the separator is '/'.
						String fullFile =
							model.getTargetDataPath().getName()+File.separatorChar
								+model.getTargetFile();
						int status;
						// close sits in finally, so the access handle is released whether create
						// returns or throws.
						try
						{
							status = access.create(fullFile,
								model.getFileSpec());
						}
						finally
						{
							access.close();
						}
						// A zero status is the only case that builds a file set; any other status
						// leaves m_bfs as it was.
						if (status == 0)
						{
							DDFDataPath dp = model.getTargetDataPath();
							// The file set's URI uses the data path's own server and database plus
							// the bare target name, not the joined full path.
							DBURI ddfuri = DBURI.createDBFileURI(
								dp.getDatabase().getServer().getName(),
								dp.getDatabase().getName(),
								model.getTargetFile());
							m_bfs = new DDFBtrieveFileSet(dp,ddfuri);
						}
						monitor.worked(1);
					}
					catch (Exception e)
					{
						// Exceptions raised in the runnable, including those from create, end
						// here; the finally still closes the monitor.
						showDialogAndLog(
							DDFBuilderPlugin.getDefault(),
							e);
					}
					finally
					{
						monitor.done();
					}
				}
			});
		}
		catch (Exception e)
		{
			DDFBuilderPlugin
				.getDefault()
				.showDialogAndLog(e);
		}
	}
	
	public DDFBtrieveFileSet getBtrieveFile()
	{
		return m_bfs;
	}
	
	/**
	 * Each page is added to the wizard and to the controller in the same list order: source,
	 * target, preview.
	 */
	public void addPages()
	{
		List pages = new ArrayList();

		pages.add(
			new SourceFilePage(
				"SourceFile", //$NON-NLS-1$
				Messages.ImportBtrvWizard_Desc,
				Messages.Wizard_SrcFilePageDesc));
		pages.add(
			new TargetFilePage(
				"TargetFile",//$NON-NLS-1$
				Messages.ImportBtrvWizard_Desc,
				Messages.Wizard_TargetFilePageDesc));
		pages.add(
			new PreviewPage(
				"Preview", //$NON-NLS-1$
				Messages.ImportBtrvWizard_Desc,
				Messages.ImportBtrvWizard_PreviewPageDesc));

		SequentialPageController controller = new SequentialPageController();
		for (int count = 0; count < pages.size(); count++)
		{
			WizardPageExt page = (WizardPageExt)pages.get(count);
			addPage(page);
			controller.addPage(page);
		}
		setController(controller);
	}

	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Precondition: the first selected element must be a DDFDataPath. Any other type fails the
		// cast, and an empty selection yields null, which then fails at dp.getDatabase().
		DDFDataPath dp = (DDFDataPath)(IFacet)selection.getFirstElement();
		ImportBtrieveXMLWizardModel model = new ImportBtrieveXMLWizardModel();
		// The server and database are taken from the data path, so all three targets refer to the
		// same place.
		model.setTargetDataPath(dp);
		model.setTargetDatabase(dp.getDatabase());
		model.setTargetServer(dp.getDatabase().getServer());
		setModel(model);
	}
}
