/*
 * Supplies the text and icons for each cell of a table editor grid whose rows are table columns,
 * choosing what to show by comparing the cell index with the positions defined in ColumnLayout.
 * Name, type, default and collation come straight from the column. The case and nullable cells
 * show a checkbox image instead of text, and the header cell shows a primary-key or plain column
 * icon. Any other cell shows the type attribute that the layout names for that index.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.columns;

import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorModel;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.IEditorPageLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.TableEditorLabelProvider;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.Conversion;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.EditorImageRegistry;
import com.altevio.psql.utilities.sqleditor.dm.text.DateFormatter;

import java.text.ParseException;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ColumnLabelProvider extends TableEditorLabelProvider implements ITableLabelProvider {
	private EditorImageRegistry imageReg = new EditorImageRegistry();
	/**
	 * Turns a cell index into the attribute label used to look up type attributes for the generic
	 * and checkbox cells.
	 */
	private IEditorPageLayout columnLayout = new ColumnLayout();

	public String getColumnText(Object element, int columnIndex) {
		String returnString = ""; //$NON-NLS-1$
		ITable.Column column = (ITable.Column) element;
		String attrLabel = columnLayout.getAttribute(columnIndex);
		if (columnIndex == ColumnLayout.HEADER.getColumnNum()) {
			return ""; // image only; //$NON-NLS-1$

		} else if (columnIndex == ColumnLayout.NAME.getColumnNum()) {
			returnString = column.getName();
			
		} else if (columnIndex == ColumnLayout.TYPE.getColumnNum()) {
			if (column.getType() == null) {
				returnString = ""; //$NON-NLS-1$
			} else {
				returnString = column.getType().getName();
			}
		} else if (columnIndex == ColumnLayout.CASE.getColumnNum() || 
				   columnIndex == ColumnLayout.NULLABLE.getColumnNum()) {
			returnString = ""; // uses checkbox instead //$NON-NLS-1$
			
		} else if (columnIndex == ColumnLayout.DEFAULT.getColumnNum()) {
			if (column.getDefaultValue() != null) {
				String typeName = column.getType().getName();
				returnString = column.getDefaultValue();
				try{
					// A default that is a valid function for the type is shown unchanged.
					// Otherwise date, time and timestamp defaults are converted from the database
					// form to the display form, and a value that fails to parse shows as empty.
					if (ColumnEditorPage.isValidFunctionForType(returnString, typeName)) {
						return returnString;
					}
					if (typeName.equals("DATE")) { //$NON-NLS-1$
						return DateFormatter.convertDateDBToDisplayFormat(returnString);
					}
					if (typeName.equals("TIME")) { //$NON-NLS-1$
						return DateFormatter.convertTimeDBToDisplayFormat(returnString);
					}
					if (typeName.equals("TIMESTAMP") || typeName.equals("DATETIME")) { //$NON-NLS-1$ //$NON-NLS-2$
						return DateFormatter.convertTimestampDBToDisplayFormat(returnString);
					}
					return returnString;
				}catch( ParseException pe){
					return ""; //$NON-NLS-1$
				}
			} else {
				returnString = ""; //$NON-NLS-1$
			}
		} else if (columnIndex == ColumnLayout.COLLATE.getColumnNum()) {
			if (column.getCollation() == null) {
				returnString = ""; //$NON-NLS-1$
			} else {
				returnString = column.getCollation();
			}
		}else {
			// Cells not handled above show the type attribute whose label the layout gives for
			// this index. The cell is empty when there is no type or no such attribute.
			try {	// show all other info from the Column object
				if (column.getType() == null) {
					returnString = ""; //$NON-NLS-1$
				} else {
					returnString = column.getType().getAttribute(attrLabel).getValue();
				}
			} catch (NotFoundException nfe) {
				// column/attrib/type does not exist match yet!
				returnString = ""; //$NON-NLS-1$
			}
		}
		return returnString;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image returnImage = null;
		ITable.Column column = (ITable.Column) element;
		String attrLabel = columnLayout.getAttribute(columnIndex);
		if (columnIndex == ColumnLayout.HEADER.getColumnNum()) {
			// return the image for the primary key or column "row"
			if (tableModel != null && ((TableEditorModel)tableModel).isPrimaryKeyColumn(column)) {
				return imageReg.getImage("pkey_element"); //$NON-NLS-1$
			} else {
				return imageReg.getImage("col_element"); //$NON-NLS-1$
			}
			
		} else if (column.getType() != null && 
				   (columnIndex == ColumnLayout.CASE.getColumnNum() || 
					columnIndex == ColumnLayout.NULLABLE.getColumnNum())) {
			boolean isChecked = false;
			// The attribute text is turned into a boolean to pick the checked or unchecked image.
			// A missing attribute gives the no-check image, and a column without a type gets no
			// image.
			try {
				String attrVal = column.getType().getAttribute(attrLabel).getValue();
				isChecked = Conversion.getBooleanVal(attrVal);
			} catch (NotFoundException nfe) {
				// column/attrib/type does not exist match yet!
				return imageReg.getImage("nocheck"); //$NON-NLS-1$
			}
			returnImage = imageReg.getImage(isChecked);
		}
		// return the image for check columns
		return returnImage;
	}
	
}
