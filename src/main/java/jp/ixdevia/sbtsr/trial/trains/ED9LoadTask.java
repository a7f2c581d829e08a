/*
 * Builds the nine ED9 mesh renderers on a worker thread, storing each one into a field of loader.
 * It then blocks until loaderState reports textureReady, and only after that sets
 * loaderState.loaded. If memory runs out while the meshes are being built, every mesh field is
 * cleared and textureOk is set to false. loaded is set on both paths.
 */
package jp.ixdevia.sbtsr.trial.trains;

import android.util.Log;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

final class ED9LoadTask implements Runnable {

	  private ED9Loader loader,loaderState;
	  public ED9LoadTask(ED9Loader loader,ED9Loader loaderState) {
	    this.loader = loader;
	    this.loaderState = loaderState;
	  }
	  @Override
	  public final void run() {
	    try {
	      // Meshes are built one after another in this order. An OutOfMemoryError at any step
	      // leaves the earlier fields assigned until the catch nulls them all.
	      loader.bodyMesh = new MeshRenderer(new MeshData(loader.context, "ed9_tc1_obj_base"));
	      loader.sideMesh = new MeshRenderer(new MeshData(loader.context, "ed9_tc1_obj_sym1"));
	      loader.bogieMesh = new MeshRenderer(new MeshData(loader.context, "ed9_tc1_obj_sym2"));
	      loader.faceMesh = new MeshRenderer(new MeshData(loader.context, "ed9_tc1_obj_face"));
	      loader.middleBodyMesh = new MeshRenderer(new MeshData(loader.context, "ed9_mid_obj_base"));
	      loader.frontWheelMesh = new MeshRenderer(new MeshData(loader.context, "ed9_mid_obj_sym1"));
	      loader.rearWheelMesh = new MeshRenderer(new MeshData(loader.context, "ed9_mid_obj_sym2"));
	      loader.axleMesh = new MeshRenderer(new MeshData(loader.context, "ed9_mid_obj_sym5"));
	      loader.middleRoofMesh = new MeshRenderer(new MeshData(loader.context, "ed9_mid_obj_rof1"));
        // Blocks on loaderState's monitor until another thread sets textureReady and notifies. The
        // flag is checked while holding the monitor, so a notification cannot slip in between the
        // check and the wait; the loop rechecks it because wakeups and swallowed interrupts can
        // return early.
        synchronized(loaderState) {
          while (!loaderState.textureReady) {
            try
            {
              Log.d("ED9Loader", "waiting...");
              loaderState.wait();
              Log.d("ED9Loader", "released...");
            }
            catch (InterruptedException e) {}
            Log.d("ED9Loader", "isTextureLoadThreadPreparedToDraw is " + loaderState.textureReady);
          }
        }
	    }
	    catch (OutOfMemoryError e) {
	      // On this path the texture wait is skipped entirely, so loaded becomes true without
	      // textureReady ever having been observed.
	      e.printStackTrace();
	      loader.bodyMesh = null;
	      loader.sideMesh = null;
	      loader.bogieMesh = null;
	      loader.faceMesh = null;
	      loader.middleBodyMesh = null;
	      loader.frontWheelMesh = null;
	      loader.rearWheelMesh = null;
	      loader.axleMesh = null;
	      loader.middleRoofMesh = null;
	      loader.textureOk = false;
	      System.gc();
	    }
	    // Reached either after the wait ends or after the catch. loaded therefore means either
	    // that all meshes are set and textureReady was seen, or that loading failed with textureOk
	    // false.
	    loaderState.loaded = true;
	    Log.d("GO", "ED9 is GO!!!!!!");
	  }

}
