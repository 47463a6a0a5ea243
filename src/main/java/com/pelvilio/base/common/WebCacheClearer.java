/*
 * Clears the app's WebView cache through a temporary WebView, then marks every tab of the shared
 * tab manager as loaded.
 */
package com.pelvilio.base.common;

import android.webkit.WebView;

import com.pelvilio.base.webview.WebViewTabManager;

public class WebCacheClearer implements Runnable
{
  public WebCacheClearer(BlinkApp blink){

  }

  @Override
  public void run()
  {
    WebView webView = new WebView((BlinkApp) BlinkApp.appContext);
    webView.clearCache(true);
    webView.destroy();

    //Mark all tabs as loaded
    WebViewTabManager tabManager = WebViewTabManager.instance;
    if (tabManager != null) {
      for (WebViewTabManager.TabWebView tabWebView : tabManager.webViews.values()) {
        // Skipped when no tab manager exists yet.
        tabWebView.loaded = true;
      }
    }
  }
}
