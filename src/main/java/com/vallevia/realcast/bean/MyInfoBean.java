/*
 * Serializable message record whose fields line up with the MyInfo table's columns.
 */
package com.vallevia.realcast.bean;

import java.io.Serializable;

public class MyInfoBean implements Serializable {

	public String title;

	public String content;

	public Integer id;

	public Integer status;

	public String time;

	public String summary;

}
