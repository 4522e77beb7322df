/*
 * Parsed image list reply: a base string and picture entries.
 */
package com.km.copypasteshape.bean;

import java.util.ArrayList;

public class ImageResponse {

	public String base;

	public ArrayList<WebPictures> images;

}
