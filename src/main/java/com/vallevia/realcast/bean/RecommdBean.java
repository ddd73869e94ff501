/*
 * Channel record filled from cloud JSON and also copied, field by field, to and from the local
 * channel tables by DAOs such as GoodChannelDao. Every field is public and nullable except
 * isCheck, which is a primitive flag.
 */
package com.vallevia.realcast.bean;

import java.io.Serializable;

/***
 * 首页频道的实体类，相互映射云端返回给客户端的的json数据。用来在客户端显示
 */
public class RecommdBean implements Serializable {

	public String title;

	public String description;

	public Integer channelId;

	public Integer praise;

	public Integer viewCount;

	public Integer privateC;

	public Integer authorId;

	public String authorName;

	public String icon;

	public String label;
	public String ChannelNumber;

	public String shareUrl;
	
	public Integer dev;
	
	public String qrcodeUrl;
	public String min_version;
	public String max_version;
	/**
	 * Starts false for every new instance and has no table column, so beans that GoodChannelDao
	 * builds from rows always carry false.
	 */
	public boolean isCheck=false;
	/**
	 * The string leaves out shareUrl, dev, qrcodeUrl and both version fields.
	 */
	@Override
	public String toString() {
		return "RecommdBean [title=" + title + ", description=" + description
				+ ", channelId=" + channelId + ", praise=" + praise
				+ ", viewCount=" + viewCount + ", privateC=" + privateC
				+ ", authorId=" + authorId + ", authorName=" + authorName
				+ ", icon=" + icon + ", label=" + label + ", ChannelNumber="
				+ ChannelNumber + ", isCheck=" + isCheck + "]";
	}
}
