package jp.ixdevia.sbtsr.trial;

import android.content.Context;
import android.graphics.Bitmap;

import jp.ixdevia.sbtsr.trial.model.MeshData;
import jp.ixdevia.sbtsr.trial.model.MeshRenderer;

/**
 * holds the texture and the model of the engineer.
 */
public final class TextureHolder {
	/** the texture of engineer. */
	int textureId;

	/** associated application context. */
	Context context;

	/** bitmap holding the face of the engineer. */
	Bitmap driverBitmap;

	/** 3D driver object. */
	MeshRenderer driverModel;

	/**
	 * Constructor.
	 * @param ctx the associated application context.
	 */
	public TextureHolder(final Context ctx) {
		this.context = ctx;
		// The model is built here. textureId and driverBitmap are filled in onSurfaceCreated,
		// which recycles the bitmap right after upload.
		this.driverModel = new MeshRenderer(new MeshData(this.context, "driver1"));
	}
}
