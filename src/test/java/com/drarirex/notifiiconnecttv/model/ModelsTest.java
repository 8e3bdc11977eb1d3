/*
 * Checks two model behaviours: SortByUnitNumberAscending orders PackagesGridModel units as text
 * ignoring case, and a MailRoomModel keeps all five values through a Parcel round trip.
 */
package com.drarirex.notifiiconnecttv.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.drarirex.notifiiconnecttv.helpers.SortByUnitNumberAscending;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    @Test
    public void packagesSortByUnitTextIgnoringCase() {
        List<PackagesGridModel> packages = new ArrayList<>();
        for (String unit : new String[] {"b2", "9", "A3", "10", "a1"}) {
            PackagesGridModel model = new PackagesGridModel();
            model.setUnits(unit);
            packages.add(model);
        }
        Collections.sort(packages, new SortByUnitNumberAscending());
        StringBuilder order = new StringBuilder();
        for (PackagesGridModel model : packages) {
            order.append(model.getUnits()).append(' ');
        }
        // Text order, not numeric: 10 comes before 9 because its first character 1 sorts below 9,
        // and a1, A3 and b2 interleave regardless of case.
        assertEquals("10 9 a1 A3 b2 ", order.toString());
    }

    @Test
    public void mailRoomEntryCrossesParcel() {
        Parcel parcel = Parcel.obtain();
        new MailRoomModel("m1", "acct42", "Shelf 3", "T-77", true).writeToParcel(parcel, 0);
        // The read must start from the beginning of what writeToParcel appended, so the position
        // is rewound first.
        parcel.setDataPosition(0);
        MailRoomModel copy = MailRoomModel.CREATOR.createFromParcel(parcel);
        assertEquals("m1 acct42 Shelf 3 T-77 true", copy.getMailroomId() + " " + copy.getAccount_id() + " "
                + copy.getLocation() + " " + copy.getTag_number() + " " + copy.isSelectedOrNot());
        parcel.recycle();
    }
}
