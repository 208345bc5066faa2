package ch.veltavan.ivy.persistence;

import java.util.List;

/**
 * Informed after a transaction that created, wrote or deleted an object of a class persistency
 * service has been committed. Each method does nothing unless a listener overrides it.
 */
public interface IClassPersistencyServiceListener
{
  default void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys)
  {
  }

  default void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys)
  {
  }

  default void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys)
  {
  }
}
