package jp.ixdevia.sbtsr.trial;

import android.content.DialogInterface;

/** Closes the dialog and finishes the activity. */
final class ConfirmExitListener implements DialogInterface.OnClickListener {
	/** the task that showed the dialog. */
	private ViewSetupTask setupTask;

	/**
	 * Constructor.
	 * @param setupTask association with the main task.
	 */
	ConfirmExitListener(final ViewSetupTask setupTask) {
		this.setupTask = setupTask;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// The dialog cannot be cancelled, so confirming it is the only way out when the heap is
		// below the launch threshold.
		setupTask.host.activity.finish();
	}
}
