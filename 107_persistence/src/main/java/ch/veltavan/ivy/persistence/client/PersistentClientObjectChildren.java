package ch.veltavan.ivy.persistence.client;

import ch.veltavan.api.API;
import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.persistence.db.NullKey;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;

import java.util.List;
import java.util.Objects;

/**
 * <p>
 * An API to a collection of business objects.<br>
 * Provides the ability to retrieve, create, find and delete the child objects of a parent key.<br>
 * An instance of this class is used as member of a business object, containing the child objects.
 * </p>
 * 
 * @param <D> the persistent class of the children. Must extend {@link IPersistentObject}.
 * @param <I> the type of the client objects returned in lists and query results.
 * @param <C> the underlying client object type. Instances of this class are created for each persistent object.
 */
public class PersistentClientObjectChildren<D extends IPersistentObject, I, C extends I>
{

  private final IPersistentClientObjectProvider<D, C> provider;
  private final IClassPersistencyService<D> childrenPersistencyService;
  /**
   * Null means no parent restriction. NullKey.KEY means only children whose parent key is null.
   * Any other value must be equal to the child's parent key.
   */
  private final Object parentKey;

  /**
   * An internal constructor.
   * 
   * @param _registry the instance of {@link PersistentClientObjectRegistry} to get the {@link IClassPersistencyService} from.
   * @param _parentKey The parent key of the children.
   */
  public PersistentClientObjectChildren(PersistentClientObjectRegistry<D, C> _registry,
          Object _parentKey)
  {
    API.checkParameterNotNull(_registry, "_registry");
    this.provider = _registry;
    this.parentKey = _parentKey;
    childrenPersistencyService = _registry.getClassPersistencyService();
    // A registry whose class persistency service is not yet set is rejected here, not on first
    // use.
    API.checkNotNull(childrenPersistencyService, "childrenPersistencyService");
  }

  /**
   * An internal constructor.
   * @param provider The provider to create a client object from a {@link IPersistentObjectHandle}.
   * @param _childrenPersistencyService the {@link IClassPersistencyService} to get the persistent data.
   * @param _parentKey The parent key of the children.
   */
  public PersistentClientObjectChildren(IPersistentClientObjectProvider<D, C> provider, IClassPersistencyService<D> _childrenPersistencyService,
          Object _parentKey)
  {
    API.checkParameterNotNull(provider, "provider");
    API.checkParameterNotNull(_childrenPersistencyService, "childrenPersistencyService");
    this.provider = provider;
    this.parentKey = _parentKey;
    childrenPersistencyService = _childrenPersistencyService;
  }

  List<I> getChildren()
  {
    return tx().executeAndGet(tx -> getChildren(tx));
  }

  List<I> getChildren(IPersistentTransaction tx)
  {
    List<IPersistentObjectHandle<D>> handles = this.childrenPersistencyService.readAll(tx, parentKey);
    // The handles are wrapped, and the provider turns each one into a client object.
    return new PersistentClientObjectList<D, I>(this.provider, handles);
  }

  /**
   * Create a new child object. If the data has no key, the next key of {@link #cps()} is assigned.
   * If the data has no parent key, the parent key of this collection is set.
   * 
   * @param data the new data.
   * @return a new client object instance, which depends on the client object provider.
   */
  public C createChild(D data)
  {
    return tx().executeAndGet(tx -> createChild(tx, data));
  }

  /**
   * Create a new child object. If the data has no key, the next key of {@link #cps()} is assigned.
   * If the data has no parent key, the parent key of this collection is set.
   * @param tx a transaction.
   * @param data the new data.
   * 
   * @return a new client object instance, which depends on the client object provider.
   */
  public C createChild(IPersistentTransaction tx, D data)
  {
    // The key is assigned before the parent key check and the create, so a rejected child can
    // still use up a key.
    ensureKey(tx, data);
    data = ensureParentKey(data);

    IPersistentObjectHandle<D> handle = childrenPersistencyService.create(tx, data);
    return provider.getClientObject(handle);
  }

  private void ensureKey(IPersistentTransaction tx, D data)
  {
    if (data.getKey() == null)
    {
      // Data that arrives without a key must be a PersistentObject, or this cast fails.
      Object key = this.childrenPersistencyService.getNextKey(tx);
      ((PersistentObject) data).setKey(key);
    }
  }

  private D ensureParentKey(D data)
  {
    // With a null collection parent key, or data that is not a child object, the data passes
    // through unchanged.
    if ((parentKey != null) && (data instanceof PersistentChildObject))
    {
      PersistentChildObject childData = (PersistentChildObject) data;
      // Only a missing parent key is filled in, and NullKey.KEY is never written into data. A
      // parent key that is already set is kept and checked below.
      if (childData.getParentKey() == null && parentKey != NullKey.KEY)
      {
        childData.setParentKey(parentKey);
      }
      // Example: the collection parent key is 5. Data with a null parent key gets 5 and passes.
      // Data with parent key 7 throws.
      if (!hasCorrectParentKey(childData))
      {
        throw new IllegalArgumentException("Parent key must be " + parentKey
                + " but is " + childData.getParentKey());
      }
    }
    return data;
  }

  private boolean hasCorrectParentKey(PersistentChildObject childData)
  {
    if (parentKey == null)
    {
      return true;
    }
    else if (parentKey == NullKey.KEY)
    {
      // A collection for parentless children accepts only children whose parent key is also null.
      if (childData.getParentKey() == null)
      {
        return true;
      }
      return false;
    }
    else
    {
      return Objects.equals(parentKey, childData.getParentKey());
    }
  }

  /**
   * Delete a child object with the given key.
   * If its parent key does not match the parent key of this collection, an exception will be thrown.
   * 
   * @param key the key of the child object.
   */
  public void deleteChild(Object key)
  {
    tx().execute(tx -> deleteChild(tx, key));
  }

  /**
   * Delete a child object with the given key.
   * If its parent key does not match the parent key of this collection, an exception will be thrown.
   * 
   * @param tx a transaction.
   * @param key the key of the child object.
   */
  public void deleteChild(IPersistentTransaction tx, Object key)
  {
    IPersistentObjectHandle<D> handle = childrenPersistencyService.read(tx, key);
    // An unknown key is ignored silently and does not throw.
    if (handle != null)
    {
      D data = handle.getObject(tx);
      // Checked before deleting, so a key that belongs to another parent's child cannot be deleted
      // through this collection.
      if (!hasCorrectParentKey(data))
      {
        throw new IllegalArgumentException("Object with given parameter key should have parent key "
                + this.parentKey + " but has parent key "
                + ((PersistentChildObject) data).getParentKey());
      }
      this.childrenPersistencyService.delete(tx, data);
    }
  }

  private boolean hasCorrectParentKey(D data)
  {
    if (data instanceof PersistentChildObject)
    {
      return hasCorrectParentKey((PersistentChildObject) data);
    }
    return true;
  }

  public FindBuilder<D, I, C> find()
  {
    return new FindBuilder<>(this);
  }

  public FindBuilder<D, I, C> find(IPersistentTransaction tx)
  {
    return new FindBuilder<>(this, tx);
  }

  C findChild(final ColumnName uniqueField, final Object uniqueValue)
  {
    return tx().executeAndGet(tx -> findChild(tx, uniqueField, uniqueValue));
  }

  C findChild(IPersistentTransaction tx, ColumnName uniqueField, Object uniqueValue)
  {
    // The parent restriction is applied by the service read, which receives parentKey.
    IPersistentObjectHandle<D> handle = this.childrenPersistencyService.read(tx,
            parentKey, uniqueField.getName(), uniqueValue);
    if (handle != null)
    {
      return this.provider.getClientObject(handle);
    }
    return null;
  }

  C findChild(final Object key)
  {
    return tx().executeAndGet(tx -> findChild(tx, key));
  }

  C findChild(IPersistentTransaction tx, Object key)
  {
    IPersistentObjectHandle<D> handle = this.childrenPersistencyService.read(tx, key);
    if (handle != null)
    {
      D data = handle.getObject(tx);
      // Unlike deleteChild, a child of another parent gives null here, not an exception.
      if (!hasCorrectParentKey(data))
      {
        return null;
      }
      return this.provider.getClientObject(handle);
    }
    return null;
  }

  C findChild(IPersistentTransaction tx, FieldValuePair[] uniqueFilter)
  {
    IPersistentObjectHandle<D> handle = this.childrenPersistencyService.read(tx, parentKey, uniqueFilter);
    if (handle != null)
    {
      return this.provider.getClientObject(handle);
    }
    return null;
  }

  C findChild(final FieldValuePair[] uniqueFilter)
  {
    return tx().executeAndGet(tx -> findChild(tx, uniqueFilter));
  }

  IQueryResult<I> find(final PersistentQuery query, IClassPersistencyQuery.QueryOptions options)
  {
    return tx().executeAndGet(tx -> find(tx, query, options));
  }

  IQueryResult<I> find(IPersistentTransaction tx, PersistentQuery query,
          IClassPersistencyQuery.QueryOptions options)
  {
    // With a null parent key the caller's query runs unchanged and spans all parents. Otherwise
    // the parent key condition is attached through toSecuredQuery.
    query = appendParentKeyFilter(query);
    IQueryResult<IPersistentObjectHandle<D>> result =
            this.childrenPersistencyService.query(tx, query, options);

    // The start index comes from the options, and the total comes from the service result.
    return new QueryResult<I>(options.startIndex(), result.getAllCount(),
            new PersistentClientObjectList<>(this.provider, result.getResultList()));
  }

  private PersistentQuery appendParentKeyFilter(PersistentQuery query)
  {
    if (parentKey != null)
    {
      return PersistentQuery.newBuilder(query).toSecuredQuery(PersistentQuery
              .newBuilder().parentKeyEqual(parentKey).toQuery());
    }
    else
    {
      return query;
    }
  }

  /**
   * Groups the children matching the given query.
   * 
   * @param tx a transaction
   * @param query the query to filter data which should be grouped. The fields must be from the same object!
   * @param startIndex the start index of the result
   * @param count the maximum count of elements returned
   * @param returnAllCount request the count of all elements matching the filter independent of startIndex and count
   * @return the query result
   */
  public IQueryResult<IGroup<I>> group(final IPersistentTransaction tx, PersistentQuery query, int startIndex, int count, boolean returnAllCount)
  {
    // The same parent filter as in find and count, so group results match them.
    query = appendParentKeyFilter(query);

    IQueryResult<IGroup<IPersistentObjectHandle<D>>> result =
            this.childrenPersistencyService.group(tx, query, startIndex, count, returnAllCount);

    return new QueryResult<>(startIndex, result.getAllCount(),
            new GroupPersistentClientObjectList<D, I>(this.provider, result.getResultList()));
  }

  /**
   * Counts the number of filtered data
   * 
   * @param tx a transaction
   * @param query the filter
   * @return the count of filtered data 
   */
  public long count(final IPersistentTransaction tx, PersistentQuery query)
  {
    query = appendParentKeyFilter(query);
    return this.childrenPersistencyService.count(tx, query);
  }

  /**
   * {@link #group(IPersistentTransaction, PersistentQuery, int, int, boolean)}
   * 
   * @param query the query to filter data which should be grouped. The fields must be from the same object!
   * @param startIndex the start index of the result
   * @param count the maximum count of elements returned
   * @param returnAllCount request the count of all elements matching the filter independent of startIndex and count
   * @return the query result
   */
  public IQueryResult<IGroup<I>> group(final PersistentQuery query,
          final int startIndex,
          final int count,
          final boolean returnAllCount)
  {
    return tx().executeAndGet(tx -> group(tx, query, startIndex, count, returnAllCount));
  }

  List<I> findChildren(final ColumnName filterField, final Object filterValue)
  {
    return tx().executeAndGet(tx -> findChildren(tx, filterField, filterValue));
  }

  List<I> findChildren(IPersistentTransaction tx, ColumnName filterField, Object filterValue)
  {
    List<IPersistentObjectHandle<D>> handles = this.childrenPersistencyService.readAll(
            tx, parentKey, filterField.getName(), filterValue);
    return new PersistentClientObjectList<D, I>(this.provider, handles);
  }

  List<I> findChildren(FieldValuePair[] filter)
  {
    return tx().executeAndGet(tx -> findChildren(tx, filter));
  }

  List<I> findChildren(IPersistentTransaction tx, FieldValuePair[] filter)
  {
    List<IPersistentObjectHandle<D>> handles = this.childrenPersistencyService.readAll(
            tx, parentKey, filter);
    return new PersistentClientObjectList<D, I>(this.provider, handles);
  }

  /**
   * The no-argument overloads use this executor, which belongs to the children's class persistency
   * service.
   */
  public ITransactionExecutor tx()
  {
    return childrenPersistencyService.tx();
  }

  /**
   * Returns the {@link IClassPersistencyService} for the children type, which is used to read the data from the persistency
   * or to create a new child object.
   * 
   * @return The {@link IClassPersistencyService} for the children type.
   */
  public IClassPersistencyService<D> cps()
  {
    return childrenPersistencyService;
  }
}
