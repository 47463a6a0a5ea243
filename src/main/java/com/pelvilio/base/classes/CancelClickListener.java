/*
 * Handles the dialog's cancel button. It dismisses the dialog and sets downloadConfirmed to false
 * before releasing the semaphore, so the waiting sync thread reads a refusal.
 */
package com.pelvilio.base.classes;

import android.view.View;

public class CancelClickListener implements View.OnClickListener
{
	public final DownloadSizePrompt prompt;

	public CancelClickListener(DownloadSizePrompt prompt)
	{
		this.prompt = prompt;
	}

	@Override
	public void onClick(View view)
	{
		this.prompt.updater.dialog.dismiss();
		this.prompt.updater.downloadConfirmed = false;
		this.prompt.semaphore.release();
	}
}
