/*
 * Reads up to a given number of big-endian floats from a stream and then closes it. Reading stops
 * early when fewer than four bytes remain, which leaves the rest of the array at zero. For
 * example, asking for 6 floats from a 17-byte stream fills four of them and leaves two zeros.
 */
package jp.ixdevia.sbtsr.trial.model;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FloatReader {

	static float[] readFloats( InputStream iStream ,int fNum) throws IOException{
		float[] fArray = new float[ fNum ];
		
		BufferedInputStream bis = new BufferedInputStream(iStream);
		DataInputStream dis = new DataInputStream(bis);
		
		// floatを順に格納
		for( int i=0; i <= fArray.length - 1 ; i++ )
		{
			// 残りが4バイト未満なら終了
			dis.mark( 4 );
			// mark/reset rewinds the four peeked bytes, so the check consumes nothing.
			boolean eof = (dis.read() != -1) && ( dis.read() != -1) && (dis.read() != -1) && ( dis.read() != -1);
			dis.reset();
			if( ! eof ) { break; } 
			
			fArray[i] = dis.readFloat();
		}
		
		dis.close();
		bis.close();
		iStream.close();
		
		return fArray;
	}
	
	
}
