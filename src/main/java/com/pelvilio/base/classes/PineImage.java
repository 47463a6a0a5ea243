/*
 * Shows a pin's image inside a view. showImage first clears any earlier bitmap, decodes the file
 * scaled to the view, and sizes the image container to fit within 90% of the view. clearImage
 * hides the container and frees the bitmap. The listener gets onEnter on every show, but onExit
 * only when a bitmap is actually released.
 */
package com.pelvilio.base.classes;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvilio.base.ViewIds;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.interfaces.ActionListener;

public class PineImage {
    public View view;
    public ActionListener listener;
    public Bitmap bitmap = null;

    public PineImage(View view, ActionListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void showImage(String fullPath) {
        clearImage();
        if (listener != null)
            listener.onEnter();
        // The view must already be laid out, because its width and height drive both the decode
        // size and the fit box.
        bitmap = AppHelper.decodeScaledBitmap(fullPath, view.getWidth(), view.getHeight());
        ImageView pineImageView = view.findViewById(ViewIds.pineImage);
        pineImageView.setImageBitmap(bitmap);
        double percentage = 0.9;
        double dstWidth = view.getWidth() * percentage;
        double dstHeight = view.getHeight() * percentage;

        int[] imageSize = AppHelper.imageSize(fullPath);
        // Example: a view of 1000x800 gives a 900x720 target box, and the file's own dimensions
        // are divided by the ratio fitRatio returns for that box.
        double ratio = AppHelper.fitRatio(imageSize[0], imageSize[1], (int) dstWidth, (int) dstHeight);
        imageSize[0] = (int) (imageSize[0] / ratio);
        imageSize[1] = (int) (imageSize[1] / ratio);

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) view.findViewById(ViewIds.pineImageParent).getLayoutParams();
        relativeParams.width = imageSize[0];
        relativeParams.height = imageSize[1];
        view.findViewById(ViewIds.pineImageParent).setLayoutParams(relativeParams);
        view.findViewById(ViewIds.pineImageParent).setVisibility(View.VISIBLE);
    }

    public void clearImage() {
        view.findViewById(ViewIds.pineImageParent).setVisibility(View.GONE);
        ImageView pineImageView = view.findViewById(ViewIds.pineImage);
        // Detaching the bitmap from the ImageView before recycling it keeps the view from drawing
        // a recycled bitmap.
        pineImageView.setImageResource(0);
        if (bitmap != null) {
            if (listener != null)
                listener.onExit();
            bitmap.recycle();
            bitmap = null;
        }
    }
}
