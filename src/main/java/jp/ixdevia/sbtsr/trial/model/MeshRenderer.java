/*
 * Draws one MeshData as a list of triangles, three vertices each, with vertex, texture-coordinate
 * and normal arrays. The first draw picks a path from the GL object. With a GL11 context it copies
 * the three buffers into vertex buffer objects once and later draws by binding each one. Otherwise
 * every draw points OpenGL at the MeshData's FloatBuffers directly. Because the buffers are made
 * during the first draw, that call must happen on the GL thread with a current context.
 */
package jp.ixdevia.sbtsr.trial.model;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * 3Dモデルデータの描画を行います
 */
public final class MeshRenderer 
{

	/** 3Dモデルのデータを保持したオブジェクト */
	private MeshData model = null;
	
	
	// Vertex Buffer Objectのサポートがあるか。
	private boolean useVbo = false;

	// 初期化が完了しているか
	private boolean initialized = false;

	// オブジェクトの識別子
	private int vboVertex;
	private int vboTexCoord;
	private int vboNormal;
	

	/**
	 * コンストラクタ。
	 * @param model 描画する3Dモデルのデータ
	 */
	public MeshRenderer( MeshData model ) 
	{
		super();
		this.model = model;
	}



	/**
	 * モデルを描画します。
	 * @param gl GLコンテキスト
	 */
	public final void draw( GL10 gl ) 
	{
		// A null model is rejected at draw time, not at construction.
		if( this.model == null ) 
		{
			throw new IllegalStateException();
		}

		// The flag is set after the first pass on either path, so the GL11 check and the uploads
		// happen only once per renderer.
		if ( this.initialized == false ) 
		{
			if( gl instanceof GL11 ) 
			{
				// 対応しているなら、OpenGL ES 1.1のVBOでレンダリングする。
				this.useVbo = true;
				GL11 gl11 = (GL11)gl;

				// One id array serves all three glGenBuffers calls; each id is copied to its field
				// before the next call overwrites it.
				int[] buffers = new int[1];

				// バッファを作成
				gl11.glGenBuffers(1, buffers, 0);

				this.vboVertex = buffers[0];

				// 頂点をVBOに割り当て
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vboVertex );
				// The size in bytes is the float capacity times 4, so 108 floats upload 432 bytes.
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, this.model.getVertexBuffer().capacity() *  Float.SIZE / 8, this.model.getVertexBuffer(), GL11.GL_STATIC_DRAW);
				
				// Binding 0 makes later pointer calls elsewhere read client memory again instead
				// of this buffer.
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);	// 番号０のバッファを設定
				
				// UV座標をVBOに割り当て
				
				gl11.glGenBuffers(1, buffers, 0);
				this.vboTexCoord = buffers[0];
							
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vboTexCoord );
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, this.model.getTexCoordBuffer().capacity() * Float.SIZE / 8, this.model.getTexCoordBuffer(), GL11.GL_STATIC_DRAW);
				
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
				

				// 法線をVBOに割り当て
				gl11.glGenBuffers(1, buffers, 0);

				this.vboNormal = buffers[0];
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vboNormal );
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, this.model.getNormalBuffer().capacity() * Float.SIZE / 8, this.model.getNormalBuffer(), GL11.GL_STATIC_DRAW );
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

				// 頂点配列を有効化
				gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);

			} 
			else 
			{
				// VBOのサポートが無いので、クライアント側の配列で描画します
				this.useVbo = false;
			}

			this.initialized = true;
		}
		
		if ( this.useVbo == true ) 
		{
			GL11 gl11 = (GL11)gl;

			// 頂点配列を有効化
			gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vboVertex);	//３次元座標用
			// While a buffer is bound, the last argument is a byte offset into it, and 0 starts at
			// the first vertex.
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0 );
			
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vboTexCoord); //テクスチャ座標用 
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0 );
			
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, this.vboNormal);	//法線用
			gl11.glNormalPointer(GL10.GL_FLOAT, 0, 0);
			
			// Every three vertices make one triangle, so 36 vertices draw 12.
			gl11.glDrawArrays(GL10.GL_TRIANGLES, 0, this.model.getVertexCount());
			
			//一度許可したものは戻す。
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

			
		} 
		else 
		{
			// On the client-side path OpenGL reads each FloatBuffer from its current position,
			// which MeshData left at 0.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.model.getVertexBuffer());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.model.getTexCoordBuffer());
			gl.glNormalPointer(GL10.GL_FLOAT, 0, this.model.getNormalBuffer());
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.model.getVertexCount());
		}
	}

}
