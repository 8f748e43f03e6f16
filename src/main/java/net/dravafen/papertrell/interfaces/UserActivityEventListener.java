package net.dravafen.papertrell.interfaces;

/**
 * Events of UserActionsView for the screen that shows it.
 */
public interface UserActivityEventListener {

	/** the user closed the view */
	void finishActivity();
}
