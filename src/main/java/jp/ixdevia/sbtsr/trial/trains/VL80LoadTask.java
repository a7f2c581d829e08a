/*
 * Builds the VL80 body and interior mesh renderers on the worker thread that VL80Loader's
 * constructor starts. On OutOfMemoryError only bodyModel is nulled and loadOk is cleared.
 * loaderState.ready, which VL80Loader declares volatile, is then set to true either way.
 */
package jp.ixdevia.sbtsr.trial.trains;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class VL80LoadTask implements Runnable {

	  private VL80Loader loader,loaderState;
	  public VL80LoadTask(final VL80Loader loader,final VL80Loader loaderState) {
	    this.loader = loader;
	    this.loaderState = loaderState;
	  }
	  @Override
	  public final void run() {
	    try {
	      loader.bodyModel = new MeshRenderer(new MeshData(loader.context, "vl80_obj"));
	      loader.innerModel = new MeshRenderer(new MeshData(loader.context, "vl80_obj_innr"));
	    }
	    catch (OutOfMemoryError e) {
	      e.printStackTrace();
	      loader.bodyModel = null;
	      loader.loadOk = false;
	      System.gc();
	    }
	    loaderState.ready = true;
	  }

}
