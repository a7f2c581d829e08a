/*
 * Builds the EP1 body and interior mesh renderers on a worker thread and stores them in loader. On
 * OutOfMemoryError both are nulled and textureOk is cleared. loaderState.loaded is set to true
 * either way, so it marks completion, not success.
 */
package jp.ixdevia.sbtsr.trial.trains;

import android.util.Log;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class EP1LoadTask implements Runnable {

	private EP1Loader loader,loaderState;
	public EP1LoadTask(EP1Loader loader,EP1Loader loaderState) {
    this.loader = loader;
    this.loaderState = loaderState;
	}

  @Override
  public final void run() {
    try {
      loader.bodyMesh = new MeshRenderer(new MeshData(loader.context, "ep1_obj"));
      loader.innerMesh = new MeshRenderer(new MeshData(loader.context, "ep1_obj_innr"));
    }
    catch (OutOfMemoryError e) {
      e.printStackTrace();
      loader.bodyMesh = null;
      loader.innerMesh = null;
      loader.textureOk = false;
      System.gc();
    }
    loaderState.loaded = true;
    Log.d("GO", "EP1 is GO!!!!!!");
  }


}
