package ch.veltavan.ivy.persistence;

import java.util.List;

/**
 * Data object that a class persistency service stores under a key.
 */
public interface IPersistentObject
{
  /**
   * @return key of this object
   */
  Object getKey();

  /**
   * @return further keys under which caches on other cluster nodes may hold this object, or an
   *         empty list
   */
  List<Object> getSecondaryKeys();
}
