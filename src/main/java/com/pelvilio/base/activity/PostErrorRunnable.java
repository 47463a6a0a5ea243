/*
 * Posted by LoginTask to call onLoginResult on the UI thread with the attempted username.
 */
package com.pelvilio.base.activity;

public class PostErrorRunnable implements Runnable {

    public final LoginTask loginTask;

    public PostErrorRunnable(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void run() {
        loginTask.loginActivity.onLoginResult(loginTask.username);
    }
}
