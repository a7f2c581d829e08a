package jp.ixdevia.sbtsr.trial;

import android.content.DialogInterface;

/** Closes the dialog and finishes the activity. */
final class ForgiveExitListener implements DialogInterface.OnClickListener {
	/** the task that showed the dialog. */
	private ViewSetupTask setupTask;

	/**
	 * Constructor.
	 * @param st association with the main task.
	 */
	ForgiveExitListener(ViewSetupTask st) {
		this.setupTask = st;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// Used when creating the renderer ran out of memory; the dialog cannot be cancelled, so
		// this is the only exit.
		setupTask.host.activity.finish();
	}
}
