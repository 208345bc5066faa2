package ch.veltavan.ivy.renderer.smart.table;

import java.util.List;

/**
 * The sortable table source.
 */
public interface ISortableTableSource extends ITableSource
{
  /**
   * The order of sorting.
   */
  enum Order
  {
    /**
     * Ascending
     */
    ASCENDING,
    /**
     * Descending
     */
    DESCENDING;

    /**
     * Convert a string value to the order. 
     * @param order order as string
     * @return order
     */
    public static Order stringToOrder(String order)
    {
      // "DESC" or "DESCENDING" in any letter case gives DESCENDING. Null, empty or unknown text
      // gives ASCENDING, so a malformed sortDirection sorts ascending.
      if (ISmartTableConstants.SORT_DESC_VALUE.equalsIgnoreCase(order))
      {
        return DESCENDING;
      }
      else if ("DESCENDING".equalsIgnoreCase(order))
      {
        return DESCENDING;
      }
      else
      {
        return ASCENDING;
      }
    }
  }

  /**
   * Sorts the rows by a column in the given order.
   * 
   * @param columnName column name
   * @param order sort order
   * @return sorted row index list
   */
  List<Integer> sort(String columnName, Order order);

  /**
   * Sets the sorted row indexes.
   * 
   * @param rowIndexList row index list
   */
  void sort(List<Integer> rowIndexList);
}
