package com.altevio.psql.utilities.sqleditor.dm.validate;

import com.altevio.ui.validaters.BaseTextInputValidater;

/**
 * For a cell that cannot be edited: every text gets the message, which the grid shows.
 */
public class MessageOnlyValidater extends BaseTextInputValidater {

	private String msg;

	public MessageOnlyValidater(String msg) {
		super();
		this.msg = msg;
	}

	public String checkTextValid(String text) {
		return msg;
	}
}
