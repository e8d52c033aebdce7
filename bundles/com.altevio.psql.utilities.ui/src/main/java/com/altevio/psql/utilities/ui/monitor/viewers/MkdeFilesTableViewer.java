/*
 * Lists the files described by a FileData model in an eight-column table that the user can sort.
 * The columns are directory, file name, page size, three flags, physical size in KB and open time.
 * refreshModel turns the FileData into MkdeFileModel rows through MonitorUtil.getFileModels. Each
 * time the table asks the content provider for elements, it also rewrites the heading with the
 * current row count. TableComparator orders rows by the selected column, and getIndex lets callers
 * find a row by equality.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import com.altevio.psql.utilities.javadti.DTIException;
import com.altevio.psql.utilities.javadti.FileData;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.monitor.model.MkdeFileModel;
import com.altevio.ui.table.IMessageHandler;

import java.io.File;
import java.text.DateFormat;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows MKDE File information in a table.
 */
@SuppressWarnings("all")
public class MkdeFilesTableViewer extends AbstractMonitorTableViewer {
  private static final String[] COLUMN_NAMES = MonitorUtil.strToStrArray(
      Messages.MONITOR_MDKE_FILE_COLUMN_NAMES.get());

  private static final int[] DEFAULT_COLUMN_WIDTHS = MonitorUtil.strToIntArray(
      Messages.MONITOR_MDKE_FILE_COLUMN_WIDTHS.get());

  /**
   * There are eight alignments, one for each case in the label provider and comparator switches,
   * so the column-names message must yield eight entries.
   */
  private static final int[] COLUMN_ALIGNMENTS = { SWT.LEFT, SWT.LEFT, SWT.RIGHT,
      SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.RIGHT, SWT.CENTER };

  /**
   * Starts as an empty array so getElements, getIndex and the heading count work before the first
   * refreshModel.
   */
  private MkdeFileModel[] elements = new MkdeFileModel[0];

  public MkdeFilesTableViewer(Composite parent, IMessageHandler handler, 
      int[] columnWidths, int style, int listType) {
    super(parent, handler, COLUMN_NAMES, COLUMN_ALIGNMENTS,
          columnWidths != null ? columnWidths : DEFAULT_COLUMN_WIDTHS, style, listType);
    
    setContentProvider(new ContentProvider());
    // Set initial heading text with 0 files.
    setHeadingText(Messages.MONITOR_MKDE_FILE_HEADING.get(new Integer[] { 0 }));
    setViewerComparator(new TableComparator());
  }
  
  /**
   * Set the files.
   */
  public void setModel(Object fileData) {
    super.setModel(fileData);

    setTableInput(fileData);
  }
  
  /**
   * The array is cleared first, so if getFileModels throws, the table shows no files instead of
   * the previous list.
   */
  public void refreshModel() throws DTIException {
    elements = new MkdeFileModel[0];
    
    // The cast assumes setModel was given a FileData.
    elements = MonitorUtil.getFileModels((FileData)model);
  }
  
  public int[] getDefaultColumnWidths() {
    return DEFAULT_COLUMN_WIDTHS;
  }

  /**
   * Linear search using equals on the argument, so element must be non-null; returns -1 when no
   * row matches.
   */
  public int getIndex(Object element) {
    int index = -1;

    for (int i = 0; i < elements.length; i++) {
      if (element.equals(elements[i])) {
        index = i;
        break;
      }
    }
    
    return index;
  }

  protected ColumnLabelProvider createLabelProvider(int columnIndex) {
    return new ColIndexLabelProvider(columnIndex);
  }

  public Object[] getElements() {
    return elements;
  }
  
  /**
   * Label provider that uses the column index to get the correct value
   * for displaying in a cell of a row.
   */
  private class ColIndexLabelProvider extends MonitorColumnLabelProvider {

    public ColIndexLabelProvider(int columnIndex) {
      super(columnIndex);
    }

    @SuppressWarnings("unused")
    public String getText(Object element) {
      String text = "";
      MkdeFileModel model = null;
      Object longValue = null;
      model = (MkdeFileModel)element;
      
      switch (column) {
      case 0:          
        // File.getParent returns null for a name with no separator. With the '/' separator,
        // "/data/a.mkd" shows "/data" here and "a.mkd" in column 1.
        text = new File(model.getName()).getParent();
        break;
      case 1:
        text = new File(model.getName()).getName();
        break;
      case 2:
        text = String.valueOf(model.getPageSize());
        break;
      case 3:
        // Flag columns are rendered as text by MonitorUtil helpers, while the comparator sorts
        // them by their numeric values.
        text = MonitorUtil.getReadOnlyFlagString(model.getReadOnly());
        break;
      case 4:
        text = MonitorUtil.getRecordLocksString(model.getLocksFlag());
        break;
      case 5:
        text = MonitorUtil.getTransactionLockString(model.getTransFlag());
        break;
      case 6:
        text = String.valueOf(model.getPhysFileSizeKB());
        break;
      case 7:
        text = getDateTimeStr(model.getOpenTimeStamp());
        break;
      }
      
      return text;
    }
  }

  /**
   * Formats the timestamp as epoch milliseconds, with a short date and medium time in the default
   * locale; a new formatter is created for each cell.
   */
  private String getDateTimeStr(long timeStamp) {
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(timeStamp);
  }

  /**
   * Content provider for the result set of files for each database.
   */
  private class ContentProvider implements IStructuredContentProvider {
    public Object[] getElements(Object input) {
      // The heading count is recomputed on every fetch, so it follows the latest refreshModel.
      setHeadingText(Messages.MONITOR_MKDE_FILE_HEADING.get(new Integer[] { elements.length }));
      return elements;
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
  }
  
  /**
   * Compares two rows.
   */
  private class TableComparator extends ViewerComparatorExt {
    public TableComparator() {
      
    }
    
    /**
     * {@inheritDoc}
     */
    public int compare(int columnIndex, Object element1, Object element2) throws Exception {
      MkdeFileModel file1 = (MkdeFileModel)element1;
      MkdeFileModel file2 = (MkdeFileModel)element2;
      
      Object compare1 = null;
      Object compare2 = null;
      int result = 0;
        
      switch (columnIndex) {
        case 0:
          compare1 = new File(file1.getName());
          compare2 = new File(file2.getName());
          File parent1 = ((File)compare1).getParentFile();
          File parent2 = ((File)compare2).getParentFile();
          // Sorting by directory: a path with no parent sorts before one with a parent, and two
          // equal parents are ordered by file name. So "a.mkd" against "/x/a.mkd" gives -1.
          result = parent1 == null ? (parent2 == null ? 0 : -1)
              : (parent2 == null ? 1 : parent1.compareTo(parent2));
          if (result == 0) {
            // Wrapping each bare name in a File makes the comparison follow File.compareTo, which
            // ignores case on Windows and respects it on Unix-like systems.
            result = new File(((File)compare1).getName()).compareTo(
                new File(((File)compare2).getName()));
          }
          break;
        case 1:
          compare1 = new File(file1.getName());
          compare2 = new File(file2.getName());
          // Column 1 uses the same two keys in reverse: file name first, then parent directory as
          // the tie-breaker.
          result = new File(((File)compare1).getName()).compareTo(
              new File(((File)compare2).getName()));
          if (result == 0) {
            parent1 = ((File)compare1).getParentFile();
            parent2 = ((File)compare2).getParentFile();
            result = parent1 == null ? (parent2 == null ? 0 : -1)
                : (parent2 == null ? 1 : parent1.compareTo(parent2));
          }
          break;
        case 2:
          // The remaining columns compare the boxed long values, so flag columns sort by numeric
          // code, not by their displayed text.
          compare1 = file1.getPageSize();
          compare2 = file2.getPageSize();
          result = ((Long)compare1).compareTo((Long)compare2);
          break;
        case 3:
          compare1 = file1.getReadOnly();
          compare2 = file2.getReadOnly();
          result = ((Long)compare1).compareTo((Long)compare2);
          break;
        case 4:
          compare1 = file1.getLocksFlag();
          compare2 = file2.getLocksFlag();
          result = ((Long)compare1).compareTo((Long)compare2);
          break;
        case 5:
          compare1 = file1.getTransFlag();
          compare2 = file2.getTransFlag();
          result = ((Long)compare1).compareTo((Long)compare2);
          break;
        case 6:
          compare1 = file1.getPhysFileSizeKB();
          compare2 = file2.getPhysFileSizeKB();
          result = ((Long)compare1).compareTo((Long)compare2);
          break;
        case 7:
          compare1 = file1.getOpenTimeStamp();
          compare2 = file2.getOpenTimeStamp();
          result = ((Long)compare1).compareTo((Long)compare2);
          break;
      }
        
      // A column index outside 0 to 7 leaves result at 0, so the rows compare as equal.
      return result;
    }
  }
}
