/*
 * Connects the notification log file, the persisted UserData, the NotificationViewerModel and the
 * NotificationView. The constructor loads UserData, and setViewer must be called before
 * initViewer, because initViewer and the LogMonitor thread it starts use the view and its Display.
 * initViewer reads the whole log, builds the model, sets each notification's read flag from the
 * stored read UIDs and starts polling. Later calls, such as readNewNotifcations, reloadViewer,
 * markAllRead and the filter switches, update the model and refresh the view. The shared state is
 * userData's last-read timestamp and read-UID list, which is written back through PersistStore
 * after each change.
 */
package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.model.AcceptAllNotificationFilter;
import com.altevio.utilities.notificationviewer.model.Notification;
import com.altevio.utilities.notificationviewer.model.NotificationFilter;
import com.altevio.utilities.notificationviewer.model.NotificationLogReader;
import com.altevio.utilities.notificationviewer.model.NotificationViewerModel;
import com.altevio.utilities.notificationviewer.model.PersistStore;
import com.altevio.utilities.notificationviewer.model.UnreadNotificationFilter;
import com.altevio.utilities.notificationviewer.model.UserData;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class AppHelper {

	/**
	 * The same key is used by loadUserData and storeUserData, so a stored record is read back on
	 * the next start.
	 */
	private static final String USER_DATA = "UserData";

    static {
        // Runs when the class is initialised, so the native methods below can be called from the
        // first use of AppHelper.
        System.loadLibrary("notifysupt");
    }

    native public static int waitForShutdownSignal();

    native public static String getOEMInfo(int oemId, int appId);

    native public static String getNotificationLogFilePath();


	private NotificationViewerModel model;
	private NotificationViewerApp app;
	private NotificationView notificationView;
	private LogMonitor logMonitor;
	private Display display;
	private File notificationLogFile;
	private UserData userData;

	public AppHelper(NotificationViewerApp app) {
		this.app = app;

		// Loaded in the constructor so that getInitialSize, getSashWeights and getShowUnreadOnly
		// work before a viewer is attached.
		userData = loadUserData();
	}

	public void setViewer(NotificationView viewer) {
		this.notificationView = viewer;
		display = viewer.getControl().getDisplay();
	}

	/**
	 * Any exception from load is printed and replaced by a fresh UserData, including a
	 * ClassCastException when the stored object is not a UserData, so the result is never null.
	 */
	public UserData loadUserData() {
		UserData userData = null;

		try {
			userData = (UserData) PersistStore.INSTANCE.load(USER_DATA);
		}
		catch (Exception e) {
            e.printStackTrace();
		}

		if (userData == null) {
			userData = new UserData();
		}

		return userData;
	}

	public void storeUserData() {
		try {
			PersistStore.INSTANCE.store(userData, USER_DATA);
		}
		catch (IOException e) {
            e.printStackTrace();
		}
	}

	public void initViewer() {		
		List<Notification> notifications = readNotifications();

        long lastLogReadTimestamp = userData.getLastLogReadTimestamp();

        // A null list means the log was missing or unreadable. Resetting the timestamp to 0 makes
        // logFileModified report a change once a file exists with a later modification time.
        if (notifications == null) {		
			userData.setLastLogReadTimestamp(0);			
			notifications = new ArrayList<Notification>();		
		}		
		else {
			userData.setLastLogReadTimestamp(getNotificationLogFileTimestamp());		
		}

		model = new NotificationViewerModel(notifications);
		model.setFilter(getInitialFilter());
		notificationView.setModel(model);		

		List<Long> readUIDs = userData.getReadUIDs();
		// Drops UIDs of notifications that are no longer in the log before storing, so the saved
		// list holds only UIDs present in the current log.
		removeStaleUIDs(notifications, readUIDs);
		storeUserData();

		// Read flags are set before computeBuckets and refresh, so the first display already shows
		// the correct read state.
		for (Notification notification : notifications) {
			boolean read = readUIDs.contains(notification.getUID());
			notification.setRead(read);
		}

		model.computeBuckets();		
		notificationView.refresh();	

		logMonitor = new LogMonitor(this);
		Thread thread = new Thread(logMonitor);
		// A daemon thread does not keep the JVM alive. The monitor posts its work back through
		// getDisplay, which setViewer has already set.
		thread.setDaemon(true);
		thread.start();

		List<Notification> newNotifications = findNewNotifications(notifications, lastLogReadTimestamp);
		if (newNotifications.size() > 0) {
			app.showNotificationTooltip(newNotifications);
		}
	}

	/**
	 * Uses a strict comparison, so a notification stamped exactly at lastReadTimestamp counts as
	 * already seen.
	 */
	public List<Notification> findNewNotifications(List<Notification> allNotifications, long lastReadTimestamp) {
		List<Notification> newNotifications = new ArrayList<Notification>();

		for (Notification n : allNotifications) {
			long timestamp = n.getTimestamp().getTime();
			if (timestamp > lastReadTimestamp) {
				newNotifications.add(n);
			}
		}

		return newNotifications;
	}

	public NotificationViewerApp getApp() {
		return app;
	}

	public int getNotificationCount() {
		return model.getNotificationCount();
	}

	public int getUnreadNotificationsCount() {
		return model.getUnreadNotificationsCount();
	}

	public int getCriticalUnreadNotificationsCount() {
		return model.getCriticalUnreadNotificationsCount();
	}

	public boolean hasUnreadNotifications() {
		return model.hasUnreadNotifications();
	}

	public void saveWindowState() {
		userData.setInitialSize(app.getShell().getSize());
		userData.setInitialLocation(app.getShell().getLocation());
		userData.setSashWeights(app.getSash().getWeights());
	}	

	public void closeApp() {
		// asyncExec lets this be called from a non-UI thread; the close runs later on the UI
		// thread.
		display.asyncExec(new Runnable() {
			public void run() {
				app.close();
			}
		});
	}

	/**
	 * Needs initViewer to have run, since logMonitor is created there. Storing last also saves any
	 * window state put into userData by saveWindowState.
	 */
	public void shutdown() {
		logMonitor.stop(); //stop the logMonitor thread
		storeUserData();
	}


	/**
	 * Same steps as initViewer, but the existing model is reused through setNotifications, so its
	 * current filter stays in place.
	 */
	public void reloadViewer() {
		List<Notification> notifications = readNotifications();

		if (notifications == null) {
			//the log file could not be read
			userData.setLastLogReadTimestamp(0);			
			notifications = new ArrayList<Notification>(); //we have no log file to read
		}	
		else {
			userData.setLastLogReadTimestamp(getNotificationLogFileTimestamp());
		}

        List<Long> readUIDs = userData.getReadUIDs();
		for (Notification notification : notifications) {
			boolean read = readUIDs.contains(notification.getUID());
			notification.setRead(read);
		}

		// Pruning after the read flags are set makes no difference to them, because a stale UID
		// matches no notification.
		removeStaleUIDs(notifications, readUIDs);
		storeUserData();
		
		model.setNotifications(notifications);		
		model.computeBuckets();
		notificationView.refresh();			
	}

	public void recomputeBuckets() {
		model.recomputeBuckets();
		notificationView.refresh();
	}

	public boolean logFileModified() {
		File file = getNotificationLogFile();
		return file.lastModified() > getLastLogReadTimestamp();
	}

	/**
	 * Returns null for a missing file silently, and also for other I/O errors after showing an
	 * error message. The reader is closed in either case.
	 */
	private List<Notification> readNotifications() {
		List<Notification> notifications = null;
		NotificationLogReader reader = null;

		try {
			reader = new NotificationLogReader(getNotificationLogFile());
			notifications = reader.readNotifications();
		}
		catch (FileNotFoundException e) {
		    // ignore it
		}
		catch (IOException e) {
		    app.showErrorMessage(MessageCatalog.getMsg("NotificationLogFile.ReadErrorMsg", getNotificationLogFile()));
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}	

		return notifications;			
	}

	public Display getDisplay() {
		return display;
	}

	public Point getInitialSize() {
		return userData.getInitialSize();
	}

	public Point getInitialLocation() {
		return userData.getInitialLocation();
	}

	public long getLastLogReadTimestamp() {
		return userData.getLastLogReadTimestamp();
	}

	public int[] getSashWeights() {
		return userData.getSashWeights();
	}

	public boolean getShowUnreadOnly() {
		return userData.getShowUnreadOnly();
	}

	public void setShowUnreadOnly(boolean val) {
		userData.setShowUnreadOnly(val);
	}

	/**
	 * Built once from the native path and cached for the lifetime of this helper.
	 */
	public File getNotificationLogFile() {
		if (notificationLogFile == null) {
			notificationLogFile = new File(getNotificationLogFilePath());
		}

		return notificationLogFile;
	}

	public long getNotificationLogFileTimestamp() {
		File file = getNotificationLogFile();
		return file.lastModified();
	}

	/**
	 * Called on the UI thread when LogMonitor sees a newer modification time. The timestamp is
	 * advanced and stored right after reading, so the next poll does not read the same entries
	 * again.
	 */
	public void readNewNotifcations() {
		NotificationLogReader reader = null;

		try {
			reader = new NotificationLogReader(getNotificationLogFile());
			List<Notification> notifications = reader.readNotificationsSinceTimestamp(userData.getLastLogReadTimestamp());
			userData.setLastLogReadTimestamp(getNotificationLogFileTimestamp());
			storeUserData();

			if (notifications.size() > 0) {
				// Entries are sorted before adding. Only what the model reports as actually added
				// drives the refresh, the count and the tooltip.
				Collections.sort(notifications);					

				List<Notification> addedNotifications = model.addNotifications(notifications);
				if (addedNotifications.size() > 0) {
					notificationView.refreshToday();
					app.showNotificationCount(model.getNotificationCount());
					app.showNotificationTooltip(addedNotifications);
					app.showUnread();
				}							
			}							
		}
		catch (FileNotFoundException e) {
		    // ignore it
		}
		catch (IOException e) {
		    app.showErrorMessage(MessageCatalog.getMsg("NotificationLogFile.ReadErrorMsg", getNotificationLogFile()));
		}
		finally {
			if (reader != null) {
				reader.close();
			}
		}	
	}


	public void addNewNotification(Notification notification) {		
		if (model.addNotification(notification)) {
			notificationView.refreshToday();		
			app.showNotificationCount(model.getNotificationCount());
		}
	}


	/**
	 * Adds a UID only once and writes only when the list changed. The notification's own read flag
	 * is not touched here.
	 */
	public void markNotificationRead(Notification notification) {
		List<Long> readUIDs = userData.getReadUIDs();

		if (!readUIDs.contains(notification.getUID())) {
			readUIDs.add(notification.getUID());
			storeUserData();
		}
	}

	public void showAll() {
		model.setFilter(new AcceptAllNotificationFilter());
		model.computeBuckets();
		notificationView.refresh();
		app.showNotificationCount(model.getNotificationCount());
	}

	public void showUnreadOnly() {
		model.setFilter(new UnreadNotificationFilter());
		model.computeBuckets();
		notificationView.refresh();
		app.showNotificationCount(model.getNotificationCount());
	}

	/**
	 * The model returns the notifications whose state it changed. If there are none, nothing is
	 * stored or refreshed.
	 */
	public void markAllRead() {
		List<Notification> updatedNotifications = model.markAllRead();
		if (updatedNotifications.size() == 0) {
			return;
		}

		List<Long> readUIDs = userData.getReadUIDs();
		for (Notification n : updatedNotifications) {
			long uid = n.getUID();
			if (!readUIDs.contains(uid)) {
				readUIDs.add(uid);
			}
		}
		storeUserData();
		notificationView.refresh();
	}	
	
	//method will remove all UIDs from readUIDs list that does not exist in notifications list.
	public void removeStaleUIDs(List<Notification> notifications, List<Long> readUIDs) {
		List<Long> staleUIDs = new ArrayList<Long>();

        for (Long uid : readUIDs) {
			if (!containsUID(uid, notifications)) {
				staleUIDs.add(uid);
			}
		}
        for (Long stale : staleUIDs) {
            readUIDs.remove(stale);
        }
	}
	
	/**
	 * A linear scan per UID, so pruning costs readUIDs × notifications comparisons.
	 */
	private boolean containsUID(long uid, List<Notification> notifications) {
        for (Notification n : notifications) {
            if (uid == n.getUID()) {
                return true;
            }
        }
		return false;
	}

	/**
	 * Chooses the starting filter from the persisted show-unread-only flag.
	 */
	private NotificationFilter getInitialFilter() {
		return getShowUnreadOnly() ? new UnreadNotificationFilter() : new AcceptAllNotificationFilter();
	}
	
}
