/*
 * Holds one location lookup answer; status cannot change after construction, while country, city
 * and query can be overwritten.
 */
package com.vpn.api.models.responses;

/**
 * Location lookup answer: status, country, city and the caller's address (query).
 */
public class LocationModel {

    private String status;
    private String country;
    private String city;
    private String query;

    /**
     * The no-argument constructor leaves every field null for Gson to fill by field name, as
     * Communicator's converter does.
     */
    public LocationModel() {
    }

    public LocationModel(String status, String country, String city, String query) {
        this.status = status;
        this.country = country;
        this.city = city;
        this.query = query;
    }

    public String getStatus() {
        return status;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
