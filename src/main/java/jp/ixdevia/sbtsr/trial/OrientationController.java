package jp.ixdevia.sbtsr.trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Turns the camera with the device's rotation while "following rotation" is
 * enabled, and manages the hint shown for that mode.
 */
public final class OrientationController implements SensorEventListener, View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
	/** Reference to the OpenGL renderer. */
	private SceneRenderer renderer;

	/**
	 * Application context, used only to look up the sensor service each time following is switched
	 * on.
	 */
	private Context context;

	/** {@code true} while following rotation is enabled. */
	private boolean enabled;

	/** Coordinate mode. */
	private int coordMode;

	/** {@code true} to accept sensor events whose accuracy is unreliable. */
	private boolean acceptUnreliable;

	/** {@code true} to turn the camera 1.8 times as far as the device. */
	private boolean raiseRate;

	private float[] rotationMatrix = new float[16];

	private float[] inclinationMatrix = new float[16];

	private float[] remappedMatrix = new float[16];

	/** {@code Activity} object for UI manipulation. */
	private Activity activity;

	/** SensorManager object. */
	private SensorManager sensorManager;

	/** Sensor as Orientation Sensor. */
	private Sensor orientationSensor;

	/** Sensor as Accelerometer. */
	private Sensor aclSensor;

	/** Angle of the device when following rotation started. */
	private float baseAngle;

	/** The notch of the camera when you choose the follow-mode as ON. */
	private float initialNotch;

	/** Menu hint "Following Rotation" */
	private LinearLayout rotationHintLayout;

	/** Data shared among activities. */
	private SharedPreferences global;

	/** Whether "following rotation" has already been enabled or not. */
	private boolean hasEverEnabledFollowingRotation;

	/** A button closing the "Following rotation" hint. */
	private ImageButton closeRotationHintButton;

	/** The axis used in handling orientation change.
	 * 0: X axis, 1: Y axis, 2: Z axis, -1: not chosen yet. */
	private int axis = -1;

	/** {@code true} while the next orientation event is to set the base angle. */
	private boolean waitForBaseAngle;

	/**
	 * The constructor.
	 *
	 * @param c
	 *            Context
	 * @param gr
	 *            OpenGL renderer
	 * @param a
	 *            Activity object
	 */
	OrientationController(Context c, SceneRenderer gr, Activity a) {
		this.context = c;
		this.renderer = gr;
		this.activity = a;

		rotationHintLayout = this.activity
				.findViewById(R.id.main_RotationNoticeLayout);

		// The "UiSettings" file keeps the hint flag across launches, so the hint appears only on
		// the first ever enable.
		global = activity.getSharedPreferences("UiSettings", Context.MODE_PRIVATE);
		hasEverEnabledFollowingRotation = global.getBoolean(
				"hasEverEnabledFollowingRotation", false);

		closeRotationHintButton = activity.findViewById(R.id.main_CloseRotationNoticeButton);
		closeRotationHintButton.setOnClickListener(this);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(c);

		acceptUnreliable = sharedPreferences.getBoolean(
				"MainPreferenceActivity_accept_unbeliable_rotation", false);

		raiseRate = sharedPreferences.getBoolean(
				"MainPreferenceActivity_raise_rate", false);

		// Stored as a string preference, so a non-numeric value throws NumberFormatException here.
		// Any value other than 0, 1 or 2 matches no case below, which leaves baseAngle unchanged
		// and angle at 0.
		coordMode = Integer.parseInt(sharedPreferences.getString(
				"MainPreferenceActivity_coord", "0"));
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	@Override
	public final void onSensorChanged(final SensorEvent event) {
		if (!enabled) {
			return;
		}
		// This filter applies to both sensors. While accuracy is unreliable, the accelerometer
		// cannot pick an axis either.
		if (!acceptUnreliable && event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			// Drop this event
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// Orientation events are ignored until the accelerometer has chosen an axis.
			if (enabled && axis != -1) {
				// The first usable event after enabling only records the base. Later events turn
				// the camera by how far the reading has moved from it.
				if (waitForBaseAngle) {
					// Simply setting base angle
					if (axis == 0) {
						// Each axis and coordMode pair picks one of three readings: values[0],
						// values[1] + 180, or (values[2] + 90) * 2. For example, values[2] = -45
						// gives (-45 + 90) * 2 = 90. This table must stay identical to the one
						// below, or the camera jumps on the first turning event.
						switch (coordMode) {
						case 0:
							baseAngle = event.values[0];
							break;

						case 1:
							baseAngle = event.values[1] + 180.0f;
							break;

						case 2:
							baseAngle = (event.values[2] + 90.0f) * 2.0f;
							break;

						default:
							break;
						}
					} else if (axis == 1) {
						switch (coordMode) {
						case 0:
							baseAngle = event.values[1] + 180.0f;
							break;

						case 1:
							baseAngle = (event.values[2] + 90.0f) * 2.0f;
							break;

						case 2:
							baseAngle = event.values[0];
							break;

						default:
							break;
						}
					} else if (axis == 2) {
						switch (coordMode) {
						case 0:
							baseAngle = (event.values[2] + 90.0f) * 2.0f;
							break;

						case 1:
							baseAngle = event.values[0];
							break;

						case 2:
							baseAngle = event.values[1] + 180.0f;
							break;

						default:
							break;
						}
					}
					waitForBaseAngle = false;
				} else {
					// Stays 0 if coordMode is outside 0 to 2.
					float angle = 0.0f;
					if (axis == 0) {
						switch (coordMode) {
						case 0:
							angle = event.values[0];
							break;

						case 1:
							angle = event.values[1] + 180.0f;
							break;

						case 2:
							angle = (event.values[2] + 90.0f) * 2.0f;
							break;

						default:
							break;
						}
					} else if (axis == 1) {
						switch (coordMode) {
						case 0:
							angle = event.values[1] + 180.0f;
							break;

						case 1:
							angle = (event.values[2] + 90.0f) * 2.0f;
							break;

						case 2:
							angle = event.values[0];
							break;

						default:
							break;
						}
					} else if (axis == 2) {
						switch (coordMode) {
						case 0:
							angle = (event.values[2] + 90.0f) * 2.0f;
							break;

						case 1:
							angle = event.values[0];
							break;

						case 2:
							angle = event.values[1] + 180.0f;
							break;

						default:
							break;
						}
					}
					// Example: initialNotch 30, baseAngle 100, angle 110 gives 30 - 10 = 20, or 30
					// - 18 = 12 with raiseRate. Java % keeps the dividend's sign, so the notch
					// lies in (-360, 360); -370 becomes -10.
					if (raiseRate == true) {
						renderer.setCameraNotch((initialNotch - (angle - baseAngle) * 1.8f) % 360.0f);
					} else {
						renderer.setCameraNotch((initialNotch - (angle - baseAngle)) % 360.0f);
					}
				}
			}
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The axis is chosen once, from the first event where one component is strictly
			// greatest. On a tie it stays -1 and the next event tries again. It is cleared only
			// when following is switched off.
			if (axis == -1) {
				if (event.values[0] > event.values[1]
						&& event.values[0] > event.values[2]) {
					Log.i("Kanto04_OrientationManager", "axis set to X");
					axis = 0;
				} else if (event.values[1] > event.values[0]
				    && event.values[1] > event.values[2]) {
					Log.i("Kanto04_OrientationManager", "axis set to Y");
					axis = 1;
				} else if (event.values[2] > event.values[1]
 && event.values[2] > event.values[0]) {
					Log.i("Kanto04_OrientationManager", "axis set to Z");
					axis = 2;
				}
			}
		}
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Set before the listeners are registered, so the first events are not dropped by the
		// enabled check.
		enabled = isChecked;
		if (isChecked) {
			// If the hint view is missing, the swallowed NullPointerException skips setting and
			// saving the flag, so the hint is tried again on the next enable.
			if (!hasEverEnabledFollowingRotation) {
				try {
					rotationHintLayout.setVisibility(View.VISIBLE);
					hasEverEnabledFollowingRotation = true;
					// Remember it and never show again on future launch
					SharedPreferences.Editor editor = global.edit();
					editor.putBoolean("hasEverEnabledFollowingRotation", true);
					editor.commit();
				} catch (NullPointerException e) {
					// do nothing
				}
			}
			// Sensors are looked up and registered on every enable. Orientation runs at game rate
			// for smooth turning; the accelerometer only picks the axis, so UI rate is enough.
			sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
			orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			aclSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, orientationSensor,
                    SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, aclSensor,
                    SensorManager.SENSOR_DELAY_UI);
			// Turning is relative to the notch at the moment of enabling. waitForBaseAngle makes the
			// next usable orientation event set the base angle.
			initialNotch = renderer.getCameraNotch();
			waitForBaseAngle = true;
		} else {
			try {
				// sensorManager is still null if following was never enabled; the swallowed
				// exception makes unchecking first harmless.
				sensorManager.unregisterListener(this);
			} catch (NullPointerException e) {
				// do nothing
			}
			baseAngle = 1000.0f;
			// A cleared axis makes the next enable detect the axis again from the accelerometer.
			axis = -1;
		}
	}

	@Override
	public final void onClick(final View view) {
		if (view.equals(closeRotationHintButton)) {
			try {
				rotationHintLayout.setVisibility(View.GONE);
			} catch (NullPointerException e) {
				// do nothing
			}
		}
	}

	@Override
	public final boolean onLongClick(final View view) {
		try {
			// A long press on the rotation icon shows the hint again even after it was closed.
			rotationHintLayout.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			// do nothing
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
