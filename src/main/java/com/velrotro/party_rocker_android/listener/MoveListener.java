/*
 * Callback that hands a single integer move value to its implementer.
 */
package com.velrotro.party_rocker_android.listener;

public interface MoveListener {
	public abstract void moveListener(int move);
}
