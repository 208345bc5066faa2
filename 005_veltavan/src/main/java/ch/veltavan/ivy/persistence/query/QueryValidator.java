package ch.veltavan.ivy.persistence.query;

import ch.veltavan.db.sql.ColumnName;

/**
 * Finds queries that are not complete, e.g. a column chosen for a filter without the comparison
 * that makes the filter: <code>query.where().name()</code> instead of
 * <code>query.where().name().isEqual("x")</code>.
 */
class QueryValidator
{
  /** Name of the last and/or operation, e.g. <code>and()</code>, null if none is pending. */
  private String andOrOperation;
  /** Column of a filter that is started but not completed. */
  private ColumnName columnFilter;

  void setAndOrOperation(String operationName)
  {
    andOrOperation = operationName;
  }

  void resetAndOrOperation()
  {
    andOrOperation = null;
  }

  void setColumnFilter(ColumnName column)
  {
    columnFilter = column;
  }

  void resetColumnFilter()
  {
    columnFilter = null;
  }

  /**
   * @throws IllegalStateException if a column filter is started but not completed
   */
  void validate()
  {
    if (columnFilter != null)
    {
      StringBuilder message = new StringBuilder("The filter on column '").append(columnFilter.getName()).append('\'');
      if (andOrOperation != null)
      {
        message.append(" after ").append(andOrOperation);
      }
      message.append(" is not complete. Call one of the comparison methods of the column filter (e.g. isEqual).");
      throw new IllegalStateException(message.toString());
    }
  }
}
