/*
 * Draws a train of open freight wagons, each 13.92 long, as a SibirskiWagons part. The constructor
 * starts a FreightOpened1LoadTask thread with this object, and loadTexture must run on the GL
 * thread before render. render always draws 29 wagons, plus one extra before them for variant
 * 8388608 or after them for variant 0. It steps the matrix 13.92 back after each wagon and leaves
 * it moved.
 */
package jp.ixdevia.sbtsr.trial.trains;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.R;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

public class FreightOpened1_1 implements SibirskiWagons {

  MeshRenderer
    bodyMesh,
    doorMesh;

  /**
   * Volatile so that writes from other threads are seen at once by isLoaded.
   */
  volatile boolean loaded = false;
  private Bitmap tex_bitmap;
  private int freight1texId;
  Context context;
  private int variant;
  boolean textureOk = true;

  public FreightOpened1_1(Context context, int variant) {
    this.context = context;
    this.variant = variant;
    FreightOpened1LoadTask loadTask = new FreightOpened1LoadTask(this, this);
    Thread task = new Thread( loadTask );
    task.start();
  }

  @Override
  public final void loadTexture(GL10 gl) {
    
    int[] textures = new int[1];
    gl.glGenTextures(1, textures, 0);
    this.freight1texId = textures[0];
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
    options.inPurgeable = true;
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.freight1texId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
    		GL10.GL_TEXTURE_MIN_FILTER,
            GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
    		GL10.GL_TEXTURE_MAG_FILTER,
              GL10.GL_LINEAR);
    gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
        GL10.GL_TEXTURE_ENV_MODE,
        GL10.GL_MODULATE);
    try {
      this.tex_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.freight1_texture, options);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.tex_bitmap, 0);
      this.tex_bitmap.recycle();
    } catch (OutOfMemoryError e) {
      Log.w("FreightTank22_1", "Out of Memory in loading Textures");
      this.textureOk = false;
    }
  }

  @Override
  public final void render(GL10 gl, float posZ) {
    // Uses texture unit 0, like the locomotives.
    gl.glActiveTexture( GL10.GL_TEXTURE0);
    gl.glBindTexture( GL10.GL_TEXTURE_2D, freight1texId );
    // Face culling is turned off and left off, so the back faces of these meshes are drawn too.
    gl.glDisable(GL10.GL_CULL_FACE);
    // Variant 8388608 draws one wagon ahead of the 29, and posZ follows each 13.92 step for the
    // view test.
    if ( this.variant == 8388608 ) {
      doorMesh.draw(gl);
      gl.glPushMatrix();
      gl.glScalef(-1, 1, 1);
      doorMesh.draw(gl);
      gl.glPopMatrix();
      bodyMesh.draw(gl);
      gl.glTranslatef(0, 0, -13.92f );
      posZ = posZ - 13.92f;
    }
    for( int i = 0; i < 29; i = i + 1 ) {
      doorMesh.draw(gl);
      // Example: a train starting at z 0 mirrors the doors of the first four wagons, at z 0 to
      // -41.76, and skips the fifth, at -55.68.
      boolean drawLeftDoor = (posZ < 70f && posZ > -47f);
      if ( drawLeftDoor ) {
    	  gl.glPushMatrix();
    	  gl.glScalef(-1, 1, 1);
    	  doorMesh.draw(gl);
    	  gl.glPopMatrix();
      }
      bodyMesh.draw(gl);
      gl.glTranslatef(0, 0, -13.92f );
      posZ = posZ - 13.92f;
    }
    // Variant 0 adds a final wagon after the 29, always with its mirrored door.
    if ( this.variant == 0 ) {
      doorMesh.draw(gl);
      gl.glPushMatrix();
      gl.glScalef(-1, 1, 1);
      doorMesh.draw(gl);
      gl.glPopMatrix();
      bodyMesh.draw(gl);
      gl.glTranslatef(0, 0, -13.92f );
    }
  }

  @Override
  public final boolean isLoaded() {
    return loaded;
  }

  @Override
  public final float getLength() {
    // 30 wagons × 13.92 = 417.60, matching render for variants 0 and 8388608.
    return 417.60f;
  }
  
  @Override
  public final boolean isValid() {
    return this.textureOk; 
  }

}
