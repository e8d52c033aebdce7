/*
 * Shows help text for the SQL statement under the mouse. getHoverRegion finds the statement at the
 * offset and stores its first word in keyword, joined with the second word for CREATE and DROP.
 * getHoverInfo then looks up "ContextString.<keyword>" in the plugin's resource bundle. The two
 * calls share keyword, so the info always reflects the most recent getHoverRegion call.
 */
package com.altevio.psql.utilities.sqleditor;

import com.altevio.psql.utilities.sqleditor.utils.SqlStringParser;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;

public class SqlTextHover  implements ITextHover
{
	private String keyword;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHover#getHoverInfo(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		String output = null;
		if( keyword != null )
		{
			String value = "ContextString." + keyword;
			output = SqlEditorPlugin.getResourceString(value);
			// getResourceString returns "!key!" for a missing key, which is turned into an empty
			// string here.
			if( output.equals("!" + value + "!") )
			{
				output = "";
			}
		}
		else
		{
			output = "";
		}
		return output;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHover#getHoverRegion(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		String context = SqlStringParser.getSqlStringAtOffset(textViewer.getDocument().get(), offset);
		
		int contextLength = context.length();
		int i = 0;
		
		// Only space, newline and carriage return end the word; a tab does not. For "select * from
		// t" the loop stops at i = 6, giving "SELECT".
		for( ; i < contextLength; i++ )
		{
			if( ( context.charAt(i) == ' ' ) ||
				( context.charAt(i) == '\n' ) ||
				( context.charAt(i) == '\r' ) )
			{
				break;
			}
		}
		
		keyword = context.substring(0, i).toUpperCase();

		// CREATE and DROP are combined with the following word, e.g. CREATE_TABLE
		if( ( keyword.equals("CREATE") || keyword.equals("DROP") ) && i < contextLength )
		{
			// Starts one character past the separator. "create table x" gives "CREATE_TABLE", but
			// with two spaces the second word is empty and the result is "CREATE_".
			int j = i + 1;
			for( ; j < contextLength; j++ )
			{
				if( ( context.charAt(j) == ' ' ) ||
					( context.charAt(j) == '\n' ) ||
					( context.charAt(j) == '\r' ) )
				{
					break;
				}
			}
			keyword += "_" + context.substring(i + 1, j).toUpperCase();
		}

		// A zero-length region at the offset rather than the extent of the keyword.
		return new Region(offset, 0);
	}
}
