package jp.ixdevia.sbtsr.trial.trains;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drawable item without a track offset; it reports its own position and visibility instead.
 */
public abstract interface SibirskiRunnable
{
  public abstract void loadTexture(GL10 gl);

  public abstract boolean isLoaded();

  public abstract boolean isVisible();

  public abstract void render(GL10 gl);

  public abstract float getLength();

  public abstract float[] getPosition();
}
