/*
 * Wraps one persistent record behind a handle, reading through the handle and writing through the
 * class persistency service. Each method that takes no transaction opens one via tx() and
 * delegates to its overload that takes a transaction. writeData then queues an
 * InvalidateHandleTransactionCommand for the handle on that same transaction. The manipulator
 * methods read, transform and write inside one transaction.
 */
package ch.veltavan.ivy.persistence.client;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

/**
 * This is the simplest possible implementation of a business object.
 * It stores the {@link IPersistentObjectHandle} for the data as member.
 * It implements also {@link IPersistentClientObjectInternal}.
 * 
 * @param <T> the type of the persistent data
 */
public class PersistentClientObject<T extends IPersistentObject> extends PersistentClientObjectInternal<T>
{

  /**
   * Replaceable through setDataHandle; getKey, reads and invalidation all use whichever handle is
   * current.
   */
  private IPersistentObjectHandle<T> dataHandle;

  /**
   * An internal constructor.
   */
  public PersistentClientObject(ISystemDatabasePersistencyService persistencyService, Class<T> persistentClass, IPersistentObjectHandle<T> dataHandle)
  {
    super(persistencyService, persistentClass);
    this.dataHandle = dataHandle;
  }

  @Override
  public T getData()
  {
    return tx().executeAndGet(tx -> getData(tx));
  }

  @Override
  public T getData(IPersistentTransaction tx)
  {
    return this.dataHandle.getObject(tx);
  }

  @Override
  public T getAndLockData()
  {
    return tx().executeAndGet(tx -> getAndLockData(tx));
  }

  @Override
  public T getAndLockData(IPersistentTransaction tx)
  {
    try
    {
      return this.dataHandle.getAndLockObject(tx);
    }
    catch (PersistentObjectDeletedException ex)
    {
      // Rethrown as is, ahead of the broader handler below, so callers can still tell a deleted
      // record apart from other failures.
      throw ex;
    }
    catch (PersistencyException ex)
    {
      // Adds the class name and key to the message, e.g. "Could not get and lock Case with key
      // '42'", and keeps the original exception as the cause.
      throw new PersistencyException("Could not get and lock " + getClassPersistencyService().getPersistentClass().getSimpleName() + " with key '" + getKey() + "'", ex);
    }
  }

  /**
   * This is the write method, which should be used from your types.<br>
   * 
   * @param data the data to write to persistency.
   */
  @Override
  public void writeData(final T data)
  {
    tx().execute(tx -> writeData(tx, data));
  }

  @Override
  public void writeData(IPersistentTransaction tx, T data)
  {
    getClassPersistencyService().write(tx, data);
    tx.executeCommand(new InvalidateHandleTransactionCommand(this.dataHandle));
  }

  @Override
  public IPersistentObjectHandle<T> getDataHandle()
  {
    return dataHandle;
  }

  @Override
  public Object getKey()
  {
    return this.dataHandle.getKey();
  }

  /**
   * Changing the handle can change getKey and so equals and hashCode, which matters if this object
   * is held in a hash-based collection.
   */
  protected void setDataHandle(IPersistentObjectHandle<T> handle)
  {
    this.dataHandle = handle;
  }

  protected void executeDataManipulator(
          final IPeristentClientObjectDataManipulator<T> dataManipulator)
  {
    tx().execute(tx ->
    {
      executeDataManipulator(tx, dataManipulator);
    });
  }

  protected void executeDataManipulator(IPersistentTransaction tx,
          IPeristentClientObjectDataManipulator<T> dataManipulator)
  {
    T data = getData(tx);
    // Whatever the manipulator returns is what gets written, so it may return a new instance
    // instead of changing its argument.
    data = dataManipulator.execute(tx, data);
    writeData(tx, data);
  }

  protected void lockAndExecuteDataManipulator(final IPeristentClientObjectDataManipulator<T> dataManipulator)
  {
    tx().execute(tx -> lockAndExecuteDataManipulator(tx, dataManipulator));
  }

  protected void lockAndExecuteDataManipulator(IPersistentTransaction tx, final IPeristentClientObjectDataManipulator<T> dataManipulator)
  {
    // Unlike executeDataManipulator, the record is locked on read before it is transformed and
    // written in the same transaction.
    T data = getAndLockData(tx);
    data = dataManipulator.execute(tx, data);
    writeData(tx, data);
  }

}
