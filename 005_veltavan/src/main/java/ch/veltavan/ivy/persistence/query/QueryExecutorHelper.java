package ch.veltavan.ivy.persistence.query;

import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

/**
 * This class encapsulates access to otherwise inaccessably Query methods without cluttering the
 * public API.
 */
public class QueryExecutorHelper
{

  /**
   * Without a secure query the plain query is returned; otherwise the secure query must be a
   * QueryImpl, or the cast fails.
   */
  public static PersistentQuery toSecuredPersistentQuery(QueryImpl<?> query, Query<?> secureQuery)
  {
    if (secureQuery == null)
    {
      return query.toPersistentQuery();
    }
    else
    {
      return query.toSecuredPersistentQuery(
              ((QueryImpl<?>) secureQuery).toPersistentQuery());
    }
  }

  public static String caseScopeOf(QueryImpl<?> query)
  {
    return query.getQueryBuilder().caseScope();
  }
}
