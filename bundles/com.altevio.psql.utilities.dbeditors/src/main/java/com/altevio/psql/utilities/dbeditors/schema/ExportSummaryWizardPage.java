/*
 * Final export page, with a status banner, a scrollable FormText details area and two FileInfoComp
 * rows that each show a path and a View button. pageVisible fills the rows from the model's output
 * and error log files and sets fixed success text with a "No errors or warnings" body. The page is
 * complete as soon as it is created.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.dbeditors.schema.actions.ViewFileAction;
import com.altevio.psql.utilities.dbeditors.schema.model.ExportSchemaWizardModel;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.File;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * The last page of the Export wizard. It shows the summary as well as 
 * the errors and warnings encountered during export.
 * 
 */
public class ExportSummaryWizardPage extends WizardPageExt
{

  private Text completionStatus;
  private FormText summaryTxt;
  /**
   * Holds summaryTxt. Its minimum size is recomputed on each resize so the text wraps to the
   * visible width.
   */
  private ScrolledComposite scrolledComp;
  private FileInfoComp scriptInfo;
  private FileInfoComp logInfo;

  public ExportSummaryWizardPage(String name, String title, String description)
  {
    super(name, title, description, null);
  }


  @Override
  public void applyPage()
  {

  }

  @Override
  public void pageVisible()
  {
    ExportSchemaWizardModel model = (ExportSchemaWizardModel) getModel();
    scriptInfo.setFile(model.getOutFile());
    logInfo.setFile(model.getErrorLogFile());

    completionStatus.setText("The export wizard completed successfully");
    // The arguments turn tag parsing on and URL expansion off. With parsing on, the content must
    // be wrapped in a form element.
    summaryTxt.setText("<form>No errors or warnings</form>", true, false);
  }


  @Override
  public void createContent(Composite parent)
  {
    Composite c = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    c.setLayout(layout);
    c.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    completionStatus = new Text(c, SWT.READ_ONLY);
    completionStatus.setFont(JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT));
    completionStatus.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    
    Composite summaryComp = new Composite(c, SWT.NONE);
    summaryComp.setLayout(new GridLayout( 1, false));
    summaryComp.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    Label detailsLbl = new Label(summaryComp, SWT.NONE);
    detailsLbl.setText("Details:");
    // Gives the read-only banner Text the label's background so it blends with the page rather
    // than looking like an input field.
    completionStatus.setBackground(detailsLbl.getBackground());
    
    scrolledComp = new ScrolledComposite(summaryComp, SWT.BORDER | SWT.V_SCROLL);
    scrolledComp.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    summaryTxt = new FormText(scrolledComp, SWT.NONE);
    summaryTxt.setBackground(summaryTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    scrolledComp.setContent(summaryTxt);
    scrolledComp.setExpandHorizontal(true);
    scrolledComp.setExpandVertical(true);
    // Recomputes the content's minimum size from the current client width. For example, at a
    // client width of 400 the text is measured 400 wide, and a vertical scrollbar appears once the
    // resulting height exceeds the visible area.
    scrolledComp.addControlListener(new ControlAdapter() {
      @Override
      public void controlResized(ControlEvent e) {
          Rectangle r = scrolledComp.getClientArea();
          scrolledComp.setMinSize(summaryTxt.computeSize(r.width, SWT.DEFAULT));
      }
    });
    
    
    // Three columns because each FileInfoComp adds exactly three children (title, path, button)
    // directly to this composite, so each one fills one row.
    Composite infoComp = new Composite(c, SWT.NONE);
    GridLayout infoLayout = new GridLayout(3, false);
    infoComp.setLayout(infoLayout);
    scriptInfo = new FileInfoComp( infoComp, "Schema Scripts:");
    logInfo = new FileInfoComp( infoComp, "Export Log:");

    
    // The summary page needs no input, so it is complete immediately.
    setPageComplete(true);
  }

  @Override
  public void cancelPage()
  {
    System.out.println("canceled cleanup");
  }
  
  @Override
  public void checkComplete()
  {
  }
  
  /**
   * GUI component that display a file information 
   * 
   */
  class FileInfoComp
  {
    /**
     * The shared three-column composite; setFile relayouts from its parent.
     */
    private Composite parent;
    private Label pathLbl;
    private ViewFileAction action;
    
    FileInfoComp(Composite parent, String title)
    {
      this.parent = parent; 
      GridLayout layout = new GridLayout(3, false);
      layout.horizontalSpacing = 10;
      
      Label titleLbl = new Label(parent, SWT.NONE);
      titleLbl.setText(title);
      pathLbl = new Label(parent, SWT.NONE);
      pathLbl.setText("");
      Button viewBtn = new Button(parent, SWT.NONE);
      viewBtn.setText("View...");
      Point size = viewBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      // Same minimum-width rule as the progress page: the button is widened to 80 px only when its
      // preferred width is smaller.
      if (size.x < 80)
      {
        GridData gridData = new GridData();
        gridData.widthHint = 80;
        viewBtn.setLayoutData(gridData);
      }
      
      // Each row has its own action; the file it opens is set later by setFile.
      action = new ViewFileAction();
      viewBtn.addSelectionListener( new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          action.run();
        }
      });

    }
    
    /**
     * Shows the absolute path and points the View action at the same file. A null file throws
     * NullPointerException from getAbsolutePath.
     */
    void setFile(File file)
    {
      pathLbl.setText(file.getAbsolutePath());
      action.setFile(file);
      
      // Relayouts from the page composite, with all caches flushed, so the path label grows to fit
      // the new text.
      parent.getParent().layout(true, true);
    }
  }
}
