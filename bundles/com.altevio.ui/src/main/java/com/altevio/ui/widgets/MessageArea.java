package com.altevio.ui.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A line that shows one message at a time: a plain message, or an error, warning or information
 * message with its icon. A null or empty text clears the line.
 */
public class MessageArea extends Composite
{
    private static final int NONE = 0;
    private static final int ERROR = 1;
    private static final int WARNING = 2;
    private static final int INFO = 3;

    private Label iconLabel;
    private Label textLabel;
    private int kind = NONE;

    public MessageArea(Composite parent)
    {
        this(parent, 0, 0);
    }

    /**
     * @param marginWidth space left and right of the message, in pixels
     * @param marginHeight space above and below the message, in pixels
     */
    public MessageArea(Composite parent, int marginWidth, int marginHeight)
    {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        setLayout(layout);

        iconLabel = new Label(this, SWT.NONE);
        iconLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        textLabel = new Label(this, SWT.WRAP);
        textLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));
    }

    public void setMessage(String message)
    {
        show(NONE, message);
    }

    public void setErrorMessage(String message)
    {
        show(ERROR, message);
    }

    public void setWarningMessage(String message)
    {
        show(WARNING, message);
    }

    public void setInfoMessage(String message)
    {
        show(INFO, message);
    }

    /**
     * Clears the line only when it shows a warning.
     */
    public void clearWarning()
    {
        if (kind == WARNING)
            show(NONE, null);
    }

    public String getMessage()
    {
        return textLabel.getText();
    }

    private void show(int newKind, String message)
    {
        boolean empty = message == null || message.length() == 0;
        kind = empty ? NONE : newKind;
        textLabel.setText(empty ? "" : message); //$NON-NLS-1$
        iconLabel.setImage(getImage(kind));
        layout(true);
        if (getParent() != null)
            getParent().layout(true);
    }

    private Image getImage(int kind)
    {
        switch (kind)
        {
        case ERROR:
            return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
        case WARNING:
            return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
        case INFO:
            return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
        default:
            return null;
        }
    }
}
