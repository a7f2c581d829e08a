/*
 * Loads every locomotive and car class on its background load, waiting by polling until each
 * reports it is loaded. It then draws each formation on a recording GL in two modes and checks
 * three things: that each draw's z stays within the train's length, where the matrix ends up, and
 * where the driver sits. Other tests check that a texture made ready while the load thread is
 * about to wait still lets the load finish, and that a formation's loaded and visible state
 * follows its cars. Running out of memory while reading models or textures must still end the
 * load, but the train is then not drawable.
 */
package jp.ixdevia.sbtsr.trial.trains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loaders and their cars: where their drawing leaves the matrix, the driver, load and OOM state. */
@RunWith(RobolectricTestRunner.class)
public class TrainsTest {

	/**
	 * This value is passed as the mode in place of 0. Under it, the assertions expect the cars
	 * first and the cab at the far end.
	 */
	private static final int BACK = 8388608;

	private final Context context = RuntimeEnvironment.getApplication();

	/** A context that runs out of memory on reading models, or else on reading textures. */
	private Context starved(boolean models) {
		// Each override throws only on the path it starves and otherwise defers to the wrapped
		// application context.
		return new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				if (models) {
					throw new OutOfMemoryError();
				}
				return super.getAssets();
			}

			@Override
			public Resources getResources() {
				if (!models) {
					throw new OutOfMemoryError();
				}
				return super.getResources();
			}
		};
	}

	/**
	 * The locomotives and the car sets are reached through different types. Anything that is not a
	 * SibirskiRunnable is cast to SibirskiWagons.
	 */
	private static boolean loaded(Object train) {
		return train instanceof SibirskiRunnable ? ((SibirskiRunnable) train).isLoaded() : ((SibirskiWagons) train).isLoaded();
	}

	private static boolean drawable(Object train) {
		return train instanceof SibirskiRunnable ? ((SibirskiRunnable) train).isVisible() : ((SibirskiWagons) train).isValid();
	}

	private static void loadTexture(Object train, GL10 gl) {
		if (train instanceof SibirskiRunnable) {
			((SibirskiRunnable) train).loadTexture(gl);
		} else {
			((SibirskiWagons) train).loadTexture(gl);
		}
	}

	/**
	 * The load runs on another thread, so this polls up to 1000 × 10 ms, about 10 s, before the
	 * assertion fails.
	 */
	private static void await(Object train) throws InterruptedException {
		for (int i = 0; i < 1000 && !loaded(train); i++) {
			Thread.sleep(10);
		}
		assertTrue(train.getClass().getSimpleName(), loaded(train));
	}

	/**
	 * One object of each of the eight classes, all in mode 0, each starting its own load.
	 */
	private Object[] everyClass(Context c) {
		return new Object[] { new ED9Loader(c, 0), new EP1Loader(c, 0), new VL80Loader(c, 0), new GreenPCLoader(c, 0),
				new GreenPC_Short_Loader(c, 0), new RossiyaLoader(c, 0), new FreightOpened1_1(c, 0), new FreightTank22_1(c, 0) };
	}

	@Test
	public void everyFormationDrawsItsLengthWithTheDriverAtTheCab() throws InterruptedException {
		for (int mode : new int[] { 0, BACK }) {
			// Entries 0 to 2 are bare locomotives, 3 to 5 are an EP1 with passenger cars, and 6
			// and 7 are a VL80 with freight cars.
			SibirskiRunnable[] trains = { new ED9Loader(context, mode), new EP1Loader(context, mode), new VL80Loader(context, mode),
					new EP1Loader(context, mode, new GreenPCLoader(context, mode)),
					new EP1Loader(context, mode, new GreenPC_Short_Loader(context, mode)),
					new EP1Loader(context, mode, new RossiyaLoader(context, mode)),
					new VL80Loader(context, mode, new FreightOpened1_1(context, mode)),
					new VL80Loader(context, mode, new FreightTank22_1(context, mode)) };
			for (int i = 0; i < trains.length; i++) {
				SibirskiRunnable train = trains[i];
				String name = train.getClass().getSimpleName() + " " + i + " mode " + mode;
				RecordingGL rec = new RecordingGL(true);
				// The texture is loaded before waiting because a load, as in the ED9 test, can
				// wait for its texture.
				train.loadTexture(rec.gl);
				await(train);
				assertTrue(name, train.isVisible());
				train.render(rec.gl);
				// Only texture unit 0 may be selected.
				assertEquals(name, Collections.singleton(GL10.GL_TEXTURE0), rec.units);
				float length = train.getLength();
				for (float z : rec.drawZ) {
					// Every draw must lie between 0 and −length, with 0.01 of slack for float
					// error.
					assertTrue(name + " draws at " + z, z <= 0.01f && z >= -length - 0.01f);
				}
				float[] driver = train.getPosition();
				if (mode == BACK) {
					// The cars come first and the locomotive after them, its cab at the far end.
					assertEquals(name, -length, rec.z, 0.01f);
					assertTrue(name, driver[0] > 0 && driver[2] > -length && driver[2] < -length + 2f);
				} else {
					// In mode 0, only the bare locomotives must leave the matrix at −length.
					if (i < 3) {
						assertEquals(name, -length, rec.z, 0.01f);
					}
					// In mode 0 the driver sits on the negative-x side, within 2 units behind z =
					// 0.
					assertTrue(name, driver[0] < 0 && driver[2] < 0 && driver[2] > -2f);
				}
			}
		}
	}

	@Test
	public void anEd9WhoseTextureIsReadyJustBeforeItsLoadWaitsStillLoads() throws InterruptedException {
		ED9Loader ed9 = new ED9Loader(context, 0);
		// Holding the loader's monitor keeps the load thread from entering its wait until the
		// texture is already ready.
		synchronized (ed9) {
			// The load thread reads its last mesh, then comes to wait for the texture on this monitor.
			for (int i = 0; i < 1000 && ed9.middleRoofMesh == null; i++) {
				Thread.sleep(10);
			}
			// The 200 ms give the load thread time to reach the monitor after reading its last
			// mesh.
			Thread.sleep(200);
			ed9.loadTexture(new RecordingGL(true).gl);
		}
		// The load must still finish rather than wait forever for a texture that was already
		// loaded.
		await(ed9);
	}

	@Test
	public void aFormationIsLoadedAndVisibleOnlyWithItsCars() throws InterruptedException {
		GreenPCLoader cars = new GreenPCLoader(context, 0);
		EP1Loader ep1 = new EP1Loader(context, 0, cars);
		FreightTank22_1 tanks = new FreightTank22_1(context, 0);
		VL80Loader vl80 = new VL80Loader(context, 0, tanks);
		await(ep1);
		await(vl80);
		// Changing only the cars' flags shows that the formation's result is taken from its cars.
		cars.loaded = false;
		tanks.loaded = false;
		assertFalse(ep1.isLoaded());
		assertFalse(vl80.isLoaded());
		cars.valid = false;
		tanks.valid = false;
		assertFalse(ep1.isVisible());
		assertFalse(vl80.isVisible());
		// The formation's own flags stay true, so the false results above come from the cars
		// alone.
		assertTrue(ep1.textureOk && vl80.loadOk);
	}

	@Test
	public void runningOutOfMemoryFinishesTheLoadButHidesTheTrain() throws InterruptedException {
		// When reading models fails, the load still ends, with no texture needed.
		for (Object train : everyClass(starved(true))) {
			await(train);
			assertFalse(train.getClass().getSimpleName(), drawable(train));
		}
		for (Object train : everyClass(starved(false))) {
			// When reading textures fails, the failure comes from loadTexture itself, so it is
			// called before waiting.
			loadTexture(train, new RecordingGL(true).gl);
			await(train);
			assertFalse(train.getClass().getSimpleName(), drawable(train));
		}
	}
}
