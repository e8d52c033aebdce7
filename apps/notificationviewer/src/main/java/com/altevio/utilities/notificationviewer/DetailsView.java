/*
 * A bordered panel that shows a notification's text as FormText markup inside a vertically
 * scrolling composite, and opens clicked links with the system's associated program. A resize
 * listener recomputes the scroll minimum from the current width, so wrapped text sets the scroll
 * range.
 */
package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.utils.FormHtmlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class DetailsView extends Composite implements IHyperlinkListener {

    private ScrolledComposite scrolledComp;
    private FormText txt;

	public DetailsView(Composite parent) {
		super(parent, SWT.BORDER);
		setLayout(new FillLayout());        		
		// Only a vertical scrollbar is used; the content width follows the viewport.
		scrolledComp = new ScrolledComposite(this, SWT.V_SCROLL);
		
		txt = new FormText(scrolledComp, SWT.NONE);
		txt.marginHeight = 5;
		txt.marginWidth = 5;
		// Display.getCurrent is only non-null on the UI thread, so this must be constructed there.
		txt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		txt.addHyperlinkListener(this);
		
	    scrolledComp.setContent(txt);
	    scrolledComp.setExpandHorizontal(true);
	    scrolledComp.setExpandVertical(true);
	    scrolledComp.addControlListener(new ControlAdapter() {
	    	public void controlResized(ControlEvent e) {	    		
	    		Rectangle r = scrolledComp.getClientArea();
	    		// Computing the size at the client width with a default height gives the height of
	    		// the wrapped text. Setting it as the minimum makes the scrollbar appear only when
	    		// the text is taller than the area.
	    		scrolledComp.setMinSize(txt.computeSize(r.width, SWT.DEFAULT));
            }
	    });		
	}
	
	/**
	 * Empty text skips markup parsing. If building or parsing fails, it retries with the
	 * getOEMInfo paragraph in place of supportText. If that also fails, the area is left blank.
	 */
	public void showDetails(String text, String supportText) {
		if (text.length() > 0) {
            try {
                FormHtmlBuilder builder = new FormHtmlBuilder();
                builder.addText(text);
                if (supportText != null) {
                    builder.addParagraph(supportText);
                }
                builder.end();

                // The two true flags make FormText parse the markup tags and turn URLs into links.
                txt.setText(builder.toString(), true, true);
            }
            catch (Throwable t){
                try {
                    FormHtmlBuilder builder = new FormHtmlBuilder();
                    builder.addText(text);
                    if (supportText != null) {
                        builder.addParagraph(AppHelper.getOEMInfo(99999, -1));
                    }
                    builder.end();

                    txt.setText(builder.toString(), true, true);
                }
                catch (Throwable t2){
                    txt.setText("", false, false);
                }
            }
		}
		else{
            // Empty text is set as plain text, with tag parsing turned off.
            txt.setText(text, false, false); 
        }     
        		
		// Packing and laying out the parents after the content changes lets the scroller and its
		// containers pick up the new size.
		scrolledComp.pack();
		scrolledComp.getParent().layout(true, true);		 				
	}


	public void linkActivated(HyperlinkEvent ev) {
		// The link's href is handed to the operating system to open.
		Program.launch(ev.getHref().toString());
	}

	public void linkEntered(HyperlinkEvent ev) {}
	public void linkExited(HyperlinkEvent ev) {}
	
}
