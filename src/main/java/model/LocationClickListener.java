/*
 * Callback for a tapped location that also passes the list being shown, so position indexes that
 * list.
 */
package model;

import android.view.View;

import java.util.List;

public interface LocationClickListener {
    void onLocationClick(List<LocationItem> items, View view, int position);
}
