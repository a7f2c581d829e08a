package jp.ixdevia.sbtsr.trial;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.trains.SibirskiRunnable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the phone's launcher, window and GLSurfaceView GL thread, which this machine does
 * not have; Robolectric is the Android host. It builds and resumes MainActivity, runs the main
 * looper until ViewSetupTask has run, creates and sizes CameraView's surface as the window would,
 * then, as the GL thread, calls the renderer's onSurfaceCreated and onSurfaceChanged with the GL
 * stand-in (StubGL) and onDrawFrame about 30 times a second for the seconds given on the command
 * line, with the app's log on standard output. Then it pauses the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		System.setProperty("launcher.seconds", args.length > 0 ? args[0] : "60");
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The GLSurfaceView's own thread never ends by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Builds and resumes MainActivity and runs the main looper until ViewSetupTask has run. */
	static ActivityController<MainActivity> launch() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		while (controller.get().glView == null) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	/** The CameraView that the main layout inflates. */
	static CameraView cameraView(View view) {
		if (view instanceof CameraView) {
			return (CameraView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CameraView found = cameraView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Creates the camera's surface and gives it the display's size, as the window does. */
	static CameraView showCamera(MainActivity activity) {
		CameraView camera = cameraView(activity.getWindow().getDecorView());
		DisplayMetrics size = activity.getResources().getDisplayMetrics();
		SurfaceHolder holder = camera.getHolder();
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, PixelFormat.TRANSLUCENT, size.widthPixels, size.heightPixels);
		return camera;
	}

	/** As the GL thread: the surface is created and sized, with the given GL. */
	static GL10 startGl(MainActivity activity, GL10 gl) {
		DisplayMetrics size = activity.getResources().getDisplayMetrics();
		activity.renderer.onSurfaceCreated(gl, null);
		activity.renderer.onSurfaceChanged(gl, size.widthPixels, size.heightPixels);
		return gl;
	}

	@Test
	public void run() throws InterruptedException {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		System.out.println("Launcher: main screen set up, menu "
				+ (activity.findViewById(R.id.main_menuLayout).getVisibility() == View.VISIBLE ? "open" : "closed"));
		CameraView camera = showCamera(activity);
		GL10 gl = startGl(activity, StubGL.create(true));
		SibirskiRunnable shown = null;
		int frames = Integer.getInteger("launcher.seconds", 60) * 30;
		for (int frame = 0; frame < frames; frame++) {
			activity.renderer.onDrawFrame(gl);
			SibirskiRunnable train = activity.renderer.getTrain();
			if (train != shown) {
				System.out.println("Launcher: " + (train == null ? "train released" : "on the rail: " + train.getClass().getSimpleName()));
				shown = train;
			} else if (frame % 30 == 0 && train != null) {
				System.out.println("Launcher: " + train.getClass().getSimpleName() + (train.isLoaded() ? " at z " + activity.renderer.trainZ : " loading"));
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(33);
		}
		controller.pause();
		camera.surfaceDestroyed(camera.getHolder());
		System.out.println("Launcher: paused");
	}
}
