package jp.ixdevia.sbtsr.trial;

/**
 * A task resetting the frame counter of the SceneRenderer.
 */
final class ResetCounterTask implements Runnable {

	/** renderer whose frame counter is reset. */
	private SceneRenderer renderer;

	/** the SceneRenderer that scheduled this task. */
	private SceneRenderer master;

	/**
	 * Constructor of {@code ResetCounterTask}.
	 * @param renderer associated renderer.
	 * @param master the renderer that scheduled this task.
	 */
	ResetCounterTask(SceneRenderer master, SceneRenderer renderer) {
		this.master = master;
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		// Runs on the scheduler thread once a second.
		renderer.frameCount.set(0);
	}
}
