/*
 * Orders maps of strings by the number stored under one key chosen at construction, in ascending
 * order.
 */
package com.beldario.appid1507.flights;

import android.util.Log;

import java.util.Comparator;
import java.util.Map;

class PriceComparator implements Comparator {
    private final String sortKey;
    final FlightsResultActivity activity;

    public PriceComparator(FlightsResultActivity activity,String sortKey) {
        this.activity = activity;
        this.sortKey = sortKey;
    }

    /**
     * Each value has commas replaced by dots before parsing, so 12,5 reads as 12.5. A missing or
     * empty value counts as 0, and an unparseable one counts as 1000000, which places it after
     * values below that. Equal numbers return 0.
     */
    public int compareValues(Map<String, String> a, Map<String, String> b) {
        String val1Str;
        double val1 = 0;
        val1Str = a.get(sortKey);
        if (val1Str != null && !val1Str.equals("")) {
            try {
                val1Str = val1Str.replace(",", ".");
                val1 = Double.parseDouble(val1Str);
            } catch (NumberFormatException ex) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator1= " + val1Str);
                val1 = 1000000;
            }
        }
        String val2Str;
        double val2 = 0;
        val2Str = b.get(sortKey);
        if (val2Str != null && !val2Str.equals("")) {
            try {
                val2Str = val2Str.replace(",", ".");
                val2 = Double.parseDouble(val2Str);
            } catch (NumberFormatException ex) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator2= " + val2Str);
                val2 = 1000000;
            }
        }
        if (val1 > val2) {
            return 1;
        } else if (val1 < val2) {
            return -1;
        } else {
            return 0;
        }
    }

	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments must be maps; anything else throws ClassCastException.
		Map <String, String> a = (Map<String, String>) lhs;
		Map <String, String> b = (Map<String, String>) rhs;
		return compareValues(a, b);
	}
}
