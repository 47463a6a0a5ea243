package com.pelvilio.base.activity;

import android.widget.TabHost;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;

/**
 * Listener class for the event when the user selects another tab in the course
 */
public class TabChangeListener implements TabHost.OnTabChangeListener {

  public final Webview1Activity activity;

  /**
   * TabChangeListener Constructor
   * @param activity The activity where the tabs are being changed
   */
  public TabChangeListener(Webview1Activity activity) {
    this.activity = activity;
  }

  /**
   * Event method triggered when the selected tab changes
   * @param tabId Id of the tab to change.
   */
  public void onTabChanged(String tabId) {
    // tabId must be the numeric index of the tab in session.items. Any other text throws
    // NumberFormatException.
    int idx = Integer.parseInt(tabId);
    // If the current tab is not in the list, indexOf gives -1, and that value is passed on as is.
    int prevTabIdx = this.activity.app.session.items.indexOf(this.activity.webViewManager.currentTab);
    this.activity.setTabSelected(prevTabIdx, false);

    // Opening the messages tab marks everything as read. The counts are saved with the session and
    // the badge is cleared.
    if (idx == this.activity.messagesTabIndex) {
      this.activity.app.session.readMessageCount = this.activity.app.session.messageCount;
      this.activity.app.session.newMessages = 0;
      BridgeUtils.saveSession();
      this.activity.setBadgeCount(0);
    }

    // The previous tab is deselected before the new one is selected, so only one appears selected.
    this.activity.webViewManager.showTab(((BlinkApp)BlinkApp.appContext).session.items.get(idx));
    this.activity.setTabSelected(idx, true);
  }
}
