/*
 * Checks that a named model loads its vertex count and its vertex, normal and texture-coordinate
 * arrays, that a short byte stream reads as zeros past its end, and that a missing model gives no
 * vertices. Also checks how MeshRenderer draws: on GL11 it uploads buffer objects once and then
 * draws from them, and on GL10 it points GL at the mesh's own buffers.
 */
package jp.ixdevia.sbtsr.trial.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.ixdevia.sbtsr.trial.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MeshData and FloatReader reading a model, and MeshRenderer drawing it on GL11 and GL10. */
@RunWith(RobolectricTestRunner.class)
public class MeshTest {

	@Test
	public void aModelReadsItsCountAndArraysAndAShortFileEndsInZeros() throws IOException {
		// With 36 vertices, the test expects 36 × 3 = 108 floats for positions and normals and 36
		// × 2 = 72 for texture coordinates.
		MeshData mesh = new MeshData(RuntimeEnvironment.getApplication(), "driver1");
		assertEquals(36, mesh.getVertexCount());
		assertEquals(108, mesh.getVertexBuffer().capacity());
		assertEquals(108, mesh.getNormalBuffer().capacity());
		assertEquals(72, mesh.getTexCoordBuffer().capacity());
		assertEquals(0.3f, mesh.getVertexBuffer().get(0), 0.0001f);

		// The 9 bytes hold two big-endian floats and one stray byte. Asking for 4 floats gives 1.5
		// and −2, and then zeros: the lone byte does not make a float.
		byte[] bytes = ByteBuffer.allocate(9).putFloat(1.5f).putFloat(-2f).put((byte) 7).array();
		assertArrayEquals(new float[] { 1.5f, -2f, 0f, 0f }, FloatReader.readFloats(new ByteArrayInputStream(bytes), 4), 0f);
		// An asset that does not exist must not throw out of the constructor. It leaves a mesh
		// with a count of 0.
		assertEquals(0, new MeshData(RuntimeEnvironment.getApplication(), "no_such_model").getVertexCount());
	}

	@Test
	public void gl11DrawsFromBuffersMadeOnceAndGl10FromClientArrays() {
		MeshData mesh = new MeshData(RuntimeEnvironment.getApplication(), "track");
		MeshRenderer renderer = new MeshRenderer(mesh);
		RecordingGL gl11 = new RecordingGL(true);
		renderer.draw(gl11.gl);
		// The second draw shows which calls are made only once. Only three glGenBuffers calls are
		// expected, one for each array, so the buffers are created on the first draw alone.
		renderer.draw(gl11.gl);
		assertEquals(3, gl11.count("glGenBuffers"));
		// The last upload is a 108-float array, which is 108 × 4 = 432 bytes.
		assertEquals(108 * 4, gl11.last.get("glBufferData")[1]);
		// An offset of 0 here means the normal pointer is an offset into the bound buffer, not a
		// client array.
		assertEquals(0, gl11.last.get("glNormalPointer")[2]);
		assertArrayEquals(new Object[] { GL10.GL_TRIANGLES, 0, 36 }, gl11.last.get("glDrawArrays"));
		assertEquals(2, gl11.count("glDrawArrays"));

		RecordingGL gl10 = new RecordingGL(false);
		new MeshRenderer(mesh).draw(gl10.gl);
		// Without GL11, no buffer objects are made. Each pointer call gets a FloatBuffer, and for
		// the vertex pointer it must be the mesh's own buffer.
		assertEquals(0, gl10.count("glGenBuffers"));
		assertSame(mesh.getVertexBuffer(), gl10.last.get("glVertexPointer")[3]);
		for (String pointer : new String[] { "glVertexPointer", "glTexCoordPointer", "glNormalPointer" }) {
			Object[] args = gl10.last.get(pointer);
			FloatBuffer array = (FloatBuffer) args[args.length - 1];
			// GL10 client arrays must be direct buffers in native byte order.
			assertTrue(pointer, array.isDirect() && array.order() == ByteOrder.nativeOrder());
		}
		assertArrayEquals(new Object[] { GL10.GL_TRIANGLES, 0, 36 }, gl10.last.get("glDrawArrays"));
		// A renderer with no mesh can still be built. The error only comes when it draws.
		assertThrows(IllegalStateException.class, () -> new MeshRenderer(null).draw(gl10.gl));
	}
}
