/*
 * Turns clock time into train spawns. Each run reads the hour, minute, weekday, day and month from
 * a shared Calendar and then advances that Calendar by one minute. It tests the timetable rules in
 * order, and the first matching rule passes a NextTrainInfo to the renderer through setNextTrain
 * and returns. setNextTrain queues nothing while the renderer still has a train, so a slot that
 * comes up while a train is on screen is dropped and not carried to the next run.
 */
package jp.ixdevia.sbtsr.trial;

import android.util.Log;

import java.util.Calendar;

import jp.ixdevia.sbtsr.trial.trains.ED9Loader;
import jp.ixdevia.sbtsr.trial.trains.EP1Loader;
import jp.ixdevia.sbtsr.trial.trains.FreightOpened1_1;
import jp.ixdevia.sbtsr.trial.trains.FreightTank22_1;
import jp.ixdevia.sbtsr.trial.trains.GreenPCLoader;
import jp.ixdevia.sbtsr.trial.trains.GreenPC_Short_Loader;
import jp.ixdevia.sbtsr.trial.trains.RossiyaLoader;
import jp.ixdevia.sbtsr.trial.trains.TrainFormationProperties;
import jp.ixdevia.sbtsr.trial.trains.VL80Loader;

/**
 *時刻表管理用クラス
 */
public final class TrainTimetableTask implements Runnable {
    /**
     * The caller's Calendar object itself is advanced by run, so it acts as this task's clock and
     * is not a fixed snapshot.
     */
    private Calendar calendar;
    private SceneRenderer renderer;

    TrainTimetableTask(SceneRenderer renderer, Calendar calendar) {
        this.renderer = renderer;
        this.calendar = calendar;
    }

    /**
     * Every call pairs TO_BACKWARD with trackX[1] and TO_FORWARD with trackX[0]; the second
     * argument is the train's X offset and the third its speed in km/h.
     */
    @SuppressWarnings("SameParameterValue")
	private void setNextTrain(int direction, float trainX, float speed, Class loaderClass, TrainFormationProperties prop) {
        // When a train is already present the info is simply discarded. Run still returns after
        // the call, so no later rule in the same minute is tried.
        if (renderer.getTrain() == null) {
            NextTrainInfo next = new NextTrainInfo();
            next.loaderClass = loaderClass;
            next.formation = prop;
            next.direction = direction;
            next.trainX = trainX;
            next.speed = speed;
            Log.d("TrainTimetableManager", "method setNextTrain execused!!");
            renderer.setPendingSpawn(next);
        }
    }

    /**
     * Rules are checked top to bottom, and most return after they match, so an earlier rule wins
     * over a later one for the same minute. Example: at 06:56 on the 7th, the odd-day rule queues
     * the Rossiya formation and the minute-56 rule near the end is never reached.
     */
    @Override
    public final void run() {

        //時間情報をカレンダーから取得
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 2 is Monday, 5 Thursday and 6
        // Friday in the rules below.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based; adding 1 gives 1 for January through 12 for December,
        // which is what every rule below compares against.
        int month = calendar.get(Calendar.MONTH) + 1;

        //カレンダーを1分進めておく
        calendar.add(Calendar.MINUTE, 1);

        // A fresh formation is made on each run. Only rules that set targetType give it one; the
        // ED9 rules and some VL80 rules leave it at its default.
        TrainFormationProperties future = new TrainFormationProperties();
        // Runs at 02:20 from June through September, forward on track 0.
        if (hour == 2 && minute == 20 && month >= 6 && month <= 9 && minute%2 == 0) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 02:26 on even-numbered days, backward on track 1.
        if (hour == 2 && minute == 26 && dayOfMonth%2 == 0) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 04:33 only on the dates listed.
        if (hour == 4 && minute == 33 && ((month == 1 && dayOfMonth == 5) || (month == 1 && dayOfMonth == 19) || (month == 2 && dayOfMonth == 2) || (month == 2 && dayOfMonth == 16) || (month == 3 && dayOfMonth == 2) || (month == 3 && dayOfMonth == 16) || (month == 3 && dayOfMonth == 30) || (month == 4 && dayOfMonth == 13) || (month == 4 && dayOfMonth == 27) || (month == 5 && dayOfMonth == 11) || (month == 5 && dayOfMonth == 18) || (month == 5 && dayOfMonth == 25) || (month == 6 && dayOfMonth == 2) || (month == 6 && dayOfMonth == 9) || (month == 6 && dayOfMonth == 16) || (month == 6 && dayOfMonth == 23) || (month == 6 && dayOfMonth == 30) || (month == 7 && dayOfMonth == 7) || (month == 7 && dayOfMonth == 14) || (month == 7 && dayOfMonth == 21) || (month == 7 && dayOfMonth == 28) || (month == 8 && dayOfMonth == 4) || (month == 8 && dayOfMonth == 11) || (month == 8 && dayOfMonth == 18) || (month == 8 && dayOfMonth == 25) || (month == 9 && dayOfMonth == 1) || (month == 9 && dayOfMonth == 8) || (month == 9 && dayOfMonth == 15) || (month == 9 && dayOfMonth == 22) || (month == 9 && dayOfMonth == 29) || (month == 10 && dayOfMonth == 13) || (month == 10 && dayOfMonth == 27) || (month == 11 && dayOfMonth == 10) || (month == 11 && dayOfMonth == 24) || (month == 12 && dayOfMonth == 8) || (month == 12 && dayOfMonth == 22))) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 05:23 with ED9: on Mondays and Fridays in January and February, on Sundays and
        // Thursdays in March to May, and on Saturdays and Tuesdays from June on.
        if (hour == 5 && minute == 23 && (((month == 1 || month == 2) && (dayOfWeek == 2 || dayOfWeek == 6)) || ((month == 3 || month == 4 || month == 5) && (dayOfWeek == 1 || dayOfWeek == 5)) || (month >= 6 && (dayOfWeek == 7 || dayOfWeek == 3)))) {
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 40, ED9Loader.class, future);
            return;
        }
        // Runs at 05:19 every day.
        if (hour == 5 && minute == 19) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 05:33 on odd days, but not on January 1 to 9, December 21 to 31, or the 1st of
        // February, April, July, August, September and November. Example: January 7 is odd but
        // fails the month-1 test, while January 11 passes.
        if (hour == 5 && minute == 33 && dayOfMonth%2 == 1 && (month != 1 || dayOfMonth > 9) && (month != 12 || dayOfMonth < 21) && ((month != 2 && month != 4 && month != 7 && month != 8 && month != 9 && month != 11) || dayOfMonth != 1) ) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 05:43 on odd days.
        if (hour == 5 && minute == 43 && dayOfMonth%2 == 1) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 06:56 on odd days, with the Rossiya formation.
        if (hour == 6 && minute == 56 && dayOfMonth%2 == 1) {
            future.targetType = RossiyaLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 08:43 on Sundays and Fridays from June 6 through October 3.
        if (hour == 8 && minute == 43 && (dayOfWeek == 1 || dayOfWeek == 6) && ((month >= 7 && month <= 9) || (month == 6 && dayOfMonth >= 6) || (month == 10 && dayOfMonth <= 3))) {
            future.targetType = RossiyaLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 09:12 every day except even days from June to August. Example: July 4 is
        // skipped, while July 5 and October 4 both run.
        if (hour == 9 && minute == 12 && (dayOfMonth%2 == 1 || (month != 6 && month != 7 && month != 8)) ) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 10:07 with ED9 in every month except June to September.
        if (hour == 10 && minute == 7 && (month != 6 && month != 7 && month != 8 && month != 9)) {
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 40, ED9Loader.class, future);
            return;
        }
        // Runs at 10:58 on Fridays and Mondays from June to September, forward.
        if (hour == 10 && minute == 58 && (month == 6 || month == 7 || month == 8 || month == 9) && (dayOfWeek == 6 || dayOfWeek == 2)) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 11:15 with ED9 forward in the months that the 10:58 rule leaves out.
        if (hour == 11 && minute == 15 && (month != 6 && month != 7 && month != 8 && month != 9)) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 40, ED9Loader.class, future);
            return;
        }
        // Runs at 11:27 on odd days, forward.
        if (hour == 11 && minute == 27 && dayOfMonth%2 == 1) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 12:13 on odd days, backward.
        if (hour == 12 && minute == 13 && dayOfMonth%2 == 1) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 16:52 on odd days, forward.
        if (hour == 16 && minute == 52 && dayOfMonth%2 == 1) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 17:32 on Sundays and Thursdays from June 10 through October 17.
        if (hour == 17 && minute == 32 && (dayOfWeek == 1 || dayOfWeek == 5) && ((month >= 7 && month <= 9) || (month == 6 && dayOfMonth >= 10) || (month == 10 && dayOfMonth <= 17))) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
        }
        // Runs at 17:16 only on the listed dates from June to September.
        if (hour == 17 && minute == 16 && ((month == 6 && (dayOfMonth == 8 || dayOfMonth == 11 || dayOfMonth == 15 || dayOfMonth == 18 || dayOfMonth == 22 || dayOfMonth == 25 || dayOfMonth == 29)) || (month == 7 && (dayOfMonth == 2 || dayOfMonth == 6 || dayOfMonth == 9 || dayOfMonth == 13 || dayOfMonth == 16 || dayOfMonth == 20 || dayOfMonth == 23 || dayOfMonth == 27 || dayOfMonth == 30)) || (month == 8 && (dayOfMonth == 3 || dayOfMonth == 6 || dayOfMonth == 10 || dayOfMonth == 13 || dayOfMonth == 17 || dayOfMonth == 20 || dayOfMonth == 24 || dayOfMonth == 27 || dayOfMonth == 31)) || (month == 9 && (dayOfMonth == 3 || dayOfMonth == 7 || dayOfMonth == 10 || dayOfMonth == 14 || dayOfMonth == 17 || dayOfMonth == 21 || dayOfMonth == 24 || dayOfMonth == 28)))) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
        } else if (hour == 18 && minute == 25 && (dayOfWeek == 2 || dayOfWeek == 5)) {
            // Runs at 18:25 on Mondays and Thursdays with ED9, forward.
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 40, ED9Loader.class, future);
            return;
        }
        // Runs at 18:40 only on May 29 and May 31.
        if (hour == 18 && minute == 40 && month == 5 && (dayOfMonth == 29 || dayOfMonth == 31)) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 19:10 every day except February 29 and December 31.
        if (hour == 19 && minute == 10 && (month != 2 || dayOfMonth != 29) && (month != 12 || dayOfMonth != 31)) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 19:20 on even days with the Rossiya formation. Because it returns, the minute-20
        // freight rule further down fires at 19:20 only on odd days.
        if (hour == 19 && minute == 20 && dayOfMonth%2 == 0) {
            future.targetType = RossiyaLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 19:17 on even days from June 10 through September 28, at 35 instead of 30.
        if (hour == 19 && minute == 17 && dayOfMonth%2 == 0 && ((month == 6 && dayOfMonth >= 10) || (month == 7) || (month == 8) || (month == 9 && dayOfMonth <= 28)) ) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 35, EP1Loader.class, future);
            return;
        }
        // Runs at 20:45 on even days with the short formation.
        if (hour == 20 && minute == 45 && dayOfMonth%2 == 0) {
            future.targetType = GreenPC_Short_Loader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 20:35 on odd days.
        if (hour == 20 && minute == 35 && dayOfMonth%2 == 1) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 21:15 every day with ED9.
        if (hour == 21 && minute == 15) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 40, ED9Loader.class, future);
            return;
        }
        // Runs at 21:50 on odd days.
        if (hour == 21 && minute == 50 && dayOfMonth%2 == 1) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 22:02 on Mondays and Thursdays with ED9.
        if (hour == 22 && minute == 2 && (dayOfWeek == 2 || dayOfWeek == 5)) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 40, ED9Loader.class, future);
            return;
        }
        // Runs on every Wednesday and Saturday and every day from June to August. It also runs on
        // Tuesdays through May, in September except the eight listed dates, and on 1 and 3 October.
        if (hour == 22 && minute == 17 && (dayOfWeek == 4 || dayOfWeek == 7 || (month <= 5 && dayOfWeek == 3) || (month >= 6 && month <= 8) || (month == 9 && dayOfMonth != 4 && dayOfMonth != 6 && dayOfMonth != 11 && dayOfMonth != 13 && dayOfMonth != 18 && dayOfMonth != 20 && dayOfMonth != 25 && dayOfMonth != 27) || (month == 10 && (dayOfWeek == 4 || dayOfMonth == 1 || dayOfMonth == 3)) || (month >= 11 && dayOfWeek == 4))) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 23:02 only on the dates listed for each month, forward on track 0.
        if (hour == 23 && minute == 2 && ((month == 1 && (dayOfMonth == 12 || dayOfMonth == 19 || dayOfMonth == 25)) || (month == 2 && (dayOfMonth == 1 || dayOfMonth == 7 || dayOfMonth == 8 || dayOfMonth == 13 || dayOfMonth == 19 || dayOfMonth == 22 | dayOfMonth == 26 || dayOfMonth == 28)) || (month == 3 && (dayOfMonth == 3 || dayOfMonth == 7 || dayOfMonth == 11 || dayOfMonth == 15 || dayOfMonth == 19 || dayOfMonth == 23 | dayOfMonth == 29)) || (month == 4 && (dayOfMonth == 7 || dayOfMonth == 12 || dayOfMonth == 26)) || (month == 5 && (dayOfMonth == 3 || dayOfMonth == 13)) || (month == 6 && (dayOfMonth == 5 || dayOfMonth == 8 || dayOfMonth == 20 || dayOfMonth == 21 || dayOfMonth == 25 || dayOfMonth == 28)) || (month == 7 && (dayOfMonth == 5 || dayOfMonth == 11 || dayOfMonth == 14 || dayOfMonth == 21 || dayOfMonth == 25 || dayOfMonth == 28 || dayOfMonth == 31)) || (month == 8 && (dayOfMonth == 8 || dayOfMonth == 13 || dayOfMonth == 15 || dayOfMonth == 17 || dayOfMonth == 20 || dayOfMonth == 24 || dayOfMonth == 27 || dayOfMonth == 31)) || (month == 9 && (dayOfMonth == 3 || dayOfMonth == 11 || dayOfMonth == 14 || dayOfMonth == 16 || dayOfMonth == 23)) || (month == 10 && (dayOfMonth == 11 || dayOfMonth == 16)) || (month == 11 && (dayOfMonth == 1 || dayOfMonth == 14 || dayOfMonth == 15 || dayOfMonth == 19 || dayOfMonth == 21 || dayOfMonth == 23 || dayOfMonth == 27)) || (month == 12 && (dayOfMonth == 2 || dayOfMonth == 8 || dayOfMonth == 13 || dayOfMonth == 19)))) {
            future.targetType = GreenPCLoader.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
        // Runs at 23:31 on odd days except January 1 to 5 and December 23 to 31. Example: January
        // 5 is skipped and January 7 runs.
        if (hour == 23 && minute == 31 && dayOfMonth%2 == 1 && (month != 1 || dayOfMonth > 5) && (month != 12 || dayOfMonth < 23) ) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 40, ED9Loader.class, future);
            return;
        }
        // Runs at 00:14 on the same days as the 23:31 rule.
        if (hour == 0 && minute == 14 && dayOfMonth%2 == 1 && (month != 1 || dayOfMonth > 5) && (month != 12 || dayOfMonth < 23) ) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 40, ED9Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 0 && hour != 22 && hour != 23 && ((hour >= 6 && hour <= 20) || hour%2 == 1)) {
            future.targetType = FreightTank22_1.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 20, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 10 && hour != 9 && hour >= 6 && hour <= 20) {
            future.targetType = FreightOpened1_1.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 25, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 20 && ((hour >= 6 && hour <= 20) || hour%2 == 1)) {
            future.targetType = FreightTank22_1.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 20, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 25 && hour != 2 && ((hour >= 6 && hour <= 20) || hour%2 == 0)) {
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 39, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 30 && hour != 17 && hour != 23) {
            future.targetType = FreightTank22_1.class;
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 20, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 40 && hour >= 6 && hour <= 20) {
            future.targetType = FreightOpened1_1.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 25, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 45 && ((hour >= 6 && hour <= 20) || hour%2 == 0)) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, VL80Loader.class, future);
            return;
        }
        //貨物列車
        if (minute == 51 && hour != 0 && hour != 16) {
            future.targetType = FreightTank22_1.class;
            setNextTrain(CameraTrackMover.TO_BACKWARD, SceneRenderer.trackX[1], 25, VL80Loader.class, future);
            return;
        }
        // Fires at minute 56 during hours 6 to 20 except 10, as EP1 with no formation type. At
        // 06:56 on odd days the earlier Rossiya rule has already returned.
        if (minute == 56 && hour != 10 && hour >= 6 && hour <= 20) {
            setNextTrain(CameraTrackMover.TO_FORWARD, SceneRenderer.trackX[0], 30, EP1Loader.class, future);
            return;
        }
    }
}
