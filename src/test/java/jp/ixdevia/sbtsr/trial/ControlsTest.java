/*
 * Drives ScrollTracker and OrientationController directly, without the activity's touch and sensor
 * routing: the helpers build a MotionEvent at X 0, or a SensorEvent from a shadow sensor, and hand
 * it straight to the object under test. The drag test works on a bare SceneRenderer. The sensor
 * tests launch MainActivity, use its controller and set private settings by reflection. Each
 * sensor case enables the controller, sends an accelerometer reading and then two orientation
 * readings, and checks the camera notch the pair leaves.
 */
package jp.ixdevia.sbtsr.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** ScrollTracker's altitude steps and limits, and OrientationController's turning rules. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * Down time and event time are the same uptime, so the event has no duration. handleTouch may
	 * throw ScrollLimitException, which passes on to the test.
	 */
	private static void move(ScrollTracker tracker, int action, float y) throws ScrollLimitException {
		long now = SystemClock.uptimeMillis();
		tracker.handleTouch(MotionEvent.obtain(now, now, action, 0f, y, 0));
	}

	/**
	 * Calls onSensorChanged itself, so a reading arrives even though the controller is registered
	 * with no SensorManager. The shadow sensor gives the event the requested type.
	 */
	private static void sense(OrientationController controller, int type, int accuracy, float... values) {
		controller.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setValues(values).setAccuracy(accuracy).build());
	}

	/**
	 * Defaults to high accuracy, so only readings sent explicitly as UNRELIABLE reach the accuracy
	 * filter.
	 */
	private static void sense(OrientationController controller, int type, float... values) {
		sense(controller, type, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, values);
	}

	@Test
	public void dragsStepEveryFivePixelsAndStopPastTheLimits() throws ScrollLimitException {
		SceneRenderer renderer = new SceneRenderer(RuntimeEnvironment.getApplication());
		renderer.setCameraAltitude(11.0f);
		ScrollTracker tracker = new ScrollTracker(renderer);
		// Moves to 103 from 100, sent twice, leave 11.0 unchanged. Only the move to 106, 6 px from
		// 100, adds one 0.03 step.
		move(tracker, MotionEvent.ACTION_MOVE, 100f);
		move(tracker, MotionEvent.ACTION_MOVE, 103f);
		move(tracker, MotionEvent.ACTION_MOVE, 103f);
		assertEquals(11.0f, renderer.getCameraAltitude(), 0f);
		move(tracker, MotionEvent.ACTION_MOVE, 106f);
		assertEquals(11.03f, renderer.getCameraAltitude(), 0.0001f);
		// From 11.03 the next upward step is expected to throw instead of moving further.
		assertThrows(ScrollLimitException.class, () -> move(tracker, MotionEvent.ACTION_MOVE, 112f));

		// ACTION_UP ends this drag before the downward run starts from a far-off Y.
		move(tracker, MotionEvent.ACTION_UP, 112f);
		float y = 5000f;
		// Each 6 px upward finger move lowers the altitude by 0.03. From 11.03 it passes -0.04,
		// which is still at least -0.05, and reaches -0.07, which ends the loop.
		while (renderer.getCameraAltitude() >= -0.05f) {
			move(tracker, MotionEvent.ACTION_MOVE, y -= 6f);
		}
		assertEquals(-0.07f, renderer.getCameraAltitude(), 0.0001f);
		// Past the lower limit, a further move is expected to throw, even a jump to Y 0.
		assertThrows(ScrollLimitException.class, () -> move(tracker, MotionEvent.ACTION_MOVE, 0f));
	}

	@Test
	public void eachAxisAndCoordinateModeTurnsByItsReading() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		JobsTest.sensors(activity);
		OrientationController controller = activity.orientationController;
		// How far each pair of readings below turns the camera, by axis and then mode.
		float[][] turns = { { 1f, 3f, 14f }, { 3f, 14f, 1f }, { 14f, 1f, 3f } };
		// Gravity lies along X, Y or Z in turn, and the row index selects the matching row of
		// turns.
		float[][] down = { { 9.8f, 0f, 0f }, { 0f, 9.8f, 0f }, { 0f, 0f, 9.8f } };
		for (int axis = 0; axis < 3; axis++) {
			for (int mode = 0; mode < 3; mode++) {
				// coordMode is set by reflection, so all three modes run without the preferences
				// screen.
				setField(controller, "coordMode", mode);
				activity.renderer.setCameraNotch(30f);
				// The notch is reset to 30 and the controller enabled in every round, so each case
				// starts the same way; it is disabled again at the end of the round.
				controller.onCheckedChanged(null, true);
				sense(controller, Sensor.TYPE_ACCELEROMETER, down[axis]);
				sense(controller, Sensor.TYPE_ORIENTATION, 10f, 20f, 30f);
				// The second reading differs from the first by 1, 3 and 7 in its three values. The
				// notch is expected to drop from 30 by the table's amount.
				sense(controller, Sensor.TYPE_ORIENTATION, 11f, 23f, 37f);
				assertEquals("axis " + axis + " mode " + mode, 30f - turns[axis][mode], activity.renderer.getCameraNotch(), 0.001f);
				controller.onCheckedChanged(null, false);
			}
		}
	}

	@Test
	public void rateFilterModuloAndAxisTies() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		JobsTest.sensors(activity);
		OrientationController controller = activity.orientationController;
		controller.onCheckedChanged(null, true);
		// Equal X and Y gravity is a tie, and the readings 10 then 20 are expected to leave the
		// notch at 30.
		sense(controller, Sensor.TYPE_ACCELEROMETER, 5f, 5f, 0f);
		sense(controller, Sensor.TYPE_ORIENTATION, 10f, 0f, 0f);
		sense(controller, Sensor.TYPE_ORIENTATION, 20f, 0f, 0f);
		assertEquals(30f, activity.renderer.getCameraNotch(), 0f);

		sense(controller, Sensor.TYPE_ACCELEROMETER, 9.8f, 0f, 0f);
		sense(controller, Sensor.TYPE_ORIENTATION, 10f, 0f, 0f);
		// With gravity along X, an UNRELIABLE reading is ignored while acceptUnreliable is off, so
		// the notch stays 30.
		sense(controller, Sensor.TYPE_ORIENTATION, SensorManager.SENSOR_STATUS_UNRELIABLE, 20f, 0f, 0f);
		assertEquals(30f, activity.renderer.getCameraNotch(), 0f);
		setField(controller, "acceptUnreliable", true);
		// Once unreliable readings are accepted, the same reading turns the notch from 30 to 20.
		sense(controller, Sensor.TYPE_ORIENTATION, SensorManager.SENSOR_STATUS_UNRELIABLE, 20f, 0f, 0f);
		assertEquals(20f, activity.renderer.getCameraNotch(), 0.001f);
		setField(controller, "raiseRate", true);
		// With raiseRate on, a repeated reading of 20 is still expected to move the notch, from 20
		// to 12.
		sense(controller, Sensor.TYPE_ORIENTATION, 20f, 0f, 0f);
		assertEquals(12f, activity.renderer.getCameraNotch(), 0.001f);
		setField(controller, "raiseRate", false);
		// A reading above 360 is expected to land the notch at -10.
		sense(controller, Sensor.TYPE_ORIENTATION, 410f, 0f, 0f);
		assertEquals(-10f, activity.renderer.getCameraNotch(), 0.001f);
	}

	@Test
	public void theHintShowsOnlyTheFirstTimeEver() throws InterruptedException {
		MainActivity activity = Launcher.launch().get();
		JobsTest.sensors(activity);
		// The rotation hint appears on the first enabling only. Hiding it and toggling off and on
		// again must not bring it back.
		View hint = activity.findViewById(R.id.main_RotationNoticeLayout);
		activity.orientationController.onCheckedChanged(null, true);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.setVisibility(View.GONE);
		activity.orientationController.onCheckedChanged(null, false);
		activity.orientationController.onCheckedChanged(null, true);
		assertEquals(View.GONE, hint.getVisibility());

		// A new activity shares the app's saved preferences, so the hint stays hidden there too.
		MainActivity next = Launcher.launch().get();
		JobsTest.sensors(next);
		next.orientationController.onCheckedChanged(null, true);
		assertEquals(View.GONE, next.findViewById(R.id.main_RotationNoticeLayout).getVisibility());
	}
}
