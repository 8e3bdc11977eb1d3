package com.drarirex.notifiiconnecttv.model;

/**
 * A package shown in the grid, sorted by its unit number.
 */
public class PackagesGridModel {
private String units;

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
