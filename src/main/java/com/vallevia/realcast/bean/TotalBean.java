/*
 * Groups a named list of channel records into one serializable unit.
 */
package com.vallevia.realcast.bean;

import java.io.Serializable;
import java.util.List;

/***
 * 总的数据
 */
public class TotalBean implements Serializable {

	public String name;
	public List<RecommdBean> listDatas;
}
