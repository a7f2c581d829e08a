/*
 * Checked exception that ScrollTracker throws when a drag goes past its altitude limits; it holds
 * that tracker.
 */
package jp.ixdevia.sbtsr.trial;

public final class ScrollLimitException extends Exception
{

	  private ScrollTracker tracker;
	  
	  public ScrollLimitException(ScrollTracker tracker) {
	    super();
	    this.tracker = tracker;
	  }
}
