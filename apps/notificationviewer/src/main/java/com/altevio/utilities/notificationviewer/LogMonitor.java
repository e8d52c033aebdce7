package com.altevio.utilities.notificationviewer;

import com.altevio.utilities.notificationviewer.utils.MiscUtils;

/**
 * Polls every 30 seconds off the UI thread. All model and view work is posted through asyncExec.
 */
public class LogMonitor implements Runnable {

    private boolean stop = false;
	private AppHelper helper;
	private Thread thread;
	int dayOfMonth;

	public LogMonitor(AppHelper helper) {
		this.helper = helper;		
		dayOfMonth = MiscUtils.getDayOfMonth();
	}

	public void run() {
		thread = Thread.currentThread();
		while (!stop) {
			try {			
				Thread.sleep(30*1000); //30 sec.
				//check the date. if we already moved to a new day, notifications that belonged to 'Yesterday' getting to be treaded as 'Older'
				int currentDayOfMonth = MiscUtils.getDayOfMonth();
				// A day change only regroups buckets; the log check waits for the next pass, up to
				// 30 more seconds.
				if (currentDayOfMonth != dayOfMonth) {
					dayOfMonth = currentDayOfMonth;
					helper.getDisplay().asyncExec(new RecomputeBucketsTask());
					continue;
				}

				if (helper.logFileModified()) { //file was modified, need to read new entries
					helper.getDisplay().asyncExec(new RefreshNotificationsTask());  //this will be executed on the UI thread
				}				
			} 
			catch (InterruptedException e) {}  //interrupted by stop()
		}
	}
	
	/**
	 * Interrupting the sleep lets the loop see the flag at once, instead of after up to 30
	 * seconds.
	 */
	public void stop() {		
        stop = true;
        thread.interrupt();
    }
	
	class RefreshNotificationsTask implements Runnable {		
		public void run() {
			helper.readNewNotifcations();
		}		
	}

	class RecomputeBucketsTask implements Runnable {
		public void run() {
			helper.recomputeBuckets();
		}
	}

	
}
