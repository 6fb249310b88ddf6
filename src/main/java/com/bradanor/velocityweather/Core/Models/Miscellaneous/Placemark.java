/*
 * Mutable holder for a named place whose fields are set directly. Only its state is immutable: a
 * State pair of full name and abbreviation.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place.
 */
public class Placemark {
    public LatLng coordinate;
    public String city;
    public State state;
    public String country;
    public String fullName;

    /**
     * Immutable: both names are fixed at construction.
     */
    public static class State {
        private final String name;
        private final String shortName;

        public State(String name, String shortName) {
            this.name = name;
            this.shortName = shortName;
        }

        public String getName() {
            return name;
        }

        /** @return the abbreviation, e.g. "KS" */
        public String getShortName() {
            return shortName;
        }
    }
}
