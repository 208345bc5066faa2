package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.PersistencyException;

public interface ICachePropertyRegistry
{
  /**
   * Stores defaultSize as the value of the named property, unless it already has one.
   */
  public void registerCacheProperty(String propertyName, int defaultSize) throws PersistencyException;
}
