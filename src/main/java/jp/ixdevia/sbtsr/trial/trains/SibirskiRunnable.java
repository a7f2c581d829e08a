/*
 * Declares a drawable object: texture upload, load and visibility flags, length and a position
 * array.
 */
package jp.ixdevia.sbtsr.trial.trains;

import javax.microedition.khronos.opengles.GL10;

public interface SibirskiRunnable
{
  public void loadTexture(GL10 gl);

  public boolean isLoaded();

  public boolean isVisible();

  public void render(GL10 gl);

  public float getLength();

  public float[] getPosition();
}
