package com.brilator.db;

import com.brilator.Models.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The local list of countries for the business card screens. Each call gives a new list, which
 * the callers may change (they put a "Select" entry first).
 */
public class CountryManager {

    private static final String[][] COUNTRIES = {
            {"1", "Australia"}, {"2", "Bangladesh"}, {"3", "Canada"}, {"4", "China"},
            {"5", "France"}, {"6", "Germany"}, {"7", "India"}, {"8", "Indonesia"},
            {"9", "Ireland"}, {"10", "Italy"}, {"11", "Japan"}, {"12", "Malaysia"},
            {"13", "Nepal"}, {"14", "Netherlands"}, {"15", "New Zealand"}, {"16", "Nigeria"},
            {"17", "Pakistan"}, {"18", "Philippines"}, {"19", "Singapore"}, {"20", "South Korea"},
            {"21", "Spain"}, {"22", "Sri Lanka"}, {"23", "Sweden"}, {"24", "Switzerland"},
            {"25", "Thailand"}, {"26", "United Arab Emirates"}, {"27", "United Kingdom"},
            {"28", "United States"}, {"29", "Vietnam"}};

    public static List<Country> getCountries() {
        List<Country> countries = new ArrayList<>();
        for (String[] c : COUNTRIES) {
            Country country = new Country();
            country.setId(c[0]);
            country.setName(c[1]);
            countries.add(country);
        }
        return countries;
    }
}
