package jp.ixdevia.sbtsr.trial;

import jp.ixdevia.sbtsr.trial.trains.TrainFormationProperties;

/**
 * 次の列車
 */
public final class NextTrainInfo {
	/**
	 * Filled by TrainTimetableTask.setNextTrain and handed to SceneRenderer.setPendingSpawn.
	 */
	public int flags;
	public float speed;
	public float distance;
	@SuppressWarnings("rawtypes")
	public Class loaderClass;
	public TrainFormationProperties formation;
}
