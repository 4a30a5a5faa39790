/*
 * Two strings kept as received. c is never split here, so a reader must parse its comma-separated
 * parts itself.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;

/**
 * One bullet comment (danmaku) of a video: c = "time_seconds,mode,size,colorHex", m = the text.
 */
public class ResBullet implements Serializable {

	private static final long serialVersionUID = 1368820457732155690L;

	private String c;
	private String m;

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}
}
