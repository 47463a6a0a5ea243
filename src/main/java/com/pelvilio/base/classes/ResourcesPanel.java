/*
 * Holds the activity, pin loader and layout of a resources panel, and shows or hides its
 * recursosParent view with the platform fade animations. toggleResources switches between the two
 * states. Hiding is skipped only when the view is already GONE, so an INVISIBLE panel is also
 * faded out and made GONE.
 */
package com.pelvilio.base.classes;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.activity.BaseActivity;
import com.pelvilio.base.pines.PinAdapter;

public class ResourcesPanel {
     public BaseActivity activity = null;
     public PineDocumentLoader loader;
     public RelativeLayout layout;
     public PinAdapter pineView;


    public ResourcesPanel(PineDocumentLoader loader, BaseActivity activity, RelativeLayout layout) {
        this.loader = loader;
        this.activity = activity;
        this.layout = layout;
    }

    /**
     * Only VISIBLE counts as visible; INVISIBLE and GONE both make toggleResources show the panel.
     */
    public boolean isResourcesVisible() {
        return layout.findViewById(ViewIds.recursosParent).getVisibility() == View.VISIBLE;
    }

    public void hideResources() {
        if (layout.findViewById(ViewIds.recursosParent).getVisibility() == View.GONE)
            return;

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        layout.findViewById(ViewIds.recursosParent).startAnimation(fadeOutAnimation);
        layout.findViewById(ViewIds.recursosParent).setVisibility(View.GONE);
    }

    public void toggleResources() {
        if (isResourcesVisible()) {
            hideResources();
        } else if (layout.findViewById(ViewIds.recursosParent).getVisibility() != View.VISIBLE) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            // The view is made visible before the fade-in starts so the animation has something to
            // draw.
            layout.findViewById(ViewIds.recursosParent).setVisibility(View.VISIBLE);
            layout.findViewById(ViewIds.recursosParent).startAnimation(fadeInAnimation);
        }
    }
}
