package ch.veltavan.ivy.persistence.restricted.query.order;

import ch.veltavan.api.PublicAPI;

/**
 * Database ordering direction
 */
@PublicAPI
public enum OrderDirection
{
  /**
   * Ascending order, from low to high
   */
  @PublicAPI
  ASCENDING,
  
  /**
   * Descending order, from high to low
   */
  @PublicAPI
  DESCENDING;
}
