/*
 * Turns vertical touch drags into small steps of the renderer's camera altitude. Each ACTION_MOVE
 * adds the Y change since the previous move to an accumulator, and once that passes 5 pixels
 * either way the altitude moves by 0.03 and is written back to the renderer. ACTION_UP forgets the
 * last Y, so the next drag starts fresh. A drag past the limits throws ScrollLimitException.
 */
package jp.ixdevia.sbtsr.trial;

import android.view.MotionEvent;

public final class ScrollTracker 
{

	  private SceneRenderer renderer;
	  /**
	   * Negative means no earlier move in this drag, so the first move only records its Y.
	   */
	  private float lastY = -1;
	  private float accumulated;
	  /**
	   * Local copy of the altitude, read once from the renderer and pushed back through
	   * setCameraAltitude on each step.
	   */
	  private float altitude;

	  public ScrollTracker(SceneRenderer renderer) {
	    super();
	    this.renderer = renderer;
	    this.altitude = this.renderer.getCameraAltitude();
	  }

	  
	  public final void handleTouch(MotionEvent event) throws ScrollLimitException
	  {
	    if ( event.getAction() == MotionEvent.ACTION_MOVE ) 
	    {
	      float thisY = event.getY();
	      if (lastY < 0) 
	      {
	        lastY = thisY;
	      } 
	      else 
	      {
	        float distance = thisY - lastY;
	        // Downward drags count only while altitude is at most 11.0, and upward drags only
	        // while it is at least -0.05. For example, at altitude 11.02 a downward move of 3
	        // throws.
	        if ( 
	            ( distance > 0 && altitude <= 11.0f ) || 
	            ( distance < 0 && altitude >= -0.05f ) 
	           ) 
	        {
	          accumulated += distance;
	        } 
	        else if (distance != 0) 
	        {
	          //ソフト四方を超えた＝距離を動かさなかったので、終了。
	          throw new ScrollLimitException(this);
	        }
	        
	        // Example: moves of 3 and then 3 give 6, which is more than 5, so altitude rises by
	        // 0.03 and the accumulator resets to 0, dropping the extra pixel.
	        if (accumulated > 5) 
	        {
	          if (altitude <= 11.0f) 
	          {
	            altitude += 0.03f;
	            accumulated = 0;
	            renderer.setCameraAltitude(altitude);
	          } 
	          else 
	          {
	            throw new ScrollLimitException(this);
	          }
	        } else if (accumulated < -5) 
	        {
	          if (altitude >= -0.05f) 
	          {
		          altitude -= 0.03f;
		          accumulated = 0;
	        	  renderer.setCameraAltitude(altitude);
	          }
	          else 
	          {
	            throw new ScrollLimitException(this);
	          }
	        }
	        // Reached only when nothing was thrown, so a throw leaves lastY at the previous move.
	        lastY = thisY;
	      }
	    } 
	    else if ( event.getAction() == MotionEvent.ACTION_UP )
	    {
	      lastY = -1;
	    }
	  }
}
