/*
 * Holds a special topic: its header and share data, its columns, and the infos grouped under those
 * columns.
 */
package com.zenmerex.newsapi.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A special topic: header (image, desc), its columns and its infos (grouped by cateid).
 */
public class ResSpecial implements Serializable {

	private static final long serialVersionUID = -1840563324718026652L;

	private String title;
	private String desc;
	private String shareurl;
	/**
	 * Unlike ResArticle and ResVideo, this has no fallback to a picture, so a missing header image
	 * stays null.
	 */
	private String image;
	/**
	 * Each info names its column by cateid. An info whose cateid matches no column id has no
	 * section to appear under.
	 */
	private ArrayList<ResInfo> infos;
	/**
	 * The section order of the topic page follows the order of this list.
	 */
	private ArrayList<ResColumn> columns;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<ResInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<ResInfo> infos) {
		this.infos = infos;
	}

	public ArrayList<ResColumn> getColumns() {
		return columns;
	}

	public void setColumns(ArrayList<ResColumn> columns) {
		this.columns = columns;
	}
}
