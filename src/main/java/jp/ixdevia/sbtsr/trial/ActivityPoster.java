/*
 * Runnable that, when run, posts a ViewSetupTask built from this poster, the menu flag and the UI
 * activity to the MainActivity's handler, so setup runs later on that handler's thread.
 */
package jp.ixdevia.sbtsr.trial;

import android.app.Activity;

final class ActivityPoster implements Runnable
{

	  final MainActivity activity;
	  private final boolean showMenu;
	  private final Activity uiActivity;
	  
	  ActivityPoster(MainActivity activity, boolean showMenu, Activity uiActivity)
	  {
	    super();
	    this.activity = activity;
	    this.showMenu = showMenu;
	    this.uiActivity = uiActivity;
	  }

	@Override
	public final void run() {
		activity.handler.post( new ViewSetupTask(this, this.showMenu, this.uiActivity) );
	}

}
