package com.fenvotor.proxyvpn.models;

import com.google.gson.annotations.Expose;

/**
 * Gson model of one server. String fields that are absent from the JSON stay null. Absent region
 * or category stays 0.
 */
public class ServerModel {

	/**
	 * ip address of server
	 */
	@Expose
	private String ip;

	/**
	 * server location region
	 */
	@Expose
	private long region;

	/**
	 * server's country
	 */
	@Expose
	private String country;

	/**
	 * server's dns
	 */
	@Expose
	private String dns;

	/**
	 * server's city location
	 */
	@Expose
	private String city;

	/**
	 * category of server
	 */
	@Expose
	private long category;

	/**
	 * Getter for server ip
	 *
	 * @return ip address as string
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * Setter for server ip
	 *
	 * @param ip address as string
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Getter for location region
	 *
	 * @return location region
	 */
	public long getRegion() {
		return region;
	}

	/**
	 * Setter for location region
	 *
	 * @param region location region
	 */
	public void setRegion(long region) {
		this.region = region;
	}

	/**
	 * Getter for country name
	 *
	 * @return country name string
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Setter for country
	 *
	 * @param country value as string
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Getter for dns of server
	 *
	 * @return dns as string
	 */
	public String getDns() {
		// Country.getCountryCode reads characters 3 and 4 of this value, so it must hold at least
		// 5 characters.
		return dns;
	}

	/**
	 * Setter for dns of server
	 *
	 * @param dns value as string
	 */
	public void setDns(String dns) {
		this.dns = dns;
	}

	/**
	 * Getter for server city location
	 *
	 * @return city value as string
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Setter for server city location
	 *
	 * @param city value as string
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Getter for category of server
	 *
	 * @return category as long
	 */
	public long getCategory() {
		return category;
	}

	/**
	 * Setter for category of server
	 *
	 * @param category as long
	 */
	public void setCategory(long category) {
		this.category = category;
	}

	@Override
	public String toString() {
		// Category is left out of this text.
		return "[ region = " + region + " country = " + country + " ip = " + ip + " dns = " + dns + " city = " + city
				+ " ]";
	}

}
