/*
 * Draws the track and its trolley poles from two asset meshes that share one texture decoded from
 * the track drawable. The constructor decodes the bitmap and builds the meshes. loadTexture must
 * run on the GL thread before the first draw; it uploads the bitmap to a new texture and then
 * recycles it, so it can run only once per instance. draw binds that texture and draws the pole
 * mesh at z offsets of -100, 0, 100 and 200 from the current matrix, then draws the track.
 */
package jp.ixdevia.sbtsr.trial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

public final class TrackRenderer
{

	  private Context context;
	  private MeshRenderer torollypoleMesh;
	  private MeshRenderer trackMesh;
	  private Bitmap bitmap;
	  private int textureId;
	  
	  TrackRenderer(Context context) 
	  {
	    super();
	    this.context = context;
	    this.bitmap = BitmapFactory.decodeResource( this.context.getResources(), R.drawable.track );
	    this.torollypoleMesh = new MeshRenderer( new MeshData(this.context, "torollypole_obj") );
	    this.trackMesh = new MeshRenderer( new MeshData(this.context, "track") );
	  }

	  public final void loadTexture(GL10 gl) 
	  {	    
	    int[] textures = new int[1];
	    gl.glGenTextures(1, textures, 0);
	    this.textureId = textures[0];
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                                          GL10.GL_TEXTURE_MIN_FILTER,
	                                   GL10.GL_NEAREST);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                                          GL10.GL_TEXTURE_MAG_FILTER,
	                                  GL10.GL_LINEAR);	   
	    gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
	                                  GL10.GL_TEXTURE_ENV_MODE,
	                                  GL10.GL_MODULATE);

	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	    bitmap.recycle();
	  }
	  
	  public final void draw(GL10 gl) 
	  {
	    gl.glActiveTexture( GL10.GL_TEXTURE0);
	    gl.glBindTexture( GL10.GL_TEXTURE_2D, textureId );
	    // MeshRenderer never enables the texture coordinate array, so the caller enables it here.
	    gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
	    
	    torollypoleMesh.draw(gl);
	    
	    // 1つ奥のトロリーポール
	    gl.glPushMatrix();
	    gl.glTranslatef(0, 0, 100.0f);
	    torollypoleMesh.draw(gl);
	    
	    // 2つ奥のトロリーポール
	    gl.glTranslatef(0, 0, 100.0f);
	    // This pole is 200 ahead, because the second translate adds to the first inside the same
	    // push.
	    torollypoleMesh.draw(gl);
	    gl.glPopMatrix();
	    
	    // 1つ手前のトロリーポール
	    gl.glPushMatrix();
	    // A separate push and pop keeps this -100 offset from adding to the ones above.
	    gl.glTranslatef(0, 0, -100.0f);
	    torollypoleMesh.draw(gl);
	    gl.glPopMatrix();
	    
	    trackMesh.draw(gl);
	  }
}
