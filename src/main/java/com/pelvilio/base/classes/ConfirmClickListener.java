/*
 * Handles the dialog's accept button. It dismisses the dialog and sets downloadConfirmed to true
 * before releasing the semaphore, so the waiting sync thread reads the consent.
 */
package com.pelvilio.base.classes;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener
{
	public final DownloadSizePrompt prompt;

	public ConfirmClickListener(DownloadSizePrompt prompt)
	{
		this.prompt = prompt;
	}

	@Override
	public void onClick(View view)
	{
		this.prompt.updater.dialog.dismiss();
		this.prompt.updater.downloadConfirmed = true;
		this.prompt.semaphore.release();
	}
}
