package com.pelvilio.base.activity;

import android.view.View;
import android.widget.Toast;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.webview.WebViewTabManager;

/**
 * Listener class for the event when the user wants to send a help ticket
 */
public class SendTicketClickListener implements View.OnClickListener {

  public final Webview1Activity activity;

  /**
   * SendTicketClickListener constructor
   * @param activity The activity where the user is in
   */
  public SendTicketClickListener(Webview1Activity activity) {
    this.activity = activity;
  }

  /**
   * Event method triggered when the user clicks the button.
   * If device is online the javascript method to send a help ticket is executed.
   * Otherwise a toast message with a error is shown
   * @param v View forwarded from the event
   */
  public void onClick(View v) {
    // The ticket is sent only when online. enviarTicket() is run in whichever web view is
    // currently shown, so that page must define the function.
    if(this.activity.app.isOnline()) {
      WebViewTabManager.TabWebView view = activity.webViewManager.currentWebView;
      HelperUtils.runJavascript(view, "enviarTicket()");
    }
    else{
      // Offline, the user only sees a short toast and nothing is sent.
      Toast.makeText(this.activity.activity, StringResources.help_no_connectivity_message,Toast.LENGTH_SHORT).show();
    }
  }
}
