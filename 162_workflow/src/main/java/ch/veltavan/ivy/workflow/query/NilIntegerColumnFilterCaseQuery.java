/*
 * A deprecated integer column filter for case queries that adds no condition to the query.
 * Construction logs a deprecation warning naming the deprecated method and its replacement, marked
 * for removal. Every comparison method then ignores its argument and returns a FilterLink on the
 * parent query. The caller's fluent chain therefore keeps compiling and running, but the column is
 * never filtered.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.ICase;

import java.util.List;

class NilIntegerColumnFilterCaseQuery implements CaseQuery.IIntegerColumnFilterQuery
{
  /**
   * The query every returned FilterLink wraps, so chained filters continue on the caller's query.
   */
  private final Query<ICase> parentQuery;

  NilIntegerColumnFilterCaseQuery(CaseQuery.FilterQuery parentQuery, String deprecatedMethod, String useInsteadMethod)
  {
    this.parentQuery = parentQuery;
    // Logged once per instance, when it is built, not on each filter call. The parent query's
    // runtime class names the deprecated method's owner.
    DeprecationLogger.deprecatedMethod(parentQuery.getClass(), deprecatedMethod)
        .forRemoval()
        .insteadUseMethod(useInsteadMethod)
        .message("No filter for the appropriate column will be added to the query")
        .log();
  }

  @Override
  public CaseQuery.FilterLink isLike(String value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isLikeIgnoreCase(String value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotLike(String value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotLikeIgnoreCase(String value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNull()
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotNull()
  {
    return createFilterLink();
  }

  /**
   * Like every other overload here, the value is never read.
   */
  @Override
  public CaseQuery.FilterLink isEqual(int value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isEqual(long value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotEqual(int value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotEqual(long value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isGreaterThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isGreaterThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isGreaterOrEqualThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isGreaterOrEqualThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isLowerThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isLowerThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isLowerOrEqualThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isLowerOrEqualThan(long value)
  {
    return createFilterLink();
  }

  /**
   * A null or empty list is accepted as well, since the argument is ignored.
   */
  @Override
  public CaseQuery.FilterLink isIn(List<Long> values)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isIn(long... values)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotIn(List<Long> values)
  {
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isNotIn(long... values)
  {
    return createFilterLink();
  }

  /**
   * Each call builds a new link over the same parent query.
   */
  private CaseQuery.FilterLink createFilterLink()
  {
    return new CaseQuery.FilterLink(parentQuery);
  }
}
