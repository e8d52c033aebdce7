/*
 * Wizard that exports a selected table's Btrieve schema as an XML file. init renders the
 * selection's file spec to XML and puts it, with the metadata, in a model shared by both pages.
 * The target-file page then records the output path in that model, and the preview page shows the
 * XML. finish writes the stored XML to the recorded path under a busy cursor. Schema and write
 * errors are shown in a dialog and logged instead of being thrown.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards.exportbtrieve;

import com.altevio.core.facets.IFacet;
import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFBtrieveFileSet;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;
import com.altevio.ui.wizard.SequentialPageController;
import com.altevio.ui.wizard.WizardExt;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ExportBtrieveXMLWizard extends WizardExt implements INewWizard
{
	DDFBtrieveFileSet  m_bfs;

	/**
	 * Constructor for ExportBtrieveXMLWizard.
	 */
	public ExportBtrieveXMLWizard(  )
	{
		super ( Messages.ExportBtrvWizard_Title );
		setDefaultPageImageDescriptor( ImageMgr.getImageRegistry().getDescriptor( "BtrieveFile" ) );
		setHelpContextId("com.altevio.psql.utilities.ddfbuilder.ddfbuilder_export_btrieve_schema");
	}

 
	/**
	 * @see com.altevio.ui.wizard.WizardExt#finish()
	 */
	public void finish ( ) throws Exception
	{
		final ExportBtrieveXMLWizardModel model = (ExportBtrieveXMLWizardModel) getModel();
		try
		{
			// Exceptions inside run are handled there, so the outer catch sees only failures of
			// the progress service itself.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile( new IRunnableWithProgress () 
			{
				public void run (IProgressMonitor monitor)
				{
					monitor.beginTask ( Messages.CopyDefnWizard_SyncMetaData, IProgressMonitor.UNKNOWN );
	
					try
					{
						FileOutputStream out = new FileOutputStream ( model.getTargetFile() );
						try
						{
							// getBytes uses the platform default charset, so the file's encoding
							// depends on the machine running the wizard.
							out.write( model.getXML().getBytes() );
						}
						finally
						{
							// Closing in finally releases the file even when the write fails.
							out.close();
						}
						monitor.worked( 1 );
					}
					catch ( IOException e )
					{
						showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					catch ( Exception e )
					{
						showDialogAndLog( DDFBuilderPlugin.getDefault(), e );
					}
					finally
					{
						monitor.done();
					}
				}
			});
		}
		catch(Exception e)
		{
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}
	}

  
	/**
	 * Returns the Btrieve File Set
	 * 
	 * @return A Btrieve File Set
	 */
	public DDFBtrieveFileSet getBtrieveFile()
	{
		return m_bfs;
	}
  
	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages()
	{
		List list = new ArrayList();
 		
		// List order is navigation order: the target file is chosen first, then the XML is
		// previewed.
		list.add( new TargetFilePage ( "TargetFile", Messages.ExportBtrvWizard_Desc, Messages.Wizard_TargetFilePageDesc ) );
		list.add( new PreviewPage ( "Preview", Messages.Wizard_PreviewPageDesc, Messages.ExportBtrvWizard_BtrvSchema ) );

		 
  
		//Create the page controller
		SequentialPageController controller = new SequentialPageController();

		//Add the empty page stubs
		for ( int i = 0, c = list.size(); i < c; i++ )
		{
			WizardPageExt page = (WizardPageExt) list.get ( i );
			// Each page goes both to the wizard, which hosts it, and to the controller, which
			// sequences navigation between pages.
			addPage( page );
			controller.addPage( page );
		}
		
		setController ( controller );
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// The first selected element must be metadata, or these casts throw ClassCastException.
		IFacet obj = (IFacet) selection.getFirstElement();
		IMetaData meta = (IMetaData) obj;
		
		ExportBtrieveXMLWizardModel model = new ExportBtrieveXMLWizardModel();
		
		try
		{
			// If getFileSpec or toXML throws, the metadata or the XML stays null, and the preview
			// page then remains incomplete.
			FileSpec spec = meta.getFileSpec();
			model.setMetaData(meta);
			model.setXML(spec.toXML());
		}
		catch(BtrieveException e)
		{
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
		}
		// The model is set even after an error, so the pages can still cast and read it.
		setModel ( model );
	}
}
