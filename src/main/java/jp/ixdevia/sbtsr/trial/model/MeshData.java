/*
 * Loads a mesh from an asset folder. The folder holds vnum, a big-endian int vertex count, and
 * vert, norm and tex, which are flat float arrays with 3, 3 and 2 values per vertex. The count
 * decides how many floats are read. Each array is then copied into a direct, native-order
 * FloatBuffer that is rewound to position 0, ready for OpenGL pointer or buffer-data calls. Any
 * failure while reading sets the count to 0 and keeps whatever arrays were already read, so
 * drawing it renders no triangles.
 */
package jp.ixdevia.sbtsr.trial.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 3Dモデルデータを保持します
 */
public final class MeshData 
{
	private List quadList = new ArrayList();
	private List triList = new ArrayList();
	private List lineList = new ArrayList();

	private Queue quadQueue = new LinkedList();
	private Queue triQueue = new LinkedList();
	private Queue lineQueue = new LinkedList();

	/** 頂点座標の配列 */
	private float[] vertices = new float[0];

	/** 法線の配列 */
	private float[] normals = new float[0];

	/** テクスチャ座標の配列 */
	private float[] texCoords = new float[0];


	private FloatBuffer vertexBuffer;
	private FloatBuffer normalBuffer;
	private FloatBuffer texCoordBuffer;
	
	/**
	 * Number of vertices drawn. When loading succeeds, each array is sized from this count and
	 * zero-padded if its asset file is short.
	 */
	private int vertexCount = 0;
	
	/**
	 * コンストラクタ。
	 * データの内容は空になります。
	 */
	protected MeshData() 
	{
		super();
	}
	

	/**
	 * コンストラクタ。
	 * @param assetName 使用する３Dモデルデータのフォルダ
	 */
	public MeshData( Context context, String assetName ) 
	{
	  final QueueState state = new QueueState();
	  final long start = System.currentTimeMillis();

	  try 
	  {
		String fileName=assetName;
		// Adds a slash so the name works as a folder prefix; for example, "track" becomes "track/"
		// and the vertices come from "track/vert".
		if(!fileName.endsWith("/") ) 
		{
			fileName=assetName+"/";
		}
		
		AssetManager am = context.getAssets();
		
		InputStream vnumIs = am.open(fileName+"vnum");
		BufferedInputStream bis = new BufferedInputStream(vnumIs);
		DataInputStream dis = new DataInputStream(bis);
		int vnum = dis.readInt();
		
		// Closing the DataInputStream also closes the buffered and asset streams under it.
		dis.close();
		
		Log.d("IntReader", "reversed int:"+vnum);
		
		// Every read below is sized from this value; for example, vnum 36 asks for 108 vertex
		// floats, 108 normal floats and 72 texture floats.
		this.vertexCount = vnum;
		// 頂点座標を代入。
		this.vertices = FloatReader.readFloats(am.open(fileName+"vert"), this.vertexCount * 3);
		// 法線を代入。		
		this.normals = FloatReader.readFloats(am.open(fileName+"norm"), this.vertexCount * 3);
		// UV座標を代入。		
		this.texCoords =FloatReader.readFloats(am.open(fileName+"tex"), this.vertexCount * 2);
	    
	  }catch(Exception e){
		  // A failed read is printed and leaves a model of no vertices, which draws nothing.
		  e.printStackTrace();
		  this.vertexCount = 0;
	  }
		
	  // 頂点座標をFloatBufferにします
	  ByteBuffer verticesBuffer = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / 8);
	  // OpenGL reads the floats from direct memory in native byte order. The byte size is the
	  // float count times 4, so 108 floats need 432 bytes.
	  verticesBuffer.order(ByteOrder.nativeOrder());
	  this.vertexBuffer = verticesBuffer.asFloatBuffer().put(vertices);
	  // put leaves the position at the end, so it is rewound to let drawing start at the first
	  // float.
	  this.vertexBuffer.position(0);
	  
	  // 法線をFloatBufferにします
	  ByteBuffer normalsBuffer = ByteBuffer.allocateDirect(normals.length * Float.SIZE / 8);
	  normalsBuffer.order(ByteOrder.nativeOrder());
	  this.normalBuffer = normalsBuffer.asFloatBuffer().put(normals);
	  this.normalBuffer.position(0);
	  
	  // UV座標をFloatBufferにします
	  ByteBuffer texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * Float.SIZE / 8);
	  texCoordBuffer.order(ByteOrder.nativeOrder());
	  this.texCoordBuffer = texCoordBuffer.asFloatBuffer().put(texCoords);
	  this.texCoordBuffer.position(0);
	  
	  
	}
	
	
	public final int getVertexCount() {
		return vertexCount;
	}
	
	/**
	 * FloatBufferにした頂点座標の配列を取得します。
	 * @return 頂点座標のFloatBuffer表現
	 */
	public final FloatBuffer getVertexBuffer() 
	{
		return vertexBuffer;
	}

	/**
	 * FloatBufferにした法線の配列を取得します。
	 * @return 法線のFloatBuffer表現
	 */
	public final FloatBuffer getNormalBuffer() 
	{
		return normalBuffer;
	}

	/**
	 * FloatBufferにしたテクスチャ座標の配列を取得します。
	 * @return テクスチャ座標のFloatBuffer表現
	 */
	public final FloatBuffer getTexCoordBuffer() 
	{
		return texCoordBuffer;
	}
	
}
