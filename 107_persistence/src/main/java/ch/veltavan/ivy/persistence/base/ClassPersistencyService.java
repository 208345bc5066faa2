/*
 * Stands between callers and a storage implementation for one persistent class: reads go to the
 * implementation and each object that comes back is wrapped in a PersistentObjectHandle, while
 * creates, writes, deletes, relation changes and long field writes go to the implementation first
 * and are then announced as events to the internal broadcaster. Creates and writes also record the
 * object in the transaction when it is an AbstractPersistentTransaction, and reads by key look
 * there first, so a transaction sees its own uncommitted changes. The ListenerNotifier registered
 * in the constructor turns created, written and deleted events into post-commit commands that call
 * objectCreated, objectWritten and objectDeleted, which fan out to the registered listeners.
 * setPersistencyService has to be called before tx() can be used.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.ITransactionExecutor;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;
import ch.veltavan.ivy.persistence.db.Group;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.internal.event.LongBinaryFieldWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.LongCharacterFieldWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectCreatedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectDeletedEvent;
import ch.veltavan.ivy.persistence.internal.event.ObjectWrittenEvent;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventBroadcaster;
import ch.veltavan.ivy.persistence.internal.event.PersistentEventListener;
import ch.veltavan.ivy.persistence.internal.event.RelatedAddedEvent;
import ch.veltavan.ivy.persistence.internal.event.RelatedRemovedEvent;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.log.Logger;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class persistency service that passes reads and writes to its implementation and wraps the read
 * objects in handles. Every change is announced to the internal listeners at once. The registered
 * {@link IClassPersistencyServiceListener}s hear of it after the transaction has been committed.
 * @param <T> type of the persistent objects
 */
public class ClassPersistencyService<T extends IPersistentObject> implements IClassPersistencyService<T>
{
  private static final Logger LOGGER = Logger.getPackageLogger(ClassPersistencyService.class);

  /**
   * The storage this service delegates to; handles made here read through it again via
   * getImplemenation.
   */
  protected final IClassPersistencyServiceImplementation<T> implementation;

  /**
   * Listeners informed during the transaction, ordered by
   * {@link PersistentEventBroadcaster.Order}.
   */
  protected final PersistentEventBroadcaster<T> internalListeners = new PersistentEventBroadcaster<>();

  /**
   * Copy-on-write, so listeners can be added or removed while a notification loop runs; each loop
   * walks a snapshot, and a listener added during a loop is not called in that loop.
   */
  private final List<IClassPersistencyServiceListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Null until setPersistencyService is called; tx() refuses to run before then.
   */
  private ISystemDatabasePersistencyService persistencyService;

  public ClassPersistencyService(IClassPersistencyServiceImplementation<T> implementation)
  {
    API.checkParameterNotNull(implementation, "implementation");
    this.implementation = implementation;
    // Without this notifier the registered listeners would never hear of creates, writes or
    // deletes, because only the broadcaster receives the events.
    internalListeners.add(PersistentEventBroadcaster.Order.USER_NOTIFICATION, new ListenerNotifier());
  }

  /**
   * PersistentObjectHandle reads through this; the handle does its own lookup of the transaction's
   * modified object before it gets here.
   */
  public IClassPersistencyServiceImplementation<T> getImplemenation()
  {
    return implementation;
  }

  @Override
  public Class<T> getPersistentClass()
  {
    return implementation.getPersistentClass();
  }

  @Override
  public ISystemDatabasePersistencyService getPersistencyService()
  {
    return persistencyService;
  }

  /**
   * Called when this service is added to a persistency service.
   */
  protected void setPersistencyService(ISystemDatabasePersistencyService persistencyService)
  {
    // Stored without a check; setting null makes tx() fail again.
    this.persistencyService = persistencyService;
  }

  @Override
  public ITransactionExecutor tx()
  {
    if (persistencyService == null)
    {
      throw new PersistencyException("Class persistency service for " + getPersistentClass().getName()
              + " is not added to a persistency service");
    }
    return persistencyService.tx();
  }

  @Override
  public void start()
  {
    implementation.start();
  }

  @Override
  public void stop()
  {
    implementation.stop();
  }

  /**
   * This service keeps no cache of its own, so there is nothing to clear; handles still hold the
   * object they were made with until they are invalidated.
   */
  @Override
  public void clearCache()
  {
  }

  @Override
  public Long getNextKey(IPersistentTransaction tx)
  {
    return implementation.getNextKey(tx);
  }

  @Override
  public IPersistentObjectHandle<T> create(IPersistentTransaction tx, T data)
  {
    API.checkParameterNotNull(data, "data");
    // The implementation stores first; only if it returns without throwing is the object recorded
    // in the transaction and the event fired, so a failed create leaves neither behind.
    implementation.create(tx, data);
    modified(tx, data);
    internalListeners.objectCreated(new ObjectCreatedEvent<>(this, tx, data));
    // The handle is built on data itself, so its first getObject returns data without another
    // read.
    return new PersistentObjectHandle<>(data, this);
  }

  @Override
  public T write(IPersistentTransaction tx, T data)
  {
    API.checkParameterNotNull(data, "data");
    T written = implementation.write(tx, data);
    // An implementation may return null from write; the passed object is then taken as the stored
    // state, so the transaction record and the event still get an object.
    if (written == null)
    {
      written = data;
    }
    modified(tx, written);
    internalListeners.objectWritten(new ObjectWrittenEvent<>(this, tx, written));
    return written;
  }

  @Override
  public T writeIfUpToDate(IPersistentTransaction tx, T data)
  {
    API.checkParameterNotNull(data, "data");
    T written = implementation.writeIfUpToDate(tx, data);
    if (written == null)
    {
      // Null means the stored object changed since data was read; nothing is recorded or
      // announced, and the caller gets null to detect the conflict.
      return null;
    }
    modified(tx, written);
    internalListeners.objectWritten(new ObjectWrittenEvent<>(this, tx, written));
    return written;
  }

  @Override
  public void delete(IPersistentTransaction tx, T data)
  {
    API.checkParameterNotNull(data, "data");
    // Only the key reaches the implementation, but the event carries the whole object, so the
    // post-commit notification can take the parent and secondary keys from it.
    implementation.delete(tx, data.getKey());
    internalListeners.objectDeleted(new ObjectDeletedEvent<>(this, tx, data));
  }

  /**
   * Remembers the object in the transaction, so reads in the same transaction see it before it is
   * committed.
   */
  private void modified(IPersistentTransaction tx, T data)
  {
    // Other transaction types are passed over, so with them a read by key sees only what the
    // implementation returns.
    if (tx instanceof AbstractPersistentTransaction transaction)
    {
      transaction.setModifiedObject(this, data);
    }
  }

  @Override
  public IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object key)
  {
    // A null key yields a null handle without reaching the implementation.
    if (key == null)
    {
      return null;
    }
    T object = null;
    if (tx instanceof AbstractPersistentTransaction transaction)
    {
      // An object this transaction created or wrote takes precedence over the stored state: after
      // write(tx, obj) with key 5, read(tx, 5) returns a handle on that obj before commit.
      object = transaction.getModifiedObject(this, key);
    }
    if (object == null)
    {
      // A null result means no object has the key, and toHandle turns it into a null handle.
      object = implementation.read(tx, key, false);
    }
    return toHandle(object);
  }

  @Override
  public IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object parentKey, FieldValuePair... uniqueFilter)
  {
    // This lookup does not consult the transaction's modified objects; it returns what the
    // implementation finds for the filter.
    return toHandle(implementation.read(tx, parentKey, uniqueFilter));
  }

  @Override
  public IPersistentObjectHandle<T> read(IPersistentTransaction tx, FieldValuePair... uniqueFilter)
  {
    // The cast to Object selects the overload with a parent key rather than this varargs method,
    // and passes null as the parent key.
    return read(tx, (Object) null, uniqueFilter);
  }

  @Override
  public IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object parentKey, String fieldName, Object value)
  {
    // A single field and value become a one-element filter for the unique-filter read.
    return read(tx, parentKey, new FieldValuePair[] {new FieldValuePair(fieldName, value)});
  }

  @Override
  public List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx)
  {
    return readAll(tx, (Object) null);
  }

  @Override
  public List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey)
  {
    return toHandles(implementation.readAll(tx, parentKey));
  }

  @Override
  public List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey, FieldValuePair... filter)
  {
    return toHandles(implementation.readAll(tx, parentKey, filter));
  }

  @Override
  public List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey, String fieldName, Object value)
  {
    return readAll(tx, parentKey, new FieldValuePair[] {new FieldValuePair(fieldName, value)});
  }

  @Override
  public List<IPersistentObjectHandle<T>> readRelated(IPersistentTransaction tx, Association association, Object foreignKey)
  {
    return toHandles(implementation.readRelated(tx, association, foreignKey));
  }

  @Override
  public List<Object> readRelatedKeys(IPersistentTransaction tx, Association association, Object foreignKey)
  {
    return implementation.readRelatedKeys(tx, association, foreignKey);
  }

  @Override
  public void addRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey)
  {
    implementation.addRelated(tx, association, key, foreignKey);
    internalListeners.relatedAdded(new RelatedAddedEvent<>(this, tx, association, key, foreignKey));
  }

  @Override
  public void removeRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey)
  {
    implementation.removeRelated(tx, association, key, foreignKey);
    internalListeners.relatedRemoved(new RelatedRemovedEvent<>(this, tx, association, key, foreignKey));
  }

  @Override
  public IQueryResult<IPersistentObjectHandle<T>> query(IPersistentTransaction tx, PersistentQuery query,
          IClassPersistencyQuery.QueryOptions options)
  {
    IQueryResult<T> result = implementation.query(tx, query, options);
    // Start index and total count are taken from the implementation's result unchanged; only the
    // list is wrapped, in the same order and size.
    return new QueryResult<>(result.getStartIndex(), result.getAllCount(), toHandles(result.getResultList()));
  }

  @Override
  public List<IPersistentObjectHandle<T>> queryEntities(IPersistentTransaction tx, PersistentQuery query,
          int startIndex, int count)
  {
    // Reuses query with a limit built from startIndex and count, for example at most ten objects
    // starting at index 20; the total count in the result is dropped.
    IQueryResult<IPersistentObjectHandle<T>> result = query(tx, query,
            IClassPersistencyQuery.QueryOptions.create().limit(startIndex, count).toQueryOptions());
    return result.getResultList();
  }

  @Override
  public Recordset queryRecords(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count)
  {
    return implementation.queryRecords(tx, query, startIndex, count);
  }

  @Override
  public IQueryResult<IGroup<IPersistentObjectHandle<T>>> group(IPersistentTransaction tx, PersistentQuery query,
          int startIndex, int count, boolean returnAllCount)
  {
    IQueryResult<IGroup<T>> result = implementation.group(tx, query, startIndex, count, returnAllCount);
    // The list is sized by the result count, and each group is reduced to a handle on its first
    // object plus the number of objects in it.
    List<IGroup<IPersistentObjectHandle<T>>> groups = new ArrayList<>(result.getResultCount());
    for (IGroup<T> group : result.getResultList())
    {
      groups.add(new Group<>(toHandle(group.getFirstObjectInGroup()), group.getNumberOfObjectsInGroup()));
    }
    return new QueryResult<>(result.getStartIndex(), result.getAllCount(), groups);
  }

  @Override
  public long count(IPersistentTransaction tx, PersistentQuery query)
  {
    return implementation.count(tx, query);
  }

  @Override
  public InputStream readLongBinaryField(IPersistentTransaction tx, Object key, String fieldName)
  {
    return implementation.readLongBinaryField(tx, key, fieldName);
  }

  @Override
  public Reader readLongCharacterField(IPersistentTransaction tx, Object key, String fieldName)
  {
    return implementation.readLongCharacterField(tx, key, fieldName);
  }

  @Override
  public void writeLongBinaryField(IPersistentTransaction tx, Object key, String fieldName, InputStream binaryStream,
          int maxBytesToWrite)
  {
    implementation.writeLongBinaryField(tx, key, fieldName, binaryStream, maxBytesToWrite);
    // The event key pairs the object key with the field name, so a listener can tell which field
    // of which object changed.
    internalListeners.longBinaryFieldWritten(new LongBinaryFieldWrittenEvent<>(this, tx, new LongDataKey(key, fieldName)));
  }

  @Override
  public void writeLongCharacterField(IPersistentTransaction tx, Object key, String fieldName, Reader characterStream,
          int maxCharactersToWrite)
  {
    implementation.writeLongCharacterField(tx, key, fieldName, characterStream, maxCharactersToWrite);
    internalListeners.longCharacterFieldWritten(new LongCharacterFieldWrittenEvent<>(this, tx, new LongDataKey(key, fieldName)));
  }

  @Override
  public void addClassPeristencyServiceListener(IClassPersistencyServiceListener listener)
  {
    API.checkParameterNotNull(listener, "listener");
    listeners.add(listener);
  }

  @Override
  public void removeClassPeristencyServiceListener(IClassPersistencyServiceListener listener)
  {
    // Removing a listener that is not registered changes nothing.
    listeners.remove(listener);
  }

  /**
   * Informs the registered listeners that an object was created. Called after commit.
   */
  public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    // Each listener gets its own try block, so a RuntimeException from one is logged and the rest
    // are still called; Errors propagate and end the loop.
    for (IClassPersistencyServiceListener listener : listeners)
    {
      try
      {
        listener.objectCreated(key, parentKey, secondaryKeys);
      }
      catch (RuntimeException ex)
      {
        LOGGER.error("Listener {0} failed on object created", ex, listener);
      }
    }
  }

  /**
   * Informs the registered listeners that an object was written. Called after commit.
   */
  public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    for (IClassPersistencyServiceListener listener : listeners)
    {
      try
      {
        listener.objectWritten(key, parentKey, secondaryKeys);
      }
      catch (RuntimeException ex)
      {
        LOGGER.error("Listener {0} failed on object written", ex, listener);
      }
    }
  }

  /**
   * Informs the registered listeners that an object was deleted. Called after commit.
   */
  public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    for (IClassPersistencyServiceListener listener : listeners)
    {
      try
      {
        listener.objectDeleted(key, parentKey, secondaryKeys);
      }
      catch (RuntimeException ex)
      {
        LOGGER.error("Listener {0} failed on object deleted", ex, listener);
      }
    }
  }

  /**
   * Turns the null of a failed lookup into a null handle instead of a handle without an object.
   */
  private IPersistentObjectHandle<T> toHandle(T object)
  {
    if (object == null)
    {
      return null;
    }
    return new PersistentObjectHandle<>(object, this);
  }

  private List<IPersistentObjectHandle<T>> toHandles(List<T> objects)
  {
    // A null list passes through as null; an empty list gives an empty list of handles.
    if (objects == null)
    {
      return null;
    }
    List<IPersistentObjectHandle<T>> handles = new ArrayList<>(objects.size());
    for (T object : objects)
    {
      handles.add(toHandle(object));
    }
    return handles;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + getPersistentClass().getSimpleName() + "]";
  }

  /**
   * Passes the events to the registered listeners once the transaction has been committed.
   */
  private final class ListenerNotifier implements PersistentEventListener<T>
  {
    @Override
    public void objectCreated(ObjectCreatedEvent<T> event)
    {
      // The object is captured from the event now, but its key, parent key and secondary keys are
      // read only when the post-commit command runs.
      T data = event.data();
      afterCommit(event.tx(), () -> ClassPersistencyService.this.objectCreated(data.getKey(),
              PersistentChildObject.getParentKey(data), data.getSecondaryKeys()));
    }

    @Override
    public void objectWritten(ObjectWrittenEvent<T> event)
    {
      T data = event.data();
      afterCommit(event.tx(), () -> ClassPersistencyService.this.objectWritten(data.getKey(),
              PersistentChildObject.getParentKey(data), data.getSecondaryKeys()));
    }

    @Override
    public void objectDeleted(ObjectDeletedEvent<T> event)
    {
      T data = event.data();
      afterCommit(event.tx(), () -> ClassPersistencyService.this.objectDeleted(data.getKey(),
              PersistentChildObject.getParentKey(data), data.getSecondaryKeys()));
    }

    private void afterCommit(IPersistentTransaction tx, Runnable notification)
    {
      // With no registered listeners no command is queued; a listener added after this check but
      // before commit does not hear of this change.
      if (listeners.isEmpty())
      {
        return;
      }
      // The command overrides only postCommit, so listeners are told only from the transaction's
      // post-commit hook, and the other hooks keep PersistentTransactionCommand's behaviour.
      tx.executeCommand(new PersistentTransactionCommand()
        {
          @Override
          public void postCommit()
          {
            notification.run();
          }
        });
    }
  }
}
