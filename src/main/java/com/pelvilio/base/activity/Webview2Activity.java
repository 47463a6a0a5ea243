/*
 * Shows one web page in a WebView. It opens full-screen with a custom action bar, or as a sized
 * dialog on phones when the "popover" theme is requested. onCreate reads the intent, builds the
 * web view and attaches the JS interface, a page client that routes page messages to
 * BridgeCallback, and a ChromeClient that swaps the content view for full-screen video.
 * BridgeCallback sets action-bar buttons, opens the resources panel, logs in after registration
 * and runs forceLms, either directly or through SyncRunnable and SectionLoader. finishWithResult
 * reports the unread message count to the caller, and refreshPage asks the page to refresh on
 * resume or when the local server sends a refresh.
 */
package com.pelvilio.base.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.MenuIds;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.StyleRes;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentDownloadTask;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.PineDocumentLoader;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.classes.ResourcesPanel;
import com.pelvilio.base.classes.ToolItem;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.RuntimeConfig;
import com.pelvilio.base.helpers.ScreenHelper;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.ApiClient;
import com.pelvilio.base.pines.Pin;
import com.pelvilio.base.pines.PinAdapter;
import com.pelvilio.base.webview.ActivityMessageHandler;
import com.pelvilio.base.webview.JsConsoleClient;
import com.pelvilio.base.webview.BaseWebviewActivity;
import com.pelvilio.base.webview.PageWebViewClient;
import com.pelvilio.base.webview.SwipeGestureDetector;
import com.pelvilio.base.webview.WebViewJsInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

public class Webview2Activity extends BaseWebviewActivity {
	/**
	 * Original content root, saved while a full-screen custom view replaces it and set back as
	 * content by onHideCustomView.
	 */
	public RelativeLayout rootLayout;
	public View customView;
	public FrameLayout customViewContainer;
	/**
	 * WebChromeClient callback that must be told when the full-screen view goes away.
	 */
	public WebChromeClient.CustomViewCallback customViewCallback;
	
	public String url;
    public BlinkApp app;
    /**
     * True between onResume and onPause; refreshPage does nothing while it is false.
     */
    public boolean resumed = false;
    public WebView webView;
    /**
     * Progress notifier passed to every ContentUpdater call made from this activity; it is created
     * in onCreate only when the local server exists.
     */
    public ProgressNotifier pageSession;

	/**
	 * Self reference set in onCreate and cleared in onDestroy. Handlers, runnables and dpToPx
	 * reach the activity through it, so it is null before onCreate and after destruction.
	 */
	public Webview2Activity activity = null;


	/**
	 * Taken from the "register" extra. It sets a desktop-style user agent, and it sends
	 * onInitViews and doLogin to the login activity.
	 */
	public boolean registerMode = false;
	/**
	 * Unread count delivered by NEW_MESSAGES messages. It goes back to the caller through
	 * finishWithResult and the forcelms result.
	 */
	public int newMessages = 0;
	public ChromeClient chromeClient = null;
	/**
	 * The text-selection mode whose menu has already been customised; while it is set, later modes
	 * are left as they are.
	 */
	public ActionMode actionMode = null;
	public boolean popover = false;
	public String title = "";
	/**
	 * Action of an enabled "close-back" tool item, stored by setButton instead of showing a
	 * button.
	 */
	public String closeBackUrl = null;

	/**
	 * Installed on the local server for course pages; every message refreshes the page. Only a
	 * weak reference is held, so a queued message cannot keep a destroyed activity alive, and
	 * messages are dropped once the activity has been collected.
	 */
	public static class RefreshHandler extends Handler {
		public final WeakReference<Webview2Activity> activityRef;
		public RefreshHandler(Webview2Activity activity) {
			super();
			this.activityRef = new WeakReference<Webview2Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Webview2Activity activity = activityRef.get();
			if (activity != null) {
				activity.refreshPage();
			}
		}
	}

	/**
	 * Receives ContentUpdater progress. Only NEW_MESSAGES is acted on, by copying its
	 * "newMessages" int into the activity; every other message kind is ignored.
	 */
	public static class MessageHandler extends Handler {
		public final WeakReference<Webview2Activity> activityRef;
		public MessageHandler(Webview2Activity activity) {
			super();
			this.activityRef = new WeakReference<Webview2Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Webview2Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (msg.what == AppConfig.UpdateEvent.NEW_MESSAGES.ordinal()) {
				Bundle b = msg.getData();
				activity.newMessages = b.getInt("newMessages");
			}

		}
	}
	
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	app = (BlinkApp)BlinkApp.appContext;

		String theme = (this.getIntent().getStringExtra("theme"));
		title = (this.getIntent().getStringExtra("title"));
		// On tablets the popover theme is ignored and the page always opens full-screen.
		popover = (theme != null && theme.equals("popover") && !ScreenHelper.isTablet());
		// The action bar is shown only when analytics is off and the page is not a popover;
		// setupActionBar also checks this flag.
		active = (!RuntimeConfig.analyticsEnabled && !popover);
    	// The theme and window features have to be set before super.onCreate and setContentView,
    	// which is why this block runs first.
    	if (popover) {
			this.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if ( ! active ) {
			setTheme(StyleRes.themeAppNoActionBar);
		} else {
			setTheme(StyleRes.themeApp);
		}
		super.onCreate(savedInstanceState);
    	activity = this;
    	
    	// Content cannot load without the app's local server, so the else branch cancels all
    	// notifications, finishes and ends the process.
    	if (app != null && app.localServer != null) {
    		url = this.getIntent().getStringExtra("url");
        	registerMode = this.getIntent().getBooleanExtra("register", false);
    		BridgeUtils.logDebug("Webview2 load url " + url);
    		pageSession = new ProgressNotifier(1, true);
 	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );	    	
 	    	if (!popover) {
 	    		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
 	    	}
 	    	
 	    	if (active) {
 	    		ActionBar ab = this.getSupportActionBar();
 	    		int buttonBG = Color.parseColor("#223665");
	 			ab.setBackgroundDrawable(new ColorDrawable(buttonBG));
 	 	    	this.getSupportActionBar().setDisplayShowTitleEnabled(false);
 	    	}
 	    	setContentView(LayoutRes.webview_layout);
			
			
	    	// The dialog sizing runs only when the inflated layout contains the dialog OK button.
	    	if (popover && findViewById(ViewIds.ok_btn_dialog) != null) {
				this.setFinishOnTouchOutside(false);
				findViewById(ViewIds.webViewsParent).setPadding(0, dpToPx(40), 0, 0);
				
				int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
				int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
				
				// Dialog takes at most 70% of the screen
				int dialogWidth = Math.min(dpToPx(500),(int)( screenWidth * 0.7));
				int dialogHeight = Math.min(dpToPx(600), (int)( screenHeight * 0.7));
				
				// Example at density 2 on a 1080×1920 screen: width = min(1000, 756) = 756 px and
				// height = min(1200, 1344) = 1200 px.
				getWindow().setLayout(dialogWidth, dialogHeight);
			
				((TextView)findViewById(ViewIds.dialog_title)).setText(title);
			
				findViewById(ViewIds.dialog_close).setVisibility(View.VISIBLE);
					
		    	View lb = findViewById(ViewIds.ok_btn_dialog);
		    	lb.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						finish();						
					}
				});
	    	}

	    	initAudioPlayer();
	    	startLoadingAnimation();
	    	// Must follow setContentView, because the new web view is added into webViewsParent.
	    	createWebView();

	    	// Webclass pages get no swipe detector, and configureWebView receives false for them.
	    	boolean isWebclass = url.contains("/coursePlayer/webclass");
	    	if (!isWebclass) {
	    		final SwipeGestureDetector swipeDetector = new SwipeGestureDetector(activity);
	    		webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						swipeDetector.onTouchEvent(event);
						// Returning false leaves the event to the WebView, so scrolling and taps
						// still work while swipes are watched.
						return false;
					}
				});
	    	}
	    	HelperUtils.configureWebView(webView, !isWebclass);
	    	// Page scripts reach WebViewJsInterface as the global "Android" object.
	    	webView.addJavascriptInterface(new WebViewJsInterface(activity), "Android");
	    	BridgeCallback bridgeCallback = new BridgeCallback(activity);
	    	webView.setWebViewClient(new PageWebViewClient(bridgeCallback, true));
	    	chromeClient = new ChromeClient();
	    	webView.setWebChromeClient(chromeClient);
	    	webView.loadUrl(url);

	    	// getUrl may still be null right after loadUrl, so the requested url is checked
	    	// instead.
	    	String currentUrl = webView.getUrl();
	    	// Only course pages register a RefreshHandler, and doing so replaces whatever handler
	    	// the server held before.
	    	if ((currentUrl == null ? url : currentUrl).contains("coursePlayer/curso2")) {
	    		ApiClient server = app.localServer;
	    		server.refreshHandler = new RefreshHandler(activity);
	    	}
	    	
		} else {
			BridgeUtils.logError("Crasheado en Webview2Activity");
			
	    	NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancelAll();
			this.finish();
			System.exit(1);
		}
    }
    

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view is removed from its parent before destroy, as WebView.destroy expects.
		if (webView != null) {
			RelativeLayout layout = (RelativeLayout) findViewById(ViewIds.webViewsParent);
			if (layout != null) {
				layout.removeView(webView);
			}		
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Exception e) {
				// a failed destroy is not fatal while the activity is going away
			}
			webView = null;
		}
		// From here on, handlers and runnables that read this field see null.
		activity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();		
		}
		resumed = false;
    }

	/**
	 * Sets resumed before calling refreshPage, which does nothing while resumed is false.
	 */
	@Override
    public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();		
		}
		resumed = true;
		refreshPage();
		
    }
	/**
	 * Back goes through the page history only while the web view has focus and can go back.
	 * Otherwise it finishes without finishWithResult, so no message count is returned.
	 */
	@Override
	public void onBackPressed() {
		if(webView != null && webView.isFocused() && webView.canGoBack()) {
			webView.goBack(); 
		} else {
			finish();
		}
	}
	/**
	 * Creates the web view once; the null check makes the calls from onCreate and onInitViews
	 * after the first do nothing. It uses the activity field as context, so it must run after
	 * onCreate sets that field.
	 */
	public final synchronized void createWebView() {
		if (webView == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webView = new WebView(activity);
			webView.setLayoutParams(params);
			// The user agent is changed before the view is attached and before any URL loads.
			if (registerMode) {
				String ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36 android";
				BridgeUtils.logVerbose("changing User agent webview to:" + ua);
			
				webView.getSettings().setUserAgentString(ua);	
				
			}
			((RelativeLayout) findViewById(ViewIds.webViewsParent)).addView(webView);
		}
	}

    
    /**
     * Rounds up. For example 15 dp at density 2.75 is 41.25, which becomes 42 px. It reads the
     * activity field, so it cannot be used after onDestroy.
     */
    public int dpToPx(int dp) {
    	return (int) Math.ceil(dp * activity.getResources().getDisplayMetrics().density);		
	}

	/**
	 * Starts a download for the current session's course scope, reporting through an UpdateHandler
	 * bound to this activity.
	 */
	@Override
    public void onContentUpdated() {
		BridgeUtils.logDebug("forceCheckUpdates wv2");
		   ContentUpdater.getInstance().startDownload(((BlinkApp)BlinkApp.appContext).session.courseScope,true, new BaseWebviewActivity.UpdateHandler(activity), pageSession, activity);    	
    }

    /**
     * Called from BridgeCallback.start2. It returns at once when the action bar is inactive.
     * Otherwise it installs the action_bar2 custom view, hides the logo on tablets and shows the
     * world button for external URLs. The close button goes through finishSafely so that the
     * caller gets the message count.
     */
    public static void setupActionBar(final Webview2Activity activity) {
    	if (!activity.active) {
    		return;
    	}
    	BridgeUtils.logDebug(" Setting action bar in webview2");
    	ActionBar ab = activity.getSupportActionBar();
		int buttonBG = Color.parseColor("#223665");
		ab.setBackgroundDrawable(new ColorDrawable(buttonBG));
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
    	ab.setDisplayUseLogoEnabled(false);
    	ab.setDisplayShowHomeEnabled(false);
		ab.setCustomView(LayoutRes.action_bar2);
		View cv = ab.getCustomView();
		cv.findViewById(ViewIds.action_bar_parent).setBackgroundColor(buttonBG);
		if (ScreenHelper.isTablet() && cv.findViewById(ViewIds.toolbar_logo) != null) {
			cv.findViewById(ViewIds.toolbar_logo).setVisibility(View.GONE);
		}
		
		
		if (UrlHelper.isExternal((activity.url))) {
			View l = cv.findViewById(ViewIds.btn_world);
			l.setVisibility(View.VISIBLE);
			l.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					new OpenUrlClickListener(activity).onClick(v);		
				}
			});		
		}
		View closeButton = cv.findViewById(ViewIds.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finishSafely(activity);
			}
		});
		
    }

	// Static entry point used by the callbacks to close the activity
	public static void finishSafely(Webview2Activity activity) {
		activity.finishWithResult();
	}

	/**
	 * In register mode it opens the login activity and closes. Otherwise it asks the page to run
	 * its close handler and finishes 250 ms later on a background thread. If the script call
	 * throws, it finishes at once.
	 */
	@Override
	public void onInitViews() {
		if (registerMode) {
			this.startActivity(new Intent(activity, BridgeUtils.createBridge().getLoginActivityClass()));
			finish();
		} else {
			// Makes sure a web view exists before the script is run.
			createWebView();
			try {
				// The && guard makes the script do nothing on pages that don't define
				// onBeforeTabletClose.
				HelperUtils.runJavascript(webView, "window.onBeforeTabletClose && onBeforeTabletClose()");
				
				// Give the page a moment to run its close handler before finishing
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							BridgeUtils.logException(e, null, false);
						}
						finishSafely(Webview2Activity.this);
					}
				});
				t.start();
			} catch (Exception e) {
				finishWithResult();
			}
		}

	}

	/**
	 * A result with task "updatemessages" is set only when newMessages > 0; with zero, no result
	 * is set here before finishing.
	 */
	public final void finishWithResult() {
		if (newMessages > 0) {
			Intent result = new Intent();
			result.putExtra("task", "updatemessages");
			result.putExtra("messages", newMessages);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	/**
	 * Handles full-screen video. onShowCustomView hides the root layout and makes a black
	 * full-screen container holding the page's view the content view, and onHideCustomView undoes
	 * this. Only one custom view exists at a time: a second request is refused at once through its
	 * callback.
	 */
	public class ChromeClient extends JsConsoleClient {
		public FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		);

		@Override
		public void onHideCustomView() {
			if (customView == null)
				return;

			customView.setVisibility(View.GONE);

			customViewContainer.removeView(customView);
			customView = null;
			customViewContainer.setVisibility(View.GONE);
			// Tells the WebView that the full-screen view is gone.
			customViewCallback.onCustomViewHidden();
			rootLayout.setVisibility(View.VISIBLE);

			// setContentView needs a view without a parent, so rootLayout is detached first.
			if (rootLayout.getParent() != null) {
				((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
			}

			Webview2Activity.this.setContentView(rootLayout);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			
			// Audio is released so it does not keep playing under the video.
			if (audioPlayer != null) {
				audioPlayer.release();
			}
			
			rootLayout = (RelativeLayout) Webview2Activity.this.findViewById(ViewIds.rootView);
			rootLayout.setVisibility(View.GONE);
			customViewContainer = new FrameLayout(Webview2Activity.this);
			customViewContainer.setLayoutParams(fullscreenParams);
			customViewContainer.setBackgroundResource(android.R.color.black);
			view.setLayoutParams(fullscreenParams);
			customViewContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			customViewContainer.setVisibility(View.VISIBLE);
			Webview2Activity.this.setContentView(customViewContainer);
		}
	}
	@Override
	public WebView getWebView() {
		return this.webView;
	}

    @Override
    public void onActionModeFinished(ActionMode mode) {
    	super.onActionModeFinished(mode);
    	this.actionMode = null;
    }
    /**
     * Customises only the first selection mode until it finishes. It inflates menu_select_text and
     * drops "select all" by matching its title. The highlight and cancel items are always shown
     * with text and the rest only if there is room. Highlight triggers the page's highlighter
     * button, and highlight and cancel both close the mode.
     */
    @Override
	public void onActionModeStarted(ActionMode mode) {
    	if (this.actionMode == null) {
    		this.actionMode = mode;
			Menu menu = mode.getMenu();
			mode.setTitle("");

			MenuInflater menuInflater = mode.getMenuInflater();
			menuInflater.inflate(MenuIds.menu_select_text, menu);
			for(int i =0; i< menu.size();i++) {
				MenuItem mi = menu.getItem(i);
				// Matching is by title, so "select all" is removed only in the three listed
				// languages.
				if (mi != null && mi.getTitle().equals("Seleccionar todo") || mi.getTitle().equals("Select all") || mi.getTitle().equals("Selecciona-ho tot")) {
					menu.removeItem(mi.getItemId());
					// The next item has moved into this slot.
					i--;
					continue;
				}
				
				if (mi != null && mi.getItemId() != ViewIds.subrayar && mi.getItemId() != ViewIds.cancelar) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				} else {
					// The else branch covers highlight and cancel, whose action flags are set
					// again below with text.
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
				
				if (mi != null && mi.getItemId() == ViewIds.subrayar) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							HelperUtils.runJavascript(webView, "blink.tools.manager.buttonClick('boton_subrayador')");
							if (actionMode != null) {
								actionMode.finish();
							}
							return true;
						}
					});
				}
				if (mi != null && mi.getItemId() == ViewIds.cancelar) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							if (actionMode != null) {
								actionMode.finish();
							}
							return true;
						}
					});
				}
			}

    	}
		super.onActionModeStarted(mode);
	}
    
    
    /**
     * Receives page messages for this activity. Every override casts getActivity() to
     * Webview2Activity, so it must be built with one.
     */
    public static class BridgeCallback extends ActivityMessageHandler {
    
        public BridgeCallback(BaseWebviewActivity ctx) {
    		super(ctx);
    		
    	}
    	
    	@Override
    	public void start2() {
    		setupActionBar(((Webview2Activity)this.getActivity()));
    		this.getActivity().loadingImage.setVisibility(View.VISIBLE);
    	}
   
    	@Override
    	public boolean interceptMessage(Message msg) {
			Webview2Activity self = (Webview2Activity) this.getActivity();
    		// The bridge is asked first, and its answer is returned as is.
    		return BridgeUtils.createBridge().onWebview2HandleMessage(self,msg);
    	}


		/**
		 * Ignored unless the page was opened in register mode. It hands the token and user id to
		 * the login activity and closes.
		 */
		@Override
		public void doLogin(String token, int userId) {
			Webview2Activity self = (Webview2Activity) this.getActivity();
			if (!self.registerMode) {
				return;
			}
			Intent i = new Intent(self.activity, BridgeUtils.createBridge().getLoginActivityClass());
			i.putExtra("userToken", token);
			i.putExtra("userId", userId);
			self.startActivity(i);
			self.finish();
		}
		
		/**
		 * Parses the JSON into a ToolItem; nothing happens when the layout has no ABBtnsLayout. A
		 * removable item adds nothing. An item without an action is handled only when it is
		 * "tool-resources". An enabled "close-back" stores its action. Any other item with an
		 * action, including a disabled close-back, is added to the layout. JSON errors are logged,
		 * not thrown.
		 */
		@Override
		public void setButton(String json) {
			Webview2Activity self = (Webview2Activity) this.getActivity();
			if (self.findViewById(ViewIds.ABBtnsLayout) == null) {
				return;
			}
			BridgeUtils.logVerbose("Setting button on webview2:"+json);

			try {
				LinearLayout buttonsLayout = (LinearLayout) self.findViewById(ViewIds.ABBtnsLayout);
				ToolItem toolItem = new ToolItem(self, self.webView, json, buttonsLayout);
				if (toolItem.isRemovable()) {
					return;
				}
				if (toolItem.action == null) {
					if ("tool-resources".equals(toolItem.toolId)) {
						openToolResources(self, toolItem);
					}
				} else if ("close-back".equals(toolItem.toolId) && toolItem.enabled) {
					self.closeBackUrl = toolItem.action;
				} else {
					toolItem.addToLayout();
				}
			} catch (JSONException e) {
				BridgeUtils.logException(e, "Error al parsear JSON de botón " + json, true);
			}
		}

		/**
		 * Reads idcurso and idclase from the current page's query; if either is missing or empty
		 * it returns. The ids are parsed and turned back into strings, so "012" becomes "12" in
		 * the path. It first uses a local JSON file under the data path and falls back to the
		 * server URL when that file is missing.
		 */
		public final void openToolResources(final Webview2Activity activity, final ToolItem toolItem) {
			if (toolItem.view != null) {
				toolItem.addToLayout();
			}

			final Uri requestUri = Uri.parse(activity.webView.getUrl());
			final String idcurso = requestUri.getQueryParameter("idcurso");
			final String idclase = requestUri.getQueryParameter("idclase");
			if (idcurso == null || idcurso.isEmpty() || idclase == null || idclase.isEmpty()) {
				return;
			}
			final int idc = Integer.parseInt(idcurso);
			final int idcl = Integer.parseInt(idclase);
			String jsonPath = "/coursePlayer/librodigital_json_abs_1_idclase_{idclase}_idcurso_{idcurso}_type_json_xdevice_ipadapp.htm";
			jsonPath = UrlHelper.replaceParam(jsonPath, "idcurso", String.valueOf(idc));
			jsonPath = UrlHelper.replaceParam(jsonPath, "idclase", String.valueOf(idcl));
			jsonPath = UrlHelper.prependDataPath(jsonPath);

			// Fall back to the server version when there is no local copy
			if (!BridgeUtils.fileExists(jsonPath)) {
				jsonPath = "/coursePlayer/librodigital_json.php?idclase={idclase}&idcurso={idcurso}&type=json&abs=1";
				jsonPath = UrlHelper.replaceParam(jsonPath, "idcurso", String.valueOf(idc));
				jsonPath = UrlHelper.replaceParam(jsonPath, "idclase", String.valueOf(idcl));
				jsonPath = UrlHelper.toAbsoluteUrl(jsonPath);
			}

			try {
				// Loading and building the panel run inside the try, so any failure is logged with
				// the JSON path and the button keeps whatever addToLayout already did.
				PineDocumentLoader loader = new PineDocumentLoader(jsonPath);
				final ResourcesPanel panel = new ResourcesPanel(loader, activity, (RelativeLayout) activity.findViewById(ViewIds.rootView));

				// Hides the panel and then builds the URL. Remote HTTP while offline only shows a
				// toast. Otherwise the bridge gets the first chance, and when it declines, the
				// action is chosen by resource kind.
				final AdapterView.OnItemClickListener resourceListener = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						panel.hideResources();
						Pin item = (Pin) parent.getAdapter().getItem(position);
						String resourceUrl = item.resourceUrl;
						AppConfig.ResourceKind kind = item.resourceKind;
						AppConfig.PopoverMode popoverMode = item.pinType;
						String itemTitle = item.title;
						int courseId = Integer.parseInt(idcurso);
						Intent intent = null;
						BlinkApp app = (BlinkApp) BlinkApp.appContext;
						BridgeUtils.logInfo("run resource url: " + resourceUrl);
						String rurl;
						if (resourceUrl.startsWith("www.")) {
							rurl = "http://" + resourceUrl;
						} else {
							rurl = resourceUrl;
						}
						// Task resources hold an "id-number" pair rather than a URL, so they are
						// left unresolved.
						if (kind != AppConfig.ResourceKind.TAREA && !UrlHelper.isExternal(rurl)) {
							rurl = UrlHelper.resolveUrl(rurl);
						}
						if (UrlHelper.isRemoteHttp(rurl) && !app.isOnline()) {
							Activity ctx = panel.activity;
							Toast.makeText(ctx, ctx.getString(StringResources.require_connection), Toast.LENGTH_SHORT).show();
						} else if (!BridgeUtils.createBridge().onRunResource(panel.activity, rurl, kind, false)) {
							if (kind == AppConfig.ResourceKind.LINK) {
								UrlHelper.openUrl(panel.activity, rurl, null);
							} else if (kind == AppConfig.ResourceKind.AUDIO) {
								panel.activity.initAudioPlayer();
								panel.activity.audioPlayer.play(Uri.parse(rurl), true);
							} else if (kind == AppConfig.ResourceKind.VIDEO) {
								intent = new Intent(panel.activity, VideoActivity.class);
								intent.putExtra("url", rurl);
							} else if (kind == AppConfig.ResourceKind.IMAGEN) {
								// A remote image is mapped to a local path, physical when
								// available and host-prefixed otherwise. If no file exists there,
								// it is downloaded on a "PDFImage" thread under a progress dialog;
								// otherwise it is shown directly. Local images are always shown
								// directly.
								if (UrlHelper.isRemoteHttp(rurl)) {
									String localPath;
									if (UrlHelper.isFileAvailable(rurl)) {
										localPath = UrlHelper.toPhysicalPath(rurl);
									} else {
										localPath = UrlHelper.prependHost(rurl);
									}
									if (!new File(localPath).exists()) {
										Activity ctx = panel.activity;
										ProgressDialog dialog = ProgressDialog.show(ctx, "",
												ctx.getString(StringResources.downloader_progress_label_2), true);
										new Thread(new ContentDownloadTask(panel, rurl, localPath, dialog), "PDFImage").start();
									} else {
										panel.activity.initPineDialog();
										panel.activity.pineDialog.showImage(localPath);
									}
								} else {
									String localPath = UrlHelper.toPhysicalPath(rurl);
									panel.activity.initPineDialog();
									panel.activity.pineDialog.showImage(localPath);
								}
							} else if (kind == AppConfig.ResourceKind.TAREA) {
								// Task resources are encoded as "<idclase>-<numsec>"
								if (resourceUrl.replaceAll("[0-9]+\\-[0-9]+", "").isEmpty()) {
									String[] parts = resourceUrl.split("\\-");
									int classId = Integer.parseInt(parts[0]);
									int sectionNumber = Integer.parseInt(parts[1]);
									// For example "0-4" selects the course-only page with numSec
									// 4. If the local page is not available, the server URL
									// clases2.php with the same three values is opened instead.
									String pagePath = UrlHelper.resolveFullUrl(classId > 0
											? "/coursePlayer/clases2_idclase_{idclase}_idcurso_{idcurso}.htm?numSec={numsec}"
											: "/coursePlayer/clases2_idcurso_{idcurso}.htm?numSec={numsec}");
									pagePath = UrlHelper.replaceParam(pagePath, "idcurso", String.valueOf(courseId));
									pagePath = UrlHelper.replaceParam(pagePath, "idclase", String.valueOf(classId));
									pagePath = UrlHelper.replaceParam(pagePath, "numsec", String.valueOf(sectionNumber));
									String pageUrl = pagePath;
									if (!UrlHelper.isFileAvailable(pagePath)) {
										pageUrl = UrlHelper.toAbsoluteUrl("/coursePlayer/clases2.php?idclase={idclase}&idcurso={idcurso}&numSec={numsec}");
										pageUrl = UrlHelper.replaceParam(pageUrl, "idcurso", String.valueOf(courseId));
										pageUrl = UrlHelper.replaceParam(pageUrl, "idclase", String.valueOf(classId));
										pageUrl = UrlHelper.replaceParam(pageUrl, "numsec", String.valueOf(sectionNumber));
									}
									UrlHelper.openUrl(panel.activity, pageUrl, null);
								}
							} else if (kind == AppConfig.ResourceKind.DOCUMENTO) {
								HashMap<String, Object> params = new HashMap<>();
								// The popover theme and title are read by onCreate of the opened
								// page, which shows it as a dialog on phones.
								if (popoverMode == AppConfig.PopoverMode.popover) {
									BridgeUtils.logDebug("SHOW PINE POPOVER");
									params.put("theme", "popover");
									params.put("title", itemTitle);
								}
								UrlHelper.openUrl(panel.activity, rurl, params);
							}
							// Only the VIDEO branch sets intent, so it is the only kind that
							// starts an activity here.
							if (intent != null) {
								panel.activity.startActivity(intent);
							}
						}
					}
				};

				ListView reslistview = (ListView) panel.layout.findViewById(ViewIds.recursosListado);
				reslistview.setOnItemClickListener(resourceListener);
				// The list shows the loader's pine items.
				panel.pineView = new PinAdapter(panel.activity, panel.loader.pineItems);
				reslistview.setAdapter(panel.pineView);
				toolItem.addToLayout();

				toolItem.view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// The active state is taken before the toggle, so it matches the
							// visibility the panel is about to have.
							toolItem.active = !panel.isResourcesVisible();
							panel.toggleResources();
							toolItem.addToLayout();
						} catch (Exception e) {
	
							BridgeUtils.logException(e, null, false);
						}
					}
	
				});

			} catch (Exception e) {
				BridgeUtils.logException(e, jsonPath, true);
			}
		}

		@Override
		public void exit() {
			this.getActivity().finish();
		}
		
		/**
		 * With sync, the download is restarted and started on the calling thread, and url and
		 * section are not used. Without it, a progress dialog is shown and SyncRunnable runs on a
		 * new thread, then SectionLoader loads the url or hands the section back.
		 */
		@Override
		public void forceLms(String url, String section, boolean sync) {
			MessageHandler handler = new MessageHandler(((Webview2Activity)this.getActivity()).activity);
			Webview2Activity self = ((Webview2Activity)this.getActivity());
			if (sync) 	{
				ContentUpdater.getInstance().restartDownload(handler, self.pageSession, self.activity);	    	
		    	ContentUpdater.getInstance().startDownload(AppConfig.CourseScope.COURSES,false, handler, self.pageSession, self.activity);	    	
				
			} else {
	    		ProgressDialog dialog = ProgressDialog.show(self.activity, "", self.getString(StringResources.please_wait), true);
				Thread t = new Thread(new SyncRunnable(this, handler, self, url, section, dialog));
				t.start();
			}

		}      	
    }

	/**
	 * Called from onResume and RefreshHandler. It runs the page's refresh only while the activity
	 * is resumed and the web view exists and has a URL.
	 */
	public void refreshPage() {
		if (resumed && webView != null && webView.getUrl() != null ) {
			HelperUtils.runJavascript(this.webView, "blink.currentPage.refresh()");
		}
	}
}
