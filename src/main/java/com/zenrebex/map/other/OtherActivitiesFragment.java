package com.zenrebex.map.other;

import android.content.Intent;
import android.view.MenuItem;

import com.zenrebex.R;
import com.zenrebex.activity.ActivitySelectStateByOthers;
import com.zenrebex.application.MyApplication;
import com.zenrebex.map.theme.ThemeActivityFragment;
import com.zenrebex.pojo.activity.PojoActivity;
import com.zenrebex.utils.PrefsHelper;

import retrofit2.Call;

/**
 * The list of activities under no theme: the theme list's screen, whose filter picks a state and
 * district in ActivitySelectStateByOthers instead of a theme.
 */
public class OtherActivitiesFragment extends ThemeActivityFragment {

    private static final int REQUEST_SELECT_DISTRICT = 36;

    // No themes to load: the list loads once the location is known.
    @Override
    protected void loadThemes() {
        ensureLocation();
    }

    // Only the district stored by ActivitySelectStateByOthers narrows the list.
    @Override
    protected Call<PojoActivity> getActivities(String page, String userId, String searchQuery, String latitude, String longitude,
                                               String radius) {
        return ((MyApplication) getActivity().getApplicationContext()).getApiInterface()
                .getActivitiesOther(page, "10", "YOUR_API_KEY", userId, searchQuery, latitude, longitude, radius,
                        new PrefsHelper(getActivity()).getStringOrEmpty(getString(R.string.pref_districtId)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_searchfilter_filter) {
            startActivityForResult(new Intent(getActivity(), ActivitySelectStateByOthers.class), REQUEST_SELECT_DISTRICT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ActivitySelectStateByOthers answers 200 once a district is saved: the list reloads with it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_DISTRICT && resultCode == 200) {
            onRefresh();
        }
    }
}
