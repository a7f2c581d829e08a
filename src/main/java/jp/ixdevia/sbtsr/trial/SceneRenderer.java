package jp.ixdevia.sbtsr.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CompoundButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.geometry.RotatedOffset;
import jp.ixdevia.sbtsr.trial.trains.ED9Loader;
import jp.ixdevia.sbtsr.trial.trains.EP1Loader;
import jp.ixdevia.sbtsr.trial.trains.SibirskiRunnable;
import jp.ixdevia.sbtsr.trial.trains.SibirskiWagons;
import jp.ixdevia.sbtsr.trial.trains.VL80Loader;

/**
 * Draws the scenery, the train and its driver on the GL thread. Owns the scheduler whose tasks
 * write frameCount, trainZ and the mover state that this thread reads.
 */
public final class SceneRenderer implements GLSurfaceView.Renderer, CompoundButton.OnCheckedChangeListener {
	/** the scene to be drawed. */
	private TrackRenderer scenery;
	/** the vertical position of the camera. */
	private float cameraAltitude = 0.8f;

	/** the X position of the camera. */
	private float cameraPosX = 9.0f;

	/** associated {@code Context} object. */
	private Context context;

	/** the X offsets of the forward and of the backward track. */
	static float[] trackX = { 0.0f, 4.65f };

	/** the rotation degree of the camera's viewpoint. */
	private float cameraNotch;

	/** whether the renderer is ready for rendering. */
	private boolean ready;

	/** Height of the window. */
	private int windowHeight;

	/** Width of the window. */
	private int windowWidth;

	/** objects to load shared preferences. */
	private SharedPreferences prefs;

	/** the Z position of the camera. */
	private float cameraPosZ = 1.7f;

	/** the train. */
	SibirskiRunnable train;

	/** X offset of the train. */
	private float trainX;

	/** current Z position of the train. */
	float trainZ = -250.0f;

	/** CameraTrackMover. */
	private CameraTrackMover mover;

	/** Checkbox state of toggle button. */
	boolean toggleChecked = false;

	/** Scheduler to manipulate threads. */
	private ScheduledExecutorService scheduler;

	/** task resetting the frame counter. */
	private ScheduledFuture resetTask;

	/** frame counter. */
	public final AtomicInteger frameCount = new AtomicInteger();

	/** task moving the train. */
	private ScheduledFuture motionTask;

	/** TrainTimetableTask. */
	private TrainTimetableTask timeOfDayTask;

	/** train to be put onto the rail on the next frame. */
	private NextTrainInfo pendingSpawn;

	/** texture and model of the driver. */
	private TextureHolder textureHolder;

	/**
	 * Constructor of SceneRenderer.
	 * @param context context to the application on which it runs.
	 */
	public SceneRenderer(final Context context) {
		super();
		this.context = context;
		ready = true;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Captured once here. onDrawFrame builds its projection from these values, while
		// onSurfaceChanged uses the surface size.
		windowHeight = display.getHeight();
		windowWidth = display.getWidth();

		Log.d("VL801", "mWindowHeight:" + windowHeight + "/mWindowWidth:" + windowWidth);

		prefs = context.getSharedPreferences("Renderer", Context.MODE_PRIVATE);
		// On first launch the notch defaults to 30, and X and altitude keep their field initial
		// values.
		cameraNotch = prefs.getFloat("mCameraNotch", 30.0f);
		cameraPosX = prefs
				.getFloat("mCameraPosX", cameraPosX);
		cameraAltitude = prefs
				.getFloat("mCameraAltitude", cameraAltitude);
	}

	/**
	 * Accessor method for cameraAltitude.
	 * @return the current cameraAltitude.
	 */
	public final float getCameraAltitude() {
		return cameraAltitude;
	}

	/**
	 * Mutator method for cameraAltitude.
	 * @param alt new cameraAltitude to be set.
	 */
	public final void setCameraAltitude(final float alt) {
		this.cameraAltitude = alt;
	}

	/**
	 * Set next spawn pack.
	 * @param next next spawn pack suplied for rendering thread.
	 */
	final void setPendingSpawn(final NextTrainInfo next) {
		this.pendingSpawn = next;
	}

	/**
	 * Pans the camera right once.
	 * @throws CameraLimitException if this operation is not permitted.
	 */
	public final void panCameraRight() throws CameraLimitException {
		// The limit is checked only before moving, and one pan adds 0.24 in total, so 34.99 ends
		// at 35.23. The five sleeps block the caller for about 250 ms.
		if (cameraPosX < 35.0f) {
			// panning the right
			try {
				cameraPosX = cameraPosX + 0.03f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX + 0.03f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX + 0.05f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX + 0.05f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX + 0.05f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX + 0.03f;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			throw new CameraLimitException(this);
		}
	}

	/**
	 * Camera orientation mutator.
	 * @param orientation orientation angle.
	 */
	public final void setCameraNotch(final float orientation) {
		cameraNotch = orientation;
	}

	/**
	 * Pans the camera left once.
	 * @throws CameraLimitException if this operation is not permitted.
	 */
	public final void panCameraLeft() throws CameraLimitException {
		// Mirrors panCameraRight, with 9 as the lower bound, which is also the initial cameraPosX.
		if (cameraPosX > 9.0f) {
			// panning the left
			try {
				cameraPosX = cameraPosX - 0.03f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX - 0.03f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX - 0.05f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX - 0.05f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX - 0.05f;
				Thread.sleep(1000L / 20);
				cameraPosX = cameraPosX - 0.03f;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			throw new CameraLimitException(this);
		}
	}

	/**
	 * Camera orientation getter.
	 * @return the angle of the z plus axis.
	*/
	public final float getCameraNotch() {
		return cameraNotch;
	}

	/**
	 * stops all scheduled tasks associated with rendering.
	 */
	public final void stopScheduler() {
		// Valid only after onSurfaceCreated has created the scheduler. Tasks already running
		// finish, but no further periodic runs start.
		scheduler.shutdown();
	}

	/**
	 * overwrites the preference information.
	 * saves current state.
	 */
	public final void savePreferences() {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("mCameraNotch", cameraNotch);
			editor.putFloat("mCameraAltitude", cameraAltitude);
			editor.putFloat("mCameraPosX", cameraPosX);
			editor.commit();
		}
	}

	/**
	 * Getter for the current train.
	 * @return the train currently on the rail.
	 */
	final SibirskiRunnable getTrain() {
		return train;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		this.toggleChecked = isChecked;
	}

	@Override
	public final void onDrawFrame(final GL10 gl) {

		// Redraw background color
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluPerspective(gl, 40.0f, (float) windowWidth / windowHeight + 0.4f, 0.1f, 250.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		RotatedOffset offsetPt = new RotatedOffset(cameraPosX, cameraPosZ, cameraNotch);

		// Start drawing
		GLU.gluLookAt(gl, cameraPosX, cameraAltitude, cameraPosZ, 
					  offsetPt.getX(), cameraAltitude, offsetPt.getZ(), 
					  0.0f, 1.0f, 0.0f);

		gl.glEnable(GL10.GL_LIGHTING);

		// The train's translation is undone by the pop below, so the scenery is drawn
		// untranslated.
		gl.glPushMatrix();
		if (train != null && train.isLoaded()) {
			// translates the train to the current position.
			gl.glTranslatef(trainX, 0.0f, trainZ);

			// Each loader type receives the current Z through its own setter before drawing.
			if (train instanceof ED9Loader) {
				((ED9Loader) train).setPosition(trainZ);
			} else if (train instanceof EP1Loader) {
				((EP1Loader) train).setPosition(trainZ);
			} else if (train instanceof VL80Loader) {
				((VL80Loader) train).setOffset(trainZ);
			}
			if (train.isVisible()) {
				gl.glPushMatrix();
				float[] currentDriverOffset = train.getPosition();
				gl.glTranslatef(currentDriverOffset[0],
						currentDriverOffset[1], currentDriverOffset[2]);

				if (mover.getDirection() == CameraTrackMover.TO_BACKWARD) {
					gl.glScalef(1.0f, 1.0f, -1.0f);
				}
				// Show 3D driver
				gl.glDisable(GL10.GL_LIGHTING);
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] {
						0.36f, 0.36f, 0.36f, 1.0f }, 0);
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] {
						0.9f, 0.9f, 0.9f, 1.0f }, 0);
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[] {
						0.1f, 0.1f, 0.1f, 1.0f }, 0);
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, new float[] {
						50.0f, 50.0f, 50.0f, 50.0f }, 0);
				gl.glActiveTexture(GL10.GL_TEXTURE0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHolder.textureId);
				// The clockwise front face stays in effect for everything drawn after the driver,
				// including the train and the scenery.
				gl.glFrontFace(GL10.GL_CW);
				textureHolder.driverModel.draw(gl);
				gl.glEnable(GL10.GL_LIGHTING);
				gl.glPopMatrix();
			}

			if (train.isVisible()) {
				try {
					gl.glEnable(GL10.GL_FOG);
					train.render(gl);
					gl.glDisable(GL10.GL_FOG);
				} catch (NullPointerException e) {
					// do nothing.
				}
			}

		}
		gl.glPopMatrix();
		// Reset the material after the train so the scenery is not lit with the driver's values.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] {
				0.46f, 0.46f, 0.46f, 0.46f }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] {
				0.30f, 0.30f, 0.30f, 1.0f }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[] {
				0.0f, 0.0f, 0.0f, 1.0f }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, new float[] {
				20.0f, 20.0f, 20.0f, 1.0f }, 0);

		gl.glDisable(GL10.GL_CULL_FACE);
		scenery.draw(gl);

		// The train is released only after the mover reports finished, and only while
		// toggleChecked is false. While it is true, the mover is paused as well.
		if (toggleChecked == false && train != null && train.isLoaded() && mover.finished) {
			train = null;
			System.gc();
		}

		// A new train is placed only when none is on the rail. One pendingSpawn is used per frame
		// and cleared even when the spawn fails, so a failed spawn is not retried.
		if (train == null && pendingSpawn != null) {
			// If there is no train on the rail then puts next train onto the
			// rail.
			try {
				trainX = pendingSpawn.trainX;
				if (pendingSpawn.formation.targetType != null) {
					// With a wagon class, the loader needs a public (Context, int, SibirskiWagons)
					// constructor and the wagon class a public (Context, int) one; otherwise the
					// loader needs (Context, int). A missing constructor ends in
					// NoSuchMethodException below.
					Class<?> wagonClass = pendingSpawn.formation.targetType;
					Constructor<?> wc = wagonClass.getConstructor(new Class[] {
 Context.class,
							int.class });
					train = (SibirskiRunnable) pendingSpawn.loaderClass.getConstructor(
							new Class[] { Context.class, int.class,
							SibirskiWagons.class }).newInstance(new Object[] { context,
							pendingSpawn.direction,
							wc.newInstance(new Object[] { context, pendingSpawn.direction })
					});
				} else {
					train = (SibirskiRunnable) pendingSpawn.loaderClass.getConstructor(
							new Class[] { Context.class,
							int.class }).newInstance(new Object[] { context,
							pendingSpawn.direction });
				}

				// direction must equal one of the two direction constants exactly; any other value
				// drops the train. Example with length 100: forward runs Z from -250 to 350,
				// backward from 350 to -250.
				if (pendingSpawn.direction == CameraTrackMover.TO_FORWARD) {
					mover.startMove(CameraTrackMover.TO_FORWARD,
							pendingSpawn.speed, -250f,
							250.f + train.getLength());
				} else if (pendingSpawn.direction ==
					CameraTrackMover.TO_BACKWARD) {
					mover.startMove(CameraTrackMover.TO_BACKWARD,
							pendingSpawn.speed, 250.f + train.getLength(), -250f);
				} else {
					throw new IllegalArgumentException("unknown optype");
				}
				// Texture upload needs the GL context, which is why the spawn happens inside
				// onDrawFrame and not in the timetable task.
				train.loadTexture(gl);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				train = null;
			} catch (InstantiationException e) {
				e.printStackTrace();
				train = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				train = null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				train = null;
			} catch (SecurityException e) {
				e.printStackTrace();
				train = null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				train = null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				train = null;
			}
			pendingSpawn = null;
		}

		// ResetCounterTask zeroes this every second, so it holds the frames drawn in the current
		// second.
		frameCount.incrementAndGet();
	}

	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Here the aspect ratio is computed in float from the actual surface size.
		GLU.gluPerspective(gl, 40.0f, (float) width / height + 0.4f, 0.1f, 250.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// The mover and scheduler exist only from the first surface on; onDrawFrame and
		// stopScheduler depend on them.
		scenery = new TrackRenderer(context);
		mover = new CameraTrackMover(this);
		textureHolder = new TextureHolder(context);

		scheduler = Executors.newSingleThreadScheduledExecutor();

		final ResetCounterTask rt = new ResetCounterTask(this, this);
		// One thread runs every task in turn: the counter reset every 1 s, the mover every 5 ms
		// (200 per second, matching its /200 step) and the timetable every 60 s.
		resetTask = scheduler.scheduleAtFixedRate(rt, 0, 1000, TimeUnit.MILLISECONDS);

		motionTask = scheduler.scheduleAtFixedRate(mover, 0, 5, TimeUnit.MILLISECONDS);

		// Initializes train schedule
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Calendar cale = Calendar.getInstance();
		if (prefs.getBoolean("MainPreferenceActivity_ignore_device_time", false)) {
			// Subtracting the raw offset gives UTC, then 8 hours are added. A device at +9 h
			// shifts by -1 h, so 12:00 becomes 11:00. The raw offset ignores daylight saving.
			cale.add(Calendar.MILLISECOND, cale.getTimeZone().getRawOffset() * -1);
			cale.add(Calendar.HOUR_OF_DAY, 8);
			Log.i("CubeRenderer", "emulate Krasnoyarsk time." + cale.getTime().getHours());
		}
		timeOfDayTask = new TrainTimetableTask(this, cale);
		scheduler.scheduleAtFixedRate(timeOfDayTask, 0, 60, TimeUnit.SECONDS);

		// Disables the dithering
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] { 1.0f,
				1.0f, 1.0f, 1.0f }, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE,
new float[] { 1.0f, 1.0f, 1.0f,
				1.0f }, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, new float[] { 1.0f,
				1.0f, 1.0f, 1.0f }, 0);
		// A w of 0 makes LIGHT0 directional, so its position is a direction only.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {0.0f, 50.0f,
				10.0f, 0.0f
		}, 0);
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glClearColor(0.00f, 0.00f, 0.00f, 0.5f);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.01f);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects colours premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// FOG settings
		gl.glFogx(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		gl.glFogfv(GL10.GL_FOG_COLOR, new float[] { 0.23f, 0.23f, 0.23f, 0.2f }, 0);
		gl.glFogf(GL10.GL_FOG_DENSITY, 0.01f);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_DONT_CARE);
		// Linear fog ignores the density set above. At the 250 far plane the fog reaches only (250
		// - 130) / (380 - 130) = 48%.
		gl.glFogf(GL10.GL_FOG_START, 130.0f);
		gl.glFogf(GL10.GL_FOG_END, 380.0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		scenery.loadTexture(gl);

		// Loading texture
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureHolder.textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHolder.textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		// ARGB_4444 uses 2 bytes per pixel instead of 4.
		dbo.inPreferredConfig = Bitmap.Config.ARGB_4444;
		dbo.inPurgeable = true;
		textureHolder.driverBitmap = BitmapFactory.decodeResource(textureHolder.context.getResources(),
				R.drawable.driver_texture, dbo);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureHolder.driverBitmap, 0);
		// GL keeps its own copy after texImage2D, so the bitmap is freed here and must not be used
		// again.
		textureHolder.driverBitmap.recycle();
	}
}
