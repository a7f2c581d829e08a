/*
 * Draws a freight train of up to 39 tank cars from shared meshes under one texture, each car 13.57
 * units long along -z. The constructor starts a background thread running a load task that is
 * handed this object. isLoaded only reads the volatile loaded flag, which nothing in this class
 * sets. loadTexture must run on the GL thread before render, and an out-of-memory decode clears
 * valid instead of throwing. render walks layout and translates one car length per car, so the
 * caller's matrix ends shifted back by the drawn length.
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

public class FreightTank22_1 implements SibirskiWagons {
	// One row per car; the second entry picks the body and upper variant
	private static int[][] layout;
	private int textureId;
	private Bitmap bitmap;
	MeshRenderer bodyParts[];
	MeshRenderer upperParts[];
	MeshRenderer chassis;

	volatile boolean loaded = false;
	boolean valid = true;
	private int mode;
	Context context;

    public FreightTank22_1( Context context , int index ) {
        this.context = context ;
        mode = index ;
        new Thread(new FreightTank22LoadTask(this, this)).start();
    }
	
	static {
		// 39 rows. With mode 0 or 8388608 every row is drawn; any other mode skips the last row.
		layout = new int[][]{
			{0,0},{0,0},{0,3},{0,3},{0,2},{0,3},{0,0},{0,3},{0,2},{0,1},
			{0,3},{0,3},{0,2},{0,1},{0,2},{0,3},{0,3},{0,0},{0,0},{0,3},
			{0,3},{0,3},{0,2},{0,3},{0,0},{0,3},{0,2},{0,1},{0,3},{0,3},
			{0,2},{0,1},{0,2},{0,3},{0,3},{0,0},{0,0},{0,3},{0,3}
		} ;
	}

	@Override
	public final void loadTexture( GL10 gl ) {
		int[] textures = new int[1] ;
		gl.glGenTextures( 1 , textures , 0 ) ;
		textureId = textures[0] ;
		BitmapFactory.Options options = new BitmapFactory.Options() ;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444 ;
		options.inPurgeable = true ;
		gl.glBindTexture( GL10.GL_TEXTURE_2D , textureId ) ;
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MIN_FILTER,
	                GL10.GL_LINEAR ) ;
		gl.glTexParameterf( GL10.GL_TEXTURE_2D , GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR ) ;
		gl.glTexEnvf( GL10.GL_TEXTURE_ENV , GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE ) ;
		
		try {
			bitmap = BitmapFactory.decodeResource( context.getResources() , R.drawable.freight1_texture , options) ;
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0) ;
			bitmap.recycle() ;
		} catch (OutOfMemoryError o) {
			Log.w( "FreightTank22_1" , "Out of Memory in loading Textures" ) ;
			valid = false ;
		}
	}
	@Override
	public final void render( GL10 gl , float pos ) {
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glDisable( GL10.GL_CULL_FACE ) ;
		int i = 0;
		// With mode 8388608, row 0 is drawn up front with its mirrored half shown regardless of
		// pos, and the loop then starts at row 1.
		if( mode == 8388608 ){
			i = 1;
			chassis.draw(gl);
			bodyParts[ layout[ 0 ][ 1 ] ].draw(gl);
			upperParts[ layout[ 0 ][ 1 ] ].draw(gl);
			gl.glPushMatrix();
			// Scaling x by -1 draws an x-mirrored copy of the chassis and upper part from the same
			// meshes.
			gl.glScalef(-1.0f, 1.0f, 1.0f);
			chassis.draw(gl);
			upperParts[0].draw(gl);
			gl.glPopMatrix();
			gl.glTranslatef( 0.0f , 0.0f , -13.57f ) ;
			pos -= 13.57f;
		}
		// Runs layout.length - 1 = 38 times; i is offset from j by the start value, so with mode
		// 8388608 it covers rows 1..38 and otherwise rows 0..37.
		for( int j = 0 ; j < layout.length - 1 ; j++ , i++ ) {
			chassis.draw( gl ) ;
			bodyParts[ layout[i][1] ].draw( gl ) ;
			upperParts[ layout[i][1] ].draw( gl ) ;
			// The mirrored half is drawn only while the car's pos lies strictly between -47 and
			// 70. For example, starting at pos 100, the third car (72.86) is skipped and the
			// fourth (59.29) is drawn.
			if( pos < 70.0f && pos > -47.0f ) {
				gl.glPushMatrix() ;
				gl.glScalef( -1.0f , 1.0f , 1.0f ) ;
				chassis.draw( gl ) ;
				upperParts[ layout[i][1] ].draw( gl ) ;
				gl.glPopMatrix() ;
			}
			gl.glTranslatef( 0.0f , 0.0f , -13.57f ) ;
			pos -= 13.57f ;
		}
		// In mode 0 the loop leaves i at 38, so this draws the last row, with its mirror shown
		// regardless of pos.
		if ( mode == 0 ) {
			chassis.draw( gl ) ;
			bodyParts[ layout[i][1] ].draw( gl ) ;
			upperParts[ layout[i][1] ].draw( gl ) ;
			gl.glPushMatrix() ;
			gl.glScalef( -1.0f , 1.0f , 1.0f ) ;
			chassis.draw( gl ) ;
			upperParts[ layout[i][1] ].draw( gl ) ;
			gl.glPopMatrix();
			gl.glTranslatef( 0.0f , 0.0f , -13.57f ) ;
		}
	}
	@Override
	public final boolean isLoaded() {
		return loaded ;
	}
	@Override
	public final float getLength() {
		// 529.23 = 39 cars × 13.57, the total translation when 39 cars are drawn.
		return 529.23f ;
	}
	@Override
	public final boolean isValid(){
		return valid ;
	}
}
