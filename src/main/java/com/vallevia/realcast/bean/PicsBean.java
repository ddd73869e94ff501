/*
 * Serializable holder for a picture's link, image and title strings.
 */
package com.vallevia.realcast.bean;

import java.io.Serializable;

public class PicsBean implements Serializable {

	public String url;

	public String pic;

	public String title;

}
