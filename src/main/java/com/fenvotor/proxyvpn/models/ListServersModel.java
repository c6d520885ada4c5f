package com.fenvotor.proxyvpn.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Gson target for the server list; items stays null until it is set or read.
 */
public class ListServersModel {

	/**
	 * List of servers
	 */
	@Expose
	private ArrayList<ServerModel> items;

	/**
	 * @return list of servers
	 */
	public ArrayList<ServerModel> getItems() {
		return items;
	}

	/**
	 * Setter for list of servers
	 * @param items
	 * 			- list for servers
	 */
	public void setItems(ArrayList<ServerModel> items) {
		this.items = items;
	}

}
