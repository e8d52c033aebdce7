/*
 * Draws one notification as a white, bordered composite: a caption row with an icon, the caption
 * and a right-aligned date, and the description below it. Unread notifications start in bold. A
 * mouse-down on the composite or any of its labels calls select, which marks the notification
 * read, switches to the regular font, applies the selection background, tells the
 * NotificationSelectionManager and expands the parent list. deselect only restores the white
 * background.
 */
package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.model.Notification;
import com.altevio.utilities.notificationviewer.utils.GridHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class NotificationComp extends Composite implements MouseListener, DisposeListener {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own, built from the catalog's
     * date pattern.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<SimpleDateFormat>() {
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat(MessageCatalog.getMsg("Notification.DateFormat"));
        }
    };

    private NotificationSelectionManager selectionManager;
    private Notification notification;
    /**
     * Lets select skip a repeat notification to the selection manager when the component is
     * already selected.
     */
    boolean selected = false;

    private CLabel imageLabel;
    private Label dateLabel;
    private Label messageTxt;

    NotificationComp(Composite parent, NotificationSelectionManager selectionManager, Notification notification) {
        super(parent, SWT.BORDER);
        this.selectionManager = selectionManager;
        this.notification = notification;

        Color color = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
        Font font = NotificationViewerApp.getFontRegistry().get(JFaceResources.DIALOG_FONT);
        // The bold font is chosen only here; select is the only place that switches back to the
        // regular font.
        if (!notification.isRead()) {
            font = NotificationViewerApp.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        }

        // INHERIT_FORCE makes the child labels show this composite's background, so the selection
        // colour set in select covers the whole item.
        setBackgroundMode(SWT.INHERIT_FORCE);
        setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 4;
        layout.marginWidth = 4;
        layout.verticalSpacing = 4;
        layout.horizontalSpacing = 0;
        setLayout(layout);                

        Composite captionComp = new Composite(this, SWT.NONE);
        // Two columns: the icon and caption label on the left, the date label on the right.
        layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 3;
        layout.horizontalSpacing = 4;
        captionComp.setLayout(layout);
        GridHelper.layoutFillHorizontal(captionComp);       

        Image image = getImageForType(notification.getErrorLevel());
        imageLabel = new CLabel(captionComp, SWT.NONE);
        imageLabel.setForeground(color);
        imageLabel.setImage(image);
        imageLabel.setText(notification.getCaption());
        imageLabel.setFont(font);

        dateLabel = new Label(captionComp, SWT.NO_BACKGROUND|SWT.WRAP);
        dateLabel.setFont(font);
        dateLabel.setForeground(color);
        dateLabel.setText(formatDate(notification.getTimestamp()));
        dateLabel.setAlignment(SWT.RIGHT);
        GridHelper.layoutFillBoth(dateLabel, SWT.DEFAULT, SWT.DEFAULT, 0, 5);

        messageTxt = new Label(this, SWT.WRAP);
        messageTxt.setText(notification.getDescription());
        messageTxt.setFont(font);
        messageTxt.setForeground(color);
        GridHelper.layoutFillHorizontal(messageTxt);
                
        // SWT does not pass mouse events from children to their parent, so each child needs its
        // own listener.
        addMouseListener(this);                
        imageLabel.addMouseListener(this);
        dateLabel.addMouseListener(this);
        messageTxt.addMouseListener(this);

        addDisposeListener(this);
    }

    /**
     * Detaches the listener from the child labels when the composite is disposed.
     */
    public void widgetDisposed(DisposeEvent ev) {
        imageLabel.removeMouseListener(this);
        dateLabel.removeMouseListener(this);
        messageTxt.removeMouseListener(this);
    }

    public Notification getNotification() {
        return notification;
    }

    public void mouseDoubleClick(MouseEvent ev) {}
    public void mouseUp(MouseEvent ev) {}
    
    /**
     * Only the in-memory read flag changes here. The parent is expanded even when the item is
     * already selected.
     */
    public void select() {
        if (!selected) {
            selected = true;
            if (!notification.isRead()) {
                notification.setRead(true);
                Font font = NotificationViewerApp.getFontRegistry().get(JFaceResources.DIALOG_FONT);
                imageLabel.setFont(font);
                dateLabel.setFont(font);
                messageTxt.setFont(font);
            }
            setBackground(NotificationViewerApp.getColorRegistry().get("SELECTED_ITEM_BACKGROUND"));
            selectionManager.componentSelected(this);
        }
        //all expandable components will be in a composite named NotificationListComp
        NotificationListComp parent = (NotificationListComp)getParent();
        if (!parent.isExpanded()) {
            parent.expand(true);
        }
    }
    
    public void deselect() {
        selected = false;
        setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    }
    
    public void mouseDown(MouseEvent ev) {     
        select();
    }

    /**
     * Level 2 gets the warning image, level 3 the error image, and any other value the info image.
     */
    private Image getImageForType(int type) {
        Image image = JFaceResources.getImage("dialog_messasge_info_image");
        if (type == 2) {
            image = JFaceResources.getImage("dialog_messasge_warning_image");
        }
        else if (type == 3) {
            image = JFaceResources.getImage("dialog_message_error_image");
        }
                
        return image;
    }

    private String formatDate(Date date) { 
        // Uses the calling thread's formatter, so a date is formatted with the pattern loaded when
        // that thread first called this.
        return threadLocal.get().format(date);
    }

}
