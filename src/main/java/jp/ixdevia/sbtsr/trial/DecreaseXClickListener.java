package jp.ixdevia.sbtsr.trial;

import android.view.View;

@SuppressWarnings("SpellCheckingInspection")
final class DecreaseXClickListener implements View.OnClickListener {

    private ViewSetupTask setupTask;

    DecreaseXClickListener(ViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public final void onClick(View v) {
        //一時的にボタン連打を禁止
        // The button is re-enabled after the pan even when the limit is hit, because the exception
        // is caught first.
        setupTask.host.activity.findViewById(R.id.main_decreaseXButton).setEnabled(false);
        try {
            setupTask.host.activity.renderer.panCameraLeft();
        } catch (CameraLimitException e) {
            // Reaching the pan limit gives a 200 ms vibration and no camera move.
            setupTask.host.activity.vibrator.vibrate(200);
        }
        //禁止解除
        setupTask.host.activity.findViewById(R.id.main_decreaseXButton).setEnabled(true);
    }

}
