/*
 * Loads the green passenger car's body, interior and underfloor meshes on a worker thread and
 * stores them in loader. An OutOfMemoryError nulls all three and clears valid. loaderState.loaded
 * is set afterwards on both paths, so it signals that the task finished rather than that it
 * succeeded.
 */
package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class GreenPCLoadTask implements Runnable {

  private GreenPCLoader loader,loaderState;
  public GreenPCLoadTask(GreenPCLoader loader,GreenPCLoader loaderState) {
    this.loader = loader;
    this.loaderState = loaderState;
  }
  
  @Override
  public final void run() {
    try {
      loader.bodyParts = new MeshRenderer(new MeshData(loader.context, "greenpc_obj"));
      loader.innerParts = new MeshRenderer(new MeshData(loader.context, "greenpc_obj_innr"));
      loader.underfloorParts = new MeshRenderer(new MeshData(loader.context, "greenpc_obj_underfloor_symm"));
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
      loader.bodyParts = null;
      loader.innerParts = null;
      loader.underfloorParts = null;
      loader.valid = false;
      System.gc();
    }
    loaderState.loaded = true;
  }

}
