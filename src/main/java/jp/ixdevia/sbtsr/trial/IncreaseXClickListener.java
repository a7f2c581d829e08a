package jp.ixdevia.sbtsr.trial;

import android.view.View;

@SuppressWarnings("SpellCheckingInspection")
final class IncreaseXClickListener implements View.OnClickListener {

    private ViewSetupTask setupTask;

    IncreaseXClickListener(ViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public final void onClick(View v) {
        //一時的にボタン連打を禁止
        // The button is re-enabled after the pan even when the limit is hit, because the exception
        // is caught first.
        setupTask.host.activity.findViewById(R.id.main_increaseXButton).setEnabled(false);
        try {
            setupTask.host.activity.renderer.panCameraRight();
        } catch (CameraLimitException e) {
            // Reaching the pan limit gives a 200 ms vibration and no camera move.
            setupTask.host.activity.vibrator.vibrate(200);
        }
        //禁止解除
        setupTask.host.activity.findViewById(R.id.main_increaseXButton).setEnabled(true);
    }

}
