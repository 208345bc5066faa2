/*
 * Rewrites filter relations for PostgreSQL before SQL is generated. A relation using one of the
 * four LIKE operators whose first term is a plain column gets that column wrapped in a CAST
 * function. Every other relation is returned unchanged.
 */
package ch.veltavan.ivy.persistence.db.postgresql;

import ch.veltavan.db.sql.AggregateFunction;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.db.AbstractFilterAdapterVisitor;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;

public class PostgreSqlFilterAdapterVisitor extends AbstractFilterAdapterVisitor
{
  @Override
  public BooleanExpression visitBinaryRelation(BinaryRelation rel)
  {
    switch (rel.operator())
    {
      case LIKE:
      case LIKE_IGNORE_CASE:
      case NOT_LIKE:
      case NOT_LIKE_IGNORE_CASE:
        // LIKE on non-text columns needs an explicit cast to text
        if (rel.firstTerm() instanceof ColumnName)
        {
          ColumnName columnName = (ColumnName)rel.firstTerm();
          // Builds a new relation instead of changing the given one, keeping the operator and
          // second term. The column becomes the argument of an AggregateFunction named CAST with
          // the extra text AS TEXT.
          rel = new BinaryRelation(new AggregateFunction("CAST", "AS TEXT", columnName), rel.operator(), rel.secondTerm());
        }
        break;
      // Relations with other operators, or LIKE relations whose first term is not a ColumnName,
      // fall through and are returned as they came.
      default:
    }
    return rel;
  }
}
