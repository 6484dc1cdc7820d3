package com.zenrebex.utils;

/**
 * Callback receiving a picked location: its latitude, longitude and address, all as strings.
 */
public interface ResultListener {
    void onResult(String latitude, String longitude, String address);
}
