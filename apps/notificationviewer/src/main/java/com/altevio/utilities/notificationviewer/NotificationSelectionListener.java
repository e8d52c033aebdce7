package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.model.Notification;

public interface NotificationSelectionListener {

    public void notificationSelected(Notification notification);

}
