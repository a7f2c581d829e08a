package jp.ixdevia.sbtsr.trial.trains;

import javax.microedition.khronos.opengles.GL10;

/**
 * Consists draw at the current matrix; pos is the offset used for view tests on each car.
 */
public abstract interface SibirskiWagons
{
  public abstract void loadTexture(GL10 gl);

  public abstract void render(GL10 gl, float pos);

  public abstract boolean isLoaded();

  public abstract float getLength();

  public abstract boolean isValid();
}
