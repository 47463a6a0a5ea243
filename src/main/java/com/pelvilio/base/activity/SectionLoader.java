/*
 * Runs on the UI thread once a SyncRunnable has restarted the download, taking all its inputs from
 * that runnable's fields. It dismisses the progress dialog and picks the URL, using the web view's
 * current URL when none was given and passing non-remote URLs through UrlHelper.resolveFullUrl. A
 * section that an open tab handles is returned to the caller as a "forcelms" result. Otherwise the
 * URL is loaded here and a course download is started.
 */
package com.pelvilio.base.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.webview.WebViewTabManager;

public class SectionLoader implements Runnable {
		public final SyncRunnable syncRunnable;

		public SectionLoader(SyncRunnable syncRunnable) {
			this.syncRunnable = syncRunnable;
		}

		@Override
		public void run() {
			String rurl = syncRunnable.url;
			String section = syncRunnable.section;
			// Dismissed before any early return, so the dialog never stays up, even when no tab
			// manager exists.
			syncRunnable.dialog.dismiss();
			if (rurl == null || rurl.isEmpty()) {
				rurl = syncRunnable.activity.webView.getUrl();
			}
			if (! UrlHelper.isRemoteHttp(rurl)) {
				rurl = UrlHelper.resolveFullUrl(rurl);
			}
			// With no tab manager nothing is loaded or returned; the dialog is already gone.
			if (WebViewTabManager.instance == null ) {
				return;
			}
			// A section handled by another tab is delegated to the caller
			if (WebViewTabManager.instance.hasTab(section)) {
				Intent result = new Intent();
				result.putExtra("task", "forcelms");
				result.putExtra("url", rurl);
				result.putExtra("section", section);
				result.putExtra("messages", syncRunnable.activity.newMessages);
				syncRunnable.activity.setResult(Activity.RESULT_OK, result);
				syncRunnable.activity.finish();
			} else {
				syncRunnable.activity.webView.loadUrl(rurl);
	    		ContentUpdater.getInstance().startDownload(AppConfig.CourseScope.COURSES,false, syncRunnable.messageHandler, syncRunnable.activity.pageSession, syncRunnable.activity.activity);	    					
			}
		}
	}
