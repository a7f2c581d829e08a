/*
 * On click, replaces the current activity with VersionActivity.
 */
package jp.ixdevia.sbtsr.trial;

import android.content.Intent;
import android.view.View;

@SuppressWarnings("SpellCheckingInspection")
final class VersionClickListener implements View.OnClickListener {

    private ViewSetupTask setupTask;

    VersionClickListener(ViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(setupTask.host.activity.getApplicationContext(), VersionActivity.class);
        // CLEAR_TOP together with finish() on the host keeps only the version screen on top
        // instead of stacking it above the main one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupTask.host.activity.startActivity(intent);
        setupTask.host.activity.finish();
    }

}
