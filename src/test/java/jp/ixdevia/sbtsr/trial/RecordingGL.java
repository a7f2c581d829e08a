package jp.ixdevia.sbtsr.trial;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL stand-in for tests, which also counts calls, keeps each call's last arguments and follows
 * where the model-view matrix carries Z (translations, Z scales and half turns about Y).
 */
public final class RecordingGL extends StubGL {
	public final Map<String, Integer> calls = new HashMap<>();
	public final Map<String, Object[]> last = new HashMap<>();
	/** Z of every glDrawArrays, in order. */
	public final List<Float> drawZ = new ArrayList<>();
	/** Every texture unit made active. */
	public final Set<Object> units = new HashSet<>();
	/** Where the current matrix puts local Z 0, and the sign it gives local Z. */
	public float z, scale = 1;
	private final Deque<float[]> stack = new ArrayDeque<>();
	public final GL10 gl;

	public RecordingGL(boolean gl11) {
		gl = proxy(gl11);
	}

	public int count(String name) {
		return calls.getOrDefault(name, 0);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		calls.merge(name, 1, Integer::sum);
		last.put(name, args);
		switch (name) {
		case "glTranslatef": z += scale * (Float) args[2]; break;
		case "glScalef": scale *= (Float) args[2]; break;
		case "glRotatef": if ((Float) args[0] == 180f && (Float) args[2] == 1f) scale = -scale; break;
		case "glPushMatrix": stack.push(new float[] { z, scale }); break;
		case "glPopMatrix": float[] top = stack.pop(); z = top[0]; scale = top[1]; break;
		case "glLoadIdentity": z = 0; scale = 1; break;
		case "glDrawArrays": drawZ.add(z); break;
		case "glActiveTexture": units.add(args[0]); break;
		default: break;
		}
		return super.invoke(proxy, method, args);
	}
}
