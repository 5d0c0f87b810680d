/*
 * Callback contract for components whose list can be reloaded on request.
 */
package com.draririx.talkingclock.ifc;

public interface RefreshableListIfc {
	
	public void refreshList();

}
