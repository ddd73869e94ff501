package com.vallevia.realcast.country;

/**
 * A country of the list with its index letter (A-Z or #).
 */
public class CountrySortModel extends CountryModel {

	public String sortLetters;

	public CountrySortModel(String name, String number, String countrySortKey) {
		super(name, number, countrySortKey);
	}
}
