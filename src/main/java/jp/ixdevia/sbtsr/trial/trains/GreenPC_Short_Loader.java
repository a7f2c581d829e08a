/*
 * Draws a short version of the same passenger train: one two-car section, with an optional leading
 * car (mode 8388608) and trailing car (mode 0). It uses the greenpc_texture resource and the same
 * material values. Construction starts a background thread with a load task that is handed this
 * object. The mesh fields are not assigned in this class, so render depends on them being filled
 * first. loadTexture must run on the GL thread; an out-of-memory decode clears valid instead of
 * throwing. Each car steps the matrix 24.53 along -z.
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

public class GreenPC_Short_Loader implements SibirskiWagons {
	MeshRenderer bodyParts ;
	MeshRenderer underfloorParts ;
	MeshRenderer innerParts ;
	private Bitmap bitmap;
	private int textureId ;
	public volatile boolean loaded = false;
	boolean valid = true;
	Context context ;
	private int mode ;

	public GreenPC_Short_Loader(Context context, int index) {
		this.context = context ;
		this.mode = index ;
		new Thread(new GreenPCShortLoadTask(this, this)).start();
	}

	/**
	 * Open interval: a pos exactly at -47 or 70 is treated as out of view.
	 */
	private static boolean inView(float pos) {
		return (pos < 70.0F && pos > -47.0F);
	}

	@Override
	public final void loadTexture( GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		this.textureId = textures[0];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		try
		{
			this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.greenpc_texture, options);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
			this.bitmap.recycle();
			return;
		}
		catch (OutOfMemoryError e)
		{
			Log.w("GreenPCLoader", "Out of Memory in loading Textures");
			this.valid = false;
		}
	}

	@Override
	public final void render( GL10 gl, float pos) {
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] { 0.36F, 0.36F, 0.36F, 1.0F }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] { 0.9F, 0.9F, 0.9F, 1.0F }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[] { 0.1F, 0.1F, 0.1F, 1.0F }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, new float[] { 50.0F, 50.0F, 50.0F, 50.0F }, 0);
		// With culling off, both faces of every triangle are drawn.
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		// Leading car for mode 8388608. Its mirrored underfloor is drawn without a view test, and
		// pos and the matrix move one car, 24.53.
		if (this.mode == 8388608) {
			this.innerParts.draw(gl);
			this.bodyParts.draw(gl);
			this.underfloorParts.draw(gl);
			gl.glPushMatrix();
			gl.glScalef(-1.0F, 1.0F, 1.0F);
			this.underfloorParts.draw(gl);
			gl.glPopMatrix();
			pos -= 24.53F;
			gl.glTranslatef(0.0F, 0.0F, -24.53F);
		}
		this.innerParts.draw(gl);
		this.bodyParts.draw(gl);
		this.underfloorParts.draw(gl);
		if (inView(pos)) {
			gl.glPushMatrix();
			gl.glScalef(-1.0F, 1.0F, 1.0F);
			this.underfloorParts.draw(gl);
			gl.glPopMatrix();
		}
		// nextPos is the midpoint, and the turned car's test below uses nextPos - 24.53, that is
		// pos - 49.06. For example, with pos 60 the front mirror is drawn, and the turned
		// underfloor is tested at 10.94 and drawn.
		float nextPos = pos - 24.53F;
		// The push keeps the 180° turn local; after the pop, the shared midpoint underfloor is
		// drawn and the matrix moves on to -49.06.
		gl.glPushMatrix();
		gl.glTranslatef(0.0F, 0.0F, -49.06F);
		gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
		this.innerParts.draw(gl);
		this.bodyParts.draw(gl);
		if (inView(nextPos - 24.53F)) {
			this.underfloorParts.draw(gl);
		}
		gl.glPopMatrix();
		gl.glTranslatef(0.0F, 0.0F, -24.53F);
		this.underfloorParts.draw(gl);
		gl.glTranslatef(0.0F, 0.0F, -24.53F);
		// Trailing car for mode 0. Unlike GreenPCLoader, it also translates by one car length
		// afterwards.
		if (this.mode == 0) {
			this.innerParts.draw(gl);
			this.bodyParts.draw(gl);
			this.underfloorParts.draw(gl);
			gl.glPushMatrix();
			gl.glScalef(-1.0F, 1.0F, 1.0F);
			this.underfloorParts.draw(gl);
			gl.glPopMatrix();
			gl.glTranslatef(0.0F, 0.0F, -24.53F);
		}
		// The 0.4 gap after the set is applied in every mode.
		gl.glTranslatef(0.0F, 0.0F, -0.4F);
	}

	@Override
	public final boolean isLoaded() {
	    return this.loaded;
	}

	@Override
	public final float getLength() {
	   // 73.99 = 3 × 24.53 + 0.4 and 73.59 = 3 × 24.53. Any other mode also returns 73.59.
	   if (this.mode == 8388608) {
	      return 73.990005F;
	   } else {
	      return 73.590004F;
	    }
	}

	@Override
	public final boolean isValid() {
	    return this.valid;
	}
}
