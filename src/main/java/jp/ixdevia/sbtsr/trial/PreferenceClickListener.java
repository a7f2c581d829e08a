package jp.ixdevia.sbtsr.trial;

import android.content.Intent;
import android.view.View;

@SuppressWarnings("SpellCheckingInspection")
final class PreferenceClickListener implements View.OnClickListener {

    private ViewSetupTask activity;

    PreferenceClickListener(ViewSetupTask activity) {
        this.activity = activity;
    }

    /**
     * Opens MainPreferenceActivity and finishes the host activity; CLEAR_TOP removes activities
     * above any existing MainPreferenceActivity.
     */
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity.host.activity.getApplicationContext(), MainPreferenceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.host.activity.startActivity(intent);
        activity.host.activity.finish();
    }

}
