/*
 * Holds the text, check string and bitmap for one resolution popup entry. The constructor sets all
 * three together, and the getters and setters read or replace them one at a time.
 */
package com.vallevia.realcast.bean;

import android.graphics.Bitmap;

public class PopData {

	/**
	 * 屏幕分辨率弹窗的实体类
	 * */
	
	public String pop_text;
	public String check;
	/**
	 * The bitmap is kept by reference; neither the constructor nor the setter copies or recycles
	 * it.
	 */
	public Bitmap pop_image;
	
	public PopData(String pop_text, String check,
			Bitmap pop_image) {
		super();
		this.pop_text = pop_text;
		this.check = check;
		this.pop_image = pop_image;
	}
	public String getPop_text() {
		return pop_text;
	}
	public void setPop_text(String pop_text) {
		this.pop_text = pop_text;
	}
	public String getCheck() {
		return check;
	}
	public void setCheck(String check) {
		this.check = check;
	}
	public Bitmap getPop_image() {
		return pop_image;
	}
	public void setPop_image(Bitmap pop_image) {
		this.pop_image = pop_image;
	}
	
	
}
