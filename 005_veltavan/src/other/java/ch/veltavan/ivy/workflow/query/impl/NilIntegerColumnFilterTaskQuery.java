/*
 * Does for task queries what the case-query counterpart does: every integer-column comparison is
 * accepted, its argument is ignored, and no condition is added. Each method returns a new filter
 * link on the parent task query, so later chained calls still apply. Constructing an instance logs
 * a for-removal deprecation warning naming the replacement method.
 */
package ch.veltavan.ivy.workflow.query.impl;

import ch.veltavan.ivy.log.deprecation.DeprecationLogger;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.List;

class NilIntegerColumnFilterTaskQuery implements TaskQuery.IIntegerColumnFilterQuery
{

  /**
   * Target of every returned link; the conditions added before and after this filter are kept on
   * it unchanged.
   */
  private final TaskQueryImpl parentQuery;

  /**
   * Logging happens here, at construction, so it occurs even if no comparison method is called
   * afterwards.
   */
  NilIntegerColumnFilterTaskQuery(TaskQueryImpl parentQuery, String deprecatedMethod, String useInsteadMethod)
  {
    this.parentQuery = parentQuery;
    // The logged class is parentQuery.getClass(), so a subclass of TaskQueryImpl is reported under
    // its own name.
    DeprecationLogger
            .deprecatedMethod(parentQuery.getClass(), deprecatedMethod)
            .forRemoval()
            .insteadUseMethod(useInsteadMethod)
            .message("No filter for the appropriate column will be added to the query")
            .log();
  }

  @Override
  public TaskQuery.FilterLink isLike(String value)
  {
    // Returns at once; the value, including null, is never inspected.
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isLikeIgnoreCase(String value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotLike(String value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotLikeIgnoreCase(String value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNull()
  {
    // Even isNull adds no condition, so rows with and without a value are both kept.
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotNull()
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isEqual(int value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isEqual(long value)
  {
    // The long and int overloads behave the same: neither value reaches the query.
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotEqual(int value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotEqual(long value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isGreaterThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isGreaterThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isGreaterOrEqualThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isGreaterOrEqualThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isLowerThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isLowerThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isLowerOrEqualThan(int value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isLowerOrEqualThan(long value)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isIn(List<Long> values)
  {
    // A null or empty list is never dereferenced and yields the same link as any other list.
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isIn(long... values)
  {
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotIn(List<Long> values)
  {
    // isNotIn excludes nothing; e.g. isNotIn(1, 2) still returns tasks whose value is 1 or 2.
    return createFilterLink();
  }

  @Override
  public TaskQuery.FilterLink isNotIn(long... values)
  {
    return createFilterLink();
  }

  /**
   * Creates a new link per call, each wrapping the same parent query.
   */
  private TaskQuery.FilterLink createFilterLink()
  {
    return new TaskQueryImpl.FilterLinkImpl(parentQuery);
  }
}
