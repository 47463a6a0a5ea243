/*
 * Runs on a background thread to download a URL into a local file, then shows that file in the
 * owner activity's image dialog. UI work is posted through runOnUiThread. The progress dialog
 * passed in is dismissed whether the download succeeds or fails.
 */
package com.pelvilio.base.classes;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.http.HttpTask;

public class ContentDownloadTask implements Runnable {
    public final ResourcesPanel owner;
    public final String url;
    public final String localPath;
    public final ProgressDialog progressDialog;

    public ContentDownloadTask(ResourcesPanel owner, String url, String localPath, ProgressDialog progressDialog) {
        this.owner = owner;
        this.url = url;
        this.localPath = localPath;
        this.progressDialog = progressDialog;
    }

    /**
     * Descarga contenido web desde el url indicado y lo almacena en local
     */

    @Override
    public void run() {
        try {
            HttpTask.downloadToFile(url, 7, localPath);
            owner.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initPineDialog is called before pineDialog is used, and both run on the UI
                    // thread.
                    owner.activity.initPineDialog();
                    owner.activity.pineDialog.showImage(localPath);
                }
            });
        } catch (Exception e) {
            // Any exception from the download, including one thrown while posting the success
            // runnable, ends here and only shows a short error toast.
            owner.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner.activity,
                            owner.activity.getString(StringResources.error_download_content),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });
        } finally {
            // This runs on the worker thread right after either runnable has been posted, so the
            // dialog can close before the image or toast appears.
            progressDialog.dismiss();
        }
    }
}
