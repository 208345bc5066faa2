package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UITable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.View;

/**
 * Custom table implementation for rendering HTML and wrapped lines in cells.
 */

public class UIVTable extends UITable
{

  /**
   * Automatic wrapped the content of a cell into multiple lines
   */
  private boolean fAutoWrappedLineMode;
  /**
   * Pixels taken off a column's width when measuring wrapped HTML. The default of 0 means only the
   * column margins are subtracted.
   */
  private int fExtraColumnInsets = 0;

  @Override
  protected Object createBasicObject (Object[] arguments)
  {
    // Every new basic table starts with line wrapping off.
    fAutoWrappedLineMode = false;
    return new UIVTable.BasicTable();
  }

  /**
   * Row heights are worked out while cells render. Each cell's HTML height goes into a per-row
   * maximum, which is applied once the last visible column of that row renders.
   */
  public class BasicTable extends UITable.BasicTable
  {
    private Map<Integer, Integer> fRowHeightsMap = new HashMap<Integer, Integer>();

    public BasicTable ()
    {
      super(UIVTable.this);
    }

    @Override
    public Component prepareRenderer (TableCellRenderer renderer, int row, int column)
    {
      JComponent cellComponent = (JComponent) super.prepareRenderer(renderer, row, column);
      if (fAutoWrappedLineMode)
      {
        // Column 0 starts a fresh pass over the row. Dropping the old maximum lets a row shrink
        // when its content gets shorter.
        if (column == 0)
        {
          // Reset the stored height of this row first
          fRowHeightsMap.remove(row);
        }
        
        if (cellComponent instanceof JLabel)
        {
          // Only labels that render HTML carry a View. Plain-text cells add nothing, so a row
          // without HTML falls back to the default height.
          View view = (View) cellComponent.getClientProperty(BasicHTML.propertyKey);
          if (view != null)
          {
            int height = calculateCellHeight(column, view);
            updateRowHeightsMap(row, height);
          }
        }

        // because the last column is not always the last one in the view
        // -> we must explicitly find it out
        int lastColInView = getColumnCount() - 1;
        if (getParent() instanceof JViewport)
        {
          JViewport viewport = (JViewport) getParent();
          Rectangle viewRect = viewport.getViewRect();
          // This is the point at the right edge of the viewport. It lies past the last column when
          // the table is narrower than the view, and then columnAtPoint returns -1.
          lastColInView = columnAtPoint(new Point((int) viewRect.getX() + (int) viewRect.getWidth(),
                  (int) viewRect.getY()));
          if (lastColInView == -1)
          {
            // no column at that position -> use last one otherwise
            lastColInView = getColumnCount() - 1;
          }
        }

        // Columns to the right of the viewport are not measured for this row.
        if (column == lastColInView)
        {
          // we're in the very last column
          // now we have all the required data!
          // -> we now exactly know the height of the current row
          // -> set it to the maximum
          processHeight(row);
        }
      }

      return cellComponent;
    }

    /**
     * Enable or disable automatic wrapped lines.
     * @param mode true for automatic wrapped line, false otherwise.
     */
    public void setAutoWrappedLineMode (boolean mode)
    {
      fAutoWrappedLineMode = mode;
      repaint();
    }

    private int calculateCellHeight (int column, View view)
    {
      // Example: a width of 100 with a margin of 1 gives 98. With 4 extra insets the text is
      // measured at 93, and the view is then set back to 98.
      float compWidth = getColumnModel().getColumn(column).getWidth() - 2 * getColumnModel().getColumnMargin();

      float customizedCompWidth = compWidth - 1f - fExtraColumnInsets;
      view.setSize(customizedCompWidth, 0);
      int height = (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS));
      view.setSize(compWidth, 0);

      return height;
    }

    private void updateRowHeightsMap (int row, int height)
    {
      Integer currentMaxHeight = fRowHeightsMap.get(row);
      // The stored height includes the row margin on both sides. For example, 40 pixels of text
      // with a margin of 1 stores 42.
      int calcHeight = height + 2 * getRowMargin();
      if (currentMaxHeight == null || currentMaxHeight < calcHeight)
      {
        // maximum!
        fRowHeightsMap.put(row, calcHeight);
      }
    }

    private void processHeight (int row)
    {
      // now we have all the components (that will be rendered) assigned to this row!
      // -> we now exactly know this row's maximum -> set it!
      Integer currentMaxHeight = fRowHeightsMap.get(row);
      // A row never ends up below the table's default row height. Rows without a stored maximum go
      // back to that default.
      if (currentMaxHeight != null && currentMaxHeight > getRowHeight())
      {
        setRowHeight(row, currentMaxHeight);
      } else
      {
        setRowHeight(row, getRowHeight());
      }
    }

    @Override
    public void setRowHeight (int row, int rowHeight)
    {
      // This runs from prepareRenderer during painting, and setting a row height relayouts and
      // repaints the table. Skipping unchanged values stops every paint from triggering another
      // one.
      if (getRowHeight(row) != rowHeight)
      {
        super.setRowHeight(row, rowHeight);
      }
    }
  }

  /**
   * Sets the extra insets subtracted from a column's width
   * when calculating the height of wrapped cell content
   *
   * @param insets
   *
   */
  public void setExtraColumnInsets(int insets)
  {
    fExtraColumnInsets = insets;
  }

  /**
   * Gets the extra insets subtracted from a column's width
   *
   */
  public int getExtraColumnInsets()
  {
    return fExtraColumnInsets;
  }
}
