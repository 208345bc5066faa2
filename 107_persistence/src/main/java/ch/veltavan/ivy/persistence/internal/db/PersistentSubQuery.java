/*
 * Wraps a PersistentQuery as a SubQuery so PersistencyAtomToSql can render it through its own
 * query builder.
 */
package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.db.sql.SubQuery;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.stream.Collectors;

public class PersistentSubQuery extends SubQuery
{
  private final PersistentQuery query;

  public PersistentSubQuery(PersistentQuery query)
  {
    this.query = query;
  }

  public PersistentQuery toQuery()
  {
    return query;
  }

  @Override
  public String toString()
  {
    String subQuery = query.toString();
    // Indents each query line, so "a\nb" becomes "\n  a\n  b\n".
    return subQuery.lines().collect(Collectors.joining("\n  ", "\n  ", "\n"));
  }
}
