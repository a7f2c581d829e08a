/*
 * One locomotive built from nine meshes. The constructor starts an ED9LoadTask on a new thread
 * with this object, and isLoaded reports the volatile loaded flag. render needs every mesh field
 * to be set. loadTexture runs on the GL thread, uploads the texture, records an out-of-memory
 * failure in textureOk, and then notifies waiters that textureReady is set. render draws the head,
 * four middle sections each 22.31 further back, and a turned-around rear end. It draws the
 * mirrored bogie and wheel copies only while their z lies between -47 and 70. It leaves the matrix
 * moved, so the caller must save it.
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

public class ED9Loader  implements SibirskiRunnable {

  MeshRenderer
    bodyMesh,
    sideMesh,
    bogieMesh,
    faceMesh,
    middleBodyMesh,
    frontWheelMesh,
    rearWheelMesh,
    axleMesh,
    middleRoofMesh;

  /**
   * Volatile so that writes from other threads are seen at once by isLoaded.
   */
  public volatile boolean loaded = false;
  /**
   * Set under this object's lock at the end of loadTexture, even when decoding failed.
   */
  public boolean textureReady = false;
  private Bitmap tex_bitmap;
  private int ed9texId;
  Context context;
  private int variant;
  boolean textureOk = true;
  
  private float position;
  
  public ED9Loader(Context context, int variant) {
    this.context = context;
    this.variant = variant; 
    // context and variant are assigned before the thread starts, so the task sees them.
    ED9LoadTask loadTask = new ED9LoadTask(this, this);
    Thread task = new Thread( loadTask );
    task.start();
  }
  
  public final void setPosition(float position)
  {
	  this.position = position;
  }

  @Override
  public final void loadTexture(GL10 gl) {
    
    int[] textures = new int[1];
    gl.glGenTextures(1, textures, 0);
    this.ed9texId = textures[0];
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.ed9texId);
    Log.d("ED9Loader", "Texture id:"+this.ed9texId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MAG_FILTER,
            GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MIN_FILTER,
            GL10.GL_NEAREST);
    gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
        GL10.GL_TEXTURE_ENV_MODE,
        GL10.GL_MODULATE);
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // ARGB_4444 uses two bytes per pixel, half of ARGB_8888.
      options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
      options.inPurgeable = true;
      this.tex_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ed9_texture, options);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.tex_bitmap, 0);
      this.tex_bitmap.recycle();
    } catch (OutOfMemoryError e) {
      Log.w("ED9Loader", "Out of Memory in loading Textures");
      this.textureOk = false;
    }
    // Taking the lock lets notifyAll wake any thread waiting on this object for the texture.
    synchronized (this) {
      this.textureReady = true;
      this.notifyAll();
    }
    Log.d("ED9Loader", "GLinitialize finished");
  }
  
  private static boolean isInView( float posZ )
  {
	  // The interval is open: 69.9 is in view, while 70 and -47 are not.
	  return ( posZ < 70f && posZ > -47f );
  }


  @Override
  public final boolean isLoaded() {
    return loaded;
  }

  @Override
  public final float getLength() {
    return 133.86f;
  }

  @Override
  public final void render(GL10 gl) 
  {
	  
	  // Materials are set on every render, and GL_SHININESS reads only the first of the four
	  // values.
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[]{ 0.36f, 0.36f, 0.36f, 1.0f }, 0);
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[]{ 0.9f, 0.9f, 0.9f, 1.0f }, 0);
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[]{ 0.1f, 0.1f, 0.1f, 1.0f }, 0);
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, new float[]{ 50.0f, 50.0f, 50.0f, 50.0f }, 0);		  

	  float posZ = this.position;

	  gl.glActiveTexture( GL10.GL_TEXTURE0);
	  gl.glBindTexture( GL10.GL_TEXTURE_2D, ed9texId );

	  bodyMesh.draw( gl );
	  
	  sideMesh.draw( gl );
	  faceMesh.draw( gl );
	  
	  bogieMesh.draw( gl );
	  
	  // The copy mirrored by -1 in X is drawn only near the viewer, so a position of 80 skips it.
	  if ( this.isInView(posZ) ) 
	  {
		  gl.glPushMatrix();
		  gl.glScalef(-1, 1, 1);
		  bogieMesh.draw( gl );
		  gl.glPopMatrix();
	  }
	  
	  // Four steps of 22.31 plus the final 44.62 add up to 133.86, the value getLength returns.
	  float length = 22.31f;
	  
	  for( int i = 0; i <= 3; i = i + 1 )
	  {
		// Translations add up with no push, so section i is drawn (i + 1) × 22.31 back, and posZ
		// follows the same distance for the view test.
		gl.glTranslatef(0, 0, -length); 
		
		posZ = posZ - length;

		switch( i ) {
		case 3:
			gl.glPushMatrix();
			// The last section draws its body turned 180 degrees and a further 22.0 back, so it
			// faces the other way.
			gl.glTranslatef(0, 0, -length + 0.31f );
			gl.glRotatef(180, 0, 1, 0);
			middleBodyMesh.draw(gl);
			gl.glPopMatrix();
			break;
		default:
			middleBodyMesh.draw(gl);
			break;
		}
	  
		// Sections 0 and 1 get front wheels and sections 2 and 3 get the axle mesh; every section
		// gets rear wheels.
		switch( i ) {
		case 0: case 1:
			frontWheelMesh.draw(gl);
			break;
		default:
			axleMesh.draw(gl);
			break;
		}
	  
			rearWheelMesh.draw(gl);
		
			if ( this.isInView(posZ) ) 
			{
				gl.glPushMatrix();
				gl.glScalef(-1, 1, 1);
				rearWheelMesh.draw( gl );
				gl.glPopMatrix();
			}
		
		// Section 2 draws no roof, and section 3 draws its roof turned and 21.7 back.
		switch ( i ) {
		case 0: case 1:
			middleRoofMesh.draw(gl);
			break;
		case 3:
			gl.glPushMatrix();
			gl.glTranslatef(0, 0, -21.7f);
			gl.glRotatef(180, 0, 1, 0);
			middleRoofMesh.draw(gl);
			gl.glPopMatrix();
			break;
		}
	  
	  }
	  
	  // Moves two section lengths, 44.62, further back and turns 180 degrees about Y, so the rear
	  // body, side and face point the other way.
	  gl.glTranslatef(0, 0, -length * 2);
	  posZ = posZ - length;
	  gl.glRotatef(180, 0, 1, 0);
	  	
	  gl.glEnable(GL10.GL_NORMALIZE);
	  // With w 0 this is a directional light, set under the rotated matrix, so its direction turns
	  // with the rear end.
	  gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] { -10.0f, 50.0f, 0.0f, 0.0f }, 0 );
	  bodyMesh.draw(gl);
	  gl.glPushMatrix();
	  gl.glScalef(-1, 1, 1);
	  gl.glLightfv( GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] { -10.0f, 50.0f, 0.0f, 0.0f }, 0 );
	  sideMesh.draw(gl);
	  gl.glPopMatrix();
	  faceMesh.draw(gl);
	  
	  // This push is matched by the pop at the end. The two -1 scales cancel, so the inner bogie
	  // copy is drawn unmirrored.
	  gl.glPushMatrix();
	  gl.glScalef(-1, 1, 1);
	  bogieMesh.draw( gl );
	  
	  if ( this.isInView(posZ) ) 
	  {
		  gl.glPushMatrix();
		  gl.glScalef(-1, 1, 1);
		  bogieMesh.draw( gl );
		  gl.glPopMatrix();
	  }
	  gl.glDisable(GL10.GL_NORMALIZE);
	  
	  gl.glPopMatrix();
  }
  
  @Override
  public final float[] getPosition() {
    // Variant 8388608 picks the far-end point and any other value picks the near end; for example,
    // z is -132.26 versus -1.6.
    if ( this.variant == 0 ) {
      return new float[] { -0.9f, 2.7f, -1.6f };
    } else if ( this.variant == 8388608 ) {
      return new float[] { 0.9f, 2.7f, -132.26f };
    } else {
      return new float[] { -0.9f, 2.7f, -1.6f };
    }
  }
  
  @Override
  public final boolean isVisible() {
    // Only the texture result decides visibility; loading progress is reported separately by
    // isLoaded.
    return this.textureOk; 
  }

}
