/*
 * Plain Serializable holder pairing a label's name with its integer id.
 */
package com.vallevia.realcast.bean;

import java.io.Serializable;

public class LabelBean implements Serializable {

	/**
	 * 标签实体类, 相互映射
	 * */
	
	public String name;
	public Integer labelId;
}
