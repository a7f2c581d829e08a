package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

/**
 * Builds eight meshes from three model sets (rosbag1, rosmest36, rosdining) off the GL thread.
 */
final class RossiyaLoadTask implements Runnable {

  private RossiyaLoader loader,loaderState;

	public RossiyaLoadTask(RossiyaLoader formClass,RossiyaLoader stateClass) {
    loader = formClass;
    loaderState = stateClass;
  }

	@Override
	public final void run() {
    try {
      loader.frontParts = new MeshRenderer(new MeshData(loader.context, "rosbag1_obj"));
      loader.bodyParts = new MeshRenderer(new MeshData(loader.context, "rosbag1_obj_innr"));
      loader.wheelParts = new MeshRenderer(new MeshData(loader.context, "rosbag1_obj_underfloor_symm"));
      loader.chassisA = new MeshRenderer(new MeshData(loader.context, "rosmest36_obj"));
      loader.chassisB = new MeshRenderer(new MeshData(loader.context, "rosmest36_obj_innr"));
      loader.couplers = new MeshRenderer(new MeshData(loader.context, "rosmest36_obj_underfloor_symm"));
      loader.endParts = new MeshRenderer(new MeshData(loader.context, "rosdining_obj"));
      loader.tailParts = new MeshRenderer(new MeshData(loader.context, "rosdining_obj_innr"));
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
      loader.frontParts = null;
      loader.bodyParts = null;
      loader.wheelParts = null;
      loader.chassisA = null;
      loader.chassisB = null;
      loader.couplers = null;
      loader.endParts = null;
      loader.tailParts = null;
      loader.valid = false;
      System.gc();
    }
		// Set on both outcomes; loaded means finished.
		loaderState.loaded = true;
	}

}
