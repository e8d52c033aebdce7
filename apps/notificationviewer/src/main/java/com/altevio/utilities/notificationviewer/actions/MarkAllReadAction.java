package com.altevio.utilities.notificationviewer.actions;

import com.altevio.utilities.notificationviewer.AppHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import org.eclipse.jface.action.Action;

public class MarkAllReadAction extends Action {
    private AppHelper support;
    
    public MarkAllReadAction(AppHelper support) {
        super(MessageCatalog.getMsg("MarkAllReadAction.Label"), AS_PUSH_BUTTON);
        setToolTipText(MessageCatalog.getMsg("MarkAllReadAction.Tooltip"));
        this.support = support;
    }

    /**
     * Marks every notification read through the helper first, then asks the app to show the
     * all-read state.
     */
    public void run() {
        support.markAllRead();
        support.getApp().showAllRead();
    }
}
