/*
 * Receives one flag: XmwAnimationListener sends false at animation start and true at its end.
 */
package com.calribex.inface;

public interface AnimaCall {

	void onCall(boolean call);

}
