/*
 * One picture entry: full image and thumbnail strings.
 */
package com.km.copypasteshape.bean;

public class WebPictures {

	public String image;

	public String thumbnail;

}
