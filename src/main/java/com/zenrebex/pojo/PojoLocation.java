package com.zenrebex.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the reverse-geocoding call (MapsInterface.getLocation), shaped like a geocoding reply:
 * "status" ("OK" on success) and "results", nearest first, each with its "formatted_address".
 */
public class PojoLocation {
    private String status = "";
    private List<PojoLocationResult> results = new ArrayList<>();

    public List<PojoLocationResult> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }

    public void setResults(List<PojoLocationResult> results) {
        this.results = results;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** One result; only its address is read. */
    public static class PojoLocationResult {
        @SerializedName("formatted_address")
        private String formattedAddress = "";

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public void setFormattedAddress(String formattedAddress) {
            this.formattedAddress = formattedAddress;
        }
    }
}
