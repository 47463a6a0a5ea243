/*
 * Binds the bridge handler to a BaseWebviewActivity, showing its loading image when START arrives;
 * LOADED hides it again.
 */
package com.pelvilio.base.webview;

import android.view.View;

public abstract class ActivityMessageHandler extends BaseMessageHandler {

    public ActivityMessageHandler(BaseWebviewActivity activity) {
        super(activity);
    }

    public BaseWebviewActivity getActivity() {
        return (BaseWebviewActivity) this.activityRef.get();
    }

    @Override
    public void start2() {
        getActivity().loadingImage.setVisibility(View.VISIBLE);
    }

}
