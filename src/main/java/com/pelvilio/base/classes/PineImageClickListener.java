/*
 * Closes the pin image on click: it hides the container and lets clearImage release the bitmap and
 * notify the listener.
 */
package com.pelvilio.base.classes;

import android.view.View;

import com.pelvilio.base.ViewIds;

public class PineImageClickListener implements View.OnClickListener {
    public final PineImage pineImage;

    public PineImageClickListener(PineImage pineImage) {
        this.pineImage = pineImage;
    }

    @Override
    public void onClick(View v) {
        pineImage.view.findViewById(ViewIds.pineImageParent).setVisibility(View.GONE);
        pineImage.clearImage();
    }
}
