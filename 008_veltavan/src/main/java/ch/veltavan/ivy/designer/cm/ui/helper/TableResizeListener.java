/*
 * Keeps a table's columns filling the width of a containing composite by remembering each column's
 * share of the width and reapplying those shares whenever the composite's client width changes.
 * handleEvent compares the current width with the last one seen. On a change it first refreshes
 * the shares from the current column widths, but only when more than 500 ms have passed since the
 * previous change event, so a continuous drag keeps the shares captured at its start. It then
 * resizes the table and its columns. Columns registered as static by index keep their width, and
 * that width is subtracted from the space that is shared out.
 */
package ch.veltavan.ivy.designer.cm.ui.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableResizeListener implements Listener
{
  /**
   * Milliseconds, compared with the difference between SWT event times.
   */
  private static final int CALCULATE_RATIO_TIME_THRESHOLD = 500;
  /**
   * Space left free to the right of the last column; the larger value on the next line allows for
   * a visible vertical scrollbar.
   */
  private static final int BLANK_COLUMN_WIDTH_NO_VERTICAL_BAR = 10;
  private static final int BLANK_COLUMN_WIDTH_WITH_VERTICAL_BAR = 28;
  /**
   * Shares are keyed by column header text, so columns with equal text share one entry and the
   * last one written wins.
   */
  private final Map<String, Double> fRatioMap = new HashMap<String, Double>();
  private final Composite fContainer;

  private final Table fTable;
  private int fLastEventTime = 0;
  private int fLastCompositeWidth = -1;
  private final ColumnWidthRatioCalculator fCalculator;
  private final List<Integer> fStaticWidthColumns = new ArrayList<Integer>();

  public TableResizeListener(Composite composite, Table table)
  {
    fTable = table;
    fContainer = composite;
    fCalculator = new ColumnWidthRatioCalculator();
  }

  @Override
  public void handleEvent(Event event)
  {
    int currentCompositeWidth = fContainer.getClientArea().width;

    // On the first event the stored width is still -1, so getLastCompositeWidth returns the
    // current width, nothing is resized and only the width is recorded.
    if (getLastCompositeWidth() != currentCompositeWidth)
    {
      int resizeTimeDuration = event.time - fLastEventTime;
      if (resizeTimeDuration > CALCULATE_RATIO_TIME_THRESHOLD)
      {
        calculateRatio();
      }
      fLastEventTime = event.time;
      handleCompositeResized();
    }

    fLastCompositeWidth = currentCompositeWidth;
  }

  private void handleCompositeResized()
  {
    // When a horizontal scrollbar shows and the columns plus the blank space are wider than the
    // client area, the columns overflow and are left as they are.
    if (fTable.getHorizontalBar().isVisible())
    {
      int colsWidth = getBlankColumnWidth();
      for (TableColumn col : fTable.getColumns())
      {
        colsWidth += col.getWidth();
      }
      if (colsWidth > fContainer.getClientArea().width)
      {
        return;
      }
    }

    // Redraw is suspended while the table and several columns change size, and resumed at the end.
    fTable.setRedraw(false);

    Rectangle wrapperArea = fContainer.getClientArea();
    fTable.setSize(wrapperArea.width, fTable.getSize().y);

    int[] columnsWidth;
    double[] ratio;
    int totalWidth = getTotalAvailableWith();
    TableColumn[] columns = fTable.getColumns();
    ratio = new double[columns.length];
    for (int index = 0; index < columns.length; index++)
    {
      ratio[index] = fRatioMap.get(columns[index].getText());
    }
    columnsWidth = fCalculator.calculateWidthFromRatio(totalWidth, ratio);
    for (int index = 0; index < columns.length; index++)
    {
      // Static columns and columns with a computed width of 0 or less keep their current width.
      if (!fStaticWidthColumns.contains(index) && columnsWidth[index] > 0)
      {
        columns[index].setWidth(columnsWidth[index]);
      }
    }
    fTable.setRedraw(true);
  }

  private int getTotalAvailableWith()
  {
    Rectangle wrapperArea = fContainer.getClientArea();
    // For example, a client width of 600, a border of 1, no vertical bar and one static column 100
    // wide give 600 - 2 - 10 - 100 = 488 to share out.
    int totalWidth = wrapperArea.width - (2 * fTable.getBorderWidth()) - getBlankColumnWidth();
    int ignoreWith = 0;
    TableColumn[] columns = fTable.getColumns();
    for (int index = 0; index < columns.length; index++)
    {
      if (fStaticWidthColumns.contains(index))
      {
        ignoreWith += columns[index].getWidth();
      }
    }
    return totalWidth - ignoreWith;
  }

  private int getBlankColumnWidth()
  {
    if (fTable.getVerticalBar().isVisible())
    {
      return BLANK_COLUMN_WIDTH_WITH_VERTICAL_BAR;
    }
    else
    {
      return BLANK_COLUMN_WIDTH_NO_VERTICAL_BAR;
    }
  }

  private int getLastCompositeWidth()
  {
    if (fLastCompositeWidth > 0)
    {
      return fLastCompositeWidth;
    }
    else
    {
      return fContainer.getClientArea().width;
    }
  }

  private void calculateRatio()
  {
    double[] ratio;
    int[] columnsWidth;
    TableColumn[] columns = fTable.getColumns();
    columnsWidth = new int[columns.length];
    for (int index = 0; index < columns.length; index++)
    {
      if (fStaticWidthColumns.contains(index))
      {
        // Static columns are passed as width 0, so their own width does not enter the shares.
        columnsWidth[index] = 0;
      }
      else
      {
        columnsWidth[index] = columns[index].getWidth();
      }
    }
    ratio = fCalculator.calculateRatioFromWidthArray(columnsWidth);
    for (int index = 0; index < columns.length; index++)
    {
      fRatioMap.put(columns[index].getText(), ratio[index]);
    }

  }

  /**
   * Registering the same index twice has no effect; indices refer to positions in getColumns().
   */
  public void addStaticWithColumn(int columnIndex)
  {
    if (!fStaticWidthColumns.contains(columnIndex))
    {
      fStaticWidthColumns.add(columnIndex);
    }
  }
}
