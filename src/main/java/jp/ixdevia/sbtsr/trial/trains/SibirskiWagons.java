/*
 * Wagon-set contract: texture upload, drawing at a pos, load flag, length, and validity after
 * texture loading.
 */
package jp.ixdevia.sbtsr.trial.trains;

import javax.microedition.khronos.opengles.GL10;

public interface SibirskiWagons
{
  public void loadTexture(GL10 gl);

  public void render(GL10 gl, float pos);

  public boolean isLoaded();

  public float getLength();

  public boolean isValid();
}
