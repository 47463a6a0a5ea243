/*
 * Background job started by forceLms when no sync is requested. It restarts the content download
 * off the UI thread, then posts a SectionLoader built from its own fields back to the UI thread.
 * The bridge callback passed in is not kept.
 */
package com.pelvilio.base.activity;

import android.app.Dialog;

import com.pelvilio.base.classes.ContentUpdater;

public class SyncRunnable implements Runnable {
		public final Webview2Activity.MessageHandler messageHandler;
		public final Webview2Activity activity;
		public final String url;
		public final String section;
		public final Dialog dialog;


		public SyncRunnable(Webview2Activity.BridgeCallback bridgeCallback, Webview2Activity.MessageHandler messageHandler, Webview2Activity webview2Activity, String url, String section,
				Dialog dialog) {
			this.messageHandler = messageHandler;
			this.activity = webview2Activity;
			this.url = url;
			this.section = section;
			this.dialog = dialog;
		}

		@Override
		public void run() {

	    	ContentUpdater.getInstance().restartDownload(messageHandler, activity.pageSession, activity.activity);	    	
	    	// SectionLoader touches the dialog, web view and activity result, so it has to run on
	    	// the UI thread.
	    	activity.runOnUiThread(new SectionLoader(this));
		}
	}
