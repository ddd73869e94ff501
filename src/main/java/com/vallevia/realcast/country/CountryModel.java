/*
 * Holds one country entry, and the constructor also derives a copy of its number with the
 * separators stripped.
 */
package com.vallevia.realcast.country;

import android.graphics.drawable.Drawable;

public class CountryModel {

	/*
	 * 自定义的实体类
	 */

	public String countryName;// 拼音

	public String countryNumber;// 电话号码

	public Drawable contactPhoto;

	public String countrySortKey;// 名称

	public String simpleCountryNumber;// 简单号码，去掉‘-’

	public CountryModel(String country_name, String country_number,
			String country_sortKey) {
		this.countryName = country_name;
		this.countryNumber = country_number;
		this.countrySortKey = country_sortKey;
		// With a null number the stripped copy stays null; otherwise hyphens and whitespace are
		// removed, so "12 34-56" becomes "123456".
		if (countryNumber != null) {
			this.simpleCountryNumber = country_number
					.replaceAll("\\-|\\s", "");
		}
	}

}
