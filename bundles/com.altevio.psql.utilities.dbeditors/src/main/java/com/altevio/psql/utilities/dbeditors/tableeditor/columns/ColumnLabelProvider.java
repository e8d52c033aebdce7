/*
 * Supplies the text and image for each cell of the column-definition grid in the table editor,
 * where each row is an ITable.Column and each grid column is one ColumnLayout element.
 * getColumnText and getColumnImage split the work: the header and the check-box cells (CASE,
 * NULLABLE, MASKED) get an image and blank text, while the other cells get text. Cell values come
 * from the column itself (name, default, collation, mask function) or from attributes of its type,
 * looked up with the key the layout gives for that grid index.
 */
package com.altevio.psql.utilities.dbeditors.tableeditor.columns;

import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.core.util.SQLTypes;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorModel;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.IEditorPageLayout;
import com.altevio.psql.utilities.dbeditors.tableeditor.editor.common.TableEditorLabelProvider;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.Conversion;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.EditorImageRegistry;
import com.altevio.psql.utilities.sqleditor.dm.text.DateFormatter;

import java.text.ParseException;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ColumnLabelProvider extends TableEditorLabelProvider implements
		ITableLabelProvider
{

	 /**
	  * Each provider holds its own image registry and its own ColumnLayout, which maps a grid
	  * column index to the attribute key read from the column's type.
	  */
	 private EditorImageRegistry imageReg = new EditorImageRegistry();
	 private IEditorPageLayout columnLayout = new ColumnLayout();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int column)
	{
		String text = ""; //$NON-NLS-1$
		// Every row element must be an ITable.Column; any other object fails this cast.
		ITable.Column col = (ITable.Column) element;

			// A column with no type shows blank text everywhere except in the name cell.
			if(col.getType() == null && column != ColumnLayout.NAME.getColumnNum()) {
				return ""; //$NON-NLS-1$
			}
			// Because of the early return above, type is non-null in every branch past NAME, so
			// the DEFAULT branch can call type.equals without a null check.
			String type = col.getType() == null ? null : col.getType().getName();

			String key = columnLayout.getAttribute(column);

			// The header cell carries only an icon, supplied by getColumnImage.
			if (column == ColumnLayout.HEADER.getColumnNum())
				return ""; //$NON-NLS-1$
			if (column == ColumnLayout.NAME.getColumnNum())
				return col.getName();

			else if (column == ColumnLayout.TYPE.getColumnNum())
			{
				if(col.getType() == null) {
					text = ""; //$NON-NLS-1$
				} else {
					text = col.getType().getName();
				}
			}
			else if(column == ColumnLayout.CASE.getColumnNum() 
					|| column == ColumnLayout.NULLABLE.getColumnNum())
			{
				// These two are drawn as check images by getColumnImage, so their text stays
				// blank.
				return ""; //$NON-NLS-1$
			}
			else if (column == ColumnLayout.DEFAULT.getColumnNum())
			{
				if(col.getDefaultValue() != null)
				{
					text =  col.getDefaultValue();
					
					try {
						// A default that is a valid function for the type is shown as stored;
						// otherwise DATE, TIME, DATETIME and timestamp-with-precision values are
						// converted from database to display format, and any other type falls
						// through to show the raw default.
						if(!ColumnEditorPage.isValidFunctionForType(text, type))
						{
							if (type.equals("DATE"))
							{
								return DateFormatter.convertDateDBToDisplayFormat(text);
							}
							else if (type.equals("TIME"))
							{
								return DateFormatter.convertTimeDBToDisplayFormat(text);
							}
							else if (type.equals("DATETIME") || SQLTypes.isTimestampWithPrecisionType(type))
							{
								return DateFormatter.convertTimestampDBToDisplayFormat(text);
							}
						}
					} catch (ParseException e)
					{
						// A date or time default that cannot be parsed is shown as an empty cell,
						// not the raw text.
						return ""; //$NON-NLS-1$
					}
				}
				else 
				{
					text = ""; //$NON-NLS-1$
				}
			}
			else if (column == ColumnLayout.COLLATE.getColumnNum())
			{
				if(col.getCollation()== null)
				{
					text = ""; //$NON-NLS-1$
				}
				else
				{
					text =  col.getCollation();
				}
			}
			else if (column == ColumnLayout.MASK_FUNCTION.getColumnNum())
			{
				
				String mf = null;
				
				// Only ITableModel.Column rows have a mask function; plain ITable.Column rows show
				// blank.
				if(element instanceof ITableModel.Column) { 
					mf = ((ITableModel.Column)element).getMaskFunction();
				}
				
				text = mf == null ? "" : mf;   //$NON-NLS-1$
				
			}
			else
			{
				// SIZE, PRECISION, SCALE and MASKED land here: the value is the type attribute
				// named by the layout key, and a type without that attribute shows blank.
				try 
				{
					if(col.getType() == null) {
						text = ""; //$NON-NLS-1$
					}
					else {
						text = col.getType().getAttribute(key).getValue();
					}
				} 
				catch (NotFoundException e)
				{				
					text = ""; //$NON-NLS-1$
				}				
			}
			return text;		
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int column) {
		
		Image image = null;
		ITable.Column col = (ITable.Column) element;
		String key = columnLayout.getAttribute(column);
		if (column == ColumnLayout.HEADER.getColumnNum()) {
			// The primary-key icon needs a table model; without one every row gets the plain
			// column icon.
			if ((tableModel != null) && ((TableEditorModel)tableModel).isPrimaryKeyColumn(col)) {
				return imageReg.getImage("pkey_element");
			}
			return imageReg.getImage("col_element");
		}
		 
		// MASKED is checked before the null-type test, so a column with no type still shows
		// whether a mask function is set.
		if(column == ColumnLayout.MASKED.getColumnNum())
		{
			String mf = null;
			
			if(element instanceof ITableModel.Column) { 
				mf = ((ITableModel.Column)element).getMaskFunction();
			}
			
			return imageReg.getImage( mf != null);
		}
		
		if(col.getType() == null){
			return image;
		}

		if (column == ColumnLayout.CASE.getColumnNum()
				|| column == ColumnLayout.NULLABLE.getColumnNum()) 
		{
			String value = null;
			boolean flag = false;
			try 
			{
				value = col.getType().getAttribute(key).getValue();
				// The attribute string is turned into a flag that selects the checked or unchecked
				// image.
				flag = Conversion.getBooleanVal(value);
			} 
			catch (NotFoundException e)
			{
				// A type lacking the CASE or NULLABLE attribute gets a distinct "nocheck" image
				// rather than an unchecked box.
				return (imageReg.getImage("nocheck"));
			}
			image = imageReg.getImage(flag);
		}
		

		// Columns not handled above, and CASE or NULLABLE on a typed column, end here; only the
		// latter have an image set.
		return image;
	}

}
