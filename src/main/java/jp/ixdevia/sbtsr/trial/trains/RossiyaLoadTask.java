/*
 * Builds eight mesh renderers on a worker thread for three car kinds: baggage, coach and dining.
 * Each kind gets a body and an interior mesh, and the first two also get an underfloor mesh. All
 * of them are stored on loader. An OutOfMemoryError nulls all eight and clears valid, and
 * loaderState.loaded is set on both paths.
 */
package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class RossiyaLoadTask implements Runnable {

  private RossiyaLoader loader,loaderState;

	public RossiyaLoadTask(RossiyaLoader loader,RossiyaLoader loaderState) {
    this.loader = loader;
    this.loaderState = loaderState;
  }

	@Override
	public final void run() {
    try {
      loader.baggageBody = new MeshRenderer(new MeshData(loader.context, "rosbag1_obj"));
      loader.baggageInner = new MeshRenderer(new MeshData(loader.context, "rosbag1_obj_innr"));
      loader.baggageUnderfloor = new MeshRenderer(new MeshData(loader.context, "rosbag1_obj_underfloor_symm"));
      loader.coachBody = new MeshRenderer(new MeshData(loader.context, "rosmest36_obj"));
      loader.coachInner = new MeshRenderer(new MeshData(loader.context, "rosmest36_obj_innr"));
      loader.coachUnderfloor = new MeshRenderer(new MeshData(loader.context, "rosmest36_obj_underfloor_symm"));
      // The dining car has no underfloor mesh, so it gets two fields where the other two kinds get
      // three.
      loader.diningBody = new MeshRenderer(new MeshData(loader.context, "rosdining_obj"));
      loader.diningInner = new MeshRenderer(new MeshData(loader.context, "rosdining_obj_innr"));
    }
    catch (OutOfMemoryError e) {
      // Fields after the failing step were never assigned. Nulling all eight also drops the ones
      // already built, so their memory can be reclaimed before System.gc().
      e.printStackTrace();
      loader.baggageBody = null;
      loader.baggageInner = null;
      loader.baggageUnderfloor = null;
      loader.coachBody = null;
      loader.coachInner = null;
      loader.coachUnderfloor = null;
      loader.diningBody = null;
      loader.diningInner = null;
      loader.valid = false;
      System.gc();
    }
		loaderState.loaded = true;
	}

}
