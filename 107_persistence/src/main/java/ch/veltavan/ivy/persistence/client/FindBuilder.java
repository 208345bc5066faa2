/*
 * Offers chained find calls over a PersistentClientObjectChildren. Each terminal call (all, byId,
 * Filter.any or all, Query.execute) forwards to the matching children method, picking the
 * transactional overload whenever a transaction was given to the constructor. Filter gathers
 * column/value conditions, and Query gathers paging and option flags into QueryOptions. Both inner
 * classes read the outer tx, so a builder and every Filter or Query made from it share one
 * transaction or none.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a fluent builder interface to create complex <code>find</code> queries
 */
public class FindBuilder<D extends IPersistentObject, I, C extends I>
{
  private final PersistentClientObjectChildren<D,I,C> persistentClientObjectChildren;
  /**
   * Stays null with the one-argument constructor, which sends every call to the overloads without
   * a transaction.
   */
  private IPersistentTransaction tx;

  public FindBuilder(PersistentClientObjectChildren<D, I, C> persistentClientObjectChildren)
  {
    this.persistentClientObjectChildren = persistentClientObjectChildren;
  }

  public FindBuilder(PersistentClientObjectChildren<D, I, C> persistentClientObjectChildren, IPersistentTransaction tx)
  {
    this.persistentClientObjectChildren = persistentClientObjectChildren;
    this.tx = tx;
  }

  public List<I> all()
  {
    if(tx != null)
    {
      return persistentClientObjectChildren.getChildren(tx);
    }
    return persistentClientObjectChildren.getChildren();
  }

  public C byId(Object id)
  {
    if(tx != null)
    {
      return persistentClientObjectChildren.findChild(tx, id);
    }
    return persistentClientObjectChildren.findChild(id);
  }
  
  /**
   * Each call starts a fresh Filter; further conditions are chained on the returned Filter, not on
   * this builder.
   */
  public Filter withFilter(ColumnName column, Object value)
  {
    return new Filter().withFilter(column, value);
  }
  
  public Query withQuery(PersistentQuery query)
  {
    return new Query(query);
  }
  
  public class Filter
  {
    /**
     * A single condition stays in column and value; the list exists only once a second condition
     * arrives. For example, withFilter(a, 1) sets column a, then withFilter(b, 2) builds [(a, 1),
     * (b, 2)], and later calls append.
     */
    private List<FieldValuePair> filter;
    private ColumnName column;
    private Object value;

    public Filter withFilter(ColumnName filterColumn, Object filterValue)
    {
      if (filter == null)
      {
        // A null column counts as unset, so a first condition with a null column is overwritten by
        // the next call.
        if (column == null)
        {
          column = filterColumn;
          value = filterValue;
          return this;
        }
        else
        {
          filter = new ArrayList<>();
          filter.add(new FieldValuePair(column, value));
        }
      }
      
      filter.add(new FieldValuePair(filterColumn, filterValue));
      return this;
    }

    
    public C any()
    {
      // One condition uses the single column/value overload; two or more go through the
      // FieldValuePair array overload.
      if (filter == null)
      {
        if (tx != null)
        {
          return persistentClientObjectChildren.findChild(tx, column, value);
        }
        return persistentClientObjectChildren.findChild(column, value);
      }
      
      if (tx != null)
      {
        return persistentClientObjectChildren.findChild(tx, toFieldValuePairArray());
      }
      return persistentClientObjectChildren.findChild(toFieldValuePairArray());
    }
    
    public List<I> all()
    {
      if (filter == null)
      {
        if (tx != null)
        {
          return persistentClientObjectChildren.findChildren(tx, column, value);
        }
        return persistentClientObjectChildren.findChildren(column, value);
      }
      if (tx != null)
      {
        return persistentClientObjectChildren.findChildren(tx, toFieldValuePairArray());
      }
      return persistentClientObjectChildren.findChildren(toFieldValuePairArray());
    }
    
    private FieldValuePair[] toFieldValuePairArray()
    {
      return filter.toArray(new FieldValuePair[filter.size()]);
    }
  }
  
  public class Query
  {
    private final PersistentQuery query;
    private int startIndex = 0;
    /**
     * These defaults are passed to QueryOptions.limit unchanged unless withLimit is called.
     */
    private int limit = -1;
    private boolean returnAllCount = false;
    private boolean recacheResultObjects;

    public Query(PersistentQuery query)
    {
      this.query = query;
    }
    
    /**
     * Options are rebuilt on every call, so settings changed between executions take effect.
     */
    public IQueryResult<I>execute()
    {
      IClassPersistencyQuery.QueryOptions.Builder builder = IClassPersistencyQuery.QueryOptions.create().limit(startIndex, limit);
      if (returnAllCount)
      {
        builder = builder.returnAllCount();
      }
      if (recacheResultObjects)
      {
        builder = builder.recacheResultObjects();
      }
      IClassPersistencyQuery.QueryOptions options = builder.toQueryOptions();
      if (tx != null)
      {
        return persistentClientObjectChildren.find(tx, query, options);
      }
      return persistentClientObjectChildren.find(query, options);
    }

    public Query withLimit(int limit)
    {
      this.limit = limit;
      return this;
    }
    
    /**
     * withLimit(limit) alone keeps any earlier startIndex.
     */
    public Query withLimit(int startIndex, int limit)
    {
      this.startIndex = startIndex;
      return withLimit(limit);
    }
    
    public Query returnAllCount()
    {
      withReturnAllCount(true);
      return this;
    }

    public Query withReturnAllCount(boolean returnAllCount)
    {
      this.returnAllCount = returnAllCount;
      return this;
    }
    
    /**
     * Unlike returnAllCount, which withReturnAllCount(false) can undo, this flag has no setter to
     * clear it.
     */
    public Query recacheResultObjects()
    {
      this.recacheResultObjects = true;
      return this;
    }
  }
}
