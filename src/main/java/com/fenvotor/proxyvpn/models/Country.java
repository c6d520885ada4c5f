package com.fenvotor.proxyvpn.models;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the servers of one country; the first server added decides the code and name reported for
 * the whole country.
 */
public class Country {


	/**
	 * Random object used to choice server randomly
	 */
	private Random rnd = null;

	/**
	 * Country servers
	 */
	private List<ServerModel> serverModels = null;

	/**
	 * Country flag (ico)
	 */
	private Bitmap flag = null;

	/**
	 * Country selection flag
	 */
	private boolean selected = false;

	/**
	 * Setter to selection value of country
	 * @param flag
	 */
	public void setSelected(boolean flag) {
		selected = flag;
	}

	/**
	 * Getter for returning flag image
	 * @return Bitmap object with flag
	 */
	public Bitmap getFlag() {
		return flag;
	}

	/**
	 * Creates object of type {@link Country}
	 * @param flag - flag image for country
	 * @param serverModel - server for this country
	 */
	public Country(Bitmap flag, ServerModel serverModel) {
		super();
		this.flag = flag;
		serverModels = new ArrayList<ServerModel>();
		// The list starts with one server, so getRandomServerModel has a server to pick unless a
		// caller empties the list from getServerModels.
		serverModels.add(serverModel);
		rnd = new Random();

	}

	/**
	 * Returns country selection value
	 * @return
     */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Adds more server for this country
	 * @param serverModel - data of server model
     */
	public void addServerModel(ServerModel serverModel) {
		serverModels.add(serverModel);
	}

	/**
	 * Returns random selected country server
	 * @return random server model
     */
	public ServerModel getRandomServerModel() {
		// Uniform pick; with three servers each has a one-in-three chance.
		return serverModels.get(rnd.nextInt(serverModels.size()));
	}

	/**
	 * Get country code from the dns of the first server
	 * @return
	 */
	public String getCountryCode() {
		// Reads characters 3 and 4 of the first server's dns, so the dns needs at least 5
		// characters.
		return serverModels.get(0).getDns().substring(3, 5);
	}

	/**
	 * Returns country name of the first server
	 * @return
	 */
	public String getCountryName() {
		return serverModels.get(0).getCountry();
	}

	/**
	 * Provide list of country servers
	 * @return list of servers ({@link List<ServerModel>})
	 */
	public List<ServerModel> getServerModels() {
		return serverModels;
	}
}
