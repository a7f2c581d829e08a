/*
 * Holds one queued train: its direction, X offset on the track, speed, loader class and formation.
 * TrainTimetableTask fills it in.
 */
package jp.ixdevia.sbtsr.trial;

import jp.ixdevia.sbtsr.trial.trains.TrainFormationProperties;

/**
 * 次の列車
 */
public final class NextTrainInfo {
	public int direction;
	public float trainX;
	public float speed;
	@SuppressWarnings("rawtypes")
	public Class loaderClass;
	public TrainFormationProperties formation;
}
