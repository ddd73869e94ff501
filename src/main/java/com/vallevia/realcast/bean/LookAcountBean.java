/*
 * Pairs a channel id with its view count, which is kept as text.
 */
package com.vallevia.realcast.bean;

public class LookAcountBean {

	/**
	 * 频道观看次数实体类, 相互映射
	 * */
	public Integer channelId;
	public String viewCount;
}
