/*
 * Models the envelope that Gson parses every answer into; subclasses only fix the generic payload
 * type.
 */
package com.zenmerex.newsapi;

import java.io.Serializable;

/**
 * The envelope of every server answer: {code, msg, ts, token, data}. code 0 means success; msg is
 * "" on success and a readable text otherwise; ts is the server time in epoch ms; token is the
 * session credential the client keeps as its dc. Each R_x subclass binds T to its RD_x payload.
 */
public class ResponseBase<T> implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized envelope readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 7305136021146018301L;

	private int code;
	private String msg;
	private long ts;
	private String token;
	/**
	 * The payload's type comes only from the subclass's type argument; a raw ResponseBase, such as
	 * news_rb's, leaves it untyped.
	 */
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * A JSON answer with no code key leaves the int at its default 0, so it counts as success; any
	 * nonzero code, negative ones included, counts as an error.
	 */
	public boolean isSucceed() {
		return code == 0;
	}

	public boolean isError() {
		return !isSucceed();
	}
}
