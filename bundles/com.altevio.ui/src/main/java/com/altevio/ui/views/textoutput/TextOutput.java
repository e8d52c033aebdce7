package com.altevio.ui.views.textoutput;

import com.altevio.ui.Messages;
import com.altevio.ui.Plugin;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The view com.altevio.ui.views.textoutput.TextOutput: the results of SQL statements as text.
 * Result sets are laid out in columns (see TextLayout) with at most textoutput.maxrowcount rows;
 * errors are written only with textoutput.write_errors. The text uses the font
 * textoutput.font.
 */
public class TextOutput extends ViewPart
{
    public static final String ID = "com.altevio.ui.views.textoutput.TextOutput"; //$NON-NLS-1$

    static final String FONT_PREF = "textoutput.font"; //$NON-NLS-1$
    static final String MAX_ROW_COUNT_PREF = "textoutput.maxrowcount"; //$NON-NLS-1$
    static final String WRITE_ERRORS_PREF = "textoutput.write_errors"; //$NON-NLS-1$

    private static final String NL = "\n"; //$NON-NLS-1$

    private StyledText text;
    private Font font;

    private IPropertyChangeListener prefListener = new IPropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            if (FONT_PREF.equals(event.getProperty()))
                updateFont();
        }
    };

    public void createPartControl(Composite parent)
    {
        text = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        updateFont();
        getPreferenceStore().addPropertyChangeListener(prefListener);

        Action clearAction = new Action(Messages.TEXTOUTPUT_CLEAR.get())
        {
            public void run()
            {
                clear();
            }
        };
        clearAction.setImageDescriptor(Plugin.getDefault().getImageRegistry().getDescriptor("remove")); //$NON-NLS-1$
        getViewSite().getActionBars().getToolBarManager().add(clearAction);
    }

    public void setFocus()
    {
        text.setFocus();
    }

    public void dispose()
    {
        getPreferenceStore().removePropertyChangeListener(prefListener);
        if (font != null)
            font.dispose();
        super.dispose();
    }

    public void clear()
    {
        text.setText(""); //$NON-NLS-1$
    }

    /**
     * Adds the text at the end and shows it.
     */
    public void append(String str)
    {
        text.append(str);
        text.setTopIndex(text.getLineCount() - 1);
    }

    /**
     * Writes a line of text, such as the number of rows a statement changed.
     */
    public void writeMessage(String message)
    {
        append(message + NL);
    }

    /**
     * Writes the statement and its error, if the preference textoutput.write_errors allows.
     */
    public void writeError(String sql, Throwable error)
    {
        if (!getPreferenceStore().getBoolean(WRITE_ERRORS_PREF))
            return;
        String reason = error.getLocalizedMessage() == null ? error.toString() : error.getLocalizedMessage();
        append(Messages.TEXTOUTPUT_ERROR_MSG.get(new Object[] { sql, reason }) + NL + NL);
    }

    /**
     * Writes the rows of the result set, at most textoutput.maxrowcount of them, and the number
     * written. The result set is read but not closed.
     *
     * @return the number of rows written
     */
    public int writeResultSet(ResultSet rs) throws SQLException
    {
        IPreferenceStore store = getPreferenceStore();
        int maxRows = store.getInt(MAX_ROW_COUNT_PREF);
        ResultSetMetaData meta = rs.getMetaData();
        int columns = meta.getColumnCount();
        String[] headers = new String[columns];
        for (int c = 0; c < columns; c++)
            headers[c] = meta.getColumnLabel(c + 1);
        List<String[]> rows = new ArrayList<String[]>();
        boolean more = false;
        while (rs.next())
        {
            if (maxRows > 0 && rows.size() >= maxRows)
            {
                more = true;
                break;
            }
            String[] row = new String[columns];
            for (int c = 0; c < columns; c++)
                row[c] = rs.getString(c + 1);
            rows.add(row);
        }
        StringBuilder out = new StringBuilder(TextLayout.fromPreferences(store).format(headers, rows));
        out.append(NL);
        if (more)
            out.append(Messages.TEXTOUTPUT_MAX_ROWS_MSG.get(Integer.valueOf(maxRows))).append(NL);
        out.append(Messages.TEXTOUTPUT_ROWS_MSG.get(Integer.valueOf(rows.size()))).append(NL).append(NL);
        append(out.toString());
        return rows.size();
    }

    public StyledText getTextControl()
    {
        return text;
    }

    private void updateFont()
    {
        FontData[] data = PreferenceConverter.getFontDataArray(getPreferenceStore(), FONT_PREF);
        Font old = font;
        font = new Font(text.getDisplay(), data);
        text.setFont(font);
        if (old != null)
            old.dispose();
    }

    private IPreferenceStore getPreferenceStore()
    {
        return Plugin.getDefault().getPreferenceStore();
    }
}
