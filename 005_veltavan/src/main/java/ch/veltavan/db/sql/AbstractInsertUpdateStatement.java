/*
 * Holds a table name and two parallel lists pairing each column with the term written into it, in
 * the order addValue was called.
 */
package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.Term;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement that writes values into columns of a table.
 */
public abstract class AbstractInsertUpdateStatement extends SqlStatementWrapper
{
  protected final String table;
  private List<ColumnName> columns = new ArrayList<>();
  private List<Term> values = new ArrayList<>();

  protected AbstractInsertUpdateStatement(String table)
  {
    this.table = table;
  }

  /**
   * Writes the value into the column.
   */
  public void addValue(ColumnName column, Term value)
  {
    columns.add(column);
    values.add(value);
  }

  protected List<ColumnName> columns()
  {
    return columns;
  }

  protected List<Term> values()
  {
    return values;
  }

  @Override
  public AbstractInsertUpdateStatement clone()
  {
    // The lists are copied so adding values to the clone leaves this statement unchanged; the
    // column and term objects themselves stay shared.
    AbstractInsertUpdateStatement clone = (AbstractInsertUpdateStatement) super.clone();
    clone.columns = new ArrayList<>(columns);
    clone.values = new ArrayList<>(values);
    return clone;
  }
}
