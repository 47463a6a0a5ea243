/*
 * Runs the main tabbed web view screen. onCreate checks the app session, optionally sets up a
 * custom action bar and one tab per session NavItem, and hands page display to WebViewTabManager.
 * In session mode 3 it also starts a background thread that downloads content on a fixed interval.
 * Download results come back through the two Handler subclasses, which hold the activity weakly
 * and turn messages into toasts, reloads or badge updates. WebviewCallbacks turns page requests
 * into DownloadManager messages, a camera capture or a package restart. onDestroy stops the loop
 * and ContentUpdater, destroys every web view and clears the shared WebViewTabManager.instance.
 */
package com.pelvilio.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.ResourceIds;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.StyleRes;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.DownloadManager;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.common.WebCacheClearer;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.AppConfig.CourseScope;
import com.pelvilio.base.config.AppConfig.Environment;
import com.pelvilio.base.config.AppConfig.SyncStatus;
import com.pelvilio.base.config.AppConfig.UpdateEvent;
import com.pelvilio.base.config.RuntimeConfig;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.ScreenHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.structs.NavItem;
import com.pelvilio.base.webview.ActivityMessageHandler;
import com.pelvilio.base.webview.BaseWebviewActivity;
import com.pelvilio.base.webview.MessageSender;
import com.pelvilio.base.webview.WebViewTabManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Webview1Activity extends BaseWebviewActivity {

    /**
     * Looked up only when active is true and stays null otherwise, so methods that use it either
     * check active first or are reached only from the active branch.
     */
    public TabHost tabHost;
    /**
     * Index of the tab whose icon name, minus its last four characters, is "m_mensajes". It stays
     * 0 if no item matches, so setBadgeCount then draws on the first tab.
     */
    public int messagesTabIndex;
    /**
     * The same notifier is passed to every startDownload and restartDownload call made by this
     * activity, its menu and its callbacks.
     */
    public ProgressNotifier updateChecker;
    public WebViewTabManager webViewManager;
    public BlinkApp app;
    /**
     * Self-reference set first thing in onCreate and cleared in onDestroy. DownloadResultHandler
     * checks it for null before showing a toast, so results that arrive after destruction are
     * dropped.
     */
    public Webview1Activity activity = null;
    /**
     * Non-null only in session mode 3. onDestroy interrupts it, which ends the loop at its next
     * sleep.
     */
    public Thread loopThread = null;
    /**
     * Taken from the "deepLinkPath" intent extra, so it may be null; onCreate checks for both null
     * and empty.
     */
    public String deepLinkPath = "";
    /**
     * Mutable bitmap holding the messages icon with its count drawn on. It is recycled before each
     * redraw and in onDestroy.
     */
    public Bitmap badgeBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before any listener or handler below is built, since they all capture this field.
        activity = this;

        app = (BlinkApp) BlinkApp.appContext;

        // Without an app context or a session, the else branch logs, cancels all notifications,
        // finishes and exits the process.
        if (app != null && app.session != null) {

            // onCreate runs on the main thread, so runOnUiThread runs the cache clearer at once,
            // before the rest of setup.
            runOnUiThread(new WebCacheClearer(app));

            String passedDeepLinkPath = getIntent().getStringExtra("deepLinkPath");
            deepLinkPath = passedDeepLinkPath;

            // When active is false, the no-action-bar theme is applied and every action bar and
            // tab step below is skipped.
            active = !RuntimeConfig.analyticsEnabled;

            if (!active) {
                // Applied before setContentView, because a theme set after views are inflated does
                // not restyle them.
                setTheme(StyleRes.themeAppNoActionBar);
            }


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);



            if (active) {

                ActionBar ab = getSupportActionBar();
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#223665")));
                ab.setDisplayShowCustomEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                ab.setDisplayUseLogoEnabled(false);
                ab.setDisplayShowHomeEnabled(false);
                ab.setCustomView(LayoutRes.action_bar);

                View cView = ab.getCustomView();


                // With CourseScope.ALL, the download indicator in the custom action bar starts
                // hidden.
                if (app.session.courseScope.equals(CourseScope.ALL))
                    onDownloadStateChanged(false);

                View ablayout = cView.findViewById(ViewIds.action_bar_parent);
                ablayout.setBackgroundColor(Color.parseColor("#223665"));

                // The bridge decides whether the help button gets a click listener or is removed
                // from the layout.
                if (BridgeUtils.createBridge().showHelpButton()) {
                    cView.findViewById(ViewIds.ab_soporte_btn).setOnClickListener(new SendTicketClickListener(activity));
                } else {
                    cView.findViewById(ViewIds.ab_soporte_btn).setVisibility(View.GONE);
                }

                View tv = cView.findViewById(ViewIds.ab_descarga);
                tv.setOnClickListener(new OpenPageClickListener(activity));
            }


            // The tab host and the web view parent come from this layout, so every findViewById
            // for them must come after this call.
            setContentView(LayoutRes.tabs_layout);


            initAudioPlayer();

            // If the session has gone by now, local content is deleted asynchronously with a
            // Runnable that asks the user to log out, and the rest of setup is skipped.
            if (app.session == null) {
                app.deleteContentAsync(activity, new Runnable() {
                    @Override
                    public void run() {
                        app.confirmLogout(activity);
                    }
                });
                return;
            }


            // Created before any download call below, since the background loop and the tab
            // manager paths both pass it on.
            updateChecker = new ProgressNotifier(1, true);

            startLoadingAnimation();

            webViewManager = new WebViewTabManager(activity);
            WebViewTabManager.instance = webViewManager;

            webViewManager.findCurrentTab();
            // Falls back to the first session item when no tab matches. The session must hold at
            // least one item, because get(0) throws on an empty list.
            if (webViewManager.matchedTab == null) webViewManager.matchedTab = ((BlinkApp) BlinkApp.appContext).session.items.get(0);


            webViewManager.showTab(webViewManager.matchedTab);

            if (active) {

                tabHost = (TabHost) findViewById(android.R.id.tabhost);

                // A layout without android.R.id.tabhost makes the screen unusable, so the process
                // is ended, just as it is for a missing session.
                if (tabHost == null) {
                    BridgeUtils.logError("Crasheado en " + "Webview1Activity en TABS");
                    NotificationManager notify = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                    notify.cancelAll();
                    finish();
                    System.exit(1);
                    return;
                } else {
                    tabHost = (TabHost) findViewById(android.R.id.tabhost);
                }

                // Read before setup() so it can be restored afterwards. TabHost reports -1 when no
                // tab is selected yet, and in that case the manager's index is used instead.
                int currentTab = tabHost.getCurrentTab();

                tabHost.setup();
                // Clears any existing indicators so the loop below adds exactly one view per
                // session item, keeping tab indexes equal to item indexes.
                tabHost.getTabWidget().removeAllViews();

                tabHost.getTabWidget().setBackgroundColor(Color.parseColor("#223665"));

                int i = 0;

                for (NavItem tab : app.session.items) {

                    // Each tab is tagged with its item index as a string, so "0", "1" and so on
                    // line up with session.items.
                    TabHost.TabSpec spec = tabHost.newTabSpec(Integer.toString(i));
                    spec.setContent(ViewIds.tab1);

                    String divName = tab.icon;
                    // Drops the last four characters of the icon file name. For example,
                    // "m_mensajes.png" becomes "m_mensajes", which is then looked up as a drawable
                    // name.
                    divName = divName.substring(0, divName.length() - 4);

                    if (divName.equals("m_mensajes")) {
                        messagesTabIndex = i;
                    }

                    // The drawable id is stored in the item's order field, and setBadgeCount reads
                    // it back to restore the plain icon.
                    tab.order = getResources().getIdentifier(divName, "drawable", getPackageName());

                    Context ctx = tabHost.getContext();
                    String title = tab.title;
                    int icon = tab.order;
                    View view = LayoutInflater.from(ctx).inflate(LayoutRes.tab_layout, null);
                    ImageView img = (ImageView) view.findViewById(ViewIds.imageView);

                    // getIdentifier gives 0 for a name with no drawable.
                    if (icon != 0) {

                        ImageView icoTab = (ImageView) view.findViewById(ViewIds.imageView);
                        icoTab.setImageResource(icon);
                        icoTab.setColorFilter(ContextCompat.getColor(ctx, ResourceIds.tab_icon_unselected));

                    } else {

                        img.setVisibility(View.GONE);

                    }

                    TextView txt = (TextView) view.findViewById(ViewIds.textView);
                    // The typeface is loaded from assets once for each tab; all tabs use the same
                    // bold font.
                    Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/SourceSansPro_Bold.ttf");
                    txt.setTypeface(font);

                    if (title != null) {

                        txt.setText(title);
                        txt.setTextColor(ContextCompat.getColor(ctx, ResourceIds.tab_text_unselected));

                    } else {

                        txt.setVisibility(View.GONE);

                    }

                    spec.setIndicator(view);
                    tabHost.addTab(spec);
                    i++;
                }

                // setTabLabelsVisible(true) shows the icon and hides the text. Tablets and
                // portrait phones therefore show icons only, while landscape phones show text
                // only.
                if (ScreenHelper.isTablet()) {

                    this.setTabLabelsVisible(true);

                } else {

                    applyOrientation(null);

                }

                // If getCurrentTab returned -1, the manager's index is used. For example, if
                // matchedTab is the third item, tab 2 is selected.
                if (currentTab == -1)
                    currentTab = webViewManager.getCurrentTabIndex();
                tabHost.setCurrentTab(currentTab);

                tabHost.getTabWidget().setCurrentTab(currentTab);

                // Colors the selected tab, which has an effect only when AppConfig.debugEnabled is
                // true.
                setTabSelected(currentTab, true);

                int currentTabnvm = webViewManager.getCurrentTabIndex();

                // Shows the item at the manager's own index, which can differ from currentTab when
                // the tab host already had a selection.
                webViewManager.showTab(((BlinkApp) BlinkApp.appContext).session.items.get(currentTabnvm));

                TabHost.OnTabChangeListener tabChangeListener = new TabChangeListener(activity);
                // The listener is attached after the initial setCurrentTab, so that first
                // selection does not fire it.
                tabHost.setOnTabChangedListener(tabChangeListener);
            }


            // The DownloadManager singleton keeps a reference to this activity for its own
            // callbacks.
            DownloadManager.getInstance().activity = activity;

            // Mode 3 runs an endless update loop. Each pass starts a download with
            // DownloadResultHandler and, if the device is online, hides the download indicator on
            // the UI thread. Errors are logged and the loop goes on.
            if (app.session.mode == 3) {

                final DownloadResultHandler handler = new DownloadResultHandler(activity);

                Runnable loop = new Runnable() {
                    public void run() {
                        while (true) {
                            try {
                                ContentUpdater.getInstance().startDownload(app.session.courseScope, false, handler, updateChecker, activity);
                                if (app.isOnline())
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            onDownloadStateChanged(false);
                                        }
                                    });
                            } catch (Exception e) {
                                BridgeUtils.logException(e, "Error hilo constante bg de descarga", false);
                            }

                            try {
                                // Sleeps updateInterval seconds; for example, 60 gives 60000 ms.
                                // An interrupt from onDestroy makes sleep throw, which breaks the
                                // loop, even if the interrupt came while a download was running. A
                                // negative interval also throws and ends it.
                                Thread.sleep(1000 * app.session.updateInterval);
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                };

                loopThread = new Thread(loop, "LoopUpdater");
                loopThread.start();
            }

            if (deepLinkPath != null && !deepLinkPath.isEmpty()) {
                // After normalizing, the first character is dropped and everything before the next
                // slash is cut, so "/a/b/c" becomes "/b/c". A path with no second slash names no
                // page, and none is opened.
                deepLinkPath = UrlHelper.normalizePath(deepLinkPath, false);
                deepLinkPath = deepLinkPath.substring(1);
                if (deepLinkPath.contains("/")) {
                    deepLinkPath = deepLinkPath.substring(deepLinkPath.indexOf("/"));

                    // The shortened path is opened through a new WebviewCallbacks bound to this
                    // activity.
                    WebviewCallbacks callbacks = new WebviewCallbacks(activity);
                    new MessageSender(callbacks).showExternalUrl(deepLinkPath, false, null);
                }
            }

            showPowerSaveWarning(false);

        } else {
            // This branch is taken when there is no app context or no session.
            BridgeUtils.logError("Crasheado en " + "Webview1Activity");
            NotificationManager notify = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            notify.cancelAll();
            finish();
            System.exit(1);
            return;
        }
    }

    @Override
    public void onInitViews() {
    }

    @Override
    public void onContentUpdated() {
        BridgeUtils.logDebug("forceCheckUpdates wv1");
        // Passes true as the second argument, as the Update menu item does, while the background
        // loop passes false. Results go to the base UpdateHandler.
        ContentUpdater.getInstance().startDownload(((BlinkApp) BlinkApp.appContext).session.courseScope, true,
                new BaseWebviewActivity.UpdateHandler(activity), updateChecker, activity);
    }

    @Override
    public WebView getWebView() {
        // Valid only between onCreate and onDestroy, because onDestroy sets webViewManager to
        // null.
        return webViewManager.currentWebView;
    }

    @Override
    public void onBackPressed() {

        WebView webview = webViewManager.currentWebView;

        // History is used only when the web view has focus. Otherwise back asks to log out rather
        // than simply closing the screen.
        if (webview.isFocused() && webview.canGoBack()) {
            webview.goBack();
        } else {
            app.confirmLogout(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the visible tab's web view is paused; web views of other tabs are left as they are.
        webViewManager.currentWebView.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the phone label rule on rotation. The activity handles the configuration
        // change itself, so the tabs are not rebuilt.
        applyOrientation(newConfig);


    }

    public void applyOrientation(Configuration newConfig) {

        // Inactive mode has no tab host, so it returns before the null check that would end the
        // process.
        if (!active) return;

        if (tabHost == null) {
            BridgeUtils.logError("Crasheado en " + "Webview1Activity en setTabHost");
            NotificationManager notify = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            notify.cancelAll();
            finish();
            System.exit(1);
            return;
        }

        if (ScreenHelper.isTablet()) return;

        // onCreate passes null, so the current resource configuration is used.
        if (newConfig == null) {
            newConfig = getResources().getConfiguration();
        }

        // Landscape calls setTabLabelsVisible(false), which shows the text labels. Portrait shows
        // the icons.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.setTabLabelsVisible(false);

        } else {

            this.setTabLabelsVisible(true);

        }
    }

    /**
     * The visible flag controls the icon: true shows the icon and hides the text, false does the
     * reverse. Every tab view must contain both the imageView and the textView.
     */
    public final void setTabLabelsVisible(boolean visible) {
        int count = tabHost.getTabWidget().getChildCount();

        for (int i = 0; i < count; i++) {

            View currentView = tabHost.getTabWidget().getChildTabViewAt(i);

            if (visible) {

                View tabIcon = currentView.findViewById(ViewIds.imageView);
                tabIcon.setVisibility(View.VISIBLE);

                View tabLabel = currentView.findViewById(ViewIds.textView);
                tabLabel.setVisibility(View.GONE);


            } else {

                View tabIcon = currentView.findViewById(ViewIds.imageView);
                tabIcon.setVisibility(View.GONE);

                View tabLabel = currentView.findViewById(ViewIds.textView);
                tabLabel.setVisibility(View.VISIBLE);


            }

        }

    }

    public final void setTabSelected(int position, boolean selected) {

        // Colors the tab only in debug builds; otherwise the unselected colors set when the tabs
        // were built remain.
        if (!AppConfig.debugEnabled) return;

        View currentView = tabHost.getTabWidget().getChildTabViewAt(position);

        int icon_selected = ContextCompat.getColor(activity, ResourceIds.tab_icon_selected);
        int text_selected = ContextCompat.getColor(activity, ResourceIds.tab_text_selected);

        ImageView icon = (ImageView) currentView.findViewById(ViewIds.imageView);
        // A selected tab gets the selected color, and a deselected one goes back to the same
        // unselected colors used when the tabs were built.
        if (icon != null)
            icon.setColorFilter(selected ? icon_selected : ContextCompat.getColor(activity, ResourceIds.tab_icon_unselected));

        TextView text = (TextView) currentView.findViewById(ViewIds.textView);
        if (text != null)
            text.setTextColor(selected ? text_selected : ContextCompat.getColor(activity, ResourceIds.tab_text_unselected));
    }

    @Override
    public void onDownloadStateChanged(boolean visible) {

        // The indicator lives in the custom action bar, which exists only when active is true.
        if (!active) return;

        TextView tv = (TextView) findViewById(ViewIds.ab_descarga);
        if (ScreenHelper.isTablet()) {
            // On tablets, the indicator's text is cleared before its visibility is set.
            tv.setText("");
        }
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        WebViewTabManager.TabWebView webview = webViewManager.currentWebView;
        webview.onResume();
        // loaded is set by page loads handled elsewhere and by WebviewCallbacks.onError, so a page
        // that loaded or failed is reloaded each time the screen returns.
        if (webview.loaded) webview.reload();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the camera capture started by onChoosePicture.
        if (requestCode == 1) {

            // A cancelled capture shows no error. Any other result code shows the toast unless the
            // OK path finishes every step and clears the flag.
            boolean failed = resultCode != Activity.RESULT_CANCELED;

            if (resultCode == Activity.RESULT_OK) {

                Bitmap bitmap = null;

                try {

                    // Decodes the captured file scaled with the arguments 116 and 118, then writes
                    // it back as a lossless PNG next to the capture.
                    bitmap = AppHelper.decodeScaledBitmap(UrlHelper.prependHost("/profile.png"), 116, 118);

                    File resizedFile = new File(UrlHelper.prependHost("/profile_resized.png"));


                    FileOutputStream resizedOut = new FileOutputStream(resizedFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, resizedOut);
                        resizedOut.flush();
                    } finally {
                        resizedOut.close();
                    }


                    String userId = String.valueOf(app.session.userId);

                    // For example, userId 42 gives "/localdata//images_gen/u42.png" and
                    // "/images_gen/u42.png", both under the data path.
                    String localDataPath = UrlHelper.replaceParam("/localdata//images_gen/u{userid}.png", "userid", userId);

                    String imagesPath = UrlHelper.replaceParam("/images_gen/u{userid}.png", "userid", userId);

                    File localDataCopy = new File(UrlHelper.prependDataPath(localDataPath));
                    File imagesCopy = new File(UrlHelper.prependDataPath(imagesPath));

                    localDataCopy.getParentFile().mkdirs();
                    imagesCopy.getParentFile().mkdirs();

                    // Each chunk read from the resized file is written to both copies.
                    // try-with-resources closes all three streams even when a write fails.
                    try (FileOutputStream localDataOut = new FileOutputStream(localDataCopy);
                         FileOutputStream imagesOut = new FileOutputStream(imagesCopy);
                         FileInputStream in = new FileInputStream(resizedFile)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) >= 0) {
                            localDataOut.write(buf, 0, len);
                            imagesOut.write(buf, 0, len);
                        }
                    }

                    File capture = new File(UrlHelper.prependHost("/profile.png"));
                    // The raw capture is deleted, and the page is reloaded through JavaScript so
                    // it shows the new image.
                    capture.delete();


                    final WebViewTabManager.TabWebView trueWebView = this.webViewManager.currentWebView;


                    HelperUtils.runJavascript(trueWebView, "location.reload()");

                    failed = false;

                } catch (Exception e) {
                    BridgeUtils.logException(e, "Error guardar imagen cámara", true);
                } finally {
                    try {
                        // The empty catch also covers a null bitmap when decoding threw before
                        // assignment.
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }
            }

            if (failed) {
                Toast.makeText(activity, getString(StringResources.error_take_picture), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 2) {

            if (resultCode == Activity.RESULT_OK) {

                // Request code 2 reads a "task" string and a "messages" count from the returned
                // extras.
                String status_url = data.getExtras().getString("task");
                int new_messages = data.getExtras().getInt("messages");

                // "forcelms" updates the badge, opens the given URL in its section, and starts a
                // COURSES download whose handler updates the badge again. "updatemessages" updates
                // only the badge.
                if (status_url.equals("forcelms")) {

                    String url = data.getExtras().getString("url");
                    String section = data.getExtras().getString("section");

                    setBadgeCount(new_messages);

                    webViewManager.openUrl(url, section);

                    NewMessagesHandler handler = new NewMessagesHandler(activity);
                    ContentUpdater.getInstance().startDownload(CourseScope.COURSES, true, handler, updateChecker, activity);

                } else if (status_url.equals("updatemessages")) {

                    setBadgeCount(new_messages);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The interrupt ends the background loop at its next sleep; the field is cleared so the
        // thread is not interrupted again.
        if (loopThread != null) {
            loopThread.interrupt();
            loopThread = null;
        }

        // The shared ContentUpdater thread is stopped after the loop is interrupted, so the loop
        // does not start a new download on a stopped updater.
        ContentUpdater.getInstance().stopThread();

        WebViewTabManager manager = this.webViewManager;
        if (manager != null) {

            manager.currentTab = null;

            try {

                // The parent layout is emptied first so the web views are detached before
                // destroy(). Failures here are ignored so cleanup goes on.
                RelativeLayout rl = (RelativeLayout) manager.activity.findViewById(ViewIds.webViewsParent);
                rl.removeAllViews();

            } catch (Exception e) {
            }

            for (WebView webView : manager.webViews.values()) {
                if (webView != null) {

                    webView.removeAllViews();
                    webView.destroy();

                }
            }
            // The map and the static instance are cleared so nothing else can reach destroyed web
            // views. Any later use of webViewManager from this activity will fail.
            manager.webViews = null;
            WebViewTabManager.instance = null;

            this.webViewManager = null;
        }

        if (badgeBitmap != null) {
            badgeBitmap.recycle();
            badgeBitmap = null;
        }

        // Clearing the self-reference makes DownloadResultHandler skip its toasts for messages
        // still in the queue.
        this.activity = null;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The Update item hides the download indicator when online and forces a content download
        // handled by the base UpdateHandler.
        if (app.isLoggedIn()) {
            MenuItem update = menu.add(getString(StringResources.update));

            update.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (app.isOnline())
                        ((TextView) findViewById(ViewIds.ab_descarga)).setVisibility(View.GONE);

                    BaseWebviewActivity.UpdateHandler handler = new BaseWebviewActivity.UpdateHandler(activity);
                    ContentUpdater.getInstance().startDownload(app.session.courseScope, true, handler, updateChecker, activity);

                    return true;
                }
            });
        }

        // The delete-account item appears when the user is not logged in, when the session is
        // restricted, or when the environment is not PRO. The session is read only after
        // isLoggedIn is true.
        if (!app.isLoggedIn() || app.session.restricted || RuntimeConfig.defaultEnvironment != Environment.PRO) {
            MenuItem deleteAccount = menu.add(getString(StringResources.delete_user_t));

            deleteAccount.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    showDeleteUserDialog(Webview1Activity.this);

                    return true;
                }
            });
        }

        // Close is always added, and it goes through the same logout confirmation as the back
        // button.
        MenuItem close = menu.add(getString(StringResources.close_app));

        close.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                app.confirmLogout(activity);

                return true;
            }

        });

        return true;
    }

    /**
     * Handles requests from page scripts. Each offline package method sends DownloadManager a
     * Message whose what is an UpdateEvent ordinal, with task_id under "elemid" and
     * backgroundColor under "elem", so the receiver must read those keys.
     */
    public static class WebviewCallbacks extends ActivityMessageHandler {

        public WebviewCallbacks(BaseWebviewActivity activity) {
            super(activity);
        }

        @Override
        public void continueOfflineDownload(int backgroundColor, int task_id) {
            BridgeUtils.logVerbose("--->onCheckOfflinePackageContinue: " + task_id + " - " + backgroundColor);

            Message m = new Message();
            Bundle b = new Bundle();

            m.what = UpdateEvent.OFFLINE_PACKAGE_CONTINUE_REST.ordinal();

            b.putInt("elemid", task_id);
            b.putInt("elem", backgroundColor);

            m.setData(b);

            DownloadManager.getInstance().sendMessage(m);

        }

        @Override
        public void exit() {
            // Unlike onBackPressed, this ignores focus and finishes the activity without asking to
            // log out when there is no history.
            Webview1Activity activity = (Webview1Activity) getActivity();
            WebView webview = activity.webViewManager.currentWebView;
            if (webview.canGoBack()) webview.goBack();
            else activity.finish();
        }

        @Override
        public void pauseOfflineDownload(int backgroundColor, int task_id) {
            BridgeUtils.logVerbose("--->onCheckOfflinePackagePause: " + task_id + " - " + backgroundColor);

            Message m = new Message();
            Bundle b = new Bundle();

            m.what = UpdateEvent.OFFLINE_PACKAGE_PAUSE_REST.ordinal();

            b.putInt("elemid", task_id);
            b.putInt("elem", backgroundColor);

            m.setData(b);

            DownloadManager.getInstance().sendMessage(m);

        }

        @Override
        public void uninstallOfflinePackage(int backgroundColor, int task_id) {
            BridgeUtils.logVerbose("--->onCheckOfflinePackageUninstall: " + task_id + " - " + backgroundColor);

            Message m = new Message();
            Bundle b = new Bundle();

            m.what = UpdateEvent.OFFLINE_PACKAGE_UNINSTALL_REST.ordinal();

            b.putInt("elemid", task_id);
            b.putInt("elem", backgroundColor);

            m.setData(b);

            DownloadManager.getInstance().sendMessage(m);
        }

        @Override
        public void startOfflineDownload(int backgroundColor, int task_id, int flag) {
            BridgeUtils.logVerbose("--->onCheckOfflinePackageDownload : " + task_id + " - " + backgroundColor + " - " + flag);

            Message m = new Message();
            Bundle b = new Bundle();

            m.what = UpdateEvent.OFFLINE_PACKAGE_DOWNLOAD_REST.ordinal();

            b.putInt("elemid", task_id);
            b.putInt("elem", backgroundColor);
            // Only the download request also carries the flag, under "downloadType".
            b.putInt("downloadType", flag);

            m.setData(b);

            DownloadManager.getInstance().sendMessage(m);

        }

        @Override
        public void stopOfflineDownload(int backgroundColor, int task_id) {

            BridgeUtils.logVerbose("--->onCheckOfflinePackageDownloadStop: " + task_id + " - " + backgroundColor);

            Message m = new Message();
            Bundle b = new Bundle();

            m.what = UpdateEvent.OFFLINE_PACKAGE_DOWNLOAD_STOP_REST.ordinal();

            b.putInt("elemid", task_id);
            b.putInt("elem", backgroundColor);

            m.setData(b);

            DownloadManager.getInstance().sendMessage(m);
        }

        @Override
        public void onChoosePicture() {
            // The image is written to the same "/profile.png" path that onActivityResult reads for
            // request code 1.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(UrlHelper.prependHost("/profile.png"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, UrlHelper.getFileUri(getActivity(), f));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            }

            try {
                // Request code 1 sends the result to the camera branch of onActivityResult. A
                // device with no camera app gets a toast instead.
                getActivity().startActivityForResult(intent, 1);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getActivity().getString(StringResources.nocameraavaibletitle), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean interceptMessage(Message msg) {

            Webview1Activity activity = (Webview1Activity) getActivity();

            if (activity != null) {
                // The bridge decides whether the message is consumed. Once the activity is gone,
                // every message is left unhandled.
                return BridgeUtils.createBridge().onWebview1HandleMessage(activity, msg);
            } else {
                return false;
            }
        }

        @Override
        public void onError() {

            Webview1Activity activity = (Webview1Activity) getActivity();

            WebViewTabManager.TabWebView webview = activity.webViewManager.currentWebView;
            // Marking the page as loaded makes onResume reload it the next time the screen
            // returns.
            webview.loaded = true;
        }

        @Override
        public void forceLms(String url, String section, boolean hasMessages) {

            Webview1Activity activity = (Webview1Activity) getActivity();
            // activity.activity is the self-reference, which is null after onDestroy.
            final NewMessagesHandler handler = new NewMessagesHandler(activity.activity);

            // With new messages, the package restart and the COURSES download run directly on the
            // calling thread. Otherwise a modal progress dialog is shown while PackageDownloadTask
            // does the same work on a new thread.
            if (hasMessages) {

                ContentUpdater.getInstance().restartDownload(handler, activity.updateChecker, activity.activity);

                ContentUpdater.getInstance().startDownload(CourseScope.COURSES, false, handler, activity.updateChecker, activity.activity);

            } else {


                final Dialog position = ProgressDialog.show(activity.activity, "", activity.getString(StringResources.please_wait), true);

                Runnable define = new PackageDownloadTask(this, handler, activity, url, section, position);

                Thread th = new Thread(define);
                th.start();
            }

        }

    }

    /**
     * Runs restartDownload off the UI thread, then posts PostDownloadTask to open the page, close
     * the dialog and start the follow-up download. The callback argument is not kept.
     */
    private static class PackageDownloadTask implements Runnable {
        private final NewMessagesHandler handler;
        private final Webview1Activity activity;
        private final String url;
        private final String section;
        private final Dialog position;

        PackageDownloadTask(WebviewCallbacks callback, NewMessagesHandler handler, Webview1Activity activity, String url, String section, Dialog position) {
            this.handler = handler;
            this.activity = activity;
            this.url = url;
            this.section = section;
            this.position = position;
        }

        @Override
        public void run() {

            // Runs on the worker thread started by forceLms; the result handling is posted back to
            // the UI thread because it touches views.
            ContentUpdater.getInstance().restartDownload(handler, activity.updateChecker, activity.activity);


            activity.runOnUiThread(new PostDownloadTask(this));
        }
    }

    private static class PostDownloadTask implements Runnable {

        private final PackageDownloadTask task;

        PostDownloadTask(PackageDownloadTask task) {

            this.task = task;
        }

        @Override
        public void run() {

            String currentUrl = task.url;
            String currentSection = task.section;

            // A null or empty URL means "stay where you are": the current web view's URL and the
            // current tab id are used.
            if (currentUrl == null || currentUrl.isEmpty()) {
                currentUrl = task.activity.webViewManager.currentWebView.getUrl();
                currentSection = task.activity.webViewManager.currentTab.id;
            }

            // Non-HTTP URLs, such as local paths, are expanded with resolveFullUrl before opening.
            if (!UrlHelper.isRemoteHttp(currentUrl)) {
                currentUrl = UrlHelper.resolveFullUrl(currentUrl);
            }

            task.activity.webViewManager.openUrl(currentUrl, currentSection);

            // The progress dialog is closed only after the page is opened, then a COURSES download
            // follows on the same handler.
            task.position.dismiss();

            ContentUpdater.getInstance().startDownload(CourseScope.COURSES, false, task.handler, task.activity.updateChecker, task.activity.activity);

        }
    }

    public static void showDeleteUserDialog(Webview1Activity activity) {

        String title = activity.getString(StringResources.delete_user_t);
        String message = activity.getString(StringResources.delete_user_d);
        String ok = activity.getString(android.R.string.ok);
        String cancel = activity.getString(android.R.string.cancel);

        // The dialog is stored on the activity. OK goes to LogoutClickListener and cancel only
        // closes the dialog.
        activity.alertDialog = BlinkApp.showAlertDialog(activity, title, message, ok, new LogoutClickListener(activity), cancel, new DismissDialogClickListener(activity));
    }

    public static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Multiplies by the display density. For example, at density 2.0, 14 dp becomes 28 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Draws a count inside a filled shape in the new_messages_circle color. It is an inner class
     * because it reads the outer activity to resolve that color.
     */
    public class CountBadgeSpan extends ReplacementSpan {


        public float textScale = 1.0f;
        public float extraSpacing = 0.0f;

        public CountBadgeSpan(float textScale, float extraSpacing) {
            this.textScale = textScale;
            this.extraSpacing = extraSpacing;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {

            float rectWidth;
            float centerW;
            float deltaH;

            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // Line height reduced by the share the text scale adds. With textScale 1.0 it is
            // bottom minus top.
            float vHeight = Math.abs((top + (1.0f - textScale) * (top + bottom)) - bottom);
            float tWidth = paint.measureText(text, start, end);
            float mWidth = Math.max(tWidth, vHeight);

            // Extra width added to the circle radius. For example, text 20 px wide with
            // extraSpacing 0.05 adds 1 px.
            float rightSuffix = (float) (tWidth * extraSpacing);

            // setBadgeCount spans the count plus one space on each side. " 5 " has 3 characters
            // and gets a circle, while " 12 " has 4 and gets an oval.
            if ((end - start) < 4) {
                // Continuing the example, the radius is 10 + 1 = 11, so the center sits 11 px
                // right of x and 7.5 px above the baseline, which is radius/2 plus 2.
                float radius = tWidth / 2.0f + rightSuffix;
                centerW = (x + radius);
                rectWidth = radius;
                deltaH = (rectWidth / 2.0f);

                paint.setColor(ContextCompat.getColor(activity, ResourceIds.new_messages_circle));
                canvas.drawCircle(centerW, y - deltaH - 2.0f, radius, paint);

            } else {

                // The oval is as wide as the larger of the text width and the reduced line height,
                // and the baseline moves up by the same amount the oval is inset.
                rectWidth = mWidth / 2.0f;
                centerW = (x + rectWidth);
                deltaH = (1.0f - textScale) * (top + bottom) / 2.0f;

                y -= deltaH;


                RectF mRectF = new RectF(centerW - rectWidth, top + deltaH, centerW + rectWidth, bottom - deltaH);

                paint.setColor(ContextCompat.getColor(activity, ResourceIds.new_messages_circle));
                canvas.drawOval(mRectF, paint);
            }

            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centered on the shape's center in white and drawn over it.
            canvas.drawText(text, start, end, centerW, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                           int start,
                           int end,
                           Paint.FontMetricsInt fm
        ) {

            // Only the text width is reserved and fm is left unchanged, so the line height stays
            // the same and a circle wider than the text can overlap nearby characters.
            return Math.round(paint.measureText(text, start, end));
        }

    }

    @Override
    public void setBadgeCount(int count) {

        // The launcher badge is updated first, even when there is no tab strip or the count is
        // negative.
        ShortcutBadger.applyCount(BlinkApp.appContext, count);

        if (!active) return;

        // A negative count changes only the launcher badge and leaves the tab untouched.
        if (count < 0) {
            return;
        }

        View tabview = tabHost.getTabWidget().getChildTabViewAt(messagesTabIndex);

        ImageView icon = (ImageView) tabview.findViewById(ViewIds.imageView);
        TextView label = (TextView) tabview.findViewById(ViewIds.textView);

        if (icon != null) {

            String title;
            int order;

            try {
                title = app.session.items.get(messagesTabIndex).title;
                order = app.session.items.get(messagesTabIndex).order;

            } catch (Exception e) {
                BridgeUtils.logError("Error getting messages tab");
                return;
            }

            // Restores the plain icon and title before any redraw, so label.getText() below
            // returns only the title and old counts do not pile up.
            icon.setImageResource(order);

            label.setText(title);

            if (badgeBitmap != null) {
                badgeBitmap.recycle();
                badgeBitmap = null;
            }

            // A count of 0 leaves the plain icon and title restored above.
            if (count > 0) {

                // decodeResource returns an immutable bitmap, and Canvas needs a mutable one,
                // hence the ARGB_8888 copy. The badge is always drawn on the m_mensajes drawable,
                // not on the id stored in order.
                badgeBitmap = BitmapFactory.decodeResource(activity.getResources(), Drawables.m_mensajes).copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(badgeBitmap);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                int digits = String.valueOf(count).length();


                // Center and radius grow by 1 dp per digit. For example, count 7 gives center (36,
                // 13) dp and radius 10 dp, while count 120 gives center (38, 15) dp and radius 12
                // dp.
                float cx = dpToPx(activity, (35 + digits));
                float cy = dpToPx(activity, (12 + digits));
                float radius = dpToPx(activity, (9 + digits));

                BridgeUtils.logVerbose("--RADIO:" + radius);

                mPaint.setColor(ContextCompat.getColor(activity, ResourceIds.new_messages_circle));
                canvas.drawCircle(cx, cy, radius, mPaint);

                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                float calculateddensity = dpToPx(activity, (14.0f));
                textPaint.setTextSize(calculateddensity);

                BridgeUtils.logVerbose("--TEXTSIZE:" + calculateddensity);

                // The 14 dp text is centered horizontally and its baseline sits 5 dp below the
                // circle center.
                canvas.drawText(String.valueOf(count), cx, cy + dpToPx(activity, 5.0f), textPaint);

                icon.setImageDrawable(new BitmapDrawable(getResources(), badgeBitmap));

                String message = label.getText().toString();

                // For example, title "Inbox" and count 7 give "Inbox  7  ". Both spans cover " 7
                // ", from one character after the title up to one character before the end.
                String countStr = "  " + Integer.toString(count) + "  ";

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(message).append(countStr);

                RelativeSizeSpan spansize2 = new RelativeSizeSpan(1.15f);
                builder.setSpan(spansize2, message.length() + 1, builder.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                CountBadgeSpan bspan = new CountBadgeSpan(1.15f, 0.05f);
                // The span is created as an inner class of this activity, so it can resolve its
                // color from the activity's resources.
                builder.setSpan(bspan, message.length() + 1, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                label.setText(builder);

            }
        }
    }


    /**
     * Holds the activity weakly so messages still queued after destruction neither keep it alive
     * nor act on it. NEW_MESSAGES updates the badge, USER_BLOCKED goes to AppHelper, and every
     * other message is ignored.
     */
    public static class NewMessagesHandler extends Handler {

        private final WeakReference<Webview1Activity> activityRef;

        public NewMessagesHandler(Webview1Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            Webview1Activity activity = activityRef.get();
            if (activity == null) return;
            if (msg.what == UpdateEvent.NEW_MESSAGES.ordinal()) {

                Bundle b = msg.getData();
                int newMessages = b.getInt("newMessages");

                activity.setBadgeCount(newMessages);

            } else {
                if (msg.what == UpdateEvent.USER_BLOCKED.ordinal()) {

                    AppHelper.onUserBlocked(msg, activity);
                }
            }
        }
    }

    /**
     * Receives results from the mode 3 background loop. It shows a toast for the outcome of a full
     * or course download and handles the same NEW_MESSAGES and USER_BLOCKED messages as
     * NewMessagesHandler.
     */
    public static class DownloadResultHandler extends Handler {
        private final WeakReference<Webview1Activity> activityRef;

        public DownloadResultHandler(Webview1Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            Webview1Activity activity = activityRef.get();
            if (activity == null) return;
            if (msg.what == UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal()) {

                Bundle b = msg.getData();
                int scope = b.getInt("scope");
                // The status is an ordinal into SyncStatus, so a value outside its range throws
                // here.
                SyncStatus st = SyncStatus.values()[b.getInt("status")];

                // 1: CourseScope.COURSES, 2: CourseScope.ALL
                if (scope == 1 || scope == 2) {

                    // Stays 0 for NO_CONNECTION, NO_UPDATES, WORKING and ABORTED, so those
                    // outcomes show nothing.
                    int dialogTitle = 0;

                    if (st == SyncStatus.OK) {

                        dialogTitle = StringResources.downloaded_off_d;
                        // A successful download reloads the visible page so it shows the new
                        // content.
                        activity.webViewManager.currentWebView.reload();

                    } else if (st != SyncStatus.NO_CONNECTION && st != SyncStatus.NO_UPDATES && st != SyncStatus.WORKING && st != SyncStatus.ABORTED) {

                        if (st == SyncStatus.UPLOADED) {
                            dialogTitle = StringResources.downloader_synchronized;

                        } else if (st == SyncStatus.NO_SPACE) {
                            dialogTitle = StringResources.error_free_space;
                        } else {
                            dialogTitle = StringResources.error_download_content;
                        }

                    }

                    // String resource ids are positive, so a check above 0 means a result was
                    // chosen. The self-reference check skips results that arrive after onDestroy.
                    if (dialogTitle > 0 && activity.activity != null) {

                        if (dialogTitle == StringResources.error_free_space) {

                            SharedPreferences prefs = activity.getSharedPreferences("freeSpacePreference", MODE_PRIVATE);

                            // The free-space message has the stored "zipSize" text appended, or
                            // nothing if that preference was never written.
                            Toast.makeText(activity.activity, activity.getResources().getText(dialogTitle) + prefs.getString("zipSize", ""), Toast.LENGTH_LONG).show();

                        } else if (dialogTitle == StringResources.downloaded_off_d) {

                            // The success toast is suppressed when the mock server is in use.
                            if (!RuntimeConfig.mockServer) {
                                Toast.makeText(activity.activity, dialogTitle, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(activity.activity, dialogTitle, Toast.LENGTH_LONG).show();
                        }

                        if (dialogTitle == StringResources.error_download_content) {
                            // A failed download shows the download indicator again; the Update
                            // menu item hides it when the device is online.
                            activity.onDownloadStateChanged(true);
                        }

                    }

                }

            } else {
                if (msg.what == UpdateEvent.NEW_MESSAGES.ordinal()) {

                    Bundle b = msg.getData();
                    int newMessages = b.getInt("newMessages");

                    activity.setBadgeCount(newMessages);

                } else if (msg.what == UpdateEvent.USER_BLOCKED.ordinal()) {

                    AppHelper.onUserBlocked(msg, activity);
                }
            }
        }
    }
}
