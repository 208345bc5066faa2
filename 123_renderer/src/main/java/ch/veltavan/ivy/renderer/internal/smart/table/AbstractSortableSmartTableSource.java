/*
 * Adds sorting to a smart table source by keeping a list that maps each displayed row index to
 * that row's index in the source. Until a sort runs, the mapping is the identity. Sorting reorders
 * the list by comparing the cell values of one column, and cell lookups go through
 * getOriginalRowIndex.
 */
package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.renderer.smart.table.ISortableTableSource;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.IvyComparator;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sortable version of {@link AbstractSmartTableSource}.
 */
public abstract class AbstractSortableSmartTableSource<T> extends AbstractSmartTableSource<T> implements ISortableTableSource
{
  /**
   * Position i holds the source row shown at row i; null means unsorted.
   */
  private List<Integer> rowIndexToOriginalSourceIndex;

  protected AbstractSortableSmartTableSource(IIvyScriptClassRepository classRepository)
  {
    super(classRepository);
  }

  public AbstractSortableSmartTableSource(IIvyScriptClassRepository classRepository, IIvyScriptContext baseContext, T sourceObject)
  {
    super(classRepository, baseContext, sourceObject);
  }

  @Override
  public boolean isSortable()
  {
    return true;
  }

  @Override
  public int getOriginalRowIndex(int rowIndex)
  {
    // Indexes outside 0 to rowCount-1 map to -1.
    if (rowIndex < 0 || rowIndex >= rowCount)
    {
      return -1;
    }
    if (rowIndexToOriginalSourceIndex == null)
    {
      return rowIndex;
    }
    return rowIndexToOriginalSourceIndex.get(rowIndex);
  }

  /**
   * @return the index of all rows
   */
  @Override
  public List<Integer> sort(final String columnName, final Order order)
  {
    // Built once from the row count and then reused, so each later sort reorders the previous
    // result. Because Collections.sort is stable, rows with equal values keep their earlier
    // relative order.
    if (rowIndexToOriginalSourceIndex == null)
    {
      int size = getRowCount();
      rowIndexToOriginalSourceIndex = new ArrayList<Integer>(size);
      for (int i = 0; i < size; i++)
      {
        rowIndexToOriginalSourceIndex.add(i);
      }
    }
    final int columnIndex = getColumnIndex(columnName, -1);
    final Comparator<Integer> comparator = new Comparator<Integer>()
    {
      private final IvyComparator ivyComperator = order == Order.ASCENDING ? IvyComparator.ASC : IvyComparator.DESC;

      @Override
      public int compare(Integer i1, Integer i2)
      {
        // Elements are source row indexes, so values are read from the unsorted source. For column
        // values c, a, b, an ascending sort yields [1, 2, 0], and row 0 then maps to source row 1.
        Object o1 = getCellValue(i1, columnIndex, columnName);
        Object o2 = getCellValue(i2, columnIndex, columnName);
        return ivyComperator.compare(o1, o2);
      }
    };
    try
    {
      Collections.sort(rowIndexToOriginalSourceIndex, comparator);
    }
    catch (Exception ex)
    {
      // A failing comparison is only logged, and the list is still returned.
      LOGGER.warn("Error while sorting list source", ex);
    }
    return rowIndexToOriginalSourceIndex;
  }

  @Override
  public void sort(List<Integer> _rowIndexToOriginalSourceIndex)
  {
    // Replaces the mapping as given; passing null restores the unsorted order.
    rowIndexToOriginalSourceIndex = _rowIndexToOriginalSourceIndex;
  }

}
