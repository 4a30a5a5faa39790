/*
 * The parsed form of a command that a page's script posts as JSON. The field names match the JSON
 * keys, and doneback and failback are kept as plain strings for the handler to use when it
 * answers.
 */
package com.zenmerex.newsapi.domain.news;

import java.io.Serializable;
import java.util.Map;

/**
 * A command sent by a web page's script as JSON: {name, paras, doneback, failback}. Gson fills
 * paras (and any object nested in it) with LinkedTreeMap.
 */
public class ResCommand implements Serializable {

	private static final long serialVersionUID = -5170932262198471184L;

	private String name;
	/**
	 * Values are typed Object because Gson picks the types. A JSON number arrives as Double, so a
	 * count of 5 reads back as 5.0 and needs a cast or conversion.
	 */
	private Map<String, Object> paras;
	private String doneback;
	private String failback;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Object> getParas() {
		return paras;
	}

	public void setParas(Map<String, Object> paras) {
		this.paras = paras;
	}

	public String getDoneback() {
		return doneback;
	}

	public void setDoneback(String doneback) {
		this.doneback = doneback;
	}

	public String getFailback() {
		return failback;
	}

	public void setFailback(String failback) {
		this.failback = failback;
	}
}
