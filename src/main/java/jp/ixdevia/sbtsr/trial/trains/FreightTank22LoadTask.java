/*
 * Builds four tank-car mesh pairs and one shared chassis mesh on a worker thread, storing them in
 * loader's two arrays and its chassis field. On OutOfMemoryError both arrays are dropped and valid
 * is cleared. loaderState.loaded is set on every path.
 */
package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class FreightTank22LoadTask implements Runnable {

  private FreightTank22_1 loader,loaderState;
  public FreightTank22LoadTask(FreightTank22_1 loader,FreightTank22_1 loaderState) {
    this.loader = loader;
    this.loaderState = loaderState;
  }

  @Override
  public final void run() {
    try {
      // Arrays are created before any mesh, and index 0..3 pairs the body and upper meshes of one
      // tank. chassis is a single mesh shared by all four.
      loader.bodyParts = new MeshRenderer[4];
      loader.upperParts = new MeshRenderer[4];
      loader.bodyParts[0] = new MeshRenderer(new MeshData(loader.context, "freight_tank1_obj"));
      loader.chassis = new MeshRenderer(new MeshData(loader.context, "freight_tank1_obj_symm"));
      loader.upperParts[0] = new MeshRenderer(new MeshData(loader.context, "freight_tank1_obj_aboveSymm"));
      loader.bodyParts[1] = new MeshRenderer(new MeshData(loader.context, "freight_tank2_obj"));
      loader.upperParts[1] = new MeshRenderer(new MeshData(loader.context, "freight_tank2_obj_aboveSymm"));
      loader.bodyParts[2] = new MeshRenderer(new MeshData(loader.context, "freight_tank3_obj"));
      loader.upperParts[2] = new MeshRenderer(new MeshData(loader.context, "freight_tank3_obj_aboveSymm"));
      loader.bodyParts[3] = new MeshRenderer(new MeshData(loader.context, "freight_tank4_obj"));
      loader.upperParts[3] = new MeshRenderer(new MeshData(loader.context, "freight_tank4_obj_aboveSymm"));
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
      // chassis is left as it is here, so after a failure it may hold a built mesh or may never
      // have been assigned. The failure is recorded by valid and by the null arrays.
      loader.bodyParts = null;
      loader.upperParts = null;
      loader.valid = false;
      System.gc();
    }
    // loaded only marks that the task has finished. When valid is false, bodyParts and upperParts
    // are null and must not be indexed.
    loaderState.loaded = true;
  }
}
