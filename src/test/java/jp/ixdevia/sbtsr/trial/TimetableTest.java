/*
 * Checks which train TrainTimetableTask queues at given times in 2026. It uses a SceneRenderer
 * whose surface is never created, so the test runs each task itself. The helper at clears the
 * pending spawn, runs one task for a date and formats the queued NextTrainInfo as a string, so
 * each assertion checks loader, cars, direction, X and speed together. The last tests cover how
 * the task moves its clock and the clock the renderer gives it.
 */
package jp.ixdevia.sbtsr.trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.ixdevia.sbtsr.trial.trains.VL80Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TrainTimetableTask's rules, and the clock that SceneRenderer hands it. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	private Context context;
	private SceneRenderer renderer;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		renderer = new SceneRenderer(context);
	}

	/** The train the timetable queues at that time in 2026, as loader+cars@direction, or "none". */
	private String at(int month, int day, int hour, int minute) {
		renderer.setPendingSpawn(null);
		// month - 1 is needed because Calendar months count from 0.
		new TrainTimetableTask(renderer, new GregorianCalendar(2026, month - 1, day, hour, minute)).run();
		NextTrainInfo next = getField(renderer, "pendingSpawn");
		if (next == null) {
			return "none";
		}
		Class<?> cars = next.formation.targetType;
		// A result reads like EP1Loader+GreenPCLoader@0 x0.0 v30.0, and the cars part is left out
		// when the formation has none.
		return next.loaderClass.getSimpleName() + (cars == null ? "" : "+" + cars.getSimpleName()) + "@" + next.direction
				+ " x" + next.trainX + " v" + next.speed;
	}

	@Test
	public void theFirstRuleDueWinsOverTheFreightAtTheSameMinute() {
		// At 19:10 the EP1 rule wins on the 16th. On the 31st it is not due, and the freight slot
		// at the same minute takes over; 19:20 on the 16th and 17th shows the same pattern.
		assertEquals("EP1Loader+GreenPCLoader@0 x0.0 v30.0", at(12, 16, 19, 10));
		assertEquals("VL80Loader+FreightOpened1_1@0 x0.0 v25.0", at(12, 31, 19, 10));
		assertEquals("EP1Loader+RossiyaLoader@0 x0.0 v30.0", at(12, 16, 19, 20));
		assertEquals("VL80Loader+FreightTank22_1@8388608 x4.65 v20.0", at(12, 17, 19, 20));
	}

	@Test
	public void monthDayParityWeekdayAndListedDateFilters() {
		// Each pair differs only in date: month at 02:20, day at 02:26, weekday at 18:25, and
		// listed dates at 04:33 and 08:43.
		assertEquals("EP1Loader+GreenPCLoader@0 x0.0 v30.0", at(6, 16, 2, 20));
		assertEquals("none", at(12, 16, 2, 20));
		assertEquals("EP1Loader+GreenPCLoader@8388608 x4.65 v30.0", at(12, 16, 2, 26));
		assertEquals("none", at(12, 17, 2, 26));
		// 14 December 2026 is a Monday, the 15th a Tuesday.
		assertEquals("ED9Loader@0 x0.0 v40.0", at(12, 14, 18, 25));
		assertEquals("VL80Loader@8388608 x4.65 v39.0", at(12, 15, 18, 25));
		assertEquals("EP1Loader+GreenPCLoader@8388608 x4.65 v30.0", at(1, 5, 4, 33));
		assertEquals("none", at(1, 6, 4, 33));
		assertEquals("EP1Loader+RossiyaLoader@8388608 x4.65 v30.0", at(6, 7, 8, 43));
		assertEquals("none", at(6, 5, 8, 43));
	}

	@Test
	public void freightMinutesKeepTheirHours() {
		// A freight minute applies only in its own hours: :00 at 3 but not at 22, :30 at 3 but not
		// at 17, and so on.
		assertEquals("VL80Loader+FreightTank22_1@8388608 x4.65 v20.0", at(12, 16, 3, 0));
		assertEquals("none", at(12, 16, 22, 0));
		assertEquals("none", at(12, 16, 9, 10));
		assertEquals("VL80Loader+FreightTank22_1@0 x0.0 v20.0", at(12, 16, 3, 30));
		assertEquals("none", at(12, 16, 17, 30));
		assertEquals("VL80Loader+FreightOpened1_1@8388608 x4.65 v25.0", at(12, 16, 12, 40));
		assertEquals("VL80Loader@0 x0.0 v30.0", at(12, 16, 4, 45));
		assertEquals("none", at(12, 16, 3, 45));
		assertEquals("none", at(12, 16, 0, 51));
		assertEquals("EP1Loader@0 x0.0 v30.0", at(12, 16, 11, 56));
		assertEquals("none", at(12, 16, 10, 56));
	}

	@Test
	public void aSlotDueWhileATrainIsOnTheRailIsDroppedAndTheClockMovesOn() {
		Calendar clock = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 21, 14);
		TrainTimetableTask task = new TrainTimetableTask(renderer, clock);
		task.run();
		// Each run moves the task's calendar on by one minute, here from 21:14 to 21:15.
		assertEquals(15, clock.get(Calendar.MINUTE));
		// With a train already on the rail, the 21:15 slot, which queues an ED9 in JobsTest,
		// leaves nothing pending, yet the clock still moves on to 21:16.
		renderer.train = new VL80Loader(context, 0);
		task.run();
		assertEquals(null, getField(renderer, "pendingSpawn"));
		assertEquals(16, clock.get(Calendar.MINUTE));
	}

	@Test
	public void theRendererEmulatesKrasnoyarskTimeWhenSet() throws InterruptedException {
		TimeZone zone = TimeZone.getDefault();
		// A fixed default time zone makes the expected shift the same on any machine, and the
		// finally block restores the old zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			for (boolean emulate : new boolean[] { false, true }) {
				// The flag is written before the renderer is built. When the flag is true, the
				// renderer is expected to hand its task a clock set one hour back, and otherwise
				// an unshifted clock.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("MainPreferenceActivity_ignore_device_time", emulate).commit();
				SceneRenderer renderer = new SceneRenderer(context);
				long now = System.currentTimeMillis();
				renderer.onSurfaceCreated(StubGL.create(true), null);
				JobsTest.stop(renderer);
				Calendar clock = getField(getField(renderer, "timeOfDayTask"), "calendar");
				// The scheduler's first run may already have moved the clock on a minute.
				long shift = clock.getTimeInMillis() - now;
				// The 62 s tolerance covers a minute that the scheduler's first run may add, plus
				// the time between reading now and creating the surface.
				assertEquals(emulate ? -3600000 : 0, shift, 62000);
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
