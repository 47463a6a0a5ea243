/*
 * Shows the terms-of-use panel on the UI thread after a successful login that requires agreement.
 * It closes the progress dialog, fills the text and title, sizes the panel, connects the accept
 * button, and hides the login form. The login only finishes when TermsAcceptListener calls
 * onLoginResult with result.
 */
package com.pelvilio.base.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvilio.base.ViewIds;

public class TermsRunnable implements Runnable {

    public final LoginActivity2 loginActivity;
    public final String text;
    public final String title;
    /**
     * Username of the login attempt, passed on to onLoginResult after acceptance.
     */
    public final String result;

    public TermsRunnable(LoginActivity2 loginActivity, String text, String title, String result) {
        this.loginActivity = loginActivity;
        this.text = text;
        this.title = title;
        this.result = result;
    }

    @Override
    public void run() {
        loginActivity.dismissDialog();

        EditText textAreaToFocus = (EditText) loginActivity.findViewById(ViewIds.tosAgreementTextarea);
        textAreaToFocus.setText(text);

        int screenWidth = (loginActivity.findViewById(ViewIds.RelativeLayout).getWidth());
        int activityWidth = (loginActivity.findViewById(ViewIds.tosAgreement).getWidth());
        // The width is at least a third of the root layout and at most its full width. A root of
        // 1080 and a panel of 300 give 360; a panel of 1200 gives 1080.
        int width = Math.min(Math.max(screenWidth / 3, activityWidth), screenWidth);

        loginActivity.findViewById(ViewIds.tosAgreement).getLayoutParams().width = width;

        // Height left for the text: root height minus the header, the footer, an optional bottom
        // bar, and 100 more pixels. For example, 1800 - 120 - 150 - 0 - 100 = 1430.
        int height = loginActivity.findViewById(ViewIds.RelativeLayout).getHeight()
                - loginActivity.findViewById(ViewIds.tosAgreementHeader).getHeight()
                - loginActivity.findViewById(ViewIds.tosAgreementFooter).getHeight();

        if (loginActivity.findViewById(ViewIds.linear_bottom) != null)
            height -= loginActivity.findViewById(ViewIds.linear_bottom).getHeight();

        height -= 100;

        ((EditText) loginActivity.findViewById(ViewIds.tosAgreementTextarea)).setMaxHeight(height);

        ((TextView) loginActivity.findViewById(ViewIds.tosAgreementTitle)).setText(title);

        // The accept listener keeps this runnable, so result reaches onLoginResult after the
        // click.
        loginActivity.findViewById(ViewIds.tosAgreementAccept).setOnClickListener(new TermsAcceptListener(this));

        // Only the form and the optional forgotten-password link are hidden; the terms panel then
        // takes their place.
        loginActivity.findViewById(ViewIds.loginForm).setVisibility(View.INVISIBLE);
        if (loginActivity.findViewById(ViewIds.text_forgotten_password) != null) {
            loginActivity.findViewById(ViewIds.text_forgotten_password).setVisibility(View.INVISIBLE);
        }
        loginActivity.findViewById(ViewIds.tosAgreement).setVisibility(View.VISIBLE);
    }
}
