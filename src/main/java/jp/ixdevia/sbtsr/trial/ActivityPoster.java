package jp.ixdevia.sbtsr.trial;

import android.app.Activity;

/**
 * Reposts a ViewSetupTask onto the activity's handler so the setup runs on that handler's thread,
 * not the caller's.
 */
final class ActivityPoster implements Runnable
{

	  final MainActivity activity;
	  private final boolean startFlag;
	  private final Activity stopActivity;
	  
	  ActivityPoster(MainActivity activity, boolean startFlag, Activity stopActivity)
	  {
	    super();
	    this.activity = activity;
	    this.startFlag = startFlag;
	    this.stopActivity = stopActivity;
	  }

	@Override
	public final void run() {
		activity.handler.post( new ViewSetupTask(this, this.startFlag, this.stopActivity) );
	}

}
