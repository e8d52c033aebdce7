/*
 * Shows a 450x300 dialog whose content is a black pane with the white text "testing" drifting
 * downward. A background thread wakes every 50 ms, increments the shared y position under the
 * pane's lock, and posts a redraw to the UI thread. The paint listener then reads that position to
 * draw the text. Disposing the pane interrupts the thread and waits for it to finish.
 */
package com.altevio.psql.utilities.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog {

	public AboutDialog(Shell parent) {
		super(parent);
	}

	public Point getInitialSize() {
		return new Point(450, 300);
	}

	protected Control createContents(Composite parent) {
		Composite composite = (Composite) createDialogArea(parent);
		composite.setLayout(new GridLayout());
		GridData gData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gData);

		InfoPane infoPane = new InfoPane(composite);
		infoPane.setLayoutData(gData);

		return composite;
	}

	private class InfoPane extends Composite {

		/**
		 * Vertical pixel offset of the text. The animation thread writes it and the UI thread
		 * reads it, so it is accessed only through the synchronized methods.
		 */
		private int ypos = 0;

		private Thread animate;

		public InfoPane(Composite parent) {
			super(parent, SWT.NONE);

			this.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					// The interrupt wakes the sleeping thread with an InterruptedException, and
					// the catch clause breaks out of the loop. join then waits until no further
					// redraws can be posted.
					animate.interrupt();

					try {
						animate.join();
					} catch (Exception ex) {
					}
				}
			});

			this.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					paintPane(e.gc);
				}
			});

			this.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_BLACK));

			animate = new Thread(new Runnable() {
				public void run() {
					// The loop also ends if the interrupt flag is set between sleeps.
					while (!Thread.interrupted()) {
						try {
							Thread.sleep(50);

							incYPos();

							// SWT widgets may only be touched on the UI thread, so the redraw is
							// queued with asyncExec instead of being called here.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// A queued runnable can still run after the pane is disposed,
									// and redrawing a disposed widget throws.
									if (!isDisposed()) {
										redraw();
									}
								}
							});

						} catch (Exception e) {
							break;
						}
					}
				}
			});

			animate.start();
		}

		public void dispose() {
			super.dispose();
		}

		private void paintPane(GC gc) {
			gc.setForeground(Display.getDefault()
					.getSystemColor(SWT.COLOR_WHITE));
			// The offset rises by one every 50 ms, about 20 pixels per second, so the text leaves
			// the 300-pixel-high dialog after roughly 15 seconds.
			gc.drawText("testing", 100, getYPos());
		}

		/**
		 * Use synchronized as YPos can be called from multiple threads (UI
		 * thread and updater thread.
		 */
		private synchronized int getYPos() {
			return ypos;
		}

		private synchronized void incYPos() {
			ypos++;
		}

		private synchronized void setYPos(int ypos) {
			this.ypos = ypos;
		}
	}
}
