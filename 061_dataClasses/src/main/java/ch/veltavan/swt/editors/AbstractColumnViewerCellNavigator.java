package ch.veltavan.swt.editors;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ViewerCell;

import ch.veltavan.swt.editors.TraverseKeyListener.TableCellNavigator;

/**
 * Moves the editing of a column viewer from the cell being edited to a neighbouring editable cell.
 * Moving on past the last cell (or down from the last row) asks {@link #addRow()} for a new row.
 */
public abstract class AbstractColumnViewerCellNavigator implements TableCellNavigator
{
  /**
   * A cell, by the index of its row (among the rows shown) and of its column.
   */
  public static final class Cell
  {
    public final int row;
    public final int col;

    public Cell(int row, int col)
    {
      this.row = row;
      this.col = col;
    }
  }

  private final ColumnViewer viewer;
  private int editColumn;

  protected AbstractColumnViewerCellNavigator(ColumnViewer viewer)
  {
    this.viewer = viewer;
  }

  /**
   * @return the elements of the rows shown, in the order they are shown
   */
  protected abstract List<Object> getRowElements();

  /**
   * @return the number of columns of the viewer
   */
  protected abstract int getColumnCount();

  /**
   * @return whether the cell can be edited; all cells can unless overridden
   */
  protected boolean isCellEditable(Cell cell)
  {
    return true;
  }

  /**
   * Adds a row when the editing moves on past the last one.
   *
   * @return the element of the new row, or <code>null</code> if no row is added (the default)
   */
  protected Object addRow()
  {
    return null;
  }

  /**
   * @return the index of the column being edited, or of the one edited last
   */
  public int getEditColumn()
  {
    ViewerCell cell = getFocusCell();
    if (cell != null)
    {
      editColumn = cell.getColumnIndex();
    }
    return editColumn;
  }

  @Override
  public void moveToCell(Direction direction)
  {
    ViewerCell focusCell = getFocusCell();
    if (focusCell == null)
    {
      return;
    }
    List<Object> rows = getRowElements();
    int row = rows.indexOf(focusCell.getElement());
    int col = focusCell.getColumnIndex();
    if (row < 0)
    {
      return;
    }
    Cell target = findCell(row, col, direction, rows.size());
    if (target == null && (direction == Direction.NEXT || direction == Direction.DOWN))
    {
      Object added = addRow();
      if (added != null)
      {
        rows = getRowElements();
        int newRow = rows.indexOf(added);
        if (newRow >= 0)
        {
          target = direction == Direction.DOWN
                  ? new Cell(newRow, col)
                  : findCell(newRow, -1, Direction.NEXT, rows.size());
        }
      }
    }
    if (target != null)
    {
      editColumn = target.col;
      viewer.editElement(rows.get(target.row), target.col);
    }
  }

  private Cell findCell(int row, int col, Direction direction, int rowCount)
  {
    int columns = getColumnCount();
    switch (direction)
    {
      case NEXT:
        for (int r = row, c = col + 1; r < rowCount; r++, c = 0)
        {
          for (; c < columns; c++)
          {
            if (isCellEditable(new Cell(r, c)))
            {
              return new Cell(r, c);
            }
          }
        }
        return null;
      case PREVIOUS:
        for (int r = row, c = col - 1; r >= 0; r--, c = columns - 1)
        {
          for (; c >= 0; c--)
          {
            if (isCellEditable(new Cell(r, c)))
            {
              return new Cell(r, c);
            }
          }
        }
        return null;
      case DOWN:
        for (int r = row + 1; r < rowCount; r++)
        {
          if (isCellEditable(new Cell(r, col)))
          {
            return new Cell(r, col);
          }
        }
        return null;
      case UP:
        for (int r = row - 1; r >= 0; r--)
        {
          if (isCellEditable(new Cell(r, col)))
          {
            return new Cell(r, col);
          }
        }
        return null;
      default:
        return null;
    }
  }

  private ViewerCell getFocusCell()
  {
    ColumnViewerEditor editor = viewer.getColumnViewerEditor();
    return editor == null ? null : editor.getFocusCell();
  }
}
