/*
 * Serializable holder of three SerialQueue lists, each pointing back to it, and a counter.
 */
package jp.ixdevia.sbtsr.trial.model;

import java.io.Serializable;
import java.util.Queue;

final class QueueState implements Serializable 
{

	private Queue queueA = new SerialQueue(this);
	private Queue queueB = new SerialQueue(this);
	private Queue queueC = new SerialQueue(this);
	private int count = 0;

}
