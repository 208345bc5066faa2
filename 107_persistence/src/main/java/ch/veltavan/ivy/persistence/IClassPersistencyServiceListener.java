package ch.veltavan.ivy.persistence;

import java.util.List;

/**
 * Informed after a transaction that created, wrote or deleted an object of a class persistency
 * service has been committed.
 */
public interface IClassPersistencyServiceListener
{
  void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys);

  void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys);

  void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys);
}
