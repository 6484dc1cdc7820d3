package com.zenrebex.activitydetail;

import com.zenrebex.map.theme.ThemeActivityMapFragment;

/**
 * Map of all activities: the theme map's screen, asking for every activity with coordinates.
 */
public class AllActivityMapFragment extends ThemeActivityMapFragment {

    public AllActivityMapFragment() {
        type = "all";
    }
}
