/*
 * Login screen built on LoginActivity2. bindViews binds the four progress views and creates a
 * ProgressHandler whose UI-thread runnables write to those views. bindListeners loads the fonts
 * and wires the submit paths: the button click reads both fields, hides the keyboard and calls
 * doLogin. hideLoginForm and showProgressDialog disable the form, and showLoginForm re-enables it
 * and cancels the progress session. showTermsOfUse builds the terms page URL from the params token
 * and user id, then leaves for that page or falls back to the form when offline.
 */
package com.pelvilio.wallstreet.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.activity.LoginActivity2;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.ScreenHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.structs.ActivityParams;
import com.pelvilio.wallstreet.R;

import java.util.HashMap;

public class LoginActivity extends LoginActivity2 {
    /**
     * Both typefaces are set in bindListeners and read by TypefaceTextWatcher, so they are null
     * until bindListeners has run.
     */
    public Typeface mediumTypeface;
    public Typeface regularTypeface;

    @Override
    public void bindViews() {
        // These four views are what ProgressHandler's posted runnables write to, so they must be
        // bound before any progress callback runs.
        progressContainer = (LinearLayout) findViewById(R.id.ProgressBarContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressTitle = (TextView) findViewById(R.id.progressBarTitle);
        progressMessage = (TextView) findViewById(R.id.progressBarMsg);

        // Notification id 0, with notifications on. Its callbacks update the progress views on the
        // UI thread.
        session = new ProgressHandler(this, 0, true);
    }

    @Override
    public void onViewsBound() { }

    @Override
    public void bindListeners() {
        super.bindListeners();
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTCom-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextLTCom-Regular.ttf");
        // Declared final so the anonymous listeners below can read each field's text at the moment
        // of the click.
        final EditText email = (EditText) this.findViewById(R.id.form_email);
        final EditText password = (EditText) this.findViewById(R.id.form_password);

        email.setTypeface(regularTypeface);
        password.setTypeface(regularTypeface);
        ((TextView) this.findViewById(R.id.form_login_text)).setTypeface(mediumTypeface);

        this.findViewById(R.id.form_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Locks the screen orientation before the login request starts.
                ScreenHelper.lockOrientation(activity);

                String emailString = email.getText().toString();
                String passwordString = password.getText().toString();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the keyboard through both fields' window tokens covers whichever field
                // currently has focus.
                imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

                doLogin(emailString, passwordString);
            }
        });
        password.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    findViewById(R.id.form_button).performClick();
                }

                // Returning false leaves the key event unconsumed, so the field still receives
                // Enter after the login click fires.
                return false;
            }
        });

        // Each field switches to the medium font once it has text and back to the regular font
        // when it is emptied.
        email.addTextChangedListener(new TypefaceTextWatcher(this, email));
        password.addTextChangedListener(new TypefaceTextWatcher(this, password));


    }

    @Override
    public void hideLoginForm() {
        // The null check lets this run on layouts that lack the progress container, where only the
        // form is disabled.
        setFormEnabled(false);
        if (findViewById(R.id.ProgressBarContainer) != null) {
            findViewById(R.id.ProgressBarContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgressDialog() {
        setFormEnabled(false);
        // Starts with an empty message and icon 0. ProgressHandler.start also posts a runnable
        // that shows the container with the bar at 0.
        session.start(getString(R.string.downloader_progress_label_0), "", 0);
    }

    public final void setFormEnabled(boolean enabled) {
        // GONE, not INVISIBLE, so a hidden sign-in button frees its layout space. The button and
        // fields only change their enabled state.
        int visibility = enabled ? View.VISIBLE : View.GONE;
        // form_button is cast to LinearLayout, so the layout must declare it as one, or this line
        // throws ClassCastException.
        LinearLayout formButton = (LinearLayout) this.findViewById(R.id.form_button);

        if (formButton != null) {
            formButton.setEnabled(enabled);
        }

        if (findViewById(R.id.signin_button) != null) {
            findViewById(R.id.signin_button).setVisibility(visibility);
        }
        EditText email = (EditText) this.findViewById(R.id.form_email);
        EditText password = (EditText) this.findViewById(R.id.form_password);

        if (email != null) {
            email.setEnabled(enabled);
        }

        if (password != null) {
            password.setEnabled(enabled);
        }
    }

    @Override
    public void dismissDialog() {
        // Restores the form and cancels the session before the base class dismisses its dialog.
        showLoginForm();
        super.dismissDialog();
    }

    @Override
    public void showLoginForm() {
        if (findViewById(R.id.ProgressBarContainer) != null) {
            findViewById(R.id.ProgressBarContainer).setVisibility(View.GONE);
        }

        setFormEnabled(true);

        // The null check lets this run even when no session was created.
        if (session != null) {
            session.cancel();
        }
    }

    @Override
    public void showTermsOfUse(String token, ActivityParams params) {
        String termsOfUseUrl;
        int userId;

        // The token argument is replaced by params.token, and params.userId fills the userId
        // placeholder.
        token = params.token;
        userId = params.userId;
        // For example, a token abc and a userId of 42 fill the path as
        // /portal/termsofuse.php?ut=abc&ui=42 within the absolute URL.
        termsOfUseUrl = UrlHelper.toAbsoluteUrl("/portal/termsofuse.php?ut={userToken}&ui={userId}");
        termsOfUseUrl = UrlHelper.replaceParam(termsOfUseUrl, "userToken", token);
        termsOfUseUrl = UrlHelper.replaceParam(termsOfUseUrl, "userId", Integer.toString(userId));
        // Copied into a final local so the Runnable below can capture it.
        final String url = termsOfUseUrl;

        // Called from the login worker, so the screen is changed on the UI thread. When offline, a
        // toast is shown and the form comes back. When online, the progress notification is
        // cancelled and the activity finishes before the terms page opens with register=true.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked when the runnable runs on the UI thread, not when the
                // URL was built.
                if (!((BlinkApp) BlinkApp.appContext).isOnline()) {
                    Toast.makeText(activity, StringResources.help_no_connectivity_message, Toast.LENGTH_SHORT).show();
                    showLoginForm();
                } else {
                    HashMap<String, Object> _params = new HashMap<>();
                    _params.put("register", true);
                    session.cancel();
                    finish();
                    UrlHelper.openUrl(activity, url, _params);
                }
            }
        });
    }
}
