/*
 * Checks that named bundles held in an ExtendableSavedState survive writing to a Parcel and
 * reading back through its CREATOR, keeping their count and values.
 */
package app.state;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedBundlesComeBackThroughParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle a = new Bundle();
        a.putString("plat", "B 1234 XY");
        Bundle b = new Bundle();
        b.putInt("tab", 2);
        state.bundles.put("ident", a);
        state.bundles.put("pager", b);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets the CREATOR read from the
        // first byte.
        parcel.setDataPosition(0);
        ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        // Recycled only after reading, since the read state is built from the parcel's data.
        parcel.recycle();

        assertEquals(2, read.bundles.size());
        assertEquals("B 1234 XY", read.bundles.get("ident").getString("plat"));
        assertEquals(2, read.bundles.get("pager").getInt("tab"));
    }
}
