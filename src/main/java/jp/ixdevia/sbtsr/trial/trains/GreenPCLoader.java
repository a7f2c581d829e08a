/*
 * Draws a passenger train made of repeated two-car sections from three shared meshes, setting
 * material and texture state on every frame. Construction starts a background load task that is
 * handed this object. The mesh fields are never assigned in this class, so render needs them
 * filled first, and isLoaded just reads the volatile loaded flag. loadTexture uploads the texture
 * on the GL thread and clears valid if decoding runs out of memory. render wraps four drawSection
 * calls with an optional leading car (mode 8388608) or trailing car (mode 0), and each drawSection
 * call advances both the matrix and pos by 49.06.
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

public class GreenPCLoader implements SibirskiWagons {
	MeshRenderer bodyParts ;
	MeshRenderer underfloorParts ;
	MeshRenderer innerParts ;
	private Bitmap bitmap;
	private int textureId ;
	public volatile boolean loaded = false;
	boolean valid = true;
	Context context ;
	private int mode ;

	public GreenPCLoader( Context context , int index ){
		this.context = context ;
		this.mode = index ;
		new Thread(new GreenPCLoadTask( this , this )).start() ;
	}

	private static boolean inView( float pos ) {
		// Open interval: a pos exactly at -47 or 70 counts as out of view.
		return ( pos < 70f && pos > -47.0f ) ;
	}

	/**
	 * Draws a car at the origin and a second car turned 180° about y at -49.06, then the shared
	 * underfloor at the -24.53 midpoint with no view test. Matrix and returned pos both move
	 * 49.06. For example, with pos 100 the front mirror is skipped (100 ≥ 70), the turned car's
	 * underfloor is tested at 50.94 and drawn, and 50.94 is returned.
	 */
	private float drawSection( GL10 gl , float pos ) {
		innerParts.draw( gl ) ;
		bodyParts.draw( gl ) ;
		underfloorParts.draw( gl ) ;
		if( inView( pos ) ) {
			gl.glPushMatrix() ;
			gl.glScalef( -1.0f , 1.0f , 1.0f ) ;
			underfloorParts.draw( gl ) ;
			gl.glPopMatrix() ;
		}
		float tempPos ;
		tempPos = pos + -24.53f ;
		pos = tempPos ;
		// The push keeps the 180° turn local, so the translations after the pop still run along
		// the unturned -z axis.
		gl.glPushMatrix() ;
		gl.glTranslatef( 0.0f , 0.0f , -49.06f ) ;
		gl.glRotatef( 180.0f , 0.0f , 1.0f , 0.0f ) ;
		tempPos = pos + -24.53f;
		innerParts.draw( gl );
		bodyParts.draw( gl );
		if( inView( tempPos ) ) {
			underfloorParts.draw( gl );
		}
		pos = tempPos ;
		gl.glPopMatrix();
		gl.glTranslatef( 0.0f , 0.0f , -24.53f );
		underfloorParts.draw( gl );
		gl.glTranslatef( 0.0f , 0.0f , -24.53f );
		return pos ;
	}

	@Override
	public final void loadTexture( GL10 gl ) {
		int textures[] = new int[1] ;
		gl.glGenTextures( 1 , textures , 0 ) ;
		textureId = textures[0] ;
		BitmapFactory.Options options = new BitmapFactory.Options() ;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444 ;
		options.inPurgeable = true ;
		gl.glBindTexture( GL10.GL_TEXTURE_2D , textureId ) ;
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MAG_FILTER , GL10.GL_LINEAR ) ;
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MIN_FILTER , GL10.GL_LINEAR ) ;
		gl.glTexEnvf( GL10.GL_TEXTURE_ENV , GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE ) ;
		try{
			bitmap = BitmapFactory.decodeResource( context.getResources() , R.drawable.greenpc_texture , options ) ;
			GLUtils.texImage2D( GL10.GL_TEXTURE_2D , 0 , bitmap , 0 ) ;
			bitmap.recycle() ;
		}catch (OutOfMemoryError o){
			Log.w( "GreenPCLoader" , "Out of Memory in loading Textures" ) ;
			valid = false ;
		}
	}

	@Override
	public final void render( GL10 gl , float pos ){
		gl.glMaterialfv( GL10.GL_FRONT_AND_BACK , GL10.GL_AMBIENT ,
				new float[]{ 0.36f , 0.36f , 0.36f , 1.0f } , 0 ) ;
		gl.glMaterialfv( GL10.GL_FRONT_AND_BACK , GL10.GL_DIFFUSE ,
				new float[]{ 0.9f , 0.9f , 0.9f , 1.0f } , 0 ) ;
		gl.glMaterialfv( GL10.GL_FRONT_AND_BACK , GL10.GL_SPECULAR ,
				new float[]{ 0.1f , 0.1f , 0.1f , 1.0f } , 0 ) ;
		gl.glMaterialfv( GL10.GL_FRONT_AND_BACK , GL10.GL_SHININESS ,
				new float[]{ 50.0f , 50.0f , 50.0f , 50.0f } , 0 ) ;

		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// Leading car for mode 8388608. Its mirrored underfloor has no view test, and it shifts
		// pos and the matrix by one car, 24.53.
		if( mode == 8388608 ){
			innerParts.draw(gl);
			bodyParts.draw(gl);
			underfloorParts.draw(gl);
			gl.glPushMatrix();
			gl.glScalef(-1.0f, 1.0f, 1.0f);
			underfloorParts.draw(gl);
			gl.glPopMatrix();
			pos -= 24.53f;
			gl.glTranslatef( 0.0f , 0.0f , -24.53f ) ;
		}

		pos = drawSection( gl , pos );
		pos = drawSection( gl , pos );
		pos = drawSection( gl , pos );
		pos = drawSection( gl , pos );
		// Trailing car for mode 0. It is drawn at the current origin with no car-length
		// translation after it.
		if ( mode == 0 ) {
			innerParts.draw( gl );
			bodyParts.draw( gl );
			underfloorParts.draw( gl );
			gl.glPushMatrix();
			gl.glScalef( -1.0f , 1.0f , 1.0f );
			underfloorParts.draw( gl ) ;
			gl.glPopMatrix() ;
		}
		// The 0.4 gap after the set is applied in every mode.
		gl.glTranslatef( 0.0f , 0.0f , -0.4f ) ;
	}
	@Override
	public final boolean isLoaded() {
		return loaded ;
	}
	@Override
	public final float getLength() {
		// 221.17 = 24.53 leading + 4 × 49.06 + 0.4; 220.77 = 4 × 49.06 + 24.53 for the trailing
		// car. Any other mode also gets 220.77.
		return mode == 8388608 ? 221.17f : 220.77f ;
	}
	@Override
	public final boolean isValid(){
		return valid ;
	}
}
