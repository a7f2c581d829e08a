package jp.ixdevia.sbtsr.trial;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the phone's OpenGL ES 1.x driver, which this machine does not have. It is a plain
 * GL10, or GL11, that hands out fresh names for glGenTextures and glGenBuffers and does nothing
 * else: it draws nothing and every other call returns zero, false or null.
 */
public class StubGL implements InvocationHandler {

	/** The last name handed out. */
	private int lastName;

	/**
	 * A GL stand-in.
	 * @param gl11 {@code true} for a GL11 (with vertex buffer objects), {@code false} for a GL10.
	 */
	public static GL10 create(boolean gl11) {
		return new StubGL().proxy(gl11);
	}

	/** A GL10, or GL11, whose calls this handler answers. */
	protected final GL10 proxy(boolean gl11) {
		Class<?> type = gl11 ? GL11.class : GL10.class;
		return (GL10) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
			int count = (Integer) args[0];
			for (int i = 0; i < count; i++) {
				if (args[1] instanceof int[]) {
					((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
				} else {
					IntBuffer names = (IntBuffer) args[1];
					names.put(names.position() + i, ++lastName);
				}
			}
		} else if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("toString")) {
			return "StubGL";
		}
		Class<?> result = method.getReturnType();
		return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
	}
}
