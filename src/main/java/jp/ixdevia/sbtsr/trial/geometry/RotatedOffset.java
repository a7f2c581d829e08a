package jp.ixdevia.sbtsr.trial.geometry;

public final class RotatedOffset 
{

	  private float x;
	  private float z;
	  
	  /**
	   * Subtracts the sine from X and the cosine from Z; e.g. degree 0 gives z = baseZ - 1 and x =
	   * baseX.
	   */
	  public RotatedOffset(float baseX, float baseZ, float degree) {
	    super();
	    final float rotZ = (float) Math.cos( Math.toRadians(degree) );
	    final float rotX = (float) Math.sin( Math.toRadians(degree) );
	    this.z = baseZ - rotZ;
	    this.x = baseX - rotX;
	  }

	  public final float getX() {
	    return this.x;
	  }
	  
	  public final float getZ() {
	    return this.z;
	  }

}
