package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;

/**
 * Entry point to find locations with specific properties fast and stored
 * locations persistently.
 * <p>
 * Specialized location services linked to entities, like vehicles can be used.
 * </p>
 *
 * @see ILocation
 */
@PublicAPI
public interface ILocationService
{
  /**
   * Adds a new location
   *
   * @param builder builder to produce a new location
   * @return the new location
   */
  @PublicAPI
  ILocation add(LocationBuilder builder);

  /**
   * Creates a generic search query for all locations. To specify your own search query use
   * {@link LocationQuery#custom(String)}. To search for locations with a certain type use
   * {@link LocationQuery#type(String)}
   *
   * @return query builder to configure a search query
   */
  @PublicAPI
  LocationQuery search();

  /**
   * Deletes a location
   *
   * @param location to delete
   */
  @PublicAPI
  void delete(ILocation location);

  /**
   * Deletes all location which match the query
   *
   * @param query to select locations to delete
   */
  @PublicAPI
  void deleteAllThatMatch(LocationQuery query);
}
