package com.km.copypasteshape.bean;

/**
 * A cut or saved picture on storage: its path and its file's modified date.
 */
public class Paste {
	private String url;
	private long modifiedDate;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
