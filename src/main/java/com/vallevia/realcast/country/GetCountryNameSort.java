package com.vallevia.realcast.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country search and index letters.
 */
public class GetCountryNameSort {

	/**
	 * Finds the countries that match the typed text. Digits, with or without "+", match the
	 * countries whose code starts with them ("+86" and "86" both find China only); other text
	 * matches the name or its pinyin. Always an ArrayList.
	 */
	public List<CountrySortModel> search(String text, List<CountrySortModel> list) {
		ArrayList<CountrySortModel> filterList = new ArrayList<CountrySortModel>();
		String key = text.replaceAll("\\-|\\s", "").toLowerCase(Locale.ENGLISH);
		if (key.matches("\\+?[0-9]+")) {
			String digits = key.replace("+", "");
			for (CountrySortModel country : list) {
				if (country.simpleCountryNumber != null
						&& country.simpleCountryNumber.replace("+", "").startsWith(digits)) {
					filterList.add(country);
				}
			}
		} else {
			for (CountrySortModel country : list) {
				if (country.countryName.toLowerCase(Locale.ENGLISH).contains(key)
						|| (country.countrySortKey != null && country.countrySortKey.toLowerCase(Locale.ENGLISH).contains(key))) {
					filterList.add(country);
				}
			}
		}
		return filterList;
	}

	/** The index letter of a sort key: its first letter in upper case, "#" if that is no letter, null for none. */
	public String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null || sortKey.trim().length() == 0) {
			return null;
		}
		String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
