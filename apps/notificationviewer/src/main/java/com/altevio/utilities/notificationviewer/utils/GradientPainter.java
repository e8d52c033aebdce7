/*
 * Paints a vertical gradient from startColor to endColor as a composite's background image. The
 * image is rebuilt on every resize and disposed when the composite is disposed. The current image
 * is kept in a field so each repaint can dispose the one it replaces.
 */
package com.altevio.utilities.notificationviewer.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class GradientPainter {
	
	private Composite comp;
	private Color startColor;
	private Color endColor; 
	private Image backgroundImage;
	
	public GradientPainter(Composite comp, Color startColor, Color endColor) {
		
		this.comp = comp;
		this.startColor = startColor;
		this.endColor = endColor;
		
        comp.addListener(SWT.Resize, new Listener()
        {
            public void handleEvent(Event e)
            {
                drawBackgound();
            }
        } );
        
		comp.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if (backgroundImage != null) {
					backgroundImage.dispose();
				}
			}});
	}
	
    void drawBackgound()
    {
        Image oldBackground = backgroundImage;

        Display display = comp.getDisplay();
        Rectangle rect = comp.getClientArea();
        // A zero-size client area, as before first layout, cannot back an image, so the previous
        // background is left in place.
        if( rect.width <= 0 || rect.height <= 0 ){
            return;
        }
        backgroundImage = new Image( display, rect.width, rect.height );

        GC gc = new GC( backgroundImage );
        try{
            gc.setForeground( startColor );
            gc.setBackground( endColor );
            // Passing true makes the gradient vertical, running from the foreground start colour
            // at the top to the background end colour at the bottom.
            gc.fillGradientRectangle( rect.x, rect.y, rect.width, rect.height, true );
            comp.setBackgroundImage( backgroundImage );
        }finally{
            gc.dispose();
            // The old image is disposed only after the new one is set, so the composite never
            // refers to a disposed image.
            if( oldBackground != null ){
            	oldBackground.dispose();
            }
        }
    }	
}
