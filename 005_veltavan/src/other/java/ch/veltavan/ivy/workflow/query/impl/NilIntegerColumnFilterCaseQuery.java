/*
 * Accepts every integer-column comparison on a case query without adding any condition. Each
 * method ignores its argument and hands back a filter link on the parent query, so a chained query
 * builds the same as if the call had been left out. Creating an instance logs a deprecation
 * warning that marks the method for removal and names its replacement.
 */
package ch.veltavan.ivy.workflow.query.impl;

import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.workflow.query.CaseQuery;

import java.util.List;

class NilIntegerColumnFilterCaseQuery implements CaseQuery.IIntegerColumnFilterQuery
{

  /**
   * Owner of the query being built; every method returns a link bound to it, so chaining continues
   * on the parent.
   */
  private final CaseQueryImpl parentQuery;

  /**
   * The warning is logged once per instance, when it is constructed, not on each comparison call.
   */
  NilIntegerColumnFilterCaseQuery(CaseQueryImpl parentQuery, String deprecatedMethod, String useInsteadMethod)
  {
    this.parentQuery = parentQuery;
    // The warning names the runtime class of the parent query together with the caller-supplied
    // deprecated method name.
    DeprecationLogger
            .deprecatedMethod(parentQuery.getClass(), deprecatedMethod)
            .forRemoval()
            .insteadUseMethod(useInsteadMethod)
            .message("No filter for the appropriate column will be added to the query")
            .log();
  }

  @Override
  public CaseQuery.FilterLink isLike(String value)
  {
    // The pattern is never read, so null or any string gives the same link.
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

  @Override
  public CaseQuery.FilterLink isEqual(int value)
  {
    // Whatever the value, e.g. isEqual(5), no equality condition reaches the query and no rows are
    // excluded.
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
    // Unlike a real filter, isGreaterThan(0) does not drop rows with smaller or null values.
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

  @Override
  public CaseQuery.FilterLink isIn(List<Long> values)
  {
    // The list is never read, so null or an empty list is accepted and returns the same link.
    return createFilterLink();
  }

  @Override
  public CaseQuery.FilterLink isIn(long... values)
  {
    // Called with no arguments, the empty varargs array is ignored like any other.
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
   * Each call builds a new link rather than reusing one; every link wraps the same parent query.
   */
  private CaseQuery.FilterLink createFilterLink()
  {
    return new CaseQueryImpl.FilterLinkImpl(parentQuery);
  }

}
