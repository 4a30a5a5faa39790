/*
 * A field-less serializable payload for the sys answer; parsing keeps none of its data.
 */
package com.zenmerex.newsapi.domain.sys;

import java.io.Serializable;

/**
 * Data of sys; nothing of it is read.
 */
public class RD_sys implements Serializable {

	private static final long serialVersionUID = -4862331405374978759L;
}
