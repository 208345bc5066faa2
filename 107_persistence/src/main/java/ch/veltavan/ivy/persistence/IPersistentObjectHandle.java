package ch.veltavan.ivy.persistence;

/**
 * Refers to a persistent object by its key and provides its current state.
 * @param <T> type of the persistent object
 */
public interface IPersistentObjectHandle<T extends IPersistentObject>
{
  Object getKey();

  /**
   * @return the object as seen by the given transaction
   * @throws PersistentObjectDeletedException if the object has been deleted
   */
  T getObject(IPersistentTransaction tx);

  /**
   * Reads the object from the persistency and locks it for update until the transaction ends.
   * @throws PersistentObjectDeletedException if the object has been deleted
   */
  T getAndLockObject(IPersistentTransaction tx);

  /**
   * Drops the object the handle holds, so the next access reads it again.
   */
  void invalidate();
}
