package com.fenvotor.proxyvpn.models;

public class NavigationDrawerMenuItem {

	/**
	 * data for menu item - ico resource id
	 */
	public Integer icoId = null;

	/**
	 * data for menu item - text
	 */
	public String menuItem = null;

	/**
	 * Creates object {@link NavigationDrawerMenuItem}
	 * @param icoId
	 * 			- set menu item ico resource id
	 * @param menuItem
	 * 			- set menu item text
	 */
	public NavigationDrawerMenuItem(int icoId, String menuItem) {
		super();
		// The int argument is boxed here, so icoId is never null after construction.
		this.icoId = icoId;
		this.menuItem = menuItem;
	}

}
