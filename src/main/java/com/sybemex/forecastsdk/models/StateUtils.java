/*
 * The one table of US state, district and territory names and their postal abbreviations. Names
 * are matched without regard to case, so "District Of Columbia" and "district of columbia" both
 * give "DC"; an unknown or null name gives null.
 */
package com.sybemex.forecastsdk.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StateUtils {
    private static final String[] STATES = {
            "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA",
            "Colorado", "CO", "Connecticut", "CT", "Delaware", "DE", "District of Columbia", "DC",
            "Florida", "FL", "Georgia", "GA", "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL",
            "Indiana", "IN", "Iowa", "IA", "Kansas", "KS", "Kentucky", "KY", "Louisiana", "LA",
            "Maine", "ME", "Maryland", "MD", "Massachusetts", "MA", "Michigan", "MI", "Minnesota", "MN",
            "Mississippi", "MS", "Missouri", "MO", "Montana", "MT", "Nebraska", "NE", "Nevada", "NV",
            "New Hampshire", "NH", "New Jersey", "NJ", "New Mexico", "NM", "New York", "NY",
            "North Carolina", "NC", "North Dakota", "ND", "Ohio", "OH", "Oklahoma", "OK", "Oregon", "OR",
            "Pennsylvania", "PA", "Rhode Island", "RI", "South Carolina", "SC", "South Dakota", "SD",
            "Tennessee", "TN", "Texas", "TX", "Utah", "UT", "Vermont", "VT", "Virginia", "VA",
            "Washington", "WA", "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY",
            "American Samoa", "AS", "Guam", "GU", "Northern Mariana Islands", "MP", "Puerto Rico", "PR",
            "United States Virgin Islands", "VI", "U.S. Virgin Islands", "VI"};
    private static final Map<String, String> ABBREVIATIONS = new HashMap<>();

    static {
        for (int i = 0; i < STATES.length; i += 2) {
            ABBREVIATIONS.put(STATES[i].toLowerCase(Locale.US), STATES[i + 1]);
        }
    }

    /**
     * @param stateName full state name, e.g. "Kansas"
     * @return the postal abbreviation, e.g. "KS", or null if the name is unknown or null
     */
    public String getStateAbbr(String stateName) {
        if (stateName == null) {
            return null;
        }
        return ABBREVIATIONS.get(stateName.trim().toLowerCase(Locale.US));
    }
}
