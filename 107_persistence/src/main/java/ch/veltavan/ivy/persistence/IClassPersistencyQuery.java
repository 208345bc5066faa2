package ch.veltavan.ivy.persistence;

import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.List;

/**
 * Queries on the objects of one persistent class.
 * @param <T> type of the persistent objects
 */
public interface IClassPersistencyQuery<T>
{
  IQueryResult<T> query(IPersistentTransaction tx, PersistentQuery query, QueryOptions options);

  /**
   * @param limit maximum number of objects, -1 for all
   */
  List<T> queryEntities(IPersistentTransaction tx, PersistentQuery query, int startIndex, int limit);

  Recordset queryRecords(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count);

  IQueryResult<IGroup<T>> group(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count,
          boolean returnAllCount);

  long count(IPersistentTransaction tx, PersistentQuery query);

  /**
   * Options of a query: which part of the result to return, whether to count all matching objects
   * and whether cached objects are replaced by the queried ones.
   */
  public static final class QueryOptions
  {
    private final int startIndex;
    private final int limit;
    private final boolean returnAllCount;
    private final boolean recacheResultObjects;

    private QueryOptions(Builder builder)
    {
      this.startIndex = builder.startIndex;
      this.limit = builder.limit;
      this.returnAllCount = builder.returnAllCount;
      this.recacheResultObjects = builder.recacheResultObjects;
    }

    public static Builder create()
    {
      return new Builder();
    }

    public int startIndex()
    {
      return startIndex;
    }

    /**
     * @return maximum number of results, -1 for all
     */
    public int limit()
    {
      return limit;
    }

    public boolean returnAllCount()
    {
      return returnAllCount;
    }

    public boolean recacheResultObjects()
    {
      return recacheResultObjects;
    }

    @Override
    public String toString()
    {
      return "QueryOptions[startIndex=" + startIndex + ", limit=" + limit + ", returnAllCount=" + returnAllCount
              + ", recacheResultObjects=" + recacheResultObjects + "]";
    }

    public static final class Builder
    {
      private int startIndex = 0;
      private int limit = -1;
      private boolean returnAllCount;
      private boolean recacheResultObjects;

      private Builder()
      {
      }

      public Builder limit(int maxResults)
      {
        this.limit = maxResults;
        return this;
      }

      public Builder limit(int firstIndex, int maxResults)
      {
        this.startIndex = firstIndex;
        this.limit = maxResults;
        return this;
      }

      public Builder returnAllCount()
      {
        this.returnAllCount = true;
        return this;
      }

      public Builder recacheResultObjects()
      {
        this.recacheResultObjects = true;
        return this;
      }

      public QueryOptions toQueryOptions()
      {
        return new QueryOptions(this);
      }
    }
  }
}
