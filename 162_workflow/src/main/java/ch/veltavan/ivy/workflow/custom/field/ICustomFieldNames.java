package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.IFluentQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.internal.custom.field.names.CustomCaseFieldNames;
import ch.veltavan.ivy.workflow.internal.custom.field.names.CustomTaskFieldNames;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Helps to find all custom fields that are defined on cases or tasks.
 */
@PublicAPI
public interface ICustomFieldNames
{
  /**
   * This holds all four CustomFieldType constants. It is wrapped as unmodifiable so callers cannot
   * change the shared set.
   */
  public static Set<CustomFieldType> ALL_TYPES = Collections.unmodifiableSet(EnumSet.allOf(CustomFieldType.class));

  /**
   * Searches for custom fields that are stored on tasks
   *
   * @return the builder to config the query
   */
  @PublicAPI
  static NameQuery<TaskQuery> tasks()
  {
    // Each call returns a new builder, so a filter or type set on one query does not affect
    // another.
    return new CustomTaskFieldNames();
  }

  /**
   * Searches for custom fields that are stored on cases
   *
   * @return the builder to config the query
   */
  @PublicAPI
  static NameQuery<CaseQuery> cases()
  {
    return new CustomCaseFieldNames();
  }

  /**
   * T ties filter() to the matching query kind: TaskQuery for tasks() and CaseQuery for cases().
   */
  @SuppressWarnings("restriction")
  @PublicAPI
  interface NameQuery<T extends Query<?>>
  {
    /**
     * Filters the custom fields of another query
     *
     * @param query to apply the filter to
     * @return this query
     */
    @PublicAPI
    NameQuery<T> filter(T query);

    /**
     * Filters the custom fields by type
     *
     * @param fieldType of the custom fields to filter
     * @return this query
     */
    @PublicAPI
    NameQuery<T> type(CustomFieldType fieldType);

    /**
     * Executor to read the names
     *
     * @return the execution of the query
     * @see IFluentQueryExecutor
     */
    @PublicAPI
    IFluentQueryExecutor<Result> executor();
  }

  /**
   * Resulting entries of custom field name query
   */
  @PublicAPI
  public static class Result
  {
    private final ICustomFieldMeta meta;

    public Result(ICustomFieldMeta meta)
    {
      this.meta = meta;
    }

    /**
     * @return the name of the found custom field
     */
    @PublicAPI
    public String name()
    {
      return this.meta.name();
    }

    /**
     * @return the type of the found custom field
     */
    @PublicAPI
    public CustomFieldType type()
    {
      return this.meta.type();
    }

    /**
     * @return custom field meta information of this result.
     */
    @PublicAPI
    public ICustomFieldMeta meta()
    {
      return this.meta;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }
      // getClass() is compared instead of using instanceof, so an instance of a subclass never
      // equals a plain Result.
      if (obj == null || getClass() != obj.getClass())
      {
        return false;
      }
      Result other = (Result) obj;
      // Equality and hashCode both delegate to meta, so two results are interchangeable in sets
      // exactly when their metas are equal.
      return this.meta.equals(other.meta);
    }

    @Override
    public int hashCode()
    {
      return this.meta.hashCode();
    }

    @Override
    public String toString()
    {
      return "Result [meta=" + this.meta + "]";
    }
  }
}
