/*
 * On click, replaces the current activity with MainPreferenceActivity.
 */
package jp.ixdevia.sbtsr.trial;

import android.content.Intent;
import android.view.View;

@SuppressWarnings("SpellCheckingInspection")
final class PreferenceClickListener implements View.OnClickListener {

    private ViewSetupTask setupTask;

    PreferenceClickListener(ViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(setupTask.host.activity.getApplicationContext(), MainPreferenceActivity.class);
        // CLEAR_TOP together with finish() on the host keeps only the settings screen on top
        // instead of stacking it above the main one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTask.host.activity.startActivity(intent);
        setupTask.host.activity.finish();
    }

}
