package com.altevio.psql.utilities.ddfbuilder.dbcheck.model;

import com.altevio.psql.utilities.ddfbuilder.dbcheck.Messages;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

//These are the Status types.  These statuses can be
//aggregated (PASSED, WARNING, ERROR).  The UNKNOWN should
//not be added so as to skew the aggregation
public enum StatusType {
	UNKNOWN (1, Messages.StatusType_0, ISharedImages.IMG_OBJS_INFO_TSK),
	PASSED (2, Messages.StatusType_1, ISharedImages.IMG_OBJS_INFO_TSK),
	WARNING (4, Messages.StatusType_2, ISharedImages.IMG_OBJS_WARN_TSK),
	ERROR (8, Messages.StatusType_3, ISharedImages.IMG_OBJS_ERROR_TSK);

	private int intVal;
	private String name;
	private Image image;
	
	private StatusType(int myVal, String myName, String imageTag) {
		intVal = myVal;
		name = myName;
		// Images are fetched when the constants are created, so the workbench must be running
		// before this enum is first used.
		image = PlatformUI.getWorkbench().getSharedImages().getImage(imageTag);
	}
	
	public int getIntVal() {
		return intVal;
	}
	
	public void setIntVal(int intVal) {
		this.intVal = intVal;
	}
	
	public String getName() {
		return name;
	}
	
	public Image getImage() {
		return image;
	}
}
