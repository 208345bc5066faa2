/*
 * Places the visible components of a container in a grid of equal cells, each as wide as the
 * widest and as high as the tallest visible component, filled row by row from the left. The column
 * count is how many cells, each with a trailing horizontal gap, fit in the inner width after one
 * leading gap. layoutContainer stores the column and row counts it used. When the width is still
 * unknown, columnsFor falls back to the stored column count, so sizing before the first layout
 * assumes one column.
 */
package ch.veltavan.ulc.vwidget.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout that places its components in a table: as many columns of the width of the widest
 * component as fit in the container, filled row by row. The number of columns and rows of the
 * last layout can be asked for.
 */
public class FlowTableLayout extends FlowLayout
{
  private static final long serialVersionUID = 1L;

  /**
   * Starts at 1 because columnsFor returns it as the fallback before any layout ran.
   */
  private int fColumnNumber = 1;
  private int fRowNumber;

  public FlowTableLayout()
  {
    super(LEFT);
  }

  public int getColumnNumber()
  {
    return fColumnNumber;
  }

  public int getRowNumber()
  {
    return fRowNumber;
  }

  private static Dimension cellSize(Container target)
  {
    Dimension cell = new Dimension(0, 0);
    for (Component component : target.getComponents())
    {
      if (component.isVisible())
      {
        Dimension d = component.getPreferredSize();
        cell.width = Math.max(cell.width, d.width);
        cell.height = Math.max(cell.height, d.height);
      }
    }
    return cell;
  }

  private static int visibleCount(Container target)
  {
    int count = 0;
    for (Component component : target.getComponents())
    {
      if (component.isVisible())
      {
        count++;
      }
    }
    return count;
  }

  private int columnsFor(Container target, Dimension cell)
  {
    Insets insets = target.getInsets();
    // One leading gap is taken off, and each cell then needs its width plus a gap: with inner
    // width 330, gap 5 and cells 60 wide, (330 - 5) / 65 gives 5 columns.
    int width = target.getWidth() - insets.left - insets.right - getHgap();
    if (width <= 0 || cell.width <= 0)
    {
      // A container with no width yet, or with only zero-width components, keeps the last column
      // count, at least 1.
      return Math.max(1, fColumnNumber);
    }
    return Math.max(1, width / (cell.width + getHgap()));
  }

  @Override
  public Dimension preferredLayoutSize(Container target)
  {
    synchronized (target.getTreeLock())
    {
      Dimension cell = cellSize(target);
      int count = visibleCount(target);
      // The columns are capped at the number of visible components, so three components never ask
      // for five cells of width. With none visible there is still one column and zero rows.
      int columns = Math.max(1, Math.min(columnsFor(target, cell), Math.max(count, 1)));
      // Ceiling division: 7 components in 3 columns give (7 + 2) / 3 = 3 rows.
      int rows = (count + columns - 1) / columns;
      Insets insets = target.getInsets();
      return new Dimension(insets.left + insets.right + getHgap() + columns * (cell.width + getHgap()),
              insets.top + insets.bottom + getVgap() + rows * (cell.height + getVgap()));
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container target)
  {
    synchronized (target.getTreeLock())
    {
      Dimension cell = cellSize(target);
      Insets insets = target.getInsets();
      // The minimum is a single cell with a gap on each side.
      return new Dimension(insets.left + insets.right + 2 * getHgap() + cell.width,
              insets.top + insets.bottom + 2 * getVgap() + cell.height);
    }
  }

  @Override
  public void layoutContainer(Container target)
  {
    synchronized (target.getTreeLock())
    {
      Dimension cell = cellSize(target);
      int columns = columnsFor(target, cell);
      Insets insets = target.getInsets();
      int index = 0;
      for (Component component : target.getComponents())
      {
        if (!component.isVisible())
        {
          continue;
        }
        int column = index % columns;
        int row = index / columns;
        component.setBounds(insets.left + getHgap() + column * (cell.width + getHgap()),
                insets.top + getVgap() + row * (cell.height + getVgap()), cell.width, cell.height);
        index++;
      }
      fColumnNumber = columns;
      // Counts only the visible components placed, with the same ceiling division as the preferred
      // size.
      fRowNumber = (index + columns - 1) / columns;
    }
  }
}
