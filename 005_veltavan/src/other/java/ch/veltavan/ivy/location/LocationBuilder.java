/*
 * Fluent builder for ILocation values: each with-method sets one optional attribute.
 */
package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;

/**
 * Create new locations with an builder pattern
 */
@PublicAPI
public interface LocationBuilder
{
  @PublicAPI
  public LocationBuilder withName(String name);
 
  @PublicAPI
  public LocationBuilder withAddress(String address);
  
  @PublicAPI
  public LocationBuilder withNote(String note);
  
  @PublicAPI
  public LocationBuilder withType(String type);

  /**
   * Ends the chain and returns the resulting location.
   */
  public ILocation toLocation();
}
