package com.pelvilio.base.classes;

import com.pelvilio.base.bridge.BridgeUtils;

/**
 * Deletes one element's files and then its folders while holding the download manager's semaphore,
 * then reports DELETED or ERROR to the deleter.
 */
public class DeleteRunnable implements Runnable {
    public final DownloadElement request;

    public final ElementDeleter deleter;


    public DeleteRunnable(ElementDeleter deleter, DownloadElement request) {
        this.deleter = deleter;
        this.request = request;
    }

    @Override
    public void run() {
        boolean locked = false;
        try {
            DownloadManager.getInstance().semaphore.acquire();
            locked = true;
            ElementDeleter.deleteFilesById(deleter, request.uniqueId);
            ElementDeleter.deleteElementFolders(deleter, request.uniqueId);
            deleter.sendDeleteMessage(ElementDeleter.DeleteStatus.DELETED);

        } catch (Exception ex) {
            deleter.thread.interrupt();
            BridgeUtils.logError("Error in BDeleter");
            deleter.sendDeleteMessage(ElementDeleter.DeleteStatus.ERROR);
        } finally {
            // Runs on both paths, so later downloads and deletes are not kept waiting. An interrupted
            // acquire took no permit, and gives none back.
            if (locked) {
                DownloadManager.getInstance().releaseLock();
            }
        }
    }

}
