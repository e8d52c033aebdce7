/*
 * Shows the closing page of the schema import: a header line in the banner font and a scrollable
 * rich-text details area. Each time the page becomes visible it writes a fixed success message and
 * a fixed details text, whatever the import produced. The page marks itself complete as soon as
 * its content is built. A nested FileInfoComp adds a caption, a path label and a View button for
 * one file to a given parent.
 */
package com.altevio.psql.utilities.dbeditors.schema;

import com.altevio.psql.utilities.dbeditors.schema.actions.ViewFileAction;
import com.altevio.ui.wizard.WizardPageExt;

import java.io.File;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

public class ImportSummaryWizardPage extends WizardPageExt {
    private Text completionStatus;

    private FormText summaryTxt;
    private ScrolledComposite scrolledComp;

    public ImportSummaryWizardPage(String pageName, String title, String titleDesc) {
	super(pageName, title, titleDesc, null);
    }

    public void applyPage() {
    }

    /**
     * @see com.altevio.ui.wizard.WizardPageExt#pageVisible()
     */
    public void pageVisible() {
	completionStatus.setText("The import wizard completed successfully");
	// The second argument, true, makes FormText parse the form markup; the third, false, leaves
	// URLs as plain text.
	summaryTxt.setText("<form>No errors or warnings</form>", true, false);
    }

    public void createContent(Composite pane) {
	Composite parent = new Composite(pane, SWT.NONE);
	parent.setLayout(new GridLayout(1, false));
	parent.setLayoutData(new GridData(GridData.FILL_BOTH));

	completionStatus = new Text(parent, SWT.READ_ONLY);
	Font headerFont = JFaceResources.getFontRegistry().get(JFaceResources.BANNER_FONT);
	completionStatus.setFont(headerFont);
	completionStatus.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	Composite fileInfoComp = new Composite(parent, SWT.NONE);
	fileInfoComp.setLayout(new GridLayout(1, false));
	fileInfoComp.setLayoutData(new GridData(GridData.FILL_BOTH));

	Label summaryLbl = new Label(fileInfoComp, SWT.NONE);
	summaryLbl.setText("Details:");
	// The header's background is copied from a plain label so the read-only Text does not stand
	// out from the page.
	completionStatus.setBackground(summaryLbl.getBackground());

	scrolledComp = new ScrolledComposite(fileInfoComp, SWT.V_SCROLL | SWT.BORDER);
	scrolledComp.setLayoutData(new GridData(GridData.FILL_BOTH));
	summaryTxt = new FormText(scrolledComp, SWT.NONE);
	summaryTxt.setBackground(summaryTxt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	scrolledComp.setContent(summaryTxt);
	scrolledComp.setExpandHorizontal(true);
	scrolledComp.setExpandVertical(true);
	// The scrolled area stretches the form text to fill it; on each resize the minimum size is
	// recomputed for the current client width, so the text wraps to that width and scrolls
	// vertically only when the wrapped height exceeds the area.
	scrolledComp.addControlListener(new ControlAdapter() {
	    public void controlResized(ControlEvent e) {
		Rectangle r = scrolledComp.getClientArea();
		scrolledComp.setMinSize(summaryTxt.computeSize(r.width, SWT.DEFAULT));
	    }
	});

	Composite buttonComp = new Composite(parent, SWT.NONE);
	GridLayout gl = new GridLayout(3, false);
	buttonComp.setLayout(gl);

	// Complete from creation, and the wizard's canFinish returns true only while this page is
	// current.
	setPageComplete(true);
    }

    public void cancelPage() {
	System.out.println("canceled cleanup");
    }

    /**
     * Check if the contents of the panel are valid.
     */
    public void checkComplete() {
    }

    /**
     * Adds a caption, an initially empty path label and a View... button to the given parent, in
     * that order.
     */
    class FileInfoComp {
	private Composite parent;
	private Label pathLbl;
	private ViewFileAction action;

	FileInfoComp(Composite parent, String labelText) {
	    this.parent = parent;
	    GridLayout gl = new GridLayout(3, false);
	    gl.horizontalSpacing = 10;
	    Label fileLabel = new Label(parent, SWT.NULL);
	    fileLabel.setText(labelText);
	    pathLbl = new Label(parent, SWT.NULL);
	    pathLbl.setText("");
	    Button viewButton = new Button(parent, SWT.NONE);
	    viewButton.setText("View...");
	    Point size = viewButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	    // A button narrower than 80 pixels gets an 80 pixel width hint, the same rule the progress
	    // page applies to its buttons.
	    if (size.x < 80) {
		GridData bd = new GridData();
		bd.widthHint = 80;
		viewButton.setLayoutData(bd);
	    }
	    // One action per component; setFile gives it the file that action.run uses when the button
	    // is pressed.
	    action = new ViewFileAction();
	    viewButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
		    action.run();
		}
	    });
	}

	/**
	 * Shows the file's absolute path, hands the file to the action, then re-lays out the
	 * grandparent and all its descendants so the label can grow to fit the new path.
	 */
	void setFile(File file) {
	    pathLbl.setText(file.getAbsolutePath());
	    action.setFile(file);
	    parent.getParent().layout(true, true);
	}
    }
}
