/*
 * Draws a long passenger set from separate baggage, dining and coach meshes under one texture.
 * Construction starts a background load task that is handed this object, and render needs the mesh
 * fields filled first, since this class never assigns them. Along -z, render lays out an optional
 * baggage section at the front (mode 0), three drawPair calls, a middle car, three more pairs, a
 * closing underfloor, and an optional baggage section at the back (mode 8388608). drawSection and
 * drawPair each advance both the matrix and pos by 49.06, so render leaves the caller's matrix
 * shifted by the drawn length.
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

public class RossiyaLoader implements SibirskiWagons {
	MeshRenderer baggageInner;
	MeshRenderer coachUnderfloor;
	MeshRenderer diningInner;
	MeshRenderer baggageUnderfloor;
	MeshRenderer baggageBody;
	MeshRenderer diningBody;
	MeshRenderer coachBody;
	MeshRenderer coachInner;
	private int textureId;
	private Bitmap bitmap;
	public volatile boolean loaded = false;
	boolean valid = true;
	private int mode ;
	Context context ;

	public RossiyaLoader( Context context , int index ) {
		this.context = context ;
		this.mode = index ;
		new Thread(new RossiyaLoadTask(this, this)).start();
	}

	private static boolean inView(float pos) {
		return (pos < 70.0F && pos > -47.0F);
	}

	/**
	 * Draws a baggage car at the origin and a turned one at -49.06, each with a midpoint
	 * underfloor shown only when its view test passes. Matrix and returned pos move 49.06. For
	 * example, with pos 80, f = 55.47 passes so the first midpoint underfloor draws, and pos
	 * becomes 30.94, which also passes.
	 */
	private float drawSection(GL10 gl, float pos) {
		this.baggageInner.draw(gl);
		this.baggageBody.draw(gl);
		this.baggageUnderfloor.draw(gl);
		float f = (float) (pos + -24.530000000000001D);
		if (inView(f)) {
			gl.glPushMatrix();
			gl.glTranslatef(0.0F, 0.0F, -24.53F);
			gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
			this.baggageUnderfloor.draw(gl);
			gl.glPopMatrix();
		}
		gl.glPushMatrix();
		gl.glTranslatef(0.0F, 0.0F, -49.06F);
		gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
		pos = (float) (f + -24.530000000000001D);
		this.baggageInner.draw(gl);
		this.baggageBody.draw(gl);
		this.baggageUnderfloor.draw(gl);
		if (inView(pos)) {
			// This push runs inside the turned frame, so its -24.53 step lands at -24.53 in the
			// section's frame, and the second 180° turn faces the mesh the original way.
			gl.glPushMatrix();
			gl.glTranslatef(0.0F, 0.0F, -24.53F);
			gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
			this.baggageUnderfloor.draw(gl);
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
		gl.glTranslatef(0.0F, 0.0F, -49.06F);
		return pos;
	}

	/**
	 * A car, a turned car 49.06 back and the coach underfloor between them; the matrix and the
	 * returned pos both move 49.06.
	 */
	private float drawPair(GL10 gl, float pos) {
		this.diningBody.draw(gl);
		this.coachBody.draw(gl);
		this.coachUnderfloor.draw(gl);
		// This test uses the incoming pos, while the turned car's underfloor below is tested at
		// pos - 24.53.
		if (inView(pos)) {
			gl.glPushMatrix();
			gl.glTranslatef(0.0F, 0.0F, -24.53F);
			gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
			this.coachUnderfloor.draw(gl);
			gl.glPopMatrix();
		}
		// Moving to the midpoint before the push means the nested -24.53 places the turned car at
		// -49.06 from the pair's start.
		gl.glTranslatef(0.0F, 0.0F, -24.53F);
		float f = (float) (pos + -24.530000000000001D);
		pos = (float) (f + -24.530000000000001D);
		gl.glPushMatrix();
		gl.glTranslatef(0.0F, 0.0F, -24.53F);
		gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
		this.diningBody.draw(gl);
		this.coachBody.draw(gl);
		if (inView(f)) {
			this.coachUnderfloor.draw(gl);
		}
		gl.glPopMatrix();
		// The midpoint underfloor is always drawn, with no view test.
		this.coachUnderfloor.draw(gl);
		gl.glTranslatef(0.0F, 0.0F, -24.53F);
		return pos;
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
		try {
			this.bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.vagons_texture, options);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
			this.bitmap.recycle();
			return;
		} catch (OutOfMemoryError e) {
			Log.w("RossiyaLoader", "Out of Memory in loading Textures");
			this.valid = false;
		}
	}

	@Override
	public final void render( GL10 gl, float pos) {
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] { 0.36F, 0.36F, 0.36F, 1.0F }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] { 0.9F, 0.9F, 0.9F, 1.0F }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, new float[] { 0.1F, 0.1F, 0.1F, 1.0F }, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, new float[] { 50.0F, 50.0F, 50.0F, 50.0F }, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		gl.glDisable(GL10.GL_CULL_FACE);
		// mode 0 puts a baggage section at the front; mode 8388608 puts one at the back instead.
		if (this.mode == 0) {
			pos = drawSection(gl, pos);
		}
		for (int i = 0; i < 3; ++i) {
			pos = drawPair(gl, pos);
		}
		// The middle car draws the inner meshes rather than the bodies that drawPair uses, and
		// advances only 24.53.
		this.diningInner.draw(gl);
		this.coachInner.draw(gl);
		this.coachUnderfloor.draw(gl);
		
		if (inView(pos) ) {
			gl.glPushMatrix();
			gl.glTranslatef(0.0F, 0.0F, -24.53F);
			gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
			this.coachUnderfloor.draw(gl);
			gl.glPopMatrix();
		}
		gl.glTranslatef(0.0F, 0.0F, -24.53F);
		pos -= 24.530000000000001F;
		for (int i = 0; i < 3; ++i) {
			pos = drawPair(gl, pos);
		}
		gl.glPushMatrix();
		// A turned underfloor at the current origin closes the last pair; it has no view test.
		gl.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
		this.coachUnderfloor.draw(gl);
		gl.glPopMatrix();
		if (this.mode == 8388608){
            // The returned pos is dropped because nothing is drawn after this section.
            drawSection(gl, pos);
            // Only the rear-section mode adds the 0.4 gap.
            gl.glTranslatef(0.0F, 0.0F, -0.4F);
		}
	}

	@Override
	public final boolean isLoaded() {
		return this.loaded;
	}

	@Override
	public final float getLength() {
		// 368.35 = 6 × 49.06 + 24.53 + 49.06 + 0.4, matching mode 8388608's translations. 367.95
		// drops the 0.4 and matches mode 0's. Any other mode also returns 367.95.
		if (this.mode == 8388608) {
			return 368.35F;
		} else {
			return 367.95F;
		}
	}

	@Override
	public final boolean isValid(){
		return valid ;
	}
}
