/*
 * A locomotive 22.27 long, drawn from an inner mesh and a body mesh, optionally coupled to a
 * SibirskiWagons train. The constructor starts an EP1LoadTask thread with this object. loadTexture
 * runs on the GL thread and uploads its texture and then the wagons' texture. When wagons are
 * present, isLoaded, getLength and isVisible combine both parts. variant decides whether the
 * wagons are drawn before the locomotive (8388608) or after it (0), and that choice also moves the
 * point getPosition returns.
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

public class EP1Loader implements SibirskiRunnable {

  MeshRenderer
  bodyMesh,
  innerMesh;
  private Bitmap tex_bitmap;
  /**
   * Volatile so that writes from other threads are seen at once by isLoaded.
   */
  public volatile boolean loaded = false;
  private int ep1texId;
  Context context;
  private int variant;
  private float position;
  boolean textureOk = true;
  /**
   * Null unless the three-argument constructor is used, and every method checks it before use.
   */
  private SibirskiWagons wagons;

  public EP1Loader(Context context, int variant) {
    this.context = context;
    this.variant = variant;
    EP1LoadTask loadTask = new EP1LoadTask(this, this);
    Thread task = new Thread( loadTask );
    task.start();
  }
  
  
  public EP1Loader(Context context, int variant, SibirskiWagons wagons) {
	// Delegates to the two-argument constructor, which starts the load thread and sets context and
	// variant.
	this(context, variant);
	this.wagons = wagons;
    this.variant = variant;
  }

  public final void setPosition(float position)
  {
	  this.position = position;
  }

  @Override
  public final void loadTexture(GL10 gl) {
    int[] textures = new int[1];
    gl.glGenTextures(1, textures, 0);
    this.ep1texId = textures[0];
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.ep1texId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MAG_FILTER,
            GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MIN_FILTER,
            GL10.GL_LINEAR);
    gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
        GL10.GL_TEXTURE_ENV_MODE,
        GL10.GL_MODULATE);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_4444; 
    options.inPurgeable = true;
    // Only out-of-memory is caught; textureOk turns false, but the wagons' texture is still loaded
    // below.
    try {
      this.tex_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ep1_texture, options);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.tex_bitmap, 0);
      this.tex_bitmap.recycle();
    } catch (OutOfMemoryError e) {
      this.textureOk = false;
      Log.w("ED9Loader", "Out of Memory in loading Textures");
    }
    if ( this.wagons != null ) {
      wagons.loadTexture(gl);
    }
  }


  @Override
  public final boolean isLoaded() {
    if ( this.wagons != null ) {
      return loaded && this.wagons.isLoaded();
    } else {
      return loaded;
    }
  }

  @Override
  public final float getLength() {
    if ( this.wagons != null ) {
      // For example, wagons of 417.60 give a total of 439.87.
      return 22.27f + this.wagons.getLength();
    } else {
      return 22.27f;
    }
  }


  @Override
  public final void render(GL10 gl) {
	  
	  
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[]{ 0.36f, 0.36f, 0.36f, 1.0f }, 0);
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[]{ 0.9f, 0.9f, 0.9f, 1.0f }, 0);
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[]{ 0.1f, 0.1f, 0.1f, 1.0f }, 0);
	  gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, new float[]{ 50.0f, 50.0f, 50.0f, 50.0f }, 0);
	  
	float posZ = this.position;
	// With variant 8388608 the wagons are drawn first, and posZ is moved past their length for the
	// locomotive.
	if ( ( this.wagons != null ) && (this.variant == 8388608 ) ) {
		this.wagons.render(gl, posZ);
		posZ = posZ - this.wagons.getLength();
	}
	gl.glActiveTexture( GL10.GL_TEXTURE0);
	gl.glBindTexture( GL10.GL_TEXTURE_2D, ep1texId );

	// Clockwise winding becomes the front face for these meshes and stays set after render
	// returns.
	gl.glFrontFace(GL10.GL_CW);

	innerMesh.draw(gl);
	bodyMesh.draw(gl);
	
	// This matches the 22.27 matrix step that follows, so wagons in variant 0 start directly
	// behind the locomotive.
	posZ = (float) (posZ - 22.27);
	
	gl.glTranslatef(0, 0, -22.27f);
	if ( (this.wagons != null ) && (this.variant == 0) ) {
		this.wagons.render(gl, posZ);
	}

  }
  
  @Override
  public final float[] getPosition() {
    if ( this.variant == 0 ) {
        return new float[] { -0.9f, 2.72f, -1.4f };
      } else if ( this.variant == 8388608 ) {
        if ( this.wagons != null ) {
          // For example, with 417.60 of wagons z is -22.27 - 417.60 + 1.4 = -438.47; the -20.87
          // without wagons is the same formula with zero length.
          return new float[] { 0.9f, 2.72f, -22.27f - this.wagons.getLength() + 1.4f };
        } else {
          return new float[] { 0.9f, 2.72f, -20.87f }; 
        }
      } else {
        return new float[] { -0.9f, 2.72f, -1.4f };
      }
  }
  
  @Override
  public final boolean isVisible() {
    if ( this.wagons != null ) {
      return this.textureOk && this.wagons.isValid();
    } else {
      return this.textureOk;
    }
  }

}
