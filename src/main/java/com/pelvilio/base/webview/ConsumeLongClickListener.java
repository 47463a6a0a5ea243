/*
 * Consumes every long click so the view's own long-press handling never runs.
 */
package com.pelvilio.base.webview;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
