/*
 * Fills the common-tasks block of the welcome page with two links that run workbench actions: one
 * creates a SQL document and one adds a database. The inherited preCreateMasterPart prepares fkit
 * and client before any link is created, and the inherited postCreateMasterPart finishes the block
 * afterwards.
 */
package com.altevio.psql.utilities.ddfbuilder.welcome;

import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.welcome.CommonTasksBlock;
import com.altevio.psql.utilities.ui.welcome.ProductHelpBlock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class DDFBuilderCommonTasksBlock extends CommonTasksBlock {
	
	@Override
	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		
		preCreateMasterPart(managedForm, parent);

		//Hyperlinks: 
		
		final Image imgNewSqlDoc = ProductHelpBlock.loadImage("com.altevio.psql.utilities.sqleditor",     "icons/etool16/newsqldoc.gif");
		final Image imgNewDb = ProductHelpBlock.loadImage("com.altevio.psql.utilities.ui",     "icons/etool16/newdb.gif");
		
		// Link texts come from the shared UI Messages, whose entries are read with get().
		final ImageHyperlink execSqlLink = fkit.createImageHyperlink(client,SWT.NONE);
		execSqlLink.setText(Messages.WELCOME_COMMON_EXEC_SQL.get());
		execSqlLink.setImage(imgNewSqlDoc);
		execSqlLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The action is found by its action set ID and action ID, then run with no event.
				getActionById(
						"com.altevio.psql.utilities.sqleditor.NewDocActionSet",
						"com.altevio.psql.utilities.sqleditor.actions.NewSqlDocAction").run(null);
			}
		});
		// A link with no text or image acts as a blank row between the two task links.
		fkit.createImageHyperlink( client, SWT.NONE); //empty spacer link
		
		final ImageHyperlink newDbLink = fkit.createImageHyperlink( client, SWT.NONE);
		newDbLink.setText(Messages.WELCOME_COMMON_NEW_DB.get());
		newDbLink.setImage(imgNewDb);
		newDbLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				getActionById(
						"com.altevio.psql.utilities.ui.NewActionSet",
						"com.altevio.psql.utilities.ui.addDbAction").run(null);
			}
		});
		
		postCreateMasterPart();
	}
}
