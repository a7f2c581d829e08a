/*
 * LinkedList that also keeps a reference to the QueueState that created it.
 */
package jp.ixdevia.sbtsr.trial.model;

import java.io.Serializable;
import java.util.LinkedList;

final class SerialQueue extends LinkedList  implements Serializable
{

	  private QueueState owner; 

	  SerialQueue(QueueState owner) 
	  {
	    super();
	    this.owner = owner;
	  }
}
