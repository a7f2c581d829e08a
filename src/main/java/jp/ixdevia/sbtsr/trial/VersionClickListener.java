package jp.ixdevia.sbtsr.trial;

import android.content.Intent;
import android.view.View;

@SuppressWarnings("SpellCheckingInspection")
final class VersionClickListener implements View.OnClickListener {

    private ViewSetupTask activity;

    VersionClickListener(ViewSetupTask activity) {
        this.activity = activity;
    }

    /**
     * Opens VersionActivity and finishes the host activity; CLEAR_TOP removes activities above any
     * existing VersionActivity.
     */
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity.host.activity.getApplicationContext(), VersionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.host.activity.startActivity(intent);
        activity.host.activity.finish();
    }

}
