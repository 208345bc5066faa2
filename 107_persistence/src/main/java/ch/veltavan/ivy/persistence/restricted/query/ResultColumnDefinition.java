/*
 * Describes one SELECT result column: an optional aggregate function, an optional column and an
 * optional alias. toString renders it in the form FUNCTION(column) AS alias.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import ch.veltavan.db.sql.ColumnName;

public record ResultColumnDefinition(ColumnName columnName, AggregateFunction aggregateFunction, String aliasName) {

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (aggregateFunction!=null) {
      builder.append(aggregateFunction);
      builder.append("(");
    }
    if (columnName!=null) {
      builder.append(columnName);
    } else {
      builder.append("*");
    }
    if (aggregateFunction!=null) {
      builder.append(")");
    }
    if (aliasName != null) {
      builder.append(" AS ");
      builder.append(aliasName);
    }
    return builder.toString();
  }
}
