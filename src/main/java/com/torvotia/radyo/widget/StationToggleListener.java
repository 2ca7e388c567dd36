/*
 * Callback fired when a station is toggled, with isAdded telling whether it was added or removed.
 */
package com.torvotia.radyo.widget;

import com.torvotia.radyo.models.Station;

public interface StationToggleListener {
    void onStationToggled(Station station, boolean isAdded);
}
