package jp.ixdevia.sbtsr.trial.geometry;

public final class RotatedOffset 
{

	  private float z;
	  private float x;
	  
	  /**
	   * Subtracts the cosine from X and the sine from Z; e.g. degree 0 gives x = baseX - 1 and z =
	   * baseZ.
	   */
	  public RotatedOffset(float baseZ, float baseX, float degree) {
	    super();
	    final float rotZ = (float) Math.cos( Math.toRadians(degree) );
	    final float rotX = (float) Math.sin( Math.toRadians(degree) );
	    this.x = baseX - rotZ;
	    this.z = baseZ - rotX;
	  }

	  public final float getZ() {
	    return this.z;
	  }
	  
	  public final float getX() {
	    return this.x;
	  }

}
