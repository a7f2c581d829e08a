/*
 * Tests the app end to end: it launches MainActivity through Launcher and acts through views, key
 * events, touch events and registered sensor listeners. The static helpers are shared with the
 * other test classes. idle drains the main looper, stop halts the renderer's scheduler so that
 * only the test moves the train, spawn queues and loads a train for a fixed date, and sensors
 * installs shadow sensors before the controller registers. Tests that reach the GL side hand
 * Launcher a StubGL or a RecordingGL, and many checks read private fields by reflection.
 */
package jp.ixdevia.sbtsr.trial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.trains.ED9Loader;
import jp.ixdevia.sbtsr.trial.trains.EP1Loader;
import jp.ixdevia.sbtsr.trial.trains.SibirskiRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** One test a job of ../shared/JOBS.md, through the app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Runs the tasks queued on the main looper. Without this, posted work such as the launch
	 * set-up and the memory dialog would not run while the test polls.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the scheduler, so that only the test moves the clock and the train. */
	static void stop(SceneRenderer renderer) throws InterruptedException {
		// Shutting down is not enough on its own. Waiting up to 5 s for termination keeps a run
		// already in progress from moving the train or clock after the test takes over.
		renderer.stopScheduler();
		((ExecutorService) getField(renderer, "scheduler")).awaitTermination(5, TimeUnit.SECONDS);
	}

	/** Runs the timetable at the given time on 16 December 2026 and draws until the train has loaded. */
	static SibirskiRunnable spawn(SceneRenderer renderer, GL10 gl, int hour, int minute) throws InterruptedException {
		// The task queues the train that is due as pending, and the onDrawFrame that follows turns
		// it into the renderer's train.
		new TrainTimetableTask(renderer, new GregorianCalendar(2026, Calendar.DECEMBER, 16, hour, minute)).run();
		renderer.onDrawFrame(gl);
		SibirskiRunnable train = renderer.getTrain();
		// Loading is polled for up to 1000 × 10 ms, about 10 s, before the assert fails.
		for (int i = 0; i < 1000 && !train.isLoaded(); i++) {
			Thread.sleep(10);
		}
		assertTrue(train.isLoaded());
		return train;
	}

	static SensorManager sensors(MainActivity activity) {
		// Sensors are added to the application's SensorManager, so that getDefaultSensor finds
		// them when the controller registers and hasListener can be checked on the same manager.
		SensorManager manager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return manager;
	}

	static void sense(SensorManager manager, int type, float... values) {
		// Unlike ControlsTest.sense, this goes through the shadow's listener list, so a reading
		// reaches the controller only if it is registered.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(manager.getDefaultSensor(type)).setValues(values)
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
	}

	static void touch(MainActivity activity, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// X stays at 100 and only Y changes between calls, which is all the vertical drag tests
		// need.
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, 100f, y, 0));
	}

	static View.OnClickListener onClick(MainActivity activity, int id) {
		// Reads the listener set on the view through its shadow, without clicking it.
		return shadowOf((View) activity.findViewById(id)).getOnClickListener();
	}

	static float cameraX(MainActivity activity) {
		return getField(activity.renderer, "cameraPosX");
	}

	@Test
	public void launchShowsLoadingThenSetsUpTheMainScreen() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		// Right after create, the main layout is not there yet; the menu appears only once set-up
		// runs after resume.
		assertNull(activity.findViewById(R.id.main_menuLayout));
		controller.start().resume();
		// glView is set by work posted to the main looper, so the test sleeps and idles until it
		// appears.
		while (activity.glView == null) {
			Thread.sleep(5);
			idle();
		}
		// The renderer must be the one the GL view draws with, which is read from its private
		// mRenderer.
		assertSame(activity.renderer, getField(activity.glView, "mRenderer"));
		assertNotNull(activity.scrollTracker);
		assertSame(activity.orientationController,
				getField(activity.findViewById(R.id.main_ToggleButton), "mOnCheckedChangeListener"));
		assertTrue(onClick(activity, R.id.main_increaseXButton) instanceof IncreaseXClickListener);
		assertTrue(onClick(activity, R.id.main_decreaseXButton) instanceof DecreaseXClickListener);
		assertTrue(onClick(activity, R.id.main_preferencesButton) instanceof PreferenceClickListener);
		assertTrue(onClick(activity, R.id.main_versionButton) instanceof VersionClickListener);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menuLayout).getVisibility());

		// With the saved flag false, a new launch is expected to start with the menu hidden.
		activity.getSharedPreferences("UiSettings", Context.MODE_PRIVATE).edit().putBoolean("isMainPanelLeftOpened", false).commit();
		assertEquals(View.GONE, Launcher.launch().get().findViewById(R.id.main_menuLayout).getVisibility());
	}

	@Test
	public void cameraPreviewRunsWhileItsSurfaceLives() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		CameraView view = Launcher.showCamera(activity);
		ViewGroup parent = (ViewGroup) view.getParent();
		// The camera view comes before glView among the parent's children, so it is drawn beneath
		// the GL scene.
		assertTrue(parent.indexOfChild(view) < parent.indexOfChild(activity.glView));
		Camera camera = getField(view, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());

		// Destroying the surface is expected to stop the preview and release the camera.
		view.surfaceDestroyed(view.getHolder());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
	}

	/** The camera when another app holds it: opening it fails. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		/**
		 * Replaces the static Camera.open, so every attempt to open the camera throws.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void aCameraThatCannotBeOpenedLeavesThePictureEmpty() throws InterruptedException {
		CameraView view = Launcher.showCamera(Launcher.launch().get());
		// The view keeps a null camera, and surfaceDestroyed must then complete without throwing.
		assertNull(getField(view, "camera"));
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	public void sceneSetsUpGlDrawsTheTrackAndCountsFrames() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		RecordingGL rec = new RecordingGL(true);
		Launcher.startGl(activity, rec.gl);
		// Surface creation is expected to make two textures and to set a viewport as wide as the
		// display.
		assertEquals(2, rec.count("glGenTextures"));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, rec.last.get("glViewport")[2]);

		// Only the first frame is sure to have no train: the timetable runs on the real clock.
		activity.renderer.onDrawFrame(rec.gl);
		// The counts run from RecordingGL's creation, so the six buffers cover set-up and this
		// frame together.
		assertEquals(5, rec.count("glDrawArrays"));
		assertEquals(6, rec.count("glGenBuffers"));
		// frameCount is positive after a draw, and with no further frames it is expected to fall
		// back to 0 within about 3 s (300 × 10 ms).
		assertTrue(activity.renderer.frameCount.get() > 0);
		for (int i = 0; i < 300 && activity.renderer.frameCount.get() != 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, activity.renderer.frameCount.get());
		// The scheduler is stopped so that it does not keep running after the test ends.
		activity.renderer.stopScheduler();
	}

	@Test
	public void timetablePicksTheRuleDueAtTheRenderersClock() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		Launcher.startGl(activity, StubGL.create(true));
		stop(activity.renderer);
		// The task's calendar is replaced by reflection, so the rule due at 21:15 on 16 December
		// 2026 is picked whatever the real clock says.
		TrainTimetableTask task = getField(activity.renderer, "timeOfDayTask");
		setField(task, "calendar", new GregorianCalendar(2026, Calendar.DECEMBER, 16, 21, 15));
		task.run();
		// run only queues the train as pendingSpawn; no frame is drawn, so nothing is loaded.
		NextTrainInfo next = getField(activity.renderer, "pendingSpawn");
		assertSame(ED9Loader.class, next.loaderClass);
		assertEquals(CameraTrackMover.TO_FORWARD, next.direction);
	}

	@Test
	public void trainLoadsRunsFromEndToEndAndIsReleased() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		SceneRenderer renderer = activity.renderer;
		RecordingGL rec = new RecordingGL(true);
		Launcher.startGl(activity, rec.gl);
		stop(renderer);
		// At 02:26 on 16 December the timetable queues an EP1 train running TO_BACKWARD, which
		// starts at the far end.
		SibirskiRunnable train = spawn(renderer, rec.gl, 2, 26);
		assertTrue(train instanceof EP1Loader);
		CameraTrackMover mover = getField(renderer, "mover");
		assertEquals(CameraTrackMover.TO_BACKWARD, mover.getDirection());
		// One step is taken at speed 30. SceneRendererTest shows speed 72 moving 0.1 per run, so
		// this step moves about 0.04 and stays within the 0.1 tolerance of 250 plus the train's
		// length.
		mover.run();
		assertEquals(250f + train.getLength(), renderer.trainZ, 0.1f);
		// The difference in draw count covers one frame, so more than 5 means the train drew on
		// top of the scenery. Clearing units first shows that only GL_TEXTURE0 is made active.
		int scenery = rec.count("glDrawArrays");
		rec.units.clear();
		renderer.onDrawFrame(rec.gl);
		assertTrue(rec.count("glDrawArrays") - scenery > 5);
		assertEquals(Collections.singleton(GL10.GL_TEXTURE0), rec.units);

		// The mover steps until it reports finished. The train should end at -250, and the next
		// frame drops it.
		while (!mover.finished) {
			mover.run();
		}
		assertEquals(-250f, renderer.trainZ, 0.1f);
		renderer.onDrawFrame(rec.gl);
		assertNull(renderer.getTrain());
	}

	@Test
	public void holdKeepsTheTrainWhereItIs() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		SceneRenderer renderer = activity.renderer;
		GL10 gl = Launcher.startGl(activity, StubGL.create(true));
		stop(renderer);
		// 08:25 on 16 December is expected to queue a train; which loader it uses does not matter
		// here.
		spawn(renderer, gl, 8, 25);
		CameraTrackMover mover = getField(renderer, "mover");
		mover.run();
		float z = renderer.trainZ;
		View hold = activity.findViewById(R.id.main_holdToggleButton);
		// With hold on, 100 more steps must leave trainZ exactly where it was.
		hold.performClick();
		for (int i = 0; i < 100; i++) {
			mover.run();
		}
		assertEquals(z, renderer.trainZ, 0f);

		// With hold off again, the train runs to its end.
		hold.performClick();
		while (!mover.finished) {
			mover.run();
		}
		// Hold is turned on after the run has finished, so the next frame keeps the train.
		hold.performClick();
		renderer.onDrawFrame(gl);
		assertNotNull(renderer.getTrain());
		// Hold is turned off, and the finished train is dropped on the next frame.
		hold.performClick();
		renderer.onDrawFrame(gl);
		assertNull(renderer.getTrain());
	}

	@Test
	public void panButtonsMoveTheCameraAndVibrateAtTheLimits() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		View right = activity.findViewById(R.id.main_increaseXButton);
		View left = activity.findViewById(R.id.main_decreaseXButton);
		// The camera starts at X 9, the left limit. A left click does not move it, vibrates for
		// 200 ms and leaves the button enabled.
		left.performClick();
		assertEquals(9f, cameraX(activity), 0f);
		assertEquals(200, shadowOf(activity.vibrator).getMilliseconds());
		assertTrue(left.isEnabled());

		// Each right click moves the camera 0.24, so 9 becomes 9.24.
		right.performClick();
		assertEquals(9.24f, cameraX(activity), 0.001f);
		// Placing the camera at 35 tests the right limit: the click leaves both the position and
		// the button as they were.
		setField(activity.renderer, "cameraPosX", 35f);
		right.performClick();
		assertEquals(35f, cameraX(activity), 0f);
		assertTrue(right.isEnabled());
	}

	@Test
	public void verticalDragsRaiseAndLowerTheCameraUntilTheLimit() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		float altitude = activity.renderer.getCameraAltitude();
		// A move to 300 alone leaves the altitude unchanged; the move to 306, 6 px further, raises
		// it by one 0.03 step.
		touch(activity, MotionEvent.ACTION_MOVE, 300f);
		assertEquals(altitude, activity.renderer.getCameraAltitude(), 0f);
		touch(activity, MotionEvent.ACTION_MOVE, 306f);
		assertEquals(altitude + 0.03f, activity.renderer.getCameraAltitude(), 0.0001f);
		touch(activity, MotionEvent.ACTION_UP, 306f);

		// Upward finger moves of 6 px each lower the altitude until the limit vibration fires, at
		// most 100 moves.
		for (int i = 0; i < 100 && shadowOf(activity.vibrator).getMilliseconds() == 0; i++) {
			touch(activity, MotionEvent.ACTION_MOVE, 300f - 6 * i);
		}
		assertEquals(200, shadowOf(activity.vibrator).getMilliseconds());
		// The altitude must end below -0.05 but at or above -0.08, that is, within one 0.03 step
		// past -0.05.
		assertTrue(activity.renderer.getCameraAltitude() < -0.05f);
		assertTrue(activity.renderer.getCameraAltitude() >= -0.08f);
	}

	@Test
	public void followRotationTurnsTheCameraWithTheDevice() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		SensorManager manager = sensors(activity);
		View hint = activity.findViewById(R.id.main_RotationNoticeLayout);
		// Clicking the toggle registers the controller with the SensorManager, shows the hint and
		// records in UiSettings that following rotation was ever enabled.
		activity.findViewById(R.id.main_ToggleButton).performClick();
		assertTrue(shadowOf(manager).hasListener(activity.orientationController));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertTrue(activity.getSharedPreferences("UiSettings", Context.MODE_PRIVATE).getBoolean("hasEverEnabledFollowingRotation", false));

		// With gravity along Y, the change of 10 in the second orientation value is expected to
		// leave the notch at 20.
		sense(manager, Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
		sense(manager, Sensor.TYPE_ORIENTATION, 10f, 20f, 30f);
		sense(manager, Sensor.TYPE_ORIENTATION, 10f, 30f, 30f);
		assertEquals(20f, activity.renderer.getCameraNotch(), 0.001f);

		// The close button hides the hint, and a long click on the rotation icon shows it again.
		activity.findViewById(R.id.main_CloseRotationNoticeButton).performClick();
		assertEquals(View.GONE, hint.getVisibility());
		activity.findViewById(R.id.main_RotationIcon).performLongClick();
		assertEquals(View.VISIBLE, hint.getVisibility());

		// A second click on the toggle unregisters the controller.
		activity.findViewById(R.id.main_ToggleButton).performClick();
		assertFalse(shadowOf(manager).hasListener(activity.orientationController));
	}

	@Test
	public void menuKeyHidesAndShowsTheMenu() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// onKeyDown reports the menu key as handled, and each press switches the menu between
		// hidden and shown.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		assertEquals(View.GONE, activity.findViewById(R.id.main_menuLayout).getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menuLayout).getVisibility());
	}

	@Test
	public void settingsScreenOffersTheFourSettingsAndBackReturns() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		// Opening settings starts MainPreferenceActivity and finishes the main activity.
		activity.findViewById(R.id.main_preferencesButton).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class, intent).setup().get();
		// The three check boxes and the coord list share the MainPreferenceActivity_ key prefix;
		// coord offers the values 0, 1 and 2, with 0 as default.
		for (String key : new String[] { "ignore_device_time", "accept_unbeliable_rotation", "raise_rate" }) {
			assertTrue(settings.findPreference("MainPreferenceActivity_" + key) instanceof CheckBoxPreference);
		}
		ListPreference coord = (ListPreference) settings.findPreference("MainPreferenceActivity_coord");
		assertArrayEquals(new CharSequence[] { "0", "1", "2" }, coord.getEntryValues());
		assertEquals("0", coord.getValue());

		// Back starts MainActivity again and finishes the settings screen.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	/**
	 * Native graphics gives views real sizes and positions, so the test can check that the button
	 * lies wholly inside the window's width.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void versionScreenShowsTheVersionAndOpensTheStorePage() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		View button = activity.findViewById(R.id.main_versionButton);
		int[] place = new int[2];
		button.getLocationInWindow(place);
		assertTrue(button.getWidth() > 0 && place[0] >= 0
				&& place[0] + button.getWidth() <= activity.getWindow().getDecorView().getWidth());
		button.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class, intent).setup().get();
		assertEquals("Version:1.0", ((TextView) version.findViewById(R.id.version_version)).getText().toString());

		// The check-latest button opens a VIEW intent whose id query parameter is the app's
		// package name.
		version.findViewById(R.id.version_checkLatestButton).performClick();
		Intent store = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("jp.ixdevia.sbtsr.trial", store.getData().getQueryParameter("id"));

		// Back returns to MainActivity.
		version.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(version).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pauseSavesAndStopsEverythingAndTheNextLaunchRestores() throws InterruptedException {
		ActivityController<MainActivity> controller = Launcher.launch();
		MainActivity activity = controller.get();
		Launcher.startGl(activity, StubGL.create(true));
		SensorManager manager = sensors(activity);
		// Sets up state to be saved: rotation following on, camera panned right to 9.24, notch 45,
		// altitude 2 and the menu hidden.
		activity.findViewById(R.id.main_ToggleButton).performClick();
		activity.findViewById(R.id.main_increaseXButton).performClick();
		activity.renderer.setCameraNotch(45f);
		activity.renderer.setCameraAltitude(2f);
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

		// Pausing is expected to finish the activity, unregister the controller and shut down the
		// scheduler.
		controller.pause();
		assertTrue(activity.isFinishing());
		assertFalse(shadowOf(manager).hasListener(activity.orientationController));
		assertTrue(((ExecutorService) getField(activity.renderer, "scheduler")).isShutdown());

		// A new launch is expected to restore the notch, altitude, pan and hidden menu.
		MainActivity next = Launcher.launch().get();
		assertEquals(45f, next.renderer.getCameraNotch(), 0f);
		assertEquals(2f, next.renderer.getCameraAltitude(), 0f);
		assertEquals(9.24f, cameraX(next), 0.001f);
		assertEquals(View.GONE, next.findViewById(R.id.main_menuLayout).getVisibility());
	}

	@Test
	public void lowMemoryDialogsFinishTheActivity() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		Context base = activity.getBaseContext();
		// Swaps the activity's base context for one whose window service throws OutOfMemoryError,
		// so the set-up that runs after resume fails for lack of memory.
		setField(ContextWrapper.class, activity, "mBase", new ContextWrapper(base) {
			@Override
			public Object getSystemService(String name) {
				if (Context.WINDOW_SERVICE.equals(name)) {
					throw new OutOfMemoryError();
				}
				return super.getSystemService(name);
			}
		});
		controller.start().resume();
		AlertDialog dialog = null;
		// The dialog comes from posted work, so the looper is idled every 5 ms, for at most 1000
		// rounds.
		for (int i = 0; i < 1000 && dialog == null; i++) {
			Thread.sleep(5);
			idle();
			dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Couldn't allocate enough memory"));
		// The positive button finishes the activity once the looper runs the work the click posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		MainActivity other = Launcher.launch().get();
		// The listener chain is built by hand on a working activity; clicking positive finishes
		// that activity too, with no memory failure involved.
		new ConfirmExitListener(new ViewSetupTask(new ActivityPoster(other, true, other), true, other))
				.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
	}
}
