package jp.ixdevia.sbtsr.trial;

/**
 * An {@code Exception} thrown when the camera has been panned toward one
 * direction to the limit.
 */
public final class CameraLimitException extends Exception {
	/** the renderer whose camera reached the limit. */
	private SceneRenderer renderer;
	/**
	 * A constructor of {@code CameraLimitException}.
	 * @param renderer the renderer whose camera reached the limit.
	 */
	public CameraLimitException(SceneRenderer renderer) {
		// The renderer is only stored. This class has no getter and passes no message to
		// Exception.
		this.renderer = renderer;
	}
}
