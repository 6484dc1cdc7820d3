package com.zenrebex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenrebex.R;
import com.zenrebex.application.MyApplication;
import com.zenrebex.pojo.PojoLocation;
import com.zenrebex.utils.ResultListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Picks a point on a map, starting from the "latitude", "longitude" and "address" extras: a tap
 * moves the pin and looks up its address; save hands latitude, longitude and address to the
 * listener set with setLocationListener.</p>
 */
public class ActivitySelectLocationMap extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private static ResultListener locationListener;

    private MyApplication application;
    private GoogleMap map;
    private TextView addressText;
    private double latitude, longitude;
    private String address = "";

    public static void setLocationListener(ResultListener listener) {
        locationListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location_map);
        application = (MyApplication) getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_select_location);
        toolbar.setTitle(getString(R.string.select_state_activity_header));
        setSupportActionBar(toolbar);
        addressText = (TextView) findViewById(R.id.textview_select_location_address);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            address = extras.getString("address", "");
        }
        addressText.setText(address);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_select_location)).getMapAsync(this);
        application.sendAnalyticsEvent(getString(R.string.ga_category_selectlocationmap), getString(R.string.ga_action_onload),
                getString(R.string.ga_label_create));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        // A point of 0.0, 0.0 means none was known: the map starts over the whole country.
        if (latitude != 0.0 || longitude != 0.0) {
            showPin(new LatLng(latitude, longitude));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 3));
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        latitude = point.latitude;
        longitude = point.longitude;
        showPin(point);
        address = "";
        addressText.setText("");
        if (application.isNetworkAvailable()) {
            application.getMapsInterface().getLocation(latitude + "," + longitude, "true").enqueue(addressCallback);
        }
    }

    private void showPin(LatLng point) {
        map.clear();
        map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mappin)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }

    // The first result's address names the point; without one the address stays empty.
    private final Callback<PojoLocation> addressCallback = new Callback<PojoLocation>() {
        @Override
        public void onResponse(Call<PojoLocation> call, Response<PojoLocation> response) {
            PojoLocation location = response.body();
            if (location != null && "OK".equalsIgnoreCase(location.getStatus()) && location.getResults().size() > 0
                    && !TextUtils.isEmpty(location.getResults().get(0).getFormattedAddress())) {
                address = location.getResults().get(0).getFormattedAddress();
                addressText.setText(address);
            }
        }

        @Override
        public void onFailure(Call<PojoLocation> call, Throwable t) {
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            application.sendAnalyticsEvent(getString(R.string.ga_category_selectlocationmap), getString(R.string.ga_action_save),
                    getString(R.string.ga_action_save));
            if (locationListener != null) {
                locationListener.onResult(String.valueOf(latitude), String.valueOf(longitude), address);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
