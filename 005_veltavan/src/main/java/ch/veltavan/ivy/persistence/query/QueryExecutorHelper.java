package ch.veltavan.ivy.persistence.query;

import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

/**
 * This class encapsulates access to otherwise inaccessably Query methods without cluttering the
 * public API.
 */
public class QueryExecutorHelper
{

  /**
   * Without a secure query the plain query is returned.
   */
  public static PersistentQuery toSecuredPersistentQuery(Query<?> query, Query<?> secureQuery)
  {
    if (secureQuery == null)
    {
      return query.toPersistentQuery();
    }
    else
    {
      return query.toSecuredPersistentQuery(secureQuery.toPersistentQuery());
    }
  }

  public static String caseScopeOf(Query<?> query)
  {
    return query.getQueryBuilder().caseScope();
  }
}
