/*
 * Plain serializable record of a region: its id, name and the id of its country, with no database
 * session or relations.
 */
package com.d6.lib.models;

import java.io.Serializable;

public class Region implements Serializable {

    private Long id;
    private String name;
    private Long countryId;

    /**
     * Leaves name and countryId null; there is no no-argument constructor.
     */
    public Region(Long id) {
        this.id = id;
    }

    public Region(Long id, String name, Long countryId) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

}
