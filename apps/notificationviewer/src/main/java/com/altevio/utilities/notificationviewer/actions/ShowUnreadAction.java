package com.altevio.utilities.notificationviewer.actions;

import com.altevio.utilities.notificationviewer.AppHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import org.eclipse.jface.action.Action;

public class ShowUnreadAction extends Action {
    private AppHelper support;
    
    public ShowUnreadAction(AppHelper support) {
        super(MessageCatalog.getMsg("ShowUnreadAction.Label"), AS_CHECK_BOX);
        this.support = support;
        // Starts checked when the stored setting is unread-only, so the check box matches the
        // saved state on creation.
        setChecked(support.getShowUnreadOnly());
        setToolTipText(MessageCatalog.getMsg("ShowUnreadAction.Tooltip"));
    }
    
    public void run() {
        // The new check state is saved before the view switches between unread-only and all
        // notifications.
        support.setShowUnreadOnly(isChecked());
        if (isChecked())
            support.showUnreadOnly();
        else
            support.showAll();
    }
}
