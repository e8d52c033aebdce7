/*
 * Shows the issues found in the current metadata as read-only, scrollable text. setMetaData stores
 * the metadata and at once rewrites the text pane, so createPartControl must already have built
 * the pane. The heading depends on two things: whether the metadata is a DDFTable or another kind,
 * and whether it has any issues.
 */
package com.altevio.psql.utilities.ddfbuilder.views;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.data.Issue;
import com.altevio.psql.utilities.ddfbuilder.facets.DDFTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class DefinitionErrorsView extends AbstractViewPart {
	public static String ID_VIEW =  "com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView"; //$NON-NLS-1$
	private StyledText textPane;
	private IMetaData metaData;
	
	@Override
	public void createPartControl(Composite parent) {
		Composite container = parent;
		// A single column with zero margins and zero spacing lets the text pane fill the part edge
		// to edge.
		container.setLayout(new GridLayout(1,false));
	
		//remove margins
		((GridLayout)container.getLayout()).marginWidth = 0;
		((GridLayout)container.getLayout()).marginHeight = 0;
		((GridLayout)container.getLayout()).horizontalSpacing = 0;
		((GridLayout)container.getLayout()).verticalSpacing = 0;
		
		// The scroll bars handle long issue lists. The fill alignment with grab in both directions
		// gives the pane all the space in the container.
		textPane = new StyledText(container, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_textPane = new GridData(SWT.FILL, SWT.FILL, true, true);
		textPane.setLayoutData(gd_textPane);
		
		// Issues are for reading only, so typing into the pane is turned off.
		textPane.setEditable(false);	
		
		//register the view for context sensitive help
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent.getParent(), "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_definition_errors"); //$NON-NLS-1$
	}

	@Override
	public void setMetaData(IMetaData metaData){
		this.metaData = metaData;
		displayIssues();
	}
	
	/**
	 * Give focus to the text pane
	 */
	@Override
	public void setFocus() {
		textPane.setFocus();
	}
	
	
	private void displayIssues(){
		// The call to setText replaces whatever was shown for the previous metadata, and only then
		// are the issues appended.
		Issue[] issues = metaData.getIssues();
		
		if( issues.length !=0 ){
			if(metaData instanceof DDFTable){
				textPane.setText(Messages.DDFDetection_Messages_2 + '\n' + '\n');
			}
			else{
				textPane.setText(Messages.DDFDetection_Messages_3 + '\n' + '\n');			
			}
			
			// Each issue takes two lines: its column info, then its formal issue indented by three
			// spaces. For example, two issues give the heading, a blank line and four more lines.
			for(int i =0 ; i < issues.length ; i++){
				textPane.append(issues[i].getColumnInfo() + '\n'
						+ "   " + issues[i].getFormalIssue() + '\n');//$NON-NLS-1$
			}
		}
		else{
		    // With no issues, one message is shown, with no blank lines after it.
		    if(metaData instanceof DDFTable){
		        textPane.setText(Messages.DDFDetection_Messages_0);
		    }
		    else{
		        textPane.setText(Messages.DDFDetection_Messages_1);
		    }
		}
	}
}
