/*
 * Loads the same three green passenger car meshes, under the same resource names as
 * GreenPCLoadTask, but stores them into a GreenPC_Short_Loader on a worker thread. An
 * OutOfMemoryError nulls all three and clears valid. loaderState.loaded is set on both paths, so
 * it marks completion, not success.
 */
package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class GreenPCShortLoadTask implements Runnable {

  private GreenPC_Short_Loader loader,loaderState;
  public GreenPCShortLoadTask(GreenPC_Short_Loader loader,GreenPC_Short_Loader loaderState) {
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
