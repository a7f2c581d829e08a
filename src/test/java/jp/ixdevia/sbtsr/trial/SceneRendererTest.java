/*
 * Tests SceneRenderer without an activity. setUp builds it on the application context, creates its
 * surface with a RecordingGL, stops the scheduler and clears any queued train, so every train,
 * mover step and frame comes from the test. Trains are queued by hand through NextTrainInfo and
 * taken up by the next onDrawFrame, or replaced by a proxy that reports itself loaded. The mover's
 * private start and end are read back by reflection.
 */
package jp.ixdevia.sbtsr.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import java.lang.reflect.Proxy;

import jp.ixdevia.sbtsr.trial.trains.FreightOpened1_1;
import jp.ixdevia.sbtsr.trial.trains.GreenPCLoader;
import jp.ixdevia.sbtsr.trial.trains.SibirskiRunnable;
import jp.ixdevia.sbtsr.trial.trains.TrainFormationProperties;
import jp.ixdevia.sbtsr.trial.trains.VL80Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SceneRenderer's spawn, release, camera and projection, and CameraTrackMover. */
@RunWith(RobolectricTestRunner.class)
public class SceneRendererTest {

	private SceneRenderer renderer;
	private RecordingGL rec;
	private CameraTrackMover mover;

	@Before
	public void setUp() throws InterruptedException {
		renderer = new SceneRenderer(RuntimeEnvironment.getApplication());
		rec = new RecordingGL(true);
		renderer.onSurfaceCreated(rec.gl, null);
		JobsTest.stop(renderer);
		// The scheduler's first run may already have queued a train, and clearing it keeps each
		// test's spawns its own.
		renderer.setPendingSpawn(null);
		mover = getField(renderer, "mover");
	}

	private void spawn(int direction, Class<?> loader, Class<?> cars) {
		NextTrainInfo next = new NextTrainInfo();
		next.direction = direction;
		next.trainX = 4.65f;
		next.speed = 72f;
		next.loaderClass = loader;
		next.formation = new TrainFormationProperties();
		next.formation.targetType = cars;
		renderer.setPendingSpawn(next);
		// The frame takes up the pending spawn and builds the train from the loader class and cars
		// given.
		renderer.onDrawFrame(rec.gl);
	}

	/** A train that is always loaded and never visible. */
	private static SibirskiRunnable loadedTrain() {
		// isLoaded answers true, any other boolean method answers false, and every other method
		// returns null.
		return (SibirskiRunnable) Proxy.newProxyInstance(SibirskiRunnable.class.getClassLoader(),
				new Class<?>[] { SibirskiRunnable.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? method.getName().equals("isLoaded") : null);
	}

	@Test
	public void spawnPutsTheTrainAtTheEndItsDirectionStartsFrom() {
		spawn(CameraTrackMover.TO_FORWARD, VL80Loader.class, FreightOpened1_1.class);
		float length = renderer.getTrain().getLength();
		// A VL80 pulling FreightOpened1_1 cars is 32 plus 417.6 long. TO_FORWARD runs from -250 to
		// 250 plus that length.
		assertEquals(32f + 417.6f, length, 0.001f);
		assertEquals(4.65f, (float) getField(renderer, "trainX"), 0f);
		assertEquals(-250f, (float) getField(mover, "startZ"), 0f);
		assertEquals(250f + length, (float) getField(mover, "endZ"), 0f);

		renderer.train = null;
		// Without cars the train is just the 32-long locomotive, and TO_BACKWARD runs from 250
		// plus 32 back to -250.
		spawn(CameraTrackMover.TO_BACKWARD, VL80Loader.class, null);
		assertEquals(CameraTrackMover.TO_BACKWARD, mover.getDirection());
		assertEquals(250f + 32f, (float) getField(mover, "startZ"), 0f);
		assertEquals(-250f, (float) getField(mover, "endZ"), 0f);

		renderer.train = null;
		// A direction of 1 is expected to give no train.
		spawn(1, VL80Loader.class, null);
		assertNull(renderer.getTrain());
	}

	@Test
	public void aLoaderWithoutTheNeededConstructorGivesNoTrainAndIsNotRetried() {
		// A loader without the needed constructor gives no train and the pending spawn is cleared,
		// so it is not tried again on the next frame. A cars class of String also gives no train.
		spawn(CameraTrackMover.TO_FORWARD, GreenPCLoader.class, FreightOpened1_1.class);
		assertNull(renderer.getTrain());
		assertNull(getField(renderer, "pendingSpawn"));
		spawn(CameraTrackMover.TO_FORWARD, VL80Loader.class, String.class);
		assertNull(renderer.getTrain());
	}

	@Test
	public void theTrainIsReleasedOnlyWhenFinishedAndNotHeld() {
		SibirskiRunnable train = loadedTrain();
		renderer.train = train;
		// The train is kept for a frame while it is moving, and also while it is finished but held
		// by toggleChecked; it is dropped only when finished and not held.
		mover.startMove(CameraTrackMover.TO_FORWARD, 72f, -250f, 250f);
		renderer.onDrawFrame(rec.gl);
		assertSame(train, renderer.getTrain());
		mover.finished = true;
		renderer.toggleChecked = true;
		renderer.onDrawFrame(rec.gl);
		assertSame(train, renderer.getTrain());
		renderer.toggleChecked = false;
		renderer.onDrawFrame(rec.gl);
		assertNull(renderer.getTrain());
	}

	@Test
	public void theMoverStepsAtItsSpeedEachWayStopsAtTheEndAndPausesWhileHeld() {
		renderer.train = loadedTrain();
		// At speed 72 each run moves 0.1: from -250 to -249.9, no move while held, then -249.8.
		mover.startMove(CameraTrackMover.TO_FORWARD, 72f, -250f, -249.75f);
		mover.run();
		assertEquals(-249.9f, renderer.trainZ, 0.0001f);
		renderer.toggleChecked = true;
		mover.run();
		assertEquals(-249.9f, renderer.trainZ, 0.0001f);
		renderer.toggleChecked = false;
		mover.run();
		assertEquals(-249.8f, renderer.trainZ, 0.0001f);
		assertFalse(mover.finished);
		// A step to -249.7 would pass the end at -249.75, so the mover finishes instead and trainZ
		// stays at -249.8.
		mover.run();
		assertTrue(mover.finished);
		assertEquals(-249.8f, renderer.trainZ, 0.0001f);

		// Backward at half the speed, each run moves 0.05, from 250 to 249.95.
		mover.startMove(CameraTrackMover.TO_BACKWARD, 36f, 250f, 0f);
		mover.run();
		assertEquals(249.95f, renderer.trainZ, 0.0001f);
	}

	@Test
	public void panningStopsAtTheLimitsOnlyOnceTheyArePassed() throws CameraLimitException {
		// A new renderer starts at X 9, notch 30 and altitude 0.8, and X 9 is already the left
		// limit.
		assertEquals(9f, (float) getField(renderer, "cameraPosX"), 0f);
		assertEquals(30f, renderer.getCameraNotch(), 0f);
		assertEquals(0.8f, renderer.getCameraAltitude(), 0f);
		assertThrows(CameraLimitException.class, renderer::panCameraLeft);
		// The limit is checked before the step: 34.99 still moves right by 0.24 to 35.23, and only
		// the next pan throws. 9.01 likewise moves left to 8.77.
		setField(renderer, "cameraPosX", 34.99f);
		renderer.panCameraRight();
		assertEquals(35.23f, (float) getField(renderer, "cameraPosX"), 0.001f);
		assertThrows(CameraLimitException.class, renderer::panCameraRight);
		setField(renderer, "cameraPosX", 9.01f);
		renderer.panCameraLeft();
		assertEquals(8.77f, (float) getField(renderer, "cameraPosX"), 0.001f);
	}

	@Test
	public void eachFrameProjectsWithTheDisplaysAspect() {
		renderer.onDrawFrame(rec.gl);
		Object[] frustum = rec.last.get("glFrustumf");
		int width = getField(renderer, "windowWidth");
		int height = getField(renderer, "windowHeight");
		// glFrustumf takes left, right, bottom, top, near and far, so right over top is the
		// horizontal to vertical ratio. It is expected to equal the window's width over its height
		// plus 0.4.
		assertEquals((float) width / height + 0.4f, (Float) frustum[1] / (Float) frustum[3], 0.001f);
	}
}
