/*
 * Builds the open freight car's body and door mesh renderers on a worker thread and stores them in
 * loader. On OutOfMemoryError both are nulled and textureOk is cleared. loaderState.loaded is set
 * to true either way, so it marks completion, not success.
 */
package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class FreightOpened1LoadTask implements Runnable {

  private FreightOpened1_1 loader,loaderState;
  public FreightOpened1LoadTask(final FreightOpened1_1 loader,final FreightOpened1_1 loaderState) {
    this.loader = loader;
    this.loaderState = loaderState;
  }
  @Override
  public final void run() {
    try {
      loader.bodyMesh = new MeshRenderer(new MeshData(loader.context, "freight_opened1_obj"));
      loader.doorMesh = new MeshRenderer(new MeshData(loader.context, "freight_opened1_obj_symm"));
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
      loader.bodyMesh = null;
      loader.doorMesh = null;
      loader.textureOk = false;
      System.gc();
    }
    loaderState.loaded = true;
  }

}
