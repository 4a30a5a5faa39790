package com.zenmerex.libnews;

/**
 * Constants of the news library.
 */
public class LibConsts {

	/**
	 * Folder that saved pictures are written to; always ends with '/'. LibGlobal.init sets it
	 * (public pictures folder + "/qjxw/").
	 */
	public static String downloadPath = "/sdcard/Pictures/qjxw/";
}
