/*
 * Leaf of the results tree holding one test's status, error message, info message and description.
 * The tree label is the error message, saved reports print the info message beneath it, and the
 * status chooses the icon.
 */
package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class TestResult extends NodeElement {
	private StatusType status;
	private String errMsg;
	private String infoMsg;
	private String desc;
	
	public TestResult(String testDesc, StatusType status, String errMsg, String infoMsg) {
		this.desc = testDesc;
		this.status = status;
		this.errMsg = errMsg;
		this.infoMsg = infoMsg;
	}

	/**
	 * @return the message
	 */
	public String getErrorMsg() {
		return errMsg;
	}
	
	public String getInfoMsg() {
		return infoMsg;
	}

	/**
	 * @return the status
	 */
	public StatusType getStatus() {
		return status;
	}
	
	public String getTestDesc() {
		return desc;
	}
	
	//INodeElement Methods
	@Override
	public INodeElement[] getChildren() {
		// Always empty, so tree walks stop at this node.
		return new INodeElement[0];
	}

	@Override
	public String getNodeDesc() {
		return getErrorMsg();
	}

	@Override
	public Image getNodeImage() {
		ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
		// UNKNOWN has no case and falls through to a null image.
		switch (status) {
		case PASSED:	return sharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
		case WARNING: return sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
		case ERROR:		return sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		}
		return null;
	}
}
