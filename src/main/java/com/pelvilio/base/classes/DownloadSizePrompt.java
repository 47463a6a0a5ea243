/*
 * Runs on the UI thread to show the large-download dialog, putting the size in megabytes into the
 * message in place of "%d". The cancel and accept listeners share this prompt. Each one dismisses
 * the dialog, writes downloadConfirmed on the updater and releases the semaphore that the sync
 * thread waits on.
 */
package com.pelvilio.base.classes;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.common.BlinkApp;

import java.util.concurrent.Semaphore;

public class DownloadSizePrompt implements Runnable
{
	public final ContentUpdater updater;
	public final long sizeMb;
	public final Semaphore semaphore;

	public DownloadSizePrompt(ContentUpdater updater, long sizeMb, Semaphore semaphore)
	{
		this.updater = updater;
		this.sizeMb = sizeMb;
		this.semaphore = semaphore;
	}
	
	@Override
	public void run()
	{
		String message = this.updater.app.getString(StringResources.dialog_download_x_mb).replace("%d", String.valueOf(this.sizeMb));
		this.updater.dialog = BlinkApp.showAlertDialog(this.updater.app.getCurrentActivity(),
											this.updater.app.getString(StringResources.attention),
											message,
											this.updater.app.getString(StringResources.cancel),
											new CancelClickListener(this),
											this.updater.app.getString(StringResources.accept),
											new ConfirmClickListener(this)); 
	}
}
