package ch.veltavan.io;

/**
 * Is told about modifications of objects.
 *
 * @param <E> type of the modification events
 */
public interface IModificationListener<E> {
  /**
   * Called after an object was created, changed or deleted.
   */
  void objectModified(E event);
}
