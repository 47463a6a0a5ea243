/*
 * Handles the accept button of the terms panel. It reports the acceptance to the server, swaps the
 * terms panel for the login form, and then finishes the login with the username the panel was
 * built with.
 */
package com.pelvilio.base.activity;

import android.view.View;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;

public class TermsAcceptListener implements View.OnClickListener {

    public final TermsRunnable termsRunnable;

    public TermsAcceptListener(TermsRunnable termsRunnable) {
        this.termsRunnable = termsRunnable;
    }

    @Override
    public void onClick(View view) {
        try {
            // If the request throws, the panel swap is skipped, but onLoginResult below still
            // runs.
            HttpTask.fetch(UrlHelper.toAbsoluteUrl("/LMS/ajax.php?op=agreedTOS&IDSESSIONDIRECT={userToken}"), 5);
            termsRunnable.loginActivity.findViewById(ViewIds.tosAgreement).setVisibility(View.INVISIBLE);
            termsRunnable.loginActivity.findViewById(ViewIds.loginForm).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // el login continua aunque falle la aceptacion
        }
        termsRunnable.loginActivity.onLoginResult(termsRunnable.result);
    }
}
