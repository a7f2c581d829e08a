package jp.ixdevia.sbtsr.trial;

import android.util.Log;

/**
 * A runnable that moves the train along the track.
 * this shares state with the main {@code SceneRenderer}.
 */
final class CameraTrackMover implements Runnable {

	/** active flag, set only in the constructor. */
	private boolean active;

	/** ground distance traveled. */
	private float distance;

	/** the renderer whose train is moved. */
	private SceneRenderer renderer;

	/** the direction of motion. */
	private int direction;

	/** = {@code 0} forward transit. moves the plus of z axis. */
	static final int TO_FORWARD = 0;

	/** = {@code 8388608} backward transit. moves to minus of z axis. */
	static final int TO_BACKWARD = 8388608;

	/** the beginning point of z axis. */
	private float startZ;

	/** destination of z axis. */
	private float endZ;

	/** the train motion speed. */
	private float speed;

	/** whether the train is at the end of its path. */
	public boolean finished;

	/**
	 * the constructor.
	 * @param renderer the renderer to be attached to this runnable.
	 */
	CameraTrackMover(final SceneRenderer renderer) {
		this.renderer = renderer;
		this.active = false;
		this.finished = true;
	}

	/**
	 * Accessor.
	 * @return the direction of motion.
	 */
	public final int getDirection() {
		return this.direction;
	}

	/**
	 * starts operation.
	 * @param d {@link #TO_FORWARD} or {@link #TO_BACKWARD}.
	 * @param s speed
	 * @param z z
	 * @param e an eventual z.
	 */
	public final void startMove(final int d, final float s, final float z, final float e) {
		this.direction = d;
		speed = s;
		// s is treated as km/h: 72 * 1000 / 3600 logs 20 m/sec.
		Log.d("CubeRenderer", (speed * 1000.0f / 60.0f / 60.0f) + "m/sec");
		startZ = z;
		endZ = e;
		distance = 0.0f;
		finished = false;
	}

	@Override
	public final void run() {
		// While toggleChecked is true, motion pauses and distance is kept, so it resumes from the
		// same point.
		if (!this.renderer.toggleChecked) {
			if (!finished && this.renderer.train != null && this.renderer.train.isLoaded()) {
				// Runs every 5 ms, so each tick adds one 200th of the metres per second; 72 km/h
				// adds 0.1 per tick, 20 Z units per second.
				distance += speed * 1000.0f / 60.0f / 60.0f / 200.0f;
				if (direction == TO_FORWARD) {
					// No clamp: trainZ keeps the last step before endZ and the run stops with
					// finished set.
					if (startZ + distance > endZ) {
						finished = true;
					} else {
						this.renderer.trainZ = startZ + distance;
					}
				} else if (direction == TO_BACKWARD) {
					if (startZ - distance < endZ) {
						finished = true;
					} else {
						this.renderer.trainZ = startZ - distance;
					}
				}
			}
		}
	}
}
