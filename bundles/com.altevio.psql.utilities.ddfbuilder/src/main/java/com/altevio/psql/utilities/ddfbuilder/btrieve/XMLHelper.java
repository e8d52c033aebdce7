/*
 * Builds XML text as string fragments that callers join together. Values go in as given, with no
 * escaping.
 */
package com.altevio.psql.utilities.ddfbuilder.btrieve;

public class XMLHelper {

	static String lf = System.getProperty("line.separator");

	public static String start() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	}

	public static String startElement(String el) {
		return "<" + el;
	}

	public static String addAttribute(String key, String value) {
		return " " + key + "=\"" + value + "\"";
	}

	public static String addAttribute(String key, int value) {
		return addAttribute(key, value + "");
	}

	public static String endAttribute() {
		return ">" + lf;
	}

	public static String endElement(String el) {
		// Closes the open start tag and the element at once. For example, startElement("key"),
		// addAttribute("size", 4) and endElement("key") give <key size="4"></key>.
		return "></" + el + ">" + lf;
	}

	public static String startSection(String el) {
		return "<" + el + ">" + lf;
	}

	public static String endSection(String el) {
		return "</" + el + ">" + lf;
	}

	public static String addKeyValue(String key, String value) {
		// Indents five spaces and wraps the value in literal double quotes inside the element
		// text.
		return "     <" + key + ">\"" + value + "\"" + "</" + key + ">" + lf;
	}

	public static String addKeyValue(String key, int value) {
		return addKeyValue(key, value + "");
	}
}
