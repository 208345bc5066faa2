package ch.veltavan.ivy.persistence.db.sql;

import java.util.List;

/**
 * A complete SQL statement as string and the ordered parameter values to be bound.
 */
public interface IBuiltSqlQuery
{
  /**
   * The complete SQL string with parameter placeholders.
   *
   * @return the complete SQL string
   */
  String getSql();

  /**
   * The ordered parameters to be bound for the {@link #getSql()}.
   *
   * @return ordered parameter values
   */
  List<Object> getParameterValues();
}
