/*
 * Builds an HTML form string by appending paragraphs and raw text after an opening form tag; call
 * end before toString to close it.
 */
package com.altevio.utilities.notificationviewer.utils;

public class FormHtmlBuilder {
	
	private StringBuilder sb = new StringBuilder("<form>");
	
	public void addParagraph(String paragraph) {
		sb.append("<p>").append(paragraph).append("</p>");
	}
	
	public void addText(String text) {
		sb.append(text);
	}
	
	public void end() {
		sb.append("</form>");
	}
	
	public String toString() {
		return sb.toString();
	}
}
