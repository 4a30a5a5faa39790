/*
 * Wraps the single ResAudio of a news_audio answer; the field stays null until parsing or setAudio
 * fills it.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;

/**
 * Data of news_audio: the audio under "audio".
 */
public class RD_news_audio implements Serializable {

	private static final long serialVersionUID = -2572024171614735723L;

	private ResAudio audio;

	public ResAudio getAudio() {
		return audio;
	}

	public void setAudio(ResAudio audio) {
		this.audio = audio;
	}
}
