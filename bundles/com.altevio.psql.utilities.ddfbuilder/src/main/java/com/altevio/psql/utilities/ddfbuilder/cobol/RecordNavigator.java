package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite that holds the four push buttons used
 * to move forward and backwards through the file
 * being viewed.
 */
public class RecordNavigator extends Composite implements SelectionListener {
	
	Button FEgetFirstButton;
	Button FEgetPrevButton;
	Button FEgetLastButton;
	Button FEgetNextButton;
	
	RecordNavigatorListener listener;
	
	/**
	 * Constructor.
	 * <p>Initializes the composite to use a horizontal RowLayout
	 * for the buttons as the contents.
	 * 
	 * @param parent
	 * @param style
	 */
	public RecordNavigator(Composite parent, int style) {
		super(parent, style);
		
		// The buttons are laid out left to right in creation order: First, Previous, Next, Last.
		this.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		//  Create the move backwards buttons.
		FEgetFirstButton = new Button(this,SWT.PUSH);
		// Each image is loaded from a file found next to the ImageMgr class.
		FEgetFirstButton.setImage(
				ImageDescriptor.createFromFile(ImageMgr.class,
						"first.gif"). //$NON-NLS-1$
						createImage());
		FEgetFirstButton.setToolTipText(Messages.JCLComposite_GetFirst); 
		
		FEgetPrevButton = new Button(this,SWT.PUSH);
		FEgetPrevButton.setImage(
				ImageDescriptor.createFromFile(ImageMgr.class,
						"previous.gif"). //$NON-NLS-1$
						createImage());
		FEgetPrevButton.setToolTipText(Messages.JCLComposite_GetPrevious); 
		
		//  Create the move forward buttons.
		FEgetNextButton = new Button(this,SWT.PUSH);
		FEgetNextButton.setImage(
				ImageDescriptor.createFromFile(ImageMgr.class,
						"next.gif"). //$NON-NLS-1$
						createImage());
		FEgetNextButton.setToolTipText(Messages.JCLComposite_GetNext); 
		
		FEgetLastButton = new Button(this,SWT.PUSH);
		FEgetLastButton.setImage(
				ImageDescriptor.createFromFile(ImageMgr.class,
						"last.gif").  //$NON-NLS-1$
						createImage());
		FEgetLastButton.setToolTipText(Messages.JCLComposite_GetLast); 
		
		disposeImageWithButton(FEgetFirstButton);
		disposeImageWithButton(FEgetPrevButton);
		disposeImageWithButton(FEgetNextButton);
		disposeImageWithButton(FEgetLastButton);
	}
	private void disposeImageWithButton(Button button) {
		final Image image = button.getImage();
		button.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}
	/**
	 * Only the four buttons are switched, because the composite's own enabled state is not
	 * changed.
	 */
	public void setEnabled(boolean flag) {
		//  Enable or disable the buttons for
		//  record navigation.
		FEgetFirstButton.setEnabled(flag);
		FEgetPrevButton.setEnabled(flag);
		FEgetNextButton.setEnabled(flag);
		FEgetLastButton.setEnabled(flag);
	}
	/**
	 * 
	 * @param navigatorListener
	 */
	public void addSelectionListener(RecordNavigatorListener navigatorListener) {
		//	Add the local listener and
		//  define ourselves as listener
		//  locally.
		listener = navigatorListener;
		// Call this once. The listener is replaced, but this composite is added to each button
		// again, so a second call makes every press notify twice.
		FEgetFirstButton.addSelectionListener(this);
		FEgetPrevButton.addSelectionListener(this);
		FEgetLastButton.addSelectionListener(this);
		FEgetNextButton.addSelectionListener(this);
	}
	public void widgetDefaultSelected(SelectionEvent event) {
	}
	public void widgetSelected(SelectionEvent event) {
		//	Simply map the appropriate
		//  listener call based on the
		//  button that is pressed.
		Object obj = event.getSource();
		// The listener is non-null here, because the buttons only report to this class after
		// addSelectionListener has set it.
		if(obj == FEgetFirstButton) {
			listener.getFirst();
		} else if(obj == FEgetPrevButton){
			listener.getPrevious();
		} else if(obj == FEgetLastButton) {
			listener.getLast();
		} else if(obj == FEgetNextButton) {
			listener.getNext();
		} 
	}
}
