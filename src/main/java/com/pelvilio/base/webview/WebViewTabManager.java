/*
 * Keeps one web view per session navigation item. All of them are created up front, hidden and
 * paused inside the webViewsParent layout. showTab makes one visible and resumed, hides and pauses
 * the previous one, and tracks the shown tab in currentTab and currentWebView. A shared
 * SwipeGestureDetector turns two-finger swipes into moving to the next or previous item with
 * wraparound, keeping the TabHost selection in step. findCurrentTab can also derive the current
 * item from the session home path.
 */
package com.pelvilio.base.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.Webview1Activity;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.structs.NavItem;

import java.util.HashMap;

public class WebViewTabManager {
    public Webview1Activity activity;

    /**
     * Last item matched by findCurrentTab. It is kept when later calls find none, so
     * getCurrentTabIndex can fall back to it.
     */
    public NavItem matchedTab = null;
    public TabWebView currentWebView;
    public NavItem currentTab;
    public HashMap<NavItem, TabWebView> webViews = new HashMap();
    public static WebViewTabManager instance;

    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    public WebViewTabManager(Webview1Activity activity) {
        this.activity = activity;
        // app is assigned first because the loop below and the swipe callbacks read app.session.
        this.app = (BlinkApp) BlinkApp.appContext;

        // Every tab's web view shares one client and one gesture detector, so all tabs share the
        // swipe tracking state.
        final PageWebViewClient pageWebViewClient = new PageWebViewClient(new Webview1Activity.WebviewCallbacks(activity), false);

        final SwipeGestureDetector gestureDetector = new SwipeGestureDetector(activity) {
            @Override
            public boolean onSwipeLeft() {
                if (currentTab != null) {
                    // Next item with wraparound. With items A, B, C and C current, i becomes 3,
                    // which equals the size, so A is shown. Returning true consumes the swipe even
                    // when no tab is current.
                    int i = app.session.items.indexOf(currentTab) + 1;
                    if (i == app.session.items.size()) {
                        i = 0;
                    }
                    setCurrentTabIndex(i);
                    showTab(app.session.items.get(i));
                }
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                if (currentTab != null) {
                    // Previous item with wraparound. With A current, i is 0, becomes the size 3,
                    // then 2, so C is shown.
                    int i = app.session.items.indexOf(currentTab);
                    if (i == 0) {
                        i = app.session.items.size();
                    }
                    i = i - 1;
                    setCurrentTabIndex(i);
                    showTab(app.session.items.get(i));
                }
                return true;
            }
        };
        gestureDetector.swipeEnabled = true;

        final ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout webViewsParent = (RelativeLayout) activity.findViewById(ViewIds.webViewsParent);
        for (NavItem navItem : app.session.items) {
            TabWebView webView = new TabWebView(activity);
            // Page JavaScript reaches WebViewJsInterface as the Android object.
            webView.addJavascriptInterface(new WebViewJsInterface(activity), "Android");
            webView.setWebViewClient(pageWebViewClient);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each touch goes to the gesture detector first. A true result stops the web
                    // view's own touch handling for that event.
                    return gestureDetector.onTouchEvent(event);
                }
            });
            webView.setLayoutParams(layout);
            HelperUtils.configureWebView(webView, true);
            webView.setOnLongClickListener(new ConsumeLongClickListener());
            webView.setLongClickable(false);
            webView.setVisibility(View.GONE);
            // Index 0 places each new web view beneath the parent's existing children. All start
            // hidden and paused until showTab picks one.
            webViewsParent.addView(webView, 0);
            webView.onPause();

            webViews.put(navItem, webView);
        }
    }

    public final void setCurrentTabIndex(int index) {
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Requires a TabHost with android.R.id.tabhost in the activity layout. Without a tab
        // widget, only a log line is written.
        if (tabHost.getTabWidget() != null) {
            tabHost.setCurrentTab(index);
            tabHost.getTabWidget().setCurrentTab(index);
        } else {
            BridgeUtils.logVerbose("tabHost es null");
        }
    }

    public int getCurrentTabIndex() {
        NavItem navItem = findCurrentTab();
        int selected = 0;
        final BlinkApp app = (BlinkApp) BlinkApp.appContext;
        if (app.session.items != null) {
            // Falls back to the last matched item when the home path matches none. indexOf gives
            // -1 when neither is in the list, and 0 is returned when there is no list.
            selected = app.session.items.indexOf(navItem != null ? navItem : matchedTab);
        }
        return selected;
    }

    public NavItem findTab(String tabId) {
        NavItem selItem = null;
        // There is no break, so with duplicate ids the last match wins. Returns null when nothing
        // matches.
        for (NavItem item : app.session.items) {
            if (item.id.equals(tabId))
                selItem = item;
        }
        return selItem;
    }

    public void showTab(NavItem tab) {
        // Showing the current tab again reloads that tab's own URL instead of switching.
        if (currentTab == tab) {
            BridgeUtils.logVerbose("SAME TAB");
            currentWebView.loadUrl(UrlHelper.resolveContentUrl(tab.url));
            return;
        }

        if (currentWebView != null) {
            currentWebView.setVisibility(View.GONE);
            currentWebView.onPause();
        }

        currentTab = tab;
        currentWebView = webViews.get(tab);

        if (currentWebView != null) {
            // loaded starts true, and any loadUrl or reload clears it. So a tab loads its URL only
            // on its first showing, and later showings keep the page it was left on.
            if (currentWebView.loaded) {
                currentWebView.loadUrl(UrlHelper.resolveContentUrl(tab.url));
            }
            currentWebView.onResume();
            currentWebView.setVisibility(View.VISIBLE);
        } else {
            BridgeUtils.logError("WebView in tab is null");
        }
    }

    public final NavItem findCurrentTab() {
        // Example: a home path ending in home_.htm becomes one ending in home.php, which matches
        // an item whose url is home.php. The first match wins and is remembered in matchedTab.
        final String url = ((BlinkApp) BlinkApp.appContext).session.homePath.replace("_.htm", ".php");
        NavItem selItem = null;
        for (NavItem navItem : ((BlinkApp) BlinkApp.appContext).session.items) {
            if (url.endsWith(navItem.url)) {
                matchedTab = navItem;
                selItem = navItem;
                break;
            }
        }
        return selItem;
    }

    public boolean hasTab(String tab) {
        // True when some item has this id.
        return findTab(tab) != null && findTab(tab).id.equals(tab);
    }

    public void openUrl(String url, String tab) {
        // A known tab is shown first, which may load its own URL, and then the given URL is loaded
        // into it. An unknown tab hands the URL to UrlHelper.openUrl.
        if (hasTab(tab)) {
            showTab(findTab(tab));
            currentWebView.loadUrl(url);
        } else {
            UrlHelper.openUrl(activity, url, null);
        }
    }

    public BlinkApp app;


    public class TabWebView extends WebView {
        /**
         * True only until the first loadUrl or reload through this class. showTab reads it to
         * decide whether to load the tab's URL.
         */
        public boolean loaded = true;

        public TabWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            super.loadUrl(url);
            loaded = false;
        }

        @Override
        public void reload() {
            super.reload();
            loaded = false;
        }
    }

}
