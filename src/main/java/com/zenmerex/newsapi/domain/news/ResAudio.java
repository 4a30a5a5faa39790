/*
 * Extends ResInfo with a background and a cover image of its own. getImage prefers that cover and
 * otherwise defers to ResInfo's getImage.
 */
package com.zenmerex.newsapi.domain.news;

import com.zenmerex.newsapi.domain.ResInfo;

/**
 * An audio item: model 22 is a stand-alone radio page, 0 an audio started from an article. It
 * has everything of ResInfo (id as "infoid", title, sourceurl, turnoff, repcount, pics, ...) plus
 * its own cover image and background.
 */
public class ResAudio extends ResInfo {

	private static final long serialVersionUID = -7742305918864211573L;

	private String bg;
	private String image;

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	/**
	 * The image field, or the first picture's url when it is empty; never null.
	 */
	@Override
	public String getImage() {
		// Null and the empty string both count as unset, so an answer that sends "" for image
		// still falls back to the inherited picture.
		if (image != null && image.length() > 0) {
			return image;
		}
		return super.getImage();
	}

	public void setImage(String image) {
		this.image = image;
	}
}
