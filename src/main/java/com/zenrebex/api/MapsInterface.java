package com.zenrebex.api;

import com.zenrebex.pojo.PojoLocation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reverse geocoding: latlng is "lat,lng"; the reply is a geocoding reply (status "OK" and
 * results[].formatted_address, nearest first).
 */
public interface MapsInterface {

    @GET("maps/api/geocode/json")
    Call<PojoLocation> getLocation(@Query("latlng") String latLng, @Query("sensor") String sensor);
}
