/*
 * Orders grid rows by their getUnits() text, comparing character by character and ignoring case,
 * so "10" comes before "9" and "a1" equals "A1".
 */
package com.drarirex.notifiiconnecttv.helpers;

import com.drarirex.notifiiconnecttv.model.PackagesGridModel;

import java.util.Comparator;

public class SortByUnitNumberAscending implements Comparator<PackagesGridModel> {
    @Override
    public int compare(PackagesGridModel unit1,  PackagesGridModel unit2) {
        return unit1.getUnits().compareToIgnoreCase(unit2.getUnits());
    }
}
