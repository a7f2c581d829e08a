/*
 * Represents a VL80 locomotive unit for the renderer, with an optional linked car drawn before or
 * after it. The constructor starts a VL80LoadTask thread that fills bodyModel and innerModel and
 * then sets ready. loadTexture runs with a GL10 handle to upload the texture and then forwards the
 * call to the linked car. isLoaded, getLength, isVisible and render each combine this unit's own
 * state with the linked car's, and facing decides the drawing order.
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

public class VL80Loader implements
        SibirskiRunnable {
	Context context;
	private int facing;
	private float offset;
	private SibirskiWagons linkedCar = null;
	MeshRenderer bodyModel;
	MeshRenderer innerModel;
	private int textureId;
	/**
	 * Volatile because the loader thread writes it and isLoaded reads it from another thread.
	 */
	public volatile boolean ready = false;
	private Bitmap		textureBitmap;
	boolean loadOk = true;
	
	public VL80Loader(final Context con, int facing) {
		context = con;
		this.facing = facing;
		// The thread starts before the three-argument constructor assigns linkedCar. The task only
		// touches the mesh fields and ready, so that ordering does not affect it.
		new Thread(new VL80LoadTask(this,this)).start();
	}

	public VL80Loader(final Context con, int facing, SibirskiWagons car) {
		this(con, facing);
		linkedCar = car;
		this.facing = facing;
	}

	public final void setOffset(float offs) {
		offset = offs;
	}
	
	@Override
	public final void loadTexture(GL10 gl) {
		// テクスチャの生成
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		Log.d("VL80Loader", "Texture id:" + textureId);

		// テクスチャのフィルタ設定
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// テクスチャ環境の設定
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		// テクスチャ読み込みのオプション設定
		BitmapFactory.Options imgOption = new BitmapFactory.Options();
		// ARGB_4444 stores two bytes per pixel instead of four for ARGB_8888, trading colour depth
		// for memory.
		imgOption.inPreferredConfig = Bitmap.Config.ARGB_4444;
		imgOption.inPurgeable = true; // 解放フラグ

		try {
			textureBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.vl80_texture, imgOption);
		    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureBitmap, 0);
		    // texImage2D has already copied the pixels into the bound GL texture, so the Java-side
		    // bitmap can be freed immediately.
		    textureBitmap.recycle();
	    }
	    catch (OutOfMemoryError e) {
	      Log.w("VL80Loader", "Out of Memory in loading Textures");
	      loadOk = false;
	    }
	    // Runs even after a failed upload, so the linked car still loads its own texture.
	    if (linkedCar != null)
	      linkedCar.loadTexture(gl);
		}
	
	@Override
	public final boolean isLoaded() {
		// True only when both this unit's mesh thread and the linked car report loaded.
		if (linkedCar != null)
			return ready && linkedCar.isLoaded();
		else
			return ready;
	}

	@Override
	public final float getLength() {
		// Each VL80 unit spans 32 units along z. For example, with a linked car of length 20 this
		// returns 52.
		if (linkedCar != null)
			return 32.0f + linkedCar.getLength();
		else
			return 32.0f;
	}

	@Override
	public final void render(GL10 gl) {
	  gl.glActiveTexture(GL10.GL_TEXTURE0);
	  gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		float compOffs = offset;
		// When facing is 8388608, the linked car is drawn first at the current offset and compOffs
		// moves back by its length. When facing is 0, the linked car is drawn after this unit
		// instead. Any other facing value never draws the linked car.
		if (linkedCar != null)
			if (facing == 8388608) {
				linkedCar.render(gl, compOffs);
				compOffs -= linkedCar.getLength();
			}
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// The pair is drawn twice: once in place, then 32 units back along z and turned 180
		// degrees about y, giving a second copy facing the other way. Culling stays off so that
		// both copies show their faces from either side.
		innerModel.draw(gl);
		bodyModel.draw(gl);
		gl.glPushMatrix();
		gl.glTranslatef(0.0f, 0.0f, -32.0f);
		gl.glRotatef(180.0f, 0.0f, 1.0f, 0.0f);
		innerModel.draw(gl);
		bodyModel.draw(gl);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_CULL_FACE);
		// Unlike the translate inside push/pop, this one persists. Whatever is drawn next,
		// including the linked car when facing is 0, therefore starts 32 units further back,
		// matching compOffs.
		gl.glTranslatef(0.0f, 0.0f, -32.0f);
		compOffs -= 32.0f;
		if (linkedCar != null)
			if (facing == 0)
				linkedCar.render(gl, compOffs);
	}

	@Override
	public final float[] getPosition() {
		// facing 0 and any unrecognised value give the same point near the front. For 8388608 the
		// point is measured from the far end: a linked car of length 20 gives -32 - 20 + 1.6 =
		// -50.4, and with no linked car the result is -32 + 1.6 = -30.4.
		return (facing == 0 ? new float[] { -0.90f, 2.62f,
				-1.6f }
				: facing == 8388608 ? linkedCar != null ? new float[] {
						0.90f, 2.62f, -32.0f - linkedCar.getLength() + 1.6f }
						: new float[] { 0.90f, 2.62f, -30.4f } : new float[] {
						-0.90f, 2.62f, -1.6f });
	}

	@Override
	public final boolean isVisible() {
		// Visibility ignores ready and uses the linked car's isValid, not its isVisible.
		if (linkedCar != null)
			return loadOk && linkedCar.isValid();
		else return loadOk;
	}

}
