package com.vallevia.realcast.country;

/*
 * 自定义的实体类
 */
public class CountrySortToken {

	public String simpleSpell;// 拼音简写，如
								// 张三则是：ZS。Chinese char -> simpleSpell: ‘Z’, wholeSpell:
								// "zhang", chName:"张", which used for sorting and
								// add index bar

	public String wholeSpell;// 拼音全拼，如 张三则是：zhangsan. Chinese char -> simpleSpell:
								// ‘Z’, wholeSpell: "zhang", chName:"张", which used for
								// sorting and add index bar

	public String chName;// 名字

	/**
	 * Fields start as empty strings, never null, so string methods on a fresh token do not throw.
	 */
	public CountrySortToken() {
		simpleSpell = "";
		wholeSpell = "";
		chName = "";
	}
}
