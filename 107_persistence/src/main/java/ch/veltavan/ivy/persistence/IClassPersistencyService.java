package ch.veltavan.ivy.persistence;

import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

/**
 * Reads and writes the objects of one persistent class. Objects are returned as handles that
 * provide the object as seen by a transaction.
 * @param <T> type of the persistent objects
 */
public interface IClassPersistencyService<T extends IPersistentObject>
{
  Class<T> getPersistentClass();

  /**
   * @return the persistency service this class persistency service belongs to
   */
  ISystemDatabasePersistencyService getPersistencyService();

  /**
   * @return executor that runs work in a transaction of the persistency service
   */
  ITransactionExecutor tx();

  /**
   * Same as {@link #tx()}.
   */
  default ITransactionExecutor transaction()
  {
    return tx();
  }

  /**
   * Runs the executable in a new transaction and returns its result.
   * Same as {@code tx().executeAndGet(executable)}.
   */
  default <E> E execute(ITransactionExecutable<E> executable)
  {
    return tx().executeAndGet(executable);
  }

  /**
   * Runs the executable in a new transaction and returns its result. With retries greater than
   * zero, a transaction that fails with a {@link PersistencyException} is run again.
   * @param retries zero for no retry
   */
  default <E> E execute(ITransactionExecutable<E> executable, int retries)
  {
    return retries > 0 ? tx().executeAndGetWithRetry(executable) : tx().executeAndGet(executable);
  }

  /**
   * Runs the executable in a new transaction. Same as {@code tx().execute(executable)}.
   */
  default void executeWithoutResult(ITransactionExecutableWithoutResult executable)
  {
    tx().execute(executable);
  }

  void start();

  void stop();

  /**
   * Removes all cached objects. Does nothing if the service does not cache.
   */
  void clearCache();

  /**
   * @return a new key for an object of the persistent class
   */
  Long getNextKey(IPersistentTransaction tx);

  IPersistentObjectHandle<T> create(IPersistentTransaction tx, T data);

  /**
   * @return the object as it is stored now
   */
  T write(IPersistentTransaction tx, T data);

  /**
   * Writes the object only if its row still holds the version the object was read with
   * (optimistic locking).
   * @return the written object, or null if the row was changed or deleted in the meantime
   */
  T writeIfUpToDate(IPersistentTransaction tx, T data);

  void delete(IPersistentTransaction tx, T data);

  /**
   * @return handle of the object with the given key or null if there is none
   */
  IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object key);

  /**
   * @return handle of the child of the given parent that matches the filter, or null
   */
  IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object parentKey, FieldValuePair... uniqueFilter);

  /**
   * @return handle of the object that matches the filter, or null
   */
  IPersistentObjectHandle<T> read(IPersistentTransaction tx, FieldValuePair... uniqueFilter);

  /**
   * @return handle of the object whose field has the value of the filter, or null
   */
  default IPersistentObjectHandle<T> read(IPersistentTransaction tx, FieldValuePair uniqueFilter)
  {
    return read(tx, new FieldValuePair[] {uniqueFilter});
  }

  /**
   * @return handle of the child of the given parent whose field has the given value, or null
   */
  IPersistentObjectHandle<T> read(IPersistentTransaction tx, Object parentKey, String fieldName, Object value);

  /**
   * @return handles of all objects
   */
  List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx);

  /**
   * @return handles of all children of the given parent, or of all objects if the parent key is
   *         null
   */
  List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey);

  List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey, FieldValuePair... filter);

  /**
   * @return handles of the children of the given parent whose field has the given value
   */
  List<IPersistentObjectHandle<T>> readAll(IPersistentTransaction tx, Object parentKey, String fieldName, Object value);

  /**
   * @return handles of the objects related to the foreign key by the association
   */
  List<IPersistentObjectHandle<T>> readRelated(IPersistentTransaction tx, Association association, Object foreignKey);

  List<Object> readRelatedKeys(IPersistentTransaction tx, Association association, Object foreignKey);

  void addRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey);

  void removeRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey);

  IQueryResult<IPersistentObjectHandle<T>> query(IPersistentTransaction tx, PersistentQuery query,
          IClassPersistencyQuery.QueryOptions options);

  List<IPersistentObjectHandle<T>> queryEntities(IPersistentTransaction tx, PersistentQuery query, int startIndex,
          int count);

  /**
   * @return all objects the query selects
   */
  default List<IPersistentObjectHandle<T>> queryEntities(IPersistentTransaction tx, PersistentQuery query)
  {
    return queryEntities(tx, query, 0, -1);
  }

  Recordset queryRecords(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count);

  IQueryResult<IGroup<IPersistentObjectHandle<T>>> group(IPersistentTransaction tx, PersistentQuery query,
          int startIndex, int count, boolean returnAllCount);

  long count(IPersistentTransaction tx, PersistentQuery query);

  InputStream readLongBinaryField(IPersistentTransaction tx, Object key, String fieldName);

  Reader readLongCharacterField(IPersistentTransaction tx, Object key, String fieldName);

  void writeLongBinaryField(IPersistentTransaction tx, Object key, String fieldName, InputStream binaryStream,
          int maxBytesToWrite);

  void writeLongCharacterField(IPersistentTransaction tx, Object key, String fieldName, Reader characterStream,
          int maxCharactersToWrite);

  void addClassPeristencyServiceListener(IClassPersistencyServiceListener listener);

  void removeClassPeristencyServiceListener(IClassPersistencyServiceListener listener);
}
