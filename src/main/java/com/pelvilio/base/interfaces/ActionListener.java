/*
 * Callback contract with one hook run on entering and one on exiting.
 */
package com.pelvilio.base.interfaces;

public interface ActionListener 
{
	void onEnter();
	
	void onExit();
}
