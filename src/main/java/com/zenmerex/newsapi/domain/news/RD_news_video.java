/*
 * Wraps the ResVideo of a news_video answer. It stays null until filled, and getVideo returns the
 * same object that was set.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResVideo;

import java.io.Serializable;

/**
 * Data of news_video: the video under "video".
 */
public class RD_news_video implements Serializable {

	private static final long serialVersionUID = -6318204861421624996L;

	private ResVideo video;

	public ResVideo getVideo() {
		return video;
	}

	public void setVideo(ResVideo video) {
		this.video = video;
	}
}
