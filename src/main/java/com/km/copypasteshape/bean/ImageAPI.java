/*
 * Retrofit interface that fetches the image list, resolved against server.
 */
package com.km.copypasteshape.bean;

import retrofit.http.GET;

public interface ImageAPI {

	public static final String server = "http://apps.example";

	@GET("/backgrounds/backgrounds.json")
	ImageResponse getImageList();
}
