/*
 * Builds a real DynamicTableViewer on a shell over RowsModel, a small two-column model that hands
 * out its rows three at a time. It drives the viewer through the events a result grid sees: pages
 * appended, rows removed, a cell edited through the table cursor, a refresh and a structure
 * change. The viewer puts a row number column before the model's columns, so table column 1 is
 * model column 0. Validation results and errors reaching the viewer's message handler are
 * collected in messages for the edit test.
 */
package com.altevio.ui.views.datagrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.altevio.ui.table.DynamicTableViewer;
import com.altevio.ui.table.IDynamicTableContentProvider;
import com.altevio.ui.table.IMessageHandler;
import com.altevio.ui.table.editors.ITableCellEditor;
import com.altevio.ui.validaters.BaseTextInputValidater;
import com.altevio.ui.validaters.ITextInputValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A data grid model shown by the DynamicTableViewer, as the SQL result grid uses it: rows arrive
 * page by page, a cell edited through the cell cursor is written to the model and validated, a
 * refresh reads the rows again, and a structure change rebuilds the columns.
 */
public class GridModelTest
{
    private Shell shell;
    private DynamicTableViewer viewer;
    private RowsModel model;
    private List<String> messages = new ArrayList<String>();

    /**
     * Rows of two text columns, handed out in pages of three like a result set read as the grid
     * scrolls.
     */
    static class RowsModel extends AbstractDataGridModel
    {
        String[] columns = { "Name", "City" };
        List<String[]> source = new ArrayList<String[]>();
        /**
         * Number of source rows handed out so far; page() continues from here and getElements
         * resets it to 0.
         */
        int loaded;
        /**
         * Each setCellData call as "row,column=value", in model columns.
         */
        List<String> writes = new ArrayList<String>();

        RowsModel(int rows)
        {
            for (int i = 1; i <= rows; i++)
                source.add(new String[] { "name" + i, "city" + i });
        }

        Object[] page()
        {
            // For 7 rows the pages are rows 0-2, 3-5 and then just 6; a further call returns an
            // empty array.
            int end = Math.min(loaded + 3, source.size());
            // The rows are the same String[] objects held in source, so setCellData writing into
            // one also changes source.
            Object[] rows = source.subList(loaded, end).toArray();
            loaded = end;
            return rows;
        }

        void loadNextPage()
        {
            fireElementsAddedEvent(page());
        }

        public String getTitle()
        {
            return "SELECT * FROM people";
        }

        public Class getColumnClass(int column)
        {
            return String.class;
        }

        public boolean isReadOnly()
        {
            return false;
        }

        public int getColumnCount()
        {
            return columns.length;
        }

        public String getColumnName(int column)
        {
            return columns[column];
        }

        public int getColumnDisplaySize(int column)
        {
            return 10;
        }

        public boolean isCellEditable(Object element, int row, int column)
        {
            // Only the City column can be edited; Name is read-only.
            return column == 1;
        }

        public ITextInputValidater getCellTextValidater(Object element, int column)
        {
            // A new validater for each call, refusing an empty cell.
            BaseTextInputValidater validater = new BaseTextInputValidater();
            validater.addValidater(new NotNullTextValidater());
            return validater;
        }

        private IDynamicTableContentProvider provider = new IDynamicTableContentProvider()
        {
            public Object[] getElements(Object input)
            {
                // Reading the elements starts over at the first page, which is why a refresh or a
                // rebuild shows three rows or fewer again.
                loaded = 0;
                return page();
            }

            public Object getCellData(Object element, int column)
            {
                return ((String[]) element)[column];
            }

            public void setCellData(Object element, Object value, int row, int column)
            {
                ((String[]) element)[column] = (String) value;
                writes.add(row + "," + column + "=" + value);
                // The update event is how the viewer comes to show the new value.
                fireElementsUpdatedEvent(new Object[] { element });
            }

            public Object[] getDefaultNewRow()
            {
                return new Object[] { "", "" };
            }

            public void refreshData()
            {
                fireModelRefreshedEvent();
            }

            public void addRow(Object[] rowData)
            {
            }

            public void deleteRows(int[] indices)
            {
                Object[] removed = new Object[indices.length];
                // Indices are removed from the highest down so that each removal leaves the lower
                // indices still pointing at their rows; removed keeps the order of indices.
                for (int i = indices.length - 1; i >= 0; i--)
                    removed[i] = source.remove(indices[i]);
                // The removed rows had been handed out, so the next page starts that many rows
                // earlier in the shortened source.
                loaded -= indices.length;
                fireElementsRemovedEvent(removed);
            }

            public void dispose()
            {
            }

            public void inputChanged(Viewer v, Object oldInput, Object newInput)
            {
            }
        };

        public IDynamicTableContentProvider getContentProvider()
        {
            return provider;
        }

        private ITableLabelProvider labels = new RowLabels();

        public ITableLabelProvider getLabelProvider()
        {
            return labels;
        }
    }

    static class RowLabels extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int column)
        {
            return null;
        }

        public String getColumnText(Object element, int column)
        {
            return ((String[]) element)[column];
        }
    }

    @Before
    public void setUp()
    {
        shell = new Shell(Display.getDefault());
        shell.setSize(500, 400);
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        viewer = new DynamicTableViewer(shell, null, 50, true, true);
        viewer.setMessageHandler(new IMessageHandler()
        {
            public void showVetoResult(boolean vetoed, String reason)
            {
            }

            public void showValidationResult(boolean valid, String reason)
            {
                // Records "valid" or the invalid reason, so the edit test can read the latest
                // validation result.
                messages.add(valid ? "valid" : reason);
            }

            public void showInfoMessage(String message)
            {
            }

            public void showError(String title, Exception e)
            {
                messages.add(title + ": " + e.getMessage());
            }

            public void showError(Exception e)
            {
                messages.add(e.getMessage());
            }
        });
        // Seven rows: two full pages of three and one page of one.
        model = new RowsModel(7);
        viewer.setModel(model);
        shell.open();
    }

    @After
    public void tearDown()
    {
        shell.dispose();
    }

    private String cell(int row, int column)
    {
        // Column 0 of the table is the row number; model columns start at 1.
        return viewer.getTable().getItem(row).getText(column);
    }

    @Test
    public void pagesAreAppendedAndNumbered()
    {
        Table table = viewer.getTable();
        assertEquals("row numbers come first", 3, table.getColumnCount());
        assertEquals(3, table.getItemCount());
        model.loadNextPage();
        model.loadNextPage();
        // 3 + 3 + 1 rows after the two further pages.
        assertEquals(7, table.getItemCount());
        assertEquals("7", cell(6, 0));
        assertEquals("name7", cell(6, 1));

        model.getContentProvider().refreshData();
        assertEquals("a refresh reads the first page again", 3, table.getItemCount());
    }

    @Test
    public void removedRowsRenumberTheRest() throws Exception
    {
        model.loadNextPage();
        model.getContentProvider().deleteRows(new int[] { 1 });
        // Six rows were loaded and the row at index 1, name2, was removed.
        assertEquals(5, viewer.getTable().getItemCount());
        assertEquals("name3", cell(1, 1));
        // The numbers are recomputed: the row that moved up to index 1 is now numbered 2, and the
        // last of five rows is 5.
        assertEquals("2", cell(1, 0));
        assertEquals("5", cell(4, 0));
    }

    @Test
    public void editedCellIsWrittenAndValidated()
    {
        TableCursor cursor = findCursor(viewer.getTable());
        assertNotNull("an editable model gets a cell cursor", cursor);
        cursor.setVisible(true);
        // Row 1, table column 2: the City cell of the second row, model column 1.
        cursor.setSelection(1, 2);
        Event up = new Event();
        up.button = 1;
        // A left-button mouse up on the cursor opens the cell editor.
        cursor.notifyListeners(SWT.MouseUp, up);
        Text editor = findText(cursor);
        assertNotNull("the city cell opened an editor", editor);
        assertEquals("city2", editor.getText());

        // Each text change is validated at once and the result reaches the message handler.
        editor.setText("");
        assertEquals("A value is required.", messages.get(messages.size() - 1));
        editor.setText("Lyon");
        assertEquals("valid", messages.get(messages.size() - 1));

        Event tab = new Event();
        tab.detail = SWT.TRAVERSE_TAB_NEXT;
        tab.doit = true;
        // Tabbing to the next cell commits the edit: the write is recorded in model coordinates,
        // row 1 and column 1.
        editor.notifyListeners(SWT.Traverse, tab);
        assertEquals(Arrays.asList("1,1=Lyon"), model.writes);
        assertEquals("Lyon", cell(1, 2));
    }

    @Test
    public void reusedEditorGivenANullCellStartsEmpty()
    {
        ITableCellEditor editor = model.getCellEditor(shell, null, 1);
        editor.setCellData("city2");
        // A null cell after a value must clear the editor rather than keep "city2", and loading
        // data does not count as a change.
        editor.setCellData(null);
        assertEquals("", ((Text) editor.getControl()).getText());
        assertFalse(editor.dataChanged());
    }

    @Test
    public void readOnlyColumnsGetNoEditorAndStructureChangeRebuilds()
    {
        TableCursor cursor = findCursor(viewer.getTable());
        cursor.setVisible(true);
        // Table column 1 is Name, which is not editable, so no Text editor appears.
        cursor.setSelection(0, 1);
        Event up = new Event();
        up.button = 1;
        cursor.notifyListeners(SWT.MouseUp, up);
        assertNull(findText(cursor));
        Event key = new Event();
        key.keyCode = SWT.PAGE_DOWN;
        key.doit = true;
        cursor.notifyListeners(SWT.KeyDown, key);
        // Only three rows are loaded, so paging down ends on index 2.
        assertEquals("page down stops at the last row", 2, viewer.getCurrentRow());

        model.columns = new String[] { "Name", "City", "Zip" };
        model.source.clear();
        model.source.add(new String[] { "n", "c", "z" });
        // The model now has three columns and a single row; the event makes the viewer rebuild its
        // columns and read the rows again.
        model.fireStructureChangedEvent();
        assertEquals(4, viewer.getTable().getColumnCount());
        assertEquals("Zip", viewer.getTable().getColumn(3).getText());
        assertEquals("z", cell(0, 3));
        assertEquals(1, viewer.getTable().getItemCount());
        model.source.add(new String[] { "n2", "c2", "z2" });
        // loaded is 1 after the rebuild, so this page holds only the new row.
        model.loadNextPage();
        assertEquals("the rebuilt table gets each row once", 2, viewer.getTable().getItemCount());
    }

    private static TableCursor findCursor(Table table)
    {
        // The cursor is looked for among the table's children; null when the viewer made none.
        for (Control child : table.getChildren())
            if (child instanceof TableCursor)
                return (TableCursor) child;
        return null;
    }

    private static Text findText(Composite parent)
    {
        // Depth first, so a Text nested in a composite inside the cursor is found too.
        for (Control child : parent.getChildren())
        {
            if (child instanceof Text)
                return (Text) child;
            if (child instanceof Composite)
            {
                Text text = findText((Composite) child);
                if (text != null)
                    return text;
            }
        }
        return null;
    }
}
